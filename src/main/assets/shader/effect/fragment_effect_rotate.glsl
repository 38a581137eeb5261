precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float scale;
uniform float rotate;
uniform float type;
// Scales about the centre and, for type 1, turns by a quarter per unit of scale above 1,
// keeping the image's aspect (rotate = width / height).
void main() {
    vec2 p = textureCoordinate - 0.5;
    p.x *= rotate;
    float a = type * (scale - 1.0) * 1.5708;
    p = mat2(cos(a), sin(a), -sin(a), cos(a)) * p / scale;
    p.x /= rotate;
    gl_FragColor = texture2D(inputTexture, clamp(p + 0.5, 0.0, 1.0));
}
