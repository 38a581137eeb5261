precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float scale;
// Zooms into the centre by scale.
void main() {
    vec2 p = (textureCoordinate - 0.5) / scale + 0.5;
    gl_FragColor = texture2D(inputTexture, p);
}
