/*
 * Lets the user place one rectangular mask over a chosen photo and fill it with a second photo.
 * The steps run in order. First the OK button validates four typed numbers into maskRect and opens
 * the picker. The first pick loads the main image, and the listener given to the container's
 * setRatio then adds a single gray MagicMergeLayout sized from maskRect. Tapping that layer
 * reopens the picker, and later picks load into it. When the activity finishes, the layer's photo
 * path and maskRect are returned with result code 1001.
 */
package com.cyranor.video.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.scan.imageloader.impl.DefaultImageLoader;
import com.cyranor.scan.listener.ActionListener;
import com.cyranor.scan.listener.ResultListener;
import com.cyranor.scan.model.MimeType;
import com.cyranor.scan.picker.ScanRequest;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.widget.MagicFrameLayout;
import com.cyranor.video.widget.MagicMergeLayout;

import java.util.List;

/**
 * 魔法视频图片裁剪界面
 */
public class MagicPhotoToolCropActivity extends AppCompatActivity {

    FrameLayout rootLayout;
    MagicFrameLayout containerLayout;
    FrameLayout layerLayout;
    ImageView mainImage;
    MagicMergeLayout mergeLayout;

    LinearLayout maskRectLayout;
    EditText maskLeftInput;
    EditText maskTopInput;
    EditText maskWidthInput;
    EditText maskHeightInput;
    Button maskOkButton;

    /**
     * True until a picker result is handled, and it decides whether a pick becomes the main image
     * or the layer's photo; showPicker resets it and the layer's click listener clears it.
     */
    boolean isFirstImage = true;
    int cropWidth;
    int cropHeight;

    /**
     * Left, top, width and height as fractions of the layer container; the default covers the
     * whole container. This same array is given to the node in addCropLayer and returned in the
     * result.
     */
    public float[] maskRect = {0.0f, 0.0f, 1.0f, 1.0f};

    /**
     * Set by the first addCropLayer call, so later calls return early and only one layer is ever
     * created.
     */
    boolean hasCropLayer = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideSystemUi();
        setContentView(ResourceIds.LayoutIds.activity_magic_photo_tool_crop);

        cropWidth = getIntent().getIntExtra("width", 0);
        cropHeight = getIntent().getIntExtra("height", 0);

        maskRectLayout = findViewById(ResourceIds.ViewIds.ll_input_mask_rect);
        maskLeftInput = findViewById(ResourceIds.ViewIds.edt_mask_left);
        maskTopInput = findViewById(ResourceIds.ViewIds.edt_mask_top);
        maskWidthInput = findViewById(ResourceIds.ViewIds.edt_mask_width);
        maskHeightInput = findViewById(ResourceIds.ViewIds.edt_mask_height);
        maskOkButton = findViewById(ResourceIds.ViewIds.btn_mask_ok);
        rootLayout = findViewById(ResourceIds.ViewIds.fl_root);
        mainImage = findViewById(ResourceIds.ViewIds.iv_main);
        containerLayout = findViewById(ResourceIds.ViewIds.fl_contain);
        layerLayout = findViewById(ResourceIds.ViewIds.fl_layer);

        maskOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String left = maskLeftInput.getText().toString();
                String top = maskTopInput.getText().toString();
                String width = maskWidthInput.getText().toString();
                String height = maskHeightInput.getText().toString();
                // All four fields must be filled; an empty one shows a toast and keeps the form
                // open.
                if (TextUtils.isEmpty(left) || TextUtils.isEmpty(top) || TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
                    Toast.makeText(getApplicationContext(), "请添加完整", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Values are parsed into a scratch array first, so an entry such as "1..2" leaves
                // maskRect unchanged rather than partly overwritten.
                float[] parsed = new float[4];
                try {
                    parsed[0] = Float.parseFloat(left);
                    parsed[1] = Float.parseFloat(top);
                    parsed[2] = Float.parseFloat(width);
                    parsed[3] = Float.parseFloat(height);
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "请输入有效数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Values are stored as typed; addCropLayer multiplies them by the container size,
                // so 0.5 means half of it.
                maskRect[0] = parsed[0];
                maskRect[1] = parsed[1];
                maskRect[2] = parsed[2];
                maskRect[3] = parsed[3];

                // The form is hidden and the picker opened only after all four values have parsed.
                maskRectLayout.setVisibility(View.GONE);
                showPicker();
            }
        });
    }

    private void showPicker() {

        // isFirstImage is reset so that the next pick becomes the main image.
        rootLayout.setVisibility(View.VISIBLE);
        isFirstImage = true;
        openMediaPicker(false, true, false);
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

                        if (isFirstImage) {
                            // Both branches use only the first selected path.
                            loadImage(pathList.get(0));
                        } else {
                            setImagePath(pathList.get(0));
                        }
                        // After any result, later picks go to the merge layer.
                        isFirstImage = false;
                    }
                })
                .start();
    }

    private void loadImage(String path) {
        Glide.with(getApplicationContext())
                .load(path)
                .apply(new RequestOptions().centerCrop().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; with no ready
                        // resource, setRatio is never called and no layer is added.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                        // The container is sized from the image's intrinsic width and height, and
                        // the listener it receives is what calls addCropLayer.
                        containerLayout.setRatio(resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                addCropLayer();
                            }
                        });
                        // Returning false lets Glide still put the drawable into mainImage.
                        return false;
                    }
                })
                .into(mainImage);
    }

    /**
     * 添加图层
     */
    private void addCropLayer() {
        if (hasCropLayer) {
            return;
        }
        hasCropLayer = true;
        // Clearing first makes the new layer the container's only child.
        layerLayout.removeAllViews();

        MagicNodeGroup.MagicNode node = new MagicNodeGroup.MagicNode();
        // This assigns the maskRect array itself, not a copy, so the node and the activity share
        // one array.
        node.matrixValues = maskRect;

        MagicMergeLayout mergeLayout = new MagicMergeLayout(this);
        mergeLayout.setNodeList(node);
        // The container's laid-out size is used, so this must run after layout; before layout both
        // sizes are 0 and the layer gets zero size.
        int parentWidth = layerLayout.getWidth();
        int parentHeight = layerLayout.getHeight();
        // With a 1000x2000 container and maskRect {0.1, 0.2, 0.5, 0.25}: left 100, top 400, width
        // 500, height 500. The int casts drop any fractional pixels.
        float left = parentWidth * node.matrixValues[0];
        float top = parentHeight * node.matrixValues[1];
        int width = (int) (parentWidth * node.matrixValues[2]);
        int height = (int) (parentHeight * node.matrixValues[3]);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = (int) left;
        params.topMargin = (int) top;
        mergeLayout.setLayoutParams(params);
        mergeLayout.setBackgroundColor(Color.GRAY);
        // A tap opens an album-only picker; because isFirstImage is now false, the pick goes to
        // setImagePath.
        mergeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstImage = false;
                openMediaPicker(false, true, false);
            }
        });
        layerLayout.addView(mergeLayout);
        this.mergeLayout = mergeLayout;
    }


    // 全屏并隐藏导航栏，系统栏重新出现时再次隐藏
    protected void hideSystemUi(){
        // API 12 to 18 get the hide-navigation and fullscreen flags. API 19 and above also set the
        // window fullscreen flag and immersive sticky mode, and every visibility change reruns
        // this method to hide the bars again.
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

        // No fragment is added to the back stack in this class, so the count here is normally 0.
        // super then finishes the activity through the finish override, which sets the result.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every finish path, back included, passes through here, so the result is set before the
        // activity closes.
        returnCropResult();
        super.finish();
    }

    public void setImagePath(String path) {
        // Loading is skipped until addCropLayer has created the layer.
        if (mergeLayout != null && mergeLayout instanceof MagicMergeLayout) {
            mergeLayout.loadPhoto(path);
        }
    }

    /**
     * 返回裁剪结果
     */
    private void returnCropResult() {
        // When there is no layer, no result is set and the caller receives the default canceled
        // result.
        if (mergeLayout == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("cropImage", mergeLayout.getPhotoView().getPhotoPath());
        data.putExtra("maskRect", maskRect);
        // 1001 is the result code the caller must match to read cropImage and maskRect.
        setResult(1001, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the layer reference once the activity is destroyed.
        mergeLayout = null;
    }
}
