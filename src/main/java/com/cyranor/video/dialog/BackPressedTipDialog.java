/*
 * Shows a bottom-anchored confirmation dialog that spans the full screen width, with confirm and
 * cancel buttons. Each button first dismisses the dialog and then reports the choice to an
 * optional listener, and touches outside the dialog do not close it.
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
 * 返回提示框
 */
public class BackPressedTipDialog extends Dialog implements View.OnClickListener {

    BackPressedListener listener;

    public BackPressedTipDialog(Context context, BackPressedListener listener) {
        super(context, ResourceIds.StyleIds.VideoTMShowDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.backpressed_tip_dialog, null));
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is set in pixels from the display metrics, so the dialog fills the screen edge to
        // edge.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        this.listener = listener;
        findViewById(ResourceIds.ViewIds.confirm).setOnClickListener(this);
        findViewById(ResourceIds.ViewIds.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.ViewIds.confirm) {
            // Dismissing before the callback means the listener runs with the dialog already
            // closed, and a null listener just closes it.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (v.getId() == ResourceIds.ViewIds.cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    public interface BackPressedListener {
        void onConfirm();
        void onCancel();
    }
}
