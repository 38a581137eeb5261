/*
 * Wraps a String request body as an application/octet-stream RequestBody; that media type names no
 * charset, so OkHttp encodes the text as UTF-8.
 */
package com.jalmelio.sdk.statistics.model.net.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class StringRequestBodyConverter implements Converter<String, RequestBody> {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    @Override
    public RequestBody convert(String value) {
        return RequestBody.create(MEDIA_TYPE, value);
    }
}
