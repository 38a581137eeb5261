precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform float time;
// Soul out of body: a growing, fading copy of the frame over it, once a second.
void main() {
    float p = fract(time);
    float scale = 1.0 + 0.6 * p;
    vec2 q = (textureCoordinate - 0.5) / scale + 0.5;
    vec4 base = texture2D(inputTexture, textureCoordinate);
    vec4 ghost = texture2D(inputTexture, q);
    gl_FragColor = mix(base, ghost, 0.4 * (1.0 - p));
}
