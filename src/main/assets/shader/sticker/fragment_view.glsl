precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
uniform sampler2D stickerTexture;
uniform vec4 stickerRect;
// The sticker drawn over the frame inside stickerRect (left, top, width, height in 0..1).
void main() {
    vec4 c = texture2D(inputTexture, textureCoordinate);
    vec2 p = (textureCoordinate - stickerRect.xy) / stickerRect.zw;
    if (p.x < 0.0 || p.y < 0.0 || p.x > 1.0 || p.y > 1.0) {
        gl_FragColor = c;
        return;
    }
    vec4 s = texture2D(stickerTexture, p);
    gl_FragColor = vec4(mix(c.rgb, s.rgb, s.a), c.a);
}
