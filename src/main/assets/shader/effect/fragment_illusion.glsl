precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float time;
// Illusion: colour-shifted copies drifting round the frame.
void main() {
    vec2 off = 0.03 * vec2(cos(time * 3.0), sin(time * 3.0));
    vec4 c = texture2D(inputTexture, textureCoordinate);
    vec4 a = texture2D(inputTexture, textureCoordinate + off);
    vec4 b = texture2D(inputTexture, textureCoordinate - off);
    gl_FragColor = vec4(a.r, c.g, b.b, c.a) * 0.7 + c * 0.3;
}
