/*
 * Hosts the magic photo editing screen. It reads a source path, local music, a sort mode and a
 * parcelable template from the launching intent, passes them to one tagged MagicPhotoFragment,
 * shows that fragment in the content container, then asks for storage write permission. Back
 * presses, key events, page-layout picks, stickers and scene refreshes are all forwarded to the
 * fragment held in magicPhotoFragment. On destroy it clears the shared bitmap and video-frame
 * caches.
 */
package com.cyranor.video.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.filterlibrary.lottie.render.BitmapCache;
import com.cyranor.filterlibrary.lottie.render.VideoFrameCache;
import com.cyranor.utilslibrary.statusbar.TestStatusBar;
import com.cyranor.utilslibrary.utils.PermissionUtils;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.edit.MagicPhotoFragment;
import com.cyranor.video.widget.MagicPageLayout;
import com.cyranor.video.widget.StickerImageView;
import com.jallalix.video.analytics.AnalyticsHelper;

import netlib.model.entity.TemplateDetailEntity;

/**
 * 魔法视频
 */
public class MagicPhotoActivity extends AppCompatActivity {

    /**
     * Set in onCreate to either the restored fragment or a new one; every forwarding method
     * null-checks it before use.
     */
    MagicPhotoFragment magicPhotoFragment;

    /**
     * Never reassigned in this class, so loadTemplate always receives false here.
     */
    boolean isSingleImage = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutIds.activity_magic_photo);

        TestStatusBar.setStatusBarLightMode(this, true);
        TestStatusBar.setTranslucentStatus(this);
        TestStatusBar.setFitsSystemWindows(this, false);

        String videoPath = getIntent().getStringExtra("path");
        String localMusic = getIntent().getStringExtra("local_music");
        int mode = getIntent().getIntExtra("sort", 0);
        TemplateDetailEntity detailEntity = getIntent().getExtras().getParcelable("template");
        // A template's background music replaces the local_music extra, joined as
        // name::artist::cover url; e.g. name A, artist B and cover url C give "A::B::C".
        if (detailEntity != null && detailEntity.bgm != null) {
            localMusic = detailEntity.bgm.name + "::" + detailEntity.bgm.artist + "::" + detailEntity.bgm.cover.url;
        }
        // After recreation the fragment manager already holds the fragment, so it is reused.
        // Otherwise all setters run before the fragment is handed to the fragment manager below.
        magicPhotoFragment = (MagicPhotoFragment) getSupportFragmentManager().findFragmentByTag("fragment_magic_photo");
        boolean restored = magicPhotoFragment != null;
        if (!restored) {
            magicPhotoFragment = MagicPhotoFragment.newInstance();
        }
        // These setters also run on a restored fragment, so it picks up the values from the
        // current intent.
        magicPhotoFragment.loadTemplate(isSingleImage, videoPath);
        magicPhotoFragment.setLocalMusic(localMusic);
        magicPhotoFragment.setTemplateDetail(detailEntity);
        magicPhotoFragment.setMode(mode);
        // Only a new fragment is committed. The tag lets findFragmentByTag here and in
        // onBackPressed find it, and its back-stack entry gives the count of 1 that onBackPressed
        // tests for.
        if (!restored) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(magicPhotoFragment)
                    .replace(ResourceIds.ViewIds.fragment_content, magicPhotoFragment, "fragment_magic_photo")
                    .addToBackStack("fragment_magic_photo")
                    .commit();
        }

        checkStoragePermission();
    }

    /**
     * 检查存储权限
     */
    private void checkStoragePermission() {
        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 10086 is the request code matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 10086);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10086) {
            // Only a denial of the first permission closes the screen; an empty result array, as
            // when the request is interrupted, leaves it open.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * 退出返回按钮监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (magicPhotoFragment != null) {
            // The fragment sees the key first; returning true consumes it, so the activity's
            // default handling is skipped.
            if (magicPhotoFragment.onKeyBack(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // When only the fragment's own entry is left, popping it would empty the container, so the
        // fragment decides whether to hide a panel or exit.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            MagicPhotoFragment fragment = (MagicPhotoFragment)getSupportFragmentManager().findFragmentByTag("fragment_magic_photo");
            if (fragment != null) {
                fragment.exitOrHidePanel();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 应用页面布局
     * @param layout 布局view
     * @param node 节点
     * @param isApplyForAll 是否应用到全部
     */
    public void applyPageLayout(MagicPageLayout layout, MagicNodeGroup node, boolean isApplyForAll) {
        if (magicPhotoFragment != null) {
            magicPhotoFragment.onGroupSelected(layout, node, isApplyForAll);
        }
    }

    /**
     * 重置界面
     */
    public void resetFragment() {
        if (magicPhotoFragment != null) {
            magicPhotoFragment.refreshSceneshots();
        }
    }

    @Override
    protected void onResume() {
        // Analytics is told about every resume and pause of this screen.
        AnalyticsHelper.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AnalyticsHelper.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both caches are process-wide singletons, so their contents are released when this screen
        // is destroyed.
        BitmapCache.getInstance().clear();
        VideoFrameCache.getInstance().clear();
        super.onDestroy();
    }

    /**
     * 添加贴纸
     */
   public void addSticker(StickerImageView view){
        if(magicPhotoFragment != null){
            // Every sticker added through the activity is passed with true as the second argument.
            magicPhotoFragment.setSticker(view,true);
        }
    }
}
