/*
 * A modal confirm/cancel dialog that is configured through its nested Builder. The Builder
 * collects a context, an optional title and a click listener; build() passes them to the private
 * constructor, which inflates the layout and wires both buttons. Each button dismisses the dialog
 * and then calls the matching listener method, and the dialog cannot be closed any other way.
 */
package com.getui.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jallalix.video.util.DensityUtil;
import com.zaldator.video.R;

public class CheckPermissionDialog extends Dialog {

    private TextView mTitleTv;
    private String mTitle;
 
    private OnDialogClickListener mClicklistener;
    private Context mContext;

    /**
     * Chains to the styled constructor first, then copies the builder's fields, and only then
     * calls init, because init reads mContext and mTitle.
     */
    private CheckPermissionDialog(Builder builder) {
        this(builder.mContext);
        mContext = builder.mContext;
        mTitle = builder.mTitle;
        mClicklistener = builder.mListener;
        init();
    }

    private CheckPermissionDialog(@NonNull Context context) {
        super(context, R.style.YouthDialogStyle);
    }


    private void init() {
        setContentView(R.layout.notification_permission_check);
        View layout = findViewById(R.id.comics_dialog_root);
        // Sets the root width to the screen width minus DensityUtil.dp2px(mContext, 40.0F), before
        // the dialog is shown.
        layout.getLayoutParams().width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(mContext, 40.0F);
        mTitleTv = findViewById(R.id.comics_dialog_tv_title);
        // With no title set, the title view keeps the text from the layout.
        if (mTitle != null) {
            mTitleTv.setText(mTitle);
        }


        findViewById(R.id.comics_dialog_tv_sure).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes first; a null listener just closes it with no
                        // callback.
                        dismiss();
                        if (mClicklistener != null) {
                            mClicklistener.onSure();
                        }
                    }
                }
        );
        findViewById(R.id.comics_dialog_tv_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        if (mClicklistener != null) {
                            mClicklistener.onCancel();
                        }
                    }
                }
        );

        // Back presses and outside touches are both disabled, so only the two buttons close the
        // dialog and the listener always hears which one.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public static class Builder {

        private String mTitle;
  
        private Context mContext;
        private OnDialogClickListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * Resolves the resource right away with the builder's context; a later setTitle call of
         * either form overwrites it.
         */
        public Builder setTitle(int titleResId) {
            mTitle = mContext.getResources().getString(titleResId);
            return this;
        }
 
        public Builder setOnClickListener(OnDialogClickListener listener) {
            mListener = listener;
            return this;
        }
 

        /**
         * Each call creates a new dialog without showing it; the caller must call show().
         */
        public CheckPermissionDialog build() {
            return new CheckPermissionDialog(this);
        }
    }

    /**
     * Receives exactly one of these calls per dialog, after it has been dismissed.
     */
    public interface OnDialogClickListener {
        void onSure();
        void onCancel();
   
    }
}
