/*
 * Shows a video picker over a MagicPhotoToolFragment. onCreate hides the system bars, attaches or
 * reuses the tagged fragment, passes it the type and orientation extras, and then opens the media
 * picker with only video enabled. A picked path is forwarded to the fragment when the picker's
 * first flag is true. Activity results are relayed to the fragment as well. A back press on the
 * last back-stack entry finishes the activity.
 */
package com.cyranor.video.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cyranor.scan.imageloader.impl.DefaultImageLoader;
import com.cyranor.scan.listener.ActionListener;
import com.cyranor.scan.listener.ResultListener;
import com.cyranor.scan.model.MimeType;
import com.cyranor.scan.picker.ScanRequest;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.edit.MagicPhotoToolFragment;

import java.util.List;

/**
 * 魔法视频视频选取器界面
 */
public class MagicPhotoToolActivity extends AppCompatActivity {

    MagicPhotoToolFragment magicToolFragment;

    /**
     * This default is overwritten in onCreate by the type extra, which is null when the intent
     * lacks that extra.
     */
    String mediaType = "video";

    boolean isVertical;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideSystemUi();
        setContentView(ResourceIds.LayoutIds.activity_magic_photo);

        mediaType = getIntent().getStringExtra("type");
        isVertical = getIntent().getBooleanExtra("isVertical", false);

        // After recreation the fragment manager already holds the fragment, so it is reused.
        magicToolFragment = (MagicPhotoToolFragment) getSupportFragmentManager().findFragmentByTag("fragment_magic_photo_tool");
        boolean restored = magicToolFragment != null;
        if (!restored) {
            magicToolFragment = MagicPhotoToolFragment.newInstance();
        }
        // Runs on a restored fragment too, so the mask type always matches the current intent.
        magicToolFragment.setMaskType(mediaType, isVertical);

        if (!restored) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ResourceIds.ViewIds.fragment_content, magicToolFragment, "fragment_magic_photo_tool")
                    .addToBackStack("fragment_magic_photo_tool")
                    .commit();
        }

        // The arguments are camera, album and video, so only videos are offered.
        openMediaPicker(false, false, true);
    }

    /**
     * 打开媒体选择器
     */
    private void openMediaPicker(boolean isPhoneteCamera, boolean isPhoneteAblum, boolean isPhoneteVideo) {
        ScanRequest.fromActivity(this)
                .withMimeTypes(MimeType.allTypes())
                .setImageLoader(new DefaultImageLoader())
                .setSpanCount(4)
                .setEnableCapture(false)
                .setEnableImage(isPhoneteAblum)
                .setEnableVideo(isPhoneteVideo)
                .setEnableCapture(isPhoneteCamera)
                .setActionListener(new ActionListener() {
                    @Override
                    public void onAction() {

                    }
                })
                .setResultListener(new ResultListener() {
                    @Override
                    public void onResult(final List<Uri> uriList, final List<String> pathList, final List<Boolean> isGifList) {
                        // Only the first entry of each list is read, and its path reaches the
                        // fragment only when the first isGifList flag is true; otherwise the pick
                        // is ignored.
                        if (isGifList.get(0)) {
                            String path = pathList.get(0);
                            magicToolFragment.setVideoPath(path);
                        }
                    }
                })
                .start();
    }

    // 全屏并隐藏导航栏，系统栏重新出现时再次隐藏
    protected void hideSystemUi(){
        // API 12 to 18 get only the hide-navigation and fullscreen flags. API 19 and above also
        // set the window fullscreen flag, immersive sticky mode and a listener. API 11 and below
        // are left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Any visibility change, such as bars revealed by a swipe, reruns this method so the
            // bars are hidden again; each run also replaces the previous listener with a new one.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    hideSystemUi();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {

        // The single entry is the tool fragment itself; popping it would leave an empty container,
        // so the activity closes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(magicToolFragment != null){
            // Every result this activity receives is relayed, so the fragment can act on it
            // whichever component started the request.
            magicToolFragment.onActivityResult( requestCode, resultCode, data);
        }
    }
}
