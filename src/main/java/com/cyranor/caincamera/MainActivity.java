/*
 * Runs the launcher screen, where each button opens the camera, a media picker, an editor or a
 * tool screen, or starts a background video render. onCreate asks for camera, storage and audio
 * permissions, then starts a background thread that copies filter resources. While that copy runs,
 * resourcesCopying is true and clicks are held in pendingClick; they are replayed on the UI thread
 * only if the copy succeeded. A busy flag blocks repeated clicks and is cleared in onResume, when
 * the album dialog is cancelled, and after the render thread ends. Results from both the camera
 * and the picker send pictures to ImageEditActivity and videos to VideoCutActivity.
 */
package com.cyranor.caincamera;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cyranor.cameralibrary.engine.CameraEngine;
import com.cyranor.filterlibrary.ZipUtils;
import com.cyranor.filterlibrary.callback.GalleryTypeCallback;
import com.cyranor.filterlibrary.callback.PathTypeCallback;
import com.cyranor.filterlibrary.edit.MediaEditor;
import com.cyranor.filterlibrary.edit.offscreen.OffscreenVideo;
import com.cyranor.filterlibrary.glfilter.resource.AssetResourceManager;
import com.cyranor.filterlibrary.glfilter.resource.ResourceDir;
import com.cyranor.filterlibrary.glfilter.resource.ResourceManager;
import com.cyranor.filterlibrary.model.AspectRatio;
import com.cyranor.filterlibrary.model.GalleryType;
import com.cyranor.imagelibrary.activity.ImageEditActivity;
import com.cyranor.scan.listener.ActionListener;
import com.cyranor.scan.listener.ResultListener;
import com.cyranor.scan.imageloader.impl.DefaultImageLoader;
import com.cyranor.scan.model.MimeType;
import com.cyranor.scan.picker.ScanRequest;
import com.cyranor.utilslibrary.utils.PermissionUtils;
import com.cyranor.video.activity.MagicPhotoActivity;
import com.cyranor.video.activity.MagicPhotoToolActivity;
import com.cyranor.video.activity.VideoCutActivity;
import com.tools.videobuild.activity.LoginActivity;
import com.zaldator.video.R;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 资源未拷贝完成时点击的按钮，拷贝完成后再执行
     */
    Runnable pendingClick = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 请求权限
        requestPermissions();
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_edit_video).setOnClickListener(this);
        findViewById(R.id.btn_edit_picture).setOnClickListener(this);
        findViewById(R.id.btn_magic_photo).setOnClickListener(this);
        findViewById(R.id.btn_magic_photo_tool).setOnClickListener(this);
        findViewById(R.id.btn_mode_tool).setOnClickListener(this);
        findViewById(R.id.btn_yyang_mode).setOnClickListener(this);
        findViewById(R.id.btn_yyang_speed).setOnClickListener(this);

        // The copy starts after the listeners are attached, so any click that arrives during the
        // copy is caught by the resourcesCopying check in onClick.
        copyResources();
    }

    /**
     * Asks for all three permissions in one request when any one is missing. For example, if only
     * RECORD_AUDIO is denied, all three are still listed. The request code is 0.
     */
    private void requestPermissions() {
        boolean cam = PermissionUtils.checkPermission(this, Manifest.permission.CAMERA);
        boolean cardw = PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean audio = PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO);
        if (!(cam && cardw && audio)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    /**
     * Stops a quick double tap from starting a second action. It is set in onClick and reset in
     * onResume, on dialog cancel, or when the render thread finishes.
     */
    private boolean busy;

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from any screen this activity launched makes the buttons usable again.
        busy = false;
    }

    @Override
    public void onClick(View view) {

        // While resources are copying, the click is put off rather than dropped. busy is not set
        // on this path, so the later replay still goes through the normal busy check.
        if (resourcesCopying){
            Toast.makeText(getApplicationContext(), "资源正在拷贝中..", Toast.LENGTH_SHORT).show();
            // Only the latest deferred click survives, because each one overwrites pendingClick.
            // The runnable calls onClick again with the same view once copying ends.
            pendingClick = new Runnable() {
                @Override
                public void run() {
                    onClick(view);
                }
            };
            return;
        }

        if (busy) return;

        busy = true;

        switch (view.getId()) {
            case R.id.btn_edit_picture:
                // The picker arguments are (both, image, video). This case lists images only; the
                // next case lists videos only.
                pickMediaWithOptions(false, true, false);
                break;
            case R.id.btn_edit_video:
                pickMediaWithOptions(false, false,true);
                break;
            case R.id.btn_camera:
                openCamera();
                break;
            case R.id.btn_mode_tool:
                startActivity(new Intent(this,LoginActivity.class));
                break;
            case R.id.btn_magic_photo:
                // A timestamp subfolder under the resource directory gives each launch its own
                // fresh extraction directory.
                String path = ResourceDir.getDirectoryPath(getApplicationContext())+ File.separator+System.currentTimeMillis();
                try {
                    // If unzipping throws, the stack trace is printed and MagicPhotoActivity is
                    // still started with the same path.
                    ZipUtils.unzipAsset(getApplicationContext(),"mv/中秋20190910.zip",path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intnt = new Intent(this, MagicPhotoActivity.class);
                intnt.putExtra("path", path);
                startActivity(intnt);
                break;
            case R.id.btn_yyang_mode:
                 // intnt is declared in the previous case. All cases of a Java switch share one
                 // scope, so it is only assigned here.
                 intnt = new Intent(this, LoginActivity.class);
                intnt.putExtra("type", "modelist");
                startActivity(intnt);
                break;
            case R.id.btn_magic_photo_tool:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("选择一个影集类型");
                // The order of these items matters, because the click handler below maps each
                // position to the type and isVertical extras.
                String[] strings = new String[]{
                        "影集(不带alpha视频)","影集(横屏-遮罩照片)","影集(竖屏-遮罩照片)","影集(横屏-遮罩背景)","影集(竖屏-遮罩背景)"
                };
                builder.setItems(strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intnt = new Intent(MainActivity.this,MagicPhotoToolActivity.class);
                        // Index 0 gives type mask, horizontal. Indexes 1 and 2 give mask-photo,
                        // horizontal and vertical. Index 3 gives mask-bg horizontal, and any other
                        // index gives mask-bg vertical. For example, which = 2 sends mask-photo
                        // with isVertical true.
                        if (which == 0) {
                            intnt.putExtra("type","mask");
                            intnt.putExtra("isVertical",false);
                        }else if (which == 1){
                            intnt.putExtra("type","mask-photo");
                            intnt.putExtra("isVertical",false);
                        }else if (which == 2){
                            intnt.putExtra("type","mask-photo");
                            intnt.putExtra("isVertical",true);
                        }else if (which == 3){
                            intnt.putExtra("type","mask-bg");
                            intnt.putExtra("isVertical",false);
                        }else {
                            intnt.putExtra("type","mask-bg");
                            intnt.putExtra("isVertical",true);
                        }
                        startActivity(intnt);
                    }
                });
                // Only cancelling resets busy here. Picking an item starts an activity, and
                // onResume clears busy when the user comes back.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        busy = false;
                    }
                });
                builder.show();
                break;
            case R.id.btn_yyang_speed:
                // The render runs off the UI thread. The finally block posts busy = false back to
                // the UI thread even if processOffscreenVideo throws, so an exception does not
                // leave the buttons locked.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            processOffscreenVideo();
                        } finally {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    busy = false;
                                }
                            });
                        }
                    }
                }).start();
                break;
        }

    }

    /**
     * Renders input.mp4 from the storage root to output.mp4 through MediaEditor. All four listener
     * callbacks are empty, so progress, size and completion are not shown on this screen.
     */
    private void processOffscreenVideo() {
        String videoPath = Environment.getExternalStorageDirectory() + "/input.mp4";
        String outputPath = Environment.getExternalStorageDirectory() + "/output.mp4";
        MediaEditor.open(Uri.fromFile(new File(videoPath)))
                .outputTo(outputPath, new OffscreenVideo.VideoRenderListener() {
                    @Override
                    public void onVideoRendered(OffscreenVideo offscreenVideo) {

                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height, int rotate) {

                    }

                    @Override
                    public void onTimeUpdated(long timeMs, long totalMs) {

                    }

                    @Override
                    public void onRectChanged(RectF rectF, int rotate) {

                    }
                });
    }

    /**
     * Starts true so that clicks made before the copy thread reports back are deferred. It is only
     * read and written on the UI thread.
     */
    boolean resourcesCopying = true;

    private void copyResources() {
        // 拷贝资源文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // copied becomes true only after all four steps return. The first exception skips
                // the remaining steps, but the finally block still runs.
                boolean copied = false;
                try {
                    // Prepares the parent folder of the resource directory before resources are
                    // initialised and the two copy steps run.
                    ResourceDir.prepareDirectory(new File(
                            ResourceDir.getDirectoryPath(MainActivity.this)).
                            getParent());
                    ResourceDir.initResources(MainActivity.this);
                    ResourceManager.copyResources(MainActivity.this);
                    AssetResourceManager.copyResources(MainActivity.this);
                    copied = true;
                }finally {
                    // A final copy of copied lets the UI runnable read it. On failure the flag is
                    // still cleared, so the buttons work again, but the held click is discarded
                    // instead of replayed.
                    final boolean replay = copied;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 标记拷贝完成
                            resourcesCopying = false;
                            if (replay && pendingClick != null){
                                pendingClick.run();
                            }
                            // Cleared whether or not the click was replayed, so an old click
                            // cannot fire later.
                            pendingClick = null;
                        }
                    });
                }
            }
        }).start();
    }



    /**
     * Opens a 16:9 camera screen. The gallery callback opens the picker, and the path callback
     * sends a picture to ImageEditActivity and a video to VideoCutActivity. Any other GalleryType
     * is ignored.
     */
    private void openCamera() {
        CameraEngine.from(this)
             .setAspectRatio(AspectRatio.Ratio_16_9)
             .setFlag(false)
             .setOption(true)
             .setGalleryTypeCallback(new GalleryTypeCallback() {
                @Override
                public void onGalleryType(GalleryType type) {
                    // GalleryType.ALL passes both = true and any other type passes false.
                    // pickMedia keeps images and videos enabled either way.
                    pickMedia(type == GalleryType.ALL);
                }
            })
             .setPathTypeCallback(new PathTypeCallback() {
                 @Override
                 public void onPathSelected(String path, GalleryType type) {
                     if (type == GalleryType.PICTURE) {
                         Intent intent = new Intent(MainActivity.this, ImageEditActivity.class);
                         // The extra key is "Path" for ImageEditActivity but "path" for
                         // VideoCutActivity. pickMediaWithOptions uses the same two spellings.
                         intent.putExtra("Path", path);
                         startActivity(intent);
                     } else if (type == GalleryType.VIDEO) {
                         Intent intent = new Intent(MainActivity.this, VideoCutActivity.class);
                         intent.putExtra("path", path);
                         startActivity(intent);
                     }
                 }
             })
             .start();
    }

    /**
     * Enables both images and videos and forwards the both flag unchanged.
     */
    private void pickMedia(boolean both) {
        pickMediaWithOptions(both,true, true);
    }

    /**
     * Builds a four-column picker over all mime types. The image and video flags decide which
     * kinds are listed, and a capture entry reopens the camera through the action listener.
     */
    private void pickMediaWithOptions(boolean both, boolean image, boolean video) {
        ScanRequest.fromActivity(this)
                .withMimeTypes(MimeType.all())
                .setImageLoader(new DefaultImageLoader())
                .setSpanCount(4)
                .setEnableCapture(true)
                .setEnableImage(image)
                .setEnableVideo(video)
                .setActionListener(new ActionListener() {
                    @Override
                    public void onAction() {
                        openCamera();
                    }
                })
                .setResultListener(new ResultListener() {
                    @Override
                    public void onResult(List<Uri> uris, List<String> paths, List<Boolean> isVideos) {
                        // Only the first selected item is used. Index 0 of isVideos picks the
                        // target screen, and paths.get(0) is passed as its path.
                        if (isVideos.get(0)) {
                            Intent intent = new Intent(MainActivity.this, VideoCutActivity.class);
                            intent.putExtra("path", paths.get(0));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MainActivity.this, ImageEditActivity.class);
                            intent.putExtra("Path", paths.get(0));
                            startActivity(intent);
                        }
                    }
                })
                .start();
    }


}
