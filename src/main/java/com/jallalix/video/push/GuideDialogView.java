/*
 * Ties the guide's close button to the Dismissible handed to bind, so a tap closes whichever
 * dialog is hosting the view.
 */
package com.jallalix.video.push;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldator.video.R;

/** The new-user guide shown in a PushDialog; its close button dismisses the dialog. */
public class GuideDialogView extends LinearLayout implements DialogBinder {

    /**
     * This two-argument constructor is the one layout inflation calls.
     */
    public GuideDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(Object object, final Dismissible dismissible) {
        // The child must already be inflated when bind runs, or findViewById returns null here.
        findViewById(R.id.guide_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissible.dismiss();
            }
        });
    }
}
