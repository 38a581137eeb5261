/*
 * Shows a centered one-button notice dialog at 80% of the screen width; pressing confirm dismisses
 * it and then notifies an optional listener, and outside touches do not close it.
 */
package com.cyranor.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyranor.video.ResourceIds;

/**
 * 提示框
 */
public class SceneShotTipDialog extends Dialog implements View.OnClickListener {

    ConfirmListener listener;

    public SceneShotTipDialog(Context context, ConfirmListener listener) {
        super(context, ResourceIds.StyleIds.VideoTMShowDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.sceneshot_tip_dialog, null));
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The product is truncated to int: on a 1080-pixel-wide screen 1080 * 0.8 = 864 px, and on
        // 1081 px the value 864.8 becomes 864.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        this.listener = listener;
        findViewById(ResourceIds.ViewIds.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view is handled here; any other click falls through with no effect.
        if (v.getId() == ResourceIds.ViewIds.confirm) {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
