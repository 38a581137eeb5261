/*
 * Plays one video from a URL in a dialog, showing a cover image until the first frame arrives, a
 * progress bar while loading, and a play icon when paused or finished. The constructor inflates a
 * portrait or landscape layout, sizes the window, wires the exit icon and tap-to-toggle, and
 * starts playback at once if the network is available. startPlay registers a PlayerListener whose
 * onFirstFrame sets prepared, which the video tap handler requires before togglePlay may run.
 * Dismissing the dialog releases the player.
 */
package com.tools.videobuild.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jallalix.video.util.DensityUtil;
import com.mx.velbetor.video.player.PlayerListener;
import com.mx.velbetor.video.player.VideoPlayer;
import com.mx.velbetor.video.view.ExoVideoView;
import com.tools.videobuild.ResourceIds;

import com.jalmelio.netlib.util.NetworkUtil;

public class VideoDialog extends Dialog implements View.OnClickListener {

    private View rootView;
    private ImageView playIcon;
    private ImageView coverIcon;
    private ExoVideoView videoView;
    private ProgressBar progressBar;

    /**
     * Set only by onFirstFrame; until then taps on the video are ignored, so a tap cannot pause or
     * start a stream that has not rendered a frame yet.
     */
    private boolean prepared;
    private boolean playing = false;

    private VideoPlayer player;

    public VideoDialog(Context context, String url, String coverUrl, boolean portrait) {
        super(context, ResourceIds.StyleIds.TMShowDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(context).inflate(
                portrait ? ResourceIds.LayoutIds.mode_play_port_layout : ResourceIds.LayoutIds.mode_play_land_layout, null);
        setContentView(rootView);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        View exitIcon = rootView.findViewById(ResourceIds.ViewIds.video_exit_icon);
        videoView = rootView.findViewById(ResourceIds.ViewIds.ijk_surfaceView);
        playIcon = rootView.findViewById(ResourceIds.ViewIds.video_play_icon);
        progressBar = rootView.findViewById(ResourceIds.ViewIds.progressBar);
        coverIcon = rootView.findViewById(ResourceIds.ViewIds.video_cover_icon);
        videoView.setOnVideoClickListener(new ExoVideoView.OnVideoClickListener() {
            @Override
            public void onClick() {
                if (!prepared) return;
                // The network is checked again on every tap; without a network a short toast is
                // shown and the playback state is left as it is.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    togglePlay();
                } else {
                    Toast.makeText(getContext(), "当前无网络,请稍后再试!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The player belongs to the ExoVideoView and is set to play when ready before startPlay
        // gives it a data source.
        player = videoView.getPlayer();
        player.setPlayWhenReady(true);
        exitIcon.setOnClickListener(this);
        // The same network-error drawable is used as the placeholder while the cover loads and as
        // the image when loading fails.
        Glide.with(context).load(coverUrl).placeholder(ResourceIds.DrawableIds.neterror_tip).error(ResourceIds.DrawableIds.neterror_tip)
                .into(coverIcon);
        if (portrait) {
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
        } else {
            lp.width = dm.widthPixels;
            // Landscape height is a 16:9 picture plus 44 dp converted by DensityUtil: a 1080 px
            // width gives 1080 * 9 / 16 = 607.5, plus the converted 44 dp, truncated to int.
            lp.height = (int) (lp.width * 9 / 16f + DensityUtil.dpToPx(44f));
            lp.gravity = Gravity.CENTER;
        }
        w.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Releasing on dismiss ties the player's lifetime to the dialog, whether it was
                // closed by the exit icon or in any other way.
                player.release();
                videoView = null;
            }
        });

        if (NetworkUtil.isNetworkAvailable(context)) {
            /**播放视频*/
            startPlay(url);
        } else {
            Toast.makeText(context, "当前无网络,请稍后再试!", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPlay(String url) {
        progressBar.setVisibility(View.VISIBLE);
        player.setDataSource(Uri.parse(url));
        playIcon.setVisibility(View.GONE);
        player.start();
        // onCompletion shows the play icon again and clears playing; onFirstFrame hides the cover
        // and progress bar and marks the video as prepared.
        player.setPlayerListener(new PlayerListener() {
            @Override
            public void onFirstFrame() {
                coverIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                playing = true;
                prepared = true;
            }

            @Override
            public void onCompletion() {
                playIcon.setVisibility(View.VISIBLE);
                playing = false;
            }
        });
    }

    private void togglePlay() {
        // playing is flipped on its own, while the branch below follows player.isPlaying(); the
        // cover is hidden in both branches.
        playing = !playing;
        coverIcon.setVisibility(View.GONE);
        if (player.isPlaying()) {
            player.pause();
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
            player.start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.ViewIds.video_exit_icon) {
            dismiss();
        }
    }
}
