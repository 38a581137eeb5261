package com.jallalix.video.presentation.mine;

import com.jallalix.video.DemoApplication;

/** The app's own Application, given the native library folder that Robolectric leaves unset and Fresco's SoLoader reads. */
public class J2TestApplication extends DemoApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}
