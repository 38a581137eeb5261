/*
 * Signs each outgoing request: it appends mobileInfo, package and timestamp query parameters,
 * gathers all query parameters by name, joins them sorted as name=value pairs, and appends a
 * Base64 HMAC-SHA1 of that string as sign before the request proceeds with its method and body
 * unchanged. Only URL query parameters enter the signature; @Field form values travel in the body
 * and are not covered, and sign is added after the source is built.
 */
package com.jalmelio.account.http;

import android.text.TextUtils;
import android.util.Base64;

import com.jalmelio.AppConfig;
import com.jalmelio.account.ClientInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        HttpUrl.Builder builder=url.newBuilder();
        builder.addQueryParameter("mobileInfo",new ClientInfo().toJson());
        builder.addQueryParameter("package", AppConfig.getApplication().getPackageName());
        // Seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
        builder.addQueryParameter("timestamp",System.currentTimeMillis()/1000+"");
        url = builder.build();
        Map<String, String> map = new HashMap<>();
        // Each name appears once and queryParameter gives its first value, so a repeated name is
        // signed with one value; unnamed parameters are skipped.
        for (String key : url.queryParameterNames()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            map.put(key, url.queryParameter(key));
        }
        String key = "";// 签名密钥
        String sign = hmacSha1(key, buildSignSource(map));

        HttpUrl.Builder urlBuilder = url.newBuilder();
        urlBuilder.addQueryParameter("sign", sign);

        return chain.proceed(request
                .newBuilder()
                .method(request.method(), request.body())
                .url(urlBuilder.build())
                .build());
    }

    private String buildSignSource(Map<String, String> params) {
        String str = "";
        try {
            List<Map.Entry<String,String>> list = new ArrayList<Map.Entry<String, String>>(params.entrySet());
            // Sorting by name fixes the order, e.g. timestamp=1 and package=a give
            // package=a&timestamp=1.
            Collections.sort(list, new Comparator<Map.Entry<String,String>>() {
                public int compare(Map.Entry a, Map.Entry b){
                    return ((String)a.getKey()).compareTo((String) b.getKey());
                }
            });
            Iterator ite = list.iterator();
            StringBuilder temp = new StringBuilder();
            while(ite.hasNext())
            {
                Map.Entry ent = (Map.Entry)ite.next();
                // Values are URL-encoded as UTF-8 and any * is stripped; names go in unencoded.
                temp.append(ent.getKey() + "=" + URLEncoder.encode((String)ent.getValue(), "UTF-8").replaceAll("\\*", ""))
                        .append("&");
            }
            // The three parameters added in intercept keep the map non-empty, so this always drops
            // a trailing &.
            temp.deleteCharAt(temp.length()-1);
            str = temp.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Returns an empty sign on any failure, and the request still goes out; NO_WRAP keeps the
     * Base64 on one line for use as a query value.
     */
    private String hmacSha1(String key, String data) {
        SecretKeySpec signingKey = null;
        try {
            signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
