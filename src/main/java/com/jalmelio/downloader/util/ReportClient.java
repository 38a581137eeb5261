/*
 * Sends report requests for a download entity over OkHttp without waiting for the results.
 * reportList and reportString build each request through buildRequest using the entity's
 * reportMethod, skip it when no request comes back, and enqueue it asynchronously. Outcomes are
 * only logged. A new OkHttpClient is created on each call.
 */
package com.jalmelio.downloader.util;

import com.jalmelio.downloader.FileEntity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

public class ReportClient {
    public static void reportList(FileEntity fileEntity, final List<String> reportUrlList, Map<String, String> postMap) {
        // The list size is logged before the null-entity check, so it is recorded even when
        // nothing is sent.
        Logger.verbose(" reportDataList().list" + (reportUrlList == null ? 0 : reportUrlList.size()));
        if (fileEntity == null) {
            return;
        }
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // Each URL gets its own request with the same form map; a null or empty list sends
        // nothing.
        if(reportUrlList != null && reportUrlList.size() > 0){
            for (int i = 0; i < reportUrlList.size(); i++){
                Request request = buildRequest(reportUrlList.get(i), fileEntity.reportMethod, postMap);
                // A reportMethod other than "get" or "post" yields null for every URL, so the
                // whole list is skipped.
                if (request == null) {
                    continue;
                }
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.info(" post reportDataList 200 失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Logger.info("post reportDataList 200 成功");
                        // onResponse is called for any HTTP status, including errors such as 404,
                        // so those also take this branch; closing the body releases the
                        // connection.
                        response.body().close();
                    }
                });
            }
        }

    }

    public static void reportString(FileEntity fileEntity, final String reportUrl, Map<String, String> postMap) {
        if (fileEntity == null) {
            return;
        }
        // 创建okHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // 创建一个Request
        Request request = buildRequest(reportUrl, fileEntity.reportMethod, postMap);
        if (request == null) {
            return;
        }
        // 创建一个Call
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info("post reportDataString 200 失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.info("post reportDataString 200 成功");
                response.body().close();
            }
        });
    }

    // 按上报方式("get"/"post")构建请求，其他方式返回null
    public static Request buildRequest(String url, String method, Map<String, String> postMap) {
        Request request = null;
        // Matching is case-sensitive, so "GET" or "Post" produce null.
        if ("get".equals(method)) {
            request = new Request.Builder()
                    .url(url)
                    .build();

        } else if ("post".equals(method)) {
            FormBody.Builder formEncodingBuilder = new FormBody.Builder();
            FormBody body = null;
            // A null map posts an empty form body.
            if (postMap != null) {
                for (String key : postMap.keySet()) {
                    // FormBody.Builder URL-encodes each name and value.
                    formEncodingBuilder.add(key, postMap.get(key));
                }
            }
            body = formEncodingBuilder.build();
            request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
        }
        return request;
    }
}
