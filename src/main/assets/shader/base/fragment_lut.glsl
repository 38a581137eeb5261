precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform sampler2D lutTexture;
uniform float strength;
// A 512 x 512 lookup table of 8 x 8 cells, one cell per blue level (64 levels).
void main() {
    vec4 c = texture2D(inputTexture, textureCoordinate);
    float blue = c.b * 63.0;
    vec2 q1;
    q1.y = floor(floor(blue) / 8.0);
    q1.x = floor(blue) - q1.y * 8.0;
    vec2 q2;
    q2.y = floor(ceil(blue) / 8.0);
    q2.x = ceil(blue) - q2.y * 8.0;
    vec2 t1 = q1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * c.rg;
    vec2 t2 = q2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * c.rg;
    vec4 mapped = mix(texture2D(lutTexture, t1), texture2D(lutTexture, t2), fract(blue));
    gl_FragColor = mix(c, vec4(mapped.rgb, c.a), strength);
}
