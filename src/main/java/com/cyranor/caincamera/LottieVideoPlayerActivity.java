/*
 * Plays lottie.mp4 from the root of external storage in a full-screen VideoView that is built in
 * code rather than inflated, with a MediaController attached for playback controls; playback
 * starts as soon as the activity is created.
 */
package com.cyranor.caincamera;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class LottieVideoPlayerActivity extends AppCompatActivity {


    VideoView videoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(videoView);

        videoView.setMediaController(new MediaController(this));
        // The path is built by plain string concatenation, so the file has to sit directly in the
        // storage root.
        videoView.setVideoURI(Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath()+"/lottie.mp4"));
        videoView.start();

    }
}
