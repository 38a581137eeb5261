/*
 * Supplies Retrofit with byte-array converters, so request bodies go out as raw octet-stream bytes
 * and responses come back as byte arrays.
 */
package com.jalmelio.sdk.statistics.event.http.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class ByteArrayConverterFactory extends Converter.Factory {

    public static ByteArrayConverterFactory create() {
        return new ByteArrayConverterFactory();
    }

    private ByteArrayConverterFactory() {
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new ByteArrayRequestConverter();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ByteArrayResponseConverter();
    }

}
