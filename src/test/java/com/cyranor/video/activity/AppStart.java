package com.cyranor.video.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;

import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * What the app's Application sets up at start that these screens use (network session, the
 * download service), on a device with mounted storage and free space.
 */
final class AppStart {

    private AppStart() {
    }

    static void init() {
        Application app = RuntimeEnvironment.getApplication();
        com.cyranor.filterlibrary.a_2.a = app;
        com.jalmelio.authlib.srv.AuthManager.getInstance(app);
        com.jalmelio.netlib.api.AuthInterceptor.getInstance().setContext(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator, 100000, 50000, 50000);
        DownloadClient.init(app, true, "com.zaldator.video.fileprovider");
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
    }
}
