/*
 * Gets injected into a WebView so that page scripts can call its @JavascriptInterface methods.
 * Those methods run on a WebView background thread. The host activity calls the other methods to
 * invoke page functions through "javascript:" URLs: updateToken, fileupload, filecheck(0) and
 * onResp. It covers the auth token and login, account key-value storage, photo picking and image
 * hand-off, analytics, sharing, Alipay and WeChat payments, and saving images.
 */
package com.jallalix.video.presentation.web.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.library.auth.pojo.SharePOJO;
import com.library.auth.util.SharedPrefUtil;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.netlib.request.ResourceApi;
import com.jalmelio.photopickerlib.PhotoPicker;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.util.ImageSaver;
import com.jallalix.video.misc.share.TmShareActivity;
import com.zaldator.video.PayHelper;
import com.zaldator.video.model.OrderInfo;

import netlib.model.POJO.PayBean;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 支持js调用的类
 */

public class JsBridge {
    protected Context context;
    protected WebView webView;
    protected TargetNavigator navigator;
    /**
     * Null when built with the two-argument constructor. payAli passes it to the Alipay flow as
     * the place to post results.
     */
    protected Handler handler;

    public JsBridge(Context context, WebView webView, TargetNavigator navigator, Handler handler) {
        this.context = context;
        this.webView = webView;
        this.navigator = navigator;
        this.handler = handler;
    }

    public JsBridge(Context context, WebView webView) {
        this(context, webView, null, null);
    }


    @JavascriptInterface
    public void exit() {
        ((Activity) context).finish();
    }


    @JavascriptInterface
    public void showToast(String msg) {
        BaseActivity.showToast(context, msg);
    }

    @JavascriptInterface
    public void navigation(String url) {
        navigator.openUri(url);
    }

    @JavascriptInterface
    public String getUserMxauth() {
        Log.i("dev---", "getUserMxauth");
        return AuthFacade.getToken();
    }


    @JavascriptInterface
    public void login(String callbackName) {
        Log.i("dev---", "login--- " + callbackName);
        if (!AuthFacade.isLoggedIn(context)) {
            AuthFacade.startAccountMain((Activity) context, callbackName);
        }

    }

    public void loginSuccess() {
        // Asks the page to run its updateToken() so it can fetch the new token through
        // getUserMxauth.
        webView.loadUrl("javascript:updateToken()");
    }

    @JavascriptInterface
    public void saveMatchId(String key, String value) {
        Log.i("qa---", "saveMatchId--- " + key + " " + value);
        SharedPrefUtil.saveAccountValue(context, key, value);
    }

    @JavascriptInterface
    public String getMatchId(String key) {
        Log.i("qa---", "saveMatchId--- " + key);
        return SharedPrefUtil.getAccountValue(context, key, null);
    }

    @JavascriptInterface
    public void startPhotoAlbumActivity() {
        PickerPhotoPOJO pickerPhotoPOJO = new PickerPhotoPOJO();
        pickerPhotoPOJO.enableCrop = true;
        // Request code 1001 is what H5Activity.onActivityResult checks. The picker is set to one
        // cropped image, no camera and compress ratio 50.
        pickerPhotoPOJO.requestCode = 1001;
        pickerPhotoPOJO.enablePreview = true;
        pickerPhotoPOJO.isMultiMode = false;
        pickerPhotoPOJO.isShowCamera = false;
        pickerPhotoPOJO.compressRatio = 50;
        PhotoPicker.start((Activity) context, pickerPhotoPOJO);
    }


    /**
     * Holds the last Base64 image until the page pulls it through getContentfromwebview. It is
     * never cleared, so a later pull returns the same content.
     */
    private String uploadContent = null;

    public void setUploadByteArrays(String base64Image) {
        // The content must be stored before fileupload() runs, because the page fetches it from
        // here.
        uploadContent = base64Image;
        getImageSuccess();
    }

    public void getImageSuccess() {
        webView.loadUrl("javascript:fileupload()");
    }

    public void getImageFail() {
        // Tells the page that reading the picked image failed.
        webView.loadUrl("javascript:filecheck(0)");
    }

    @JavascriptInterface
    public String getContentfromwebview() {
        String content = null;
        try {
            content = uploadContent;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return content;
    }


    @JavascriptInterface
    public void onEvent(String eventId) {
        AnalyticsHelper.onEvent(context, eventId);
    }

    @JavascriptInterface
    public void onEvent(String eventId, String tag, String extra) {
        AnalyticsHelper.onEventWithParams(context, eventId, tag, extra);
    }

    @JavascriptInterface
    public void shareByWeb(String json) {
        Intent intent = new Intent(context, TmShareActivity.class);
        try {
            // The JSON needs the keys title, desc, url and image. getString throws on any missing
            // key, which is logged and starts no share.
            JSONObject object = new JSONObject(json);
            SharePOJO sharePOJO = new SharePOJO();
            sharePOJO.setTitle(object.getString("title"));
            sharePOJO.setAppName("");
            sharePOJO.setContent(object.getString("desc"));
            sharePOJO.setUrl(object.getString("url"));
            sharePOJO.setImageUrl(object.getString("image"));
            // The local path is the string "false", not a file path.
            sharePOJO.setLocalPath("false");
            intent.putExtra("SHAREPOJO", sharePOJO);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("JsBridge", "shareByWeb failed to parse share json", e);
        }
    }

    @JavascriptInterface
    public void shareByWeb(String title, String desc, String url, String image) {
        Intent intent = new Intent(context, TmShareActivity.class);
        SharePOJO sharePOJO = new SharePOJO();
        sharePOJO.setTitle(title);
        sharePOJO.setAppName("");

        sharePOJO.setContent(desc);
        sharePOJO.setUrl(url);
        sharePOJO.setImageUrl(image);
        sharePOJO.setLocalPath("false");
        intent.putExtra("SHAREPOJO", sharePOJO);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void payAli(final String json) {
        // An empty or null JSON is ignored. Otherwise an order is created on the server, and its
        // PayBean goes to Alipay with the handler, so the result comes back to H5Activity as
        // message 101. A failed order sends "6002" to the page.
        if (!TextUtils.isEmpty(json)) {
            final PayHelper payHelper = new PayHelper();
            final OrderInfo orderInfo = payHelper.parseOrderInfo(json);

            ResourceApi.createOrder(orderInfo.name, orderInfo.type, orderInfo.address, orderInfo.phone, orderInfo.channel, orderInfo.group).subscribe(new Subscriber<PayBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    onResp("6002");
                }

                @Override
                public void onNext(PayBean pay) {
                    if (pay != null) {
                        payHelper.payByAlipay((Activity) context, pay, handler, orderInfo.type);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void paywx(final String json) {
        // Same order creation as payAli, but no handler is passed. The outcome arrives through the
        // "com.wx.pay.state.broadcast" broadcast, which makes H5Activity query the order and
        // forward it. A failed order sends "3" to the page.
        if (!TextUtils.isEmpty(json)) {
            final PayHelper payHelper = new PayHelper();
            final OrderInfo orderInfo = payHelper.parseOrderInfo(json);

            ResourceApi.createOrder(orderInfo.name, orderInfo.type, orderInfo.address, orderInfo.phone, orderInfo.channel, orderInfo.group).subscribe(new Subscriber<PayBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    onResp("3");
                }

                @Override
                public void onNext(PayBean pay) {
                    if (pay != null) {
                        payHelper.payByWechat((Activity) context, pay, orderInfo.type);
                    }
                }
            });
        }
    }


    public void onResp(String resultStatus) {
        // The status is inserted without quotes, so the page gets it as a JavaScript expression.
        // For example, "6002" becomes onResp(6002).
        webView.loadUrl("javascript:onResp(" + resultStatus + ")");
    }


    @JavascriptInterface
    public void downloadImage(String url) {
        // Passes a null second argument to ImageSaver.
        ImageSaver.saveImage(url, null, context);
    }


}
