package com.tencent.liteav.demo.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.liteav.demo.common.utils.SystemUiUtils;

/**
 * Base of the record, edit and publish screens: a screen that answers true from fullScreen()
 * hides the status and navigation bars.
 */
public class VideoBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullScreen()) {
            SystemUiUtils.hideStatusNavigationBar(getWindow());
        }
    }

    protected boolean fullScreen() {
        return false;
    }
}
