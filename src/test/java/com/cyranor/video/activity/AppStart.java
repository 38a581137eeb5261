package com.cyranor.video.activity;


import android.app.Application;

import com.jallalix.video.presentation.mine.TestBackend;
import com.jalmelio.downloader.DownloadClient;

import org.robolectric.RuntimeEnvironment;


/**
 * What the app's Application sets up at start that these screens use (network session, the
 * download service), on a device with mounted storage and free space.
 */
public final class AppStart {

    private AppStart() {
    }

    public static void init() {
        Application app = RuntimeEnvironment.getApplication();
        com.cyranor.filterlibrary.FilterLibrary.appContext = app;
        com.jalmelio.authlib.srv.AuthManager.getInstance(app);
        com.jalmelio.netlib.api.AuthInterceptor.getInstance().setContext(app);
        DownloadClient.init(app, true, "com.zaldator.video.fileprovider");
        TestBackend.bindDownloadService(app);
    }
}
