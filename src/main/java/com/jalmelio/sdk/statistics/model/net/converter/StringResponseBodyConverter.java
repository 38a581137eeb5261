/*
 * Reads the whole response body into one String and closes the body before returning that text.
 */
package com.jalmelio.sdk.statistics.model.net.converter;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class StringResponseBodyConverter implements Converter<ResponseBody, String> {

    @Override
    public String convert(ResponseBody raw) throws java.io.IOException {
        String res = raw.string();
        raw.close();
        return res;
    }
}
