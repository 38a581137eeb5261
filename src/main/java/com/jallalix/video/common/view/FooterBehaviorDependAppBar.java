/*
 * Makes a view follow an AppBarLayout in a CoordinatorLayout. From the second dependency change
 * on, the child is shifted vertically by the app bar's current top, but only while the app bar
 * uses AppBarLayout.Behavior.
 */
package com.jallalix.video.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FooterBehaviorDependAppBar extends CoordinatorLayout.Behavior<View>{
    /**
     * Starts false, so the first onDependentViewChanged call only sets it and moves nothing.
     */
    boolean appBarReady = false;
    public FooterBehaviorDependAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (appBarReady){
            CoordinatorLayout.LayoutParams appBarLp = (CoordinatorLayout.LayoutParams) dependency.getLayoutParams();
            CoordinatorLayout.Behavior behavior = appBarLp.getBehavior();
            if (behavior instanceof AppBarLayout.Behavior){
                child.setTranslationY(dependency.getTop());
            }
        }

        appBarReady = true;
        // Returns false because the child is only translated and its own layout is unchanged.
        return false;
    }
}
