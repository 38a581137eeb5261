/*
 * Prepares a video for editing. It opens the file in a TXVideoEditer, reads the file's info on an
 * IO thread, then runs processVideo to extract thumbnails while a progress layout shows progress.
 * startPreProcess creates the editor and shares it through the TCVideoEditerWrapper singleton,
 * which also receives the video info and every thumbnail bitmap. Control then passes through
 * preProcessImpl, startProcess and the editor's callbacks, and ends in onProCompleted, which
 * clears the busy flag and reports success or failure to the PreProcessorListener.
 */
package com.tencent.liteav.demo.videorecord;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.common.widget.NumberProgressLayout;
import com.tencent.liteav.demo.shortvideo.editor.TCVideoEditerWrapper;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 对视频进行预处理
 */
public class VideoPreProcessor implements TXVideoEditer.TXThumbnailListener,
        TXVideoEditer.TXVideoProcessListener {


    private static final String TAG = "kevint";
    /**
     * Set in preProcessImpl and cleared only in onProCompleted; while it is true, startPreProcess
     * returns at once and stop leaves the progress layout alone.
     */
    private boolean isProcessing = false;
    private TXVideoEditer mTXVideoEditer;
    private String mVideoPath;
    private Activity mActivity;
    private PreProcessorListener mListener;
    private NumberProgressLayout mProgressLayout;

    public VideoPreProcessor(Activity activity, ViewGroup rootLayout, PreProcessorListener listener) {

        this.mActivity = activity;
        this.mListener = listener;

        // The progress layout is created and attached once here and reused for every run; start
        // shows it, and each path that ends a started run hides it.
        mProgressLayout = NumberProgressLayout.create(mActivity);
        mProgressLayout.setShowMsg(
                mActivity.getString(R.string.tc_video_cutter_activity_init_work_loading_progress_video_preprocessing));
        mProgressLayout.attachToParent(rootLayout);
    }

    public void startPreProcess(String videoPath) {
        Log.i(TAG, "startPreProcess=======videoPath==isProcessing=" + isProcessing + ",videoPath = " + videoPath);

        if (isProcessing) {
            return;
        }

        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        mTXVideoEditer = new TXVideoEditer(mActivity.getApplicationContext());
        mTXVideoEditer.setVideoProcessListener(this);
        mVideoPath = videoPath;
        int ret = mTXVideoEditer.setVideoPath(videoPath);
        if (ret != 0) { // 视频编辑工具初始化失败，进行错误提示
            Toast.makeText(mActivity, "视频处理错误：" + ret, Toast.LENGTH_LONG).show();
            // On this path isProcessing was never set and the listener is not called; only the
            // toast reports the error.
            mTXVideoEditer.release();
            return;
        }

        TCVideoEditerWrapper editWrapper = TCVideoEditerWrapper.getInstance();
        editWrapper.clear();
        editWrapper.setEditer(mTXVideoEditer);
        mProgressLayout.start();
        preProcessImpl();
    }

    private void preProcessImpl() {
        isProcessing = true;
        Observable<TXVideoEditConstants.TXVideoInfo> observable = Observable.create(new Observable.OnSubscribe<TXVideoEditConstants.TXVideoInfo>() {
            @Override
            public void call(Subscriber<? super TXVideoEditConstants.TXVideoInfo> subscriber) {
                Log.e(TAG, "preProcessImpl call Thread Name= " + Thread.currentThread().getName());
                // Runs on an IO thread. A null result or an exception thrown here reaches the
                // observer, and both end as a failure with the message unknown.
                TXVideoEditConstants.TXVideoInfo videoInfo = TXVideoInfoReader.getInstance().getVideoFileInfo(mVideoPath);
                // Only onNext is emitted; this source never signals onCompleted.
                subscriber.onNext(videoInfo);
            }
        });
        Observer<TXVideoEditConstants.TXVideoInfo> observer = new Observer<TXVideoEditConstants.TXVideoInfo>() {
            @Override
            public void onCompleted() {
                Log.e(TAG, "preProcessImpl onCompleted Thread Name= " + Thread.currentThread().getName());
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "preProcessImpl onError Thread Name= " + Thread.currentThread().getName() + "，e="
                        + Log.getStackTraceString(e));
                e.printStackTrace();
                mProgressLayout.hide();
                onProCompleted(null);
            }

            @Override
            public void onNext(TXVideoEditConstants.TXVideoInfo videoInfo) {
                Log.e(TAG, "preProcessImpl onNext Thread Name= " + Thread.currentThread().getName() + ",videoInfo=" + videoInfo);
                if (null == videoInfo) {
                    Log.e(TAG, "preProcessImpl error !!!!!");
                    mProgressLayout.hide();
                    onProCompleted(null);
                } else {
                    TCVideoEditerWrapper editerWrapper = TCVideoEditerWrapper.getInstance();
                    editerWrapper.setTXVideoInfo(videoInfo);
                    // The info must be stored before startProcess, which reads the duration back
                    // from the wrapper.
                    startProcess();
                }
            }
        };

        // 放在子线程中获取数据，并将结果回调到主线程中
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void startProcess() {
        // 跑process流程
        final int thumbnailCount = (int) TCVideoEditerWrapper.getInstance().getTXVideoInfo().duration / 1000;
        TXVideoEditConstants.TXThumbnail thumbnail = new TXVideoEditConstants.TXThumbnail();
        thumbnail.count = thumbnailCount;
        thumbnail.width = 180;
        thumbnail.height = 320;

        // The thumbnail settings and listener are set before processVideo, so each extracted frame
        // reaches onThumbnail.
        mTXVideoEditer.setThumbnail(thumbnail);
        mTXVideoEditer.setThumbnailListener(this);
        mTXVideoEditer.processVideo();
        Log.i(TAG, "startProcess:   thumbnailCount= " + thumbnailCount);
    }

    @Override
    public void onProcessProgress(float progress) {
        mProgressLayout.setProgress(progress);
    }

    @Override
    public void onProcessComplete(TXVideoEditConstants.TXGenerateResult txGenerateResult) {
        Log.e(TAG, "onProcessComplete Thread Name= " + Thread.currentThread().getName() + ",txGenerateResult=" + txGenerateResult);
        mProgressLayout.hide();
        mProgressLayout.setProgress(0.0f);
        onProCompleted(txGenerateResult);
    }

    @Override
    public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
        Log.i(TAG, "onThumbnail: index = " + index + ",timeMs:" + timeMs);
        // Each bitmap is handed to the shared wrapper together with its time in milliseconds
        // rather than its index.
        TCVideoEditerWrapper.getInstance().addThumbnailBitmap(timeMs, bitmap);
    }

    private boolean isProcessing() {
        return isProcessing;
    }

    private void onProCompleted(TXVideoEditConstants.TXGenerateResult txGenerateResult) {
        isProcessing = false;
        
        // Only a result with retCode 0 counts as success; a null result, which comes from the
        // info-read failure paths, reports the message unknown.
        if (txGenerateResult != null && txGenerateResult.retCode == 0) {
            mListener.onProcessCompleted(true, mVideoPath, null);
        } else {
            mListener.onProcessCompleted(false, mVideoPath, txGenerateResult == null ? "unknown" : txGenerateResult.descMsg);
        }
        
    }

    public void stop() {
        // While a run is active this does nothing, so the progress layout stays visible until the
        // run ends.
        if (!isProcessing) {
            if (mProgressLayout != null) {
                mProgressLayout.setVisibility(View.GONE);
            }
        }
    }

    public interface PreProcessorListener {
        void onProcessCompleted(boolean success, String videoPath, String msg);
    }
}
