/*
 * Hosts a Handler that reports a failed one-click login by showing a toast and closing the
 * activity, and fades the content layout when back is pressed. The handler keeps only a weak
 * reference to the activity, so queued messages cannot keep a finished activity in memory.
 */
package com.jalmelio.authlib.account.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class AccountBindPhoneByUmcActivity extends AccountBaseActivity implements View.OnClickListener {

    private static final String TAG= AccountBindPhoneByUmcActivity.class.getName();

    private final Handler handler=new ActivityHandler(this);

    private Context context;

    private RelativeLayout contentLayout;

    String value = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context=this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the intent
        // that first started the activity.
        setIntent(intent);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // Fades the content layout's alpha from 1 to 0 over 100 ms while the default back handling
        // runs.
        ObjectAnimator bgAnim=ObjectAnimator.ofFloat(contentLayout,"alpha",1f,0f);
        bgAnim.setDuration(100);
        bgAnim.start();

        super.onBackPressed();
    }

    static class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        ActivityHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = activityRef.get();
            // A cleared reference means the activity has already been collected, so the message is
            // dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Only message code 1 is handled; any other code is ignored.
                case 1:
                    //一键登录授权失败
                    Toast.makeText(activity, "一键登录授权失败，请使用其他方式", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
            }
        }
    }
}
