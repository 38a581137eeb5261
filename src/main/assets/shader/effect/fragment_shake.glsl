precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float time;
// Shake: the frame zooms in a little and its red and blue split apart, three times a second.
void main() {
    float p = fract(time * 3.0);
    float scale = 1.0 + 0.1 * p;
    vec2 off = vec2(0.02, 0.02) * p;
    vec2 q = (textureCoordinate - 0.5) / scale + 0.5;
    vec4 r = texture2D(inputTexture, q + off);
    vec4 c = texture2D(inputTexture, q);
    vec4 b = texture2D(inputTexture, q - off);
    gl_FragColor = vec4(r.r, c.g, b.b, c.a);
}
