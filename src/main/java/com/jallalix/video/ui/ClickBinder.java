package com.jallalix.video.ui;

import android.view.View;

/** Binds a click listener to a view that may be missing from the layout. */
public class ClickBinder {

    public static void bind(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
