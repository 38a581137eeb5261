package com.tencent.liteav.demo.shortvideo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

    /** Shows a title and message with one OK button; listener may be null. */
    public static void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
