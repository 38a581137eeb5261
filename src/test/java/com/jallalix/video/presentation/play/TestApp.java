package com.jallalix.video.presentation.play;

import com.jallalix.video.DemoApplication;

/** The app's Application with a native library folder, which Robolectric leaves unset and Fresco's loader reads. */
public class TestApp extends DemoApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        super.onCreate();
    }
}
