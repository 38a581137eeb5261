/*
 * Shows a full-width, centered, untitled progress dialog built from the template_loading layout,
 * and forwards message text, given either as a string or as a string resource id, to the
 * TempLoadingView found in that layout.
 */
package com.tools.videobuild.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tools.videobuild.ResourceIds;
import com.tools.videobuild.view.TempLoadingView;

public class LoadingDialog extends Dialog {

    TempLoadingView loadingView;

    public LoadingDialog(Context context) {
        super(context, ResourceIds.StyleIds.TMShowDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.template_loading, null);
        setContentView(view);
        loadingView = findViewById(ResourceIds.ViewIds.temp_progress);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // The window takes the full display width in pixels, so a 1080 px wide screen gives a 1080
        // px wide dialog; the window height is left as it was.
        int wdt = context.getResources().getDisplayMetrics().widthPixels;
        lp.width = wdt;
        lp.gravity = Gravity.CENTER;
        w.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        loadingView.setMessage(message);
    }

    public void setMessage(int rid) {
        loadingView.setMessage(rid);
    }
}
