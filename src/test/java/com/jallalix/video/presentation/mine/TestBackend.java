package com.jallalix.video.presentation.mine;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.AuthManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The backend stand-in for the J2 screens' tests, and a signed-in seed user. */
public final class TestBackend {

    public static StubServer start() {
        StubServer server = StubServer.start(0);
        StubServer.pointJvmAtMe(server);
        return server;
    }

    /** Signs in seed user n (phone 1380000000n) and keeps the session where the app's requests read it. */
    public static UserAuthInfo signIn(Context context, int n) throws Exception {
        String passport = data("http://passport.example/api/token/account?account_name=1380000000" + n + "&password=password" + n)
                .get("token").getAsString();
        UserAuthInfo info = UserAuthInfo.fromJson(data("http://api.videoapp.example/app/v2/user/login?token=" + passport).toString());
        AuthManager.getInstance(context).saveAuthInfo(info);
        AuthManager.getInstance(context).setToken(info.token);
        return info;
    }

    public static void signOut(Context context) {
        AuthManager.getInstance(context).clearAuthInfo();
    }

    private static JsonObject data(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
