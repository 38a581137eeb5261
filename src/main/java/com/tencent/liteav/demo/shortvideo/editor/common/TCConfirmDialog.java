/*
 * A DialogFragment that stores its text and the cancel flag in its arguments Bundle through
 * newInstance, then builds an AlertDialog from them in onCreateDialog. The button clicks go to an
 * optional callback that is set separately.
 */
package com.tencent.liteav.demo.shortvideo.editor.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A confirm dialog with a message, a sure and an optional cancel button.
 */
public class TCConfirmDialog extends DialogFragment {

    public interface OnConfirmCallback {
        void onSureCallback();

        void onCancelCallback();
    }

    private OnConfirmCallback mCallback;

    /**
     * The values go in the arguments, not in fields, so the dialog can be rebuilt from them when
     * the fragment is recreated.
     */
    public static TCConfirmDialog newInstance(String msg, boolean showCancel, String sure, String cancel) {
        TCConfirmDialog dialog = new TCConfirmDialog();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putBoolean("showCancel", showCancel);
        args.putString("sure", sure);
        args.putString("cancel", cancel);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The callback is not stored in the arguments, so a recreated instance has none until this is
     * called again.
     */
    public void setOnConfirmCallback(OnConfirmCallback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(args.getString("msg"))
                .setPositiveButton(args.getString("sure"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Without a callback the button only dismisses the dialog, as AlertDialog
                        // buttons do.
                        if (mCallback != null) {
                            mCallback.onSureCallback();
                        }
                    }
                });
        // When showCancel is false, no negative button is added and the cancel text is never read.
        if (args.getBoolean("showCancel")) {
            builder.setNegativeButton(args.getString("cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (mCallback != null) {
                        mCallback.onCancelCallback();
                    }
                }
            });
        }
        return builder.create();
    }
}
