/*
 * Modal two-button confirmation dialog. The constructor inflates its layout, sizes the window to
 * 80% of the screen width, centers it, and fills the header, confirm and cancel texts from a
 * DialogData. A click on either button calls the matching ConfirmListener method and then
 * dismisses the dialog.
 */
package com.jallalix.video.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldator.video.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener{

    public interface ConfirmListener{
        void onConfirm(ConfirmDialog confirmDialog);
        void onCancel(ConfirmDialog confirmDialog);
    }

    private ConfirmListener listener;

    public ConfirmDialog(Context context, DialogData data, ConfirmListener listener) {
        super(context, R.style.TMShowDialog);
        // The no-title feature must be requested before setContentView, because window features
        // cannot be requested once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = LayoutInflater.from(context).inflate(R.layout.tm_common_dialog_style_one, null);
        this.listener = listener;

        this.setContentView(contentView);
        Window dialogWindow = getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Holds the screen width in pixels; for example, 1080 gives a dialog width of 864.
        int densityDpi = context.getResources().getDisplayMetrics().widthPixels;
        lp.width = (int) (densityDpi * 0.8); // 宽度

        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        this.setCanceledOnTouchOutside(false); // 外部点击不取消

        TextView headerTv = contentView.findViewById(R.id.header_text);
        TextView confirmTv = contentView.findViewById(R.id.confirm_text);
        TextView cancelTv = contentView.findViewById(R.id.cancel_text);

        headerTv.setGravity(Gravity.CENTER);
        headerTv.setIncludeFontPadding(false);

        headerTv.setText(data.headerText);
        confirmTv.setText(data.confirmText);
        cancelTv.setText(data.cancelText);

        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, and it must be non-null when a button is tapped.
        // Clicks from any other view are ignored.
        if (v.getId() == R.id.confirm_text) {
            listener.onConfirm(this);
            dismiss();
        } else if (v.getId() == R.id.cancel_text) {
            listener.onCancel(this);
            dismiss();
        }
    }
}
