/*
 * Caches decoded bitmaps by file path in two tiers: a size-bounded LRU cache and a map of soft
 * references. load checks the LRU, then the soft map, then decodes the file, and puts any result
 * into the LRU. A bitmap removed from the LRU other than by eviction moves to the soft map if
 * mutable or is recycled. The soft map is static and is accessed under the class lock.
 */
package com.cyranor.filterlibrary.lottie.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.collection.LruCache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapCache {

    private LruCache<String, Bitmap> lruCache;

    /**
     * Lazily created with double-checked locking; volatile makes the constructed instance visible
     * to other threads.
     */
    static volatile BitmapCache instance;
    static Map<String, SoftReference<Bitmap>> softCache;

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    public BitmapCache() {
        this(50);
    }

    /**
     * size is in megabytes: the default 50 gives a limit of 50 * 1024 * 1024 = 52,428,800 bytes,
     * measured by sizeOf.
     */
    public BitmapCache(int size) {
        softCache = new HashMap<>();
        lruCache = new LruCache<String, Bitmap>(size * 1024 * 1024) {

            @Override
            protected int sizeOf(String k, Bitmap b) {
                // Counts each bitmap's bytes; an ARGB_8888 bitmap of 1000 by 1000 costs 4,000,000.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    return b.getAllocationByteCount();
                } else {
                    return b.getByteCount();
                }
            }

            @Override
            protected void entryRemoved(boolean isEvicted, String k, Bitmap o, Bitmap n) {
                synchronized (BitmapCache.class) {
                    // Evictions for space leave the bitmap untouched; replacements and explicit
                    // removals keep mutable bitmaps in the soft map and recycle immutable ones.
                    if (!isEvicted) {
                        if (o.isMutable()) {
                            softCache.put(k, new SoftReference<>(o));
                        } else {
                            o.recycle();
                        }
                    }
                }
            }
        };
    }


    /**
     * 清除缓存空间
     */
    public void clear() {
        synchronized (BitmapCache.class) {
            if (lruCache != null) {
                lruCache.evictAll();
            }

            if (softCache != null) {
                Iterator<Map.Entry<String, SoftReference<Bitmap>>> it = softCache.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, SoftReference<Bitmap>> entry = it.next();
                    SoftReference<Bitmap> ref = entry.getValue();
                    // Every bitmap still reachable through the soft map is recycled, so callers
                    // must not draw bitmaps from this cache after clear.
                    if (ref != null && ref.get() != null) {
                        if (!ref.get().isRecycled()) {
                            ref.get().recycle();
                        }
                    }
                }
                softCache.clear();
            }
        }
    }

    /**
     * 加载图像
     *
     * @param path 路径
     */
    public Bitmap load(String path) {
        Bitmap bitmap = lruCache.get(path);
        if (bitmap == null) {
            synchronized (BitmapCache.class) {
                SoftReference<Bitmap> altRef = softCache.get(path);
                // 从软引用获取Bitmap
                if (altRef != null) {
                    bitmap = altRef.get();
                    if (bitmap != null) {
                        lruCache.put(path, bitmap);
                    }
                    // The soft entry is removed even if its bitmap was already collected, so the
                    // next step decodes the file again.
                    softCache.remove(path);
                }
                if (bitmap == null) {
                    // 判断文件是否存在
                    File file = new File(path);
                    // A missing file, or a decode that returns null or throws, makes load return
                    // null without caching anything.
                    if (!file.exists())
                        return null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inDensity = 160;
                    try {
                        // 尝试解码文件
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        lruCache.put(path, bitmap);
                    }
                }
            }
        }
        return bitmap;
    }
}
