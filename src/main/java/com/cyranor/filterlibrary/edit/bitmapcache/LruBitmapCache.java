/*
 * Wraps an Android LruCache of bitmaps keyed by string, with each entry sized as row bytes times
 * height, so maxSize is a budget in bytes. The static instance, sized to an eighth of the heap, is
 * separate from any instance built with the constructor.
 */
package com.cyranor.filterlibrary.edit.bitmapcache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruBitmapCache implements Cache {

    private static LruBitmapCache instance;
    private LruCache<String, Bitmap> cache;

    static {
        instance = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public LruBitmapCache(int maxSize) {

        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static LruBitmapCache getInstance() {
        return instance;
    }


}
