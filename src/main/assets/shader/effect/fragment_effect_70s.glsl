precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float uTime;
uniform int imageWidth;
uniform int imageHeight;
// A pulse from the centre: the frame zooms and its colours split as uTime (0..1) grows.
void main() {
    float aspect = float(imageWidth) / max(float(imageHeight), 1.0);
    vec2 d = textureCoordinate - 0.5;
    float zoom = 1.0 + 0.1 * sin(uTime * 3.14159);
    vec2 off = vec2(0.01 * uTime / aspect, 0.0);
    float r = texture2D(inputTexture, d / zoom + 0.5 + off).r;
    vec4 c = texture2D(inputTexture, d / zoom + 0.5);
    float b = texture2D(inputTexture, d / zoom + 0.5 - off).b;
    gl_FragColor = vec4(r, c.g, b, c.a);
}
