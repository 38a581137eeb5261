/*
 * Builds the publish screen for a recorded video: it shows a cover frame, takes a caption, saves
 * the video locally if chosen and uploads it. onCreate reads the video path, wires the views and
 * grabs a cover. Any cover, first or re-picked, goes through frameAt and then saveCover, which
 * crops it, writes it to one PNG file and records that file in coverPath. Tapping publish first
 * needs storage permission, then runs saveToLocal and publish. The flags localSaving and
 * publishing keep repeated taps from starting a second save or upload. A successful upload
 * restarts the app's home task.
 */
package com.cyranor.video.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.widget.dialog.LoadingDialog;
import com.cyranor.utilslibrary.dialog.ConfirmDialog;
import com.cyranor.utilslibrary.utils.BitmapUtils;
import com.cyranor.utilslibrary.utils.PermissionUtils;
import com.cyranor.utilslibrary.statusbar.TestStatusBar;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.utils.LocalSaver;
import com.cyranor.video.utils.VideoUploader;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jalmelio.netlib.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视频发布页：可选择是否保存到本地，并发布到服务器
 */
public class VideoPublishActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Its selected state is the save-to-local choice. onClick toggles it together with
     * saveToLocalText, and saveToLocal reads it.
     */
    private ImageView saveToLocalImg;
    private TextView saveToLocalText;
    /**
     * Set by saveToLocal and cleared only when a local save fails, so repeated publish taps do not
     * save the video twice.
     */
    boolean localSaving;
    private ImageView coverImage;
    TextView messageNumTip;
    private EditText messageEdit;

    private String videoPath;
    private String coverPath;
    /**
     * Microsecond position of the cover frame. It stays 0 until a frame is picked in
     * VideoCoverActivity.
     */
    private long coverTime;

    private final int maxMessageLength = 120;
    private boolean isVertical;
    /**
     * Guards publish against a second upload. It is cleared only when an upload fails, so a retry
     * is possible after failure but not after success.
     */
    private boolean publishing;
    private int orientation;

    /**
     * Created on the first publish and reused on later attempts.
     */
    LoadingDialog progressDialog;

    /**
     * 三方统计
     */
    @Override
    protected void onResume() {
        // The analytics hook is called before the framework resume and, in onPause, before the
        // framework pause.
        AnalyticsHelper.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AnalyticsHelper.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_video_publish);
        TestStatusBar.setFitsSystemWindows(this, true);
        TestStatusBar.setTranslucentStatus(this);
        TestStatusBar.setStatusBarDarkTheme(this, false);
        // May be null if the launching intent lacks the extra. Every later frame grab and upload
        // uses this path.
        videoPath = getIntent().getStringExtra("videoPath");
        initViews();
        bindListeners();

        // Runs after initViews because saveCover writes into coverImage.
        loadCoverFrame();
    }


    /**
     * 加载封面
     */
    private void loadCoverFrame() {
        // Without mounted external storage no cover is made and coverPath stays null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                String sourcePath = videoPath;
                isVertical = VideoSignatureCollect.isVertical();//获得视频信息 是横屏还是竖屏
                if (orientation == Configuration.ORIENTATION_PORTRAIT){
                    isVertical = false;
                }else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                    isVertical = true;
                }

                //截取视频开头的帧
                // The time is in microseconds; before a pick it is 0, the sync frame nearest the
                // start, and a regenerated cover keeps the picked frame. A null frame leaves
                // coverPath unset.
                Bitmap bitmap = frameAt(sourcePath, coverTime);
                if (null == bitmap) {
                    return;
                }
                // Any exception from the retriever or the crop is caught below, so the screen
                // still opens without a cover.
                saveCover(bitmap, isVertical);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the sync frame closest to timeUs, or whatever the retriever returns when it has no
     * frame, such as null. The retriever is released in finally whether or not the grab succeeded.
     */
    private Bitmap frameAt(String path, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            try {
                // release can itself throw, so it is guarded to keep it from hiding the method's
                // result.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按比例裁剪并保存封面图片，再显示到预览界面
     * @param bitmap     图片
     * @param isVertical 是否竖屏
     */
    private void saveCover(Bitmap bitmap, boolean isVertical) {
        // A vertical video is cropped to 9:16 (width:height) and any other to 16:9.
        bitmap = BitmapUtils.cropToRatio(bitmap, isVertical ? 9.0F : 16.0F, isVertical ? 16.0F : 9.0F);
        // Each save writes the same file in the external storage root, so a newly picked cover
        // overwrites the previous one.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "video_cover.png";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // Only set after the write succeeds. On an IOException coverPath keeps its earlier
            // value and the permission callback can retry.
            coverPath = path;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 显示封面图片
        coverImage.setImageBitmap(bitmap);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10086 matches the request made in onClick. On grant the cover is regenerated if it
        // could not be saved, and the user must tap publish again.
        if (requestCode == 10086 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) { //读写权限
            Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 10086 && coverPath == null) {
            loadCoverFrame();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.ViewIds.video_publish_to_server) {
            // Without permission nothing is saved or uploaded. The request result is handled in
            // onRequestPermissionsResult, which does not resume publishing.
            if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { //读写SD
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10086);
                return;
            }
            // The local save runs on its own thread and the upload starts at once, so the two run
            // side by side.
            saveToLocal();
            publish();
        } else if (id == ResourceIds.ViewIds.video_save_to_local) {
            // The image and the text are toggled together, and the image's state is the one
            // saveToLocal checks.
            boolean selected = saveToLocalImg.isSelected();
            saveToLocalText.setSelected(!selected);
            saveToLocalImg.setSelected(!selected);
        } else if (id == ResourceIds.ViewIds.video_publish_back) {
            showBackDialog();
        } else if (id == ResourceIds.ViewIds.video_publish_cover) {
            // The picker gets the orientation so it can show frames at the same ratio. Its reply
            // arrives in onActivityResult.
            Intent intent = new Intent(this, VideoCoverActivity.class);
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("isvertical", isVertical);
            startActivityForResult(intent, 1000);
        }
    }

    private void showBackDialog() {
        // Only confirming closes the screen. Dismissing the dialog leaves everything as it was.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("message", ResourceIds.StringIds.video_publish_back_press);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it always goes through the confirm dialog.
        showBackDialog();
    }

    private void publish() {
        if (publishing) {
            return;
        }
        // Without a network the flag stays false, so the user can try again.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前无网络,请稍后再试!", Toast.LENGTH_SHORT).show();
            publishing = false;
            return;
        }
        publishing = true;
        // An empty caption leaves any description already held by VideoSignatureCollect unchanged.
        if (!TextUtils.isEmpty(messageEdit.getText().toString())) {
            VideoSignatureCollect.setDesc(messageEdit.getText().toString());
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog.Builder()
                    .setCancelable(true)
                    .setMessage(ResourceIds.StringIds.video_publish_in_progress)
                    .build(this);
        }
        progressDialog.show();
        VideoUploader uploader = new VideoUploader();
        uploader.setListener(new VideoUploader.UploadResultListener() {
            @Override
            public void onResult(int code, boolean succeed, String message) {
                // The result can arrive after the screen is gone. Returning early avoids touching
                // its dialog and views.
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                if (succeed) {
                    AnalyticsHelper.onEventWithParams(VideoPublishActivity.this, "yy_save_publish_click", "statu", "succ");
                    jumpToHome();
                } else {
                    publishing = false;
                    AnalyticsHelper.onEventWithParams(VideoPublishActivity.this, "yy_save_publish_click", "statu", "fail");
                }
            }
        });

        // coverPath may still be null here if no cover could be saved.
        uploader.computeAndUpload(getApplicationContext(), videoPath, coverPath);
    }

    //回到主页
    private void jumpToHome() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("jallalix://hometab/recommendtab"));
        intent.putExtra("switch_to_user", true);
        // NEW_TASK with CLEAR_TASK removes the current task, this screen included, before the home
        // tab opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    //保存视频
    private void saveToLocal() {
        try {
            if (localSaving) {
                return;
            }
            localSaving = true;
            // An unchecked box returns after the flag is already set, so no save starts for this
            // screen.
            if (!saveToLocalImg.isSelected()) {
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    // The save runs off the main thread, and its outcome is reported back on the
                    // UI thread.
                    final boolean saved = LocalSaver.save(VideoPublishActivity.this, videoPath); //调用LocalSaver类
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (saved) {
                                Toast.makeText(VideoPublishActivity.this, "本地保存成功", Toast.LENGTH_SHORT).show();
                                AnalyticsHelper.onEventWithParams(VideoPublishActivity.this, "yy_onlysave_click", "statu", "succ");
                            } else {
                                Toast.makeText(VideoPublishActivity.this, "本地保存失败", Toast.LENGTH_SHORT).show();
                                localSaving = false;
                                AnalyticsHelper.onEventWithParams(VideoPublishActivity.this, "yy_onlysave_click", "statu", "fail");
                            }
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化view
    private void initViews() {
        saveToLocalImg = findViewById(ResourceIds.ViewIds.video_save_to_local_img);
        saveToLocalText = findViewById(ResourceIds.ViewIds.video_save_to_local_tv);
        coverImage = findViewById(ResourceIds.ViewIds.video_publish_cover);
        messageNumTip = findViewById(ResourceIds.ViewIds.video_message_num_tip);
        messageEdit = findViewById(ResourceIds.ViewIds.video_message_edit);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field, so 5 characters give the text "5/120".
                String content = messageEdit.getText().toString();
                messageNumTip.setText(content.length() + "/" + maxMessageLength);
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    private void bindListeners() {
        findViewById(ResourceIds.ViewIds.video_publish_back).setOnClickListener(this);
        findViewById(ResourceIds.ViewIds.video_publish_to_server).setOnClickListener(this);
        findViewById(ResourceIds.ViewIds.video_save_to_local).setOnClickListener(this);
        findViewById(ResourceIds.ViewIds.video_publish_cover).setOnClickListener(this);
        // Both views start selected, so saving locally is the default.
        saveToLocalImg.setSelected(true);//默认保存到本地
        saveToLocalText.setSelected(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. A cover pick returns 1001 with the frame time in
        // "curtime", defaulting to 0.
        if (resultCode == 1001) {//选择封面后的回调
            long time = data.getLongExtra("curtime", 0);
            Bitmap bitmap = frameAt(videoPath, time);
            if (null == bitmap) {
                return;
            }
            // The time is stored only when a frame was obtained, so a later regeneration in
            // loadCoverFrame reuses the last good pick.
            coverTime = time;
            saveCover(bitmap, isVertical);
        }

    }



}
