package com.jalmelio.sdk.statistics.model.net.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ab;
import okhttp3.z;

import retrofit2.e;
import retrofit2.m;

public class StringConverterFactory extends e.a {

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    // Private: 让外部类无法new StringConverterFactory()
    private StringConverterFactory() { /* Nothing */ }

    @Override
    public e<ab, ?> a(Type type, Annotation[] annotations, m retrofit) {
        return new StringResponseBodyConverter();
    }

    @Override
    public e<?, z> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, m retrofit) {
        return new StringRequestBodyConverter();
    }
}
