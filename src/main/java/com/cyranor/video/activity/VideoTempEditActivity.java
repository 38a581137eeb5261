/*
 * Hosts the video editing fragment, gives it the video and audio paths from the launching intent
 * and relays music choices between it and the music picker. onCreate adds the fragment once under
 * the tag "fragment_video_edit" as the single back-stack entry. Later lookups find it by that tag
 * when the stack holds one entry. Storage permission is requested on every creation, and the
 * screen closes if it is refused. The music label given to the fragment comes from getMusicName,
 * which prefers a "::"-separated entry and falls back to audioName.
 */
package com.cyranor.video.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cyranor.utilslibrary.utils.PermissionUtils;
import com.cyranor.utilslibrary.statusbar.TestStatusBar;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.edit.VideoEditFragment;
import com.cyranor.video.glide.GlideInitializer;
import com.jallalix.video.analytics.AnalyticsHelper;

public class VideoTempEditActivity extends AppCompatActivity implements VideoEditFragment.MusicChangeListener {

    String localMusic;
    String onlineMusic;
    /**
     * Starts empty so the fallbacks in getMusicName and onMusicChange skip it when no name was
     * passed.
     */
    String audioName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlideInitializer.getInstance().init(this.getApplicationContext());
        setContentView(ResourceIds.LayoutIds.activity_video_edit);
        TestStatusBar.setFitsSystemWindows(this, true);
        TestStatusBar.setTranslucentStatus(this);
        TestStatusBar.setStatusBarDarkTheme(this, false);

        // On recreation the fragment manager restores the fragment, so a new one is added only on
        // a fresh start.
        if (savedInstanceState == null){
            String videoPath = getIntent().getStringExtra("videoPath");
            String audioPath = getIntent().getStringExtra("audioPath");
            if (getIntent().hasExtra("audioName")) {
                audioName = getIntent().getStringExtra("audioName");
            }
            localMusic = getIntent().getStringExtra("local_music");
            VideoEditFragment fragment = VideoEditFragment.newInstance();
            fragment.setMusicChangeListener(this);
            fragment.setSourcePaths(videoPath, audioPath);
            fragment.setVideoPath(getMusicName(localMusic));

            // Adding to the back stack makes the count 1, which onBackPressed, onDestroy and
            // onActivityResult test before touching the fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(ResourceIds.ViewIds.fragment_content, fragment, "fragment_video_edit")
                    .addToBackStack("fragment_video_edit")
                    .commit();
        }
        requestStoragePermission();
    }

    /**
     * 请求存储读写权限
     */
    private void requestStoragePermission() {
        // 权限判断
        if (!PermissionUtils.hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10086);
        }
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10086) { //读写权限
            // An empty result, as when the request is cancelled, leaves the screen open. Only an
            // explicit denial closes it.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * An entry with exactly three "::"-separated parts yields its first part, so "a::b::c" gives
     * "a". Other entries fall back to audioName, and then to "未知".
     */
    private String getMusicName(String localMusic) {
        String[] musics = null;
        if (!TextUtils.isEmpty(localMusic)) {
            musics = localMusic.split("::");
        }
        if (musics != null && musics.length == 3) {
            return musics[0];
        }
        if (!TextUtils.isEmpty(audioName)) {
            return audioName;
        }
        return "未知";
    }

    @Override
    public void onBackPressed() {
        // Popping the only entry would leave the container empty, so the fragment's exit dialog is
        // shown instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            VideoEditFragment fragment = (VideoEditFragment) getSupportFragmentManager().findFragmentByTag("fragment_video_edit");
            if (fragment != null) {
                fragment.showExitDialog();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            VideoEditFragment fragment = (VideoEditFragment) getSupportFragmentManager().findFragmentByTag("fragment_video_edit");
            if (fragment != null) {
                // Clears the fragment's reference back to this activity before it is destroyed.
                fragment.setMusicChangeListener(null);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onMusicChange() {
        Intent intent = new Intent(this, MusicSelectAcitivity.class);
        // The picker gets localMusic if set, otherwise audioName if set, otherwise no
        // "local_music" extra.
        if (TextUtils.isEmpty(localMusic)) {
            if (!TextUtils.isEmpty(audioName)) {
                intent.putExtra("local_music", audioName);
            }
        } else {
            intent.putExtra("local_music", localMusic);
        }
        // Passes the last online choice back so the picker can show it. It may be null before any
        // pick.
        intent.putExtra("onlinemusic", onlineMusic);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code 1001 signals a chosen track with its path and duration.
        if (requestCode == 1000 && resultCode == 1001) { //选择音乐后的回调
            String musicPath = data.getStringExtra("musicpath");
            long duration = data.getLongExtra("duration", 0);
            // Stored so the next onMusicChange passes it back to the picker.
            onlineMusic = data.getStringExtra("onlinemusic");
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                VideoEditFragment fragment = (VideoEditFragment) getSupportFragmentManager().findFragmentByTag("fragment_video_edit");
                if (fragment != null) {
                    fragment.applyMusic(musicPath, duration);
                    // The label comes from the online entry when it has three parts, otherwise
                    // from audioName.
                    fragment.setVideoPath(getMusicName(onlineMusic));
                }
            }

        }
    }

    @Override
    protected void onResume() {
        AnalyticsHelper.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AnalyticsHelper.onActivityPause(this);
        super.onPause();
    }
}
