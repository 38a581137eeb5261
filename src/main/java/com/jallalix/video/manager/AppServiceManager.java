package com.jallalix.video.manager;

import android.content.Context;

/** Holds the application context for app-wide services, set once at start. */
public class AppServiceManager {

    private static final AppServiceManager INSTANCE = new AppServiceManager();
    private Context context;

    public static AppServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
