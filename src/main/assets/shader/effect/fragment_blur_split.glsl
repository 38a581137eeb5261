precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
// The sharp frame in the middle third, a blurred copy above and below it.
void main() {
    vec2 uv = textureCoordinate;
    if (uv.y > 1.0 / 3.0 && uv.y < 2.0 / 3.0) {
        gl_FragColor = texture2D(inputTexture, vec2(uv.x, (uv.y - 1.0 / 3.0) * 3.0 / 3.0 + 1.0 / 3.0));
        return;
    }
    vec4 sum = vec4(0.0);
    for (int i = -3; i <= 3; i++) {
        for (int j = -3; j <= 3; j++) {
            sum += texture2D(inputTexture, uv + vec2(float(i), float(j)) * 0.006);
        }
    }
    gl_FragColor = sum / 49.0;
}
