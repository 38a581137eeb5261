package com.cyranor.filterlibrary.glfilter.utils;

/** Full-screen quad as a triangle strip: x,y,z per vertex and the matching texture s,t. */
public class DefaultCoords {
    public static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };

    public static final float[] TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
}
