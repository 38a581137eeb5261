/*
 * Hosts a web page whose URL comes from the launching intent, in a WebView with JavaScript, DOM
 * storage and zoom enabled. onCreate binds the views, then configures the settings and clients,
 * and only then loads the URL, so the first load already runs with this setup. A WebChromeClient
 * copies each page title into the toolbar and hides the progress bar. Downloads are handed to
 * whatever app handles the link. The lifecycle callbacks pause and resume the WebView, and
 * onDestroy destroys it later on the UI thread.
 */
package com.jalmelio.authlib.account.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalmelio.authlib.AuthResource;
import com.jalmelio.authlib.ui.activities.BaseActivity;
import com.jallalix.video.presentation.web.bridge.JsBridge;
import com.jalmelio.authlib.ui.common.NetErrAndLoadView;
import com.jalmelio.authlib.entity.AlcDeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 网页加载页面
 * 参数：
 * 加载Url(外部传入)
 */
public class WebActivity extends BaseActivity {
    protected WebView webView;
    private ProgressBar progressBar;
    private TextView toolbarTitle;
    private Toolbar toolbar;

    /**
     * Holds the last URL read from the intent by loadUrlFromIntent.
     */
    private String url;

    /**
     * Set once the first page title arrives; in this class it is only written by the chrome
     * client.
     */
    private boolean titleReceived = false;
    /**
     * True between onPause and the next onResume, so onResume only resumes a WebView that this
     * activity paused.
     */
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuthResource.layout.yy_webview_activity_h5);
        setupWindow(false);

        initViews();
        initWebSettings();
        loadUrlFromIntent(getIntent());
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The error/loading view and the WebView are handed to the base class through
        // bindNetErrView and bindContentView.
        NetErrAndLoadView netErrAndLoadView = findViewById(AuthResource.id.netErrAndLoad);
        bindNetErrView(netErrAndLoadView);
        progressBar = findViewById(AuthResource.id.progressBar);
        webView = findViewById(AuthResource.id.webview);
        bindContentView(webView, this);
        toolbar = findViewById(AuthResource.id.toolbar);
        toolbarTitle = findViewById(AuthResource.id.toolbarTitle);
    }

    /**
     * 加载Url
     */
    public void loadUrlFromIntent(Intent intent) {
        url = intent.getStringExtra("url");
        webView.loadUrl(url);

        // A JsBridge bound to this activity and this WebView is exposed to page scripts under the
        // name 'app'.
        JsBridge bridge = new JsBridge(this,webView);
        webView.addJavascriptInterface(bridge,"app");
    }

    /**
     * 初始化WebSettings
     */
    protected void initWebSettings() {
        webView.requestFocusFromTouch();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Color 0 is fully transparent, so whatever lies behind the WebView shows until the page
        // draws.
        webView.setBackgroundColor(0);
        String ua = settings.getUserAgentString();
        // Appends the package name and version name to the default user agent, so it ends in '
        // <package>/<versionName>', for example ' com.example.app/1.0'.
        settings.setUserAgentString(ua + " " + getPackageName() + "/" + AlcDeviceInfo.getInstance(this).getVersionName());

        setWebClients();
    }

    /**
     * 设置WebClient
     */
    private void setWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns the default decision, so links keep loading inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not fetched here. The URL is opened with an ACTION_VIEW intent,
                // and any exception, such as no app being able to handle it, is logged and
                // reported with a toast.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("下载失败");
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Each received title replaces the toolbar text and hides the progress bar;
                // nothing in this class shows the bar again.
                toolbarTitle.setText(title);
                progressBar.setVisibility(View.GONE);

                if (!WebActivity.this.titleReceived) {
                    WebActivity.this.titleReceived = true;
                }

            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (this.webView != null) {
                if (Build.VERSION.SDK_INT >= 11) {
                    this.webView.onPause();
                }
                this.webView.getClass().getMethod("onPause").invoke(this.webView, (Object[]) null);
                // The flag is only set if the pause calls above did not throw.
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
            // Resume runs through reflection and only when the flag is set. The flag is cleared
            // afterwards, so repeated onResume calls do nothing.
            if (paused) {
                if (this.webView != null) {
                    this.webView.getClass().getMethod("onResume").invoke(this.webView, (Object[]) null);
                }
                paused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            // The WebView is hidden at once, but destroying it waits as long as the zoom controls
            // timeout.
            webView.setVisibility(View.GONE);

            long delay = ViewConfiguration.getZoomControlsTimeout();
            // The Timer fires on a background thread, so the destroy is posted to the UI thread,
            // where WebView calls must run. The field is then nulled, so the null checks in
            // onPause and onResume skip it.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    WebActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.destroy();
                            webView = null;
                        }
                    });
                }
            }, delay);
        }
        paused = false;
    }

    /**
     * Required by BaseActivity; this screen does nothing with the child state.
     */
    @Override
    public void setChildState(int i) {

    }


}
