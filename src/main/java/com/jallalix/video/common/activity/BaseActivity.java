/*
 * Provides the shared screen base: it reports page analytics, sets the swipe-back width and acts
 * as the app's target navigator. openUri takes the URI path without its leading slash as a route
 * name, starts the matching screen by class name with the URI as its data, passes the url query
 * parameter as an extra on most routes, and shows a toast for unknown routes. handleTarget sends a
 * target's URI through openUri, and findHost lets views reach the navigator from a wrapped
 * context. The extras field is attached only on the play route and is cleared at the end of each
 * routed call.
 */
package com.jallalix.video.common.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.getui.YouthGetuiPush;
import com.jalmelio.netlib.util.NetworkUtil;
import com.poxiao.video.finish.view.SwipeBackActivity;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.common.contract.pojo.TargetAblePOJO;
import com.jallalix.video.util.ScreenUtils;
import com.zaldator.video.R;

import java.util.Map;

/**
 *
 * activity 基础
 */
// Routes name their screens by class name, so this base class builds apart from the screens.
public class BaseActivity extends SwipeBackActivity implements TargetNavigator {

    /**
     * Extra bundle for the next play route; openUri attaches it there and sets it back to null
     * once a path has been read.
     */
    Bundle extras;

    /**
     * Page name and params are reported to analytics on resume and pause, so set them before
     * onResume for the first visit to be counted.
     */
    protected String pageName;                                             //统计用到的变量
    protected Map<String, String> pageParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The swipe-back edge covers 80% of the screen width, e.g. a 1080 px wide screen gives 864
        // px.
        int width = (int) (ScreenUtils.getScreenWidth(this) * 0.8f);
        setSwipeEdgeWidth(width);
    }

    /** Pads the content down by the given height, e.g. to keep it below the status bar. */
    public void setTopInset(int top) {
        findViewById(android.R.id.content).setPadding(0, top, 0, 0);
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** True for a click that comes too soon after the last accepted one. */
    public boolean isFastClick() {
        return !com.jalmelio.authlib.util.ClickThrottle.tryAcquire();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageParams(Map<String, String> pageParams) {
        this.pageParams = pageParams;
    }

    /**
     *
     * 捕获正确的TargetNavigator
     */
    public static TargetNavigator findHost(Context context) {

        // Walks down the ContextWrapper chain through getBaseContext until a context implements
        // TargetNavigator; e.g. a ContextThemeWrapper around a BaseActivity returns that activity.
        // A context that is neither a navigator nor a wrapper ends the search with null.
        if (context == null) return null;

        if (context instanceof TargetNavigator) {
            return (TargetNavigator) context;
        } else if (context instanceof ContextWrapper) {

            Context baseContext = ((ContextWrapper) context).getBaseContext();

            return findHost(baseContext);
        }
        return null;
    }

    @Override
    public void handleTarget(TargetAblePOJO target) {
        // A target with no URI goes to handleUnknownTarget, which does nothing.
        Uri uri = target.getUri();
        if (uri != null) {
            openUri(uri);
        } else {
            handleUnknownTarget(target);
        }
    }


    @Override
    public void openUri(String uri) {
        // Parses the string and routes it the same way as a Uri.
        openUri(Uri.parse(uri));
    }

    @Override
    public void openUri(Uri uri) {

        if (uri == null) return;
        String path = uri.getPath();

        // A URI with no path, such as one with only a scheme and host, shows a toast and starts
        // nothing; extras are left as they are.
        if (path == null || path.length() < 1) {
            toast("错误的path");
            return;
        }
        // Drops the leading slash: path "/user/detail" gives route "user/detail", which is then
        // matched whole below.
        String targetName = path.substring(1);

        if ("play".equals(targetName)) {
            Intent intent = new Intent().setClassName(this, "com.jallalix.video.presentation.play.activities.VideoPlayerActivity");
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.setData(uri);
            intent = attachExtras(intent);
            // When the current screen is MineHomeActivity the player is started for a result with
            // request code 30001, so its result comes back to that screen's onActivityResult;
            // other screens start it plainly.
            if(getClass().getName().endsWith(".MineHomeActivity")) {
                startActivityForResult(intent, 30001);
            } else {
                startActivity(intent);
            }
            // The player slides in with the self_in_left animation and the current screen gets no
            // exit animation.
            overridePendingTransition(R.anim.self_in_left, 0);
        } else if ("user/detail".equals(targetName)) {
            Intent intent = new Intent().setClassName(this, "com.jallalix.video.presentation.mine.activities.MineHomeActivity");
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.setData(uri);
            // The user page is started for a result with request code 1001 from whichever screen
            // opens it.
            startActivityForResult(intent,1001);
        } else if ("html".equals(targetName)) {
            Intent intent = new Intent().setClassName(this, "com.jallalix.video.presentation.web.activity.H5Activity");
            intent.setData(uri);
            startActivity(intent);
        }else if ("user/like".equals(targetName)) {
            Intent intent = new Intent().setClassName(this, "com.jallalix.video.presentation.mine.activities.MineLikeActivity");
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.setData(uri);
            startActivity(intent);
        }else if ("message/dialog".equals(targetName)) {
            Intent intent = new Intent().setClassName(this, "com.jallalix.video.presentation.message.activities.DialogActivity");
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.setData(uri);
            startActivity(intent);
        }else if ("activity/detail".equals(targetName)) {                         //话题
            Intent intent = new Intent().setClassName(this, "com.jallalix.video.presentation.search.activity.TopicDetailActivity");
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.setData(uri);
            startActivity(intent);
        }else if ("admin/home".equals(targetName)) {
            Intent intent = new Intent().setClassName(this, "com.jallalix.video.presentation.admin.AdministratorsActivity");
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.setData(uri);
            startActivity(intent);
        }else if ("home".equals(targetName)) {                    //首页  HomeActivity
            Intent intent = new Intent().setClassName(this, "com.jallalix.video.presentation.home.HomeActivity");
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.setData(uri);
            startActivity(intent);
        } else {
            // The last three routes, video/recommend, campaign/recommend and social/interact, pass
            // only the URI as data and no url extra.
            YouthGetuiPush.getInstance();
            if ("video/recommend".equals(targetName)) {
                Intent intent = new Intent().setClassName(this, "com.jallalix.video.presentation.play.activities.PlayerDetailActivity");
                intent.setData(uri);
                startActivity(intent);
            } else {
                YouthGetuiPush.getInstance();
                if ("campaign/recommend".equals(targetName)) {
                    Intent intent = new Intent().setClassName(this, "com.jallalix.video.presentation.search.activity.TopicDetailActivity");      //话题
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    YouthGetuiPush.getInstance();
                    if ("social/interact".equals(targetName)) {
                        Intent intent = new Intent().setClassName(this, "com.jallalix.video.presentation.message.activities.MessageDetailActivity");
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        // Any other route shows a toast naming it and starts nothing.
                        toast(targetName+"<- 不认识这个玩意");
                    }
                }
            }
        }

        // Runs after every route, matched or not, so extras never carry over to a later
        // navigation.
        extras = null;

    }


    private Intent attachExtras(Intent intent) {

        if (intent != null && extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    private void handleUnknownTarget(TargetAblePOJO pojo) {

    }

    @Override
    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void runWhenOnline(Runnable task, int flag) {
        // Bit 1 asks for a network check: flag 1 or 3 with no network shows a toast and drops the
        // task, while flag 0 or 2 runs it at once without checking, on the calling thread.
        if (hasFlag(flag, 1) && !NetworkUtil.isNetworkAvailable(this)) {
            toast("连不上网络哦，请检查网络设置");
        } else
            task.run();
    }

    public boolean hasFlag(int flags, int target) {
        // True only when every bit of target is set in flags, e.g. flags 3 and target 1 gives 3 &
        // 1 = 1, true, while flags 2 gives 0, false.
        return (flags & target) == target;
    }

    @Override
    public void onResume() {
        // Page analytics run only for screens that set a page name; the activity-level calls below
        // run for every screen.
        if (!TextUtils.isEmpty(pageName)) {
            AnalyticsHelper.onPageStart(pageName, pageParams);
        }
        AnalyticsHelper.onActivityResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (!TextUtils.isEmpty(pageName)) {
            AnalyticsHelper.onPageEnd(pageName, pageParams);
        }
        AnalyticsHelper.onActivityPause(this);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; returning false reports every key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
