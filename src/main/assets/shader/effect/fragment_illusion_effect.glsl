precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float time;
// A wavy, hue-rotating version of the illusion effect.
void main() {
    vec2 uv = textureCoordinate;
    uv.x += 0.01 * sin(uv.y * 30.0 + time * 5.0);
    vec4 c = texture2D(inputTexture, uv);
    float t = time * 0.5;
    gl_FragColor = vec4(mix(c.rgb, c.brg, 0.5 + 0.5 * sin(t)), c.a);
}
