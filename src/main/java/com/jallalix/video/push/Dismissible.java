/*
 * Lets bound views close their dialog without holding the Dialog itself.
 */
package com.jallalix.video.push;

/**
 * Dialog关闭接口类
 */
public interface Dismissible {
    void dismiss();
}
