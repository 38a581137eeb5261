package com.jalmelio.sdk.statistics.crypto;

import android.util.Base64;

/**
 * PEM 正文的 Base64 解码 (忽略换行)
 */
public class Base64Coder {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
