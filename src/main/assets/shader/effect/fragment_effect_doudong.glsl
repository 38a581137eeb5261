precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float scale;
uniform float uScanLineJitter_x;
uniform float uScanLineJitter_y;
uniform float uColorDrift_x;
uniform float uColorDrift_y;
float nrand(float x, float y) {
    return fract(sin(dot(vec2(x, y), vec2(12.9898, 78.233))) * 43758.5453);
}
// Scan lines shifted sideways at random, red and blue drifted apart.
void main() {
    vec2 uv = (textureCoordinate - 0.5) / scale + 0.5;
    float jitter = nrand(uv.y, uColorDrift_y) * 2.0 - 1.0;
    jitter *= step(uScanLineJitter_y, abs(jitter)) * uScanLineJitter_x;
    float u = fract(uv.x + jitter);
    vec4 a = texture2D(inputTexture, vec2(u, uv.y));
    vec4 b = texture2D(inputTexture, vec2(fract(u + uColorDrift_x), uv.y));
    gl_FragColor = vec4(a.r, b.g, a.b, a.a);
}
