precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
// Sharp in the middle, blurring more towards the edges.
void main() {
    vec2 uv = textureCoordinate;
    float edge = smoothstep(0.3, 0.5, max(abs(uv.x - 0.5), abs(uv.y - 0.5)));
    vec4 sum = vec4(0.0);
    for (int i = -3; i <= 3; i++) {
        for (int j = -3; j <= 3; j++) {
            sum += texture2D(inputTexture, uv + vec2(float(i), float(j)) * 0.005 * edge);
        }
    }
    gl_FragColor = sum / 49.0;
}
