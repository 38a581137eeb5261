/*
 * Base texture resource holding a file path and a GL texture id, which is -1 when there is none.
 * load() does nothing here, and release() deletes the texture and resets the id to -1.
 */
package com.cyranor.filterlibrary.glfilter.mv.bean;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

public class TextureItem implements TextureResource {
    protected String path;
    protected int textureId = -1;

    @Override
    public void load() {
        // 留给子类实现
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void release() {
        GlUtils.deleteTexture(textureId);
        textureId = -1;
    }
}
