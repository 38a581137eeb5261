/*
 * Lets the user add a description to a recorded video and hand it off for upload. onCreate builds
 * the layout, initViews wires the clicks and a live character counter, and loadVideoData reads the
 * video object from the launching intent and shows its thumbnail. Publishing copies the trimmed
 * description and a stored activity id into that object, then branches on the network state before
 * opening MineProductActivity with the video. The back key and the back icon both lead to a
 * discard confirmation.
 */
package com.jallalix.video.presentation.publish.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.netlib.util.NetworkUtil;
import com.jalmelio.sdk.imageloader.utils.ExceptionLogger;
import com.tencent.liteav.demo.youyoung.dao.bean.MxVideoPOJO;
import com.umeng.analytics.MobclickAgent;
import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.util.PrefsUtils;
import com.jallalix.video.util.ScreenUtils;
import com.jallalix.video.presentation.mine.activities.MineProductActivity;
import com.jallalix.video.presentation.publish.PublishHelper;
import com.zaldator.video.R;

public class PublishActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backView;
    private ImageView okView;
    private TextView titleView;
    private TextView publishButton;
    private ImageView coverImageView;
    private TextView topicAndActivityView;
    private EditText descEditText;
    private TextView descCountView;
    private Context context;
    private MxVideoPOJO video;
    private boolean enabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setPageName("/publish/");
        super.onCreate(savedInstanceState);
        super.setFullScreen(false);
        setContentView(R.layout.activity_publish);
        context = this;
        initViews();
        // Must run after initViews, because it writes into coverImageView; in the other order that
        // field would still be null.
        loadVideoData();
    }


    private void initViews() {
        titleView = findViewById(R.id.title);
        titleView.setText(getString(R.string.publish));
        titleView.setVisibility(View.VISIBLE);
        backView = findViewById(R.id.back);
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        okView = findViewById(R.id.ok);
        okView.setVisibility(View.INVISIBLE);
        okView.setOnClickListener(this);
        backView.setOnClickListener(this);

        publishButton = findViewById(R.id.publishbtn);
        publishButton.setOnClickListener(this);

        coverImageView = findViewById(R.id.coverimage);
        topicAndActivityView = findViewById(R.id.topicAndactivity);
        descEditText = findViewById(R.id.desc);
        descCountView = findViewById(R.id.descCount);

        descEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is rebuilt from the full current text on every change, so typing 12
                // characters shows "12/150" and deleting one shows "11/150".
                descCountView.setText(s.length() + "/150");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Give the description box more room on small screens
        if (ScreenUtils.getScreenWidth(context) <= 480) {
            // Applies only when ScreenUtils reports a width of 480 or less; wider screens keep the
            // minimum height set in the layout.
            descEditText.setMinHeight(DensityUtil.dpToPx(90));
        }
    }

    private void loadVideoData() {
        Intent intent = getIntent();
        // Callers must put a parcelable MxVideoPOJO under "video", since this method and
        // publishVideo use it without a null check.
        video = intent.getParcelableExtra("video");
        Log.e("publish", "PublishActivity==mVideoPOJO=" + video);
        coverImageView.setImageURI(Uri.parse(video.mOutputThumbPath));
    }


    private void showDiscardDialog() {
        AlertDialog.Builder discardDialog = new AlertDialog.Builder(this);
        discardDialog.setTitle("提示");
        discardDialog.setMessage("确定放弃上传视频吗？");
        discardDialog.setNegativeButton("取消", discardListener);
        discardDialog.setPositiveButton("确定", discardListener);
        discardDialog.show();
    }

    /**
     * A positive answer finishes the activity without publishing, and a negative answer only
     * closes the dialog so the user stays on the form.
     */
    DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        finish();
                    } catch (Exception e) {
                        ExceptionLogger.log(e);
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish never runs and leaving the
        // screen has to go through the discard dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDiscardDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onClick(View v) {
        // okView also routes clicks here but matches neither branch, so it does nothing. A publish
        // tap proceeds only when the inherited isFastClick check returns false.
        if (v == publishButton) {
            if (!isFastClick()) {
                publishVideo();
            }
        } else if (v == backView) {
            showDiscardDialog();
        }
    }

    private void publishVideo() {
        // The description and activity id are written onto the same object that jumpToMineProduct
        // later puts into the intent.
        video.desc = descEditText.getText().toString().trim();
        // An empty string is the default, so act_id ends up empty whenever no activity id has been
        // stored under this key.
        String activity_id = PrefsUtils.getString(this, "current_activity_actid", "");
        if (!TextUtils.isEmpty(activity_id)) {
            video.act_id = activity_id;
        } else {
            video.act_id = "";
        }
        // The thumbnail path is handed over before the network checks, so it is set even when the
        // no-network toast stops the publish.
        PublishHelper.setThumbPath(video.mOutputThumbPath);
        //判断网络是否可用
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(context, "当前无网络，请检查网络！", Toast.LENGTH_LONG).show();
        } else if (NetworkUtil.isWifiConnected(this)) {
            Log.i("double", "publish--activity->--ThumbFile->=======22======");
            jumpToMineProduct();
        } else {
            // On a connection that is available but not wifi, the user confirms first. The dialog
            // has a single button placed in the negative slot, which is why mobileDataListener
            // reacts only to BUTTON_NEGATIVE.
            AlertDialog.Builder mobiledataDialog = new AlertDialog.Builder(this);
            mobiledataDialog.setTitle("提示");
            mobiledataDialog.setMessage("当前为非wifi网络环境，是否立即上传！");
            mobiledataDialog.setNegativeButton("立即上传", mobileDataListener);
            mobiledataDialog.show();
        }
    }

    DialogInterface.OnClickListener mobileDataListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    //跳转到我的作品
                    jumpToMineProduct();
                    break;
            }
        }
    };

    /**
     * Records an analytics event, then opens MineProductActivity with type 2, the product list URL
     * and the video. It finishes this activity so that back from the list does not return to the
     * filled form.
     */
    private void jumpToMineProduct() {
        try {
            MobclickAgent.onEvent(this, "yy_publish_fabu_click_101");
            Intent intent = new Intent(this, MineProductActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("url", "http://video.example/app/v1/user/product/list");
            intent.putExtra("video", video);
            startActivity(intent);
            finish();
        } catch (Exception e) {
        }
    }
}
