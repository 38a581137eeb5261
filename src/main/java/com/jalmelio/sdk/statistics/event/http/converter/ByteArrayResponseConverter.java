/*
 * Reads a Retrofit response body fully into memory as a byte array, then closes the body so its
 * connection is released.
 */
package com.jalmelio.sdk.statistics.event.http.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class ByteArrayResponseConverter implements Converter<ResponseBody, byte[]> {

    @Override
    public byte[] convert(ResponseBody body) throws IOException {
        byte[] bytes = body.bytes();
        body.close();
        return bytes;
    }

}
