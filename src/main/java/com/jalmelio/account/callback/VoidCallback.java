/*
 * Ignores the emitted value and calls onSuccess once per onNext, so callers learn only that the
 * request succeeded.
 */
package com.jalmelio.account.callback;

import com.jalmelio.Logger;

/**
 * <p>
 * 请求无返回数据的回调
 * <p>
 * @see DataCallback
 */

public abstract class VoidCallback extends BaseCallback<Object> {

    private static final String TAG = "";

    @Override
    public void onNext(Object o) {
        Logger.debug(TAG, "onNext()");
        onSuccess();
    }

    /**
     * 请求数据得以处理
     */
    protected abstract void onSuccess();

}
