/*
 * Feeds JSON payloads to GetuiIntentService as UTF-8 bytes under "payload" and checks what
 * YouthGetuiPush makes of them. A plain push raises a notification keyed by notifyId, whose tap
 * opens EmptyActivity with the payload's uri as data. An interaction push is shown and counted
 * only when its uid matches the signed-in user. The StubBackend rule wraps each test, and the
 * second test signs in and clears the message counter before pushing.
 */
package com.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.getui.service.GetuiIntentService;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.AuthSdk;
import com.jalmelio.authlib.StubBackend;
import com.jalmelio.authlib.srv.AuthRepository;
import com.jallalix.video.presentation.message.MessageCounter;
import com.jallalix.video.presentation.entry.EmptyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetuiPushTest {
    @Rule
    public final StubBackend backend = new StubBackend();


    @Test
    public void aPushedMessageRaisesANotificationWhoseTapOpensItsRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YouthGetuiPush.getInstance().registerPush(app);
        String payload = "{\"action\":\"home\",\"uri\":\"jalmelio://home\",\"notifyId\":7,\"title\":\"新活动\",\"desc\":\"快来看看\"}";
        push(app, payload);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Polls up to 200 times, 10 ms apart (about 2 s), rather than assuming the notification
        // exists when push returns.
        for (int i = 0; i < 200 && shown == null; i++) {
            Thread.sleep(10);
            shown = shadowOf(manager).getNotification(7);
        }
        assertNotNull(shown);
        assertEquals("新活动", shadowOf(shown).getContentTitle().toString());
        // The saved intent of contentIntent is what a tap on the notification would launch.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(EmptyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("jalmelio://home", tap.getDataString());
    }

    @Test
    public void anInteractionPushIsShownAndCountedOnlyForTheSignedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubBackend.start();
        AuthSdk.getInstance(app);
        JalmelioAccount.init(app, false);
        // Logs out first so the wait below only passes on the new sign-in.
        AuthFacade.logout(app);
        // The login is subscribed without handlers; success is detected by polling isLoggedIn.
        AuthRepository.getInstance(app).loginByUsername("13800000001", "password1").subscribe();
        StubBackend.waitFor(() -> AuthFacade.isLoggedIn(app));
        // Clearing the counter makes hasUnread reflect only the pushes below.
        MessageCounter.getInstance().clear();

        // The uid 2 push goes first, so if it were shown, notification 12 would already exist when
        // 11 is awaited.
        push(app, "{\"action\":\"social/interact\",\"uri\":\"jalmelio://social/interact?type=comment\",\"uid\":2,\"notifyId\":12}");
        push(app, "{\"action\":\"social/interact\",\"uri\":\"jalmelio://social/interact?type=comment\",\"uid\":1,\"notifyId\":11}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StubBackend.waitFor(() -> shadowOf(manager).getNotification(11) != null && MessageCounter.getInstance().hasUnread());

        assertNotNull(shadowOf(manager).getNotification(11));
        assertNull(shadowOf(manager).getNotification(12));
        assertTrue(MessageCounter.getInstance().hasUnread());
        // The type comes from the uri's "type" query; only notifyId 11 is recorded under
        // "comment".
        assertEquals(Arrays.asList(11), YouthGetuiPush.getInstance().getNotifyIdsByType("comment"));
    }

    private static void push(Application app, String payload) {
        Intent push = new Intent(app, GetuiIntentService.class).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        // A fresh service is created for each push and started with flags 0 and startId 1.
        Robolectric.buildService(GetuiIntentService.class, push).create().startCommand(0, 1);
    }
}
