/*
 * Loads images for RecyclingImageView. It checks the memory cache on the calling thread. On a miss
 * it shows the default image and fetches on a three-thread pool, either from a local file or
 * through the disk cache and then the network, and posts the result to the main thread. requests
 * maps each view to the last url asked for it, and a result is dropped if the view has since asked
 * for another url.
 */
package com.jalmelio.sdk.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.jalmelio.sdk.imageloader.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为 RecyclingImageView 加载图片: 内存缓存 → 磁盘缓存 → 网络(或本地文件), 结果在主线程显示。
 * 同一个 view 只显示它最后请求的地址。
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Weak keys, so an entry does not keep its view alive.
     */
    private final Map<RecyclingImageView, String> requests = new WeakHashMap<>();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void load(final RecyclingImageView view, final String url, final CacheConfig.LoadType loadType,
                     final CacheConfig.ShowType showType) {
        // The size is read now. A view that has not been laid out gives 0 and 0, so a local file
        // is decoded without scaling.
        final int width = view.getWidth(), height = view.getHeight();
        final ImageCache cache = ImageCache.getInstance();
        Bitmap cached = cache.getBitmapFromMemCache(url, width, height);
        // Recorded even on a cache hit, so any pending fetch of an older url for this view is
        // discarded.
        requests.put(view, url);
        if (cached != null) {
            view.showBitmap(cached, showType);
            view.notifyLoadSuccess();
            return;
        }
        view.notifyLoadStart();
        view.setDefaultImage();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Any exception becomes a null result, which is reported as a load failure.
                    bitmap = fetch(cache, url, loadType, width, height);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stale result: the view was requested for another url while this one
                        // loaded.
                        if (!url.equals(requests.get(view))) return;
                        if (result == null) {
                            view.notifyLoadFail();
                            return;
                        }
                        // Only results that are still wanted go into the memory cache, keyed by
                        // url and the size at request time.
                        cache.addBitmapToMemCache(result, url, width, height);
                        view.showBitmap(result, showType);
                        view.notifyLoadSuccess();
                    }
                });
            }
        });
    }

    private Bitmap fetch(ImageCache cache, String url, CacheConfig.LoadType loadType, int width, int height) throws Exception {
        switch (loadType) {
            case LOCAL:
                // For LOCAL, the url is a file path.
                try (FileInputStream in = new FileInputStream(url)) {
                    return BitmapUtils.decodeFileDescriptor(in.getFD(), width, height);
                }
            case NET:
            case NET_ZIP:
                boolean zip = loadType == CacheConfig.LoadType.NET_ZIP;
                // The disk cache is tried first, and NET_ZIP reads through the zip-aware cache
                // method.
                Bitmap bitmap = zip ? cache.getBitmapFromZipDiskCache(url, width, height) : cache.getBitmapFromDiskCache(url, width, height);
                if (bitmap != null) return bitmap;
                byte[] data;
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) return null;
                    data = response.body().bytes();
                }
                // The downloaded bytes are stored in the disk cache and then read back through it.
                cache.addStreamToDiskCache(url, new ByteArrayInputStream(data));
                // A zip download is decoded only through the disk cache, so it yields null if the
                // cache returns nothing.
                bitmap = zip ? cache.getBitmapFromZipDiskCache(url, width, height) : cache.getBitmapFromDiskCache(url, width, height);
                // 磁盘缓存不可用时直接解码下载的数据
                return bitmap != null || zip ? bitmap : BitmapFactory.decodeByteArray(data, 0, data.length);
            default:
                // Any other load type fails with null.
                return null;
        }
    }
}
