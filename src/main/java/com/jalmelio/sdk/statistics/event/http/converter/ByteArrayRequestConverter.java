/*
 * Wraps an outgoing byte array unchanged as an OkHttp request body typed application/octet-stream,
 * for every Retrofit @Body in this client.
 */
package com.jalmelio.sdk.statistics.event.http.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class ByteArrayRequestConverter implements Converter<byte[], RequestBody> {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    @Override
    public RequestBody convert(byte[] value) {
        return RequestBody.create(MEDIA_TYPE, value);
    }

}
