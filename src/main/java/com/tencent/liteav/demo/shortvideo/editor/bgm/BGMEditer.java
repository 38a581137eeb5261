/*
 * Connects the background-music panel of the video editor activity to the shared TXVideoEditer.
 * Choosing a track loads it into the editor, resets both volumes to 0.5 and the cut range to the
 * whole track, then shows those values on the panel. Panel callbacks apply each volume or range
 * change to the editor and copy it into one BgmEditInfo, which keeps the last applied settings and
 * backs getCurrentBGM. Delete and confirm hide the panel and report false or true to the activity.
 */
package com.tencent.liteav.demo.shortvideo.editor.bgm;

import android.util.Log;
import android.view.View;

import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.shortvideo.editor.TCVideoEditerActivity;
import com.tencent.liteav.demo.shortvideo.editor.TCVideoEditerWrapper;
import com.tencent.liteav.demo.shortvideo.editor.bgm.bean.BgmEditInfo;
import com.tencent.liteav.demo.shortvideo.editor.bgm.view.TCBGMPannel;
import com.tencent.liteav.demo.shortvideo.view.DialogUtil;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;
import com.tencent.ugc.TXVideoEditer;

/**
 * Module:   BGMEditor
 * <p>
 * 背景音编辑
 */
public class BGMEditer implements TCBGMPannel.BGMChangeListener {

  private static final String TAG = "bgmdebug";
  /**
   * Both volumes start at half; resetBgmEditInfo restores them to these values for every newly
   * loaded track.
   */
  private static final float  DEFAULT_VIDEO_VOLUME = 0.5f;
  private static final float  DEFAULT_BGM_VOLUME   = 0.5f;
  private TCVideoEditerActivity mEditerActivity;
  private TCBGMPannel           mTCBGMPannel;
  /**
   * Holds the track and settings last sent to the editor. It is cleared to a null track when
   * loading fails, so getCurrentBGM then returns null.
   */
  private final BgmEditInfo              mBgmEditInfo;

  public BGMEditer(TCVideoEditerActivity editerActivity) {
    this.mEditerActivity = editerActivity;

    // The activity's current layout must contain the panel id, or the calls on the result of
    // findViewById fail.
    initMusicPanel();
    mBgmEditInfo = new BgmEditInfo(DEFAULT_VIDEO_VOLUME, DEFAULT_BGM_VOLUME);
  }

  private void initMusicPanel() {
    mTCBGMPannel = mEditerActivity.findViewById(R.id.tc_record_bgm_pannel);
    mTCBGMPannel.hideOkButton();
    mTCBGMPannel.setOnBGMChangeListener(this);
  }

  public void show() {
    mTCBGMPannel.setVisibility(View.VISIBLE);
  }

  /**
   * 重设背景音乐
   *
   * @param musicPOJO
   */
  public void resetBgmEditInfo(MusicPOJO musicPOJO) {
    // A null track is passed to setBGM as a null path. A result of 0 means the editor accepted it.
    int result = TCVideoEditerWrapper
      .getInstance().getEditer()
      .setBGM(musicPOJO == null ? null : musicPOJO.file);

    if (result != 0) {
      if (result == -1001) {//视频没有音轨
        DialogUtil.showDialog(
          mEditerActivity,
          "添加背景音乐失败",
          "视频本身无声音目前不支持添加背景音乐",
          null
        );
      } else {
        DialogUtil.showDialog(
          mEditerActivity,
          "视频编辑失败",
          "背景音仅支持MP3格式或M4A音频",
          null
        );
      }
      // On failure the stored track becomes null. On success it becomes musicPOJO, which may
      // itself be null.
      mBgmEditInfo.setInfo(null);
    } else {
      mBgmEditInfo.setInfo(musicPOJO);
    }

    //未选择背景音或设置失败时不再继续
    if (musicPOJO == null || result != 0) {
      return;
    }
    // Only a successfully loaded, non-null track gets here. For a track whose duration is 30000,
    // the range becomes 0 to 30000 and both volumes 0.5.
    mBgmEditInfo.setVideoVolume(DEFAULT_VIDEO_VOLUME);
    mBgmEditInfo.setBgmVolume(DEFAULT_BGM_VOLUME);
    mBgmEditInfo.setStartTime(0);
    mBgmEditInfo.setEndTime(musicPOJO.duration);
    //设置给编辑器
    setVideoEditerPara(mBgmEditInfo);
    //设置信息给界面
    setViewInfo();
  }


  public MusicPOJO getCurrentBGM() {
    return mBgmEditInfo.getInfo();
  }

  private void setViewInfo() {

    // Dereferences the stored track, so this must only run after a successful load, as in
    // resetBgmEditInfo.
    mTCBGMPannel.setMusicName(mBgmEditInfo.getInfo().name);

    long startTime = mBgmEditInfo.getStartTime();
    long endTime = mBgmEditInfo.getEndTime();

    mTCBGMPannel.setBgmDuration(mBgmEditInfo.getInfo().duration);

    mTCBGMPannel.setVideoVolume(mBgmEditInfo.getVideoVolume());
    mTCBGMPannel.setBgmVolume(mBgmEditInfo.getBgmVolume());
    mTCBGMPannel.setCutRange(startTime, endTime);
  }


  private boolean checkBgmValid(MusicPOJO musicPOJO) {
    // Loads the track into the editor as a side effect. Returns true only when setBGM gives 0.
    // musicPOJO must not be null.
    int result = TCVideoEditerWrapper
      .getInstance().getEditer()
      .setBGM(musicPOJO.file);

    if (result != 0) {
      if (result == -1001) {//视频没有音轨
        DialogUtil.showDialog(
          mEditerActivity,
          "添加背景音乐失败",
          "视频本身无声音目前不支持添加背景音乐",
          null
        );
      } else {
        DialogUtil.showDialog(
          mEditerActivity,
          "视频编辑失败",
          "背景音仅支持MP3格式或M4A音频",
          null
        );
      }
    }

    return result == 0;
  }

  public void hide() {
    //相关的状态再隐藏也要保留
    mTCBGMPannel.setVisibility(View.GONE);
  }

  /**
   * 将对象中的信息设置给编辑器
   *
   * @param editInfo
   */
  public void setVideoEditerPara(BgmEditInfo editInfo) {
    long endTime = editInfo.getEndTime();
    long startTime = editInfo.getStartTime();

    TXVideoEditer editer = TCVideoEditerWrapper.getInstance().getEditer();
    // Applies the cut range first, then the BGM volume, then the original video volume.
    editer.setBGMStartTime(startTime, endTime);
    editer.setBGMVolume(editInfo.getBgmVolume());
    editer.setVideoVolume(editInfo.getVideoVolume());
  }

  @Override
  public void onMicVolumeChanged(float volume) {
    Log.e(TAG, "onMicVolumeChanged=volume=" + volume);
    TCVideoEditerWrapper.getInstance().getEditer().setVideoVolume(volume);
    mBgmEditInfo.setVideoVolume(volume);
  }

  @Override
  public void onBGMVolumChanged(float volume) {
    Log.e(TAG, "onBGMVolumChanged=volume=" + volume);
    TCVideoEditerWrapper.getInstance().getEditer().setBGMVolume(volume);
    mBgmEditInfo.setBgmVolume(volume);
  }

  @Override
  public void onBGMTimeChanged(long startTime, long endTime) {
    Log.e(TAG, "onBGMTimeChanged=startTime=" + startTime + ",endTime=" + endTime);
    // Updates the panel, the editor and the stored range together so they stay consistent after
    // the panel is hidden and shown again.
    mTCBGMPannel.updateBGMStartTime(startTime);
    //设置裁剪的位置
    TCVideoEditerWrapper.getInstance().getEditer().setBGMStartTime(startTime, endTime);
    mBgmEditInfo.setStartTime(startTime);
    mBgmEditInfo.setEndTime(endTime);
  }

  @Override
  public void onClickReverb(int pos) {
  }

  @Override
  public void onClickVoiceChanger(int pos) {
  }

  @Override
  public void onClickReplace() {
    Log.e(TAG, "onClickReplace==");
  }

  @Override
  public void onClickDelete() {
    Log.e(TAG, "onClickDelete==");
    hide();
    // Hides first, then tells the activity the music edit ended without confirmation.
    mEditerActivity.onMusicCutComplete(false);
  }

  @Override
  public void onClickConfirm() {
    Log.e(TAG, "onClickConfirm==");
    hide();
    //点击完成后，处理确认事件
    mEditerActivity.onMusicCutComplete(true);
  }
}
