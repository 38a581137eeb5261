package com.jallalix.video.common.view.bubble;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image in a speech bubble; its dp helper is used on its own. */
public class BubbleImageView extends AppCompatImageView {

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
