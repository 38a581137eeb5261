/*
 * Uploads a video product and reports outcomes through one UploadResultListener. computeAndUpload
 * hashes the file with SHA-1 on an io thread, then passes the hash on the main thread as product
 * id to uploadProduct. That request either finishes the flow or stores the server's id, path and
 * sign in the shared VideoSignatureCollect.videoSignatureInfo for a later uploadVideo. A failed
 * uploadVideo calls reportFailure. Outcomes reach the listener as a status code, a pass flag and
 * an optional message.
 */
package com.cyranor.video.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.netlib.ApiUrls;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jalmelio.netlib.entity.VideoStateResult;
import com.jalmelio.netlib.request.VideoApi;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.observables.SyncOnSubscribe;

public class VideoUploader {

    /**
     * code carries the status passed by each path below (-1, 1 or 2) and success its pass flag;
     * errMsg is set only from a Throwable's message.
     */
    public interface UploadResultListener {
        void onResult(int code, boolean success, String errMsg);
    }

    /**
     * Must be set before any upload starts, because dispatchResult calls it without a null check.
     */
    private UploadResultListener listener;

    /**
     * Streams the file through SHA-1 in 8 KB chunks and returns the digest as lowercase hex, or
     * null when the path is not a regular file or reading fails. BigInteger.toString drops leading
     * zeros, so a digest starting with byte 0x0a yields a string beginning "a" that is shorter
     * than 40 characters.
     */
    public String computeSha1(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[8192];
        int len;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return bigInt.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void computeAndUpload(final Context context, final String filePath, final String signed) {
        // generateState computes the hash once per subscription; next then emits it and completes,
        // or errors on a null or empty hash, so the state it returns is never used again.
        Observable.create(new SyncOnSubscribe<String, String>() {
            @Override
            protected String next(String s, Observer<? super String> observer) {
                return emitHash(s, observer);
            }

            @Override
            protected String generateState() {
                return computeHash();
            }

            protected String computeHash() {
                return computeSha1(new File(filePath));
            }

            protected String emitHash(String s, Observer<? super String> observer){
                if (TextUtils.isEmpty(s)) {
                    observer.onError(new Throwable("invalid sha1"));
                } else {
                    observer.onNext(s);
                    observer.onCompleted();
                }
                return null;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String productId) {
                        // The hash becomes the product id for uploadProduct.
                        onHashComputed(productId);
                    }

                    public void onHashComputed(String productId) {
                        uploadProduct(context, productId, filePath, signed);
                    }
                }, new Action1<Throwable>() {
                    public void call(Throwable throwable) {
                        onHashError(throwable);
                    }

                    public void onHashError(Throwable throwable) {
                        // Hash failures reach the listener as code -1 with pass false.
                        dispatchResult(context,-1, false, (throwable).getMessage());
                    }
                });
    }

    public void uploadProduct(final Context context, final String productId, final String filePath, final String signed) {
        Log.e("upload_debug", "uploadImpl");

        Observable<VideoStateResult> title
                = VideoApi.uploadVideoWithCover("https://api.app-backend.example/app/v2/product/upload", productId, filePath, signed);
        title.subscribe(new Subscriber<VideoStateResult>() {
            @Override
            public void onNext(VideoStateResult videoStateResult) {
                Log.e("upload_debug", "uploadImpl onNext");
                if (videoStateResult != null) {
                    String flag = videoStateResult.getOption();
                    // Option "0" reports success with code 1 and stores nothing. Any other option
                    // records id, path and sign, marks the video as needing upload for the
                    // separate uploadVideo step, and reports code 2.
                    if ("0".equals(flag)) {
                        notifyStatus(context, true, 1);
                    } else {
                        VideoSignatureCollect.videoSignatureInfo.id = videoStateResult.getId();
                        VideoSignatureCollect.videoSignatureInfo.filePath = filePath;
                        VideoSignatureCollect.videoSignatureInfo.signature = videoStateResult.getSign();
                        VideoSignatureCollect.videoSignatureInfo.needUpload = true;
                        notifyStatus(context, true, 2);
                    }
                } else {
                    notifyStatus(context, false, -1);
                }

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                Log.e("upload_debug", "uploadImpl onError e = " + throwable.toString());
                // Request errors report code -1 with the throwable's message.
                dispatchResult(context, -1, false, throwable.getMessage());
                throwable.printStackTrace();
            }

        });
    }

    /**
     * Uploads the file itself; productId is used only if a failure has to be reported. Success
     * reports code 2 and clears the stored id.
     */
    public void uploadVideo(final Context context, String filePath, String signed, final String productId) {
        Log.e("upload_debug", "uploadVideoToServer filePath = " + filePath);
        Observable<String> observable = VideoApi.uploadVideoFile(ApiUrls.getUploadUrl(), filePath, signed);
        observable.subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(String s) {
                notifyStatus(context, true, 2);
                VideoSignatureCollect.videoSignatureInfo.id = null;
                Log.i("upload_debug", "uploadVideoToServer--- onNext >--e->========" + s);
            }

            @Override
            public void onError(Throwable e) {
                Log.i("upload_debug", "uploadVideoToServer--->--e->========" + e.toString());
                reportFailure(context, productId);
            }
        });
    }

    /**
     * Status updates carry no message.
     */
    private void notifyStatus(Context context, boolean pass, int uploadStatus) {
        dispatchResult(context, uploadStatus, pass, null);
    }

    private void dispatchResult(Context context, int uploadStatus, boolean pass, String errMsg){
        listener.onResult(uploadStatus, pass, errMsg);
    }

    public void setListener(UploadResultListener listener){
        this.listener = listener;
    }

    /**
     * Tells the server that productId failed. A delivered answer reports code 2 with pass false,
     * and an error clears the stored id and reports -1. Completion also clears the id.
     */
    public void reportFailure(final Context context, final String productId) {
        Log.e("upload_debug", "reportUploadFailure productId = " + productId);
        Observable<Boolean> observable = VideoApi.reportUploadFailed(ApiUrls.getUploadFailedUrl(), productId);
        observable.subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                VideoSignatureCollect.videoSignatureInfo.id = null;
            }

            @Override
            public void onError(Throwable e) {
                VideoSignatureCollect.videoSignatureInfo.id = null;
                notifyStatus(context, false, -1);
            }

            @Override
            public void onNext(Boolean isReport) {
                notifyStatus(context, false, 2);
            }
        });
    }
}
