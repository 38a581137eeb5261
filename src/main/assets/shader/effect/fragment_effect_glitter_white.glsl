precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float color;
// Mixes the frame towards white by color (0..1).
void main() {
    vec4 c = texture2D(inputTexture, textureCoordinate);
    gl_FragColor = vec4(mix(c.rgb, vec3(1.0), color), c.a);
}
