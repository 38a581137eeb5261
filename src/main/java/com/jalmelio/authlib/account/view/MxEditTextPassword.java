/*
 * Single-line password input built from an inflated MxEditText, a visibility toggle and a clear
 * button. The field starts in input type 0x00000081. The toggle swaps that type with 0x00000091,
 * changes the eye icon to match and keeps the cursor where it was. The clear button's visibility
 * follows the same watcher and focus rules as the account input.
 */
package com.jalmelio.authlib.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmelio.authlib.AuthResource;

/**
 * 输入框
 */
public class MxEditTextPassword extends RelativeLayout implements View.OnClickListener {
    private String hint;
    private Context context;
    private MxEditText editText;
    private ImageView visibleToggle;
    private ImageView clearButton;

    public MxEditTextPassword(Context context) {
        this(context, null);
    }

    public MxEditTextPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AuthResource.styleable.MxEditText);
        hint = a.getString(AuthResource.styleable.MxEditText_hint);
        a.recycle();

        this.context = context;
        LayoutInflater.from(context).inflate(AuthResource.layout.mx_account_edit_text_password, this);

        editText = findViewById(AuthResource.id.edt_password);
        visibleToggle = findViewById(AuthResource.id.iv_visible);
        clearButton = findViewById(AuthResource.id.iv_pwd_clear);

        editText.setHint(hint);
        visibleToggle.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        editText.setLines(1);
        editText.setMaxLines(1);
        // This is the start state, which togglePasswordVisibility pairs with the normal eye icon.
        editText.setInputType(0x00000081);
        editText.addTextChangedListener(new VisibilityTextWatcher(clearButton));
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String username = editText.getText().toString();
                if (hasFocus) {
                    if (!TextUtils.isEmpty(username)) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    public String getText() {
        // The text is trimmed, so leading or trailing spaces typed as part of a password are not
        // returned.
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        // Unlike the account input, setting text here does not move the cursor.
        editText.setText(text);
    }

    public void setHint(String hint) {
        this.hint = hint;
        editText.setHint(this.hint);
    }

    public void shake(){
        Animation shakeAnimation = AnimationUtils.loadAnimation(context, AuthResource.anim.mx_account_shake);
        startAnimation(shakeAnimation);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AuthResource.id.iv_visible) {
            togglePasswordVisibility();
        } else if (i == AuthResource.id.iv_pwd_clear) {
            editText.setText("");
        }
    }

    public void setMaxLength(int length){
        editText.setMaxLength(length);
    }

    private void togglePasswordVisibility() {
        // The selection start is saved before the input type changes and set again afterwards, so
        // the cursor stays at the same offset.
        int wasselection = editText.getSelectionStart();
        // Any type other than 0x00000081, including one set elsewhere, goes back to 0x00000081
        // with the normal icon. 0x00000081 switches to 0x00000091 with the pressed icon.
        if (editText.getInputType() != 0x00000081) {
            editText.setInputType(0x00000081);
            visibleToggle.setImageResource(AuthResource.drawable.mx_account_icon_eye_normal);
        } else {
            editText.setInputType(0x00000091);
            visibleToggle.setImageResource(AuthResource.drawable.mx_account_icon_eye_pressed);
        }
        editText.setSelection(wasselection);
    }
}
