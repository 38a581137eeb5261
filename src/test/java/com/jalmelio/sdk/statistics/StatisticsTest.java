package com.jalmelio.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;


import com.jalmelio.sdk.statistics.db.StatisticsDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        // The report strategy depends on the local hour: run at midday, the standard strategy.
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)));
        server = StubServer.start(0);
        StubServer.pointJvmAtMe(server);
        app = RuntimeEnvironment.getApplication();
        Statistics.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void drain() throws Exception {
        Statistics.worker.submit(() -> { }).get(30, TimeUnit.SECONDS);
    }

    private static int rows(int type) {
        SQLiteDatabase db = new StatisticsDbHelper().getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT count(*) FROM statistics WHERE type = ?", new String[]{"" + type})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    private static LinkedHashMap<String, String> params() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("fail_info", "timeout");
        map.put("fail_url", "http://api.videoapp.example/media/video-1.mp4");
        return map;
    }

    @Test
    public void eventIsReportedAndFailedReportsWaitOfflineForTheNetwork() throws Exception {
        // A threshold's worth of events is reported whenever the last report was (other tests in
        // this JVM may have reported a moment ago).
        for (int i = 0; i < SdkConfig.getReportThreshold(); i++) {
            Statistics.onEvent("Downloader_Error_WX", params());
        }
        drain();
        assertTrue(server.log().toString(), server.log().contains("POST stats.example /stat/report 200"));
        // The stand-in decoded each event as the downloader named it, with its parameters.
        String decoded = "STAT astrology/event Downloader_Error_WX {\"fail_info\":\"timeout\",\"fail_url\":\"http://api.videoapp.example/media/video-1.mp4\"}";
        assertTrue(server.log().toString(), server.log().contains(decoded));
        // The reported events are deleted (events other tests' threads leave behind may remain).
        assertTrue(rows(0) < SdkConfig.getReportThreshold());

        server.stop();
        // Enough events for a report whatever the time of the last one; it fails.
        for (int i = 0; i < SdkConfig.getReportThreshold(); i++) {
            Statistics.onEvent("Downloader_Error_WX", params());
        }
        drain();
        assertEquals(SdkConfig.getReportThreshold(), rows(1));

        server = StubServer.start(0);
        StubServer.pointJvmAtMe(server);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(app.getMainLooper()).idle();
        drain();
        assertEquals(0, rows(1));
        assertTrue(server.log().toString(), server.log().contains("POST stats.example /stat/report 200"));
    }
}
