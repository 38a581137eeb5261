package com.cyranor.filterlibrary.glfilter.dynamiccolor;

/**
 * A filter resource folder, described by its "json" file: a colour lookup table image (lut)
 * and/or a Lottie animation (animation, with its images folder). File names are relative to path.
 */
public class AnimationResource {
    /** The resource folder. */
    public String path;
    public String name;
    public String lut;
    public String animation;
    public String images = "images";
    /** How much of the filter shows, 0..1. */
    public float strength = 1.0f;
}
