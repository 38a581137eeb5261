/*
 * Adapts an RxJava Observer to the library's failure callback: any error, whether the
 * InternalException raised for a non-200 code or another throwable such as a network failure,
 * becomes an InternalException whose code and message go to onFailure. Subclasses decide what
 * onNext does.
 */
package com.jalmelio.account.callback;

import com.jalmelio.Logger;
import com.jalmelio.exception.InternalException;

import rx.Observer;

/**
 * <p>
 * 回调基类
 * <p>
 * @see DataCallback
 * @see VoidCallback
 */

public abstract class BaseCallback<T> implements Observer<T> {

    private static final String TAG = "";

    @Override
    public void onCompleted() {
        Logger.debug(TAG, "onCompleted()");

    }

    /**
     * 请求失败回调
     * @param throwable 异常
     */
    @Override
    public void onError(Throwable throwable) {
        Logger.debug(TAG, "onError()");
        InternalException e;
        if (throwable instanceof InternalException) {
            e = (InternalException) throwable;
        } else {
            // Wrapping keeps one failure shape, so onFailure always receives a code and a message.
            e = new InternalException(throwable);
        }
        Logger.debug(TAG, "onError() code: "+e.getCode() + "\tmessage: " +e.getMessage());
        onFailure(e.getCode(), e.getMessage());
    }

    /**
     * 请求失败回调
     * @param code 错误码
     * @param message 错误信息
     */
    protected abstract void onFailure(int code, String message);

}
