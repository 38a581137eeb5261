/*
 * Holds the signed-in user's auth info as a process-wide singleton backed by SharedPreferences.
 * getInstance(Context) must run once before anything else, because init sets prefs and loads the
 * stored record. The no-argument getInstance returns the same object without initializing it. init
 * also registers a receiver whose broadcasts replace the in-memory info, while saveAuthInfo and
 * clearAuthInfo also write to storage.
 */
package com.jalmelio.authlib.srv;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.jalmelio.authlib.entity.UserAuthInfo;

public class AuthManager implements MxAuthStateReceiver.AuthStateListener {

    private boolean initialized = false;
    private SharedPreferences prefs;
    private Context context;
    private UserAuthInfo authInfo;
    public String token = "";
    public static AuthManager getInstance() {

        return Holder.instance;
    }

    private static class Holder {
        static final AuthManager instance = new AuthManager();
    }

    public static AuthManager getInstance(Context context) {
        return Holder.instance.init(context);
    }

    private AuthManager init(Context c) {
        // Later calls ignore their context, so the first caller's application context and receiver
        // are kept for the life of the process.
        if (initialized) {
            return this;
        }
        this.context = c.getApplicationContext();
        // The key "auth" holds the UserAuthInfo string and the key "msg" holds the message count
        // read by getMsgCount.
        prefs = c.getSharedPreferences("mx_auth_auth_info", Context.MODE_APPEND);

        MxAuthStateReceiver receiver = new MxAuthStateReceiver(this);
        IntentFilter filter = new IntentFilter("com.jalmelio.mxauth.state.broadcast");
        // On API 33 and above the receiver is registered as not exported, which limits it to
        // broadcasts from this app, matching the setPackage call in sendStateBroadcast.
        if (Build.VERSION.SDK_INT >= 33) {
            c.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            c.getApplicationContext().registerReceiver(receiver, filter);
        }

        String tmp = prefs.getString("auth", null);
        authInfo = UserAuthInfo.fromJson(tmp);
        Log.e("authlib", "mAuthInfo=========loaded,stored=" + (tmp != null));
        authInfo.msgCount=getMsgCount();
        initialized = true;
        return this;
    }

    public String getToken() {
        // The stored token takes priority. The field set by setToken is used only when the stored
        // one is null or empty, e.g. stored null plus setToken("abc") returns "abc".
        String t=authInfo.token==null?"":authInfo.token;

        if(t.equals("")){
            t=token;
        }
        return t;
    }

    public UserAuthInfo getAuthInfo() {
        return authInfo;
    }

    @Override
    public void onAuthStateChanged(UserAuthInfo authInfo) {
        // Broadcast updates change memory only and are not written to prefs.
        this.authInfo = authInfo;
    }

    public void saveAuthInfo(UserAuthInfo authInfo) {
        this.authInfo = authInfo;
        // commit() writes synchronously, so the record is stored before this returns. No broadcast
        // is sent.
        prefs.edit().putString("auth", authInfo.toString()).commit();
    }

    public int getMsgCount() {
        return prefs.getInt("msg", 0);
    }

    public void clearAuthInfo() {
        authInfo = new UserAuthInfo();
        token = "";
        prefs.edit().remove("auth").commit();
    }

    public void setToken(String token) {
        this.token = token;
    }
}
