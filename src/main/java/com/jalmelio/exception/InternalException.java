/*
 * Wraps API and network errors in one unchecked exception with a numeric code and a message. The
 * code-and-message constructor stores a server result directly. The throwable constructor maps the
 * cause to a code and message, checking connectivity first, so while offline every cause becomes
 * -1005. getMessage returns the stored message rather than the cause's text.
 */
package com.jalmelio.exception;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.jalmelio.AppConfig;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

public class InternalException extends RuntimeException {
    private int errorCode;
    private String errorMessage;

    public InternalException(int apiCode, String serverMessage) {
        super(serverMessage);
        this.errorCode = apiCode;
        this.errorMessage = serverMessage;
    }

    public InternalException(Throwable throwable) {
        super(throwable);
        resolveError(throwable);
    }

    public int getCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

    /**
     * Branch order matters: ConnectException, a SocketException subclass, is tested before
     * SocketException, so it maps to -1006 rather than -1009. HTTP errors keep their status code,
     * e.g. 500. Unmatched causes get -1001 with their own message, or the unknown-error text when
     * that is null.
     */
    private void resolveError(Throwable e) {
        if (!isNetworkAvailable()) {
            errorCode = -1005;
            errorMessage = "网络不可用，请检查网络连接";
        } else if (e instanceof HttpException) {
            errorCode = ((HttpException) e).code();
            errorMessage = "服务器响应错误";
        } else if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
            errorCode = -1006;
            errorMessage = "服务器响应超时，请检查网络连接";
        } else if (e instanceof UnknownHostException) {
            errorCode = -1007;
            errorMessage = "域名解析失败，请检查网络连接";
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof MalformedJsonException
                || e instanceof EOFException) {
            errorCode = -1004;
            errorMessage = "数据解析失败";
        } else if (e instanceof SSLHandshakeException) {
            errorCode = -1008;
            errorMessage = "建立SSL连接失败，请修正系统时间";
        } else if (e instanceof SocketException) {
            errorCode = -1009;
            errorMessage = "网络连接失败，请检查网络权限";
        } else {
            errorCode = -1001;
            if (e.getMessage() != null) {
                errorMessage = e.getMessage();
            } else {
                errorMessage = "未知错误";
            }
        }
    }

    /**
     * Uses the application from AppConfig, so that application must be available. No active
     * network, or one that is not connected, counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
