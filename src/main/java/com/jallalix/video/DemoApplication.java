/*
 * Sets up the app's libraries when its process starts and keeps two process-wide statics: the
 * application instance and the most recent location fix. onCreate first hands its context to the
 * filter library, publishes the instance and reads the signed-in user id. It then initialises
 * accounts, statistics and the downloader in every process. Image loading, analytics, location,
 * the auth interceptor and the service manager start only when the running process name equals the
 * package name. Push registration follows in every process, and other code reaches the context
 * through getAppContext.
 */
package com.jallalix.video;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.getui.YouthGetuiPush;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.account.thirdparty.qq.QqLogin;
import com.jalmelio.account.thirdparty.weibo.WeiboLogin;
import com.jalmelio.account.thirdparty.wechat.WechatAccount;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.AuthSdk;
import com.jalmelio.camera.demo.locationlib.LocationCallback;
import com.jalmelio.camera.demo.locationlib.LocationHelper;
import com.jalmelio.camera.demo.locationlib.LocationState;
import com.jalmelio.camera.demo.locationlib.MxLocationPOJO;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.netlib.api.AuthInterceptor;
import com.jalmelio.sdk.downloader.DownloadConfig;
import com.jalmelio.sdk.statistics.Statistics;
import com.jallalix.video.analytics.AnalyticsInitializer;
import com.jallalix.video.manager.AppServiceManager;
import com.jallalix.video.util.ChannelConfig;
import com.jallalix.video.util.PrefsUtils;

import java.util.List;

import okhttp3.OkHttpClient;

public class DemoApplication extends Application {

    /**
     * Assigned in onCreate, so getAppContext returns null if it is called before the application
     * has been created.
     */
    public static DemoApplication instance;
    private static final String TAG = DemoApplication.class.getName();
    /**
     * Replaced by each successful location fix and reset in onTerminate; it stays null until the
     * first fix arrives.
     */
    public static MxLocationPOJO lastLocation = null;

    @Override
    public void onCreate() {
        super.onCreate();
        //把应用上下文交给滤镜库
        com.cyranor.filterlibrary.FilterLibrary.appContext = this;
        Log.i("double", "=mm=====TencentMainApplication===DemoApplication===");
        instance = this;
        AuthSdk.getInstance(this);
        // Read once, after AuthSdk has been given the context; it is turned into a string below
        // for the analytics sign-in.
        final int uid = AuthFacade.getUserAuthInfo(this).getUser().id;
        initAccounts();
        initStatistics();
        initDownloader();
        // The name check keeps main-process-only setup out of secondary processes; when
        // getProcessName finds no name it returns null and that setup is skipped.
        String processName = getProcessName(this);
        //以下只在主进程中初始化
        if (processName != null && processName.equals(getPackageName())) {
            initInstalledVersion();
            final String channel = ChannelConfig.getChannelName();
            AnalyticsInitializer.initUmeng(getApplicationContext(), String.valueOf(uid), channel);
            initFresco(this);
            // The callback only caches successes and logs errors. It is registered before
            // startLocation so the first result has a handler.
            LocationState.init(instance, new LocationCallback() {
                @Override
                public void onLocationSuccess(MxLocationPOJO location) {
                    lastLocation = location;
                }

                @Override
                public void onLocationError(String error) {
                    Log.e(TAG, "onLocateFailed():" + error);
                }

                @Override
                public void onStart() {
                }
            });
            LocationHelper.startLocation();
            AuthInterceptor.getInstance().setContext(this);
            AppServiceManager.getInstance().init(this);
        }
        YouthGetuiPush.getInstance().registerPush(this);
    }

    private void initInstalledVersion() {
        String versions = PrefsUtils.getString(this,"installed_ver_info","");
        if(!versions.contains("")){
            //获取当前时间戳
            long curTime = System.currentTimeMillis();
            PrefsUtils.putString(this,"installed_ver_info",TextUtils.isEmpty(versions) ?
                    ""+curTime : versions+""+curTime);
        }
    }

    /**
     * The platform calls onTerminate only in emulated process environments, so this reset does not
     * run on production devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        lastLocation = null;
    }

    private static void initFresco(Context context) {
        OkHttpClient client = new OkHttpClient();
        // The disk cache lives in a "fresco" folder under the external cache directory, capped at
        // 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB).
        DiskCacheConfig cacheConfig = DiskCacheConfig.newBuilder(context).
                setBaseDirectoryPath(context.getExternalCacheDir()).setBaseDirectoryName("fresco").setMaxCacheSize(100 * 1024 * 1024).build();
        // Images are fetched through the OkHttp client created above, and downsampling lets the
        // pipeline decode large images at a reduced size.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(context, client)
                .setDownsampleEnabled(true).setMainDiskCacheConfig(cacheConfig)
                .build();
        Fresco.initialize(context, config);
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Finds this process's name by matching its pid in the running-process list; returns null when
     * the list is null or no entry matches.
     */
    private String getProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        if (processInfo == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            if (info.pid == android.os.Process.myPid() && info.processName != null) {
                return info.processName;
            }
        }
        return null;
    }

    private void initAccounts() {
        Log.i("double", "Auth_C.DEBUG==============false");
        JalmelioAccount.init(this, false);
        QqLogin.setAppId("");
        WechatAccount.setAppId("");
        WeiboLogin.setAppId("");
        WeiboLogin.setAppKey("http://www.home.example/");
    }

    private void initDownloader(){
        DownloadClient.init(this, true, "com.zaldator.video.fileprovider");
        DownloadConfig.init(this);
    }

    private void initStatistics() {
        Statistics.setDebug(false);
        Statistics.init(this);
    }
}
