/*
 * Full-screen playback of one video whose source comes from the "video_play_info" extra, with a
 * cover image, a play icon and a save-to-device action. onCreate binds the views, sizes the card
 * for landscape or portrait (probing the file itself when the source is a local path), loads the
 * cover and starts playback only when a network is available. isPlaying and isPlayReady track
 * playback state; the player listener and taps set them, and onPause and onResume read them to
 * pause and resume with the activity. The save action passes the same source to DownloadClient.
 */
package com.jallalix.video.presentation.mine.activities;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownType;
import com.mx.velbetor.video.player.PlayerListener;
import com.mx.velbetor.video.player.VideoPlayer;
import com.mx.velbetor.video.view.ExoVideoView;
import netlib.AppPaths;
import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.ui.ClickBinder;
import com.jallalix.video.util.DensityUtil;
import com.zaldator.video.R;
import com.jalmelio.netlib.util.NetworkUtil;
import netlib.util.UrlHasher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoPlayDetailActivity extends BaseActivity implements View.OnClickListener {

    private ExoVideoView videoView;
    private CardView videoCard;
    private ImageView backImage;
    private ImageView saveLocalView;
    private ImageView playIcon;
    private ImageView coverIcon;
    private ProgressBar loadingBar;
    /**
     * Playback source, used as a local path for probing, as a URI for the player and as the
     * download URL.
     */
    private String playInfo;
    private String downloadInfo;
    private VideoPlayer player;
    /**
     * Play state as tracked by this class; onResume restarts the player when it is true.
     */
    private boolean isPlaying = false;
    /**
     * Set on the first rendered frame; until then video taps are ignored and a cover tap restarts
     * playback.
     */
    private boolean isPlayReady;
    private boolean isLandscape;
    private boolean isDownloading;
    private boolean isDownloaded;
    private boolean wasPaused;
    private String coverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play_detail);
        playInfo = getIntent().getStringExtra("video_play_info");
        downloadInfo = getIntent().getStringExtra("video_download_info");
        // Defaults to landscape when the extra is missing; detectOrientation may override it.
        isLandscape = getIntent().getBooleanExtra("video_oritation", true);
        coverUrl = getIntent().getStringExtra("video_cover_url");
        // bindViews must run first, because layoutVideoView resizes videoCard and startPlayback
        // uses player, and both are assigned there.
        bindViews();
        layoutVideoView();
        Glide.with(this).load(coverUrl)
                .error(R.drawable.neterror_tip)
                .placeholder(R.drawable.neterror_tip)
                .into(coverIcon);
        // Without a network the screen stays on the cover, and a later tap on the cover retries
        // through startPlayback.
        if (NetworkUtil.isNetworkAvailable(this)) {
            startPlayback();
        } else {
            Toast.makeText(this, "当前无网络,请稍后再试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the real width and height when playInfo names an existing file and sets isLandscape to
     * width >= height, so 1920x1080 is landscape and 720x1280 portrait. A path that doesn't exist
     * returns early, and any exception, such as a file with no tracks, keeps the intent's value.
     */
    private void detectOrientation() {
        MediaExtractor mediaExtractor = null;
        try {
            File video = new File(playInfo);
            if (!video.exists()) return;
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(playInfo);
            int trackNumber = mediaExtractor.getTrackCount();
            MediaFormat trackFormat = null;
            // Stops at the first video/ track; if none matches, trackFormat is left at the last
            // track examined.
            for (int i = 0; i < trackNumber; i++) {
                trackFormat = mediaExtractor.getTrackFormat(i);
                String mineType = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mineType.startsWith("video/")) {
                    break;
                }
            }
            int width = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
            isLandscape = (width >= height);
        } catch (Exception e) {
            // keep the orientation passed in the intent
        } finally {
            // Once created, the extractor is released on every path, including after an exception.
            if (mediaExtractor != null) {
                mediaExtractor.release();
            }
        }
    }

    /**
     * Sizes the card from the screen width. Landscape is full width at 16:9, so a 1080 px screen
     * gives 1080x607. Portrait is 44/72 of the width at 9:16 with rounded corners and dp margins,
     * so 1080 px gives 660x1173.
     */
    private void layoutVideoView() {
        detectOrientation();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoCard
                .getLayoutParams();
        int deviceWidth = DensityUtil.getScreenWidth();
        if (isLandscape) {//横屏视频
            layoutParams.width = deviceWidth;
            layoutParams.height = (int) (deviceWidth * 9.f / 16.f);
        } else { //竖屏视频
            float density = DensityUtil.density;
            videoCard.setRadius(4 * density);
            layoutParams.width = (int) (deviceWidth * 44.f / 72.f);
            layoutParams.height = (int) (layoutParams.width * 16.f / 9.f);
            layoutParams.topMargin = (int) (48 * density);
            layoutParams.bottomMargin = (int) (62 * density);
        }
        videoCard.setLayoutParams(layoutParams);
    }

    /**
     * Prepares and starts the player. onFirstFrame hides the cover and spinner and marks playback
     * ready, and onCompletion shows the play icon and clears isPlaying so onResume won't restart
     * it.
     */
    private void startPlayback() {
        loadingBar.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.GONE);
        player.setPlayerListener(new PlayerListener() {
            @Override
            public void onFirstFrame() {
                coverIcon.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                isPlayReady = true;
                isPlaying = true;
            }

            @Override
            public void onCompletion() {
                playIcon.setVisibility(View.VISIBLE);
                isPlaying = false;
            }
        });
        player.setDataSource(Uri.parse(playInfo));
        player.setPlayWhenReady(true);
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.start();
            }
        }, 300);
    }


    /**
     * The flag is inverted, but the branch follows player.isPlaying(), so the icon and the pause
     * or start call match the player's actual state.
     */
    private void togglePlayback() {
        isPlaying = !isPlaying;
        coverIcon.setVisibility(View.GONE);
        if (player.isPlaying()) {
            player.pause();
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
            player.start();
        }
    }

    private void bindViews() {
        backImage = findViewById(R.id.back_image);
        saveLocalView = findViewById(R.id.save_local);
        videoCard = findViewById(R.id.ijk_cardview);
        videoView = findViewById(R.id.ijk_surfaceView);
        playIcon = findViewById(R.id.video_play_icon);
        coverIcon = findViewById(R.id.video_cover_icon);
        loadingBar = findViewById(R.id.progressBar);
        ClickBinder.bind(backImage, this);
        ClickBinder.bind(saveLocalView, this);
        ClickBinder.bind(coverIcon, this);
        // player belongs to the video view, so every playback call here drives that view's player.
        player = videoView.getPlayer();
        videoView.setOnVideoClickListener(new ExoVideoView.OnVideoClickListener() {
            @Override
            public void onClick() {
                // Taps before the first frame are ignored; after that each tap toggles playback if
                // a network is available.
                if (!isPlayReady) return;
                if (NetworkUtil.isNetworkAvailable(VideoPlayDetailActivity.this)) {
                    togglePlayback();
                } else {
                    Toast.makeText(VideoPlayDetailActivity.this, "当前无网络,请稍后再试!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only after onPause has run, so the first resume after onCreate leaves startup
        // playback alone. If playback was on it restarts; otherwise the cover is shown again.
        if (wasPaused) {
            wasPaused = false;
            if (isPlaying) {
                coverIcon.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                player.start();
            } else {
                coverIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
        player.pause();
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            finish();
        } else if (v == saveLocalView) {
            downloadVideo();
        } else if (v == coverIcon) {
            // Cover taps retry playback only when it never reached a first frame; once playback is
            // ready, the video view's listener handles toggling.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                Toast.makeText(this, "当前无网络,请稍后再试!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isPlayReady) {
                startPlayback();
            }
        }
    }

    /**
     * Queues one download of the playback source into video_cache under the app root dir. The file
     * is named from a yyyy-MM-dd date, downloadInfo and ".mp4", and keyed by a hash of the URL.
     * isDownloading is set before the call and not cleared here, so later taps return early.
     */
    private void downloadVideo() {
        if (isDownloaded) {
            Toast.makeText(this, "已下载，请到相册中查看！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isDownloading) return;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(new Date(System.currentTimeMillis()));
        final String targetName = dateStr + downloadInfo + ".mp4";
        String targetFloder = AppPaths.getRootDir() + "/video_cache";
        isDownloading = true;
        FileEntity entity = new FileEntity();
        entity.url = playInfo;
        entity.downType = DownType.OTHER;
        entity.extension = "";
        entity.packageName = getPackageName();
        entity.name = targetName;
        entity.needToast = true;
        entity.targetFolder = targetFloder;
        entity.fileId = UrlHasher.hash(playInfo);
        entity.createTime = System.currentTimeMillis();
        File targetFolderFile = new File(targetFloder);
        // Creates the target folder, including parents, before handing the download to the client.
        if (!targetFolderFile.exists()) {
            targetFolderFile.mkdirs();
        }
        try {
            DownloadClient.getInstance().download(entity, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
