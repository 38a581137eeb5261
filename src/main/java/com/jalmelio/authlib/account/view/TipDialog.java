/*
 * A themed confirmation dialog with a title, a message and two text-view buttons taken from the
 * library layout. Views are looked up only in onCreate, which Android runs on the first show() or
 * create(), so the text and button setters must come after one of those or they hit null fields.
 * Clicks go straight to the caller's listeners, and nothing here dismisses the dialog.
 */
package com.jalmelio.authlib.account.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.authlib.AuthResource;

public class TipDialog extends Dialog {

    private TextView cancelButton, content, okButton, title;
    private View.OnClickListener cancelListener, okListener;
    private Context context;

    public TipDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuthResource.layout.mx_account_dialog_tip);
        initViews();
    }

    public void setTitleText(String string) {
        title.setText(string);
    }

    public void setMessageText(String string) {
        content.setText(string);
    }

    /**
     * The listener is stored and attached directly, so a later call replaces the earlier one;
     * closing the dialog is left to the listener.
     */
    public void setPositiveButton(String string, View.OnClickListener onClickListener) {
        okButton.setText(string);
        okListener = onClickListener;
        okButton.setOnClickListener(okListener);
    }

    public void setNegativeButton(String string, View.OnClickListener onClickListener) {
        cancelButton.setText(string);
        cancelListener = onClickListener;
        cancelButton.setOnClickListener(cancelListener);

    }

    private void initViews() {
        cancelButton = findViewById(AuthResource.id.tv_cancel);
        content = (TextView) findViewById(AuthResource.id.tv_content);
        okButton = (TextView) findViewById(AuthResource.id.tv_ok);
        title = (TextView) findViewById(AuthResource.id.tv_title);
    }
}
