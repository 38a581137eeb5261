package com.cyranor.utilslibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Bitmap loading and cropping. */
public class BitmapUtils {

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The centre crop of {@code bitmap} with the aspect ratio width:height. */
    public static Bitmap cropToRatio(Bitmap bitmap, float width, float height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = Math.round(w * height / width);
        if (cropH > h) {
            cropH = h;
            cropW = Math.round(h * width / height);
        }
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }
}
