/*
 * Hosts the record screen. It creates a VideoRecorder for preview and recording, feeds beauty
 * panel changes to it, and builds a VideoPreProcessor inside record_root. A finished recording
 * (through startPreProcess) or a video picked from the gallery goes to the preprocessor.
 * onProcessCompleted then opens the editor with the processed path, the recorder's resolution and
 * bit rate, and the current music's id and channel. Music is picked in SelectNetMusicActivity and
 * handed back to the recorder.
 */
package com.tencent.liteav.demo.videorecord;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.TCConstants;
import com.tencent.liteav.demo.common.VideoBaseActivity;
import com.tencent.liteav.demo.common.widget.BeautySettingPannel;
import com.tencent.liteav.demo.shortvideo.editor.BgmConfig;
import com.tencent.liteav.demo.shortvideo.editor.TCVideoEditerActivity;
import com.tencent.liteav.demo.youyoung.music.activity.SelectNetMusicActivity;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;
import com.tencent.ugc.TXRecordCommon;

/**
 * Record screen: camera preview and segmented recording (VideoRecorder), music and beauty, or a
 * local video; the result is pre-processed (VideoPreProcessor) and opened in the editor.
 */
public class TCVideoRecordActivity extends VideoBaseActivity implements View.OnClickListener,
        VideoPreProcessor.PreProcessorListener {
    /**
     * Request codes that tell the music and gallery results apart in onActivityResult.
     */
    private static final int REQ_MUSIC = 1;
    private static final int REQ_LOCAL_VIDEO = 2;

    private VideoRecorder mRecorder;
    private VideoPreProcessor mPreProcessor;
    private View mLeftTopTaskLayout, mBackBtn;
    private TextView mSelectLocalTv, mMusicTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        mLeftTopTaskLayout = findViewById(R.id.layout_left_top_task);
        mBackBtn = findViewById(R.id.btn_back);
        mSelectLocalTv = findViewById(R.id.tv_select_local);
        mMusicTv = findViewById(R.id.btn_music);
        mBackBtn.setOnClickListener(this);
        mSelectLocalTv.setOnClickListener(this);
        mMusicTv.setOnClickListener(this);
        mRecorder = new VideoRecorder(this);
        BeautySettingPannel beauty = findViewById(R.id.beauty_pannel);
        // The recorder is itself the beauty listener, so it must be created before this line.
        beauty.setBeautyParamsChangeListener(mRecorder);
        // The activity is both context and listener, so results arrive in onProcessCompleted.
        mPreProcessor = new VideoPreProcessor(this, (ViewGroup) findViewById(R.id.record_root), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preview restarts on every resume, paired with onActivityPause in onPause.
        mRecorder.startCameraPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRecorder.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both helpers are torn down here: the recorder is released, then the preprocessor is
        // stopped.
        mRecorder.releaseRecord();
        mPreProcessor.stop();
    }

    @Override
    public void onBackPressed() {
        // The activity only leaves when the recorder returns true.
        if (mRecorder.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            onBackPressed();
        } else if (v == mMusicTv) {
            Intent intent = new Intent(this, SelectNetMusicActivity.class);
            // The current music, when set, is passed so the picker receives it.
            if (mRecorder.getCurrentBgm() != null) {
                intent.putExtra(BgmConfig.MUSIC_INFO_PARA_KEY, mRecorder.getCurrentBgm());
            }
            startActivityForResult(intent, REQ_MUSIC);
        } else if (v == mSelectLocalTv) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQ_LOCAL_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Music results are accepted only with result code 100, not RESULT_OK. A null track is
        // still passed to setBGM and resets the label to the default text.
        if (requestCode == REQ_MUSIC && resultCode == 100 && data != null) {
            MusicPOJO music = (MusicPOJO) data.getSerializableExtra(BgmConfig.MUSIC_INFO_PARA_KEY);
            mRecorder.setBGM(music);
            mMusicTv.setText(music == null ? getString(R.string.yy_select_music) : music.name);
        } else if (requestCode == REQ_LOCAL_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = null;
            // Resolves the picked Uri to a file path through the DATA column; the cursor closes
            // automatically. With no row, path stays null and is still handed on.
            try (Cursor c = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    path = c.getString(0);
                }
            }
            mPreProcessor.startPreProcess(path);
        }
    }

    /** Called by VideoRecorder when a recording is complete. */
    public void startPreProcess(TXRecordCommon.TXRecordResult result) {
        // Only the result's videoPath is used.
        mPreProcessor.startPreProcess(result.videoPath);
    }

    @Override
    public void onProcessCompleted(boolean success, String videoPath, String msg) {
        // On failure the message is shown and the user stays on this screen.
        if (!success) {
            Toast.makeText(this, "视频处理失败：" + msg, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, TCVideoEditerActivity.class);
        // The record type is always UGC record, whether the video was recorded or picked from the
        // gallery.
        intent.putExtra(TCConstants.VIDEO_RECORD_TYPE, TCConstants.VIDEO_RECORD_TYPE_UGC_RECORD);
        intent.putExtra(TCConstants.VIDEO_RECORD_RESOLUTION, mRecorder.getRecordResolution());
        intent.putExtra(TCConstants.RECORD_CONFIG_BITE_RATE, mRecorder.getBiteRate());
        intent.putExtra(TCConstants.VIDEO_EDITER_PATH, videoPath);
        MusicPOJO bgm = mRecorder.getCurrentBgm();
        // Music extras are added only when a track is set.
        if (bgm != null) {
            intent.putExtra(TCConstants.RECORD_RECORD_BGM_ID, bgm.id);
            intent.putExtra(TCConstants.RECORD_RECORD_BGM_CHANNEL, bgm.musicChannel);
        }
        startActivity(intent);
    }

    /**
     * These accessors expose the screen's views to other classes.
     */
    public View getLeftTopTaskLayout() {
        return mLeftTopTaskLayout;
    }

    public View getBackBtn() {
        return mBackBtn;
    }

    public View getSelectLocalTv() {
        return mSelectLocalTv;
    }
}
