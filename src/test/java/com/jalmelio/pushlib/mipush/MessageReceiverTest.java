/*
 * Checks that a pass-through message given to MessageReceiver is re-sent as a PushMessage to a
 * PushMessageReceiver registered for the pushlib message action. The id, title, content and type
 * must survive the trip; the description is not checked.
 */
package com.jalmelio.pushlib.mipush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.jalmelio.pushlib.PushMessage;
import com.jalmelio.pushlib.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageReceiverTest {

    @Test
    public void aMiPushPassThroughMessageReachesTheAppsPushReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        final PushMessage[] got = new PushMessage[1];
        // The receiver is registered as not exported, which is enough because the message is sent
        // from inside the app.
        app.registerReceiver(new PushMessageReceiver() {
            @Override
            protected void onPushMessage(Context context, PushMessage message) {
                got[0] = message;
            }
        }, new IntentFilter("com.jalmelio.pushlib.message"), Context.RECEIVER_NOT_EXPORTED);

        // onReceive reads the type extra and the MiPushMessage under "message"; the fourth
        // constructor argument becomes the PushMessage content.
        Intent push = new Intent().putExtra("type", "passthrough")
                .putExtra("message", new MiPushMessage("m1", "标题", "描述", "{\"uri\":\"social/interact\"}"));
        new MessageReceiver().onReceive(app, push);
        // Broadcasts reach registered receivers only when the main looper is idled, so got[0] is
        // read afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("m1", got[0].messageId);
        assertEquals("标题", got[0].title);
        assertEquals("{\"uri\":\"social/interact\"}", got[0].content);
        assertEquals("passthrough", got[0].type);
    }
}
