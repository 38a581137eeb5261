// The backend stand-in (stubs/server): the small files it serves (covers, avatars, videos, template
// zips, music, the update apk), made at run time.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Media {
    /** A solid image in a colour taken from the name, so that different items look different. */
    static byte[] image(String name, int w, int h, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int c = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** A valid MP4 container (ftyp + moov with a movie header) of the given length, with no tracks. */
    static byte[] mp4(int seconds) {
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(seconds * 1000).putInt(0x00010000).putShort((short) 0x0100).position(44);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) mvhd.putInt(m);
        mvhd.position(104);
        mvhd.putInt(1);
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.ISO_8859_1)).putInt(512)
                .put("isomiso2".getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.ISO_8859_1)).put(mvhd.array());
        return b.array();
    }

    /**
     * A zip holding the files a resource package carries: its config, effect list, sticker list and thumb,
     * and the listed sticker's folder: a sheet of its two frames and their rectangles in it.
     */
    static byte[] zip(String id, String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            put(z, "config.json", ("{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
            put(z, "custom.json", "{\"effects\":[]}".getBytes(StandardCharsets.UTF_8));
            put(z, "json", ("{\"stickerName\":\"" + id + "\",\"duration\":1000,\"stickerList\":[{\"stickerName\":\"" + id
                    + "\",\"frames\":2,\"duration\":1000}]}").getBytes(StandardCharsets.UTF_8));
            put(z, id + "/frames.json", "{\"frames\":[[0,0,64,64],[64,0,64,64]]}".getBytes(StandardCharsets.UTF_8));
            put(z, id + "/frames.png", image(id + "/frames", 128, 64, "png"));
            put(z, "thumb.png", image(id, 64, 64, "png"));
        }
        return out.toByteArray();
    }

    /**
     * A template package as ResourceLoader.loadMvConfig reads it: a file "json" whose dataList
     * holds one item with a group per segment, each with one full-frame node of the segment's
     * length that takes a photo or video; with sceneshots, the last of several segments is an
     * empty-video one that takes a sceneshot. Type 1 (MV) plays its folder's videoFile with the
     * folder's audio; type 2 (the Lottie / magic-photo kind) renders the root's data.json, a
     * Lottie animation of the same length, with the dirName/lottie.zip that the compose screen
     * unpacks into lottie/custom.json. Type 1 also has a background (images/background.png) that the
     * composer can change to one of images/bg_*.png, and a sticker on the first segment
     * (images/sticker.png) that it can swap for one of images/sticker_*.png.
     * The first segment of type 1 has a text node too, the template's name drawn on images/text.png,
     * that the composer's text row edits.
     */
    static byte[] template(String id, String name, int sections, int seconds, boolean vertical, boolean lottie, boolean shots) throws IOException {
        int w = vertical ? 540 : 960, h = vertical ? 960 : 540, frames = seconds * 25;
        String part = new java.math.BigDecimal(seconds).divide(java.math.BigDecimal.valueOf(sections), 1, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
        StringBuilder groups = new StringBuilder();
        for (int n = 1; n <= sections; n++) {
            boolean empty = shots && n == sections && n > 1;
            groups.append(n > 1 ? "," : "").append("{\"name\":\"").append(n).append("\",\"type\":\"").append(empty ? "emptyvideo" : "custom").append("\",\"nodes\":[{\"duration\":\"")
                    .append(part).append("\",\"nodeType\":\"").append(empty ? "video" : "both").append("\",\"text\":\"").append(n).append("\",\"matrixValues\":[0,0,1,1]}],\"extraNodes\":[")
                    .append(n == 1 && !lottie ? "{\"left\":1,\"imageName\":\"text.png\",\"text\":\"" + name + "\",\"description\":\"" + name + "\",\"fontSize\":40}]" : "]")
                    .append(n == 1 && !lottie ? ",\"textures\":[{\"path\":\"sticker.png\",\"vertices\":[40,40,200,200]}]}" : "}");
        }
        String audio = lottie ? "music.wav" : "mv/music.wav", custom = "{\"version\":1,\"effects\":[]}";
        String json = "{\"dataList\":[{\"id\":\"" + id + "\",\"type\":" + (lottie ? 2 : 1) + ",\"title\":\"" + name
                + "\",\"version\":2,\"dirName\":\"mv\"," + (lottie ? "" : "\"background\":\"background.png\",") + "\"folder\":\"mv\",\"videoFile\":\"mv.mp4\",\"audioFile\":\"music.wav\",\"vertical\":" + vertical
                + ",\"width\":" + w + ",\"height\":" + h + ",\"mainImage\":" + w + ",\"mainRect\":" + h + ",\"totalFrames\":" + frames
                + ",\"duration\":" + seconds * 1000 + ",\"groups\":[" + groups + "]}]}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            put(z, "json", json.getBytes(StandardCharsets.UTF_8));
            put(z, audio, wav(seconds));
            if (lottie) {
                put(z, "data.json", ("{\"v\":\"5.5.2\",\"fr\":25,\"ip\":0,\"op\":" + frames + ",\"w\":" + w + ",\"h\":" + h
                        + ",\"nm\":\"" + name + "\",\"ddd\":0,\"assets\":[],\"layers\":[]}").getBytes(StandardCharsets.UTF_8));
                ByteArrayOutputStream inner = new ByteArrayOutputStream();
                try (ZipOutputStream l = new ZipOutputStream(inner)) {
                    put(l, "custom.json", custom.getBytes(StandardCharsets.UTF_8));
                }
                put(z, "mv/lottie.zip", inner.toByteArray());
                put(z, "mv/lottie/custom.json", custom.getBytes(StandardCharsets.UTF_8));
            } else {
                put(z, "mv/mv.mp4", mp4(seconds));
                put(z, "images/text.png", image("images/text.png", w / 2, h / 8, "png"));
                for (String img : new String[] {"background", "bg_1", "bg_2", "sticker", "sticker_1", "sticker_2"}) {
                    boolean sticker = img.startsWith("sticker");
                    put(z, "images/" + img + ".png", image("images/" + img + ".png", sticker ? 40 : w / 4, sticker ? 40 : h / 4, "png"));
                }
            }
        }
        return out.toByteArray();
    }

    /** An apk-shaped zip for the update download. */
    static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            put(z, "META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\nVersion: " + version + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** One second of silence as 8 kHz mono 8-bit WAV. */
    static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) 0x80);
        return b.array();
    }

    private static void put(ZipOutputStream z, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(315532800000L);
        z.putNextEntry(e);
        z.write(data);
        z.closeEntry();
    }
}
