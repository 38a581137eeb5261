package com.jallalix.video.presentation.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.presentation.mine.activities.MineProductActivity;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.AuthManager;
import com.jalmelio.downloader.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The backend stand-in for the screens' tests, a signed-in seed user, and the download service. */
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

    /** Runs the main looper until the condition holds, as the app's requests answer on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A phone with mounted external storage and 200 MB free, whose download service binds as DownloadClient binds it. */
    public static void bindDownloadService(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator, 100000, 50000, 50000);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    /**
     * Opens My works with the clip that a publish screen handed over, as seed user 2, and waits
     * until the stand-in lists that work first, published (status 1), its file the clip's bytes.
     */
    public static void assertWorksListUpload(Intent works, String desc, byte[] clip) throws Exception {
        StubServer server = start();
        try {
            signIn(RuntimeEnvironment.getApplication(), 2);
            MineProductActivity list = Robolectric.buildActivity(MineProductActivity.class, works).setup().get();
            RecyclerView grid = list.findViewById(com.zaldator.video.R.id.listContainer);
            await(() -> {
                List<VideoMainItem> items = ReflectionHelpers.getField(grid.getAdapter(), "items");
                return items != null && desc.equals(items.get(0).desc) && items.get(0).status == 1;
            });
            List<VideoMainItem> items = ReflectionHelpers.getField(grid.getAdapter(), "items");
            try (InputStream in = new URL(items.get(0).video_url).openStream()) {
                assertArrayEquals(clip, in.readAllBytes());
            }
        } finally {
            server.stop();
        }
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
