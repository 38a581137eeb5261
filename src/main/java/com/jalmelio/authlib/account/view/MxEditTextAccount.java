/*
 * Single-line account input built from an inflated MxEditText and a clear button, with the hint
 * taken from the MxEditText styleable. Two listeners keep the clear button's visibility in step: a
 * VisibilityTextWatcher shows it while there is text, and the focus listener hides it whenever the
 * field loses focus. Callers read trimmed text through getText and reach the inner field through
 * the setters.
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

public class MxEditTextAccount extends RelativeLayout implements View.OnClickListener {
    private String hint;
    private Context context;
    private MxEditText editText;
    private ImageView clearButton;

    public MxEditTextAccount(Context context) {
        this(context, null);
    }

    public MxEditTextAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AuthResource.styleable.MxEditText);
        hint = a.getString(AuthResource.styleable.MxEditText_hint);
        a.recycle();

        this.context = context;
        LayoutInflater.from(context).inflate(AuthResource.layout.mx_account_edit_text_account, this);
        editText = findViewById(AuthResource.id.edt_name);
        clearButton = findViewById(AuthResource.id.iv_name_clear);

        editText.setHint(hint);
        editText.setLines(1);
        editText.setMaxLines(1);
        clearButton.setOnClickListener(this);
        editText.addTextChangedListener(new VisibilityTextWatcher(clearButton));
        // On gaining focus the button shows only if there is text. On losing focus it is removed
        // from layout (GONE), while the text watcher uses INVISIBLE for empty text.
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
        // Leading and trailing spaces are trimmed, so '  abc ' returns 'abc' and an all-space
        // entry returns an empty string.
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            // Puts the cursor after the last character so typing continues the given text; empty
            // or null text skips this step.
            editText.setSelection(text.length());
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        editText.setHint(this.hint);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setMaxLength(int length){
        // Delegates to MxEditText, so lengths of zero or less leave the field unchanged.
        editText.setMaxLength(length);
    }

    public void shake(){
        // Shakes the whole row, clear button included, not just the inner field.
        Animation shakeAnimation = AnimationUtils.loadAnimation(context, AuthResource.anim.mx_account_shake);
        startAnimation(shakeAnimation);
    }

    public void setEditTextGravity(int gravity){
        editText.setGravity(gravity);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AuthResource.id.iv_name_clear) {
            // Clearing fires the text watcher, which then hides the clear button.
            editText.setText("");

        }
    }
}
