/*
 * Shows one line of text that scrolls as a marquee forever.
 */
package com.jallalix.video.common.view.bubble;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A one-line text that scrolls as a marquee without needing focus. */
public class MarqueTextView extends AppCompatTextView {

    public MarqueTextView(Context context) {
        this(context, null);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView only runs the marquee for a focused view, so always reporting focus keeps it
     * scrolling while another view holds real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
