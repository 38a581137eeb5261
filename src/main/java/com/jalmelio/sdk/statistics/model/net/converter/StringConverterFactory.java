/*
 * Gives Retrofit converters that treat bodies as plain text. String request bodies become
 * octet-stream bytes, and responses are read whole into a String.
 */
package com.jalmelio.sdk.statistics.model.net.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    // Private: 让外部类无法new StringConverterFactory()
    private StringConverterFactory() { /* Nothing */ }

    /**
     * Returns a String converter for every response type without looking at type, so every API
     * built on this Retrofit receives its response body as text.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new StringResponseBodyConverter();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new StringRequestBodyConverter();
    }
}
