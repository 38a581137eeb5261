/*
 * Shows a web page in a WebView and exposes a JsBridge to its scripts under the name "app". Native
 * results flow back to the page through that bridge. A picked image (request 1001) is read on a
 * worker thread, Base64-encoded, and passed on through the handler: message 0 on success, 1 on
 * failure. Result code 1002 reports a finished login. Message 101 carries an Alipay result map.
 * The "com.wx.pay.state.broadcast" broadcast triggers an order query whose response is forwarded
 * to the page. onCreate must bind views before configuring and loading, and onDestroy unregisters
 * the receiver and destroys the WebView after a delay.
 */
package com.jallalix.video.presentation.web.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.jalmelio.netlib.request.ResourceApi;
import com.pay.result.PayResult;
import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.util.ChannelConfig;
import com.jallalix.video.presentation.web.bridge.JsBridge;
import com.zaldator.video.R;
import com.zaldator.video.PayHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;

public class H5Activity extends ChannelActivity {
    protected WebView webView;
    private Toolbar toolbar;
    private TextView titleView;
    private String url;
    private JsBridge bridge;
    /**
     * Lets switchState(1) run only for the first title the page reports. Later titles only update
     * the toolbar text.
     */
    private boolean titleReceived = false;
    /**
     * Set only when onPause reaches its end without an exception. onResume resumes the WebView
     * only while this is true.
     */
    private boolean paused = false;

    @Override
    public void initViews() {
        setContentView(R.layout.tm_webview_activity_h5);
    }


    /**
     * Registered in onCreate and unregistered in onDestroy. It may be null if onCreate failed
     * before registration.
     */
    WxPayStateReceiver payStateReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("/web/");
        setAutoLoad(false);
        // bindViews must run first because setupWebSettings and handleIntent dereference webView,
        // toolbar and titleView.
        bindViews();
        setupWebSettings();
        handleIntent(getIntent());

        //注册广播
        registerPayStateReceiver();
    }


    private void registerPayStateReceiver() {
        payStateReceiver = new WxPayStateReceiver();
        IntentFilter filter = new IntentFilter("com.wx.pay.state.broadcast");
        registerReceiver(payStateReceiver, filter);
    }

    private void unregisterPayStateReceiver() {
        if (payStateReceiver != null) {
            unregisterReceiver(payStateReceiver);
        }
    }

    private void bindViews() {
        initComponentView((NetErrAndLoadView) findViewById(R.id.netErrAndLoad));
        webView = findViewById(R.id.webview);
        initContentView(webView, H5Activity.this);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbarTitle);
    }

    public void handleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        if (url == null) {
            // Falls back to the "url" query parameter of the intent data, so an intent without the
            // extra must carry data.
            url = intent.getData().getQueryParameter("url");
        }
        // kept for reloading on retry
        this.url = url;

        boolean noTitle = intent.getBooleanExtra("notitle", false);
        if (noTitle) {
            // The "notitle" extra hides the whole toolbar, which also hides the title set by
            // onReceivedTitle.
            toolbar.setVisibility(View.GONE);
        }
        webView.loadUrl(url);
        // The handler passed here lets the Alipay flow started by the bridge post its result back
        // as message 101.
        bridge = new JsBridge(H5Activity.this, webView, this, handler);
        webView.addJavascriptInterface(bridge, "app");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and finishes the activity only when there is nothing
        // to go back to. Returning true consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBackWebView()) {
                goBackWebView();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public synchronized void goBackWebView() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public boolean canGoBackWebView() {
        return webView != null && webView.canGoBack();
    }

    protected void setupWebSettings() {
        webView.requestFocusFromTouch();
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDisplayZoomControls(false);
        //handle JavaScript local storage
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Each load fetches from the network rather than the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setBackgroundColor(Color.TRANSPARENT);
        final String ua = webSettings.getUserAgentString();
        // Appends " <package>/<versionCode>" to the default user agent so the page can identify
        // the app and its version.
        webSettings.setUserAgentString(ua + " " + getPackageName() + "/" + ChannelConfig.getVersionCode());

        setupWebClients();

    }

    private void setupWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Delegating to the base class returns false, so the WebView follows links itself
                // instead of handing them to other apps.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                // A download is handed to whatever app handles ACTION_VIEW for its URL. If
                // starting it throws, for example when no app handles it, a short toast is shown.
                // The MIME type, length and other arguments are ignored.
                try {
                    Uri uri = Uri.parse(s);
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(downloadIntent);
                } catch (Exception e) {
                    Toast.makeText(H5Activity.this, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
                if (!titleReceived) {
                    switchState(1);
                    titleReceived = true;
                }
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.onPause();
                }
                // The public onPause is also looked up and invoked by reflection. Any failure here
                // is logged and leaves paused false.
                Method pause = webView.getClass().getMethod("onPause");
                pause.invoke(webView, (Object[]) null);
                paused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resumes only a WebView that a completed onPause paused, then clears the flag even if
            // the WebView is already gone.
            if (paused) {
                if (webView != null) {
                    Method resume = webView.getClass().getMethod("onResume");
                    resume.invoke(webView, (Object[]) null);
                }
                paused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the static PayHelper.orderId and payTag, so it depends on a payment flow having set
     * them. The response string reaches the page via onResp only when notifyWeb is true. Errors
     * and completion are ignored.
     */
    private void queryPayResult(final boolean notifyWeb) {
        ResourceApi.getOrderDetail(PayHelper.orderId, PayHelper.payTag).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(String s) {
                if (notifyWeb) {
                    if (s != null) {
                        bridge.onResp(s);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is hidden at once. It is destroyed on the UI thread once a Timer fires
            // after the zoom-controls timeout. Setting webView to null afterwards makes the null
            // checks in other methods skip it.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            long delayMillis = ViewConfiguration.getZoomControlsTimeout();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    //在UI线程中跑
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.destroy();
                            webView = null;
                        }
                    });
                }
            }, delayMillis);
        }

        // Resetting paused and unregistering run after the destroy is scheduled and do not wait
        // for the timer.
        paused = false;
        unregisterPayStateReceiver();
    }


    @Override
    public void onStateChanged(int state) {
        // State 0 reloads the URL saved by handleIntent, which serves as the retry after a load
        // error.
        if (state == 0) {
            webView.loadUrl(url);
        }

    }

    @Override
    protected void navigateBack() {
        super.navigateBack();
    }

    private String imagePath;
    private String base64Image;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 matches the picker started by JsBridge.startPhotoAlbumActivity. Exactly one
        // path is expected under "outputList". Otherwise imagePath becomes null and
        // encodeImageToBase64 returns at once, so only the toast reports the problem.
        if (requestCode == 1001 && data != null) {
            ArrayList<String> strings = data.getStringArrayListExtra("outputList");
            if (strings != null && strings.size() == 1) {
                imagePath = strings.get(0);
            } else {
                imagePath = null;
                Toast.makeText(this, "获取图片异常，请重试", Toast.LENGTH_SHORT).show();
            }
            encodeImageToBase64();
        }
        // Result code 1002 is checked regardless of request code and tells the page that login
        // finished.
        if (resultCode == 1002) {
            bridge.loginSuccess();
        }

    }

    public void uploadImage() {
        // Stores the encoded image in the bridge, which then asks the page to call fileupload().
        bridge.setUploadByteArrays(base64Image);
    }

    public void notifyImageFail() {
        bridge.getImageFail();
    }

    private void deleteTempImage() {
        // Expects imagePath to be non-null. It is reached only from the worker started after the
        // emptiness check.
        File file = new File(imagePath);
        file.delete();
    }


    /**
     * 将图片转换成Base64编码的字符串
     */
    public void encodeImageToBase64() {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // File reading and encoding run off the main thread. The result goes through the handler
        // so the bridge calls to the WebView run on the main thread. base64Image is written here
        // and read only after message 0 arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(imagePath);
                    // A missing file also reports length 0, so it takes the failure branch:
                    // message 1, then deletion of the path.
                    if (file.length() > 0) {
                        FileInputStream fin = new FileInputStream(
                                file);
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream(
                                1024);
                        byte[] b = new byte[1024];

                        int length;
                        try {
                            // Copies the file in 1024-byte chunks until read returns -1. The
                            // finally block closes the input even if a read throws.
                            while ((length = fin.read(b)) != -1) {
                                buffer.write(b, 0, length);
                            }
                        } finally {
                            fin.close();
                        }
                        byte[] fileByte = buffer.toByteArray();

                        // Base64.DEFAULT wraps the output with line breaks every 76 characters.
                        base64Image = Base64.encodeToString(fileByte, Base64.DEFAULT);
                        buffer.close();
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                        deleteTempImage();
                    }
                } catch (Exception ex) {
                    handler.sendEmptyMessage(1);
                    deleteTempImage();
                }
            }
        }).start();
    }


    /**
     * Runs on the thread that created the activity. It maps message 0 to the image upload, 1 to
     * the image failure and 101 to the Alipay result. Other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    uploadImage();
                    break;
                case 1:
                    notifyImageFail();
                    break;
                case 101:
                    // msg.obj must be the String map posted by PayHelper.payByAlipay. The raw
                    // status goes to the page first, then the order is queried again without
                    // notifying the page.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultInfo();
                    String resultStatus = payResult.getResultStatus();
                    bridge.onResp(resultStatus);
                    queryPayResult(false);
                    break;
                default:
                    break;
            }
        }
    };


    public class WxPayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Repeats the filter check so that only the WeChat pay state action starts a query
            // that forwards its response to the page.
            if (!"com.wx.pay.state.broadcast".equals(action)) {
                return;
            }
            queryPayResult(true);
        }
    }


}
