/*
 * Asks an update endpoint whether a newer build exists and passes any reply to AppUpdater, which
 * shows the download dialog. Both public entry points share one lazily created instance and post
 * the same parameter map to getUpdateUrl. checkUpdate is the user-driven path: it shows every
 * successful reply and reports failures by toast. checkUpdateSilently sends auto_update=true and
 * ignores errors. It shows the dialog only for a "force2" reply, or for another "force"-prefixed
 * reply when the 12-hour throttle and a Wi-Fi connection allow it.
 */
package com.jallalix.video.misc.downapp.manager;

import android.content.Context;
import android.os.Build;

import com.jalmelio.netlib.api.ApiException;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jalmelio.netlib.request.RequestHelper;
import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.misc.downapp.AppUpdater;
import com.jallalix.video.misc.downapp.pojo.DownAppPOJO;
import com.jallalix.video.misc.setting.SettingManager;
import com.jalmelio.netlib.api.DeviceInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;
import rx.Subscriber;

public class DownAppUpdater {

    /**
     * The manual path shows the dialog for any successful reply, whatever its type, with no
     * throttle or Wi-Fi check.
     */
    public static void checkUpdate(Context context) {
        InstanceHolder.INSTANCE.requestUpdate(context);
    }

    public static void checkUpdateSilently(Context context) {
        InstanceHolder.INSTANCE.requestSilently(context, false);
    }

    private void requestUpdate(final Context context) {
        Map<String, String> params = buildParams(context, false);
        Action1<DownAppPOJO> success = new Action1<DownAppPOJO>() {
            @Override
            public void call(DownAppPOJO downAppPOJO) {
                showDownloadDialog(context, downAppPOJO);
            }
        };
        Action1<Throwable> error = new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // An ApiException carrying HTTP 304 (Not Modified) means no newer version and gets
                // its own toast. Every other error, whether from the API or the network, falls
                // through to the generic retry toast.
                if (e instanceof ApiException) {
                    if (((ApiException) e).getCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        BaseActivity.showToast(context, "已经是最新版本");
                        return;
                    }
                }
                BaseActivity.showToast(context, "获取信息失败，请稍后重试！");
            }
        };
        RequestHelper.requestWithParams(getUpdateUrl(), params, DownAppPOJO.class)
                .subscribe(success, error);

    }

    /**
     * Both onError and onCompleted are empty, so a failed background check shows the user nothing.
     */
    private void requestSilently(final Context context, final boolean multi) {

        Map<String, String> params = buildParams(context, true);

        RequestHelper.requestWithParams(getUpdateUrl(), params, DownAppPOJO.class)
                .subscribe(new Subscriber<DownAppPOJO>() {
                    @Override
                    public void onNext(DownAppPOJO downAppPOJO) {
                        handleResult(context, downAppPOJO);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    private void handleResult(Context context, DownAppPOJO downAppPOJO) {

        if (downAppPOJO == null) {
            return;
        }

        // Order matters because "force2" also starts with "force", so it must be tested first; it
        // skips the throttle and the Wi-Fi check. A "manual" reply matches neither branch and is
        // dropped.
        if (downAppPOJO.isForce2()) {
            showDownloadDialog(context, downAppPOJO);
        } else if (downAppPOJO.isForce()) {
            boolean should = shouldCheck(context);
            if (should) {
                showDownloadDialog(context, downAppPOJO);
            }
        }
    }

    // silent checks run at most once every 12 hours
    private boolean shouldCheck(Context context) {
        // A stored 0 means no check has been recorded. Because && binds tighter than ||, having
        // Wi-Fi off blocks the check even on the first run. The window is 12*60*60*1000 =
        // 43,200,000 ms.
        SettingManager settingManager = SettingManager.getInstance();
        long lastCheckTime = settingManager.getLong("lastCheckTime", 0L);
        if (lastCheckTime != 0 && System.currentTimeMillis() - lastCheckTime < 12 * 60 * 60 * 1000L
                || !NetworkUtil.isWifiConnected(context)) {
            return false;
        }
        // The time is stored only when the check is allowed, so a blocked attempt does not restart
        // the window. For example, with a check recorded at 08:00, an attempt at 15:00 (7 h later)
        // returns false. An attempt at 21:00 (13 h later) on Wi-Fi returns true and stores 21:00.
        settingManager.putLong("lastCheckTime", System.currentTimeMillis());
        return true;
    }

    private void showDownloadDialog(
            Context context,
            DownAppPOJO downAppPOJO) {
        AppUpdater.checkUpdate(context, downAppPOJO);
    }

    /**
     * Builds the query for both paths: the installed version code, whether the check is automatic,
     * the package name, the Android API level and the IMEI that DeviceInfo reports.
     */
    private Map<String, String> buildParams(final Context context, final boolean auto) {
        return new HashMap<String, String>() {{
            put("version_code", String.valueOf(
                    DeviceInfo.getInstance(context).getVersionCode()));
            put("auto_update", String.valueOf(auto));
            put("packagename", context.getPackageName());
            put("sys_ver_code", String.valueOf(Build.VERSION.SDK_INT));
            put("imei", DeviceInfo.getInstance(context).getImei());
        }};
    }

    public String getUpdateUrl() {
        return "https://soft.vendor.example/json.php?do=Update";
    }

    /**
     * The JVM initialises the holder class on first access, so INSTANCE is created once, on the
     * first check call, under the class-initialisation lock.
     */
    private static class InstanceHolder {
        static final DownAppUpdater INSTANCE = new DownAppUpdater();
    }

}
