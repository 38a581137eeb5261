precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform sampler2D textTexture;
// The text texture laid over the frame by its alpha.
void main() {
    vec4 c = texture2D(inputTexture, textureCoordinate);
    vec4 t = texture2D(textTexture, textureCoordinate);
    gl_FragColor = vec4(mix(c.rgb, t.rgb, t.a), c.a);
}
