/*
 * Shows a web page from the URI's url parameter inside the base fragment's load/content switch.
 * The WebView is the content view and this fragment is its own state view. A retry in state 0
 * therefore reloads the URL through setChildState, and the first progress report of 100 switches
 * to the content through onRetry(1). Pages get JavaScript, DOM storage, zoom and a JsBridge
 * exposed as "app". Downloads go to an ACTION_VIEW intent, and page titles go to the toolbar
 * title.
 */
package com.jalmelio.authlib.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalmelio.authlib.ApiUrls;
import com.jalmelio.authlib.AuthResource;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;
import com.jallalix.video.presentation.web.bridge.JsBridge;
import com.jalmelio.authlib.ui.common.NetErrAndLoadView;

public class ProfileWebFragment extends ProfileBaseFragment {
    private WebView webView;
    private TextView titleText;
    private String url;
    private boolean pageLoaded = false;
    private ProfileEditorActivity activity;

    public static ProfileWebFragment newInstance(Uri uri) {
        ProfileWebFragment fragment = new ProfileWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", uri.getQueryParameter("url"));
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle.getString("url") != null) {
            this.url = bundle.getString("url");
        }
        // Matching the register or password-recovery URL sets a path that onVisibilityChanged
        // checks; any other URL leaves path unset.
        if (url.equals(ApiUrls.getRegisterUrl())) {
            setPath("/auth/register/");
        } else if (url.equals(ApiUrls.getPasswordUrl())) {
            setPath("/auth/findPassword/");
        }
        View view = inflater.inflate(AuthResource.layout.mxauth_fragment_webview, container, false);

        bindToolbar(view);
        bindViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = (ProfileEditorActivity)getActivity();

        // Settings and clients are installed before the first loadUrl, so the bridge and the
        // progress callback already apply to the initial page.
        setupWebView();

        webView.loadUrl(url);
    }

    /**
     * State 0 arrives from showStateWithView whenever loading starts, for example after a retry
     * tap; other states are ignored here.
     */
    @Override
    public void setChildState(int state) {
        if (state == 0) {
            this.webView.loadUrl(this.url);
        }
    }

    private void bindViews(View view) {
        webView = view.findViewById(AuthResource.id.webview);

        // Binding both views during onCreateView is what lets showStateWithView act; before this
        // point it returns without effect.
        bindLoadView((NetErrAndLoadView) view.findViewById(AuthResource.id.netErrAndLoad));
        bindContentView(this.webView, this);

        titleText = view.findViewById(AuthResource.id.toolbarTitle);
    }

    private void setupWebView() {
        webView.requestFocusFromTouch();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        settings.setLoadsImagesAutomatically(true); //设置是否自动加载图片
        settings.setDefaultTextEncodingName("utf-8"); //设置编码格式

        // 设置localStorage
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        //设置缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        JsBridge jsbridge = new JsBridge(activity, webView);
        // Scripts in the page reach the bridge through a global object named "app".
        webView.addJavascriptInterface(jsbridge, "app");

        setupClients();

    }

    private void setupClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Delegates to the default behaviour, so followed links load inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Any exception, whether from parsing or from starting the activity, is reported
                // as a failed-download toast.
                try {
                    Uri u = Uri.parse(downloadUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, u);
                    startActivity(i);
                } catch (Exception e) {
                    activity.showToast("下载失败");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // pageLoaded limits this to once per fragment instance: the first time progress
                // reaches 100, onRetry(1) replaces the load view with the WebView.
                if (newProgress >= 100 && !pageLoaded) {
                    onRetry(1);
                    pageLoaded = true;
                }
            }
        });
    }
}
