/*
 * Lazily creates a single instance that stores the Application and installs the Weibo SDK with the
 * app key, AppConfig.WEBSITE_URL and the requested permission scopes. Later calls to getInstance
 * return the first instance and ignore their argument.
 */
package com.jalmelio.authlib;

import android.app.Application;

import com.library.auth.AppConfig;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

public class AuthSdk {

    private static AuthSdk instance = null;
    private static Application application;

    public static AuthSdk getInstance(Application application) {
        if(instance==null){
            if (instance == null) {
                instance = new AuthSdk(application);
            }
        }
        return instance;
    }

    private AuthSdk(Application application) {
        // Writes the static field, so getApplication returns null until getInstance has run once.
        this.application = application;
        // The scopes are passed as one comma-separated string.
        WbSdk.install(application, new AuthInfo(application, AppConfig.WEIBO_APP_KEY, AppConfig.WEBSITE_URL,
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,"
                        + "invitation_write"));
    }

    public static Application getApplication(){
        return application;
    }
}
