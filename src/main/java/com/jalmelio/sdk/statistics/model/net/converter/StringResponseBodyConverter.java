package com.jalmelio.sdk.statistics.model.net.converter;

import okhttp3.ab;

import retrofit2.e;

final class StringResponseBodyConverter implements e<ab, String> {

    @Override
    public String a(ab raw) {
        String res = raw.g();
        raw.close();
        return res;
    }
}
