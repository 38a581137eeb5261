/*
 * Shows a CutFragment in full screen for the video path taken from the "path" intent extra.
 * onCreate hides the system bars before inflating the layout and adds the fragment on first
 * creation only. A back press closes the activity once only that fragment is left on the back
 * stack.
 */
package com.cyranor.video.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.cyranor.video.ResourceIds;
import com.cyranor.video.edit.CutFragment;

public class VideoCutActivity extends AppCompatActivity {

    /**
     * API levels 12 to 18 get the hide flags alone, 19 and up also get the full-screen window flag
     * and sticky immersive mode, and 11 and below are left unchanged.
     */
    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Whenever the bars' visibility changes, for example when they are
                            // shown, the flags are applied again.
                            hideSystemUi();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(ResourceIds.LayoutIds.activity_video_crop);
        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            String path = getIntent().getStringExtra("path");
            CutFragment phoneGallery = CutFragment.newInstance();
            phoneGallery.setVideoPath(path);
            getSupportFragmentManager().beginTransaction().replace(ResourceIds.ViewIds.fragment_content, phoneGallery, "fragment_video_cut").addToBackStack("fragment_video_cut").commit();
        }
    }

    @Override
    public void onBackPressed() {
        // With only the cut fragment's entry left, popping it would leave an empty container, so
        // the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
