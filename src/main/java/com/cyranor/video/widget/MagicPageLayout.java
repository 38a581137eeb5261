/*
 * Shows one template page: a main image framed to the template's ratio, one layer view per
 * template node, stickers, template texts, and a horizontal strip of video frames for choosing a
 * clip window. create inflates the page and binds the node group and base path. setupMainImage
 * sizes the frame, and the frame's ratio callback runs buildContent to create the layers. A picked
 * photo (compressAndApply) or video (loadVideo) goes to selectedView. Scrolling the strip turns
 * pixels into a start time in scrollOffset, which updateLayers, applyEffects and hasValidLayer
 * pair with the clip length min(clipDuration, videoDuration - scrollOffset).
 */
package com.cyranor.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cyranor.filterlibrary.edit.util.TrackSelector;
import com.cyranor.filterlibrary.edit.utils.FitViewHelper;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.filterlibrary.glfilter.mv.bean.TextureItem;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.adapter.VideoFrameAdapter;
import com.cyranor.video.activity.MagicPhotoActivity;
import com.cyranor.video.edit.MagicPhotoFragment;
import com.hw.videoprocessor.util.g;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Click handlers cast getContext() to MagicPhotoActivity, so the page must be inflated with that
 * activity's context or a click throws ClassCastException.
 */
public class MagicPageLayout extends LinearLayout {
    /**
     * 时间格式化缓冲
     */
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    /**
     * 模版配置
     */
    MagicNodeGroup nodeGroup;
    /**
     * Directory that sticker paths from nodeGroup.textures are resolved against in buildContent;
     * set by bind.
     */
    String basePath;
    /**
     * 主视频帧布局
     */
    MagicFrameLayout frameContainer;
    /**
     * 图层包含画布
     */
    MagicContainLayout layerContainer;
    /**
     * 贴纸画布
     */
    MagicContainLayout stickerContainer;
    /**
     * 模版背景图
     */
    ImageView bgImage;
    /**
     * 前景
     */
    ImageView foregroundImage;
    /**
     * 预览图
     */
    ImageView previewImage;
    /**
     * 主图片视图
     */
    public ImageView mainImage;
    /**
     * 视频预览列表
     */
    RecyclerView videoPreviewList;
    /**
     * 视频裁剪图层
     */
    LinearLayout videoCutLayout;
    /**
     * 时长
     */
    TextView durationText;
    /**
     * 当前滚动时间
     */
    TextView currentTimeText;
    /**
     * 编辑后的文字
     */
    TemplateTextRecycleView templateTextList;
    /**
     * 模版文字容器
     */
    LinearLayout templateTextLayout;
    /**
     * 裁减时间条
     */
    View cutBar;
    /**
     * 数据适配器
     */
    VideoFrameAdapter frameAdapter;
    /**
     * 线性布局管理器
     */
    LinearLayoutManager layoutManager;
    /**
     * 滚动位移
     */
    private int scrollOffset = 0;
    /**
     * 是否正在拖动
     */
    boolean isTouching = false;
    /**
     * Holds the label flag passed to setupMainImage.
     */
    boolean isLoaded = false;
    /**
     * 布局是否完成
     */
    boolean isLayouted = false;
    /**
     * 视频总时长（毫秒）
     */
    int videoDuration = 0;
    /**
     * 配置文件中的时间，分割视频的取值。
     */
    int clipDuration;

    /**
     * 主图片的宽和高
     */
    int imageWidth;
    /**
     * buildContent divides node rects and sticker vertices by these to get 0..1 fractions, so
     * setupMainImage must set them before buildContent runs.
     */
    int imageHeight;
    /**
     * 视频文件路径
     */
    String videoPath;
    /**
     * 是否重新刷新视频
     */
    boolean isRefreshVideo = false;
    /**
     * 是否刷新过素材
     */
    boolean isRefresh = false;
    /**
     * 进入编辑态前记录两个可见性，用于退出时恢复。
     */
    boolean cutBarVisible = false;
    /**
     * When setEditing(false) runs with no earlier setEditing(true), both flags are still false, so
     * both bars end up hidden.
     */
    boolean templateVisible = false;
    /**
     * 时间和像素的比例关系
     */
    int timePerPixel;
    /**
     * 具体选中的视图
     */
    View selectedView;

    /**
     * When true, a layer click calls resetFragment instead of applyPageLayout, loadVideo hides the
     * main image, and the clip length becomes the whole video.
     */
    public boolean singleMode;
    /**
     * 页面监听器
     */
    public MagicPhotoFragment.PageLayoutListener listener;

    public MagicPageLayout(@NonNull Context context) {
        super(context);
    }

    public MagicPageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicPageLayout(@NonNull Context context, @Nullable AttributeSet s, int defStyleAttr) {
        super(context, s, defStyleAttr);
    }

    /**
     * 创建一个页面
     */
    public static MagicPageLayout create(String path, ViewGroup parent, MagicNodeGroup nodeList) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The inflated root must be a MagicPageLayout or the cast throws; attachToRoot is false,
        // so the caller adds the page to its parent.
        MagicPageLayout layout = (MagicPageLayout) inflater.inflate(ResourceIds.LayoutIds.pager_magic_item,
                parent, false);
        // Binds the node group and base path before returning, so every later setup call can read
        // nodeGroup.
        layout.bind(path, nodeList);
        return layout;
    }

    private void bind( String path, MagicNodeGroup nodeList) {
        this.nodeGroup = nodeList;
        this.basePath = path;
    }

    /**
     * 快速格式化时间
     */
    public static String formatTime(int milliSeconds) {
        // Milliseconds to seconds with two decimals, e.g. 1234 gives "1.23"; the default locale
        // decides the decimal separator.
        return String.format("%.2f", milliSeconds * 1.0f / 1000);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each id must exist in the inflated layout with a matching view type, or later calls fail
        // on null or a bad cast.
        mainImage = findViewById(ResourceIds.ViewIds.iv_main);
        bgImage =  findViewById(ResourceIds.ViewIds.iv_bg);
        foregroundImage = findViewById(ResourceIds.ViewIds.iv_foreground);
        previewImage = findViewById(ResourceIds.ViewIds.iv_prew);
        frameContainer = findViewById(ResourceIds.ViewIds.fl_contain);
        layerContainer = findViewById(ResourceIds.ViewIds.fl_layer);
        videoPreviewList = findViewById(ResourceIds.ViewIds.rl_video_preview);
        videoCutLayout = findViewById(ResourceIds.ViewIds.ll_video_cut);
        cutBar = findViewById(ResourceIds.ViewIds.cut_bar);
        durationText = findViewById(ResourceIds.ViewIds.tv_miao);
        templateTextLayout = findViewById(ResourceIds.ViewIds.ll_template_text);
        currentTimeText = findViewById(ResourceIds.ViewIds.tv_current_time);
        templateTextList = findViewById(ResourceIds.ViewIds.template_texts);
        stickerContainer = findViewById(ResourceIds.ViewIds.fl_stickers);
        layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoPreviewList.setLayoutManager(layoutManager);
        videoPreviewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Layers replay (forcePlay true) only once the strip has stopped scrolling and no
                // finger is down; during a drag or fling, onScrolled only moves the start time.
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING &&
                        newState != RecyclerView.SCROLL_STATE_SETTLING
                        && !isTouching) {
                    updateLayers(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = layoutManager.findFirstVisibleItemPosition();
                View view = layoutManager.findViewByPosition(position);
                if (view == null) {
                    return;
                }
                // Estimates the pixels scrolled on the assumption that every item is as wide as
                // the first visible one: width*position - right + width. For example, width 100,
                // position 3 and right edge 40 give 300 - 40 + 100 = 360.
                int offset = view.getWidth() * position - view.getRight() + view.getWidth();
                // Clamped so that a partly pulled-in leading item never gives a negative time.
                offset = Math.max(0, offset);
                // Converts pixels to milliseconds, e.g. 360 px at 5 ms per pixel gives 1800 ms.
                scrollOffset = timePerPixel * offset;

                currentTimeText.setText(formatTime(scrollOffset));
                // Passes the new start without forcing playback; the replay waits for the idle
                // state or ACTION_UP.
                updateLayers(false);
            }
        });

        videoPreviewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_MOVE marks a drag so that an idle state reached mid-drag does not replay.
                // ACTION_UP and ACTION_CANCEL clear the mark and force a replay. Returning false
                // leaves the scrolling itself to RecyclerView.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isTouching = true;
                        Log.d("MagicPageLayout","isTouching="+isTouching);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouching = false;
                        updateLayers(true);
                        Log.d("MagicPageLayout","isTouching="+isTouching);
                        break;
                }
                return false;
            }
        });
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    /**
     * 加载背景图
     */
    public void loadBackgroundImage(String path, String fileName, String type) {
        // An empty name or a missing file changes nothing. The type "foreground" loads into
        // foregroundImage and hides bgImage; any other type loads into bgImage and hides
        // foregroundImage.
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(path + File.separator + fileName);
            if (file.exists()) {
                ImageView targetView = bgImage;
                if ("foreground".equals(type)) {
                    targetView = foregroundImage;
                    bgImage.setVisibility(GONE);
                } else {
                    foregroundImage.setVisibility(GONE);
                }
                Glide.with(getContext().getApplicationContext())
                        .load(file)
                        .apply(new RequestOptions().centerCrop().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                        .into(targetView);
            }
        }
    }

    /**
     * 加载合成后的模版图
     */
    public void loadComposedImage(String path, String bgName, String foName, String previewName) {
        // Composing runs on the calling thread and decodes the full-size files before Glide is
        // given the result.
        Bitmap bitmap = composeBitmap(path, bgName, foName, previewName);
        Glide.with(getContext().getApplicationContext())
                .load(bitmap)
                .apply(new RequestOptions().centerCrop().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                .into(mainImage);
    }

    /**
     * 加载预览图
     */
    public void loadPreviewImage(String path, String previewName) {
        if (!TextUtils.isEmpty(previewName)) {
            File file = new File(path + File.separator + previewName);
            if (file.exists()) {
                Glide.with(getContext().getApplicationContext())
                        .load(file)
                        .apply(new RequestOptions().centerCrop().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                        .into(previewImage);
            }
        }

    }

    /**
     * 合并图像
     */
    private Bitmap composeBitmap(String path, String bgName, String foName, String previewName) {
        // Draws the background, then draws the foreground with DST_OUT, which cuts holes in the
        // background wherever the foreground is opaque. With the mode cleared, the preview is then
        // drawn normally on top. Every bitmap is drawn at (0,0) without scaling, so the output
        // takes the background's size. An undecodable background makes decodeFile return null and
        // getWidth throw.
        Bitmap bgBitmap = BitmapFactory.decodeFile(path + File.separator + bgName);
        Bitmap hole = BitmapFactory.decodeFile(path + File.separator + foName);
        Bitmap newMap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newMap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(bgBitmap, 0, 0, null);
        canvas.drawBitmap(hole, 0, 0, paint);
        paint.setXfermode(null);
        if (!TextUtils.isEmpty(previewName)) {
            Bitmap preBitmap = BitmapFactory.decodeFile(path + File.separator + previewName);
            canvas.drawBitmap(preBitmap, 0, 0, paint);
        }
        return newMap;
    }

    /**
     * 设置主图片
     */
    public void setupMainImage(boolean label, String fileName, int width, int height, MagicPhotoFragment.PageLayoutListener listener) {
        // Needs at least one node. A non-empty first-node label swaps the two sides for both the
        // fields and the ratio, e.g. 1080x1920 becomes imageWidth 1920, imageHeight 1080.
        isLoaded = label;
        if (TextUtils.isEmpty(nodeGroup.nodes.get(0).label)) {
            imageWidth = width;
            imageHeight = height;
        } else {
            imageWidth = height;
            imageHeight = width;
            width = imageWidth;
            height = imageHeight;
        }
        // buildContent runs from this callback, so the layers are created only once the frame has
        // applied the ratio.
        frameContainer.setRatio(width, height, new OnClickListener() {
            @Override
            public void onClick(View v) {
                buildContent();
            }
        });
        // The main image file is the node group's name inside the given directory; when the file
        // is missing, mainImage keeps whatever it shows.
        File file = new File(fileName + File.separator + nodeGroup.name);
        if (file.exists()) {
            Glide.with(getContext().getApplicationContext())
                    .load(file)
                    .apply(new RequestOptions().centerCrop().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                    .into(mainImage);
        }

        templateTextList.setTextNodes(nodeGroup.extraNodes);

        this.listener = listener;
    }

    /**
     * 设置图层数据
     */
    public void buildContent() {
        // One-shot guard: nothing in this file resets isLayouted, so after the first build, later
        // calls return at once and the layers and stickers stay as they are.
        if (isLayouted) {
            return;
        }
        isLayouted = true;
        // 放贴图
        if (layerContainer.getChildCount()>0){
            layerContainer.removeAllViews();
        }
        for (int i = 0; i < nodeGroup.nodes.size(); i++) {
            MagicNodeGroup.MagicNode nodeList = nodeGroup.nodes.get(i);
            MagicMergeLayout mergeLayout = new MagicMergeLayout(getContext());
            mergeLayout.setMagicNodeGroup(nodeGroup);
            mergeLayout.setNodeList(nodeList);
            RectF rectF = new RectF();
            // For bold nodes matrixValues are treated as image pixels and divided into fractions,
            // e.g. 540 / 1080 = 0.5; otherwise they are used as fractions already. The rect
            // travels as the view's tag.
            if (nodeList.bold) {
                rectF.set(nodeList.matrixValues[0]/imageWidth,
                        nodeList.matrixValues[1]/imageHeight,
                        nodeList.matrixValues[2]/imageWidth,
                        nodeList.matrixValues[3]/ imageHeight);
            } else {
                rectF.set(nodeList.matrixValues[0],
                        nodeList.matrixValues[1],
                        nodeList.matrixValues[2],
                        nodeList.matrixValues[3]);
            }
            mergeLayout.setTag(rectF);
            mergeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks this layer as the target of the next photo or video. In multi mode the
                    // activity gets the layer's group and the current isRefresh.
                    selectedView=v;
                    if(singleMode){
                        ((MagicPhotoActivity)(getContext())).resetFragment();
                    }else{
                        MagicNodeGroup nodeList = ((MagicMergeLayout) v).getMagicNodeGroup();
                        ((MagicPhotoActivity)(getContext())).applyPageLayout(MagicPageLayout.this,nodeList,isRefresh);
                    }
                }
            });
            // After the loop the last node's layer is selected, so media applied before any click
            // goes there.
            selectedView=mergeLayout;
            layerContainer.addView(mergeLayout);
        }

        // 放贴纸
        stickerContainer.removeAllViews();
        List<MagicNodeGroup.TextureInfo> stickerList = nodeGroup.textures;
        if (stickerList != null) {
            for (MagicNodeGroup.TextureInfo info : stickerList) {
                // 获取贴纸图片
                File file = new File(basePath,info.path);
                if (!file.exists()) {
                    continue;
                }
                StickerImageView imageView = new StickerImageView(getContext());
                Glide.with(getContext().getApplicationContext())
                        .load(file)
                        .apply(new RequestOptions().centerCrop().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                        .into(imageView);
                float left = info.vertices[0] / imageWidth;
                float top = info.vertices[1] / imageHeight;
                float right = info.vertices[2] / imageWidth;
                float bottom = info.vertices[3] / imageHeight;
                RectF rect = new RectF(left, top, right, bottom);
                imageView.setTag(rect);
                imageView.setStickerInfo(info);
                stickerContainer.addView(imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Highlights this sticker alone before handing it to the activity.
                        selectSticker(v);
                        ((MagicPhotoActivity)(getContext())).addSticker((StickerImageView)v);
                    }
                });
            }
        }
    }

    public void clearStickerSelection(){
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            // Only StickerImageView children are deselected; other children keep their state.
            if (child instanceof StickerImageView) {
                child.setSelected(false);
            }
        }
    }


    public void selectSticker(View stickerSelectView){
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            // Exactly the given view ends up selected; every other child, sticker or not, is
            // deselected.
            if (child instanceof StickerImageView&&child==stickerSelectView) {
                child.setSelected(true);
            }else {
                child.setSelected(false);
            }
        }
    }

    /**
     * Opens the page's whole group with the refresh flag fixed at false, unlike a layer click,
     * which passes isRefresh.
     */
    public void openEditor(){
        ((MagicPhotoActivity)(getContext())).applyPageLayout(this,nodeGroup,false);
    }

    /**
     * 获取图片缓存目录
     */
    public String getCacheDirPath(Context context) {
        // Uses the external cache when storage is mounted and the internal cache otherwise. The
        // timestamped .jpg path is built only to reach its parent, which is the cache directory
        // itself. The directory path is returned, not the file.
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = context.getExternalCacheDir().getAbsolutePath();
        } else {
            path = context.getCacheDir().getAbsolutePath();
        }
        String fileName = File.separator + System.currentTimeMillis() + ".jpg";
        File storagePath = new File(path + fileName);
        if (!storagePath.getParentFile().exists()) {
            storagePath.getParentFile().mkdirs();
        }
        return path;
    }

    public static boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode; outWidth stays -1 when the file cannot be decoded, so any
        // decodable format passes, GIF included.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth != -1;
    }

    /**
     * 处理图片资源
     */
    public void compressAndApply(String path) {
        // Rejects missing and non-image files with a toast. Luban then compresses in the
        // background: files under 100 KB are left as they are, and the predicate keeps empty and
        // .gif paths out of compression. The steps after launch run at once, before onSuccess
        // delivers the file.
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        } else if (!isImageFile(path)) {
            Toast.makeText(getContext(), "文件不是图片资源", Toast.LENGTH_SHORT).show();
            return;
        }
        isRefresh = true;
        Luban.with(getContext().getApplicationContext())
                .load(path)
                .ignoreBy(100)
                .setTargetDir(getCacheDirPath(getContext().getApplicationContext()))
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file goes to the layer selected when it arrives, which
                        // may differ from the one selected at launch.
                        if (selectedView != null) {
                            if (selectedView instanceof MagicMergeLayout) {
                                ((MagicMergeLayout)selectedView).loadPhoto(file.getAbsolutePath());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getContext(), "加载图片失败!", Toast.LENGTH_SHORT).show();
                    }
                }).launch();
        // 替换图片，则不进行裁减
        videoCutLayout.setVisibility(GONE);
        // 从模版中删除视频，应用回调
        videoPreviewList.setAdapter(null);

        // The listener hears of the page as soon as the photo is queued, not when it has loaded.
        if (listener != null) {
            listener.onPageLayoutSelected(this);
        }
    }

    /**
     *  加载视频资源
     */
    public void loadVideo(String path) {
        // Loads the video into the selected layer and derives the clip length, pixel scale and
        // thumbnail spacing from it. It then resets the start to 0, refreshes the layers and
        // notifies the listener.
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        isRefresh = true;
        if (selectedView != null) {
            if (selectedView instanceof MagicMergeLayout) {
                isRefreshVideo = true;
                videoPath = path;
                ((MagicMergeLayout) selectedView).loadVideo(path);
            }
        }

        if(!singleMode){
            videoCutLayout.setVisibility(VISIBLE);
            mainImage.setVisibility(VISIBLE);
        }else{
            mainImage.setVisibility(GONE);
        }

        // 读取视频时长
        TrackSelector.MediaInfo information = TrackSelector.getMediaInfo(path);
        // getMediaInfo reports the duration in milliseconds; the frame adapter is given
        // microseconds.
        long videoDurationUs = information.duration * 1000L;
        // 视频原默认长度
        clipDuration = (int)Math.min(nodeGroup.nodes.get(0).fontName!= null?(int)(Float.parseFloat(nodeGroup.nodes.get(0).fontName.trim())*1000): 5000, information.duration);
        durationText.setText(clipDuration*1f/1000+"s");    // 最大时长
        // The strip spans the screen width less 110dp and shows five thumbnails across it, e.g.
        // 970 px gives 194 px per item.
        int itemWidth = (FitViewHelper.getScreenWidth(getContext()) - FitViewHelper.dp2px(getContext(), 110)) / 5;
        // Integer division: 5000 ms over 970 px gives 5 ms per pixel. A clip shorter than the
        // strip width in pixels gives 0, and scrolling then leaves the start at 0.
        timePerPixel = clipDuration / (FitViewHelper.getScreenWidth(getContext()) - FitViewHelper.dp2px(getContext(), 110));      // 视频选区精度

        videoDuration= (int) (videoDurationUs/1000);
        frameAdapter = new VideoFrameAdapter(getContext(), path, videoDurationUs, itemWidth, FitViewHelper.dp2px(getContext(), 52));
        // One thumbnail per item width of time, e.g. 194 px * 5 ms * 1000 = 970000 µs.
        frameAdapter.setFrameIntervalUs(itemWidth * timePerPixel * 1000);
        videoPreviewList.setAdapter(frameAdapter);
        // Posted so that the scroll runs after the strip has laid out the new adapter.
        videoPreviewList.post(new Runnable() {
            @Override
            public void run() {
                videoPreviewList.scrollToPosition(1);
            }
        });
        // 重置滚动位移
        scrollOffset = (0);
        // In single mode the whole video becomes the clip, but timePerPixel, the thumbnail spacing
        // and the duration label still come from the capped value.
        if(singleMode){
            clipDuration = videoDuration;
        }
        currentTimeText.setText(formatTime(scrollOffset));
        // 更新图层列表中的视频
        updateLayers(true);
        if (listener != null) {
            listener.onPageLayoutSelected(this);
        }
    }

    public boolean getIsRefreshVideo() {
        return isRefreshVideo;
    }

    public boolean getIsRefresh() {
        return isRefresh;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Each layer builds its texture from the start scrollOffset and the length min(clipDuration,
     * videoDuration - scrollOffset), e.g. clip 5000, video 12000, start 9000 give 3000, and the
     * texture is stored back on the layer's node list.
     */
    public void applyEffects(g composer) {
        for (int i = 0; i < layerContainer.getChildCount(); i++) {
            View child = layerContainer.getChildAt(i);
            if (child instanceof MagicMergeLayout) {
                MagicMergeLayout itemView = (MagicMergeLayout) child;
                TextureItem node = itemView.buildNode(scrollOffset, Math.min(clipDuration, videoDuration - scrollOffset), composer);
                itemView.getNodeList().textureInfo = node;
            }
        }
    }

    public boolean hasValidLayer() {
        for (int i = 0; i < layerContainer.getChildCount(); i++) {
            View child = layerContainer.getChildAt(i);
            if (child instanceof MagicMergeLayout) {
                MagicMergeLayout itemView = (MagicMergeLayout) child;
                // Returns true at the first layer that needsCut with the same clip length.
                if (itemView.needsCut(Math.min(clipDuration, videoDuration - scrollOffset))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void resetLayers() {
        if (layerContainer == null) {
            return;
        }

        for (int i = 0; i < layerContainer.getChildCount(); i++) {
            View child = layerContainer.getChildAt(i);
            if (child instanceof MagicMergeLayout) {
                MagicMergeLayout itemView = (MagicMergeLayout) child;
                // Releases each layer's video; this is all reset does.
                itemView.releaseVideo();
            }
        }
    }

    /**
     * 更新图层列表中的视频
     */
    private void updateLayers(boolean forcePlay) {
        // The null check covers calls made before onFinishInflate has found the container.
        if (layerContainer == null) {
            return;
        }
        for (int i = 0; i < layerContainer.getChildCount(); i++) {
            View child = layerContainer.getChildAt(i);
            if (child instanceof MagicMergeLayout) {
                MagicMergeLayout itemView = (MagicMergeLayout) child;
                // Every layer gets the same start and the clip length capped by the time left
                // after the start.
                itemView.setVideoParams(forcePlay, scrollOffset, Math.min(clipDuration, videoDuration - scrollOffset));
            }
        }
    }

    public void refreshAll() {
        updateLayers(true);

        // Also pushes the edited template texts, after the layers are refreshed.
        if (templateTextList != null) {
            templateTextList.applyEditedText();
        }
    }

    public void reset() {
        resetLayers();
    }

    public boolean isAllReady() {
        // Before inflation the page counts as not ready. With no layers it counts as ready, and
        // otherwise every layer must have content.
        if (layerContainer == null) {
            return false;
        }
        for (int i = 0; i < layerContainer.getChildCount(); i++) {
            View child = layerContainer.getChildAt(i);
            if (child instanceof MagicMergeLayout) {
                MagicMergeLayout itemView = (MagicMergeLayout)child;
                if (!itemView.hasContent()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean f, int l, int t, int r, int b) {
        super.onLayout(f, l, t, r, b);
    }

    /**
     * Measures and lays out the page directly at (0,0) with exact sizes, but only while it has no
     * size yet; a page already laid out is left alone.
     */
    @SuppressLint("WrongCall")
    public void measureAndLayout(int width, int height) {
        if (getWidth() > 0 && getHeight() > 0) {
            return;
        }
        onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        onLayout(true, 0, 0, width, height);
    }

    /**
     * 进入/退出素材编辑态时调用，隐藏裁剪条和模版文字条。
     */
    public void setEditing(boolean editing) {
        if (editing) {
            // The visibilities are captured before hiding, so leaving editing restores exactly
            // what was shown before.
            cutBarVisible = videoCutLayout.getVisibility() == VISIBLE;
            templateVisible = templateTextLayout.getVisibility() == VISIBLE;
            videoCutLayout.setVisibility(GONE);
            templateTextLayout.setVisibility(GONE);
            layerContainer.setTouchBlocked(true);
            setLayersEnabled(false);
        } else {
            if (cutBarVisible) {
                videoCutLayout.setVisibility(VISIBLE);
            } else {
                videoCutLayout.setVisibility(GONE);
            }
            if (templateVisible) {
                templateTextLayout.setVisibility(VISIBLE);
            } else {
                templateTextLayout.setVisibility(GONE);
            }
            // Leaving editing also clears every sticker highlight.
            layerContainer.setTouchBlocked(false);
            setLayersEnabled(true);
            clearStickerSelection();
        }
    }

    /**
     * 切换所有图层的可交互状态。编辑态时关闭，退出编辑态后恢复。
     */
    public void setLayersEnabled(boolean enabled) {
        // Works only by calling setIconVisible on each MagicMergeLayout child.
        for (int i = 0; i < layerContainer.getChildCount(); i++) {
            View child = layerContainer.getChildAt(i);
            if (child instanceof MagicMergeLayout) {
                ((MagicMergeLayout) child).setIconVisible(enabled);
            }
        }
    }
}
