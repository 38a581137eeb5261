precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float time;
// Pulsing zoom, twice a second.
void main() {
    float scale = 1.0 + 0.15 * abs(sin(time * 6.28318));
    gl_FragColor = texture2D(inputTexture, (textureCoordinate - 0.5) / scale + 0.5);
}
