/*
 * Builds a platform Dialog with a spinner and an optional text resource (0 leaves it blank);
 * Builder values apply at build.
 */
package com.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the closed dialog library's loading dialog: a spinner and a message.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context, int message, boolean cancelable) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        if (message != 0) {
            text.setText(message);
        }
        layout.addView(text);
        setContentView(layout);
        setCancelable(cancelable);
    }

    public static class Builder {
        private boolean cancelable;
        private int message;

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = message;
            return this;
        }

        public LoadingDialog build(Context context) {
            return new LoadingDialog(context, message, cancelable);
        }
    }
}
