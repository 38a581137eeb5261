/*
 * Runs video uploads as a process-wide singleton that tracks each upload by its output video path.
 * upload requests a signature on an IO thread, using the thumbnail's getFileSha1 value, and
 * handles the answer on the main thread. A "0" answer counts as finished, an empty answer or an
 * error as failed, and any other string is used as the signature for a TXUGCPublish upload. Each
 * of these outcomes goes through uploadSuc, which drops the path from the map and reports to the
 * listener. init must have stored a context before a signature-based upload starts.
 */
package com.tencent.liteav.demo.publish;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.liteav.demo.common.utils.EncryptUtil;
import com.tencent.liteav.demo.videoupload.TXUGCPublish;
import com.tencent.liteav.demo.videoupload.TXUGCPublishTypeDef;
import com.tencent.liteav.demo.youyoung.dao.bean.MxVideoPOJO;
import com.tencent.liteav.demo.youyoung.domain.PublishUseCase;

import java.io.File;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * description：发布管理
 */
public class PublishManager {
    private static final String TAG = "kevint";
    // 正在上传的视频Map
    private final HashMap<String, TXUGCPublish> mUploadMap = new HashMap<>();

    private Context mContext;

    /**
     * Instance
     */
    private static class Instance {
        /**
         * The holder class is initialised on the first getInstance call, and the JVM runs that
         * initialisation once.
         */
        static PublishManager instance = new PublishManager();
    }

    /**
     * 获取实例
     *
     * @return PublishManager
     */
    public static PublishManager getInstance() {
        return Instance.instance;
    }

    private PublishManager() {

    }

    public synchronized PublishManager init(Context context) {
        // Only the first context is kept, as its application context; later calls return this
        // unchanged.
        if (mContext != null) {
            return this;
        }
        mContext = context.getApplicationContext();
        return this;
    }

    /**
     * 视频上传信息监听器
     */
    public interface PublishListener {
        /**
         * 上传进度
         *
         * @param uploadBytes 已上传大小
         * @param totalBytes  总大小
         */
        void onPublishProgress(long uploadBytes, long totalBytes);

        /**
         * 上传结束
         *
         * @param isSuccess 是否成功
         * @param msg       提示信息
         * @param result    上传结果
         */
        void onPublishComplete(boolean isSuccess, String msg, TXUGCPublishTypeDef.TXPublishResult result);
    }

    /**
     * 是否正在上传
     *
     * @param videoPath 视频输出路径
     * @return true：正在上传 false：未上传
     */
    public boolean isUploading(String videoPath) {
        // True from the start of upload until uploadSuc runs, including while the entry's value is
        // still null.
        return mUploadMap.containsKey(videoPath);
    }

    private void add(String path) {
        add(path, null);
    }

    private void remove(String path) {
        mUploadMap.remove(path);
    }

    private void add(String path, TXUGCPublish publish) {
        mUploadMap.put(path, publish);
    }

    /**
     * 上传
     *
     * @param videoPOJO 上传视频信息
     * @param listener  上传视频信息监听器
     */
    public void upload(final MxVideoPOJO videoPOJO, final PublishListener listener) {
        Log.e(TAG, "upload==videoPOJO=" + videoPOJO);
        // Registering before the async chain lets isUploading report the path at once.
        add(videoPOJO.mOutputVideoPath);

        Observable
                .just("")
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        // Runs on the IO scheduler, so the file hash and the request stay off the
                        // main thread.
                        String sha1 = getSha1(videoPOJO.mOutputThumbPath);
                        Log.e(TAG, "upload==call=sha1Value=" + sha1 + "=thread name = " + Thread.currentThread().getName());
                        return PublishUseCase.publishVideoNew("http://video.example/app/v1/product/upload", videoPOJO, sha1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e(TAG, "upload==onCompleted== thread name = " + Thread.currentThread().getName());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from hashing or the signature request end the upload with the
                        // exception's message.
                        Log.e(TAG, "upload==onError== thread name = " + Thread.currentThread().getName() + ",e=\n" + Log.getStackTraceString(e));

                        uploadSuc(videoPOJO.mOutputVideoPath, videoPOJO.mOutputThumbPath, false, e.getMessage(), null, listener);
                    }

                    @Override
                    public void onNext(String signature) {
                        Log.e(TAG, "upload==onNext=" + signature + "\n= thread name = " + Thread.currentThread().getName());

                        if (!TextUtils.isEmpty(signature)) {
                            // A "0" signature is reported as success with no file transfer and no
                            // file deletion.
                            if ("0".equals(signature)
                                    ) {
                                uploadSuc(videoPOJO.mOutputVideoPath, videoPOJO.mOutputThumbPath, true, null, null, listener);
                            } else {
                                uploadVideoToTecent(mContext, videoPOJO.mOutputVideoPath, videoPOJO.mOutputThumbPath, signature, listener);
                            }
                        } else {
                            uploadSuc(videoPOJO.mOutputVideoPath, videoPOJO.mOutputThumbPath, false, null, null, listener);
                        }
                    }
                });
    }

    private String getSha1(String file) {
        Log.e(TAG, "getSha1====thread name = " + Thread.currentThread().getName());

        return EncryptUtil.getFileSha1(new File(file));
    }

    private void uploadVideoToTecent(Context context, final String videoPath, final String tempPath, String signature, final PublishListener listener) {
        final TXUGCPublish publish = new TXUGCPublish(context);
        publish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
            @Override
            public void onPublishProgress(long uploadBytes, long totalBytes) {
                if (listener != null) {
                    // Byte counts are forwarded unchanged; with a null listener they are dropped.
                    listener.onPublishProgress(uploadBytes, totalBytes);
                }
            }

            @Override
            public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                Log.e(TAG, "onPublishComplete==result=" + result);
                // Only retCode 0 counts as success, and descMsg is passed through as the message.
                boolean suc = result.retCode == 0;
                uploadSuc(videoPath, tempPath, suc, result.descMsg, result, listener);

                // 上传成功，删除视频和封面文件
                if (suc) {
                    // Files are deleted after the listener has been told, and only on success.
                    deleteUploadFiles(videoPath, tempPath);
                }
            }
        });

        TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
        param.signature = signature;
        param.videoPath = videoPath;

        publish.publishVideo(param);
        // Replaces the null placeholder, so the map holds the running publish object.
        add(videoPath, publish);
    }

    private void uploadSuc(String path, String tempPath, boolean suc, String msg, TXUGCPublishTypeDef.TXPublishResult result, PublishListener listener) {
        Log.e(TAG, "uploadSuc=suc=" + suc + ",msg=" + msg + ",result=" + result);
        // The path is removed before the listener runs, so isUploading already returns false
        // inside onPublishComplete.
        remove(path);
        if (listener != null) {
            listener.onPublishComplete(suc, msg, result);
        }
    }

    private void deleteUploadFiles(String videoPath, String thumbPath) {
        // 上传成功，删除视频和封面文件
        com.a.a.a.a.a.a(videoPath);
        com.a.a.a.a.a.a(thumbPath);
    }
}
