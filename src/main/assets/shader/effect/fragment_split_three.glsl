precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
// Three stacked bands, each showing the middle third of the frame.
void main() {
    vec2 p = vec2(textureCoordinate.x, fract(textureCoordinate.y * 3.0) / 3.0 + 1.0 / 3.0);
    gl_FragColor = texture2D(inputTexture, p);
}
