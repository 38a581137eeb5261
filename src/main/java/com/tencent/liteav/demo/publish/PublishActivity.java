/*
 * Shows the final publish screen for an edited video passed in the intent's "video" extra. The
 * screen has its cover thumbnail, a description field with a character counter, and a topic label
 * built from a shared preference. Publishing stores the description and saved activity id on the
 * video object, checks connectivity, asks for confirmation off Wi-Fi, and then hands the video to
 * the product page through a view intent. Saving returns to the home activity and clears temporary
 * edit files. Back, whether button or key, asks before leaving.
 */
package com.tencent.liteav.demo.publish;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.b_2;
import com.a.a.a.d;
import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.common.VideoBaseActivity;
import com.tencent.liteav.demo.common.utils.SystemUiUtils;
import com.tencent.liteav.demo.common.widget.NumberProgressLayout;
import com.tencent.liteav.demo.shortvideo.editor.common.TCConfirmDialog;
import com.tencent.liteav.demo.shortvideo.editor.utils.TCEditerUtil;
import com.tencent.liteav.demo.youyoung.dao.bean.MxVideoPOJO;

/**
 * description：发布界面
 */
public class PublishActivity extends VideoBaseActivity implements View.OnClickListener {

    private static final String TAG = "kevint";
    private ImageView mIvBack;
    private ImageView coverimage;

    private TextView mPublishBtn;
    private EditText mEdtDesc;
    private TextView mTvDescCount;
    private TextView topicAndactivity;
    private NumberProgressLayout mProgressLayout;

    /**
     * Video from the launching intent; only desc and act_id are changed before it is passed on.
     */
    private MxVideoPOJO mVideoPOJO;

    private boolean mIsOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_k);
        initView();
        // 初始化数据
        initData();
    }

    private void initView() {
        mIvBack = findViewById(R.id.btn_back);
        mIvBack.setVisibility(View.VISIBLE);
        mIvBack.setOnClickListener(this);
        mPublishBtn = findViewById(R.id.publishbtn);
        mPublishBtn.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        coverimage = findViewById(R.id.coverimage);
        topicAndactivity = findViewById(R.id.topicAndactivity);

        String activityName = getStringProcess(this, "current_activity_name", "");
        // An empty name stays empty; otherwise it is wrapped in hashes, so Summer shows as
        // #Summer#.
        String actName = TextUtils.isEmpty(activityName) ? activityName : "#" + activityName + "#";
        topicAndactivity.setText(actName);

        mEdtDesc = findViewById(R.id.desc);
        mTvDescCount = findViewById(R.id.descCount);
        mEdtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 150, for example 12/150 after twelve
                // characters.
                mTvDescCount.setText(s.length() + "/150");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


		// Both callbacks only log the reported height and hide the status and navigation bars
		// again on this window.
		d.a(this, new d.a() {
			@Override
			public void keyBoardShow(int height) {
				Log.e(TAG, "keyBoardShow=height="+height);
				SystemUiUtils.hideStatusNavigationBar(getWindow());
			}

			@Override
			public void keyBoardHide(int height) {
				Log.e(TAG, "keyBoardHide=height="+height);
				SystemUiUtils.hideStatusNavigationBar(getWindow());
			}
		});
    }

    private void initData() {
        // The activity must be started with this extra, because the cover lookup below reads a
        // field from it.
        mVideoPOJO = getIntent().getParcelableExtra("video");
        Log.e(TAG, "PublishActivity==mVideoPOJO=" + mVideoPOJO);

        coverimage.setImageURI(Uri.parse(mVideoPOJO.mOutputThumbPath));
    }

    private void showSaveDialog() {
        // The dialog cannot be dismissed by touch or back, so only confirming leaves the screen;
        // cancel keeps the user here.
        TCConfirmDialog mConfirmDialog = TCConfirmDialog.newInstance("确定放弃上传视频吗？", true, getString(R.string.btn_sure), getString(R.string.btn_cancel));
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.setOnConfirmCallback(new TCConfirmDialog.OnConfirmCallback() {
            @Override
            public void onSureCallback() {
                finish();
            }

            @Override
            public void onCancelCallback() {
            }
        });
        mConfirmDialog.show(getSupportFragmentManager(), "confirm_dialog");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveDialog();
            // Returning true consumes the back key, so the activity is not finished directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Publish and back are matched by view identity, and save by its id, since no field holds
        // that view.
        if (view == mPublishBtn) {
            publishVideo();
        } else if (view == mIvBack) {
            showSaveDialog();
        } else if (R.id.save == view.getId()) {
            saveToLocal(mVideoPOJO.mOutputVideoPath);
        }
    }

    /**
     * 获取SharePerence中String类型的值
     */
    public static String getStringProcess(Context context, String key, String defaultValue) {
        if (null != context) {
            // MODE_MULTI_PROCESS asks the framework to reload the file, so values written by
            // another process can be seen.
            SharedPreferences shared = context.getSharedPreferences("share_date", Context.MODE_MULTI_PROCESS);
            return shared.getString(key, defaultValue);
        }
        // A null context yields the default without reading preferences.
        return defaultValue;
    }

    private void publishVideo() {
        mVideoPOJO.desc = mEdtDesc.getText().toString().trim();
        String activityId = getStringProcess(this, "current_activity_actid", "");

        if (!TextUtils.isEmpty(activityId)) {
            mVideoPOJO.act_id = activityId;
        } else {
            mVideoPOJO.act_id = "";
        }

        // With no network a toast is shown and Wi-Fi uploads at once. Any other connection asks
        // first, and cancelling leaves the video unpublished.
        if (com.jalmelio.netlib.util.NetworkUtil.isNetworkAvailable(this)) {
            if (com.jalmelio.netlib.util.NetworkUtil.isWifiConnected(this)) {
                Log.i("double", "publish--activity->--ThumbFile->=======22======");
                upload();
            } else {
                TCConfirmDialog mConfirmDialog = TCConfirmDialog.newInstance("当前为非wifi网络环境，是否立即上传！", true, "立即上传", getString(R.string.btn_cancel));
                mConfirmDialog.setCancelable(false);
                mConfirmDialog.setOnConfirmCallback(new TCConfirmDialog.OnConfirmCallback() {
                    @Override
                    public void onSureCallback() {
                        upload();
                    }

                    @Override
                    public void onCancelCallback() {
                    }
                });
                mConfirmDialog.show(getSupportFragmentManager(), "confirm_dialog");
            }
        } else {
            Toast.makeText(this, "当前无网络，请检查网络！", Toast.LENGTH_LONG).show();
        }
    }

    private void upload() {

        // Publishing continues on whatever page the view intent resolves to, which receives the
        // video object.
        jumpToMineProduct();

    }

    //跳转到我的作品页
    private void jumpToMineProduct() {
        final Uri uri = Uri.parse("jallalix://video/mine_product?url=http://video.example/app/v1/user/product/list");

        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("type", 2);
        intent.putExtra("video", mVideoPOJO);
        startActivity(intent);
        // Finishing after the start removes this screen, so going back does not reopen it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initUploadProgress() {
        // Created once and added to the window's decor view. attachToParent leaves it hidden, so
        // start or show must be called to display it.
        if (mProgressLayout == null) {
            mProgressLayout = NumberProgressLayout.create(this);
            mProgressLayout.setProgress(0);
            ViewGroup vg = (ViewGroup) getWindow().getDecorView();
            mProgressLayout.attachToParent(vg);
            mProgressLayout.setShowMsg("视频上传中...");
        }
    }

    private void saveToLocal(String outputPath) {
        //需要跳转到首页
        final Intent intent = new Intent();
        intent.setClassName(this, "com.jallalix.video.presentation.home.HomeActivity");
        // CLEAR_TOP closes any activities above an existing home instance instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        b_2.a(getApplicationContext(), outputPath);
        Toast.makeText(this, "保存成功，在相册中查看", Toast.LENGTH_SHORT).show();
        finish();

        // Temporary edit files are removed only after outputPath has been passed on and this
        // screen has finished.
        TCEditerUtil.deleteTmpFiles();
    }

}
