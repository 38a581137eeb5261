/*
 * Turns server result codes and transport failures into one runtime exception carrying an int
 * code, a message and, for upgrade checks, an update entity. Server-side errors use the
 * code-and-title constructors, while the Throwable-and-Context constructor sorts any caught error
 * through resolveError. The message that resolveError sets takes precedence over the superclass
 * message in getMessage.
 */
package com.jalmelio.netlib.api;

import android.content.Context;
import android.text.TextUtils;

import com.jalmelio.netlib.entity.UpdateEntity;
import com.jalmelio.netlib.util.NetworkUtil;

import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * 统一异常处理类
 *
 */
public class ApiException extends RuntimeException {

    private int code;
    private String errorMessage;
    /**
     * Set only by the three-argument constructor; null otherwise.
     */
    private UpdateEntity update;

    public ApiException(int code, String title) {
        super(title);
        this.code = code;
    }

    public ApiException(int code, String title, UpdateEntity update) {
        super(title);
        this.code = code;
        this.update = update;
    }

    public int getCode() {
        return code;
    }

    public UpdateEntity getUpdate() {
        return update;
    }

    @Override
    public String getMessage() {
        // Exceptions built from a code and title leave errorMessage null, so the title passed to
        // super is returned.
        if (TextUtils.isEmpty(errorMessage)) {
            return super.getMessage();
        }
        return this.errorMessage;
    }

    public ApiException(Throwable e, Context context) {
        resolveError(e, context);
    }

    private void resolveError(Throwable e, Context context) {
        // Connectivity is checked first, so when offline every error, even a server ApiException,
        // is reported as code -1. Otherwise an HttpException keeps its HTTP status, e.g. a 404
        // gives code 404 with the generic request-error text.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            code = -1;
            errorMessage = "网络不可用 请检查手机网络设置";
        } else if (e instanceof ApiException) {//服务器错误set方法传递
            this.code = ((ApiException) e).getCode();
            errorMessage = e.getMessage();
        } else if (e instanceof HttpException) {//网络错误
            HttpException httpError = (HttpException) e;
            code = httpError.code();
            errorMessage = "网络请求错误";
        } else if (e instanceof SocketTimeoutException) {//网络请求超时
            code = -2;
            errorMessage = "网络请求超时";
        } else {//未知错误
            code = 0;
            errorMessage = "未知错误";
        }
    }

}
