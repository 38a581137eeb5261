/*
 * Material TabLayout subclass that adds no behaviour; the one-argument constructor passes null
 * attributes to the two-argument one.
 */
package com.jallalix.video.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class HomeTabLayout extends TabLayout {

    public HomeTabLayout(Context context) {
        this(context, null);
    }

    public HomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
