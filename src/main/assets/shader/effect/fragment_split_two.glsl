precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
// The frame repeated in a grid of 1 columns by 2 rows.
void main() {
    vec2 grid = vec2(1.0, 2.0);
    gl_FragColor = texture2D(inputTexture, fract(textureCoordinate * grid));
}
