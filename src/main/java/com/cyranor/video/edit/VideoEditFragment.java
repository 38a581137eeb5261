/*
 * Previews a video through a filter pipeline on a TextureFitView and keeps three players in step:
 * the preview renderer (editPlayer), the pipeline's VideoPlayer (filterPlayer) and a looping
 * MediaPlayer for background music. startPlayback, resumePlayback, pausePlayback and seekTo drive
 * all three together, and the music always restarts at musicStartOffset. Users can trim the music
 * start, overlay up to ten time-ranged stickers and pick filters. Export builds a second renderer
 * that copies the preview effects, renders offscreen on a worker thread and sends progress through
 * progressHandler, whose final message opens the publish screen. setSourcePaths must run before
 * onActivityCreated, because the preview thread returns early when videoFilePath is null.
 */
package com.cyranor.video.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cyranor.filterlibrary.edit.MediaEditor;
import com.cyranor.filterlibrary.edit.VideoEditBuilder;
import com.cyranor.filterlibrary.edit.filter.MvFilter;
import com.cyranor.filterlibrary.edit.pipeline.FilterPipeline;
import com.cyranor.filterlibrary.edit.pipeline.FrameInfo;
import com.cyranor.filterlibrary.edit.offscreen.OffscreenVideo;
import com.cyranor.filterlibrary.edit.render.EditRenderer;
import com.cyranor.filterlibrary.edit.render.VideoPlayer;
import com.cyranor.filterlibrary.edit.render.VideoRenderer;
import com.cyranor.filterlibrary.edit.segment.TimeSegment;
import com.cyranor.filterlibrary.edit.utils.FitViewHelper;
import com.cyranor.filterlibrary.edit.view.TextureFitView;
import com.cyranor.filterlibrary.glfilter.dynamiccolor.AnimationResource;
import com.cyranor.filterlibrary.glfilter.mv.playback.MovieCallback;
import com.cyranor.filterlibrary.glfilter.resource.MergeResourceParser;
import com.cyranor.filterlibrary.glfilter.resource.MergeResourceReader;
import com.cyranor.filterlibrary.glfilter.resource.ResourceDir;
import com.cyranor.filterlibrary.glfilter.resource.ResourceExtractor;
import com.cyranor.filterlibrary.glfilter.resource.ResourceLoader;
import com.cyranor.filterlibrary.glfilter.resource.ResourceManager;
import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceItem;
import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceType;
import com.cyranor.utilslibrary.utils.FileUtils;
import com.cyranor.utilslibrary.utils.PermissionUtils;
import com.cyranor.utilslibrary.utils.TimeFormatter;
import com.cyranor.utilslibrary.view.BaseImageView;
import com.cyranor.video.R;
import com.cyranor.video.adapter.FilterAdapter;
import com.cyranor.video.activity.VideoPublishActivity;
import com.cyranor.video.dialog.BackPressedTipDialog;
import com.cyranor.video.utils.DurationBucket;
import com.cyranor.video.widget.MusicWaveCutView;
import com.cyranor.video.widget.SquareProcessView;
import com.cyranor.video.widget.StickerPopup;
import com.cyranor.video.widget.StickerView;
import com.cyranor.video.widget.VideoEditView;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jallalix.video.analytics.AnalyticsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import netlib.AppPaths;
import netlib.DownloadTask;
import netlib.model.entity.BaseEntity;
import netlib.model.entity.FilterInfo;
import netlib.model.entity.StickerInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling clicks, the fragment is the download listener for filter templates: onDone
 * registers a finished download as a resource and onReady loads it into the preview renderer.
 */
public class VideoEditFragment extends Fragment implements View.OnClickListener,
        DownloadTask.DownloadListener {

    /**
     * Inflated in onCreateView and cleared in onDestroyView; onActivityCreated looks up every view
     * through it, so those lookups only work between those two calls.
     */
    private View rootView;

    // 播放器父布局
    private CardView playerCard;
    // 视频预览播放控件
    private TextureFitView playerView;

    // 预览时的播放按钮
    private ImageView playButton;
    // 贴纸容器
    FrameLayout editContent;
    // 子布局
    private FrameLayout subBottomLayout;
    // 底部
    private View bottomLayout;

    // 音量控制条
    private SeekBar volumeSeekBar;

    // 音乐剪切容器
    private View musicCutView;

    // 当前时间
    private TextView currentTimeText;
    // 音乐时长
    private TextView durationText;
    // 音乐裁剪控件
    private MusicWaveCutView musicWaveCutView;

    // 音乐裁剪的回调
    private MusicWaveCutView.OnDragListener waveDragListener = new MusicWaveCutView.OnDragListener() {
        // Fired while the wave view is dragged; only the current-time label is updated and
        // playback is left alone.
        @Override
        public void onDrag(int position) {
            currentTimeText.setText(TimeFormatter.formatTime(position));
        }

        // val is multiplied by 1000 into the millisecond offset, so 12.5 becomes 12500 ms;
        // seekTo(0) then moves the music to that offset and the video back to its start, so the
        // two begin together again.
        @Override
        public void onDrag(float val) {
            musicStartOffset = val * 1000;
            seekTo(0);
        }
    };

    // 音乐播放器
    private MediaPlayer musicPlayer;
    // 音频焦点管理
    private AudioManager audioManager;

    /**
     * Cached in onAttach and nulled in onDetach; the preview thread's prepared callback reads it
     * to skip UI work once the fragment has been detached.
     */
    private Activity activity;

    public static VideoEditFragment newInstance() {
        return new VideoEditFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() already returns the host here, so the cached reference stays valid for
        // background callbacks until onDetach.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the container adds the view itself.
        rootView = inflater.inflate(R.layout.fragment_temp_video_edit, container, false);
        return rootView;
    }

    /**
     * Binds every view, then starts the preview last, because initVideoPlayer renders into
     * playerView and must find it already assigned.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check makes audio focus be requested only once per fragment; releaseResources
        // abandons it and nulls the manager.
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        progressDialog = rootView.findViewById(R.id.rl_dialog_progress);
        mainContent =  rootView.findViewById(R.id.mainContent);
        squareProcessBg = rootView.findViewById(R.id.sqareProcessbg);
        squareProcess = rootView.findViewById(R.id.sqareProcess);
        // Returning true swallows every touch while the export overlay is showing, so nothing
        // underneath can be tapped during rendering.
        progressDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        playerCard = rootView.findViewById(R.id.layout_player);
        playerView = rootView.findViewById(R.id.video_player_view);
        editContent = rootView.findViewById(R.id.rl_content_edit);

        playerView.setOnClickListener(this);
        playButton = rootView.findViewById(R.id.iv_video_play);
        playButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(videoPath)) {
            setVideoPath(videoPath);
        }

        rootView.findViewById(R.id.btn_edit_back).setOnClickListener(this);
        rootView.findViewById(R.id.music_icon).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_stickers).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_next).setOnClickListener(this);

        // 子布局
        subBottomLayout = rootView.findViewById(R.id.layout_sub_bottom);
        // 底部布局
        bottomLayout = rootView.findViewById(R.id.layout_bottom);

        // Runs on its own thread and returns at once when setSourcePaths has not supplied
        // videoFilePath.
        initVideoPlayer();
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * When squareProcess does not report itself incomplete, playback restarts from the beginning
     * (music from musicStartOffset) and the export overlay is hidden; resumeTime feeds the
     * edit-time bucket in goToPublish.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!squareProcess.isIncomplete()) {
            startPlayback();
            progressDialog.setVisibility(View.GONE);
        }
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also shows the play button so the user can restart manually.
        pausePlayback();
    }

    /**
     * Any open sticker panel is closed before the dialog appears; confirming finishes the host
     * activity and cancelling does nothing.
     */
    public void showExitDialog() {
        exitStickerEditMode();
        new BackPressedTipDialog(getContext(), new BackPressedTipDialog.BackPressedListener() {
            @Override
            public void onConfirm() {
                getActivity().finish();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Releases the players and audio focus, deletes the source video file given to setSourcePaths,
     * releases the last offscreen render, and clears every queued message and runnable on
     * progressHandler, which also stops the sticker animation loop.
     */
    @Override
    public void onDestroy() {
        releaseResources();
        FileUtils.deleteFile(videoFilePath);
        if (offscreenVideo != null) {
            offscreenVideo.release();
            offscreenVideo = null;
        }
        progressHandler.removeCallbacksAndMessages(null);
        filterPlayer = null;
        super.onDestroy();
    }

    /**
     * exitStickerEditMode runs for every click, so tapping anything while the sticker picker is
     * open closes that panel first.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        exitStickerEditMode();
        if (id == R.id.video_player_view || id == R.id.iv_video_play) {
            // While a sticker's time range is being edited the timeline drives playback, so the
            // play toggle is ignored.
            if (timeEditing) {
                return;
            }
            if (editPlayer != null) {
                if (editPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        } else if (id == R.id.btn_edit_back) {
            showExitDialog();
        } else if (id == R.id.music_icon) {
            changeMusic();
        } else if (id == R.id.btn_edit_stickers) {
            AnalyticsHelper.onEventWithParams(getContext(), "nsq_changeTopaster_click", "name",
                    VideoSignatureCollect.getTemplateName());
            showStickerPicker();
        } else if (id == R.id.btn_edit_next) {
            goToPublish();
        } else if (id == R.id.iv_cut_music_save) {
            // Hiding the cut panel commits the chosen offset into musicClip.
            showMusicCut(false);
        }
    }

    //================================ sub bottom view =====================================
    /**
     * 移除子布局UI
     */
    private void hideSubPanel() {
        subBottomLayout.removeAllViews();
        subBottomLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        timeEditing = false;
    }

    //============================ change music ============================
    // 音乐切换
    private MusicChangeListener musicChangeListener;

    /**
     * 音乐切换的回调接口
     */
    public interface MusicChangeListener {
        void onMusicChange();
    }

    public void setMusicChangeListener(MusicChangeListener listener) {
        this.musicChangeListener = listener;
    }

    /**
     * 点击了切换音乐
     */
    private void changeMusic() {
        // The video keeps playing; only the music is paused until the listener's side supplies new
        // music.
        AnalyticsHelper.onEvent(getContext(), "yy_changemusic_click");
        hideSubPanel();
        if (musicChangeListener != null) {
            musicChangeListener.onMusicChange();
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
        }

    }

    // 音乐裁剪
    private void showMusicCut(boolean visible) {
        if (visible && musicPath != null) {
            if (musicCutView == null) {
                musicCutView = LayoutInflater.from(activity).inflate(R.layout.view_music_cut, null);
                musicCutView.findViewById(R.id.iv_cut_music_save).setOnClickListener(this);
                currentTimeText = musicCutView.findViewById(R.id.tv_audio_current);
                durationText = musicCutView.findViewById(R.id.tv_audio_duration);
                musicWaveCutView = musicCutView.findViewById(R.id.wave_cut_view);
                musicWaveCutView.setOnDragListener(waveDragListener);
                if (musicPath != null) {
                    musicWaveCutView.setMax((int) musicDuration);
                    musicWaveCutView.setProgress(0);
                    // The video length is taken in seconds and capped by musicDuration, then
                    // multiplied by waveRepeatCount: a 15 s video with a repeat count of 2 selects
                    // a span of 30.
                    int videoCount = editPlayer.getPlayer().getDuration() / 1000;
                    int selectCount = videoCount > musicDuration ? (int) musicDuration : videoCount;
                    musicWaveCutView.setSelectedCount(waveRepeatCount * selectCount);
                    durationText.setText(TimeFormatter.formatTime((int) musicDuration));
                } else {
                    musicWaveCutView.setMax(50);
                    musicWaveCutView.setProgress(0);
                }
            }
            subBottomLayout.removeAllViews();
            subBottomLayout.addView(musicCutView);
            subBottomLayout.setVisibility(View.VISIBLE);
        } else {
            if (musicPath != null) {
                createMusicClip();
            }
            hideSubPanel();
        }
    }

    // 点击下一处理
    private void goToPublish() {
        hideSubPanel();
        AnalyticsHelper.onEvent(getContext(), "yy_endTovideo_click");
        AnalyticsHelper.onEventWithParams(getContext(), "nsq_endTovideo_click", "name",
                VideoSignatureCollect.getTemplateName());
        long showTime = (SystemClock.elapsedRealtime() - resumeTime) / 1000;
        String time = DurationBucket.rangeOf(showTime);
        AnalyticsHelper.onEventWithParams(getContext(), "nsq_redactTime", "time", time);
        pausePlayback();
        exportVideo();
    }

    /**
     * A restart rather than a resume: music jumps back to musicStartOffset and the filter player
     * to 0. Each player is null-checked, so a call before the preview is ready only hides the play
     * button.
     */
    private void startPlayback() {
        if (editPlayer != null) {
            editPlayer.play();
        }
        if (musicPlayer != null) {
            musicPlayer.seekTo((int) musicStartOffset);
            musicPlayer.start();
        }
        if (filterPlayer != null) {
            filterPlayer.seekTo(0);
            filterPlayer.start();
        }
        playButton.setVisibility(View.GONE);
    }

    /**
     * Continues every player from where it stopped and restarts the sticker loop, which hides
     * stickers outside their time ranges while the video plays.
     */
    private void resumePlayback() {
        if (editPlayer != null) {
            editPlayer.play();
        }
        if (musicPlayer != null) {
            musicPlayer.start();
        }
        if (filterPlayer != null) {
            filterPlayer.start();
        }
        playButton.setVisibility(View.GONE);
        startStickerAnimation();
    }

    /**
     * The music is always sent to musicStartOffset whatever timeMs is, because the music clip is
     * meant to begin with the video; only the video goes to timeMs.
     */
    private void seekTo(long timeMs) {
        if (musicPlayer != null) {
            musicPlayer.seekTo((int) musicStartOffset);
        }
        if (editPlayer != null) {
            editPlayer.seekTo((int)timeMs);
        }
    }

    /**
     * Pauses all three players and shows the play button; the sticker loop notices that the player
     * stopped on its next tick and ends itself.
     */
    private void pausePlayback() {
        if (editPlayer != null) {
            editPlayer.pause();
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        playButton.setVisibility(View.VISIBLE);
        if (filterPlayer != null) {
            filterPlayer.pause();
        }
    }

    //======================================   音乐相关设置  ===========================================
    private String musicPath;         // 音乐路径
    /**
     * Set by applyMusic and used for the wave view's maximum and labels, and compared with the
     * video length in seconds.
     */
    private long musicDuration;    // 音乐总时长
    /**
     * Built by createMusicClip and passed to the export builder; it stays null when there is no
     * music player.
     */
    private TimeSegment musicClip;    // 音乐剪切片段
    /**
     * The point in the music, in ms, at which playback and the exported clip start.
     */
    float musicStartOffset;   // 音乐开始位置（单位ms）

    private float videoVolume = 0.5f;
    /**
     * Applied to both channels of the music player in applyMusic.
     */
    private float musicVolume = 0.5f;

    /** 设置视频和音乐路径 */
    public void setSourcePaths(String videoPath, String musicPath) {
        this.videoFilePath = videoPath;
        if (!TextUtils.isEmpty(musicPath) && new File(musicPath).exists()) {
            this.musicPath = musicPath;
        }
    }

    // 设置音乐
    public void applyMusic(String musicPath, long audioDuration) {
        this.musicPath = musicPath;
        this.musicDuration = audioDuration;
        musicStartOffset = 0f;
        startMusicPlayer();
        seekTo(0);
        resumePlayback();
        musicPlayer.setVolume(musicVolume, musicVolume);
        // 音量调控
        if (volumeSeekBar != null) {
            volumeSeekBar.setMax(100);
            volumeSeekBar.setProgress((int) (musicVolume * 100));
        }
        // 音乐的选择宽度
        int videoTime = editPlayer.getPlayer().getDuration() / 1000;
        if (videoTime > 0 && videoTime < musicDuration) {
            // For example 120 of music against a 15 s video gives 120 / 4 / 15 = 2; any result of
            // 1 or less is kept at 1.
            waveRepeatCount = (int) (musicDuration / 4L / videoTime);
            if (waveRepeatCount <= 1) {
                waveRepeatCount = 1;
            }
            // The cut view exists only after the panel has been shown once, so on first use these
            // values are set during inflation in showMusicCut instead.
            if (musicWaveCutView != null) {
                musicWaveCutView.setMax((int) musicDuration);
                musicWaveCutView.setProgress(0);
                musicWaveCutView.setSelectedCount(waveRepeatCount * videoTime);
                durationText.setText(TimeFormatter.formatTime((int) musicDuration));
            }
            showMusicCut(true);
        } else {
            showMusicCut(false);
        }
    }

    // 启动音乐播放
    private void startMusicPlayer() {
        if (TextUtils.isEmpty(musicPath)) {
            return;
        }
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
        } else {
            musicPlayer.reset();
        }
        try {
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            musicPlayer.setDataSource(musicPath);
            musicPlayer.setLooping(true);
            musicPlayer.prepare();
            musicPlayer.start();
        } catch (IOException e) {
            // On an IOException the trace is printed and the player stays unprepared; later start
            // and seek calls are not guarded against that.
            e.printStackTrace();
        }
    }

    /**
     * The source video path: it feeds the preview, the export and the thumbnails, and is deleted
     * in onDestroy.
     */
    private String videoFilePath;    // 待剪裁的视频路径
    String videoPath;
    RelativeLayout progressDialog;
    ImageView squareProcessBg;
    SquareProcessView squareProcess;
    private long resumeTime;
    private View mainContent;

    /**
     * Assigned from the pipeline's prepared callback and nulled in onDestroy; it is restarted and
     * paused alongside the preview renderer.
     */
    VideoPlayer filterPlayer;
    private FilterPipeline videoEditorSession;
    /**
     * The preview renderer; filters are applied to it, and export copies its effects into a new
     * renderer.
     */
    private EditRenderer renderer;

    /**
     * The session's renderer cast to VideoRenderer; its player supplies durations and positions
     * for music trimming, stickers and the timeline.
     */
    private VideoRenderer editPlayer;   // 页面的视频播放器

    private MvFilter mvFilter;
    /**
     * In ms, read from the player each time a sticker is added; previewStickers compares against
     * it.
     */
    private int videoDuration;
    private List<Long> frameTimes;
    /**
     * How many video lengths the wave view selects; applyMusic sets it and it is never below 1.
     */
    private int waveRepeatCount = 1;

    // 初始化视频播放器
    private void initVideoPlayer() {
        new Thread() {
            @Override
            public void run() {
                if (videoFilePath == null) {
                    return;
                }
                renderer = new EditRenderer(getActivity().getApplicationContext());
                videoEditorSession = MediaEditor.openForPreview(Uri.fromFile(new File(videoFilePath)))
                        .setRenderer(renderer)
                        .setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(VideoPlayer player) {
                                filterPlayer = player;
                                // Looping is off so the completion callback fires and rewinds
                                // everything to 0 with the play button showing.
                                filterPlayer.setLooping(false);
                                Log.e("VideoFilterActivity", "onPrepared");
                                startPlayback();
                                // The activity is read once into a local so a detach on the UI
                                // thread cannot null it between the check and the use.
                                Activity host = activity;
                                if (host == null) {
                                    return;
                                }
                                host.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mainContent != null) {
                                            // The video size can only be fitted once mainContent
                                            // has been measured; if its size is still zero, the
                                            // fit waits for the next global layout and the
                                            // listener removes itself so it runs only once.
                                            if (mainContent.getWidth() > 0 && mainContent.getHeight() > 0) {
                                                adjustVideoLayout();
                                            } else {
                                                // 等待布局完成后再调整播放器大小
                                                mainContent.getViewTreeObserver().addOnGlobalLayoutListener(
                                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                                            @Override
                                                            public void onGlobalLayout() {
                                                                mainContent.getViewTreeObserver()
                                                                        .removeOnGlobalLayoutListener(this);
                                                                adjustVideoLayout();
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                });
                            }
                        })
                        .setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(VideoPlayer player) {
                                Log.e("VideoFilterActivity", "onCompletion");
                                pausePlayback();
                                seekTo(0L);
                            }
                        })
                        .into(playerView);
                // startPlayback in the prepared callback null-checks every player, so a callback
                // arriving before these assignments skips only the players not yet set.
                startMusicPlayer();
                editPlayer = (VideoRenderer) videoEditorSession.getRenderer();
                for (FrameInfo filter : videoEditorSession.getFilters()) {
                    if (filter instanceof MvFilter) {
                        mvFilter = (MvFilter) filter;
                    }
                }
            }
        }.start();
    }

    /**
     * 视频导出合成
     */
    void exportVideo() {
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10086);
        } else {
            progressDialog.setVisibility(View.VISIBLE);
            updateCoverLayout();
            new Thread() {
                @Override
                public void run() {
                    // Covers the case where the cut panel was never closed; with no music player
                    // createMusicClip leaves musicClip null.
                    if (musicClip == null) {
                        createMusicClip();
                    }
                    final EditRenderer renderer = new EditRenderer(getActivity().getApplicationContext());
                    final List<MovieCallback> callbacks = new ArrayList<>();
                    // The export renderer takes over the preview's effects; every MovieCallback
                    // delivered through the callback is collected so the render listener can
                    // forward time, crop and size events to it.
                    renderer.shareEffectsFrom(VideoEditFragment.this.renderer, new EditRenderer.Callback() {
                        @Override
                        public void onResult(Object data) {
                            if (data instanceof MovieCallback) {
                                callbacks.add((MovieCallback) data);
                            }
                        }
                    });
                    // The on-screen stickers, with their positions and time ranges, go to the
                    // export renderer.
                    if (stickers != null && stickers.size() > 0) {
                        renderer.setImageList(stickers);
                    }
                    final String outputFile = FileUtils.getOutputPath(getActivity(), ".mp4");
                    VideoEditBuilder builder = MediaEditor.open(Uri.fromFile(new File(videoFilePath)), musicClip)
                            .setRenderer(renderer);
                    builder.save(outputFile, new OffscreenVideo.VideoRenderListener() {
                        @Override
                        public void onTimeUpdated(long startTime, long duration) {
                            for (MovieCallback callback : callbacks) {
                                callback.onTimeUpdate(startTime, duration);
                            }
                            // 设置时间段
                            renderer.setTimeRange(startTime, duration);
                            // Export progress follows the frame's time; 100 is the saved path's message.
                            progressHandler.sendEmptyMessage((int) (startTime * 99 / Math.max(duration, 1)));
                        }

                        @Override
                        public void onRectChanged(RectF rect, int rotation) {
                            for (MovieCallback callback : callbacks) {
                                callback.onCropRotate(rect, rotation);
                            }
                        }

                        @Override
                        public void onVideoSizeChanged(int width, int height, int rotation) {
                            for (MovieCallback callback : callbacks) {
                                callback.onSizeChanged(width, height, rotation);
                            }
                        }

                        @Override
                        public void onVideoRendered(OffscreenVideo movie) {
                            // Kept so onDestroy can release the last offscreen render.
                            offscreenVideo = movie;
                        }
                    });
                    // The saved path is read right after save returns; an empty one falls back to
                    // the unedited source path and a failure event is logged.
                    String savedPath = builder.getSavedPath();
                    String resultPath = TextUtils.isEmpty(savedPath) ? videoFilePath : savedPath;
                    if (TextUtils.isEmpty(savedPath)) {
                        AnalyticsHelper.onEventWithParams(getContext(), "nsq_endTovideoSucc", "name", VideoSignatureCollect.getTemplateName());
                        AnalyticsHelper.onEventWithParams(getContext(), "yy_endTovideoSucc", "statu", "fail");
                    }

                    // what 100 both fills the progress bar and carries the result path, which
                    // tells the handler to open the publish screen.
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = resultPath;
                    progressHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * dp转px
     * @param context  上下文
     * @param val  dp值
     * @return px值
     */
    int dpToPx(Context context, float val) {
        return (int) (val * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 是否为竖屏视频
    boolean verticalVideo;

    /**
     * 调整视频大小   ---调整三个部分，播放器卡片布局，编辑布局，播放器布局
     */
    public void adjustVideoLayout() {
        int width = mainContent.getWidth();
        int height = mainContent.getHeight();
        int videoWidth = editPlayer.getVideoWidth();
        int videoHeight = editPlayer.getVideoHeight();

        int panelHeight = dpToPx(getContext(), 60);
        if (videoWidth > 0 && videoHeight > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerView.getLayoutParams();
            FrameLayout.LayoutParams cardlayoutParams = (FrameLayout.LayoutParams) playerCard.getLayoutParams();
            FrameLayout.LayoutParams editlayoutParams = (FrameLayout.LayoutParams) editContent.getLayoutParams();
            // Portrait: fill the width if the scaled height overflows the free height, otherwise
            // fill the height and centre by a negative left margin. In a 1080x1920 area with a 180
            // px strip, a 720x1280 video gets 1080/0.5625 = 1920 > 1740, so it becomes 1080x1920.
            if (videoWidth < videoHeight) {
                verticalVideo = true;
                playerCard.setRadius(4 * getResources().getDisplayMetrics().density);
                float scaleFactor = (float)videoWidth / videoHeight;
                float factorHeight = width / scaleFactor;
                float playerHeight = height - panelHeight;
                if (factorHeight > playerHeight) {
                    layoutParams.width = width;
                    layoutParams.height = (int) factorHeight;
                } else {
                    // For a 1000x1100 video in the same area, 1740 * 0.909 gives 1582 px wide, so
                    // both the player and the sticker layer shift left by (1582 - 1080) / 2 = 251
                    // px.
                    float factorWidth = playerHeight * scaleFactor;
                    int leftMargin = -(int) Math.max((factorWidth - width) / 2f, 0);
                    layoutParams.leftMargin = leftMargin;
                    layoutParams.width = (int) factorWidth;
                    layoutParams.height = (int) playerHeight;
                    editlayoutParams.leftMargin = leftMargin;
                }
                cardlayoutParams.topMargin = 0;
            } else {
                verticalVideo = false;
                layoutParams.width = width;
                // Landscape fills the width: 1920x1080 in 1080x1920 gives 1080 * 1080 / 1920 = 607
                // px high, and a third of the 1313 px left over, 437 px, goes above the card.
                layoutParams.height = width * videoHeight / videoWidth;
                int diff = height - layoutParams.height;
                cardlayoutParams.topMargin = diff * 1 / 3;
            }
            // The sticker layer takes the player's exact size, and addSticker sizes new stickers
            // from it, so sticker positions line up with the video.
            editlayoutParams.width = layoutParams.width;
            editlayoutParams.height = layoutParams.height;
            // The orientation is stored both globally and in verticalVideo, which
            // updateCoverLayout reads to shape the export overlay.
            VideoSignatureCollect.setVertical(verticalVideo);
            playerCard.setLayoutParams(cardlayoutParams);
            playerView.setLayoutParams(layoutParams);
            editContent.setLayoutParams(editlayoutParams);
        }
    }

    /**
     * The music player is nulled after release, but editPlayer is not, so later null checks on it
     * still pass.
     */
    private void releaseResources() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
        if (editPlayer != null) {
            editPlayer.release();
        }
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Clips the music from musicStartOffset to no longer than the video: a 15000 ms video, 180000
     * ms track and 170000 ms offset give a 10000 ms clip. An offset at or past the track end is
     * reset to 0.
     */
    private void createMusicClip() {
        if (musicPlayer == null) {
            return;
        }
        float videoDuration = editPlayer.getPlayer().getDuration();
        if (musicStartOffset >= musicPlayer.getDuration()) {
            musicStartOffset = 0;
        }
        float musicDuration = musicPlayer.getDuration() - musicStartOffset;
        if (musicDuration > videoDuration) {
            musicDuration = videoDuration;
        }
        musicClip = new TimeSegment(musicPath, musicStartOffset, musicDuration);
    }

    /**
     * Sizes the export overlay and its progress square to match the video's orientation and shows
     * the video's frame behind them with progress at 0.
     */
    private void updateCoverLayout() {
        int containerX = getResources().getDisplayMetrics().widthPixels;
        int containerY = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) squareProcessBg.getLayoutParams();
        RelativeLayout.LayoutParams processParams = (RelativeLayout.LayoutParams) squareProcess.getLayoutParams();
        int padding = 0;
        if (verticalVideo) {
            padding = FitViewHelper.dpToPx(getContext(), 84);
            bgParams.width = (containerX - padding * 2);
            // Portrait uses 84 dp side padding, a 9:16 tall box, and puts a fifth of the remaining
            // height above it.
            bgParams.height = bgParams.width * 16 / 9;
            bgParams.topMargin = (containerY - bgParams.height) / 5;
            bgParams.rightMargin = padding;
            bgParams.leftMargin = padding;
            processParams.width = bgParams.width;
            processParams.height = bgParams.height;
            processParams.topMargin = bgParams.topMargin;
            processParams.rightMargin = processParams.leftMargin = bgParams.rightMargin;
        } else {
            padding = FitViewHelper.dpToPx(getContext(), 25);
            bgParams.width = (containerX - padding * 2);
            bgParams.height = bgParams.width * 9 / 16;
            // Landscape uses a 16:9 box and puts 11/46 of the remaining height above it: with 75
            // px padding on a 1080x2340 screen, 930x523 gives (2340 - 523) * 11 / 46 = 434.
            bgParams.topMargin = (containerY - bgParams.height) * 11 / (5 + 3 + 15 + 23);
            bgParams.rightMargin = padding;
            bgParams.leftMargin = padding;
            processParams.width = bgParams.width;
            processParams.height = bgParams.height;
            processParams.topMargin = bgParams.topMargin;
            processParams.rightMargin = processParams.leftMargin = bgParams.rightMargin;
        }

        squareProcessBg.setLayoutParams(bgParams);
        squareProcess.setLayoutParams(processParams);
        squareProcess.setCurrentPogress(0);
        // Memory and disk caching are skipped and the full-size image is requested, so the frame
        // loaded comes from the current file at videoFilePath.
        Glide.with(getContext().getApplicationContext()).asBitmap().load(videoFilePath)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontAnimate()
                        .signature(MagicPhotoToolFragment.signatureKey)).into(squareProcessBg);

    }

    // 视频合成进度
    final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after detach are dropped, so a late export result neither starts
            // an activity nor shows a toast.
            if (getActivity() == null) {
                return;
            }
            if (msg.what <= 100) {
                squareProcess.setCurrentPogress(msg.what);
            }
            // Only the 100 message carries a path; a null path shows a toast instead of opening
            // the publish screen.
            if (msg.what >= 100) {
                String saveFileName = (String) msg.obj;
                if (saveFileName != null) {
                    AnalyticsHelper.onEventWithParams(getContext(), "yy_endTovideoSucc", "statu", "succ");
                    AnalyticsHelper.onEventWithParams(getContext(), "nsq_endTovideoSucc", "name", VideoSignatureCollect.getTemplateName());

                    Intent intent = new Intent(getActivity(), VideoPublishActivity.class);
                    intent.putExtra("videoPath", saveFileName);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "渲染失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    OffscreenVideo offscreenVideo;

    // ================================ 贴纸编辑 ===========================================
    private StickerView selectedSticker;   // 当前贴纸
    /**
     * True while the sticker time editor is open; it blocks the play toggle and is cleared in
     * hideSubPanel.
     */
    boolean timeEditing;
    private long stickerStartTime;
    /**
     * Set when a sticker is added or selected; the time editor only writes range changes back to a
     * sticker while it is true.
     */
    private boolean stickerChanged;

    /**
     * Holds the stickers in the order they were added; the animation loop, the timeline and the
     * export renderer all read it.
     */
    private ArrayList<BaseImageView> stickers = new ArrayList<>();
    StickerPopup stickerDialog;
    /**
     * True only while the sticker picker fills the sub panel.
     */
    boolean stickerEditMode;

    /**
     * Ignores the request when ten stickers already exist, when frame is zero or less, or when the
     * name is empty. Frames are read through a MergeResourceReader built from the two file names
     * parsed in res/stickerName; a failed init leaves the reader null, so a single-frame sticker
     * gets no bitmap.
     */
    private void addSticker(final String res, String stickerName,int frame) {
        if (stickers.size() >= 10) {
            Toast.makeText(getContext(), "贴纸的数量不能超过10个", Toast.LENGTH_SHORT).show();
            return;
        }
        if (frame <= 0 || TextUtils.isEmpty(stickerName)) {
            return;
        }
        stickerChanged = true;
        final StickerView sticker = new StickerView(getContext());

        sticker.parentHeight = editContent.getHeight();
        sticker.parentWidth = editContent.getWidth();
        sticker.setSize(editContent.getWidth(), editContent.getHeight());
        String stickerPath = res + "/" + stickerName;
        try {
            Pair<String, String> fileNames = MergeResourceParser.parse(stickerPath);
            MergeResourceReader mergeReader = null;
            if (fileNames != null) {
                mergeReader = new MergeResourceReader(
                        stickerPath + '/' + fileNames.first,
                        stickerPath + '/' + fileNames.second);
            }
            if (mergeReader != null) {
                try {
                    mergeReader.init();
                } catch (IOException e) {
                    mergeReader = null;
                    Log.e("VideoEditFragmentC", "init merge res reader failed", e);
                }
            }
            if (frame==1) {
                if (mergeReader != null) {
                    Bitmap bitmap = mergeReader.getBitmap(0);
                    sticker.setBitmap(bitmap);
                }
            } else {
                List<Bitmap> bitmaps = new ArrayList<>();
                for (int i=0; i<frame; i++) {
                    bitmaps.add(mergeReader.getBitmap(i));
                }
                sticker.setBitmaps(bitmaps);
                sticker.setGif(true);
                // Animated stickers show their middle frame while still: 8 frames show index 4.
                sticker.setBitmap(bitmaps.get(bitmaps.size()/2));
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return;
        }

        sticker.setPath(res);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Deleting also closes the time editor, because the editor works on the selected
                // sticker.
                stickers.remove(sticker);
                editContent.removeView(sticker);
                toggleStickerTimeEdit(false);
            }

            @Override
            public void onSelect(StickerView view) {
                // Tapping a sticker closes the picker, clears the edit frame on the previous
                // selection and marks the new one as selected.
                exitStickerEditMode();
                stickerChanged = true;
                selectedSticker.setInEdit(false);
                selectedSticker = view;
                selectedSticker.setInEdit(true);
                if(stickers!=null && stickers.size()>0){
                    int position = stickers.indexOf(selectedSticker);
                    if(position!=-1) {
                        stickers.get(position).setRotateDegree(selectedSticker.getRotateDegree());
                        stickers.get(position).setViewHeight(selectedSticker.getViewHeight());
                        stickers.get(position).setViewWidth(selectedSticker.getViewWidth());
                        stickers.get(position).setX(selectedSticker.getX());
                        stickers.get(position).setY(selectedSticker.getY());

                    }
                }

            }

            @Override
            public void onEditTime() {
                toggleStickerTimeEdit(true);
            }
        });
        videoDuration = editPlayer.getPlayer().getDuration();

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editContent.addView(sticker, layoutParams);

        // The range is stickerStartTime plus the video length, clamped to the video: with a start
        // of 0 and a 15000 ms video, the sticker lasts from 0 to 15000.
        long endTime = stickerStartTime + videoDuration;

        sticker.setStartTime(stickerStartTime);
        sticker.setEndTime(endTime > videoDuration ? videoDuration : endTime);
        sticker.setTimeStamp(System.currentTimeMillis());

        stickers.add(sticker);

        selectSticker(sticker);
        // Only a playing video restarts the visibility loop; a paused one leaves every sticker
        // visible.
        if (editPlayer != null && editPlayer.isPlaying()) {
            startStickerAnimation();
        }
    }

    /**
     * Only one sticker shows its edit frame at a time.
     */
    private void selectSticker(StickerView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * Hides the sub panel only when the picker had put it up, and leaves its child views in place
     * for the next showStickerPicker.
     */
    private void exitStickerEditMode() {
        if (stickerEditMode) {
            stickerEditMode = false;
            if (subBottomLayout.getVisibility() == View.VISIBLE) {
                subBottomLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The popup is created once. Picking an item runs a DownloadTask into the sticker directory;
     * when the file is ready it is extracted, its json file is read, and each stickerList entry
     * adds one sticker with its frame count and name.
     */
    private void showStickerPicker() {
        if (stickerDialog == null) {
            stickerDialog = new StickerPopup(activity);
            stickerDialog.setOnStickerSelectedListener(new StickerPopup.OnStickerSelectedListener() {
                @Override
                public void onStickerSelected(StickerInfo info, final int position) {
                    String stickerZipPath = AppPaths.STICKER_DIR + info.getUnzipFileName();
                    // Checked before the task runs, so the download event is logged only when the
                    // file was not already on disk.
                    final boolean downloaded = new File(stickerZipPath).exists();
                    new DownloadTask(getContext(), info, AppPaths.STICKER_DIR, new DownloadTask.DownloadListener() {
                        @Override
                        public void onReady(BaseEntity entity) {
                            String unzipDir = ResourceDir.getDir(getContext());
                            String unzipPath = entity.absFilePath;
                            String mergeResDir = unzipDir + "/" + entity.getUnzipFileName();
                            String unzipPathName = entity.getUnzipFileName();
                            ResourceExtractor.extract(unzipPath, unzipPathName, unzipDir);
                            File file = new File(unzipDir + File.separator + unzipPathName, "json");
                            String jsonStr = null;
                            try {
                                jsonStr = FileUtils.readString(new FileInputStream(file));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray array = jsonObject.getJSONArray("stickerList");
                                for (int i = 0; i<array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    int frames = object.getInt("frames");
                                    String stickerPic = object.getString("stickerName");
                                    object.getInt("duration");
                                    addSticker(mergeResDir, stickerPic, frames);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            if (!downloaded) {
                                AnalyticsHelper.onEventWithParams(getContext(), "nsq_Downpaster_click", "name", entity.name);
                            }
                            AnalyticsHelper.onEventWithParams(getContext(), "nsq_addpaster_click", "name", VideoSignatureCollect.getTemplateName() + "_" + entity.name);
                            // The popup's highlighted item is updated both on success and on
                            // failure.
                            stickerDialog.setCurrentIndex(position);
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onDone(BaseEntity entity) {
                        }

                        @Override
                        public void onFailed() {
                            stickerDialog.setCurrentIndex(position);
                        }
                    });
                }
            });
        }
        stickerEditMode = true;
        bottomLayout.setVisibility(View.GONE);
        subBottomLayout.removeAllViews();
        subBottomLayout.addView(stickerDialog.getView());
        subBottomLayout.setVisibility(View.VISIBLE);
    }

    VideoEditView videoEditView;
    TextView selectTimeText;
    View timeEditView;

    boolean firstTimeEdit;

    /**
     * Opening pauses everything, rewinds to 0 and hides the play button, because the timeline
     * drives playback from then on. The view is inflated once, but its listener and total time are
     * set again each time. selectedSticker must not be null here, since its range fills the label.
     */
    private void toggleStickerTimeEdit(boolean show) {
        if (show) {
            if (editPlayer != null) {
                if (editPlayer.isPlaying()) {
                    pausePlayback();
                }
                seekTo(0);
                playButton.setVisibility(View.GONE);
            }
            timeEditing = true;
            if (timeEditView == null) {
                firstTimeEdit = true;
                timeEditView = LayoutInflater.from(activity).inflate(R.layout.view_edit_sticker_time, null);
            }
            videoEditView = timeEditView.findViewById(R.id.videoedit);
            selectTimeText = timeEditView.findViewById(R.id.select_time);
            videoEditView.setOnSelectTimeChangeListener(new VideoEditView.OnSelectTimeChangeListener() {
                @Override
                public void onRangeChanged(long startTime, long endTime) {
                    if ((stickers == null || stickers.size() == 0)) {
                        return;
                    }
                    int indexOfSticker = -1;
                    if(stickerChanged) {
                        indexOfSticker = stickers.indexOf(selectedSticker);
                    }

                    if(indexOfSticker!=-1){
                        stickers.get(indexOfSticker).setStartTime(startTime);
                        stickers.get(indexOfSticker).setEndTime(endTime);
                    }

                    selectTimeText.setText("已选取贴纸的持续时间" + ((endTime - startTime) / 1000) + "s");
                }

                @Override
                public void onTouchStateChanged(boolean isDragging) {
                    // A drag plays the video so the user can watch the range, and releasing pauses
                    // it and shows every sticker again; exceptions from the players are swallowed.
                    if (isDragging && selectedSticker != null) {
                        selectedSticker.setInEdit(false);
                    }
                    try {
                        if (isDragging) {
                            resumePlayback();
                        } else {
                            pausePlayback();
                        }
                    } catch (Exception e){
                    }
                    if (!isDragging) {
                        for (int i = 0; i < stickers.size(); i++) {
                            stickers.get(i).setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onProgressChanged(long timeMs, boolean fromUser) {
                    if (!fromUser) {
                        try {
                            seekTo(timeMs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < stickers.size(); i++) {
                        BaseImageView sticker = stickers.get(i);
                        long startTime = sticker.getStartTime();
                        long endTime = sticker.getEndTime();
                        if (timeMs >= startTime && timeMs <= endTime) {
                            if(sticker.isAnimated()){
                                if( timeMs != 0){
                                    int frame = sticker.getFrameIndex();
                                    ((StickerView)sticker).updateBitmap(sticker.getBitmaps().get(frame));
                                    stickers.get(i).setFrameIndex(frame+1);
                                }
                                sticker.setVisibility(View.VISIBLE);
                            }else{
                                sticker.setVisibility(View.VISIBLE);
                            }
                        } else {
                            sticker.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onConfirm() {
                    videoEditView.removeSticker(selectedSticker);
                    toggleStickerTimeEdit(false);
                }

                @Override
                public void onTimeEditClick() {
                    toggleStickerTimeEdit(false);
                    AnalyticsHelper.onEventWithParams(getContext(), "nsq_pastertime_click", "name", VideoSignatureCollect.getTemplateName());

                }

                @Override
                public void onPreview() {
                    previewStickers();
                }

                @Override
                public int getCurrentPosition() {
                    if (editPlayer != null) {
                        return editPlayer.getPlayer().getCurrentPosition();
                    }
                    return 0;
                }
            });
            videoEditView.setTotalTime(videoDuration);
            subBottomLayout.removeAllViews();
            subBottomLayout.addView(timeEditView);
            subBottomLayout.setVisibility(View.VISIBLE);
            selectTimeText.setText("已选取贴纸的持续时间"
                    + ((selectedSticker.getEndTime() - selectedSticker.getStartTime()) / 1000) + "s");
            videoEditView.setSticker(selectedSticker);
            // The first time the editor is shown, the timeline refresh waits 500 ms; later
            // openings refresh it at once.
            if (firstTimeEdit) {
                // 首次展示时延迟刷新时间轴
                firstTimeEdit = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshTimeline();
                    }
                }, 500);
            } else {
                refreshTimeline();
            }
        } else {
            if (editPlayer != null) {
                if (editPlayer.isPlaying()) {
                    pausePlayback();
                }
                seekTo(0);
            }
            hideSubPanel();
        }
    }

    /**
     * Reads the duration in ms from the file's metadata and takes five evenly spaced times, scaled
     * by 1000 before being passed to the view: a 15000 ms video gives 0, 3000000, 6000000, 9000000
     * and 12000000. A missing duration throws a NumberFormatException, which the RuntimeException
     * catch handles.
     */
    public void refreshTimeline() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFilePath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int duration = Integer.valueOf(time);
            int count = 5;
            int interval = duration / count;
            frameTimes = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                frameTimes.add((long) (i * interval * 1000));
            }
            videoEditView.setFrames(frameTimes, videoFilePath);
            videoEditView.setStickers(stickers, selectedSticker, true);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // release() is called in finally so the retriever is freed even after a failure;
                // the multi-catch covers platform levels where release declares IOException.
                retriever.release();
            } catch (RuntimeException | java.io.IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns while stickerStartTime is not below videoDuration, for example when videoDuration is
     * still 0. Otherwise it hides the overlay stickers and lets the timeline view preview them
     * instead.
     */
    private void previewStickers() {
        if (stickerStartTime >= videoDuration) {
            return;
        }
        for (BaseImageView sticker : stickers) {
            sticker.setVisibility(View.GONE);
        }
        videoEditView.previewStickers(stickers);
    }

    // 开始播放动画
    private void startStickerAnimation() {
        if (editPlayer == null || stickers.size() <= 0) {
            return;
        }
        progressHandler.removeCallbacksAndMessages(null);
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                int currentPosition = editPlayer.getPlayer().getCurrentPosition();
                for (int i = 0; i < stickers.size(); i++) {
                    BaseImageView sticker = stickers.get(i);
                    long startTime = sticker.getStartTime();
                    long endTime = sticker.getEndTime();
                    if (currentPosition >= startTime && currentPosition <= endTime) {
                        if (sticker.isAnimated()) {
                            if (currentPosition != 0) {
                                int frame = sticker.getFrameIndex();
                                ((StickerView) sticker).updateBitmap(sticker.getBitmaps().get(frame));
                                stickers.get(i).setFrameIndex(frame + 1);
                            }
                            sticker.setVisibility(View.VISIBLE);
                        } else {
                            sticker.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sticker.setVisibility(View.GONE);
                    }
                }
                if (editPlayer.isPlaying()) {
                    progressHandler.postDelayed(this, 40);
                } else {
                    for (int i = 0; i < stickers.size(); i++) {
                        stickers.get(i).setVisibility(View.VISIBLE);
                    }
                    progressHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    /**
     * Only FilterInfo downloads are registered, under the modeFilter group with a fixed thumbnail.
     */
    @Override
    public void onDone(BaseEntity entity) {
        if (entity instanceof FilterInfo) {
            ResourceItem item = new ResourceItem(entity.name, entity.absFilePath,
                    ResourceType.FILTER, entity.getUnzipFileName(), "assets://thumbs/mv/mv.png");

            ResourceManager.addResource(getContext(), item, "modeFilter");
        }
    }

    /**
     * The path comes from selectedEntity, not from the entity passed in, so it always loads the
     * most recently picked filter. While paused, refresh() redraws so the effect appears without
     * playback.
     */
    @Override
    public void onReady(BaseEntity entity) {
        String effectPath = ResourceManager.getResourcePath(getActivity(),
                "modeFilter"+File.separator+selectedEntity.getUnzipFileName());
        try {
            AnimationResource resource = ResourceLoader.load(effectPath);
            renderer.setAnimationResource(resource);
            if (editPlayer != null && !editPlayer.isPlaying()) {
                playerView.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFailed() {

    }

    // ============================ edit video filter ============================

    // 选择的特效
    BaseEntity selectedEntity = null;

    /**
     * Position 0 clears the preview effect; any other position remembers the filter and creates a
     * DownloadTask that reports back to this fragment's onDone and onReady.
     */
    private FilterAdapter.OnFilterSelectListener filterSelectListener = new FilterAdapter.OnFilterSelectListener() {
        @Override
        public void onFilterSelected(FilterInfo filterInfo, int position) {
            if (position == 0) {
                renderer.clearEffect();
            } else {
                selectedEntity = filterInfo;
                new DownloadTask(getContext(), filterInfo, AppPaths.FILTER_TEMPLATE_DIR, VideoEditFragment.this);
            }
        }
    };

}
