/*
 * Two-level bitmap cache singleton: an in-memory LRU of decoded bitmaps keyed by url and requested
 * size, and a DiskLruCache of raw image bytes keyed by an MD5 hex of the url. The constructor
 * builds the memory cache at once and opens the disk cache on a background thread. Every disk read
 * or write takes diskLock and waits until diskCacheReady is set, so early callers block until that
 * first open finishes. Disk methods do nothing when diskCache is null, which happens when under 10
 * MB is free or the open fails.
 */
package com.jalmelio.sdk.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.jalmelio.sdk.imageloader.utils.LogUtils;
import com.jalmelio.sdk.imageloader.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile ImageCache instance;

	private LruCache<String, Bitmap> memCache;
	private DiskLruCache diskCache;
	private final Object diskLock = new Object();
	/**
	 * Set when the first initDiskCache call ends, even if no cache could be opened; it is never
	 * reset, so later waiters pass straight through.
	 */
	private boolean diskCacheReady = false;

	public static ImageCache getInstance() {
		if (instance == null) {
			synchronized (ImageCache.class) {
				if (instance == null) {
					instance = new ImageCache();
				}
			}
		}
		return instance;
	}

	private ImageCache() {
		this.initMemCache();
		
		// init disk cache async
		new Thread(new Runnable() {
			@Override
			public void run() {
				initDiskCache(false);
			}
		}).start();
	}

	private void initMemCache() {
		LogUtils.d("initMemCache");

		// intit memory cache
		int memClass = Math.round(Runtime.getRuntime().maxMemory() * 0.125f / 1024);
		if (memClass > 32 * 1024) {
			memClass = 32 * 1024;
		}

		memCache = new LruCache<String, Bitmap>(memClass) {

			@Override
			protected int sizeOf(String k, Bitmap v) {
				return sizeOfBitmap(k, v);
			}

			protected int sizeOfBitmap(String url, Bitmap bitmap) {
				// Entries are weighed in KB to match the capacity unit, and a bitmap under 1 KB
				// counts as 1 so that every entry uses space.
				int bitmapSize = getBitmapSize(bitmap) / 1024;
				return bitmapSize == 0 ? 1 : bitmapSize;
			}
		};
	}

	private void initDiskCache(boolean needRefreshDiskCache) {
		LogUtils.d("initDiskCache");
		
		// init disk
		synchronized (diskLock) {
			// Reopens only when no cache is open or a refresh was asked for; otherwise it just
			// marks the cache ready.
			if (diskCache == null || diskCache.isClosed() || needRefreshDiskCache) {

				try {
					if (diskCache != null && needRefreshDiskCache) {
						diskCache.close();
					}
				} catch (IOException e) {
					LogUtils.d("mDiskLruCache delete=" + e);
				}

				File diskCacheDir = new File(CacheConfig.cacheDir);
				// create cache dir
				if (!diskCacheDir.exists()) {
					LogUtils.d("mkdirs for diskcache");
					diskCacheDir.mkdirs();
				}

				// init cache
				long diskCacheSize = getDiskCacheSize(diskCacheDir);
				LogUtils.d("initDiskCache diskCacheSize ＝ " + diskCacheSize);
				if (diskCacheSize > 0) {
					try {
						// App version 2 with one value per entry; DiskLruCache throws away
						// existing entries whose journal has another version.
						diskCache = DiskLruCache.open(diskCacheDir, 2, 1, diskCacheSize);
					} catch (IOException e) {
						diskCache = null;
						LogUtils.e(e);
					}
				} else {
					// When under 10 MB is free, no new disk cache is opened.
					LogUtils.w("disk space not enough! space = " + StorageUtils.getAvailableSpace(diskCacheDir));
				}
			}
			// Marked ready whether or not the open succeeded, and notifyAll wakes every thread
			// blocked in the disk read and write methods.
			diskCacheReady = true;
			diskLock.notifyAll();
		}
	}

	/**
	 * Returns false when there is no disk cache, or when the directory is missing, unreadable or
	 * unwritable. In the second case it starts a background reopen with refresh, so a later call
	 * may succeed.
	 */
	boolean isDiskCacheUsable() {

		if (diskCache == null) {
			return false;
		}

		File diskCacheDir = new File(CacheConfig.cacheDir);

		if (!diskCacheDir.exists() || !diskCacheDir.canRead() || !diskCacheDir.canWrite()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					initDiskCache(true);
				}
			}).start();
			return false;
		}

		return true;
	}

	void addBitmapToMemCache(Bitmap bitmap, String url, int width, int height) {
		LogUtils.d("addBitmapToMemCache url = " + url + " width = " + width + " height = " + height);

		if (TextUtils.isEmpty(url) || bitmap == null || memCache == null) {
			return;
		}

		// The key includes the requested size, so the same url at different sizes is cached
		// separately.
		memCache.put(buildMemCacheKey(url, width, height), bitmap);
	}

	Bitmap getBitmapFromMemCache(String url, int width, int height) {
		LogUtils.d("getBitmapFromMemCache url = " + url + " width = " + width + " height = " + height);
		Bitmap bitmap = null;

		String key = buildMemCacheKey(url, width, height);
		if (memCache != null) {
			bitmap = memCache.get(key);
		}

		return bitmap;
	}

	void addStreamToDiskCache(String url, InputStream inputStream) {
		LogUtils.d("addStreamToDiskCache url = " + url);

		synchronized (diskLock) {
			// Wait for disk cache to initialize
			while (!diskCacheReady) {
				try {
					diskLock.wait();
				} catch (InterruptedException e) {
					LogUtils.e(e);
				}
			}

			if (diskCache != null) {
				final String diskKey = ImageCache.hashKeyForDisk(url);
				BufferedInputStream inputBuff = null;
				BufferedOutputStream outputBuff = null;
				DiskLruCache.Editor editor = null;
				try {
					// edit returns null while another edit of the same key is open; the stream is
					// then left unread and nothing is stored.
					editor = diskCache.edit(diskKey);
					if (editor != null) {
						inputBuff = new BufferedInputStream(inputStream);
						outputBuff = new BufferedOutputStream(editor.newOutputStream(0));
						int by = 0;
						// Copies byte by byte through the buffered streams until end of stream.
						while ((by = inputBuff.read()) != -1) {
							outputBuff.write(by);
						}
						outputBuff.flush();
						// Commit publishes the entry; any exception aborts the edit instead, so no
						// partial entry is kept.
						editor.commit();
					}

				} catch (Exception e) {
					LogUtils.e(e);
					if (editor != null) {
						try {
							editor.abort();
						} catch (Exception abortException) {
							LogUtils.e(abortException);
						}
					}
				} finally {
					try {
						// Closing the buffered wrapper also closes the caller's inputStream, so
						// callers must not reuse it.
						if (inputBuff != null) {
							inputBuff.close();
						}
						if (outputBuff != null) {
							outputBuff.close();
						}
					} catch (IOException e) {
						LogUtils.e(e);
					}
				}
			}
		}
	}

	Bitmap getBitmapFromDiskCache(String url, int width, int height) {
		LogUtils.d("getBitmapFromDiskCache url = " + url + " width = " + width + " height = " + height);

		final String key = ImageCache.hashKeyForDisk(url);
		synchronized (diskLock) {
			// Wait for disk cache to initialize
			while (!diskCacheReady) {
				try {
					diskLock.wait();
				} catch (InterruptedException e) {
					LogUtils.e(e);
				}
			}

			Bitmap bitmap = null;

			if (diskCache != null) {
				DiskLruCache.Snapshot snapshot = null;
				InputStream inputStream = null;
				try {
					// get returns null for a missing entry, giving a null bitmap.
					snapshot = diskCache.get(key);
					if (snapshot != null) {
						inputStream = snapshot.getInputStream(0);
						if (inputStream != null) {
							// Assumes the snapshot stream is a FileInputStream, then decodes from
							// its descriptor at the requested width and height.
							FileDescriptor fd = ((FileInputStream) inputStream).getFD();
							bitmap = BitmapUtils.decodeFileDescriptor(fd, width, height);
						}
					}
				} catch (IOException e) {
					LogUtils.e(e);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							LogUtils.e(e);
						}
					}
				}
			}
			// Null on a miss, with no disk cache, or on an I/O error; this method never fills the
			// memory cache.
			return bitmap;
		}
	}

	Bitmap getBitmapFromZipDiskCache(String url, int width, int height) {
		LogUtils.d("getBitmapFromZipDiskCache url = " + url + " width = " + width + " height = " + height);

		final String key = ImageCache.hashKeyForDisk(url);
		synchronized (diskLock) {
			// Wait for disk cache to initialize
			while (!diskCacheReady) {
				try {
					diskLock.wait();
				} catch (InterruptedException e) {
					LogUtils.e(e);
				}
			}

			Bitmap bitmap = null;

			if (diskCache != null) {
				DiskLruCache.Snapshot snapshot = null;
				InputStream inputStream = null;
				try {
					snapshot = diskCache.get(key);
					if (snapshot != null) {
						inputStream = snapshot.getInputStream(0);
						if (inputStream != null) {
							// Unlike getBitmapFromDiskCache, width and height are not used; the
							// stream and the name "preview.png" go to BitmapUtils.decodeStream.
							bitmap = BitmapUtils.decodeStream((FileInputStream) inputStream, "preview.png");
						}
					}
				} catch (IOException e) {
					LogUtils.e(e);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							LogUtils.e(e);
						}
					}
				}
			}
			return bitmap;
		}
	}

	private long getDiskCacheSize(File diskCacheDir) {

		// 至少需要10M可用空间 根据sd卡所剩容量取值不同 最大400M
		final int MIN_DISK_CACHE_SIZE = 10 * 1024 * 1024;
		final int MAX_DISK_CACHE_SIZE = 400 * 1024 * 1024;

		// Returns -1 when under 10 MB is free; otherwise it halves 400 MB until the size fits. For
		// example, 150 MB free gives 400, 200, 100 MB, and 12 MB free gives 400, 200, 100, 50, 25,
		// 12.5, 6.25 MB, which is below the 10 MB floor.
		long cacheSize = -1;
		long availableSpace = StorageUtils.getAvailableSpace(diskCacheDir);
		if (availableSpace >= MIN_DISK_CACHE_SIZE) {
			cacheSize = MAX_DISK_CACHE_SIZE;
			while (cacheSize > availableSpace) {
				cacheSize = cacheSize / 2;
			}
		}
		return cacheSize;
	}

	/**
	 * bitmap 大小
	 */
	@SuppressLint("NewApi")
	private static int getBitmapSize(Bitmap bitmap) {
		// The result is in bytes: row bytes times height on legacy versions and as the fallback,
		// and getByteCount where available.
		if (StorageUtils.isLegacyVersion()) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}

		if (StorageUtils.isHoneycombMr1OrLater()) {
			return bitmap.getByteCount();
		}

		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 生成key
	 */
	private String buildMemCacheKey(String url, int width, int height) {
		// For example, url "a.png" at 100×80 gives "a.png#W100#H80".
		return url + "#W" + width + "#H" + height;
	}

	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable
	 * for using as a disk filename.
	 * 
	 * @param key
	 *            The key used to store the file
	 * @return A unique hash code for the given key
	 */
	public static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			// MD5 gives a 32-character hex name; if MD5 is unavailable, the decimal
			// String.hashCode is used instead.
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(key.getBytes());
			cacheKey = bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF turns negative bytes into 0–255, and single digits are padded, so
			// byte 10 gives "0a", not "a".
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}
}
