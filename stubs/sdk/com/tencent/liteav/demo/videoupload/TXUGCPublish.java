/*
 * Stand-in for the short-video SDK demo's cloud upload client (com.tencent.liteav.demo.videoupload,
 * the vendor's closed cloud storage service, which can't be had here). It checks the request, then
 * sends the file with its signature to the app's own upload address (ApiUrls.getUploadUrl()),
 * reports progress as the bytes go out, and answers on the main thread: retCode 0 with what the
 * server returns, or the server's refusal with its message.
 */
package com.tencent.liteav.demo.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalmelio.netlib.ApiUrls;
import com.jalmelio.netlib.api.RetrofitClient;
import com.jalmelio.netlib.request.VideoApi;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import rx.Subscriber;

public class TXUGCPublish {
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public TXUGCPublish(Context context) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener l) {
        listener = l;
    }

    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        final TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        if (TextUtils.isEmpty(param.signature)) {
            result.retCode = 1012;
            result.descMsg = "signature is empty";
        } else if (param.videoPath == null || !new File(param.videoPath).exists()) {
            result.retCode = 1013;
            result.descMsg = "video file not found";
        } else {
            upload(new File(param.videoPath), param.signature, result);
            return 0;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                complete(result);
            }
        });
        return 0;
    }

    private void upload(final File file, String signature, final TXUGCPublishTypeDef.TXPublishResult result) {
        RequestBody counted = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("video/*");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Buffer buffer = new Buffer();
                long sent = 0, n;
                try (Source source = Okio.source(file)) {
                    while ((n = source.read(buffer, 8192)) != -1) {
                        sink.write(buffer, n);
                        progress(sent += n, file.length());
                    }
                }
            }
        };
        MultipartBody.Part part = MultipartBody.Part.createFormData("video", file.getName(), counted);
        RetrofitClient.applySchedulers(VideoApi.getService().uploadVideoFile(ApiUrls.getUploadUrl(), part, signature))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        result.retCode = 1001;
                        result.descMsg = e.getMessage();
                        complete(result);
                    }

                    @Override
                    public void onNext(String answer) {
                        // descMsg carries the server's raw answer, unlike the SDK, whose result
                        // gives the video id, video URL and cover URL in fields of their own.
                        result.retCode = 0;
                        result.descMsg = answer;
                        complete(result);
                    }
                });
    }

    private void progress(final long uploadBytes, final long totalBytes) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPublishProgress(uploadBytes, totalBytes);
                }
            }
        });
    }

    private void complete(TXUGCPublishTypeDef.TXPublishResult result) {
        if (listener != null) {
            listener.onPublishComplete(result);
        }
    }
}
