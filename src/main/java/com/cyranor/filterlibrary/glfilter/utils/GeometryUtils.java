package com.cyranor.filterlibrary.glfilter.utils;

import android.graphics.RectF;

/** Bounds of point lists given as x,y pairs. */
public class GeometryUtils {

    /** Smallest rectangle holding every (x, y) pair of points; empty for no points. */
    public static RectF getBoundingRect(float[] points) {
        RectF rect = new RectF();
        if (points == null || points.length < 2) {
            return rect;
        }
        rect.set(points[0], points[1], points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            rect.left = Math.min(rect.left, points[i]);
            rect.right = Math.max(rect.right, points[i]);
            rect.top = Math.min(rect.top, points[i + 1]);
            rect.bottom = Math.max(rect.bottom, points[i + 1]);
        }
        return rect;
    }

    public static RectF getBounds(float[] points) {
        return getBoundingRect(points);
    }
}
