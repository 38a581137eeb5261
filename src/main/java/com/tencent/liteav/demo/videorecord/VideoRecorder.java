/*
 * Drives a segmented short-video recording screen on top of the SDK recorder, owning the camera
 * preview, the record button, the progress bar and the delete and confirm buttons of the hosting
 * activity. Clicks flow through onClick and onCheckClick into switchRecord, the delete dialog or
 * nextStep, which call the private *Impl methods that talk to the recorder and then redraw the UI
 * from two flags, mRecording and mPause. The recorder reports back through onRecordProgress,
 * onRecordEvent and onRecordComplete, and a successful completion is handed to the activity for
 * processing. Background music and audio focus follow the recording: focus is requested on start
 * or resume and abandoned on pause, stop and release. startCameraPreview must run before any
 * recording, and releaseRecord ends the recorder's use.
 */
package com.tencent.liteav.demo.videorecord;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.common.OnCheckFastClickListener;
import com.tencent.liteav.demo.common.widget.BeautySettingPannel;
import com.tencent.liteav.demo.shortvideo.editor.common.TCConfirmDialog;
import com.tencent.liteav.demo.shortvideo.editor.utils.TCEditerUtil;
import com.tencent.liteav.demo.shortvideo.editor.utils.TestUtils;
import com.tencent.liteav.demo.shortvideo.view.RecordProgressView;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCPartsManager;
import com.tencent.ugc.TXUGCRecord;

import java.util.Locale;

/**
 * Serves at once as click listener for the record and delete buttons, fast-click listener for the
 * confirm button, beauty panel listener and recorder callback listener.
 */
public class VideoRecorder
        implements View.OnClickListener, OnCheckFastClickListener.OnClickListener,
        BeautySettingPannel.IOnBeautyParamsChangeListener, TXRecordCommon.ITXVideoRecordListener {
    private static final String TAG = "kevint";

    /**
     * Fetched once in the constructor with the application context; every preview, recording and
     * music call goes through this instance.
     */
    private TXUGCRecord mTXCameraRecord;// SDK 录制的实例
    /**
     * Both limits are in milliseconds and are pushed to the progress view and to the recorder
     * config; mMinDuration also decides when the confirm button is enabled.
     */
    private int mMinDuration = 3000;//最小录制时间
    private int mMaxDuration = 16000;//最大录制时间
    //拍摄相关的参数
    private int mCurrentAspectRatio = 0;
    /**
     * These values are copied into a fresh custom config each time the preview starts, so changing
     * them takes effect only on the next startCameraPreview.
     */
    private int mRecordResolution = 2;
    private int mBiteRate = 9600;
    private int mFps = 20;
    private int mGop = 3;
    private boolean mFront = true;
    private int mHomeOrientation = 1;
    private int mRenderRotation = 0;
    private int mRecordSpeed = 2;
    private BeautySettingPannel.BeautyParams mBeautyParams = new BeautySettingPannel.BeautyParams();//美颜参数
    /**
     * Guards startCameraPreview against running twice; cleared by stopCameraPreview and
     * releaseRecord.
     */
    private boolean mStartPreview = false;
    /**
     * mRecording is true from the first successful start until every part is deleted; mPause marks
     * a paused or completed session within it, and the pair selects one of three UI layouts.
     */
    private boolean mRecording = false;
    private boolean mPause = false;
    /**
     * Time of the last accepted record-button press, used for the 200 ms debounce in switchRecord.
     */
    private long mLastClickTime;

    private TextView mProgressTime;
    private RecordProgressView mRecordProgressView;
    private ComposeRecordBtn mComposeRecordBtn;
    private ViewGroup mRecordControllerLayout;
    private TextView mDeLastPartTv;
    private TextView mConfirmTv;
    private boolean isSelected = false;
    private TXCloudVideoView mVideoView;
    private TCVideoRecordActivity mRecordActivity;
    /**
     * Wraps this object so that confirm-button taps arrive through onCheckClick.
     */
    private OnCheckFastClickListener onCheckFastClickListener = new OnCheckFastClickListener(this);
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusListener;
    /**
     * Set by setBGM when the chosen track differs from the previous one; tells resumeRecordImpl to
     * restart the music from its start instead of resuming it.
     */
    private boolean isBmgChanged = false;
    private MusicPOJO mCurrentBgm;

    public VideoRecorder(TCVideoRecordActivity activity) {
        mRecordActivity = activity;
        // Only the recorder is obtained and the views are bound here; no preview starts until
        // startCameraPreview is called.
        mTXCameraRecord = TXUGCRecord.getInstance(getApplicationContext());
        initViews();
    }

    private void initViews() {
        //录制进度
        mRecordProgressView = findViewById(R.id.record_progress_view);
        mRecordProgressView.setMaxDuration(mMaxDuration);
        mRecordProgressView.setMinDuration(mMinDuration);
        mProgressTime = findViewById(R.id.progress_time);

        //控制按钮
        mRecordControllerLayout = findViewById(R.id.record_layout);
        mDeLastPartTv = findViewById(R.id.btn_delete_video_part);
        mComposeRecordBtn = findViewById(R.id.compose_record_btn);
        mConfirmTv = findViewById(R.id.btn_confirm);
        mDeLastPartTv.setOnClickListener(this);
        mComposeRecordBtn.setOnClickListener(this);
        // Only the confirm button goes through the fast-click wrapper; the delete and record
        // buttons use this object's onClick directly.
        mConfirmTv.setOnClickListener(onCheckFastClickListener);
        setTextViewDrawableTop(mConfirmTv, R.drawable.ugc_confirm_disable); //初始置灰

        //录制预览的view
        mVideoView = findViewById(R.id.video_view);
        mVideoView.enableHardwareDecode(true);
        //UI状态
        setViewVisibleByRecordState();


    }

    public View getRecordControllerLayout() {
        return mRecordControllerLayout;
    }

    /**
     * Resolves views from the host activity's layout, so those views must already be in the
     * activity's content view when the constructor runs.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return mRecordActivity.findViewById(id);
    }

    private Context getApplicationContext() {
        return mRecordActivity.getApplicationContext();
    }

    /**
     * 开始预览
     */
    public void startCameraPreview() {
        // Repeated calls are ignored until stopCameraPreview or releaseRecord clears the flag.
        if (mStartPreview) {
            return;
        }
        mStartPreview = true;
        // The listener is attached again on each start because releaseRecordImpl detaches it.
        mTXCameraRecord.setVideoRecordListener(this);
        mTXCameraRecord.setHomeOrientation(mHomeOrientation);
        mTXCameraRecord.setRenderRotation(mRenderRotation);
        //设置录制分辨率，码率等参数
        TXRecordCommon.TXUGCCustomConfig recordConfig = new TXRecordCommon.TXUGCCustomConfig();
        recordConfig.videoResolution = mRecordResolution;
        recordConfig.minDuration = mMinDuration;
        recordConfig.maxDuration = mMaxDuration;
        recordConfig.videoBitrate = mBiteRate;
        recordConfig.videoGop = mGop;
        recordConfig.videoFps = mFps;
        recordConfig.isFront = mFront;
        recordConfig.needEdit = true;
        mTXCameraRecord.setRecordSpeed(mRecordSpeed);
        // Aspect ratio and beauty settings are applied after the preview starts, from the stored
        // fields.
        mTXCameraRecord.startCameraCustomPreview(recordConfig, mVideoView);

        // 设置画面比例
        mTXCameraRecord.setAspectRatio(mCurrentAspectRatio);
        //设置美颜
        initBeauty();
    }

    /**
     * Pushes every stored beauty value to the recorder in one pass so a restarted preview matches
     * the stored settings; onBeautyParamsChange later changes only the smoothing level.
     */
    private void initBeauty() {
        mTXCameraRecord.setBeautyDepth(mBeautyParams.mBeautyStyle, mBeautyParams.mBeautyLevel,
                                       mBeautyParams.mWhiteLevel, mBeautyParams.mRuddyLevel);

        //美型
        mTXCameraRecord.setFaceScaleLevel(mBeautyParams.mFaceSlimLevel);
        mTXCameraRecord.setEyeScaleLevel(mBeautyParams.mBigEyeLevel);

        //滤镜
        mTXCameraRecord.setFilter(mBeautyParams.mFilterBmp);
        mTXCameraRecord.setGreenScreenFile(mBeautyParams.mGreenFile, true);
        mTXCameraRecord.setMotionTmpl(mBeautyParams.mMotionTmplPath);

        // 设置短脸/V脸/下巴/瘦鼻参数
        mTXCameraRecord.setFaceShortLevel(mBeautyParams.mFaceShortLevel);
        mTXCameraRecord.setFaceVLevel(mBeautyParams.mFaceVLevel);
        mTXCameraRecord.setChinLevel(mBeautyParams.mChinSlimLevel);
        mTXCameraRecord.setNoseSlimLevel(mBeautyParams.mNoseScaleLevel);

    }

    /**
     * 结束预览
     */
    public void stopCameraPreview() {
        // Clears the video process listener only; the record listener set in startCameraPreview
        // stays attached.
        mTXCameraRecord.setVideoProcessListener(null);
        mTXCameraRecord.stopCameraPreview();
        mStartPreview = false;
    }

    /**
     * Number of recorded segments, read live from the SDK parts manager each time.
     */
    private int getPartsSize() {
        return mTXCameraRecord.getPartsManager().getPartsPathList().size();
    }

    /**
     * Returns false without touching flags or music when the recorder reports a nonzero code; each
     * of the five codes -1 to -5 shows a toast, any other nonzero code fails with no message.
     */
    private boolean startRecordImpl() {
        String videoPath = TCEditerUtil.getRecordVideoOutputFilePath();
        String coverPath = TCEditerUtil.getCoverFilePath();
        String partFolderPath = TCEditerUtil.getRecordVideoPartFolderPath();
        int result = mTXCameraRecord.startRecord(videoPath, partFolderPath, coverPath);

        if (result != 0) {
            if (result == -4) {
                Toast.makeText(getApplicationContext(), "别着急，画面还没出来", Toast.LENGTH_SHORT).show();
            } else if (result == -1) {
                Toast.makeText(getApplicationContext(), "还有录制的任务没有结束", Toast.LENGTH_SHORT).show();
            } else if (result == -2) {
                Toast.makeText(getApplicationContext(), "传入的视频路径为空", Toast.LENGTH_SHORT).show();
            } else if (result == -3) {
                Toast.makeText(getApplicationContext(), "版本太低", Toast.LENGTH_SHORT).show();
            } else if (result == -5) {
                Toast.makeText(getApplicationContext(), "licence校验失败", Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        // A fresh start always plays music from 0, so any pending change flag is simply cleared.
        String bgmPath = getBgmPath();
        if (isBmgChanged) {
            isBmgChanged = false;
        }
        if (!TextUtils.isEmpty(bgmPath)) {
            // The duration returned by setBGM is passed as the end time, so the whole track plays
            // from its beginning.
            int duration = mTXCameraRecord.setBGM(bgmPath);
            mTXCameraRecord.setBGM(bgmPath);
            // 单位ms，0表示从头开始
            mTXCameraRecord.playBGMFromTime(0, duration);
            TXCLog.i(TAG, "music duration = " + mTXCameraRecord.getMusicDuration(bgmPath));
        }
        // Focus is requested only after a successful start; a later focus loss pauses recording
        // through the listener.
        requestAudioFocus();
        return true;
    }

    /**
     * Resumes the current session; on a nonzero code it returns false so resumeRecord leaves the
     * button and flags unchanged.
     */
    private boolean resumeRecordImpl() {
        int result = mTXCameraRecord.resumeRecord();
        if (result != 0) {
            TXCLog.i(TAG, "resumeRecord, startResult = " + result);
            if (result == -4) {
                Toast.makeText(getApplicationContext(), "别着急，画面还没出来", Toast.LENGTH_SHORT).show();
            } else if (result == -1) {
                Toast.makeText(getApplicationContext(), "还有录制的任务没有结束", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        String bgmPath = getBgmPath();
        Log.e(TAG, "resumeRecordImpl=isBmgChanged=" + isBmgChanged + ",bgmPath=" + bgmPath);
        // The flag is copied before it is cleared so the branch below still sees it. Example: a
        // new track chosen while paused leaves the copy true and the music restarts at 0; with no
        // change, resumeBGM continues where pauseBGM stopped.
        boolean isBgmChanged = isBmgChanged;
        if (isBmgChanged) {
            isBmgChanged = false;
        }
        if (!TextUtils.isEmpty(bgmPath)) {
            if (isBgmChanged) {
                int duration = mTXCameraRecord.setBGM(bgmPath);
                mTXCameraRecord.setBGM(bgmPath);
                // 单位ms，0表示从头开始
                mTXCameraRecord.playBGMFromTime(0, duration);

            } else {
                mTXCameraRecord.resumeBGM();
            }
        }
        requestAudioFocus();
        return true;
    }

    /**
     * An empty string means no track is chosen, and every caller checks it with TextUtils.isEmpty.
     */
    public String getBgmPath() {
        return mCurrentBgm == null ? "" : mCurrentBgm.file;
    }

    /**
     * Music is paused before the recorder, then audio focus is given up until the next start or
     * resume.
     */
    private void pauseRecordImpl() {
        if (!TextUtils.isEmpty(getBgmPath())) {
            mTXCameraRecord.pauseBGM();
        }
        mTXCameraRecord.pauseRecord();
        abandonAudioFocus();
    }

    private void stopRecordImpl() {
        Log.i("double", "=======stopRecord===========compelete======");


        // Music is only paused here; stopBGM is called only in releaseRecordImpl.
        if (!TextUtils.isEmpty(getBgmPath())) {
            mTXCameraRecord.pauseBGM();
        }
        mTXCameraRecord.stopRecord();
        abandonAudioFocus();
    }

    /**
     * Tears down in this order: music, preview, listener detached so no further callbacks reach
     * this object, all recorded parts deleted, then the SDK instance released and focus dropped.
     */
    private void releaseRecordImpl() {


        mTXCameraRecord.stopBGM();
        mTXCameraRecord.stopCameraPreview();
        mTXCameraRecord.setVideoRecordListener(null);
        mTXCameraRecord.getPartsManager().deleteAllParts();
        mTXCameraRecord.release();
        abandonAudioFocus();
    }

    /**
     * 删除最后一段视频
     */
    private void showDeleteLastPartDialog() {
        //如果在录制中，则不能进行删除
        if (!(!mRecording || mPause)) {
            // The condition above is true only while actively recording, so deletion is allowed
            // when idle or paused.
            return;
        }

        //弹框让用户确认
        TCConfirmDialog dialog = TCConfirmDialog.newInstance(
                mRecordActivity.getString(R.string.confirm_delete_last_part_content), true,
                mRecordActivity.getString(R.string.btn_sure), mRecordActivity.getString(R.string.btn_cancel));
        // Not cancelable, so the user must pick a button; only the confirm branch deletes.
        dialog.setCancelable(false);
        dialog.setOnConfirmCallback(new TCConfirmDialog.OnConfirmCallback() {
            @Override
            public void onSureCallback() {
                deleteLastPart();
            }

            @Override
            public void onCancelCallback() {
            }
        });
        dialog.show(mRecordActivity.getSupportFragmentManager(), "confirm_dialog");
    }

    /**
     * Removes the newest segment from both the progress bar and the parts manager, then recomputes
     * the time label and confirm state from the remaining total.
     */
    public void deleteLastPart() {
        Log.e("kevint", "deleteLastPart==mRecording=" + mRecording + ",mPause=" + mPause + ", isSelected=" + isSelected);
        // The guard is repeated because this method is public and can be reached without the
        // dialog.
        if (!(!mRecording || mPause)) {
            return;
        }
        isSelected = false;
        mRecordProgressView.deleteLast();
        getPartsManager().deleteLastPart();
        //更新UI
        float duration = getPartsManager().getDuration() / 1000.0F;
        mProgressTime.setText(formatProgressTime(duration));
        //时长不足最小录制时间时，确定按钮不可用
        if (duration < mMinDuration / 1000) {
            setTextViewDrawableTop(mConfirmTv, R.drawable.ugc_confirm_disable);
            mConfirmTv.setEnabled(false);
        } else {
            setTextViewDrawableTop(mConfirmTv, R.drawable.selector_record_confirm);
            mConfirmTv.setEnabled(true);
        }

        //删除所有的part后，reset当前状态
        if (getPartsManager().getPartsPathList().size() == 0) {
            // With no parts left the session returns to idle, so the next press goes to
            // startRecord rather than resumeRecord.
            mRecording = false;
            mPause = false;
            setViewVisibleByRecordState();
        }
    }

    /**
     * 切换录制状态
     */
    void switchRecord() {
        Log.i(TAG, "switchRecord=mRecording=" + mRecording + ",mPause=" + mPause + ",time=" + System.currentTimeMillis());
        long current = System.currentTimeMillis();
        // A press within 200 ms of the last accepted one is dropped; presses at 1000 ms and 1150
        // ms keep only the first.
        if (current - mLastClickTime < 200) {
            return;
        }

        if (mRecording) {
            if (mPause) {
                // A paused session with no stored parts, such as after a failed completion, starts
                // fresh instead of resuming.
                if (getPartsSize() == 0) {
                    startRecord();
                } else {
                    resumeRecord();
                }
            } else {
                pauseRecord();
            }
        } else {
            startRecord();
        }
        // The timestamp is updated even when the chosen action fails, so a retry also waits 200
        // ms.
        mLastClickTime = current;
    }

    /**
     * 继续录制
     */
    public void resumeRecord() {
        Log.i(TAG, "resumeRecord");
        if (!resumeRecordImpl()) {
            return;
        }
        // Button and flags change only after the recorder accepted the resume.
        mComposeRecordBtn.startRecord();
        mPause = false;
        //清空切换按钮的状态
        isSelected = false;
        setViewVisibleByRecordState();
    }

    /**
     * 暂停录制
     */
    void pauseRecord() {
        Log.i(TAG, "pauseRecord==,time=" + System.currentTimeMillis());
        // Unlike start and resume, pausing updates the button and flags first and checks no result
        // code.
        mComposeRecordBtn.pauseRecord();
        mPause = true;
        pauseRecordImpl();
        setViewVisibleByRecordState();
    }

    /**
     * 进行视频拼接
     */
    void nextStep() {
        Log.i(TAG, "=======nextStep=================");
        // Proceeds only if a session is running or segments exist; with nothing recorded the
        // confirm tap does nothing.
        if (!mRecording) {
            if (getPartsManager().getPartsPathList().size() == 0) {
                return;
            }
        }
        stopRecordImpl();
        // mRecording stays true, so the paused layout is shown while the recorder finishes.
        mPause = false;
        setViewVisibleByRecordState();
    }

    /**
     * 开始录制
     */
    void startRecord() {
        Log.i(TAG, "startRecord");
        if (!startRecordImpl()) {
            return;
        }
        mComposeRecordBtn.startRecord();
        // mRecording is set only after the recorder accepted the start, so a failed start keeps
        // the idle layout.
        mRecording = true;
        mPause = false;
        setViewVisibleByRecordState();
    }

    /**
     * 结束录制活动
     */
    void releaseRecord() {
        if (mRecordProgressView != null) {
            mRecordProgressView.release();
        }
        releaseRecordImpl();
        // Clearing the flag lets a later startCameraPreview run its full setup again.
        mStartPreview = false;
    }

    /**
     * 录制状态消息通知：1 暂停，2 继续，3 摄像头不可用，4 麦克风不可用
     */
    @Override
    public void onRecordEvent(int event, Bundle param) {
        Log.e(TAG, "onRecordEvent event id = " + event + ",thread name = " + Thread.currentThread().getName());
        // Only events 1, 3 and 4 are handled; event 1 closes the current segment on the progress
        // bar.
        if (event == 1) {
            mRecordProgressView.clipComplete();
        } else if (event == 3) {
            Toast.makeText(mRecordActivity, "摄像头打开失败，请检查权限", Toast.LENGTH_SHORT).show();
        } else if (event == 4) {
            Toast.makeText(mRecordActivity, "麦克风打开失败，请检查权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 录制进度回调
     *
     * @param milliSecond
     */
    @Override
    public void onRecordProgress(long milliSecond) {
        if (mRecordProgressView == null) {
            return;
        }
        mRecordProgressView.setProgress((int) milliSecond);
        //更新UI
        float duration = milliSecond / 1000.0F;
        mProgressTime.setText(formatProgressTime(duration));
        //时长不足最小录制时间时，确定按钮不可用
        if (milliSecond < mMinDuration) {
            setTextViewDrawableTop(mConfirmTv, R.drawable.ugc_confirm_disable);
            mConfirmTv.setEnabled(false);
        } else {
            setTextViewDrawableTop(mConfirmTv, R.drawable.selector_record_confirm);
            mConfirmTv.setEnabled(true);
        }
    }

    /**
     * 录制完成回调
     *
     * @param result
     */
    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        Log.e(TAG, "onRecordComplete =" + TestUtils.getTXRecordResultStr(result) + ",thread name = " + Thread.currentThread().getName());
        // Any completion, success or failure, leaves the session paused with mRecording still
        // true.
        mPause = true;
        mComposeRecordBtn.pauseRecord();
        // A negative retCode restores the time label from the parts still stored and shows the
        // reason; any other code hands the result to the activity.
        if (result.retCode < 0) {
            //更新UI
            float duration = getPartsManager().getDuration() / 1000.0F;
            mProgressTime.setText(formatProgressTime(duration));
            Toast.makeText(mRecordActivity.getApplicationContext(), "录制失败，原因：" + result.descMsg, Toast.LENGTH_SHORT).show();
        } else {
            mRecordActivity.startPreProcess(result);
        }
        setViewVisibleByRecordState();
    }


    private String formatProgressTime(float duration) {
        // Locale.CHINA fixes the decimal separator to a dot with one decimal place, so 2.34f
        // becomes "2.3s".
        return String.format(Locale.CHINA, "%.1fs", duration);
    }

    private void setTextViewDrawableTop(TextView textView, @DrawableRes int id) {
        // Replaces all four compound drawables, keeping only the top icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, mRecordActivity.getResources().getDrawable(id), null, null);
    }

    /**
     * 根据录制状态设置UI
     */
    private void setViewVisibleByRecordState() {
        // Idle hides the time and confirm and shows back and local-select; active recording hides
        // navigation and delete; paused shows navigation and confirm, with delete shown when parts
        // exist and local-select only when none exist.
        Log.e(TAG, "setViewVisibleByRecordState=mRecording=" + mRecording + ",mPause =" + mPause);
        if (mRecording) {
            mProgressTime.setVisibility(View.VISIBLE);
            if (mPause) {
                mRecordActivity.getLeftTopTaskLayout().setVisibility(View.VISIBLE);
                mRecordActivity.getBackBtn().setVisibility(View.VISIBLE);
                if (getPartsManager().getPartsPathList().size() > 0) {
                    mDeLastPartTv.setVisibility(View.VISIBLE);
                    mRecordActivity.getSelectLocalTv().setVisibility(View.GONE);
                } else {
                    mDeLastPartTv.setVisibility(View.GONE);
                    mRecordActivity.getSelectLocalTv().setVisibility(View.VISIBLE);
                }
                mConfirmTv.setVisibility(View.VISIBLE);
            } else {
                mRecordActivity.getLeftTopTaskLayout().setVisibility(View.GONE);
                mRecordActivity.getBackBtn().setVisibility(View.GONE);
                mDeLastPartTv.setVisibility(View.GONE);
                mRecordActivity.getSelectLocalTv().setVisibility(View.GONE);
                mConfirmTv.setVisibility(View.VISIBLE);
            }
        } else {
            mProgressTime.setVisibility(View.GONE);
            mRecordActivity.getLeftTopTaskLayout().setVisibility(View.VISIBLE);
            mRecordActivity.getBackBtn().setVisibility(View.VISIBLE);
            mDeLastPartTv.setVisibility(View.GONE);
            mRecordActivity.getSelectLocalTv().setVisibility(View.VISIBLE);
            mConfirmTv.setVisibility(View.GONE);
        }
    }

    /**
     * 获取音频焦点，失去焦点时暂停录制
     */
    private void requestAudioFocus() {
        // Manager and listener are created lazily once and reused, so abandonAudioFocus releases
        // with the same listener instance.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }

        if (mOnAudioFocusListener == null) {
            mOnAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    try {
                        Log.i(TAG, "requestAudioFocus, onAudioFocusChange focusChange = " + focusChange);
                        // Every focus change other than AUDIOFOCUS_GAIN pauses recording,
                        // transient and ducking losses included; the three branches act the same.
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            pauseRecord();
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            pauseRecord();
                        } else if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                            pauseRecord();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        try {
            // Requests lasting gain on the music stream; failures are only printed, and recording
            // goes on without focus.
            mAudioManager.requestAudioFocus(mOnAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 放弃音频焦点
     */
    private void abandonAudioFocus() {
        try {
            // Does nothing if focus was never requested, since both objects are created only in
            // requestAudioFocus.
            if (null != mAudioManager && null != mOnAudioFocusListener) {
                mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            nextStep();
        }
    }

    @Override
    public void onClick(View v) {
        //录制相关
        if (v.getId() == R.id.compose_record_btn) {
            switchRecord();
        } else if (v.getId() == R.id.btn_delete_video_part) {
            showDeleteLastPartDialog();
        }
    }

    boolean isRecording() {
        return mRecording;
    }


    @Override
    public void onBeautyParamsChange(BeautySettingPannel.BeautyParams params, int key) {
        Log.e(TAG, "onBeautyParamsChange====key" + key + ",params=" + params);
        // Only key 1 is handled: the new level is stored and all four depth values are sent again
        // so style, whitening and ruddy levels are kept.
        if (key == 1) {
            mBeautyParams.mBeautyLevel = params.mBeautyLevel;
            mTXCameraRecord.setBeautyDepth(mBeautyParams.mBeautyStyle, mBeautyParams.mBeautyLevel, mBeautyParams.mWhiteLevel, mBeautyParams.mRuddyLevel);
        }
    }

    void switchCamera(boolean front) {
        mTXCameraRecord.switchCamera(front);
        // mFront is saved so a later startCameraPreview opens the same camera.
        mFront = front;
    }

    void toggleTorch(boolean on) {
        mTXCameraRecord.toggleTorch(on);
    }

    TXUGCPartsManager getPartsManager() {
        return mTXCameraRecord.getPartsManager();
    }

    int getMaxZoom() {
        return mTXCameraRecord.getMaxZoom();
    }

    void setZoom(int level) {
        mTXCameraRecord.setZoom(level);
    }


    /**
     * Returns whether the activity may go back: true when idle, after releasing the recorder, or
     * when no parts exist; false when the give-up dialog is shown and the choice is left to it.
     */
    boolean onBackPressed() {
        if (!mRecording) {
            releaseRecord();
            return true;
        } else {
            if (!mPause) {
                //暂停录制
                pauseRecord();
            }
            // Confirming finishes the activity; cancelling leaves the session paused with its
            // parts kept.
            if (mTXCameraRecord.getPartsManager().getPartsPathList().size() > 0) {
                TCConfirmDialog dialog = TCConfirmDialog.newInstance(mRecordActivity.getString(R.string.confirm_cancel_record_content), true,
                        mRecordActivity.getString(R.string.give_up), mRecordActivity.getString(R.string.wrong_click));
                dialog.setCancelable(false);
                dialog.setOnConfirmCallback(new TCConfirmDialog.OnConfirmCallback() {
                    @Override
                    public void onSureCallback() {
                        mRecordActivity.finish();
                    }

                    @Override
                    public void onCancelCallback() {

                    }
                });
                dialog.show(mRecordActivity.getSupportFragmentManager(), "confirm_dialog");
                //弹框确认是否放弃录制视频
                return false;
            } else {
                return true;
            }
        }
    }

    void onActivityPause() {
        // The preview stops on every activity pause; an active recording is then paused, while an
        // already paused session is left as is.
        stopCameraPreview();
        if (mRecording && !mPause) {
            pauseRecord();
        }
    }


    void setBGM(MusicPOJO bgm) {
        if (mCurrentBgm == null && bgm == null) {
            return;
        }
        // A null-to-null call returned above without touching the flag. Example: track A then A
        // again sets the flag false; A then B, or A then null, sets it true.
        if (mCurrentBgm != null && bgm != null && mCurrentBgm.file.equals(bgm.file)) {
            isBmgChanged = false;
        } else {
            isBmgChanged = true;
        }
        mCurrentBgm = bgm;
    }

    MusicPOJO getCurrentBgm() {
        return mCurrentBgm;
    }

    public int getCurrentAspectRatio() {
        return mCurrentAspectRatio;
    }

    int getRecordResolution() {
        return mRecordResolution;
    }

    int getBiteRate() {
        return mBiteRate;
    }


}
