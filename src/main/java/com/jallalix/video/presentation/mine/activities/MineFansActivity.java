/*
 * Screen that lists users, with its title and data source taken from intent extras. onCreate binds
 * the toolbar title and settings, then the list and its loading/error view, then sets the title
 * from "type" and "name" and loads from "url". On resume, a stored "followchangefreshlist" flag
 * triggers ensureTarget on the list once, and the flag is then cleared.
 */
package com.jallalix.video.presentation.mine.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.misc.setting.SettingManager;
import com.jallalix.video.presentation.mine.view.MineFriendsMainView;
import com.zaldator.video.R;

public class MineFansActivity extends ChannelActivity {
    private TextView titleView;
    private MineFriendsMainView mainView;
    private SettingManager prefs;

    @Override
    public void initViews() {
        setContentView(R.layout.tm_mine_fans_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: titleView and mainView must be assigned before initTitleAndData uses
        // them.
        initToolbar();
        initMainView();
        initTitleAndData();
    }

    private void initTitleAndData() {
        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        String type = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(type)) {
            // These are independent checks, not else-if, so a type matching several keys keeps the
            // last title set; e.g. "FansList,LikeUser" ends as 点赞. A null name gives the "my"
            // title.
            if (type.contains("FansList")) {
                if (name == null)
                    titleView.setText("我的粉丝");
                else
                    titleView.setText(name + "的粉丝");
            }
            if (type.contains("FollowList")) {
                if (name == null)
                    titleView.setText("我的关注");
                else
                    titleView.setText(name + "的关注");
            }
            if (type.contains("ViewUser"))
                titleView.setText("观看");
            if (type.contains("LikeUser"))
                titleView.setText("点赞");
        }
        // Always loads under the "fans" key whatever the type; a missing url extra passes null.
        mainView.setUrlAndLoad("fans", url);
    }

    private void initMainView() {
        initComponentView((NetErrAndLoadView) findViewById(R.id.netErrAndLoad));
        mainView = findViewById(R.id.mainView);
        initContentView(mainView, mainView);
    }

    private void initToolbar() {
        titleView = findViewById(R.id.toolbarTitle);
        prefs = SettingManager.getInstance();
    }

    @Override
    protected void navigateBack() {
        super.navigateBack();
        overridePendingTransition(0, R.anim.self_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (prefs.getBoolean("followchangefreshlist", false) && mainView != null) {
            mainView.ensureTarget();
            // Clearing the flag here keeps the call to one per time the flag is set.
            prefs.putBoolean("followchangefreshlist", false);
        }
    }
}
