/*
 * Checks that StatusFrameLayout reports insets once when setInsets is called, and that later
 * adding or removing a child does not report them again with other values. A listener stores the
 * last top and bottom it received, and the test compares them after each step.
 */
package com.jalmelio.authlib.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusFrameLayoutTest {

    /** A child added or removed after the insets came keeps the reported insets as they are. */
    @Test
    public void childAddedAfterInsetsLeavesReportedInsets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatusFrameLayout layout = new StatusFrameLayout(activity, null);
        final int[] reported = new int[2];
        // The listener records only inset changes; the keyboard callbacks do nothing.
        layout.setStatusSizeListem(new StatusFrameLayout.StatusSizeListener() {
            @Override
            public void onInsetsChanged(int top, int bottom) {
                reported[0] = top;
                reported[1] = bottom;
            }

            @Override
            public void onKeyboardShown(int rootHeight, int keyboardHeight) {
            }

            @Override
            public void onKeyboardHidden() {
            }
        });
        // The Rect's top, 48, and bottom, 96, are expected to reach the listener unchanged.
        layout.setInsets(new Rect(0, 48, 0, 96));
        assertEquals(48, reported[0]);
        assertEquals(96, reported[1]);

        View child = new View(activity);
        // Adding a child must leave the values at 48 and 96.
        layout.addView(child);
        assertEquals(48, reported[0]);
        assertEquals(96, reported[1]);

        // Removing the child must leave them unchanged as well.
        layout.removeView(child);
        assertEquals(48, reported[0]);
        assertEquals(96, reported[1]);
    }
}
