/*
 * Starts Alipay or WeChat Pay payments from a PayBean and parses order JSON into OrderInfo. Both
 * payment methods store the order id and the caller's tag in static fields shared across
 * instances. Alipay runs on a new thread and sends its result map to the caller's Handler as
 * message 101. WeChat only hands a request to the WeChat app, so its outcome does not come back
 * through this class.
 */
package com.zaldator.video;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldator.video.model.OrderInfo;

import java.util.Map;

import netlib.model.POJO.PayBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

    /**
     * These hold the last order id and tag given to a payment method. Being static, they can be
     * read without an instance, and each new payment overwrites them.
     */
    public static String orderId;
    public static String payTag;

    public PayHelper() {
    }


    public void payByAlipay(final Activity activity,
                            final PayBean payBean,
                            final Handler handler,
                            final String payTag) {

        if (!isAlipayInstalled(activity)) {
            Toast.makeText(activity, "请安装支付宝客户端", Toast.LENGTH_SHORT).show();
        }

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // Turns HTML-escaped separators back into plain ones, e.g. "a=1&amp;b=2" becomes
                // "a=1&b=2".
                String payInfo = payBean.sign.replace("amp;", "");
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the Alipay flow finishes, which is why this runs on its own
                // thread; the Handler then carries the result to its own looper.
                Map<String, String> result = alipay.payV2(payInfo, true);

                // The static fields are set only after payV2 returns, just before the message is
                // sent.
                orderId = payBean.order_id;
                PayHelper.payTag = payTag;

                Message msg = new Message();
                msg.what = 101;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    public void payByWechat(final Activity activity, final PayBean bean, final String payTag) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, bean.appid);
        api.registerApp(bean.appid);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
        }
        PayReq req = new PayReq();
        req.appId = bean.appid;
        req.partnerId = bean.partnerid;
        req.prepayId = bean.prepayid;
        // This is the fixed package value that the WeChat app payment request expects.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = bean.noncestr;
        req.timeStamp = bean.timestamp;
        req.sign = bean.sign;

        orderId = bean.order_id;
        PayHelper.payTag = payTag;

        // sendReq returns once the request is handed to the WeChat app; the order id is stored
        // beforehand.
        api.sendReq(req);
    }

    public OrderInfo parseOrderInfo(String order) {
        try {
            JSONObject jsonObject = new JSONObject(order);

            OrderInfo orderInfo = new OrderInfo();
            // The opt getters fill absent keys with defaults, so {"type":"vip"} yields type "vip",
            // an empty name and phone, and 0 for address and channel.
            orderInfo.type = jsonObject.optString("type");
            orderInfo.address = jsonObject.optInt("address");

            orderInfo.name = jsonObject.optString("name");
            orderInfo.phone = jsonObject.optString("phone");
            orderInfo.channel = jsonObject.optInt("channel");
            if (jsonObject.has("group")) {
                // getJSONObject throws if group is not an object, and, as with invalid JSON, the
                // method then returns null.
                JSONObject groupO = jsonObject.getJSONObject("group");
                orderInfo.group = groupO.toString();
            }
            return orderInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean isAlipayInstalled(final Context context) {
        // Checks only whether some activity resolves the alipays URI scheme; a null component
        // means none does.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
}
