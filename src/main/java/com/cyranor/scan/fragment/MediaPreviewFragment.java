/*
 * Shows a single MediaItem passed through the arguments: images go through the ScanConfig image
 * loader into a fixed-size ImageView, and videos play in a TestVideoView whose MediaPlayer is
 * prepared and started synchronously while the view is created. For video, loadVideo registers the
 * player callbacks, the size-changed callback resizes and reveals the view, and updateProgress
 * runs a 30 ms polling loop on the shared handler that feeds the progress bar. The mediaPlayer
 * field is shared by the tap handler, the lifecycle methods and the callbacks, and becomes null
 * after a playback error or a failed load.
 */
package com.cyranor.scan.fragment;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyranor.scan.R2;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.scan.util.DisplayUtils;
import com.cyranor.scan.util.ImageUtils;
import com.cyranor.scan.model.MediaItem;
import com.cyranor.scan.widget.TestVideoView;
import com.cyranor.scan.widget.VideoProcessView;

import java.io.IOException;

public class MediaPreviewFragment extends Fragment {

    /**
     * Read from the "current_media" argument in onViewCreated; when it is null the inflated view
     * is left as is and no player is set up.
     */
    MediaItem mediaItem;

    private ImageView imageView; // 缩略图控件

    private TestVideoView videoView; // 视频控件
    private VideoProcessView progressView; // 进度条

    private View videoViewLayout;  // 视频layout
    private ImageView playButton;

    private MediaPlayer mediaPlayer; // 视频播放器

    /**
     * Stores the item under the key that onViewCreated reads; onViewCreated calls getArguments()
     * without a null check, so the fragment is expected to come from here.
     */
    public static MediaPreviewFragment newInstance(MediaItem mediaItem) {
        MediaPreviewFragment fragment = new MediaPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("current_media", mediaItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R2.layout.fragment_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mediaItem = getArguments().getParcelable("current_media");
        if (mediaItem == null) {
            return;
        }
        playButton = view.findViewById(R2.id.iv_play);
        progressView = view.findViewById(R2.id.video_progress);
        if (mediaItem.isImage()) { // 图片
            imageView = view.findViewById(R2.id.image_view);
            // 获取缩放后的控件尺寸
            Point point = ImageUtils.getScaledSize(mediaItem.getContentUri(), getActivity());
            if (mediaItem.isGif()) { // Gif图片加载
                ScanConfig.getInstance().imageLoader.loadGifImage(getContext(), point.x, point.y,
                        imageView, mediaItem.getContentUri());
            } else {
                ScanConfig.getInstance().imageLoader.loadImage(getContext(), point.x, point.y,
                        imageView, mediaItem.getContentUri());
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // 如果是横屏
            if (point.x > point.y) { // 横屏按照宽度适配
                // Landscape branch: the view takes the full screen width with height width / 1.77,
                // e.g. 1080 px gives (int)(1080 / 1.77) = 610 px, pushed down 67 dp (201 px at
                // density 3).
                layoutParams.width = metrics.widthPixels;
                layoutParams.height = (int) (layoutParams.width * 1f / 1.77f);
                layoutParams.topMargin = (int) (67 * metrics.density);
            } else { // 竖屏则按照高度适配
                // Portrait branch: height is 477/640 of the screen height and width is height /
                // 1.77, centred with equal side margins; e.g. 2340 px high gives 1744 px, width
                // 985 px and margins (1080 - 985) / 2 = 47 px on a 1080 px screen.
                layoutParams.height = (int) (metrics.heightPixels * 477 / 640f);
                layoutParams.width = (int) (layoutParams.height / 1.77f);
                layoutParams.leftMargin = layoutParams.rightMargin = (metrics.widthPixels - layoutParams.width) / 2;
            }
            imageView.setLayoutParams(layoutParams);
            imageView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.VISIBLE);
            videoViewLayout = view.findViewById(R2.id.video_view_layout);
            videoView = view.findViewById(R2.id.video_view);
            // Stays invisible until adjustVideoSize runs from the first size-changed callback,
            // which is the only place that makes it visible.
            videoView.setVisibility(View.INVISIBLE);
            mediaPlayer = videoView.getPlayer();
            // Prepares and starts playback before returning, so the first onResume finds the
            // player already playing and leaves it alone.
            loadVideo(mediaItem.getContentUri());
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer == null) {
                        return;
                    }
                    // Toggles playback: pausing stops the progress loop and shows the play button,
                    // while starting hides the button and restarts the loop.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        updateProgress(false);
                        playButton.setVisibility(View.VISIBLE);
                    } else {
                        mediaPlayer.start();
                        playButton.setVisibility(View.INVISIBLE);
                        updateProgress(true);
                    }
                }
            });
        }
    }

    private Handler handler = new Handler() {

    };

    /**
     * 加载视频播放器
     * @param path 视频Uri
     */
    private void loadVideo(Uri path) {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // At the end the button reappears and the bar is pinned at 100; seeking to 0 makes
                // the next tap replay from the start, and the progress loop keeps polling but
                // skips updates while the player is not playing.
                playButton.setVisibility(View.VISIBLE);
                progressView.setCurrentPogress(100);
                mediaPlayer.seekTo(0);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Releases the player and nulls the field so taps and onResume stop using it, and
                // clears the handler so the progress runnable never reads the released player;
                // returning true marks the error handled, so the completion listener is not
                // called.
                mediaPlayer.release();
                MediaPreviewFragment.this.mediaPlayer = null;
                handler.removeCallbacksAndMessages(null);
                return true;
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth, int videoHeight) {
                adjustVideoSize(videoWidth, videoHeight);
            }
        });

        try {
            // prepare() blocks the main thread until the source is ready; on IOException the
            // player is released and nulled, leaving the view invisible with no playback.
            mediaPlayer.setDataSource(getContext(), path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            updateProgress(true);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 调节视频大小
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     */
    private void adjustVideoSize(int videoWidth, int videoHeight) {
        FrameLayout.LayoutParams viewParam = (FrameLayout.LayoutParams) videoViewLayout.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // 如果宽度大于高度，则为横屏视频
        if (videoWidth > videoHeight) {
            // Landscape video fills the screen width; e.g. 1920x1080 on a 1080 px screen gives
            // scale 0.5625 and height 607 px, and with a 201 px top margin the wrapper becomes 808
            // px high and the play button's top margin 100 px.
            lp.width = dm.widthPixels;
            float scale = lp.width * 1f / videoWidth;
            lp.height = (int) (videoHeight * scale);
            lp.topMargin = (int) (67 * dm.density);
            videoView.setLayoutParams(lp);
            viewParam.width = lp.width;
            viewParam.height = lp.height + lp.topMargin;
            videoViewLayout.setLayoutParams(viewParam);

            FrameLayout.LayoutParams playParams = (FrameLayout.LayoutParams) playButton.getLayoutParams();
            playParams.topMargin = lp.topMargin / 2;
            playButton.setLayoutParams(playParams);
        } else {
            // Portrait video: the available height is the screen height minus the status bar and
            // 165 dp, capped at 477/640 of the display height and cut to 85% when the screen ratio
            // is above 1.8.
            int maxHeight = DisplayUtils.getScreenHeight()
                    - DisplayUtils.getStatusBarHeight()
                    - DisplayUtils.dpToPx(100 + 65);
            int preferDesignHeight = (int) (dm.heightPixels * 477 / 640f);
            if (DisplayUtils.getScreenRatio() > 1.8) {
                maxHeight = maxHeight > preferDesignHeight ? preferDesignHeight : maxHeight;
                // The compound assignment truncates back to int, e.g. 1744 * 0.85 = 1482.4 becomes
                // 1482.
                maxHeight *= 0.85f;
            } else {
                maxHeight = maxHeight > preferDesignHeight ? preferDesignHeight : maxHeight;
            }
            // Width keeps the video's aspect ratio at that height, e.g. 1080x1920 at 1482 px gives
            // scale 0.771875 and width 833 px, centred by margins of (1080 - 833) / 2 = 123 px.
            float scale = maxHeight * 1f / videoHeight;
            lp.height = maxHeight;
            lp.width = (int) (videoWidth * scale);
            videoView.setLayoutParams(lp);
            viewParam.width = lp.width;
            viewParam.height = lp.height;
            viewParam.leftMargin = viewParam.rightMargin = (dm.widthPixels - viewParam.width) / 2;
            videoViewLayout.setLayoutParams(viewParam);
        }
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * 更新进度条
     */
    public void updateProgress(final boolean playing) {
        // Any earlier loop is cancelled first, so at most one progress runnable is queued.
        handler.removeCallbacksAndMessages(null);
        if (videoView == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    handler.removeCallbacksAndMessages(null);
                } else {
                    // Reposts itself every 30 ms until cancelled and updates only while playing;
                    // the percentage uses integer math, e.g. 4500 ms of 9000 ms gives 50.
                    if (mediaPlayer.isPlaying()) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        int duration = mediaPlayer.getDuration();
                        progressView.setCurrentPogress(currentPosition * 100 / duration);
                    }
                    handler.postDelayed(this, 30);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback paused by onPause; when the player is already playing, as after the
        // first load, nothing happens.
        if (videoView != null && mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                playButton.setVisibility(View.GONE);
                updateProgress(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Clearing the handler after the release keeps a queued progress runnable from running
            // against the released player.
            mediaPlayer.release();
        }
        handler.removeCallbacksAndMessages(null);
    }

}
