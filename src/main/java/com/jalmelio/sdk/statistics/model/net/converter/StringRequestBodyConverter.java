package com.jalmelio.sdk.statistics.model.net.converter;

import okhttp3.u;
import okhttp3.z;

import retrofit2.e;

final class StringRequestBodyConverter implements e<String, z> {

    private static final u MEDIA_TYPE = u.a("application/octet-stream");

    @Override
    public z a(String value) {
        return z.a(MEDIA_TYPE, value);
    }
}
