package com.jalmelio.authlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zaldator.video.wxapi.WXEntryActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The backend stand-in for this area's tests: as a rule, a fresh one for each test, stopped after
 * it (so no pooled connection outlives it); and waits on the app's Rx work.
 */
public final class StubBackend extends ExternalResource {
    private static StubServer server;

    @Override
    protected void before() {
        start();
    }

    @Override
    protected void after() {
        server.stop();
        server = null;
    }

    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start(0);
            StubServer.pointJvmAtMe(server);
        }
        return server;
    }

    /** Runs the main looper until the condition holds (network work runs on Rx io threads). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands WXEntryActivity an auth answer the way WeChat does (the SDK's intent, WeChat's token key). */
    public static WXEntryActivity answerFromWechat(String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = state;
        MMessageActV2.Args args = new MMessageActV2.Args();
        Context app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf((Application) app).getNextStartedActivity()).setup().get();
        waitFor(entry::isFinishing);
        return entry;
    }

    public static boolean logged(String line) {
        return server.log().contains(line);
    }

    /** Whether any request's URL carried this text. */
    public static boolean inUrl(String text) {
        return server.queries().stream().anyMatch(q -> q.contains(text));
    }

    /** The verify code the stand-in "sent" to this phone (it logs "SMS phone code"). */
    public static String smsCode(String phone) {
        String[] code = new String[1];
        waitFor(() -> {
            for (String line : server.log()) {
                if (line.startsWith("SMS " + phone + " ")) {
                    code[0] = line.substring(line.lastIndexOf(' ') + 1);
                }
            }
            return code[0] != null;
        });
        return code[0];
    }
}
