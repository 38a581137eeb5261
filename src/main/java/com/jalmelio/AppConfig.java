/*
 * Process-wide settings shared by the library: the Application that other classes read through
 * getApplication, and the debug flag that turns on logging and picks the server.
 */
package com.jalmelio;

import android.app.Application;
import android.content.Context;

public class AppConfig {

    public static boolean debug=false;
    private static Application application;//上下文

    public static void setApplication(Application application) {
        AppConfig.application = application;
    }

    public static Context getApplication(){
        return application;
    }

    public static void setDebug(boolean value){
        debug=value;
    }

    public static boolean isDebug(){
        return debug;
    }

    /**
     * Read anew on each call, but ApiClient calls it only once, when its single instance is built.
     */
    public static String getBaseUrl(){
        if(!debug){
            //正式
            return "https://passport.example/";
        }
        //测试
        return "http://passport-test.example/";
    }
}
