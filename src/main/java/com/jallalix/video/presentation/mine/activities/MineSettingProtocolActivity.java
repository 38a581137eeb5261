/*
 * Shows the page named by the "url" extra in a WebView, under the toolbar title given by the
 * "title" extra, and the back button finishes the screen. No WebView settings are changed here, so
 * the page loads with WebView defaults.
 */
package com.jallalix.video.presentation.mine.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallalix.video.common.activity.BaseActivity;
import com.zaldator.video.R;

/**
 * Shows an agreement page (extra "url", usually an asset) under the title given in extra "title".
 */
public class MineSettingProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j2_protocol_activity);
        ((TextView) findViewById(R.id.tool_bar_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.tool_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
    }
}
