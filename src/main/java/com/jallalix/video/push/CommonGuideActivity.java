/*
 * Shows a full-width guide screen about turning on push notifications and closes it when the guide
 * is tapped or as soon as it leaves the foreground. Callers use start(), which builds a
 * GuideLauncher and runs it at once on the calling thread, but only when RomUtils.isOppoRom()
 * returns true. The launcher passes the type as an intent extra, and onCreate reads it back and
 * hands it to showGuide. Only type 1 has a layout; any other value, including the default -1 when
 * the extra is absent, leaves the activity without content.
 */
package com.jallalix.video.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.jallalix.video.util.RomUtils;
import com.zaldator.video.R;

public class CommonGuideActivity extends Activity {
    private WindowManager.LayoutParams windowParams;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        int type = mIntent.getIntExtra("type", -1);
        windowParams = getWindow().getAttributes();
        // Clears the decor view's padding so the inflated layout is not inset from the window
        // edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        showGuide(type);
    }

    private void showGuide(int type) {
        View root = null;
        //打开推送GuideActivity的权限
        if (type == 1) {
            root = View.inflate(this, R.layout.open_notify_guide, null);
            // The window's own attribute object, fetched in onCreate, is widened to MATCH_PARENT
            // and used as the layout params for the content.
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            setContentView(root, windowParams);
            root.setOnClickListener(new CommonGuideActivity.CloseClickListener(this));
        }
    }

    static class GuideLauncher implements Runnable {
        private Context ctx;
        private int type;

        public GuideLauncher(Context context, int type) {
            this.ctx = context;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                Intent i = new Intent(ctx, CommonGuideActivity.class);
                i.putExtra("type", type);
                // Needed because ctx may be a non-Activity context, which cannot start an activity
                // outside a new task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    static class CloseClickListener implements View.OnClickListener {
        private CommonGuideActivity activity;

        public CloseClickListener(CommonGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    public static void start(Context ctx, int type) {
        if (RomUtils.isOppoRom()) {
            new GuideLauncher(ctx, type).run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing in both onPause and onStop makes the guide single-use: once anything covers
        // it, it is closed rather than resumed later.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
