precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform sampler2D tex1;
uniform sampler2D tex2;
uniform sampler2D tex3;
uniform sampler2D tex4;
vec4 over(vec4 base, vec4 top) {
    return vec4(mix(base.rgb, top.rgb, top.a), max(base.a, top.a));
}
// The four animation layers over the frame, layer 1 lowest.
void main() {
    vec4 c = texture2D(inputTexture, textureCoordinate);
    c = over(c, texture2D(tex1, textureCoordinate));
    c = over(c, texture2D(tex2, textureCoordinate));
    c = over(c, texture2D(tex3, textureCoordinate));
    gl_FragColor = over(c, texture2D(tex4, textureCoordinate));
}
