package com.cyranor.filterlibrary.export.layer;

import com.cyranor.filterlibrary.lottie.render.LottieRenderView;

/**
 * Base for one layer; subclasses copy these fields onto whatever renderer they add to the view.
 */
public abstract class EffectItem {
    public int type;
    public String path;
    public String name;
    public boolean visible = true;

    public float startX;
    public float startY;
    public float scaleX;
    public float scaleY;
    public float rotation;

    public abstract void render(LottieRenderView renderView, float x, float y, int index);
}
