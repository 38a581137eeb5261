/*
 * Decodes bitmaps scaled toward a target size, reads one image out of a zip stream, and masks
 * bitmaps to a circle or a rounded rectangle. Decoding first reads only the bounds to choose a
 * power-of-two sample size, then decodes the pixels. The round helpers draw a rounded shape and
 * paint the source into it with SRC_IN.
 */
package com.jalmelio.sdk.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 按目标尺寸解码与圆形/圆角处理
 */
public class BitmapUtils {

    /** 不小于目标宽高的最大 2 的幂缩小倍数; 目标为 0 时不缩小 */
    static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0) return sample;
        // Example: a 4000x3000 image with a 1000x700 target. Halving gives 2000x1500 and then
        // 1000x750, both of which still cover the target, while 500x375 does not, so sample is 4.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass fills only outWidth and outHeight and decodes no pixels.
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /** 从 zip 流中解码名为 entryName 的图片 */
    public static Bitmap decodeStream(FileInputStream in, String entryName) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        // Entries are read in order. The first one whose name matches exactly, or ends in "/" +
        // entryName, is decoded, so a match inside any folder counts.
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if (entry.getName().equals(entryName) || entry.getName().endsWith("/" + entryName)) {
                // Reading from the zip stream returns only the current entry's bytes.
                return BitmapFactory.decodeStream(zip);
            }
        }
        // Returns null when no entry matches.
        return null;
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // Uses the shorter side, so a 300x200 bitmap becomes a 200x200 circle of radius 100 cut
        // from its centre.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return toRoundCornerBitmap(bitmap, size / 2f, size);
    }

    public static Bitmap toRoundCornerBitmap(Bitmap bitmap, int pixels) {
        return toRoundCornerBitmap(bitmap, pixels, 0);
    }

    private static Bitmap toRoundCornerBitmap(Bitmap bitmap, float radius, int square) {
        // A square of 0 keeps the source size; otherwise the output is square.
        int w = square > 0 ? square : bitmap.getWidth(), h = square > 0 ? square : bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect dst = new Rect(0, 0, w, h);
        canvas.drawRoundRect(new RectF(dst), radius, radius, paint);
        // SRC_IN keeps the bitmap only where the rounded shape was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // These offsets centre the crop; both are 0 when no square is given.
        int left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + w, top + h), dst, paint);
        return output;
    }
}
