/*
 * A generic centered dialog whose layout is chosen by the caller and filled through DialogBinder.
 * show() displays the dialog, sizes its window and installs the inflated layout. It then asks the
 * layout's root view to bind the given object, passing this dialog as the Dismissible the view can
 * close.
 */
package com.jallalix.video.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jallalix.video.util.DensityUtil;
import com.zaldator.video.R;

public class PushDialog implements Dismissible {
    private Dialog dialog;
    private Context context;
    private int layoutId;

    private PushDialog(Context context, int layoutId) {
        this.context = context;
        this.dialog = new AlertDialog.Builder(context, R.style.notify_dialog).create();
        this.layoutId = layoutId;
    }

    public static PushDialog create(Context context, int layoutId) {
        return new PushDialog(context, layoutId);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show(Object object) {
        dialog.show();
        View dialogV = LayoutInflater.from(context).inflate(layoutId, null);
        applyLayout(dialogV);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(dialogV);
        // The layout's root view must implement DialogBinder; otherwise this cast throws
        // ClassCastException.
        DialogBinder binder = (DialogBinder) dialogV;
        binder.bind(object, this);
    }

    private void applyLayout(View root) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 501/720 of the screen width plus 28 dp. On a 720 px screen that is 501 px
        // plus the pixel value of 28 dp, truncated to int.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 501.0F / 720.0F
                + DensityUtil.dpToPx(28.0F));
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
