precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
// The frame repeated in a grid of 2 columns by 3 rows.
void main() {
    vec2 grid = vec2(2.0, 3.0);
    gl_FragColor = texture2D(inputTexture, fract(textureCoordinate * grid));
}
