/*
 * Passes the data URI of getIntent(), if any, to the base activity's openUri and then finishes;
 * both onCreate and onNewIntent run this path.
 */
package com.jallalix.video.presentation.entry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jallalix.video.common.activity.BaseActivity;

public class EmptyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            openUri(uri);
        }

        // Runs whether or not a URI was found, so this activity never stays on screen.
        finish();
    }

}
