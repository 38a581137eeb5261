precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
// A 9 x 9 Gaussian blur (sigma about 2 texels at 720p).
void main() {
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -4; i <= 4; i++) {
        for (int j = -4; j <= 4; j++) {
            float w = exp(-float(i * i + j * j) / 8.0);
            sum += texture2D(inputTexture, textureCoordinate + vec2(float(i), float(j)) * 0.003) * w;
            total += w;
        }
    }
    gl_FragColor = sum / total;
}
