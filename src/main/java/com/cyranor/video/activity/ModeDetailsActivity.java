/*
 * Shows a template's cover, name, description and demo video, and turns a make tap into a chain of
 * downloads that ends in MagicPhotoActivity. The make button checks storage permission, login and
 * network, then starts a DownloadTask for the template. downloadListener unzips the template in
 * onDone and calls loadDetail from onReady. Each sceneshot of the returned detail is then
 * downloaded one at a time through the same listener, driven by sceneIndex, before openMagicPhoto
 * passes the unzipped path and a music string on. The playing, paused and prepared flags are
 * shared by the player callbacks and onPause/onResume to keep the video, cover and play icon in
 * step.
 */
package com.cyranor.video.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.cyranor.filterlibrary.ZipUtils;
import com.cyranor.filterlibrary.glfilter.resource.ResourceDir;
import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceItem;
import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceType;
import com.cyranor.utilslibrary.utils.PermissionUtils;
import com.cyranor.utilslibrary.statusbar.TestStatusBar;
import com.cyranor.video.ResourceIds;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jalmelio.netlib.request.ResourceApi;
import com.mx.velbetor.video.player.PlayerListener;
import com.mx.velbetor.video.player.VideoPlayer;
import com.mx.velbetor.video.view.ExoVideoView;
import com.jallalix.video.analytics.AnalyticsHelper;

import java.io.File;

import netlib.AppPaths;
import netlib.DownloadTask;
import netlib.model.entity.BaseEntity;
import netlib.model.entity.EmptyVideoEntity;
import netlib.model.entity.TemplateDetailEntity;
import netlib.model.entity.TemplateInfoEntity;
import com.jalmelio.netlib.util.NetworkUtil;

import rx.Subscriber;

/**
 * 模板详情
 */
public class ModeDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private View playLayout;
    /**
     * Filled only by loadDetail's onNext; showNextScene and openMagicPhoto read it, so they must
     * not run before the detail has arrived.
     */
    TemplateDetailEntity templateDetail;
    private TemplateInfoEntity templateInfo;

    /**
     * Becomes true at the first rendered frame and false when playback completes, and
     * togglePlayback flips it; onPause and onResume use it to decide whether to pause and restart
     * the video.
     */
    private boolean playing = false;
    /**
     * Set in onPause and cleared at the end of onResume; onFirstFrame checks it, so a video that
     * finishes loading while the screen is hidden is paused at once.
     */
    private boolean paused;     // 记录是否暂停
    /**
     * Until the first frame arrives, taps on the video never toggle playback.
     */
    private boolean prepared;   // 存储视频是否初始化完毕
    /**
     * Position in the detail's sceneshot list; reset to 0 when a detail arrives and advanced by
     * each onReady that delivers an EmptyVideoEntity.
     */
    private int sceneIndex;


    private TextView nameText;
    private TextView descText;
    private TextView sectionText;
    private TextView makeText;

    private ImageView playIcon;
    private View downloadLayout;
    private ImageView downloadIcon;
    public TextView updateText;
    private TextView downloadProgressText;
    /**
     * Stops the make button from starting a second template download while one is pending; cleared
     * by onFailed, by an unsuccessful onReady and on every onResume.
     */
    private boolean downloading;
    private ImageView feedbackSatisfied;
    private ImageView feedbackNoSense;
    private ImageView feedbackUnsatisfied;

    private Context context;

    private ExoVideoView videoView;
    private VideoPlayer player;
    private ProgressBar loadingProgress;
    private ImageView coverIcon; // 视频的封面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.mode_details_layout);
        // The intent must carry "modeinfo" with a cover, because the next lines read its width and
        // height directly.
        templateInfo = getIntent().getParcelableExtra("modeinfo");
        context = this;
        TestStatusBar.setRootViewFitsSystemWindows(this, true);
        TestStatusBar.setTranslucentStatus(this);
        TestStatusBar.setStatusBarDarkTheme(this, false);
        // True when the cover is wider than it is tall; initViews then sizes the player from the
        // screen width, otherwise from the background height.
        boolean isVertical = templateInfo.cover.width > templateInfo.cover.height;
        initViews(isVertical);// 视频播放view初始化
        bindTemplate(templateInfo);
        // When offline, playVideo is skipped, so neither the player listener nor the video click
        // listener is installed.
        if (NetworkUtil.isNetworkAvailable(this)) {
            playVideo(templateInfo.demo);
        } else {
            Toast.makeText(this,"\u5f53\u524d\u65e0\u7f51\u7edc,\u8bf7\u7a0d\u540e\u518d\u8bd5!",Toast.LENGTH_SHORT).show();
        }

    }

    private void initViews(boolean isVertical) {
        videoView = findViewById(ResourceIds.ViewIds.mode_ijk_surfaceView);
        playLayout = findViewById(ResourceIds.ViewIds.mode_play_layout);
        coverIcon = findViewById(ResourceIds.ViewIds.mode_cover_icon);
        playIcon = findViewById(ResourceIds.ViewIds.mode_play_icon);
        loadingProgress = findViewById(ResourceIds.ViewIds.progressBar);
        nameText = findViewById(ResourceIds.ViewIds.mode_preview_name);
        descText = findViewById(ResourceIds.ViewIds.mode_preview_desc);
        sectionText = findViewById(ResourceIds.ViewIds.mode_preview_section);
        makeText = findViewById(ResourceIds.ViewIds.mode_preview_make);
        downloadProgressText = findViewById(ResourceIds.ViewIds.mode_download_progress);
        downloadLayout = findViewById(ResourceIds.ViewIds.mode_download_layout);
        updateText = findViewById(ResourceIds.ViewIds.mode_update);
        downloadIcon = findViewById(ResourceIds.ViewIds.mode_download);

        player = videoView.getPlayer();
        player.setPlayWhenReady(true); // 播放

        // 动态修改 播放view 高
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View bgView = findViewById(ResourceIds.ViewIds.iv_bg);
        FrameLayout.LayoutParams bglp = (FrameLayout.LayoutParams) bgView.getLayoutParams();
        bglp.width = dm.widthPixels;
        // The background takes the full width and 19/32 of the screen height; on a 1080x1920
        // screen that is 1080 by 1920*19/32 = 1140 px.
        bglp.height = (int) (dm.heightPixels * 19.0 / 32.0);
        bgView.setLayoutParams(bglp);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playLayout.getLayoutParams();
        // A wide cover gets full width and height width/1.77, so 1080 px gives 610 px. Otherwise
        // the height matches the background and the width is height/1.77, so 1140 px gives 644 px.
        if(isVertical){
            lp.width = dm.widthPixels;
            lp.height = (int) (dm.widthPixels / 1.77);
        }else {
            lp.height = bglp.height;
            lp.width = (int) (lp.height / 1.77);
        }
        playLayout.setLayoutParams(lp);
    }

    private void bindTemplate(final TemplateInfoEntity info) {
        nameText.setText(info.name);
        sectionText.setText("\u53ef\u652f\u6301" + info.section + "\u6bb5\u7d20\u6750");
        // An empty or null description hides the view instead of leaving a blank line.
        if (!TextUtils.isEmpty(info.desc)) {
            descText.setText(info.desc);
        } else {
            descText.setVisibility(View.GONE);
        }
        makeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission the tap only requests it with code 10086 and returns.
                // This class has no handler for that result, so the user has to tap again after
                // granting.
                if (!PermissionUtils.hasPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 10086);
                    return;
                }

                // Logged-in users go on to the network check and the download. Others are sent to
                // the account screen with "make" as its argument, and nothing is downloaded.
                if (AuthFacade.isLoggedIn(ModeDetailsActivity.this)) {
                    if (!NetworkUtil.isNetworkAvailable(ModeDetailsActivity.this)) {
                        Toast.makeText(ModeDetailsActivity.this,
                                "\u5f53\u524d\u65e0\u7f51\u7edc,\u8bf7\u7a0d\u540e\u518d\u8bd5!",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The flag is set before the task starts, so a quick second tap cannot start a
                    // parallel download.
                    if (!downloading) {
                        downloading = true;
                        startDownload(info);
                    }
                }
                else{
                    AuthFacade.startAccountMain((Activity) context, "make");
                }
            }
        });
        feedbackSatisfied = findViewById(ResourceIds.ViewIds.video_feedback_statisy);
        feedbackNoSense = findViewById(ResourceIds.ViewIds.video_feedback_nosense);
        feedbackUnsatisfied = findViewById(ResourceIds.ViewIds.video_feedback_unstatisy);
        feedbackSatisfied.setOnClickListener(this);
        feedbackNoSense.setOnClickListener(this);
        feedbackUnsatisfied.setOnClickListener(this);

        findViewById(ResourceIds.ViewIds.mode_preview_exit).setOnClickListener(this);
        Glide.with(this)
                .load(info.cover.url)
                .error(ResourceIds.DrawableIds.mode_item_default)
                .placeholder(ResourceIds.DrawableIds.mode_item_default)
                .into(coverIcon);
        // templateInfo is the same object bound here as info. Its id and name are stored in the
        // static VideoSignatureCollect, and TemplateTextEditActivity later reads the name back for
        // its analytics event.
        if (templateInfo != null) {//为了统计模板id
            VideoSignatureCollect.setTemplate_id(templateInfo.id);
            VideoSignatureCollect.setTemplateName(templateInfo.name);
        }
    }

    private void startDownload(final TemplateInfoEntity info) {
        // Called only from the make button after the downloading flag is set. It uses the
        // templateInfo field, which is the same object as info. The download panel shows
        // downloadIcon when getOldFileName is empty and updateText otherwise.
        AnalyticsHelper.onEventWithParams(context, "yy_Recordbtn_Click", "name",info.name);
        downloadLayout.setVisibility(View.VISIBLE);

        // 加入模板分类信息
        templateInfo.setType("mode");

        // 更新提示
        if (TextUtils.isEmpty(templateInfo.getOldFileName())) {
            downloadIcon.setVisibility(View.VISIBLE);
            updateText.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.GONE);
            updateText.setVisibility(View.VISIBLE);
        }
        // The task is not kept. Progress and results arrive through downloadListener, whose
        // onReady for a TemplateInfoEntity hides this layout and, if it unzipped, loads the detail.
        new DownloadTask(this, templateInfo, AppPaths.TEMPLATE_DIR, downloadListener);
    }

    /**
     * 加载模板详情
     */
    private void loadDetail() {
        // A null detailUrl requests nothing, so no sceneshots or photo screen follow, and the
        // downloading flag stays set until onResume clears it.
        if (templateInfo.detailUrl != null) {
            ResourceApi.getTemplateDetail(templateInfo.detailUrl)
                    .subscribe(new Subscriber<TemplateDetailEntity>() {
                        @Override
                        public void onError(Throwable e) {
                            // A failed request only shows the exception message, and the chain
                            // stops here.
                            Toast.makeText(ModeDetailsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TemplateDetailEntity tde) {
                            templateDetail = tde;
                            // A detail that has a sceneshot list downloads its items first,
                            // starting at index 0; a detail without one opens the photo screen
                            // directly.
                            if (tde.sceneshots != null) {
                                sceneIndex = 0;
                                showNextScene();
                            } else {
                                openMagicPhoto();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });

        }
    }

    private void showNextScene() {
        if (templateDetail.sceneshots != null) {
            // Once the index passes the last sceneshot, the chain ends in openMagicPhoto. With 3
            // sceneshots, indices 0, 1 and 2 are downloaded in turn and index 3 opens the photo
            // screen; an empty list opens it at once.
            if (sceneIndex >= templateDetail.sceneshots.size()) {
                openMagicPhoto();
            } else {
                // Only one sceneshot downloads at a time; the next starts when onReady receives an
                // EmptyVideoEntity, bumps sceneIndex and calls back here.
                new DownloadTask(this, templateDetail.sceneshots.get(sceneIndex), AppPaths.SCENESHOT_DIR, downloadListener);
            }
        }
    }

    /**
     * Shared by the template download and every sceneshot download, so each callback tells them
     * apart by entity type.
     */
    DownloadTask.DownloadListener downloadListener = new DownloadTask.DownloadListener() {
        @Override
        public void onReady(BaseEntity entity) {
            // downloadSuccess is the value onDone sets after unzipping. A false value re-enables
            // the make button instead of loading the detail.
            if (entity instanceof TemplateInfoEntity) {
                downloadLayout.setVisibility(View.GONE);
                if (entity.downloadSuccess) {
                    loadDetail();
                } else {
                    downloading = false;
                }
            }
            // Every EmptyVideoEntity counts as a finished sceneshot, whether or not its download
            // succeeded, and moves on to the next one.
            if (entity instanceof EmptyVideoEntity) {
                sceneIndex++;
                showNextScene();
            }
        }

        @Override
        public void onFailed() {
            // Clears only the button guard; the download panel is left as it is.
            downloading = false;
        }

        @Override
        public void onDone(BaseEntity entity) {
            if (entity instanceof TemplateInfoEntity) {//模板下载完成后
                TemplateInfoEntity template = (TemplateInfoEntity) entity;
                try {
                    // The template is unpacked into a folder named by getUnzipFileName under the
                    // "mode" resource directory; openMagicPhoto later builds the same path to pass
                    // on.
                    String baseDir = ResourceDir.getResourceDirectory(ModeDetailsActivity.this, "mode");
                    // 解压文件路径
                    String filePath = baseDir + File.separator +
                            template.getUnzipFileName();
                    // 解压资源文件
                    ZipUtils.unzip(template.absFilePath, filePath);
                    // 检查文件有效性
                    File dataFile = new File(filePath, "data.json");
                    // When the unpacked folder has no data.json at its top, the folder is prepared
                    // and registered as an MV resource with a bundled thumbnail.
                    if (!dataFile.exists()) {
                        ResourceDir.prepareResourceDirectory(filePath);
                        ResourceItem resourceItem = new ResourceItem(entity.name, template.absFilePath, ResourceType.MV,
                                template.getUnzipFileName(),
                                "assets://thumbs/mv/mv.png");
                        ResourceDir.saveResource(context, resourceItem, "mode");
                    }

                    template.downloadSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A template that could not be unzipped or registered is not ready.
                    template.downloadSuccess = false;
                }
            }
        }

        @Override
        public void onProgress(int progress) {
            // Shows the plain integer with a percent sign, so 42 becomes "42%".
            downloadProgressText.setText(progress + "%");
        }
    };

    /**
     * 打开拍照
     */
    private void openMagicPhoto() {
        // Detail and sceneshot callbacks arrive asynchronously, and the screen may already be gone
        // by then; in that case no activity is started.
        if (isDestroyed()) {
            return;
        }
        // This is the same folder that onDone unzipped the template into.
        String baseDir = ResourceDir.getResourceDirectory(ModeDetailsActivity.this, "mode" + File.separator +
                templateInfo.getUnzipFileName());
        Intent intent = new Intent(ModeDetailsActivity.this, MagicPhotoActivity.class);
        intent.putExtra("path", baseDir);
        intent.putExtra("sort", templateInfo.sort);
        Bundle bundle = new Bundle();
        bundle.putParcelable("template", templateDetail);
        // Music is passed as "name::artist::coverUrl", the form that MusicSelectAcitivity splits
        // on "::". The template's own bgm takes priority. The detail's bgm is used only when the
        // template has none. With neither, an empty string and an empty music id are sent.
        String bgmString = "";
        String bgmId = "";
        if (templateInfo.bgm != null) {
            bgmString = templateInfo.bgm.name + "::" +
                    templateInfo.bgm.artist + "::" +
                    templateInfo.bgm.cover.url;
            bgmId = templateInfo.bgm.id;
        }

        if (TextUtils.isEmpty(bgmString) && templateDetail.bgm != null) {
            bgmString = templateDetail.bgm.name + "::" +
                    templateDetail.bgm.artist + "::" +
                    templateDetail.bgm.cover.url;
            bgmId = templateDetail.bgm.id;
        }

        intent.putExtra("local_music", bgmString);
        // Records the chosen music id, which may be empty, in the static collector next to the
        // template id and name.
        VideoSignatureCollect.setMusic_id(bgmId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 播放视频
    private void playVideo(String url) {
        // The spinner stays until onFirstFrame, but the play icon is hidden at once because
        // playback starts now.
        loadingProgress.setVisibility(View.VISIBLE);
        player.setDataSource(Uri.parse(url));
        playIcon.setVisibility(View.GONE); // 隐藏播放按钮
        player.start();
        player.setPlayerListener(new PlayerListener() {
            @Override
            public void onFirstFrame() {
                // If the screen was paused before the first frame arrived, the video is paused
                // immediately and the cover and play icon are shown. playing still becomes true,
                // so onResume restarts the video.
                if (paused) {
                    player.pause();
                    coverIcon.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);

                } else {
                    coverIcon.setVisibility(View.GONE);
                }
                loadingProgress.setVisibility(View.GONE); // 视频播放第一帧时，隐藏加载动画
                playing = true; // 正在播放
                prepared = true; // 视频流初始化完毕
            }

            @Override
            public void onCompletion() {
                // 播放结束，显示大播放按钮
                playIcon.setVisibility(View.VISIBLE);
                // prepared stays true, so a later tap on the video still goes through
                // togglePlayback.
                playing = false; // 播放结束
            }
        });
        videoView.setOnVideoClickListener(new ExoVideoView.OnVideoClickListener() {
            @Override
            public void onClick() {
                boolean isnet = NetworkUtil.isNetworkAvailable(ModeDetailsActivity.this);
                // Before the first frame, a tap never toggles anything and only warns when there
                // is no network. After it, a tap toggles playback only while a network is
                // available.
                if (prepared) {
                    if (isnet) {
                        togglePlayback();
                    }else{
                        Toast.makeText(ModeDetailsActivity.this,
                                "\u5f53\u524d\u65e0\u7f51\u7edc,\u8bf7\u7a0d\u540e\u518d\u8bd5!",
                                Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (!isnet) {
                        Toast.makeText(ModeDetailsActivity.this,
                                "\u5f53\u524d\u65e0\u7f51\u7edc,\u8bf7\u7a0d\u540e\u518d\u8bd5!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 切换播放状态
     */
    private void togglePlayback() {
        // The branch below follows player.isPlaying(), not this flag.
        playing = !playing;
        // 隐藏视频的封面
        coverIcon.setVisibility(View.GONE);
        if (player.isPlaying()) {
            player.pause();
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
            player.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the exit button and the three feedback icons are registered with this listener, so
        // any id reaching the else branch is a feedback icon.
        if (id == ResourceIds.ViewIds.mode_preview_exit) {
            finish();
        } else {
            // save feedback
            int position = -1;
            if (id == ResourceIds.ViewIds.video_feedback_unstatisy) {
                position = 3;
            }
            if (id == ResourceIds.ViewIds.video_feedback_nosense) {
                position = 2;
            }
            if (id == ResourceIds.ViewIds.video_feedback_statisy) {
                position = 1;
            }
            // The icon's selection is toggled here before the feedback screen opens, and
            // onActivityResult may then override it.
            updateFeedbackSelection(v);
            openFeedback(position);
        }
    }

    private void openFeedback(int position) {
        Intent intent = new Intent(this, ModeDetailFeedback.class);
        intent.putExtra("click_position", position);
        // Request code 100 is the one that onActivityResult checks.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned position of 1, 2 or 3 selects that icon and clears the other two. Any other
        // value, or no data at all, keeps the selection made by updateFeedbackSelection.
        if (requestCode == 100) {
            if (data != null) {
                int feedback_position = data.getIntExtra("feedback_position", -1);
                if (feedback_position == 1) {
                    feedbackSatisfied.setSelected(true);
                    deselect(feedbackNoSense);
                    deselect(feedbackUnsatisfied);
                }
                if (feedback_position == 2) {
                    feedbackNoSense.setSelected(true);
                    deselect(feedbackSatisfied);
                    deselect(feedbackUnsatisfied);
                }
                if (feedback_position == 3) {
                    feedbackUnsatisfied.setSelected(true);
                    deselect(feedbackNoSense);
                    deselect(feedbackSatisfied);
                }
            }
        }
    }

    private void updateFeedbackSelection(View view) {
        // Tapping a selected icon unselects it, and tapping another icon selects it and clears the
        // other two, so at most one icon is selected.
        boolean selected = view.isSelected();
        if (view == feedbackSatisfied) {
            view.setSelected(!selected);
            deselect(feedbackUnsatisfied);
            deselect(feedbackNoSense);
        } else if (view == feedbackUnsatisfied) {
            view.setSelected(!selected);
            deselect(feedbackNoSense);
            deselect(feedbackSatisfied);
        } else if (view == feedbackNoSense) {
            view.setSelected(!selected);
            deselect(feedbackUnsatisfied);
            deselect(feedbackSatisfied);
        }
    }

    private void deselect(View view) {
        if (view.isSelected()) {
            view.setSelected(false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Set before the checks, so a first frame that arrives while the screen is hidden is
        // paused by onFirstFrame.
        paused = true;
        // The player is paused only while the video is running, and the cover is shown over the
        // surface while the screen is away.
        if (videoView != null && playing) {
            player.pause();
            coverIcon.setVisibility(View.VISIBLE); // 暂停的时候就展示封面内容
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only what onPause stopped. A playing video restarts and its cover is hidden;
        // otherwise the cover and play icon stay visible.
        if (paused && videoView != null) {
            if (playing) {
                player.start();
                coverIcon.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE); // 隐藏播放按钮
            } else {
                coverIcon.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE); // 显示播放按钮
            }
        }
        // Re-enables the make button every time the screen comes back, for example after the login
        // or photo screen.
        downloading = false;
        paused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after super.onDestroy, and nulling videoView makes the videoView
        // checks in onPause and onResume fail.
        player.release();
        videoView = null;
    }
}
