/*
 * Keeps account-related state in SharedPreferences behind one process-wide instance: a
 * bind-pending flag, a WeChat bind flag and a feedback contact. Every read and write goes through
 * prefs(), which returns the primary file. Writes use apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.jalmelio.authlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * 类说明：账户相关状态保存类
 */
public class BindStateManager {
    private static BindStateManager instance;
    private String primaryPrefsName = null;
    private SharedPreferences primaryPrefs = null;
    private SharedPreferences secondaryPrefs = null;

    private BindStateManager(Context context) {
        primaryPrefsName = new String("launcher.preferences.newvlockerlock");
        // Both files are opened with the mode chosen by getPrefsMode.
        primaryPrefs = context.getSharedPreferences(primaryPrefsName, BindStateManager.getPrefsMode());
        secondaryPrefs = context.getSharedPreferences("launcher.preferences.almostnexus", BindStateManager.getPrefsMode());
    }

    /**
     * Returns MODE_MULTI_PROCESS on API 14 and above, which asks Android to reload the file when
     * another process changes it; below that it returns MODE_PRIVATE.
     */
    public static int getPrefsMode() {
        try {
            if (Build.VERSION.SDK_INT >= 14)
                return Context.MODE_MULTI_PROCESS;
        } catch (Exception ex) {
        }

        return Context.MODE_PRIVATE;
    }


    /**
     * The instance is built from the first caller's Context, and Contexts passed later are
     * ignored.
     */
    public static BindStateManager getInstance(Context context) {
        if (instance == null)
            instance = new BindStateManager(context);

        return instance;
    }


    public void putBoolean(String wrld, boolean bool) {
        prefs().edit().putBoolean(wrld, bool).apply();
    }

    public boolean isBindPending() {
        return getBoolean("bind_pending", false);
    }

    public void setBindPending(boolean pending) {
        putBoolean("bind_pending", pending);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void putString(String appvendinglogsize, String size) {
        prefs().edit().putString(appvendinglogsize, size).apply();
    }

    /**
     * All accessors go through here, so switching the backing file needs a change only in this
     * method.
     */
    private SharedPreferences prefs() {

        return primaryPrefs;
    }

    /**
     * 保存用户的联系方式
     */
    public void setFeedbackContact(String contact) {
        putString("FEEDBACK_CONTACT_FOR_CN", contact);
    }

    /**
     * 获取用户的联系方式
     */
    public String getFeedbackContact() {
        // Returns an empty string when no contact has been saved.
        return getString("FEEDBACK_CONTACT_FOR_CN", "");
    }


    /**
     * 保存微信绑定状态
     */
    public void setWechatBindSuccess(boolean wechateBindState) {
        putBoolean("is_wechat_bind_success", wechateBindState);
    }

    /**
     * 是否绑定微信成功
     */
    public boolean isWechatBindSuccess() {
        // Defaults to false when the flag was never written.
        return getBoolean("is_wechat_bind_success", false);
    }
}
