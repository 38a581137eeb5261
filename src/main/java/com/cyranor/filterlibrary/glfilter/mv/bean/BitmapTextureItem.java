/*
 * Turns an image into a GL texture: load() first uploads any bitmap already held, then, if path
 * names an existing file, decodes and uploads that too, recycling each bitmap right after its
 * upload.
 */
package com.cyranor.filterlibrary.glfilter.mv.bean;

import android.graphics.Bitmap;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;
import com.cyranor.utilslibrary.utils.BitmapUtils;

import java.io.File;

/**
 * Bitmap类型的图片纹理
 */
public class BitmapTextureItem extends TextureItem {
    Bitmap bitmap;

    @Override
    public void load() {
        super.load();
        if (bitmap != null) {
            // 先使用已有的bitmap加载纹理
            textureId = GlUtils.loadTexture(bitmap);
            // 此时Bitmap不再使用，可以直接回收
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // Cleared so that a recycled bitmap is never uploaded again on a later load().
        bitmap = null;
        if (path != null && new File(path).exists()) {
            bitmap = BitmapUtils.loadBitmap(path);
            textureId = GlUtils.loadTexture(bitmap);
            // 此时Bitmap不再使用，可以直接回收
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
