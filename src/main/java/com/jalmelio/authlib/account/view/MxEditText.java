/*
 * EditText with a shake animation for invalid input and a helper to cap its length; the composite
 * input views in this package wrap it.
 */
package com.jalmelio.authlib.account.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.jalmelio.authlib.AuthResource;

/**
 * 输入框
 */
@SuppressLint("AppCompatCustomView")
public class MxEditText extends EditText {
    private Context context;

    public MxEditText(Context context) {
        this(context, null);
    }

    public MxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void warning() {
        startAnimation(AnimationUtils.loadAnimation(context, AuthResource.anim.mx_account_shake));

    }

    /**
     * Lengths of zero or less are ignored. Otherwise the filter array is replaced by a single
     * length filter, dropping any filters set before.
     */
    public void setMaxLength(int length){
        if (length<=0)
        return;
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }
}
