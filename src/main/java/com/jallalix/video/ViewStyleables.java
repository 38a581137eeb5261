package com.jallalix.video;

import com.zaldator.video.R;

/**
 * Styleable arrays of the app's custom views. Each field is the R.styleable entry of the same
 * name, in the pattern of netlib.ResourceIds.
 */
public final class ViewStyleables {

    public static final class Styleable {
        public static final int[] TabLayout = R.styleable.TabLayout;
        public static final int[] tm_universalimageview = R.styleable.tm_universalimageview;
    }
}
