/*
 * Tests PayHelper without a device under Robolectric. The first test starts a payByAlipay payment
 * and pumps the main looper until the payment's reply message reaches a handler. It then checks
 * the reply, and that PayHelper's static orderId and payTag still hold the order for a later
 * check. The second test feeds parseOrderInfo page JSON and checks the fields it reads, plus its
 * null result.
 */
package com.zaldator.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import netlib.model.POJO.PayBean;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayHelperTest {

    @Test
    public void alipayPaymentEndsUnpaidAndKeepsTheOrderForTheCheck() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set from the handler on the main looper and read by the waiting loop below; it stays
        // null until the reply arrives.
        final AtomicReference<Message> reply = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Looper recycles a message once handleMessage returns, so a copy is kept for the
                // assertions after the loop.
                reply.set(Message.obtain(msg));
            }
        };
        PayBean bean = new PayBean();
        bean.sign = "app_id=1&amp;biz_content=x";
        bean.order_id = "order-7";

        new PayHelper().payByAlipay(activity, bean, handler, "ali");
        // The reply only reaches the handler while the paused main looper is idled, so this loop
        // pumps it for up to ten seconds. If no reply comes, reply.get() stays null and the
        // assertions below fail with a NullPointerException.
        long end = System.currentTimeMillis() + 10000;
        while (reply.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(101, reply.get().what);
        // The reply's obj is a Map, and its resultStatus entry is a string, so it is compared with
        // the string "6001".
        assertEquals("6001", ((Map<?, ?>) reply.get().obj).get("resultStatus"));
        // orderId and payTag are static, so they outlive this PayHelper instance and are read
        // through the class.
        assertEquals("order-7", PayHelper.orderId);
        assertEquals("ali", PayHelper.payTag);
    }

    @Test
    public void orderInfoIsReadFromThePageJson() {
        com.zaldator.video.model.OrderInfo info = new PayHelper().parseOrderInfo(
                "{\"type\":\"vip\",\"address\":3,\"name\":\"月卡\",\"phone\":\"13800000001\",\"channel\":2,\"group\":{\"id\":1}}");
        assertEquals("vip", info.type);
        assertEquals(3, info.address);
        assertEquals(2, info.channel);
        // A group that is a JSON object is kept as its compact JSON text.
        assertEquals("{\"id\":1}", info.group);
        // A group that is a plain number, not an object, makes parseOrderInfo return null.
        assertEquals(null, new PayHelper().parseOrderInfo("{\"group\":5}"));
    }
}
