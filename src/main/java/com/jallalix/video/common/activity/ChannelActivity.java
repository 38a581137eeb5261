/*
 * Switches a channel screen between its content and a NetErrAndLoadView placeholder. Subclasses
 * build their layout in initViews, then register both views through initComponentView and
 * initContentView; updateState switches visibility among loading, content and error states and
 * does nothing until both are registered. The placeholder and the content controller both report
 * back through this activity's switchState, and openType from the launching intent decides whether
 * leaving the screen opens the home screen.
 */
package com.jallalix.video.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.jalmelio.netlib.api.ApiException;
import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.common.contract.ChildViewContract;
import com.jallalix.video.util.LogUtils;
import com.zaldator.video.R;

public abstract class ChannelActivity extends BaseActivity implements ChildViewContract.ChildViewController, ChildViewContract.ChildViewListener{

    private static String TAG = ChannelActivity.class.getName();
    protected String openType;                                             //直接启动类型
    private Toolbar toolbar;

    public ChildViewContract.ChildViewController childView;                //接口回调
    private View contentView;
    private NetErrAndLoadView netErrView;

    /**
     * Static, so the listener set last through setOnChildViewListener is shared by every
     * ChannelActivity instance.
     */
    public static ChildViewContract.ChildViewListener childListener;

    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before the toolbar lookup, so it must set the content view for the
        // toolbar to be found.
        initViews();
        View v = findViewById(R.id.toolbar);

        if (v != null && v instanceof Toolbar) {
            Toolbar t = (Toolbar) v;
            toolbar = t;
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }
        parseOpenType(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseOpenType(intent);
    }

    protected void parseOpenType(Intent intent) {

        if (intent == null) {
            return;
        }
        // A data URI takes precedence: when one is present openType comes only from its openType
        // query parameter, and the intent extra is ignored even if the parameter is missing.
        // onNewIntent reads it again, so a reused screen follows its latest intent.
        Uri uri = intent.getData();
        if (uri != null) {
            openType = uri.getQueryParameter("openType");
        } else {

            openType = intent.getStringExtra("openType");
        }
    }

    /** Shows or hides the toolbar's back button. */
    public void setBackVisible(boolean visible) {
        if (toolbar != null && !visible) toolbar.setNavigationIcon(null);
    }

    /** Whether the screen loads its content by itself when it opens. */
    protected boolean autoLoad = true;

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    protected void navigateBack() {

        // A screen opened with openType "direct" starts the home screen before finishing, so the
        // home screen opens as this one closes.
        if (openType != null && openType.equals("direct")) {
            startActivity(new Intent().setClassName(this, "com.jallalix.video.presentation.home.HomeActivity"));
        }
        finish();
    }

    protected void initComponentView(NetErrAndLoadView netErrAndLoadView) {

        LogUtils.logDebug(TAG, "initComponentView()");
        this.netErrView = netErrAndLoadView;
        this.netErrView.setOnChildViewListener(this);
    }

    protected void initContentView(View n, ChildViewContract.ChildViewController c) {

        contentView = n;
        childView = c;
        // The content controller reports back through this activity's switchState and updateState.
        childView.setOnChildViewListener(this);

    }

    @Override
    public void setOnChildViewListener(ChildViewContract.ChildViewListener n) {
        childListener=n;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
        }
        return false;
    }

    @Override
    public void switchState(int  state) {

        updateState(state,null);

    }

    @Override
    public void updateState(int  state, Object param) {

        // Calls made before both initComponentView and initContentView are dropped.
        if(contentView==null || netErrView == null )return;

        switch (state){
            case 0:                                                        //reset 状态 回到 loading
                netErrView.setVisibility(View.VISIBLE);
                netErrView.showLoading();
                contentView.setVisibility(View.GONE);
                // Tells the content controller to start over; a tap on the error view leads here
                // through switchState(0).
                childView.onStateChanged(0);
                break;
            case 1:
                netErrView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                break;
            case 2:
                netErrView.setVisibility(View.VISIBLE);
                // param must be a String or null here; switchState(2) shows an error with no
                // message.
                netErrView.showError((String) param);
                contentView.setVisibility(View.GONE);
                break;
            case 3:
                contentView.setVisibility(View.GONE);
                netErrView.setVisibility(View.VISIBLE);
                String message;
                // A Throwable is turned into a message by ApiException; switchState(3), whose
                // param is null, shows the fixed network-lost text.
                if(param instanceof Throwable){
                    ApiException ex = new ApiException((Throwable) param,this);
                    message = ex.getMessage();
                }else{
                    message  = "网络断掉了 Ծ‸Ծ\n点击重试";
                }
                netErrView.showError(message);

                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int reason) {

    }
}
