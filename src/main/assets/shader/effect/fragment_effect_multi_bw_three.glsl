precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float scale;
// Three stacked copies; the outer two in grey, each zoomed by scale.
void main() {
    float band = floor(textureCoordinate.y * 3.0);
    vec2 p = vec2(textureCoordinate.x, fract(textureCoordinate.y * 3.0) / 3.0 + 1.0 / 3.0);
    p = (p - 0.5) / scale + 0.5;
    vec4 c = texture2D(inputTexture, p);
    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = band == 1.0 ? c : vec4(vec3(grey), c.a);
}
