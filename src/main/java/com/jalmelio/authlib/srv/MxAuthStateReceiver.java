/*
 * Carries auth-state changes through a broadcast limited to this package. sendStateBroadcast sets
 * isLogin and, for a login with info, adds the info's toString() as authStr. onReceive rebuilds a
 * UserAuthInfo from authStr, or uses an empty one for a logout, and passes it to the listener.
 */
package com.jalmelio.authlib.srv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.authlib.entity.UserAuthInfo;

public class MxAuthStateReceiver extends BroadcastReceiver {
    private AuthStateListener listener;

    public static void sendStateBroadcast(Context context, Boolean isLogin, UserAuthInfo info) {
        Intent i = new Intent("com.jalmelio.mxauth.state.broadcast");
        // setPackage restricts delivery to receivers in this app's package.
        i.setPackage(context.getPackageName());
        i.putExtra("isLogin", isLogin);
        // A login sent with null info carries no authStr, so onReceive then calls fromJson(null).
        if (isLogin && info != null) {
            i.putExtra("authStr", info.toString());
        }
        context.sendBroadcast(i);
    }

    public MxAuthStateReceiver(AuthStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with any other action, or a receiver built without a listener, is ignored.
        if (!"com.jalmelio.mxauth.state.broadcast".equals(intent.getAction()) || listener == null) {
            return;
        }
        UserAuthInfo authInfo;
        boolean isLogin = intent.getBooleanExtra("isLogin", false);
        if (isLogin) {
            authInfo = UserAuthInfo.fromJson(intent.getStringExtra("authStr"));
        } else {
            authInfo = new UserAuthInfo();
        }
        listener.onAuthStateChanged(authInfo);
    }

    public interface AuthStateListener {
        void onAuthStateChanged(UserAuthInfo authInfo);
    }
}
