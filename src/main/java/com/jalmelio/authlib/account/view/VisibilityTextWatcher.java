/*
 * Text watcher that shows a target view while the watched text is non-empty. When the text becomes
 * empty it makes the view INVISIBLE, so the view keeps its space; the input views use it for their
 * clear buttons.
 */
package com.jalmelio.authlib.account.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class VisibilityTextWatcher implements TextWatcher {
    private View targetView;

    public VisibilityTextWatcher(View targetView) {
        this.targetView = targetView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Visibility is decided from the full current text on every change, so a paste or a clear
        // updates it in one step.
        if (s.length() > 0) {
            this.targetView.setVisibility(View.VISIBLE);
        } else {
            this.targetView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
