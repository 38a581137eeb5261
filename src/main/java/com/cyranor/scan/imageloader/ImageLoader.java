/*
 * The picker calls this to put pictures into ImageViews by content Uri: grid thumbnails sized by
 * one resize value with a placeholder, and full images bounded by a width and height, each with a
 * GIF variant.
 */
package com.cyranor.scan.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads the picker's grid thumbnails and preview images.
 */
public interface ImageLoader {

    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void loadImage(Context context, int width, int height, ImageView imageView, Uri uri);

    void loadGifImage(Context context, int width, int height, ImageView imageView, Uri uri);
}
