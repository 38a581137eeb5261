package com.cyranor.filterlibrary.export.layer;

import com.cyranor.filterlibrary.lottie.render.LottieRenderView;

/**
 * Base for one layer; subclasses copy these fields onto whatever renderer they add to the view.
 */
public abstract class EffectItem {
    /** effectType of the effect file, e.g. "color_filter", "bg_mp4". */
    public String type;
    /** The effect file's resource, when no subclass field names it. */
    public String resource;
    public int index;
    /** Seconds; used only when hasTimeRange. */
    public float startTime;
    public float endTime;
    public boolean hasTimeRange;
    public float strength;
    public float param3;
    public float param4;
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
