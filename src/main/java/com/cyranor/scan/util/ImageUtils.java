/*
 * Static helpers for sizing local images: getImageBounds reads only the encoded dimensions through
 * BitmapFactory, shouldRotate finds the file path with getFilePath and checks the EXIF
 * orientation, and getScaledSize combines the two and scales against an Activity's display
 * metrics. A quarter-turn orientation swaps width and height before scaling.
 */
package com.cyranor.scan.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类
 */

public final class ImageUtils {

    private static final String TAG = "b";

    private ImageUtils() {

    }

    /**
     * 获取适应屏幕的缩放后图片大小
     * 宽高分别按屏幕宽高与原图宽高的比例缩放，无法获取原图大小时返回2160x2160
     * @param uri Uri
     * @param activity Activity
     */
    public static Point getScaledSize(Uri uri, Activity activity) {
        ContentResolver resolver = activity.getContentResolver();

        Point point = getImageBounds(resolver, uri);

        int srcWidth = point.x;
        int srcHeight = point.y;

        // EXIF orientation 6 or 8 is a quarter turn, so the shown width is the stored height.
        if (ImageUtils.shouldRotate(resolver, uri)) {
            srcWidth = point.y;
            srcHeight = point.x;
        }

        // A zero dimension, as from a missing file, gives the fixed 2160x2160 size.
        if (srcWidth == 0 || srcHeight == 0) {
            return new Point(2160, 2160);
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each product cancels back to a display dimension, e.g. a 4000x3000 image on a 1080x2340
        // display gives scales 0.27 and 0.78 and a result of about 1080x2340; float rounding can
        // leave a value one pixel short.
        float widthScale = dm.widthPixels * 1f / srcWidth;
        float heightScale = dm.heightPixels * 1f / srcHeight;

        // 判断是横向还是纵向
        if (widthScale > heightScale) {
            return new Point((int) (widthScale * srcWidth), (int) (heightScale * srcHeight));
        } else {
            return new Point((int) (widthScale * srcWidth), (int) (heightScale * srcHeight));
        }
    }


    /**
     * 获取图片宽高大小
     * @param resolver ContentResolver
     * @param uri Uri
     * @return 图片宽高，文件不存在时返回(0, 0)
     */
    public static Point getImageBounds(ContentResolver resolver, Uri uri) {
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            is = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
            return new Point(options.outWidth, options.outHeight);
        } catch (FileNotFoundException e) {
            // A missing file gives (0, 0), which getScaledSize turns into its fixed fallback size.
            return new Point(0, 0);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 获取文件路径
     *
     * @param resolver ContentResolver
     * @param uri Uri
     */
    public static String getFilePath(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Content URIs are resolved through the MediaStore DATA column; any other scheme returns
        // the URI's path component.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
                        null, null, null);
                // No cursor or no row gives null, which makes shouldRotate return false.
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                return cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return uri.getPath();
        }
    }


    /**
     * 判断是否需要旋转
     * @param resolver ContentResolver
     * @param uri Uri
     */
    private static boolean shouldRotate(ContentResolver resolver, Uri uri) {
        ExifInterface exif;
        try {
            // A null path makes openExif return null and an unreadable file throws IOException;
            // both count as no rotation.
            exif = ExifHelper.openExif(getFilePath(resolver, uri));
        } catch (IOException e) {
            Log.e(TAG, "shouldRotate: could not read exif info of image:" + uri);
            return false;
        }

        if (exif == null) {
            return false;
        }

        // The -1 default for a missing tag matches neither rotating value.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        // 图片方向需要旋转的
        return orientation == 6 ||
                orientation == 8;
    }
}
