precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
// The Gaussian blur outside the centre rectangle (middle half each way); sharp inside it.
void main() {
    vec2 uv = textureCoordinate;
    if (all(greaterThan(uv, vec2(0.25))) && all(lessThan(uv, vec2(0.75)))) {
        gl_FragColor = texture2D(inputTexture, uv);
        return;
    }
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -4; i <= 4; i++) {
        for (int j = -4; j <= 4; j++) {
            float w = exp(-float(i * i + j * j) / 8.0);
            sum += texture2D(inputTexture, uv + vec2(float(i), float(j)) * 0.003) * w;
            total += w;
        }
    }
    gl_FragColor = sum / total;
}
