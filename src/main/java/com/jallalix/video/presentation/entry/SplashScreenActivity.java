/*
 * Shows a full-screen splash layout, then after a 3000 ms delay posted on a Handler starts
 * HomeActivity and finishes. onDestroy cancels the pending delay, so leaving the splash early does
 * not launch the home screen later.
 */
package com.jallalix.video.presentation.entry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.presentation.home.HomeActivity;
import com.zaldator.video.R;

public class SplashScreenActivity extends BaseActivity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setPageName("/splashScreen/");
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        setContentView(R.layout.px_splashscreen_activity);
        initViews();

        scheduleNavigation();
    }

    private void initViews() {
    }

    private void scheduleNavigation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToHome();
            }
        }, 3000);
    }

    private void navigateToHome() {
        // Clears the handler first so no other task posted on it runs after navigation.
        handler.removeCallbacksAndMessages(null);
        startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A null token removes every pending callback, which cancels the navigation if the
        // activity is destroyed before the delay ends.
        handler.removeCallbacksAndMessages(null);
    }


}
