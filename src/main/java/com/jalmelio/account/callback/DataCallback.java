/*
 * Passes each emitted value to onData after logging it as JSON; the Gson serialization runs on
 * every call, even when debug logging is off.
 */
package com.jalmelio.account.callback;

import com.google.gson.Gson;
import com.jalmelio.Logger;

/**
 * <p>
 * 请求返回数据的回调
 * <p>
 * @see VoidCallback
 */

public abstract class DataCallback<T> extends BaseCallback<T> {

    private static final String TAG = "";

    @Override
    public void onNext(T data) {
        Logger.debug(TAG, "onNext() data: "+new Gson().toJson(data));
        onData(data);
    }

    /**
     * 请求数据得以处理
     * @param data 返回的数据
     */
    protected abstract void onData(T data);
}
