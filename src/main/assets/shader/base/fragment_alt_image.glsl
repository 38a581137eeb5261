precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
// A frame made of two stacked pictures: colour in the upper half, its alpha mask (grey) in the
// lower half; drawn as one picture with transparency.
void main() {
    vec2 uv = textureCoordinate;
    vec4 c = texture2D(inputTexture, vec2(uv.x, 0.5 + uv.y * 0.5));
    float a = texture2D(inputTexture, vec2(uv.x, uv.y * 0.5)).r;
    gl_FragColor = vec4(c.rgb * a, a);
}
