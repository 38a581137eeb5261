precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float time;
// Like the ghost effect, twice a second and brighter.
void main() {
    float p = fract(time * 2.0);
    vec2 q = (textureCoordinate - 0.5) / (1.0 + 0.3 * p) + 0.5;
    vec4 base = texture2D(inputTexture, textureCoordinate);
    gl_FragColor = base + texture2D(inputTexture, q) * 0.5 * (1.0 - p);
}
