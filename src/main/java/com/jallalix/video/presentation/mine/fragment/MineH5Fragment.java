/*
 * Shows a personal-home tab as a web page loaded from the URL it was created with. newInstance
 * stores the URL in the arguments, and onCreateView reads it back, hands it to the base class, and
 * inflates the layout. It then binds the views, configures the WebView and loads the page. The
 * first page title reported by the chrome client calls switchState(1) once, and a later
 * onStateChanged(0) reloads the same URL. Downloads are handed to other apps through an
 * ACTION_VIEW intent.
 */
package com.jallalix.video.presentation.mine.fragment;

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
import android.widget.Toast;

import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.util.ChannelConfig;
import com.zaldator.video.R;

import java.util.HashMap;

/**
 * 以网页展示的个人主页标签页
 */

public class MineH5Fragment extends MineTabFragment {

    private WebView webView;
    private String url;

    /**
     * The URL goes into the arguments under the key "url", which is the key onCreateView reads.
     */
    public static MineH5Fragment newInstance(String url) {
        MineH5Fragment mineH5Fragment = new MineH5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mineH5Fragment.setArguments(bundle);
        return mineH5Fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold the "url" entry set by newInstance, because getArguments() is
        // dereferenced without a null check.
        url = getArguments().getString("url");
        setParams(new HashMap<String, String>() {{
            put("url", url);
        }});
        View view = inflater.inflate(R.layout.tm_mine_home_fragment_h5, container, false);
        bindViews(view);
        // This must run after bindViews, because webView is only assigned there. Loading after the
        // settings means JavaScript and the extended user agent already apply to the first
        // request.
        setupWebSettings();
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onStateChanged(int newState) {
        // Only state 0 triggers a reload; every other state is ignored.
        if (newState == 0) {
            webView.loadUrl(url);
        }
    }

    private void bindViews(View view) {
        NetErrAndLoadView netErrAndLoadView = view.findViewById(R.id.netErrAndLoad);
        initNetErrView(netErrAndLoadView);
        webView = view.findViewById(R.id.webview);
        initContentView(webView,this);
    }

    private void setupWebSettings() {
        webView.requestFocusFromTouch();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应内容大小
        webSettings.setLoadsImagesAutomatically(true);                          // 设置是否显示图片
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The user agent becomes the WebView default, a space, then "<packageName>/<versionCode>",
        // which lets the page identify the app and its build.
        String appUa = webSettings.getUserAgentString();
        String packageName = getActivity().getPackageName();
        String version = String.valueOf(ChannelConfig.getVersionCode());
        webSettings.setUserAgentString(appUa + " " + packageName + "/" + version);
        // The clients are installed here, so they exist before onCreateView calls loadUrl.
        setupWebClients();
    }

    /**
     * Set on the first received title and never reset, so switchState(1) runs at most once per
     * fragment instance, even when onStateChanged(0) reloads the page.
     */
    boolean titleLoaded = false;

    private void setupWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default result lets the WebView load clicked links itself rather
                // than passing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to whichever app handles the URL. Any failure, such as no app
                // matching, shows a toast.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Later titles, including those from reloads, skip the state switch.
                if (!titleLoaded) {
                    switchState(1);
                    titleLoaded = true;
                }
            }
        });
    }
}
