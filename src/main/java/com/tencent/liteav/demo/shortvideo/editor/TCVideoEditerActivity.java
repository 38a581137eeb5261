/*
 * Runs the video edit screen: it previews the clip held by the shared TCVideoEditerWrapper, lets
 * the user pick a cover, music and cut range, then generates the final file and hands it to
 * PublishActivity. The play methods read and set mCurrentState before calling TXVideoEditer, so
 * each call only acts from the states it lists. Confirm starts generation; progress and completion
 * come back through the listener methods, createThumbFile settles a cover off the main thread, and
 * publishCompeleteVideo launches publishing. Child screens report back in onActivityResult, keyed
 * by request code.
 */
package com.tencent.liteav.demo.shortvideo.editor;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.common.VideoBaseActivity;
import com.tencent.liteav.demo.common.widget.NumberProgressLayout;
import com.tencent.liteav.demo.publish.PublishActivity;
import com.tencent.liteav.demo.shortvideo.editor.bgm.BGMEditer;
import com.tencent.liteav.demo.shortvideo.editor.common.TCConfirmDialog;
import com.tencent.liteav.demo.shortvideo.editor.cover.CoverImgGenerator;
import com.tencent.liteav.demo.shortvideo.editor.cover.CoverSelectActivity;
import com.tencent.liteav.demo.shortvideo.editor.cutter.VideoCutter;
import com.tencent.liteav.demo.shortvideo.editor.utils.TCEditerUtil;
import com.tencent.liteav.demo.youyoung.dao.bean.MxVideoPOJO;
import com.tencent.liteav.demo.youyoung.music.activity.SelectNetMusicActivity;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;

/**
 * Module:   TCVideoEditerActivity
 * <p>
 * Function: 视频编辑界面
 */
public class TCVideoEditerActivity extends VideoBaseActivity implements View.OnClickListener, TCVideoEditerWrapper.TXVideoPreviewListenerWrapper, TXVideoEditer.TXVideoGenerateListener {
    /**
     * Request code for PublishActivity; when it returns, onActivityResult hides the progress
     * layout and passes mVideoOutputPath to com.a.a.a.a.a.a.
     */
    private final static int REQ_CODE_FOR_PUBLIC_BACK = 256;

    private static final String TAG = "jdoe";

    private View              mLlBack,mTvDone;
    private FrameLayout       mVideoPlayerLayout;
    /**
     * Set true only when the preview reaches its end; startPlay and previewAtTime clear it.
     */
    public boolean            isPreviewFinish;

    /**
     * Read from the wrapper's video info once, to reset the cut range to the whole clip.
     */
    private long mVideoDuration;

    private TCVideoEditerWrapper mGlobalWrapper;
    private TXVideoEditer        mTXVideoEditer;

    // 视频编辑界面的状态: 0空闲 1播放 2恢复播放 3暂停 4停止 6单帧预览 8生成中
    private int    mCurrentState     = 0;
    private long   mPreviewAtTime;               //单帧预览的时间点
    private int    mVideoResolution  = -1;      // 视频分辨率选项，-1为默认
    private int    mCustomBitrate;              // 码率, 0代表使用默认码率
    private String mVideoOutputPath;            // 视频生成输出地址
    /**
     * Left empty, createThumbFile falls back to the path from TCEditerUtil.getCoverFilePath.
     */
    private String mSelectCoverPath         = "";      //用户选择的封面

    private NumberProgressLayout mProProgressLayout;

    private VideoCutter mVideoCutter;
    private EditToolNavBar mEditToolNavBar;
    private BGMEditer mBGMEditer;

    private ArrayList<Bitmap> bitmapList;

    /**
     * onResume restarts playback only when this reports no keyguard restricted input mode.
     */
    private KeyguardManager mKeyguardManager;

    /*************************分段录制增加的字段***************************/
    private int     mVideoFrom;//视频来源
    /**
     * Handed to CoverSelectActivity when the cover picker opens.
     */
    private String  mRecordProcessedPath;//录制最后一段路径

    /**
     * Music id and channel from the launching intent; publishCompeleteVideo uses them only when no
     * music was picked on this screen.
     */
    private String mBGMId;
    private String mBGMChannel;


    /**
     * The order matters: the layout is set before the helpers look up their views, the editor is
     * taken from the wrapper before the duration is read, and initPlayerLayout attaches the
     * preview view before previewVideo starts playing.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        /**
         * 图片之间过度动画
         */
        Transition explode = TransitionInflater.from(this).inflateTransition(R.transition.explode);
        getWindow().setEnterTransition(explode);
        getWindow().setReenterTransition(explode);

        setContentView(R.layout.activity_video_editer2);

        mEditToolNavBar = new EditToolNavBar(this);
        mVideoCutter = new VideoCutter(this);
        mBGMEditer = new BGMEditer(this);


        mGlobalWrapper = TCVideoEditerWrapper.getInstance();
        mGlobalWrapper.addTXVideoPreviewListenerWrapper(this);
        mTXVideoEditer = mGlobalWrapper.getEditer();


        mVideoDuration = mGlobalWrapper.getTXVideoInfo().duration;
        // Resets the cut range to the whole clip, e.g. a 15000 ms video gives 0 to 15000.
        mGlobalWrapper.setCutterStartTime(0, mVideoDuration);

        parseParams();

        initViews();
        initPlayerLayout();
        previewVideo();
        mKeyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

    }

    private void parseParams() {

        // Defaults when extras are missing: resolution -1 picks the default branch in
        // startGenerateVideo, bitrate 0 skips setVideoBitrate, and type falls back to 4.
        mVideoResolution = getIntent().getIntExtra("resolution", -1);
        mCustomBitrate = getIntent().getIntExtra("record_config_bite_rate", 0);
        mVideoFrom = getIntent().getIntExtra("type", 4);
        mRecordProcessedPath = getIntent().getStringExtra("key_video_editer_path");

        mBGMId = getIntent().getStringExtra("record_bgm_id");
        mBGMChannel = getIntent().getStringExtra("record_bgm_channel");

        Log.e("jdoe","TCVideoEditerActivity== + mBGMId="+mBGMId+",mBGMChannel="+mBGMChannel);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult=====================");
        // Every returning child screen restarts the preview over the cut range before its result
        // is handled.
        previewVideo();

        // Request 1 is the music picker, which answers with result code 100; null music resets the
        // label to the default select text.
        if(requestCode == 1 && resultCode == 100) {
            if (data != null) {
                MusicPOJO music = (MusicPOJO) data.getSerializableExtra(BgmConfig.MUSIC_INFO_PARA_KEY);
                Log.i(TAG, "onActivityResult===========music==========" + music);
                mBGMEditer.resetBgmEditInfo(music);
                Log.i(TAG, "onActivityResult===========mSelectMusicData======resetSuc=");
                Log.e(TAG,"onActivityResult=========*****=========");

                mEditToolNavBar.setSelectedMusic(music == null ? getString(R.string.yy_select_music):music.name);
            }
        }else if(requestCode == 3) {
            if (data != null) {
                mSelectCoverPath = data.getStringExtra("coverpath");
                Log.i(TAG, "onActivityResult===========mSelectCoverPath==========" + mSelectCoverPath);
            }
        }else if(requestCode == REQ_CODE_FOR_PUBLIC_BACK){

            if(mProProgressLayout != null)
                mProProgressLayout.hide();

            com.a.a.a.a.a.a(mVideoOutputPath);
        }
    }

    private void initViews() {

        mLlBack = findViewById(R.id.btn_back);
        mLlBack.setOnClickListener(this);

        mTvDone = findViewById(R.id.btn_confirm);
        mTvDone.setOnClickListener(this);
        mVideoPlayerLayout = findViewById(R.id.editer_fl_video);
    }



    private long getCutterStartTime() {
        return mGlobalWrapper.getCutterStartTime();
    }

    private long getCutterEndTime() {
        return mGlobalWrapper.getCutterEndTime();
    }

    private void previewVideo() {
        // Plays only the cut range kept in the wrapper, not the whole clip.
        startPlay(getCutterStartTime(), getCutterEndTime());
    }

    private void initPlayerLayout() {
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        // The preview renders into mVideoPlayerLayout; this runs once in onCreate, before the
        // first play call.
        param.videoView = mVideoPlayerLayout;
        param.renderMode = 1;
        mTXVideoEditer.initWithPreview(param);
    }


    /**
     * 预览某一帧画面
     *
     * @param time 时间点，单位毫秒
     */
    public void previewAtTime(long time) {
        // Pausing first acts only from states 1 or 2; the stored time lets playVideo resume from
        // this frame, and state 6 is outside stopPlay's list, so stopPlay does nothing until
        // playback starts again.
        pausePlay();
        isPreviewFinish = false;
        mTXVideoEditer.previewAtTime(time);
        mPreviewAtTime = time;
        mCurrentState = 6;
    }

    public void restartPlay() {
        // From state 0 or 6 the stop is skipped and play simply starts over the cut range.
        stopPlay();
        startPlay(getCutterStartTime(), getCutterEndTime());

        Log.d(TAG, "onResume=======dadi=======22=====tt==编辑界面UI显示时间：t2:");
    }
    /**
     * 从开始时间播放到结束时间
     *
     * @param startTime 开始时间，单位毫秒
     * @param endTime   结束时间，单位毫秒
     */
    public void startPlay(long startTime, long endTime) {
        mTXVideoEditer.startPlayFromTime(startTime, endTime);
        // State becomes 1 whatever the previous state was.
        mCurrentState = 1;
        isPreviewFinish = false;
    }


    /**
     * 恢复播放
     */
    public void resumePlay() {
        // Only a paused preview (3) resumes, and it moves to 2.
        if (mCurrentState == 3) {
            mTXVideoEditer.resumePlay();
            mCurrentState = 2;
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlay() {
        // Only states 1 and 2 pause, moving to 3; other states leave the editor untouched.
        if (mCurrentState == 2 ||
                mCurrentState == 1) {
            mTXVideoEditer.pausePlay();
            mCurrentState = 3;

            Log.d(TAG,"onPause=======dadi=======pausePlay===kk==tt==编辑界面UI显示时间：t2:");
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // Stops from 1, 2, 3 or 4 and sets 4; states 0, 6 and 8 are left as they are, which keeps
        // 8 intact for the generation check in onPause.
        if (mCurrentState == 2 ||
                mCurrentState == 1 ||
                mCurrentState == 4 ||
                mCurrentState == 3) {
            mTXVideoEditer.stopPlay();

            mCurrentState = 4;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TXCLog.i(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TXCLog.i(TAG, "onResume");


        if(!mKeyguardManager.inKeyguardRestrictedInputMode()) {
            //程序被切换到后台亮屏并且进入编辑界面后重新编辑
            TCVideoEditerWrapper.getInstance().addTXVideoPreviewListenerWrapper(this);
            restartPlay();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed before stopping so no preview callback drives the cutter while
        // paused; stopPlay leaves state 8 alone, so a running generation is still seen here and
        // cancelled.
        TCVideoEditerWrapper.getInstance().removeTXVideoPreviewListenerWrapper(this);
        stopPlay();
        if (mCurrentState == 8) {
            stopGenerate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy=============editer");
        // stopPlay runs while the editor is still set, then the generate listener is cleared
        // before release; afterwards the field is null, which stopGenerate checks before
        // cancelling.
        if (mTXVideoEditer != null) {
            stopPlay();
            mTXVideoEditer.setVideoGenerateListener(null);
            mTXVideoEditer.release();
            Log.e(TAG, "onDestroy=============mTXVideoEditer.release()");
            mTXVideoEditer = null;
        }

        TCVideoEditerWrapper.getInstance().removeTXVideoPreviewListenerWrapper(this);
        // This screen's listener is removed and the shared wrapper's clear is called.
        TCVideoEditerWrapper.getInstance().clear();
    }

    /**
     * 视频正在预览的回调
     *
     * @param currentTimeMs 当前预览时间，单位毫秒
     */
    @Override
    public void onPreviewProgressWrapper(int currentTimeMs) {

        // Playback time reaches the cutter only while playing or resumed and while the cutter is
        // showing.
        if ((mCurrentState == 2 ||
                mCurrentState == 1) && mVideoCutter.isShowing()) {
            mVideoCutter.setCurrentTimeMs(currentTimeMs);
        }
    }


    /**
     *  视频播放预览完毕的回调
     */
    @Override
    public void onPreviewFinishedWrapper() {

        isPreviewFinish = true;
        // Stopping then starting again makes the preview loop over the cut range.
        stopPlay();
        startPlay(getCutterStartTime(), getCutterEndTime());
    }



    private void createThumbFile(final TXVideoEditConstants.TXGenerateResult result) {

        new AsyncTask<Void,String,String>(){

            @Override
            protected String doInBackground(Void... params) {

                // A cover the user picked is used as is; otherwise the default cover path is used,
                // and when com.a.a.a.a.a.b returns false for it, the frame at time 0 of the
                // generated video is written there.
                String thumbPath = mSelectCoverPath;

                //用户未设置封面
                if(TextUtils.isEmpty(thumbPath)){

                    //设置当前路径为封面选择路径
                    thumbPath = TCEditerUtil.getCoverFilePath();

                    //判断当前封面的路径是否存在
                    if(!com.a.a.a.a.a.b(thumbPath)){

                        //不存在则抽取第一帧作为封面
                        CoverImgGenerator.saveCoverBitmapAtTime(0,mVideoOutputPath,thumbPath);
                    }
                }

                return thumbPath;
            }

            @Override
            protected void onPostExecute(String mThumbPath) {

                Log.e(TAG,"thumbnail=mVideoFrom="+mVideoFrom+"=mSelectCoverPath="+mThumbPath+",mRecordProcessedPath="+mRecordProcessedPath);
                // Runs on the main thread, so the publish screen is started from there.
                publishCompeleteVideo(mVideoOutputPath, mThumbPath);
            }
        }.execute();
    }



    /**
     * 封面生成完毕，跳转到发布界面
     *
     * @param videoPath 视频文件的地址
     * @param coverPath 视频封面的地址
     */
    public void publishCompeleteVideo(String videoPath, String coverPath) {

        MxVideoPOJO videoPOJO = new MxVideoPOJO();
        videoPOJO.mOutputVideoPath = videoPath;
        videoPOJO.mOutputThumbPath = coverPath;

        // Music picked on this screen wins; otherwise the id and channel from the launching intent
        // are used when the id is non-empty.
        if(mBGMEditer.getCurrentBGM() != null){
            videoPOJO.musicId = mBGMEditer.getCurrentBGM().id;
            videoPOJO.musicChannel = mBGMEditer.getCurrentBGM().musicChannel;
        }else if(!TextUtils.isEmpty(mBGMId)){
            videoPOJO.musicId = mBGMId;
            videoPOJO.musicChannel = mBGMChannel;
        }

        Log.e(TAG,"publishCompeleteVideo===========videoPOJO===="+videoPOJO);
        Intent intent = new Intent(this, PublishActivity.class);
        intent.putExtra("video", videoPOJO);
        startActivityForResult(intent,REQ_CODE_FOR_PUBLIC_BACK);
        // The progress layout stays up at full until PublishActivity returns with
        // REQ_CODE_FOR_PUBLIC_BACK.
        mProProgressLayout.setProgress(1f);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            back();
        } else if (id == R.id.btn_confirm) {
            startGenerateVideo();
        }
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG,"onBackPressed=======");
        back();
    }

    void back(){
        TCConfirmDialog dialog = TCConfirmDialog.newInstance(getString(R.string.confirm_cancel_edit_content), true, getString(R.string.give_up), getString(R.string.continue_edit));
        // The dialog cannot be dismissed by tapping outside; give up finishes the screen, and
        // continue edit does nothing.
        dialog.setCancelable(false);
        dialog.setOnConfirmCallback(new TCConfirmDialog.OnConfirmCallback() {
            @Override
            public void onSureCallback() {
                finish();
            }

            @Override
            public void onCancelCallback() {

            }
        });
        dialog.show(getSupportFragmentManager(), "confirm_dialog");
    }

    public void openSelectCover(){
        Intent intent = new Intent(this,CoverSelectActivity.class);
        intent.putExtra("key_video_editer_path",mRecordProcessedPath);
        // Request code 3 ties the result to the cover branch; the player layout is the shared
        // element named "image" in the transition.
        startActivityForResult(intent, 3,ActivityOptionsCompat.makeSceneTransitionAnimation(this, mVideoPlayerLayout, "image").toBundle());
    }

    public void openSelectMusic(){
        Intent intent = new Intent(this,SelectNetMusicActivity.class);
        if (mBGMEditer.getCurrentBGM() != null) {
            // The current music is sent along only when one exists.
            intent.putExtra(BgmConfig.MUSIC_INFO_PARA_KEY, mBGMEditer.getCurrentBGM());
        }
        startActivityForResult(intent, 1);
    }

    public void openEditMusic() {

        // Music editing needs music already chosen; the nav bar, back and done buttons are hidden
        // until onMusicCutComplete shows them again.
        if (mBGMEditer.getCurrentBGM() != null) {
            mBGMEditer.show();
            mEditToolNavBar.hide();
            mLlBack.setVisibility(View.GONE);
            mTvDone.setVisibility(View.GONE);
        }else{
            Toast.makeText(this,getString(R.string.music_not_select_tip), Toast.LENGTH_SHORT).show();
        }
    }

    public void openEditVideoCut(){
        // The nav bar is hidden here and nothing in this method brings it back.
        mEditToolNavBar.hide();
        mVideoCutter.show();
    }


    public void playVideo(boolean force) {
        Log.i(TAG, "editer_ib_play clicked, mCurrentState = " + mCurrentState);
        // Toggles by state: stopped or idle starts the cut range, playing pauses unless force is
        // set, paused resumes. From single frame, e.g. frame 3000 with cut 1000 to 8000, it plays
        // 3000 to 8000, or 1000 to 3000 when the wrapper is reversed; a frame at 500 lies outside,
        // so the whole cut range plays unless force is set.
        if (mCurrentState == 4 || mCurrentState == 0) {
            startPlay(getCutterStartTime(), getCutterEndTime());
        } else if (mCurrentState == 1 || mCurrentState == 2) {
            if (!force) {
                pausePlay();
            }
        } else if (mCurrentState == 3) {
            resumePlay();
        } else if (mCurrentState == 6) {
            if (mPreviewAtTime < getCutterEndTime() && mPreviewAtTime > getCutterStartTime() || force) {
                if (!TCVideoEditerWrapper.getInstance().isReverse()) {
                    startPlay(mPreviewAtTime, getCutterEndTime());
                } else {
                    startPlay(getCutterStartTime(), mPreviewAtTime);
                }
            } else {
                startPlay(getCutterStartTime(), getCutterEndTime());
            }
        }
    }


    private void startGenerateVideo() {
        // Stopping has to come before state 8, since stopPlay does not act in that state; done is
        // disabled so a second tap cannot start another generation.
        stopPlay();
        mCurrentState = 8;
        mTvDone.setEnabled(false);
        mTvDone.setClickable(false);

        // Each generation gets a fresh output path from TCEditerUtil.
        mVideoOutputPath = TCEditerUtil.getUploadVideoPath();

        initWorkLoadingProgress();
        mProProgressLayout.setProgress(0);
        mProProgressLayout.show();
        // The cut range set in the wrapper decides which part of the video is generated.
        mTXVideoEditer.setCutFromTime(getCutterStartTime(), getCutterEndTime());
        mTXVideoEditer.setVideoGenerateListener(this);

        if (mCustomBitrate != 0) {
            mTXVideoEditer.setVideoBitrate(mCustomBitrate);
        }

        // Resolution options map as -1 and 2 to 3, 0 to 0, and 1 to 2; any other value sets up
        // progress but never starts generation.
        if (mVideoResolution == -1) {
            mTXVideoEditer.generateVideo(3, mVideoOutputPath);
        } else if (mVideoResolution == 0) {
            mTXVideoEditer.generateVideo(0, mVideoOutputPath);
        } else if (mVideoResolution == 1) {
            mTXVideoEditer.generateVideo(2, mVideoOutputPath);
        } else if (mVideoResolution == 2) {
            mTXVideoEditer.generateVideo(3, mVideoOutputPath);
        }
    }

    private void stopGenerate() {
        // Acts only during generation: done comes back, progress hides, state returns to 0, and
        // the editor is cancelled when it still exists.
        if (mCurrentState == 8) {
            mTvDone.setEnabled(true);
            mTvDone.setClickable(true);
            mProProgressLayout.hide();
            Toast.makeText(this, "取消视频生成", Toast.LENGTH_SHORT).show();
            mCurrentState = 0;
            if (mTXVideoEditer != null)
                mTXVideoEditer.cancel();

        }
    }

    /**
     * 视频正在合成的回调
     *
     * @param progress 进度
     */
    @Override
    public void onGenerateProgress(float progress) {
        Log.e(TAG, "onGenerateProgress==" + progress + ", thread name = " + Thread.currentThread().getName());
        // The thread name is logged next to the progress; the value goes straight to the progress
        // layout.
        mProProgressLayout.setProgress(progress);
    }


    /**
     * 视频生成完毕的回调
     *
     */
    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {

        Log.e(TAG, "onGenerateComplete==" + result + ", thread name = " + Thread.currentThread().getName());
        // Success continues in createThumbFile; failure shows the editor's message and hides
        // progress. Either way done is enabled again and state returns to 0, even though success
        // still has the cover and publish steps to run.
        if (result.retCode == TXVideoEditConstants.GENERATE_RESULT_OK) {
            createThumbFile(result);
        } else {
            Toast.makeText(this, result.descMsg, Toast.LENGTH_SHORT).show();
            mProProgressLayout.hide();
        }
        mTvDone.setEnabled(true);
        mTvDone.setClickable(true);
        mCurrentState = 0;
    }

    private void initWorkLoadingProgress() {
        // The layout is created and attached to the window's decor view once; later generations
        // reuse it.
        if (mProProgressLayout == null) {
            mProProgressLayout = NumberProgressLayout.create(this);
            mProProgressLayout.setProgress(0);
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
            mProProgressLayout.attachToParent(rootView);
            mProProgressLayout.setShowMsg("视频生成中...");
        }
    }

    /**
     * The outcome flag is ignored; the back and done buttons and the nav bar hidden by
     * openEditMusic are shown again.
     */
    public void onMusicCutComplete(boolean cutSuc) {

        mLlBack.setVisibility(View.VISIBLE);
        mTvDone.setVisibility(View.VISIBLE);
        mEditToolNavBar.show();
    }

    public EditToolNavBar getEditToolNavBar() {
        return mEditToolNavBar;
    }

    /**
     * 编辑界面全屏显示
     * @return true
     */
    @Override
    protected boolean fullScreen() {
        return true;
    }
}
