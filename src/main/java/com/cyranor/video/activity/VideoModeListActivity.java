/*
 * Hosts a ModeListFragment in full screen and reports resume and pause to AnalyticsHelper.
 * onCreate hides the system bars, builds the fragment with its category URL argument and places it
 * in the content container with a back-stack entry. A back press finishes the activity once only
 * that entry remains.
 */
package com.cyranor.video.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cyranor.video.ResourceIds;
import com.cyranor.video.edit.ModeListFragment;
import com.jallalix.video.analytics.AnalyticsHelper;

public class VideoModeListActivity extends AppCompatActivity{
    ModeListFragment modeListFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(ResourceIds.LayoutIds.activity_video_mode_list);
        modeListFragment = ModeListFragment.newInstance();
        // The fragment lists the templates of the URL in "category_url": here, the template index.
        Bundle args = new Bundle();
        args.putString("category_url", "http://api.videoapp.example/app/v2/index/template");
        modeListFragment.setArguments(args);
        // The transaction runs only on first creation; on recreation the fragment manager restores
        // the fragment and its back-stack entry.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().remove(modeListFragment).replace(ResourceIds.ViewIds.fragment_content, modeListFragment, "fragment_mode_list").addToBackStack("fragment_mode_list").commit();
        }
    }

    protected void hideSystemUi() {
        // API levels 12 to 18 get only the hide flags, 19 and up get full screen plus sticky
        // immersive mode, and older levels are left untouched.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Re-applies the flags whenever the system bars change visibility, so
                            // the bars are hidden again after they reappear.
                            hideSystemUi();
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // One entry means only the mode list is showing; popping it would empty the container, so
        // the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Resume and pause are reported to AnalyticsHelper as a pair, each one before the
        // superclass call.
        AnalyticsHelper.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AnalyticsHelper.onActivityPause(this);
        super.onPause();
    }
}
