/*
 * Builds and shows a dialog asking the user to turn on notifications, with wording picked by ROM
 * checks and a button that opens the system notification settings. create() only constructs the
 * AlertDialog. show() displays it, inflates the custom layout, sizes the window and header image
 * in adjustLayout, and fills the texts. It then installs the layout as the window content and
 * wires the two buttons. Both buttons dismiss the dialog, and a touch outside also cancels it.
 */
package com.jallalix.video.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallalix.video.util.NotificationSettingsNavigator;
import com.jallalix.video.util.RomUtils;
import com.zaldator.video.R;

/**
 * 开启消息推送权限
 */
public class PermissionDialog {
    private Context context;
    private Dialog dialog;
    private String message;

    private PermissionDialog(Context context, String message) {
        this.context = context;
        this.message = message;
        this.dialog = new AlertDialog.Builder(context, R.style.notify_dialog).create();
    }

    public static PermissionDialog create(Context context, String message) {
        return new PermissionDialog(context, message);
    }

    public void show() {
        dialog.show();
        // Setting the window content after show() replaces the content the AlertDialog installs
        // while it is being shown.
        final FrameLayout dialogV = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.open_notify_permission_dialog, null);
        TextView tvTitle = dialogV.findViewById(R.id.dialog_tv_title);
        TextView tvDesc = dialogV.findViewById(R.id.dialog_tv_desc);
        TextView tvTips = dialogV.findViewById(R.id.dialog_tv_tips);
        TextView tvPositive = dialogV.findViewById(R.id.dialog_btn_positive);
        ImageView tvNegative = dialogV.findViewById(R.id.dialog_btn_negative);
        adjustLayout(dialogV);
        // The checks run in order, so a device in the OPPO range gets the first wording even if a
        // later check would also match. The tips line is made visible only in the second branch.
        if (RomUtils.isOppoVersionInRange()) {
            tvTitle.setText("关闭\"屏蔽\"通知");
            tvDesc.setText("关闭消息\"屏蔽\"按钮，才能收到评论、私信的消息提醒哦~");
            tvPositive.setText("去关闭");
        } else if (RomUtils.isVivoFuntouch() || RomUtils.isMiuiV9()) {
            tvTitle.setText("开启通知消息");
            tvDesc.setText("第一时间开启更多消息提醒~");
            tvTips.setText("操作提示：点击\"全部阻止\"，将其\"关闭\"");
            tvTips.setVisibility(View.VISIBLE);
            tvPositive.setText("去设置");
        } else {
            tvTitle.setText("开启通知消息");
            tvDesc.setText("第一时间开启更多消息提醒");
            tvPositive.setText("立即开启");
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setContentView(dialogV);

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationSettingsNavigator.openSettings(context);
                dialog.dismiss();
            }
        });

        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void adjustLayout(View root) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is a square whose side is 55/72 of the screen width; for a 720 px wide screen
        // that is 550 px.
        double screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int width = (int) (55 * screenWidth / 72);
        lp.height = width;
        lp.width = width;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        ImageView dialogPushImg = root.findViewById(R.id.dialog_push_img);
        RelativeLayout.LayoutParams pushLp = (RelativeLayout.LayoutParams) dialogPushImg.getLayoutParams();
        pushLp.width = width;
        // The header image keeps a 550:233 ratio at the dialog width, so at 550 px wide it is 233
        // px high; CENTER_CROP fills that box without distortion.
        pushLp.height = (int) (width * 233.0 / 550.0);
        dialogPushImg.setLayoutParams(pushLp);
        dialogPushImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
