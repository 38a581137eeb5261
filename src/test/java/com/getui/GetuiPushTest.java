package com.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.getui.service.GetuiIntentService;
import com.jallalix.video.presentation.entry.EmptyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetuiPushTest {

    @Test
    public void aPushedMessageRaisesANotificationWhoseTapOpensItsRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YouthGetuiPush.getInstance().registerPush(app);
        String payload = "{\"action\":\"home\",\"uri\":\"jalmelio://home\",\"notifyId\":7,\"title\":\"新活动\",\"desc\":\"快来看看\"}";
        Intent push = new Intent(app, GetuiIntentService.class).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        Robolectric.buildService(GetuiIntentService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            Thread.sleep(10);
            shown = shadowOf(manager).getNotification(7);
        }
        assertNotNull(shown);
        assertEquals("新活动", shadowOf(shown).getContentTitle().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(EmptyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("jalmelio://home", tap.getDataString());
    }
}
