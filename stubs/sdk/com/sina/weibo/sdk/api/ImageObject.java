/*
 * Stand-in for the Weibo SDK's image part (com.sina.weibo.sdk.api.ImageObject); a(Bitmap) sets
 * the image.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap image;

    public void a(Bitmap bitmap) {
        image = bitmap;
    }
}
