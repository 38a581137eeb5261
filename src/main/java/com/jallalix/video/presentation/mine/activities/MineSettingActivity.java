/*
 * Settings screen for the signed-in user: each row in the layout shares one click handler that
 * routes by view identity to profile editing, feedback, logout, update check, cache clearing, two
 * bundled HTML documents and a template-creation tool. On creation it fills the version label and
 * the image disk-cache size, hides the template row, then asks the permission endpoint whether to
 * reveal it. Logout and cache clearing both pass through a confirmation dialog, and
 * updateCacheSize recomputes the cache label at start and again after a clear. initViews must run
 * before loadPermission and before any click, since both read the view fields it assigns.
 */
package com.jallalix.video.presentation.mine.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalmelio.account.TokenStore;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.srv.AuthManager;
import com.tools.videobuild.activity.ModeCreateActivity;
import com.jallalix.video.api.UserApi;
import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.common.dialog.ConfirmDialog;
import com.jallalix.video.common.dialog.DialogData;
import com.jallalix.video.misc.downapp.manager.DownAppUpdater;
import com.jallalix.video.presentation.mine.pojo.MinePermission;
import com.jallalix.video.analytics.EventTracker;
import com.zaldator.video.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import rx.Subscriber;

/**
 * 设置入口
 */

public class MineSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    /**
     * Row views that onClick compares by reference; all are assigned in initViews, and
     * modeToolsView also has its visibility set by the permission reply.
     */
    private View editInfoView, feedbackView, cleanCacheView, checkVersionView, userProtocolView, composeView, logoutView, modeToolsView;
    private TextView checkVersionTextView, cleanCashTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tm_mine_activity_setting);
        super.onCreate(savedInstanceState);
        initViews();
        // Runs after initViews has hidden modeToolsView, so the row stays hidden until the reply
        // arrives.
        loadPermission();
    }

    /**
     * Queries the permission endpoint and sets modeToolsView from the reply, replacing the hidden
     * default from initViews.
     */
    private void loadPermission() {
        UserApi.getPermission("http://api.service.example/app/v2/usr/permission")
                .subscribe(new Subscriber<MinePermission>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the row is hidden, so the tool appears only after a
                        // successful reply that grants it.
                        modeToolsView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(final MinePermission minePermission) {
                        // permission level 2 unlocks the template creation entry
                        modeToolsView.setVisibility(minePermission.permission == 2 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Routing uses reference equality against the fields from initViews; a click on any other
        // view falls through every branch and does nothing.
        if (v == backButton) {
            finish();
        } else if (v == editInfoView) {
            AuthFacade.openProfile(this);
        } else if (v == feedbackView) {
            Intent intent = new Intent(this, FeedBackActivity.class);
            // Tells the feedback screen which entry point opened it.
            intent.putExtra("from", "mine");
            startActivity(intent);
        } else if (v == logoutView) {
            DialogData dialogData = new DialogData();
            dialogData.cancelText = "取消";
            dialogData.confirmText = "确定";
            dialogData.headerText = "您确认要退出么？";
            new ConfirmDialog(this, dialogData, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(ConfirmDialog confirmDialog) {

                }

                @Override
                public void onConfirm(ConfirmDialog confirmDialog) {
                    // Both the persisted token in TokenStore and the copy held by AuthManager are
                    // cleared before the screen closes, so neither store keeps the old session.
                    AuthFacade.logout(MineSettingActivity.this);
                    EventTracker.flush();
                    TokenStore.clearToken();
                    AuthManager.getInstance().setToken("");
                    MineSettingActivity.this.finish();
                }
            }).show();
        } else if (v == checkVersionView) {
            DownAppUpdater.checkUpdate(this);
        } else if (v == cleanCacheView) {
            DialogData dialogData = new DialogData();
            dialogData.cancelText = "取消";
            dialogData.confirmText = "确定";
            dialogData.headerText = "您确认要清空缓存么？";
            new ConfirmDialog(this, dialogData, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(ConfirmDialog confirmDialog) {

                }

                @Override
                public void onConfirm(ConfirmDialog confirmDialog) {
                    // Clears Fresco's image caches, then re-reads the disk cache size two seconds
                    // later on the main thread, so the label shows the size after the clear.
                    Fresco.getImagePipeline().clearCaches();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateCacheSize();
                        }
                    }, 2000);
                }
            }).show();
        } else if (v == userProtocolView) {
            Intent intent = new Intent(this, MineSettingProtocolActivity.class);
            // Both document rows open the same protocol screen, and only the bundled asset URL and
            // the title differ.
            intent.putExtra("url", "file:///android_asset/user.html");
            intent.putExtra("title", "用户协议");
            startActivity(intent);
        } else if (v == composeView) {
            Intent intent = new Intent(this, MineSettingProtocolActivity.class);
            intent.putExtra("url", "file:///android_asset/content.html");
            intent.putExtra("title", "内容创作必读");
            startActivity(intent);
        } else if (modeToolsView == v) {
            startActivity(new Intent(this, ModeCreateActivity.class));
        }
    }

    private void initViews() {
        modeToolsView = findViewById(R.id.modeToolsDeclaration);
        backButton = findViewById(R.id.mine_setting_back);
        editInfoView = findViewById(R.id.mine_info_edit);
        feedbackView = findViewById(R.id.mine_feedback);
        cleanCacheView = findViewById(R.id.cleanCash);
        cleanCashTextView = (TextView) findViewById(R.id.cleanCashTextView);
        checkVersionView = findViewById(R.id.checkVersion);
        userProtocolView = findViewById(R.id.userProtocolDeclaration);
        composeView = findViewById(R.id.composeDeclaration);
        checkVersionTextView = findViewById(R.id.checkVersionTextView);
        logoutView = findViewById(R.id.mineLogout);
        // The version label is a format string filled with versionName, which is empty when the
        // package lookup fails.
        checkVersionTextView.setText(getResources().getString(R.string.mine_general_setting_newest_version, getVersionName()));
        updateCacheSize();
        modeToolsView.setVisibility(View.GONE);
        logoutView.setOnClickListener(this);
        editInfoView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        cleanCacheView.setOnClickListener(this);
        checkVersionView.setOnClickListener(this);
        userProtocolView.setOnClickListener(this);
        composeView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        modeToolsView.setOnClickListener(this);
    }

    /**
     * Reads versionName for this app's own package and returns the empty string if the lookup
     * throws NameNotFoundException.
     */
    private String getVersionName() {
        PackageManager manager = getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Formats the Fresco main disk cache size using integer-division thresholds: under 1 KB it
     * shows raw bytes, under 1 MB whole kilobytes, otherwise whole megabytes, each printed as a
     * float. Example: 50,000 bytes gives sizeK 48 and sM 0, so "48.0KB"; 3,500,000 bytes gives
     * sizeK 3417 and sM 3, so "3.0MB"; 500 bytes gives sizeK 0, so "500B".
     */
    private void updateCacheSize() {
        long size = Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        // A zero or negative size returns early with a fixed label.
        if (size <= 0) {
            cleanCashTextView.setText("0.00B");
            return;
        }
        long sizeK = size / 1024;
        float sK = roundTwoDecimals(Math.round(sizeK));
        // sizeK / 1024 is long division, so the fraction is dropped before rounding.
        float sM = roundTwoDecimals(Math.round(sizeK / 1024));

        if (sK < 1) {
            cleanCashTextView.setText(size + "B");
        } else if (sK >= 1 && sM < 1) {
            cleanCashTextView.setText(sK + "KB");
        } else if (sM >= 1) {
            cleanCashTextView.setText(sM + "MB");
        }
    }

    /**
     * Rounds to two decimals by formatting with a US-locale pattern and parsing the result back;
     * the fixed locale keeps a period as the decimal separator, which Float.parseFloat needs.
     */
    private float roundTwoDecimals(float source) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Float.parseFloat(df.format(source));
    }
}
