/*
 * Caches decoded video frames by path and time, backed by a bitmap pool that takes evicted frames
 * for reuse. getFrame returns a cached bitmap while it is live, and otherwise decodes a new one
 * through the given VideoAsset and caches it. Every access to the cache and the pool, eviction
 * callbacks included, holds the class lock, so a decode in one thread blocks lookups in all
 * others.
 */
package com.cyranor.filterlibrary.lottie.render;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.collection.LruCache;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.util.Util;

import java.io.File;

@SuppressWarnings("deprecation")
public class VideoFrameCache {

    /**
     * Volatile so that the double-checked getInstance publishes a fully built object.
     */
    static volatile VideoFrameCache instance;

    private LruBitmapPool bitmapPool;
    private LruCache<String, FrameEntry> frameCache;

    public static VideoFrameCache getInstance() {
        if (instance == null) {
            synchronized (VideoFrameCache.class) {
                if (instance == null) {
                    instance = new VideoFrameCache();
                }
            }
        }
        return instance;
    }

    public VideoFrameCache() {
        this(15);
    }

    public VideoFrameCache(int videoFrameCacheSize) {
        // The pool holds one 1280 × 1280 ARGB_8888 bitmap less one byte: 6,553,600 − 1 = 6,553,599
        // bytes.
        int size = Util.getBitmapByteSize(1280, 1280, Bitmap.Config.ARGB_8888) - 1;
        bitmapPool = new LruBitmapPool(size);

        // Capacity is given in megabytes and converted to bytes, so the default 15 gives
        // 15,728,640; an entry with no bitmap counts as 0.
        frameCache = new LruCache<String, FrameEntry>(videoFrameCacheSize * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, FrameEntry value) {
                if (value.bitmap == null) return 0;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    return value.bitmap.getAllocationByteCount();
                } else {
                    return value.bitmap.getByteCount();
                }
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, FrameEntry oldValue, FrameEntry newValue) {
                synchronized (VideoFrameCache.class) {
                    // Only evictions hand the bitmap to the pool and clear the entry; an explicit
                    // remove or a replacing put leaves the bitmap with the entry.
                    if (evicted) {
                        bitmapPool.put(oldValue.bitmap);
                        oldValue.bitmap = null;
                        oldValue.video = null;
                    }
                }
            }
        };
    }

    public void clear() {
        synchronized (VideoFrameCache.class) {
            if (frameCache != null) {
                // evictAll runs entryRemoved with evicted set to true, so every frame bitmap first
                // moves into the pool, which is then emptied.
                frameCache.evictAll();
            }
            if (bitmapPool != null) {
                bitmapPool.clearMemory();
            }
        }
    }

    public Bitmap getFrame(VideoAsset rawVideo, String videoPath, int timeInMills) {
        // rawVideo must not be null, since its path is logged before any check.
        Log.d("VideoCacheFactory", "video=" + rawVideo.getPath() + ",time=" + timeInMills);

        FrameEntry entry;
        String key = videoPath + "-" + timeInMills;
        Bitmap bitmap;
        synchronized (VideoFrameCache.class) {
            entry = frameCache.get(key);
            bitmap = entry == null ? null : entry.bitmap;
        }
        // A recycled bitmap counts as absent and is decoded again.
        if (bitmap == null || bitmap.isRecycled()) {
            synchronized (VideoFrameCache.class) {
                File file = new File(videoPath);
                // Reached only when there is no live frame; a file that no longer exists returns
                // null without decoding.
                if (!file.exists()) {
                    return null;
                }
                if (frameCache.get(key) != null) {
                    frameCache.remove(key);
                }
                entry = new FrameEntry();
                entry.time = timeInMills;
                entry.path = videoPath;
                entry.video = rawVideo;
                Bitmap frame = entry.video.getFrame(videoPath, timeInMills);
                // A failed decode caches nothing and returns null.
                if (frame != null) {
                    entry.bitmap = frame;
                    frameCache.put(key, entry);
                }
                bitmap = entry.bitmap;
            }
        }
        return bitmap;
    }

    public Bitmap getPooledBitmap(int width, int height, Bitmap.Config config) {
        synchronized (VideoFrameCache.class) {
            return bitmapPool.get(width, height, config);
        }

    }

    public static class FrameEntry {
        public VideoAsset video;
        public Bitmap bitmap;
        public String path;
        public int time;
    }

}
