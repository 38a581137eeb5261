/*
 * Contract for views that take window insets and apply them themselves.
 */
package com.jalmelio.authlib.view;

import android.graphics.Rect;

public interface Insettable {

    /**
     * 设置状态高度
     * @param insets
     */
    void setInsets(Rect insets);
}
