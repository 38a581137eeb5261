/*
 * Lets the user fill a video template's page groups with gallery photos or clips, preview them in
 * a pager, swap backgrounds, stickers and sceneshot clips, and then render a video on a background
 * thread. loadTemplate must run before the view is created, because onActivityCreated builds the
 * pages only when templateGroup is set. The thumbnail strip (GroupAdapter), the pager pages
 * (MagicPageLayout) and currentGroup.groups share the same index, and the static
 * sSelectedGroupIndex keeps them in step. Export runs checkMaterialsReady, then exportVideo, then
 * a worker thread that posts progress values to handler, whose final message opens
 * VideoTempEditActivity. offscreenVideo and mediaProcessor double as "export running" flags that
 * onKeyBack reads to cancel.
 */
package com.cyranor.video.edit;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyranor.filterlibrary.lottie.render.ForkedLottieState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.cyranor.cameralibrary.engine.CameraCenter;
import com.cyranor.filterlibrary.callback.GalleryTypeCallback;
import com.cyranor.filterlibrary.callback.PathTypeCallback;
import com.cyranor.filterlibrary.edit.MediaEditor;
import com.cyranor.filterlibrary.edit.VideoEditBuilder;
import com.cyranor.filterlibrary.edit.offscreen.OffscreenVideo;
import com.cyranor.filterlibrary.edit.render.EditRenderer;
import com.cyranor.filterlibrary.edit.utils.FitViewHelper;
import com.cyranor.filterlibrary.glfilter.mv.bean.BitmapTextureItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVConfig;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicInfo;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.filterlibrary.glfilter.mv.bean.MaskType;
import com.cyranor.filterlibrary.glfilter.resource.ResourceLoader;
import com.cyranor.filterlibrary.export.SegmentEncoder;
import com.cyranor.filterlibrary.export.layer.EffectItem;
import com.cyranor.filterlibrary.export.layer.ShaderEffectConfig;
import com.cyranor.filterlibrary.lottie.render.BitmapCache;
import com.cyranor.filterlibrary.lottie.render.VideoFrameCache;
import com.cyranor.filterlibrary.model.AspectRatio;
import com.cyranor.filterlibrary.model.GalleryType;
import com.cyranor.scan.listener.ActionListener;
import com.cyranor.scan.listener.ResultListener;
import com.cyranor.scan.listener.SelectionCallback;
import com.cyranor.scan.imageloader.impl.DefaultImageLoader;
import com.cyranor.scan.model.MimeType;
import com.cyranor.scan.model.MultipleSelectInfo;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.scan.picker.ScanRequest;
import com.cyranor.utilslibrary.utils.FileUtils;
import com.cyranor.utilslibrary.utils.PermissionUtils;
import com.cyranor.video.R;
import com.cyranor.video.activity.VideoTempEditActivity;
import com.cyranor.video.adapter.BackgroundEditAdapter;
import com.cyranor.video.adapter.SceneshotAdapter;
import com.cyranor.video.utils.MagicGroupLoader;
import com.cyranor.video.dialog.SceneShotTipDialog;
import com.cyranor.video.glide.BitmapScaler;
import com.cyranor.video.widget.CompatOutlinedTextView;
import com.cyranor.video.widget.MagicPageLayout;
import com.cyranor.video.widget.SquareProcessView;
import com.cyranor.video.widget.StickerImageView;
import com.cyranor.video.widget.StickerLinearLayout;
import com.cyranor.video.widget.WrapContentLinearLayoutManager;
import com.jalmelio.authlib.util.ClickThrottle;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jalmelio.netlib.request.ResourceApi;
import com.jallalix.video.analytics.AnalyticsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import netlib.AppPaths;
import netlib.DownloadTask;
import netlib.model.POJO.SeneshotInfoListPOJO;
import netlib.model.entity.BaseEntity;
import netlib.model.entity.EmptyVideoEntity;
import netlib.model.entity.TemplateDetailEntity;
import netlib.util.LogUtil;

import org.json.JSONException;

import rx.Subscriber;

/**
 * Acts as the click listener for the crop back/ok pairs, the player view, the background-edit
 * button and the sceneshot panel, and onClick dispatches on the view id.
 */
public class MagicPhotoFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach. It is used as the context for the result intent and
     * the panel adapters, and it is the activity that the play-mode selection callback finishes.
     */
    private Activity hostActivity;
    /**
     * The instance has no template yet: the host must call loadTemplate, and optionally
     * setTemplateDetail, setMode and setLocalMusic, before the view is created, or no pages are
     * built.
     */
    public static MagicPhotoFragment newInstance() {
        return new MagicPhotoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = getActivity();
    }

    @Override
    public void onDetach() {
        this.hostActivity = null;
        super.onDetach();
    }

    /**
     * Releases the running type-1 render if one is held, and drops every queued progress and
     * completion message so none is handled after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (groupAdapter != null) {
            groupAdapter.release();
        }
        if (offscreenVideo != null) {
            offscreenVideo.release();
            offscreenVideo = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    private View rootView;
    private TextView modeNameText;
    private FrameLayout bottomContainer;
    private View playerView;
    private LinearLayout sceneshotLayout;
    private RecyclerView sceneshotRecycler;
    private SceneshotAdapter sceneshotAdapter;
    RecyclerView groupRecycler;
    private LinearLayout bgEditLayout;
    private RecyclerView bgEditRecycler;
    private BackgroundEditAdapter bgEditAdapter;
    /**
     * Chooses what the background panel's confirm does. With 0 the template's own bg_ images are
     * listed and the pick is copied over the background file; with 1 the DIY items are listed and
     * the pick sets blend values and a background on all pages.
     */
    private int bgEditMode;
    ViewPager viewPager;
    MagicPagerAdapter pagerAdapter;
    ImageView blurBgImage;
    ImageView blurBgImage2;
    FrameLayout widgetContainer;
    RelativeLayout progressDialog;
    ImageView squareProgressBg;
    SquareProcessView squareProgress;
    FrameLayout mainLayout;
    View cropBackView;
    View cropOkView;
    View cropBackView2;
    View cropOkView2;
    /**
     * The first entry of templateGroup.dataList, cast to MagicConfigItem. Its groups list is
     * matched by position to pageLayouts, to the pager pages and to the adapter tiles, so code
     * indexes all of them with the same number.
     */
    MagicConfigItem currentGroup;
    /**
     * Pixel insets for the thumbnail strip, converted in initGroups from 18 dp and 7 dp and read
     * by its item decoration.
     */
    int leftPadding;
    int rightPadding;
    View bgEditButton;
    List<MagicPageLayout> pageLayouts = new ArrayList<>();
    /**
     * Reused screen-location buffer for the animated button, allocated on the first call to
     * animateToLayout.
     */
    int[] viewLocation = null;
    /**
     * Kept as fields because the animator's update listener reads them. 1 moves only Y, 2 moves
     * only X, 3 moves both, with Y following X scaled by translateRatio.
     */
    int translateMode;
    float translateRatio;
    /**
     * The page that receives media from the picker result and from the camera path callback.
     * onGroupSelected replaces it when a page asks for media.
     */
    MagicPageLayout currentPageLayout;
    /**
     * Path picked for the first page, or the first path of a multi-pick. layoutPreview shows it
     * behind the export progress.
     */
    String coverPath;
    ImageView bgImage = null;
    /**
     * Created with the fragment rather than in initGroups, so onDestroy and onPageSelected can
     * reach it even when no template was loaded.
     */
    GroupAdapter groupAdapter = new GroupAdapter();
    /**
     * The no-argument constructor binds it to the looper of the thread that creates the fragment.
     * The export threads post to it so that the progress view and the activity start run there.
     * msg.what carries a progress value; msg.obj carries the saved path only on the final message.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages can still arrive after the fragment leaves its activity. They are ignored
            // then, because the views and the context would be unusable.
            if (getActivity() == null) {
                return;
            }
            // Values up to 100 move the square bar and values of 100 or more end the export, so
            // exactly 100 does both. The progress formulas in exportVideo aim below 100, leaving
            // the finish branch to the final message.
            if (msg.what <= 100) {
                squareProgress.setCurrentPogress(msg.what);
            }
            if (msg.what >= 100) {
                // A null path is the failure case: a type-2 onError, or a type-1 save that
                // reported no saved path. Only a non-null path opens the editor.
                String path = (String) msg.obj;
                if (path != null) {
                    AnalyticsHelper.onEventWithParams(getContext(),"yy_preTovideo_click","statu","succ");
                    if (sTemplate!=null){
                        AnalyticsHelper.onEventWithParams(getContext(),"nsq_preTovideo_click","name",sTemplate.name);
                    }
                    // The editor gets the rendered file, the template audio resolved in
                    // loadTemplate, the first data item's audio name when one is set, and any
                    // local music set through setLocalMusic.
                    Intent intent = new Intent(hostActivity, VideoTempEditActivity.class);
                    intent.putExtra("videoPath",path);
                    intent.putExtra("audioPath", audioPath);
                    if (templateGroup.dataList.get(0).audioName!=null){
                        intent.putExtra("audioName", templateGroup.dataList.get(0).audioName);
                    }
                    intent.putExtra("local_music",localMusic);
                    startActivity(intent);
                }else {
                    Toast.makeText(getContext(),"渲染失败", Toast.LENGTH_SHORT).show();
                    AnalyticsHelper.onEventWithParams(getContext(),"yy_preTovideo_click","statu","fail");
                    if (sTemplate!=null){
                        AnalyticsHelper.onEventWithParams(getContext(),"nsq_preTovideo_click","name",sTemplate.name);
                    }
                }
                // Resets the progress bands so the next export starts from zero. Clearing
                // offscreenVideo and mediaProcessor means the back key no longer treats an export
                // as running.
                progressStep = 0;
                progressBase = 0;
                offscreenVideo = null;
                mediaProcessor = null;
            }
        }
    };
    /**
     * Root of the unpacked template, set by loadTemplate. Its images subfolder holds the
     * backgrounds, stickers, text placeholders, fonts and texture files that the methods below
     * read.
     */
    public String materialDir;
    /**
     * The first 30 points of the bar are split into equal bands, one per ready page's
     * pre-processing. progressBase adds up the finished bands, and render progress continues from
     * it.
     */
    int progressStep = 0;
    int progressBase = 0;
    /**
     * Set only when the type-1 render reports onVideoRendered. It marks a type-1 export as running
     * for onKeyBack, and it must be non-null for the final message to be sent.
     */
    OffscreenVideo offscreenVideo;
    /**
     * The type-2 exporter, created on the export thread. While it is non-null, back cancels the
     * type-2 export.
     */
    MagicGroupLoader mediaProcessor;
    // Node count of each group before any export appended to it, indexed by group order.
    List<Integer> baseNodeCounts = new ArrayList<>();
    /**
     * Parsed template from loadTemplate. A null value means initGroups is skipped in
     * onActivityCreated, and most other methods here dereference it without a check.
     */
    MVConfig templateGroup;
    boolean isVideoSource = false;
    /**
     * Stored as given. Only the play-mode flag that setMode derives from it is read in this class.
     */
    int mode = -1;
    String localMusic;
    /**
     * True for modes 4 and 5. The picker then asks for every non-empty group at once. onResume
     * clears it after opening the current page's editor once.
     */
    boolean isPlayMode;
    public String audioPath;
    /**
     * Static, so every instance shares it and it outlives this fragment. It is null-checked before
     * each use, which lets analytics, the title and the sceneshot defaults run without template
     * details.
     */
    static TemplateDetailEntity sTemplate;
    /**
     * Shared with sceneshotAdapter and filled by loadSceneshots, which only appends. It is
     * therefore fetched only while empty.
     */
    private List<EmptyVideoEntity> sceneshotList = new ArrayList<>();
    /**
     * True from the sceneshot request until onCompleted or onError, which stops repeated panel
     * openings from firing duplicate requests.
     */
    private boolean sceneshotsLoading;
    /**
     * Installed on the sceneshot adapter. The tapped clip is downloaded into
     * AppPaths.SCENESHOT_DIR, and the result is reported through exportListener.
     */
    private SceneshotAdapter.SceneshotClickListener bgEditListener = new SceneshotAdapter.SceneshotClickListener() {
        @Override
        public void onSceneshotClick(EmptyVideoEntity emptyVideoEntity, int position) {
            new DownloadTask(getContext(), emptyVideoEntity, AppPaths.SCENESHOT_DIR, exportListener);
        }
    };
    /**
     * Of its callbacks only onReady acts. It loads the unzipped clip into the selected page and
     * records the clip's name and cover URL on that group, so the panel's selection and the tile
     * thumbnail follow.
     */
    DownloadTask.DownloadListener exportListener = new DownloadTask.DownloadListener() {
        @Override
        public void onDone(BaseEntity entity) {
        }

        @Override
        public void onReady(BaseEntity entity) {
            if (entity instanceof EmptyVideoEntity) {
                if (sTemplate!=null){
                    AnalyticsHelper.onEventWithParams(getContext(),"nsq_sceneryShot_click","name",sTemplate.name+ "_"+ entity.name);
                }
                String path = AppPaths.SCENESHOT_DIR + entity.getUnzipFileName();
                // The selected index addresses both the page and the group, which relies on pages
                // and groups sharing their order.
                pagerAdapter.pages.get(sSelectedGroupIndex).loadVideo(path);
                currentGroup.groups.get(sSelectedGroupIndex).unzipDir = entity.name;
                currentGroup.groups.get(sSelectedGroupIndex).fileName =  ((EmptyVideoEntity) entity).cover.url;
                sceneshotAdapter.refresh();
                // The payload asks for a partial rebind of just this tile, so its thumbnail picks
                // up the new cover URL.
                groupAdapter.notifyItemChanged(sSelectedGroupIndex, 0);
            }
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onProgress(int position) {
        }
    };
    /**
     * Sticker picker panel. Its visibility is what onKeyBack and the player tap test to decide
     * whether a sticker edit is open.
     */
    StickerLinearLayout stickerEditLayout;
    /**
     * The sticker being edited, set through setSticker. clearBottomPanel also drops it.
     */
    StickerImageView currentSticker;
    /**
     * The sticker image the edited sticker had when editing began. Cancel reloads it to undo the
     * edit, and it is cleared once the editor closes.
     */
    String pendingStickerPath;
    /**
     * Static and shared with the static GroupAdapter. It holds the index of the selected group,
     * tile and page.
     */
    static int sSelectedGroupIndex;

    /**
     * Keeps the inflated view in rootView, because all view lookups happen later in
     * onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_magic_photo, container, false);
    }

    /**
     * Binds the views and click targets, builds the pages when a template was loaded, and starts
     * with the bottom panel cleared.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager = rootView.findViewById(R.id.mViewPager);
        widgetContainer = rootView.findViewById(R.id.fl_widget_containt);
        stickerEditLayout = rootView.findViewById(R.id.fl_video_sticker_edit);
        cropBackView = rootView.findViewById(R.id.video_crop_back);
        cropBackView.setOnClickListener(this);
        cropOkView = rootView.findViewById(R.id.video_crop_ok);
        cropOkView.setOnClickListener(this);

        cropBackView2 = rootView.findViewById(R.id.video_crop_back2);
        cropBackView2.setOnClickListener(this);
        cropOkView2 = rootView.findViewById(R.id.video_crop_ok2);
        cropOkView2.setOnClickListener(this);

        blurBgImage = rootView.findViewById(R.id.img_blur_bg);
        blurBgImage2 = rootView.findViewById(R.id.img_blur_bg2);
        blurBgImage2.setColorFilter(Color.parseColor("#e0131210"));
        groupRecycler = rootView.findViewById(R.id.rv_list);
        progressDialog = rootView.findViewById(R.id.rl_dialog_progress);
        squareProgressBg = rootView.findViewById(R.id.sqareProcessbg);
        squareProgress = rootView.findViewById(R.id.sqareProcess);
        bottomContainer = rootView.findViewById(R.id.layout_sub_bottom);
        modeNameText = rootView.findViewById(R.id.video_mode_name);
        mainLayout = rootView.findViewById(R.id.fl_video_mian_layout);

        playerView = rootView.findViewById(R.id.video_player_view);
        playerView.setOnClickListener(this);

        rootView.findViewById(R.id.video_bgedit).setOnClickListener(this);

        // The progress overlay consumes every touch, so the preview and the buttons under it
        // cannot be used while an export runs.
        progressDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (templateGroup!=null){
            initGroups();
        }

        // A false argument clears the bottom container and hides it; no sceneshot list is loaded
        // here.
        showSceneshotPanel(false);
    }

    /**
     * Builds one MagicPageLayout per group, then wires the tile strip and the pager to each other
     * and selects group 0. Everything runs in one try block, so an exception is only printed and
     * leaves the screen set up up to that point.
     */
    private void initGroups() {
        try{
            leftPadding = FitViewHelper.dp2px(getContext(),18);
            rightPadding = FitViewHelper.dp2px(getContext(),7);
            currentGroup = (MagicConfigItem) templateGroup.dataList.get(0);
            bgEditButton = rootView.findViewById(R.id.video_bgedit);


            // The background button is hidden only when the template has neither a background
            // image nor DIY items.
            if (TextUtils.isEmpty(currentGroup.background) &&
                    templateGroup.items==null){
                bgEditButton.setVisibility(View.GONE);
            }else {
                bgEditButton.setVisibility(View.VISIBLE);
            }

            WrapContentLinearLayoutManager linearLayoutManagerWithSmoothScroller = new WrapContentLinearLayoutManager(getContext());
            linearLayoutManagerWithSmoothScroller.setOrientation(LinearLayoutManager.HORIZONTAL);

            groupRecycler.setLayoutManager(linearLayoutManagerWithSmoothScroller);
            // Outer tiles get the wider inset. With three tiles, the first gets 18 dp on the left,
            // the middle one 7 dp on the left, and the last 7 dp on the left and 18 dp on the
            // right. A single tile gets 18 dp on both sides.
            groupRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

                    int totalCount = parent.getAdapter().getItemCount();
                    if (totalCount == 1) {
                        outRect.set(leftPadding, 0, leftPadding, 0);
                    } else if (position == 0) {
                        outRect.set(leftPadding, 0, 0, 0);
                    } else if (position == totalCount - 1) {
                        outRect.set(rightPadding, 0, leftPadding, 0);
                    } else {
                        outRect.set(rightPadding, 0, 0, 0);
                    }
                }
            });

            groupRecycler.setAdapter(groupAdapter);
            groupAdapter.setTemplate(materialDir,currentGroup);
            // A tile selection shows its page, using the page index stored in group.height. For an
            // empty-video group, a sceneshot clip is loaded if the page has none yet and the
            // sceneshot panel opens. Then the background button is moved to the page.
            groupAdapter.setGroupListener(new GroupSelectListener() {
                @Override
                public void onGroupSelected(MagicNodeGroup group) {
                    viewPager.setCurrentItem(group.height,false);
                    if (group.isEmptyVideo()){
                        if (sTemplate!=null && !pagerAdapter.pages.get(group.height).getIsRefreshVideo()){
                            // group.width holds the group's rank among empty-video groups, and it
                            // falls back to the first sceneshot when the template has fewer. With
                            // two sceneshots, the third empty group (width 2) uses index 0.
                            int mIndex = group.width >= sTemplate.sceneshots.size()?0:group.width ;
                            String path = AppPaths.SCENESHOT_DIR + sTemplate.sceneshots.get(mIndex).getUnzipFileName();
                            pagerAdapter.pages.get(group.height).loadVideo(path);
                        }

                        refreshSceneshots();
                    }

                    if (pageLayouts != null) {
                        scrollToLayout(bgEditButton, pageLayouts.get(viewPager.getCurrentItem()));
                    }
                }
            });

            // The loop repurposes width and height. height becomes the page index, and width
            // becomes the group's rank among empty-video groups. For groups [image, empty, video,
            // empty], heights are 0 to 3 and the two empty groups get widths 0 and 1.
            List<MagicNodeGroup> groups = currentGroup.groups;
            int index = 0;
            for (int i = 0; i < groups.size(); i++) {
                MagicNodeGroup group = groups.get(i);
                if (group.isEmptyVideo()){

                    group.width= index;
                    if(sTemplate!=null){
                        int mIndex = group.width >= sTemplate.sceneshots.size()?0:group.width;
                        group.fileName = sTemplate.sceneshots.get(mIndex).cover.url;
                        group.unzipDir = sTemplate.sceneshots.get(mIndex).name;
                    }else {
                        group.unzipDir = "默认";
                    }

                    index++;
                }
                // onGroupSelected, the tile click and the pager all rely on height being the page
                // position, so it must be set for every group, not just the empty ones.
                group.height = i;
                MagicPageLayout pageLayout = MagicPageLayout.create(materialDir + File.separator + "images",viewPager, group);
                if (group.isEmptyVideo()) {
                    pageLayout.setSingleMode(true);
                }
                pageLayout.loadBackgroundImage(materialDir + File.separator + "images",
                        currentGroup.background, currentGroup.backgroundRect);
                // For type-1 templates the main image lives in the template's folder subdirectory;
                // otherwise it is directly under materialDir. bindGroupViewHolder and loadTemplate
                // follow the same split.
                if (currentGroup.type == 1) {
                    pageLayout.setupMainImage(isVideoSource,materialDir + File.separator + currentGroup.folder, currentGroup.mainImage,
                            currentGroup.mainRect, new PageLayoutListener() {
                                @Override
                                public void onPageLayoutSelected(MagicPageLayout pageLayout) {
                                    scrollToLayout(bgEditButton, pageLayout);
                                }
                            });
                } else {
                    pageLayout.setupMainImage(isVideoSource,materialDir, currentGroup.mainImage, currentGroup.mainRect,
                            new PageLayoutListener() {
                                @Override
                                public void onPageLayoutSelected(MagicPageLayout pageLayout) {
                                    scrollToLayout(bgEditButton, pageLayout);
                                }
                            });
                }
                pageLayouts.add(pageLayout);
            }

            pagerAdapter = new MagicPagerAdapter(pageLayouts);
            viewPager.setAdapter(pagerAdapter);
            // A limit equal to the page count keeps every page instantiated off screen. The
            // methods that loop over pagerAdapter.pages then reset, refresh and measure real,
            // attached views.
            viewPager.setOffscreenPageLimit(pageLayouts.size());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int index) {
                    if (pagerAdapter!=null&&pagerAdapter.pages!=null){
                        for (int i = 0; i < pagerAdapter.pages.size(); i++) {
                            if (i== index){
                                pagerAdapter.pages.get(i).refreshAll();
                            }else {
                                pagerAdapter.pages.get(i).reset();
                            }
                        }
                    }
                    // A swipe selects the shown page's group, as a tap on its tile does.
                    if (groupAdapter != null && index != sSelectedGroupIndex) {
                        groupAdapter.selectGroup(index);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            // Selecting group 0 runs the listener above, which also moves the pager to page 0 and
            // animates the button.
            currentPageLayout = pageLayouts.get(0);
            groupAdapter.selectGroup(0);
            if(sTemplate!=null){
                modeNameText.setText(sTemplate.name);
            }
            scrollToLayout(bgEditButton, currentPageLayout);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The move runs 300 ms later, after the page change has had time to lay out, because it reads
     * on-screen positions.
     */
    private void scrollToLayout(final View view, final MagicPageLayout pageLayout) {
        if (pageLayout == null) {
            return;
        }
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateToLayout(view, pageLayout);
            }
        }, 300);

    }

    /**
     * Slides the target view so that its bottom-right corner lands on the page's main image
     * bottom-right corner, in a 50 ms eased animation.
     */
    private void animateToLayout(final View target, MagicPageLayout pageLayout) {
        // A request for a page that is no longer shown is dropped. This covers fast swipes during
        // the 300 ms delay.
        if (pageLayouts.get(viewPager.getCurrentItem()) != pageLayout) {
            return;
        }
        View mainImage = pageLayout.mainImage;
        int[] mainImageLocation = new int[2];
        mainImage.getLocationOnScreen(mainImageLocation);
        // Adding width and height turns the top-left screen location into the bottom-right corner.
        // The target gets the same treatment below, so the two are compared corner to corner.
        mainImageLocation[0] += mainImage.getWidth();
        mainImageLocation[1] += mainImage.getHeight();

        if (viewLocation == null) {
            viewLocation = new int[2];
        }
        target.getLocationOnScreen(viewLocation);
        viewLocation[0] += target.getWidth();
        viewLocation[1] += target.getHeight();

        // Example: the image corner is at (900, 1200) and the button corner at (880, 1300), so tx
        // is 20 and ty is -100. Mode 3 follows with ratio -5: as X moves 0 to 20, Y moves 0 to
        // -100.
        float tx = mainImageLocation[0] - viewLocation[0];
        float ty = mainImageLocation[1] - viewLocation[1];

        if (tx == 0 && ty == 0) {
            return;
        }
        // Offsets are added to the current translation, so repeated moves build on each other
        // instead of starting from the layout position.
        final float originX = target.getTranslationX();
        final float originY = target.getTranslationY();
        // 偏移动画
        if (tx == 0) {
            translateMode = 1;
            // With no horizontal gap, the vertical distance becomes the animated value, so one
            // animator covers all three modes.
            tx = ty;
        } else if (ty == 0) {
            translateMode = 2;
        } else {
            translateMode = 3;
            translateRatio = ty / tx;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, tx);
        valueAnimator.setDuration(50);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                if (translateMode == 1) {
                    target.setTranslationY(originY + x);
                }
                if (translateMode == 2) {
                    target.setTranslationX(originX + x);
                }
                if (translateMode == 3) {
                    target.setTranslationX(originX + x);
                    target.setTranslationY(originY + x * translateRatio);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Opens the media picker for a group, with a minimum duration taken from the group's first
     * node. A duration of " 3.5 " gives 3500 ms, and "1" is raised to the 2000 ms floor; text that
     * is not a number throws NumberFormatException. Image nodes allow only images, video nodes
     * only videos, and other types allow both.
     */
    public void onGroupSelected(MagicPageLayout pageLayout, MagicNodeGroup group, boolean isSingle) {
        MagicNodeGroup.MagicNode node = group.nodes.get(0);
        currentPageLayout = pageLayout;
        int scanTime = 2000;
        if (node.duration != null) {
            String startTime = node.duration.trim();
            scanTime = Math.max((int)(Float.parseFloat(startTime) * 1000), 2000);
        }
        if (node.nodeType == MagicNodeGroup.NodeType.image) {
            startScanWithConfig(group, scanTime, false, true, false, isSingle);
        } else if (node.nodeType == MagicNodeGroup.NodeType.video) {
            startScanWithConfig(group, scanTime, false, false, true, isSingle);
        } else {
            startScanWithConfig(group, scanTime, false, true, true, isSingle);
        }
    }

    /**
     * Builds the picker's selection slots and starts it. In play mode there is one slot per
     * non-empty group; otherwise there is one slot for this group, and empty-video groups return
     * without opening anything. The result listener writes the picked media into the pages.
     */
    private void startScanWithConfig(MagicNodeGroup group, int milliSec, boolean onlyShowImage,
                                     boolean showImage, boolean showVideo, boolean single) {
        MultipleSelectInfo selectInfo = null;
        // A null group, as passed by startScan, leaves selectInfo null, so the picker opens with
        // no slots or title.
        if (group != null) {
            if (isPlayMode) {
                selectInfo = new MultipleSelectInfo();
                float totalDuration = 0f;
                for (MagicNodeGroup mGroup : currentGroup.groups) {
                    if (mGroup.isEmptyVideo()) {
                        continue;
                    }
                    MultipleSelectInfo.SelectItem selectItem = new MultipleSelectInfo.SelectItem();
                    if (mGroup.nodes.get(0).duration != null) {
                        selectItem.timeText = mGroup.nodes.get(0).duration + "S";
                        totalDuration += Float.parseFloat(mGroup.nodes.get(0).duration);
                    }
                    selectInfo.items.add(selectItem);
                }

                // The total is shown only when images are excluded. Group durations of 2 and 3.5
                // give "5.5S".
                if (!showImage && totalDuration > 0f) {
                    selectInfo.time = totalDuration + "S";
                }

                if (showVideo) {
                    selectInfo.title = "请选择" + selectInfo.items.size() + "个分段素材";
                } else {
                    selectInfo.title = "请选择" + selectInfo.items.size() + "个分段素材";
                }
            }else {
                selectInfo = new MultipleSelectInfo();
                if (group.isEmptyVideo()) {
                    // 空镜头
                    return;
                }
                MultipleSelectInfo.SelectItem selectItem = new MultipleSelectInfo.SelectItem();
                if (group.nodes.get(0).duration != null) {
                    selectItem.timeText = group.nodes.get(0).duration + "S";
                }
                selectInfo.items.add(selectItem);

                // The count is the group's one-based position among all groups, including
                // empty-video ones.
                selectInfo.count = currentGroup.groups.indexOf(group) + 1;
                if (showVideo && !showImage) {
                    // The minimum is shown in seconds: 2500 ms shows as 2.5.
                    selectInfo.title = "请选择不少于" + milliSec / 1000f + "S的1段视频";
                } else {
                    selectInfo.title = "请选择1个分段素材";
                }
            }

        }

        ScanRequest.fromFragment(MagicPhotoFragment.this)
                .withMimeTypes(MimeType.all())
                .setImageLoader(new DefaultImageLoader())
                .setSpanCount(4)
                .setEnableCapture(false)
                .setEnableImage(showImage)
                .setEnableVideo(showVideo)
                .setSelectedItems(selectInfo)
                .setSingleReturn(single)
                .setActionListener(new ActionListener() {
                    @Override
                    public void onAction() {
                        openGallery();
                    }
                })
                .setResultListener(new ResultListener() {
                    @Override
                    public void onResult(List<Uri> uriList, List<String> pathList, List<Boolean> fromVideoList) {
                        // Removes the selection callback that onResume may have installed in play
                        // mode, since a result has now arrived.
                        ScanConfig.getInstance().setSelectionCallback(null);
                        if (isPlayMode) {
                            AnalyticsHelper.onEventWithParams(getContext(),"nsq_leadin_click","from","play");
                        } else {
                            AnalyticsHelper.onEventWithParams(getContext(),"nsq_leadin_click","from","production");
                        }
                        // One result goes to the current page. Several results are spread in order
                        // over the pages that are not in single mode, read by that page's
                        // position, so the lists need at least one entry per such page.
                        if (uriList.size()==1){
                            boolean isFromVideo = fromVideoList.get(0);
                            String path = pathList.get(0);

                            if (isFromVideo) {
                                if (currentPageLayout!=null) {
                                    currentPageLayout.loadVideo(path);
                                }
                            } else {
                                if (currentPageLayout!=null) {
                                    currentPageLayout.compressAndApply(path);
                                }
                            }
                            // Only a pick made while page 0 is shown becomes the export cover.
                            if (viewPager.getCurrentItem() == 0) {
                                coverPath = path;
                            }

                            // The picked path, whether it came from a video, and the template
                            // orientation are stored through static setters on
                            // VideoSignatureCollect.
                            VideoSignatureCollect.setCover(path);
                            VideoSignatureCollect.setCoverFromVideo(isFromVideo);
                            VideoSignatureCollect.setVertical(templateGroup.dataList.get(0).vertical);

                            // Shows the picked file on the matching thumbnail tile.
                            int index = viewPager.getCurrentItem();
                            updatePageMaterial(index,pathList.get(0));
                        }else {
                            // Single-mode pages are the empty-video pages, and they take no picked
                            // media.
                            List<MagicPageLayout> selectLayout = new ArrayList<>();
                            for (int i = 0; i < pagerAdapter.pages.size(); i++) {
                                MagicPageLayout pageLayout = pagerAdapter.pages.get(i);
                                if (!pageLayout.singleMode) {
                                    selectLayout.add(pageLayout);
                                }
                            }

                            for (int i = 0; i < selectLayout.size(); i++) {

                                MagicPageLayout pageLayout = selectLayout.get(i);
                                boolean isFromVideo = fromVideoList.get(i);
                                String path = pathList.get(i);

                                if (i==0){
                                    VideoSignatureCollect.setCover(path);
                                    VideoSignatureCollect.setCoverFromVideo(isFromVideo);
                                    VideoSignatureCollect.setVertical(templateGroup.dataList.get(0).vertical);
                                    coverPath = path;
                                }

                                if (isFromVideo) {
                                    if (pageLayout!=null) {
                                        pageLayout.loadVideo(path);
                                    }
                                } else {
                                    if (pageLayout!=null) {
                                        pageLayout.compressAndApply(path);
                                    }
                                }
                                // Maps the page back to its pager index, so the tile with the same
                                // index gets the thumbnail.
                                int index = pagerAdapter.pages.indexOf(pageLayout);
                                if (index != -1) {
                                    updatePageMaterial(index,path);
                                }
                            }

                        }
                    }
                })
                .start();
    }

    /**
     * Records the path for the tile at the page's index and rebinds all tiles.
     */
    private void updatePageMaterial(int pageIndex, String path) {
        groupAdapter.setPageMaterial(path, pageIndex);
    }

    /**
     * Opens the camera screen at 16:9. Choosing the gallery there reopens the picker with no
     * group, and a captured photo path is applied to the current page.
     */
    private void openGallery() {
        CameraCenter.with(this)
                .setAspectRatio(AspectRatio.Ratio_16_9)
                .setShowFacingIcon(false)
                .setShowBeauty(true)
                .setGalleryTypeCallback(new GalleryTypeCallback() {
                    @Override
                    public void onGalleryType(GalleryType type) {
                        boolean videoFilter = type == GalleryType.ALL;
                        startScan(videoFilter);
                    }
                })
                .setPathTypeCallback(new PathTypeCallback() {
                    @Override
                    public void onPathSelected(String path, GalleryType type) {
                        if (currentPageLayout!=null) {
                            currentPageLayout.compressAndApply(path);
                        }
                    }
                })
                .show();
    }

    /**
     * With no group, there are no selection slots, and both images and videos are allowed.
     */
    private void startScan(boolean onlyShowImage) {
        startScanWithConfig(null, 2000, onlyShowImage, true, true,false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sticker cancel. The sticker image from before editing is reloaded and put back on the
        // sticker, and the editor closes inside the load callback. With nothing to restore, it
        // closes at once.
        if (id == R.id.video_crop_back2) {
            if (currentSticker != null && pendingStickerPath != null) {
                Glide.with(getContext().getApplicationContext())
                        .load(materialDir + File.separator + "images" + File.separator + pendingStickerPath)
                        .apply(new RequestOptions().centerCrop()
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).into(new SimpleTarget() {

                    public void applyDrawable(@NonNull Drawable resource) {
                        if (currentSticker != null && resource != null) {
                            currentSticker.setSticker(resource, pendingStickerPath);
                        }
                        pendingStickerPath = null;
                        setSticker(null, false);
                    }

                    @Override
                    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                        applyDrawable((Drawable) resource);
                    }
                });
            } else {
                pendingStickerPath = null;
                setSticker(null, false);
            }

        } else if (id == R.id.video_crop_ok2) {
            setSticker(null, false);
            if (sTemplate!=null){
                AnalyticsHelper.onEventWithParams(getContext(),"nsq_pasterTosucc_click","name",sTemplate.name);
            }
        } else if (id == R.id.video_crop_back) {
            exitOrHidePanel();
        } else if (id == R.id.video_crop_ok) {

            hideBottomPanel();
            if (checkMaterialsReady()) {
                exportVideo();
            }
        } else if (id == R.id.video_sceneshot_layout) {
            // The sceneshot panel itself is the click target here; it was registered in
            // showSceneshotPanel. Its dialog's confirm does nothing.
            new SceneShotTipDialog(getContext(), new SceneShotTipDialog.ConfirmListener() {
                @Override
                public void onConfirm() {

                }
            }).show();
        } else if (id == R.id.video_player_view) {
            // A tap on the preview while a sticker is being edited acts like cancel. Otherwise the
            // tap closes any open bottom panel.
            if (stickerEditLayout != null && stickerEditLayout.getVisibility() == View.VISIBLE) {
                if (currentSticker != null && pendingStickerPath != null) {
                    Glide.with(getContext().getApplicationContext())
                            .load(materialDir + File.separator + "images" + File.separator + pendingStickerPath)
                            .apply(new RequestOptions().centerCrop().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                            applyDrawable((Drawable) resource);
                        }

                        public void applyDrawable(@NonNull Drawable resource) {
                            if (currentSticker != null && resource != null) {
                                currentSticker.setSticker(resource, pendingStickerPath);
                            }
                            pendingStickerPath = null;
                            setSticker(null, false);
                        }
                    });
                } else {
                    pendingStickerPath = null;
                    setSticker(null, false);
                }

            } else {
                hideBottomPanel();
            }
        } else if (id == R.id.video_bgedit) {
            showBgEdit();
        }
    }

    /**
     * Finds the first page without all its media, selects its group so the user sees it, and
     * warns. The warning says loading when the page is still refreshing and asks for material
     * otherwise. With no adapter it returns true.
     */
    private boolean checkMaterialsReady() {
        if (pagerAdapter!=null&&pagerAdapter.pages!=null){
            for (int i = 0; i < pagerAdapter.pages.size(); i++) {
                MagicPageLayout pageLayout = pagerAdapter.pages.get(i);
                if (!pageLayout.isAllReady()) {
                    // selectGroup shows the group's page itself; a setCurrentItem first would select it twice.
                    groupAdapter.selectGroup(i);
                    if (pageLayout.getIsRefresh()){
                        Toast.makeText(getContext(),"素材正在加载中...", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getContext(),"请先选择作品素材!", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sizes the progress card and its frame to the template orientation. Example with a 1080x2340
     * screen where dp2px gives 252 for 84 dp: the vertical card is 576x1024 with a 263 top margin.
     * Where 25 dp gives 75, the horizontal card is 930x523 with a 434 top margin.
     */
    private void layoutPreview() {

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) squareProgressBg.getLayoutParams();
        RelativeLayout.LayoutParams fgParams = (RelativeLayout.LayoutParams) squareProgress.getLayoutParams();

        if (currentGroup.vertical) {
            int padding = FitViewHelper.dp2px(getContext(), 84);
            bgParams.width = screenWidth - padding * 2;
            // The height follows the width at 16:9 (or 9:16 below), with integer division: 576 *
            // 16 / 9 = 1024 and 930 * 9 / 16 = 523.
            bgParams.height = (bgParams.width) * 16 / 9;
            bgParams.topMargin = (screenHeight - bgParams.height) / 5;
            bgParams.rightMargin = padding;
            bgParams.leftMargin = padding;

            fgParams.width = bgParams.width;
            fgParams.height = bgParams.height;
            fgParams.topMargin = bgParams.topMargin;
            fgParams.leftMargin = fgParams.rightMargin = bgParams.rightMargin;

        } else {
            int padding = FitViewHelper.dp2px(getContext(), 25);
            bgParams.width = screenWidth - padding * 2;
            bgParams.height = (bgParams.width) * 9 / 16;
            // A horizontal card sits 11/46 of the free height from the top: (2340 - 523) * 11 / 46
            // = 434.
            bgParams.topMargin = ((screenHeight - bgParams.height) * 11 / 46);
            bgParams.rightMargin = padding;
            bgParams.leftMargin = padding;

            fgParams.width = bgParams.width;
            fgParams.height = bgParams.height;
            fgParams.topMargin = bgParams.topMargin;
            fgParams.leftMargin = fgParams.rightMargin = bgParams.rightMargin;
        }
        squareProgressBg.setLayoutParams(bgParams);
        squareProgress.setLayoutParams(fgParams);
        squareProgress.setCurrentPogress(0);
        // The cover bypasses the memory and disk caches and carries a shared signature key, so an
        // edited file at the same path is reloaded and not served stale.
        if (coverPath != null) {
            Glide.with(getContext().getApplicationContext()).asBitmap().load(coverPath)
                    .apply(new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontAnimate()
                    .signature(MagicPhotoToolFragment.signatureKey)).into(squareProgressBg);
        }
    }

    /**
     * Runs on the main thread up to the thread start. It clears the frame caches, checks
     * permission, lays pages out at pager size, rebuilds the text layers, and then exports type 1
     * through EditRenderer or type 2 through MagicGroupLoader on a new thread.
     */
    private void exportVideo() {
        BitmapCache.getInstance().clear();
        VideoFrameCache.getInstance().clear();
        // When the write permission is missing, the request is made and this call ends without
        // exporting or showing progress.
        boolean enable = PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!enable) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10086);
            return;
        }
        progressDialog.setVisibility(View.VISIBLE);

        // Each page is reset and measured at the pager's current size, so page geometry during
        // export matches the preview.
        if (pagerAdapter!=null&&pagerAdapter.pages!=null){
            for (int i = 0; i < pagerAdapter.pages.size(); i++) {
                pagerAdapter.pages.get(i).reset();
                pagerAdapter.pages.get(i).measureAndLayout(viewPager.getWidth(), viewPager.getHeight());
            }
        }

        layoutPreview();

        // This static list is rebuilt on every export. loadGroupAssets and loadTextureAssets add
        // the image names of Lottie-flagged nodes to it.
        ForkedLottieState.textLayers.clear();
        int groupIndex = 0;
        // Example: a group built with 3 nodes records 3 on the first export. If that export
        // appends 2 text or extra-image nodes, the next export cuts the list back to 3 before
        // appending again. Counts are matched by position, so the groups must keep their order
        // between exports.
        for (MagicNodeGroup group : currentGroup.groups) {
            // Drops nodes appended by an earlier export, so each export starts from the group's own nodes.
            if (baseNodeCounts.size() <= groupIndex) baseNodeCounts.add(group.nodes.size());
            group.nodes.subList(baseNodeCounts.get(groupIndex++), group.nodes.size()).clear();
            // Text nodes are rendered to PNGs here on the main thread, because renderTextAsset
            // lays out a TextView inside widgetContainer.
            loadGroupAssets(group.nodes, group.extraNodes);
        }

        // Type 1 renders the template's own video with the MV effect through EditRenderer. When
        // save returns, it posts the saved path.
        if (currentGroup.type == 1) {
            new Thread() {
                @Override
                public void run() {
                    // Bands are computed on the worker thread before the listener runs. Three
                    // ready pages get 10 points each, and progressBase climbs 10, 20, 30 as each
                    // page finishes.
                    computeProgressSteps();
                    pagerAdapter.setProgressListener(new com.hw.videoprocessor.util.g() {
                        @Override
                        public void a(float percent) {
                            // Example: with progressStep 10 and progressBase 10, a page at 0.5
                            // posts 15. At 1.0 it posts 20 and moves the base to 20 for the next
                            // page.
                            final int step = (int) (progressStep * percent) + progressBase;
                            if (percent == 1.0f) {
                                progressBase += progressStep;
                            }
                            handler.sendEmptyMessage(step);
                        }
                    });
                    for (MagicNodeGroup group : currentGroup.groups) {
                        addProcessedAssets(group.nodes);
                    }

                    // The fragment may have left its activity during pre-processing. It then stops
                    // before the render and posts nothing.
                    if (getActivity()==null){
                        return;
                    }

                    final EditRenderer renderer = new EditRenderer(getActivity().getApplicationContext());
                    renderer.setMvEffect((MagicConfigItem) templateGroup.dataList.get(0),materialDir);
                    // Unknown or missing mask types fall back to the plain mask.
                    MaskType maskType = MaskType.mask;
                    if ("mask-photo".equals(templateGroup.dataList.get(0).maskType)) {
                        maskType = MaskType.mask_photo;
                    } else if ("mask-bg".equals(templateGroup.dataList.get(0).maskType)) {
                        maskType = MaskType.mask_bg;
                    }

                    // The output goes to a fresh temporary .mp4 path from FileUtils.
                    final String path = FileUtils.getTempFilePath(getActivity(), ".mp4");
                    VideoEditBuilder builder = MediaEditor.open(Uri.fromFile(new File(materialDir
                            + File.separator + templateGroup.dataList.get(0).folder +
                            File.separator +templateGroup.dataList.get(0).videoFile)))
                            .render(maskType, templateGroup.dataList.get(0).vertical)
                            .setRenderer(renderer);
                    builder.save(path,
                                    new OffscreenVideo.VideoRenderListener() {
                                        @Override
                                        public void onTimeUpdated(long timeUs, long progressUs) {
                                            // The MV filter is made on the render's first drawn frame (EditRenderer runs
                                            // setMvEffect's task then), so the reports before it have no filter to reach.
                                            if (renderer.getRenderer().getFilter() != null) renderer.getRenderer().getFilter().onTimeUpdate(timeUs, progressUs);
                                            // After the pre-processing bands, render progress
                                            // fills the rest of the bar from progressBase to 99, by the frame's time:
                                            // 100 is the saved path's message. With progressBase 30, 6 s of 12 s gives 64.
                                            final int step = (int) (timeUs * (99f - progressBase) / progressUs) + progressBase;
                                            handler.sendEmptyMessage(step);
                                        }

                                        @Override
                                        public void onRectChanged(RectF rect, int orientation) {
                                            if (renderer.getRenderer().getFilter() != null) renderer.getRenderer().getFilter().onCropRotate(rect, orientation);
                                        }

                                        @Override
                                        public void onVideoSizeChanged(int width, int height, int orientation) {
                                            if (renderer.getRenderer().getFilter() != null) renderer.getRenderer().getFilter().onSizeChanged(width, height, orientation);
                                        }

                                        @Override
                                        public void onVideoRendered(OffscreenVideo offscreenVideo) {
                                            // Keeping the render's handle lets back release it,
                                            // and it lets the final message through.
                                            MagicPhotoFragment.this.offscreenVideo = offscreenVideo;
                                        }
                                    }
                            );

                    // Sent after save(...) returns. It carries the saved path, which the handler
                    // treats as success, or null when nothing was written. Not sent after back
                    // cancelled the render (onKeyBack clears offscreenVideo).
                    Message message = new Message();
                    message.what = 100;
                    message.obj = builder.getSavedPath();//路径
                    if (MagicPhotoFragment.this.offscreenVideo != null) MagicPhotoFragment.this.handler.sendMessage(message);

                }
            }.start();
        } else if (currentGroup.type == 2) {
            // Type 2 resolves each group's textures, adds the extra images, and then has
            // MagicGroupLoader encode the groups into a temporary .mp4. Progress and the result
            // come back through the segment listener.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    computeProgressSteps();
                    pagerAdapter.setProgressListener(new com.hw.videoprocessor.util.g() {
                        @Override
                        public void a(float percent) {
                            final int step = (int) (progressStep * percent) + progressBase;
                            if (percent == 1.0f) {
                                progressBase += progressStep;
                            }
                            handler.sendEmptyMessage(step);
                        }
                    });

                    // Texture images are resolved on this worker thread. They are plain bitmap
                    // work and write to temporary files only.
                    for (MagicNodeGroup group : currentGroup.groups) {
                        loadTextureAssets(group.nodes, group.textures);
                    }
                    if (getActivity()==null){
                        return;
                    }
                    for (MagicNodeGroup group : currentGroup.groups) {
                        addProcessedAssets(group.nodes);
                    }
                    // The output goes to a temp .mp4. The handler receives this path from
                    // onComplete, and null from onError.
                    mediaProcessor = new MagicGroupLoader(getContext(), currentGroup,templateGroup.config);
                    final String path = FileUtils.getTempFilePath(getActivity(), ".mp4");
                    mediaProcessor.load(materialDir, path,
                            new SegmentEncoder.SegmentListener() {
                                @Override
                                public void onProgress(int id, float percent) {
                                    if (handler != null) {
                                        if (percent < 1.0f) {
                                            // Encoding fills the bar from progressBase toward 100.
                                            // With base 30, a percent of 0.5 gives 65. A percent
                                            // of 1.0 is skipped, so the bar waits for onComplete's
                                            // message.
                                            final int step = (int) (percent * (100 - progressBase) + progressBase);
                                            handler.sendEmptyMessage(step);
                                        }

                                    }
                                }

                                @Override
                                public void onCancel(int id) {

                                }

                                @Override
                                public void onError(int id) {
                                    // The null path makes the handler show the failure toast and
                                    // reset the export state.
                                    Message message = new Message();
                                    message.what = 100;
                                    message.obj = null;
                                    handler.sendMessage(message);
                                }

                                @Override
                                public void onComplete(int id) {
                                    Message message = new Message();
                                    message.what = 100;
                                    message.obj = path;//路径
                                    handler.sendMessage(message);
                                }
                            });
                }
            }).start();
        }
    }

    /**
     * For each node with an extra image name, the node's own texture is decoded, scaled by
     * node.scale, saved as a temporary PNG and added as a new image node. Any such node must
     * already have textureInfo.
     */
    private void addProcessedAssets(List<MagicNodeGroup.MagicNode> nodes) {
        if (nodes == null) {
            return;
        }
        List<MagicNodeGroup.MagicNode> extraNodes = new ArrayList<>();
        for (MagicNodeGroup.MagicNode node : nodes) {
            if (!TextUtils.isEmpty(node.extraImageName)) {
                MagicNodeGroup.MagicNode extra = new MagicNodeGroup.MagicNode();
                extra.imageName = node.extraImageName;
                extra.nodeType = MagicNodeGroup.NodeType.image;
                // Decoding can fail on a missing or unreadable file. Such a node is skipped and
                // gets no extra node.
                Bitmap originalBitmap = BitmapFactory.decodeFile(node.textureInfo.getPath());
                if (originalBitmap != null) {
                    Bitmap targetBitmap = BitmapScaler.scale(originalBitmap,node.scale, false);
                    if (targetBitmap != null && !targetBitmap.isRecycled()) {
                        String path = FileUtils.getTempFilePath(getContext(), ".png");
                        saveBitmap(targetBitmap, path);
                        BitmapTextureItem t1 = new BitmapTextureItem();
                        t1.setPath(path);
                        extra.textureInfo = t1;
                        extraNodes.add(extra);
                    }
                    // saveBitmap already recycles the bitmap it writes. The isRecycled checks keep
                    // the second recycle from running on it.
                    if (targetBitmap != null && !targetBitmap.isRecycled()) {
                        targetBitmap.recycle();
                    }
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        originalBitmap.recycle();
                    }
                }
            }
        }
        // New nodes are collected first and added after the loop, so the list being iterated is
        // never changed mid-loop.
        nodes.addAll(extraNodes);
        extraNodes.clear();
    }

    /**
     * Turns each extra (text) node into an image, either its placeholder or rendered text, and
     * appends it to the group's nodes. A node whose placeholder file is missing is skipped.
     */
    private void loadGroupAssets(List<MagicNodeGroup.MagicNode> nodes, List<MagicNodeGroup.MagicNode> extraNodes) {
        for (MagicNodeGroup.MagicNode node : extraNodes) {
            String path = renderTextAsset(node);
            if (path == null) {
                continue;
            }
            BitmapTextureItem t1 = new BitmapTextureItem();
            t1.setPath(path);
            node.textureInfo = t1;
            nodes.add(node);
            // Lottie text layers are registered by image name, so the renderer can match them to
            // the appended images.
            if (node.lottie) {
                ForkedLottieState.textLayers.add(node.imageName);
            }
        }
    }

    /**
     * Creates one image node per texture from its resolved file. Textures that cannot be resolved
     * are skipped, and a null or empty list adds nothing.
     */
    private void loadTextureAssets(List<MagicNodeGroup.MagicNode> nodes, List<MagicNodeGroup.TextureInfo> textures) {
        if (textures == null || textures.size() <= 0) {
            return;
        }
        for (MagicNodeGroup.TextureInfo textureInfo : textures) {
            MagicNodeGroup.MagicNode node = new MagicNodeGroup.MagicNode();
            String path = resolveTemplateAsset(textureInfo);
            if (path == null) {
                continue;
            }

            BitmapTextureItem t1 = new BitmapTextureItem();
            t1.setPath(path);
            node.imageName = textureInfo.templateName;
            node.textureInfo = t1;
            nodes.add(node);
            if (textureInfo.lottie) {
                ForkedLottieState.textLayers.add(textureInfo.templateName);
            }
        }
    }

    /**
     * Fits the user image named by path into a canvas the size of the template image named by
     * templateName, and saves the result as a temporary PNG. Either file missing, or an unreadable
     * template size, gives null.
     */
    private String resolveTemplateAsset(MagicNodeGroup.TextureInfo textureInfo) {
        String redirectPath = materialDir + File.separator + "images" + File.separator + textureInfo.templateName;
        File redirectFile = new File(redirectPath);
        if (!redirectFile.exists()) {
            return null;
        }

        String path = materialDir + File.separator + "images" + File.separator + textureInfo.path;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the template's dimensions are needed, so its pixels are never decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(redirectFile.getAbsolutePath(), options);
        int templateWidth = options.outWidth;
        int templateHeight = options.outHeight;
        if (templateWidth <= 0 || templateHeight <= 0) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        Bitmap resolveBitmap = Bitmap.createBitmap(templateWidth, templateHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resolveBitmap);

        // 按模板尺寸等比缩小并居中绘制
        Matrix matrix = new Matrix();
        // The image only shrinks, never grows, and it is centred. Template 400x300 with image
        // 800x400 gives scale min(0.5, 0.75) = 0.5, so 400x200 at dy 50. Image 200x100 keeps scale
        // 1 and sits at (100, 100).
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = 1f;
        if (bitmapWidth > templateWidth || bitmapHeight > templateHeight) {
            scale = Math.min(templateWidth / (float) bitmapWidth, templateHeight / (float) bitmapHeight);
        }
        float dx = Math.round((templateWidth - (bitmapWidth * scale)) * 0.5f);
        float dy = Math.round((templateHeight - (bitmapHeight * scale)) * 0.5f);
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);

        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0f, 0f, null);

        // The source is recycled once drawn. The output bitmap is recycled inside saveBitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        String outputPath = FileUtils.getTempFilePath(getContext(), ".png");
        saveBitmap(resolveBitmap, outputPath);
        return outputPath;
    }

    /**
     * Uses the placeholder image for the output size. Empty text returns the placeholder itself;
     * otherwise the text is drawn with the node's colour, size, stroke, font and alignment into a
     * transparent bitmap of that size and saved as a PNG.
     */
    private String renderTextAsset(MagicNodeGroup.MagicNode nodeItem) {
        String path = materialDir + File.separator + "images" + File.separator + nodeItem.imageName;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        // 使用占位图
        if (TextUtils.isEmpty(nodeItem.text)) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int templateWidth = options.outWidth;
        int templateHeight = options.outHeight;
        if (templateWidth <= 0 || templateHeight <= 0) {
            return null;
        }

        String text = nodeItem.text;
        Bitmap bitmap = Bitmap.createBitmap(templateWidth, templateHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        CompatOutlinedTextView textView = new CompatOutlinedTextView(getContext());
        textView.getPaint().setAntiAlias(true);
        // The text view is attached to widgetContainer and then measured and laid out exactly at
        // the placeholder size, so the drawn text is clipped and aligned to that box. The
        // container keeps only the latest text view.
        widgetContainer.removeAllViews();
        widgetContainer.addView(textView);
        textView.setText(text);

        int measureWidth = View.MeasureSpec.makeMeasureSpec(templateWidth, View.MeasureSpec.EXACTLY);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(templateHeight, View.MeasureSpec.EXACTLY);
        widgetContainer.measure(measureWidth, measureHeight);
        widgetContainer.layout(0, 0, templateWidth, templateHeight);
        textView.measure(measureWidth, measureHeight);
        textView.layout(0, 0, templateWidth, templateHeight);
        // The colour must be a string that Color.parseColor accepts, or it throws. A stroke colour
        // is skipped when it is empty or the literal text "null".
        textView.setTextColor(Color.parseColor(nodeItem.color));
        // The font size is taken in raw pixels, matching the placeholder's pixel size rather than
        // the screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nodeItem.fontSize);
        if (!TextUtils.isEmpty(nodeItem.strokeColor) && !"null".equals(nodeItem.strokeColor)) {
            textView.setStrokeColor(Color.parseColor(nodeItem.strokeColor));
        }
        textView.setStrokeWidth(nodeItem.strokeWidth);
        if (nodeItem.bold) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        textView.setPadding(nodeItem.padding, nodeItem.padding, nodeItem.padding, nodeItem.padding);

        if (!TextUtils.isEmpty(nodeItem.fontPath)) {
            String fontPath = materialDir + File.separator + "images" + File.separator + nodeItem.fontPath;
            File fontFile = new File(fontPath);
            if (fontFile.exists()) {
                Typeface typeFace = Typeface.createFromFile(fontFile);
                if (typeFace != null) {
                    textView.setTypeface(typeFace);
                }
            }
        }
        // Any value not listed, including an unknown combination, centres the text. A null
        // alignment throws NullPointerException, as a switch on a null String does.
        switch (nodeItem.alignment) {
            case "TOP":
                textView.setGravity(Gravity.TOP);
                break;
            case "BOTTOM":
                textView.setGravity(Gravity.BOTTOM);
                break;
            case "LEFT":
                textView.setGravity(Gravity.LEFT);
                break;
            case "RIGHT":
                textView.setGravity(Gravity.RIGHT);
                break;
            case "CENTER_VERTICAL":
                textView.setGravity(Gravity.CENTER_VERTICAL);
                break;
            case "CENTER_HORIZONTAL":
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case "CENTER_VERTICAL|LEFT":
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case "LEFT|CENTER_VERTICAL":
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            default:
                textView.setGravity(Gravity.CENTER);
                break;
        }

        // Drawing directly onto the canvas uses the layout set above, without needing the view to
        // be on screen.
        textView.draw(canvas);
        String path2 = FileUtils.getTempFilePath(getContext(), ".png");
        saveBitmap(bitmap, path2);
        return path2;
    }

    /**
     * Overwrites the file at path with a lossless PNG. Write errors are only printed, and the
     * bitmap is recycled in every case, so callers must not use it afterwards.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        // Any earlier file at the temporary path is removed first, so a failed write leaves no
        // stale image behind.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Parses the template at path and resolves its audio file. A parse error is printed, and
     * templateGroup and materialDir keep their previous values because the assignments after it
     * never run.
     */
    public void loadTemplate(boolean isVideoSource, String path) {
        try {
            this.isVideoSource = isVideoSource;
            templateGroup = ResourceLoader.loadMvConfig(path);
            materialDir = path;
            // Type-1 templates keep their audio inside the data item's folder; others keep it at
            // the template root, matching the main-image paths in initGroups.
            if (templateGroup.dataList.get(0).type == 1) {
                audioPath = path + File.separator + templateGroup.dataList.get(0).folder+File.separator + templateGroup.dataList.get(0).audioFile;
            }else {
                audioPath = path + File.separator + templateGroup.dataList.get(0).audioFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits 30 bar points equally over the ready pages with integer division. Four pages get 7
     * each, so the bands end at 28. With no ready page both values are 0, and the render starts
     * from 0.
     */
    private void computeProgressSteps() {
        int totalSteps = 30;
        int stepCount = pagerAdapter.countReadyLayouts();
        if (stepCount > 0) {
            progressStep = totalSteps / stepCount;
            progressBase = 0;
        } else {
            progressStep = 0;
            progressBase = 0;
        }
    }


    /**
     * Thumbnail strip, one tile per group of the template given to setTemplate. setGroupListener
     * must be called before any selection, because both paths call the listener without a null
     * check.
     */
    public static class GroupAdapter extends RecyclerView.Adapter {

        GroupSelectListener groupListener;
        MagicConfigItem template;
        String materialDir;
        /**
         * One picked file per tile position; null means the group's description image is shown
         * instead.
         */
        String[] pageMaterials;
        boolean showNumbers = true;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createGroupViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder t1, int position) {
            bindGroupViewHolder((GroupViewHolder) t1, position);
        }

        public void setGroupListener(GroupSelectListener groupListener) {
            this.groupListener = groupListener;
        }

        @NonNull
        public GroupViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_photo_item, parent, false));
        }

        /**
         * The static index is set before the listener moves the pager, so the pager's
         * onPageSelected sees the same index and does not select again.
         */
        public void selectGroup(int index) {
            sSelectedGroupIndex = index;
            notifyDataSetChanged();
            groupListener.onGroupSelected(template.groups.get(index));
        }

        /**
         * Type-1 templates keep their item images in the template folder, so the tile's base
         * directory changes with the type.
         */
        public void bindGroupViewHolder(@NonNull GroupViewHolder viewHolder, final int position) {
            if (template.type == 1) {
                viewHolder.bind(pageMaterials[position], template,
                        materialDir + File.separator + template.folder,
                        template.groups.get(position), position, sSelectedGroupIndex);
            } else {
                viewHolder.bind(pageMaterials[position], template, materialDir,
                        template.groups.get(position), position, sSelectedGroupIndex);
            }

            // 点击所属的项
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ClickThrottle limits how often thumbnail taps are handled.
                    if (ClickThrottle.tryAcquire()) {
                        // The position captured at bind time is used. Setting the static index
                        // first keeps onPageSelected from calling selectGroup a second time when
                        // the pager moves.
                        sSelectedGroupIndex = position;
                        notifyDataSetChanged();
                        groupListener.onGroupSelected(template.groups.get(position));
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return template.groups.size();
        }

        /**
         * Starts the picked-file array empty at the group count. It must be called again if the
         * group list changes size, or setPageMaterial and the bind would index out of range.
         */
        public void setTemplate(String materialDir,MagicConfigItem template) {
            this.template = template;
            this.materialDir  = materialDir;
            this.showNumbers = template.vertical;
            pageMaterials = new String[template.groups.size()];
            notifyDataSetChanged();
        }

        public void setPageMaterial(String material, int index) {
            pageMaterials[index] = material;
            notifyDataSetChanged();
        }

        public void release() {
        }

        /**
         * Holds one tile's views. bind lays out its size and sets its thumbnail, its labels and
         * its selected state.
         */
        public static class GroupViewHolder extends RecyclerView.ViewHolder {

            ImageView previewImage;
            TextView numberText;
            View numberRect;
            FrameLayout containerLayout;
            View selectIcon;
            TextView sceneshotText;
            TextView speedText;
            TextView durationText;

            public GroupViewHolder(View itemView) {
                super(itemView);
                previewImage = itemView.findViewById(R.id.iv_preview);
                numberText = itemView.findViewById(R.id.tv_numble);
                numberRect = itemView.findViewById(R.id.tv_numble_rect);
                containerLayout = itemView.findViewById(R.id.fl_mian);
                selectIcon = itemView.findViewById(R.id.iv_select);
                sceneshotText = itemView.findViewById(R.id.tv_scenshot);
                speedText = itemView.findViewById(R.id.tv_speex);
                durationText = itemView.findViewById(R.id.tv_duration);
            }

            /**
             * indexInVisible is the selected index, so comparing it with indexInAll tells whether
             * this tile is selected. Tiles are 72x46 dp, swapped for vertical templates.
             */
            public void bind(String material, MagicConfigItem template, String materialDir,
                             MagicNodeGroup group, int indexInAll, int indexInVisible) {
                int width = FitViewHelper.dp2px(itemView.getContext(), 72);
                int height = FitViewHelper.dp2px(itemView.getContext(), 46);
                if (template.vertical) {
                    // Three XORs swap the two values without a temporary: w^h, then h becomes the
                    // old w, then w becomes the old h. Values of 216 and 138 end as 138 and 216.
                    width ^= height;
                    height ^= width;
                    width ^= height;
                }
                ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
                params.width = width;
                params.height = height;
                containerLayout.setLayoutParams(params);
                // An empty-video tile shows its sceneshot cover URL when set, otherwise the
                // group's description image.
                if (group.isEmptyVideo()) {
                    String imageURL = group.fileName;
                    if (imageURL != null) {
                        Glide.with(previewImage.getContext().getApplicationContext()).load(imageURL)
                                .apply(new RequestOptions()).into(previewImage);
                    } else {
                        File file = new File(materialDir + File.separator + group.description);
                        if (file.exists()) {
                            Glide.with(previewImage.getContext().getApplicationContext()).load(file)
                                    .apply(new RequestOptions()).into(previewImage);
                        }
                    }
                } else {
                    // A picked file is loaded without the disk cache and centre-cropped, so
                    // replacing a file at the same path still refreshes the tile.
                    if (material != null) {
                        Glide.with(previewImage.getContext().getApplicationContext()).load(material)
                                .apply(new RequestOptions().dontTransform().dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(previewImage);
                    } else {
                        File file = new File(materialDir + File.separator + group.description);
                        if (file.exists()) {
                            Glide.with(previewImage.getContext().getApplicationContext()).load(file)
                                    .apply(new RequestOptions()).into(previewImage);
                        }
                    }
                }
                // 显示信息区域
                boolean isEmptyVideo = group.isEmptyVideo();
                if (isEmptyVideo) {// 空镜头
                    // 序号
                    numberText.setVisibility(View.GONE);
                    // 空镜头序号
                    sceneshotText.setVisibility(View.VISIBLE);
                    // The label is numbered by the rank among empty-video groups, stored in width.
                    // The first empty group shows 1.
                    sceneshotText.setText("空镜头" + (group.width + 1));

                    Drawable drawableBottom = sceneshotText.getContext().getResources().getDrawable(R.drawable.sceneshot_icon);
                    drawableBottom.setBounds(0, 0 , FitViewHelper.dp2px(sceneshotText.getContext(),20) , FitViewHelper.dp2px(sceneshotText.getContext(),20));
                    sceneshotText.setCompoundDrawables(null, drawableBottom, null, null);
                    if (template.vertical) {
                        sceneshotText.setCompoundDrawablePadding(FitViewHelper.dp2px(sceneshotText.getContext(),10));
                    }
                } else {
                    // 序号
                    numberText.setVisibility(View.VISIBLE);
                    sceneshotText.setVisibility(View.GONE);
                    // The number and its frame appear only on the selected tile, and it shows the
                    // group's order plus one.
                    numberText.setText(indexInVisible == indexInAll ? ("" + (group.order + 1)):"");

                    numberRect.setVisibility(indexInVisible == indexInAll ?View.VISIBLE:View.GONE);
                    numberText.setSelected(indexInVisible == indexInAll);

                    numberText.setBackgroundResource(indexInVisible == indexInAll ? R.drawable.mode_compose_bottom_round:0);
                }
                // Shows the first node's speed as a whole multiplier: 0.5 shows 2x (1 / 0.5), 0.3
                // shows 3x after truncation, and 3 shows 3x.
                if (group.nodes.get(0).speed == 1f) {
                    speedText.setText("");
                } else {
                    float speed = group.nodes.get(0).speed;
                    if (speed < 1f) {
                        speedText.setText("分段倍数" + (int)(1 / speed) + "x");
                    } else {
                        speedText.setText("分段倍数" + (int) speed + "x");
                    }
                    speedText.setVisibility(View.VISIBLE);
                }

                selectIcon.setSelected(indexInVisible == indexInAll);

                // The duration label prefers the group's sourceUrl text and falls back to the
                // first node's duration.
                String durString = group.sourceUrl;
                if (TextUtils.isEmpty(durString)&&group.nodes!=null&&group.nodes.size() > 0){
                    durString = group.nodes.get(0).duration;
                }
                durationText.setText(durString + "S");
            }
        }
    }

    public interface GroupSelectListener {
        void onGroupSelected(MagicNodeGroup group);
    }

    public interface PageLayoutListener {
        void onPageLayoutSelected(MagicPageLayout pageLayout);
    }

    /**
     * Serves prebuilt page views, so the pager never inflates anything. The list passed in is the
     * same list that the fragment's pageLayouts holds.
     */
    public static class MagicPagerAdapter extends PagerAdapter {

        List<MagicPageLayout> pages;

        public MagicPagerAdapter(List<MagicPageLayout> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page view can belong to only one parent, so it is detached from any old container
            // before it is added.
            View view = pages.get(position);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Hands the progress callback to each page through applyEffects. The export's first
         * progress bands come from these calls.
         */
        public void setProgressListener(com.hw.videoprocessor.util.g listener) {
            for (MagicPageLayout page : pages) {
                page.applyEffects(listener);
            }
        }

        /**
         * Counts the pages that are not single mode and have a valid layer. These are the pages
         * the 30-point pre-processing bar is divided among.
         */
        public int countReadyLayouts() {
            int count = 0;
            for (MagicPageLayout page : pages) {
                if (!page.singleMode && page.hasValidLayer()) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * The host must forward key presses here. It closes an open sticker editor first, then cancels
     * a running type-1 export, then a type-2 one. It returns false when nothing was handled, so
     * the host can apply its default back behaviour.
     */
    public boolean onKeyBack(int keyCode, KeyEvent event) {
        if (stickerEditLayout != null && stickerEditLayout.getVisibility() == View.VISIBLE){
            setSticker(null, false);
            return true;
        }
        // Releasing the render and clearing offscreenVideo stops the worker's final message.
        // Removing queued messages drops progress that was already posted.
        if (offscreenVideo != null && keyCode == KeyEvent.KEYCODE_BACK) {
            offscreenVideo.release();
            offscreenVideo = null;
            handler.removeCallbacksAndMessages(null);

            progressDialog.setVisibility(View.GONE);
            if (pagerAdapter!=null&&pagerAdapter.pages!=null){
                for (int i = 0; i < pagerAdapter.pages.size(); i++) {
                    if (i==viewPager.getCurrentItem()){
                        pagerAdapter.pages.get(i).refreshAll();
                    }else {
                        pagerAdapter.pages.get(i).reset();
                    }
                }
            }
            return true;
        }

        // Same cancel pass for the type-2 exporter. Its later callbacks can still post to the
        // handler after this.
        if(mediaProcessor!=null && keyCode == KeyEvent.KEYCODE_BACK){
            mediaProcessor.release();
            mediaProcessor = null;
            handler.removeCallbacksAndMessages(null);

            progressDialog.setVisibility(View.GONE);
            if (pagerAdapter!=null&&pagerAdapter.pages!=null){
                for (int i = 0; i < pagerAdapter.pages.size(); i++) {
                    if (i==viewPager.getCurrentItem()){
                        pagerAdapter.pages.get(i).refreshAll();
                    }else {
                        pagerAdapter.pages.get(i).reset();
                    }
                }
            }
            return true;
        }
        return false;
    }

    public void setLocalMusic(String localMusic) {
        this.localMusic = localMusic;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress overlay stays only while the square bar reports an unfinished export.
        if (!squareProgress.isIncomplete()){
            progressDialog.setVisibility(View.GONE);
        }

        int index = -1;

        if (pagerAdapter!=null&&pagerAdapter.pages!=null){
            for (int i = 0; i < pagerAdapter.pages.size(); i++) {
                if (i== viewPager.getCurrentItem()){
                    pagerAdapter.pages.get(i).refreshAll();
                    index = i;
                }else {
                    pagerAdapter.pages.get(i).reset();
                }
            }
        }

        // Play mode acts only on the first resume. It opens the current page's editor and finishes
        // the host activity on the next selection change, and the flag is cleared even when no
        // page was found.
        if (isPlayMode) {
            if (index!=-1){
                pagerAdapter.pages.get(index).openEditor();
                isPlayMode = false;
                ScanConfig.getInstance().setSelectionCallback(new SelectionCallback() {
                    @Override
                    public void onSelectionChanged(int count) {
                        ScanConfig.getInstance().setSelectionCallback(null);
                        hostActivity.finish();
                    }
                });
            }
            isPlayMode = false;
        }

    }

    /**
     * Stores the details in the static field, so every instance sees them until replaced.
     */
    public void setTemplateDetail(TemplateDetailEntity template) {
        sTemplate = template;
    }

    /**
     * Only modes 4 and 5 turn on play mode; every other value turns it off.
     */
    public void setMode(int mode) {
        if (mode == 4 || mode == 5) {
            isPlayMode = true;
        } else {
            isPlayMode = false;
        }
        this.mode = mode;
    }

    /**
     * Returns whether a visible panel was hidden. exitOrHidePanel and showBgEditPanel use this to
     * treat the call as a close.
     */
    private boolean hideBottomPanel() {
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            bottomContainer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Removes the panel content and forgets the edited sticker, so later sticker callbacks no
     * longer reach it.
     */
    private void clearBottomPanel() {
        bottomContainer.removeAllViews();
        bottomContainer.setVisibility(View.GONE);
        currentSticker = null;
    }

    public void refreshSceneshots() {
        showSceneshotPanel(true);
    }

    /**
     * Inflates the sceneshot panel once, then reuses it. The first time, it builds the adapter
     * around the shared list, fetches clips while the list is empty, marks the selected group's
     * clip and shows the panel in the bottom container.
     */
    private void showSceneshotPanel(boolean show) {
        if (show) {
            if (sceneshotLayout == null || sceneshotRecycler == null) {
                sceneshotLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_video_sceneshot, null);
                sceneshotRecycler = sceneshotLayout.findViewById(R.id.video_sceneshot_recycler);

                TextView sceneshotText = sceneshotLayout.findViewById(R.id.video_sceneshot_text);
                sceneshotLayout.setOnClickListener(this);
                Drawable drawableBottom = getResources().getDrawable(R.drawable.ask_icon);
                drawableBottom.setBounds(0, 0, FitViewHelper.dp2px(getContext(),18), FitViewHelper.dp2px(getContext(),18));
                sceneshotText.setCompoundDrawables(null,null, drawableBottom, null);

                WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(hostActivity);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                sceneshotRecycler.setLayoutManager(layoutManager);
            }

            if (sceneshotAdapter == null) {
                sceneshotAdapter = new SceneshotAdapter(hostActivity, sceneshotList, currentGroup.vertical);
            }
            // The sceneshot list is fetched only while it is still empty and no request is
            // pending. Results are appended to it.
            if (!sceneshotsLoading && (sceneshotList == null || sceneshotList.isEmpty())) {
                // The list URL comes from the template's first sceneshot, with a fixed default
                // when no template details were set.
                loadSceneshots(sTemplate!=null?
                        sTemplate.sceneshots.get(0).listUrl:"http://api.videoapp.example/app/v2/sceneshot/list?id=5cda616758e3cf0a886f5cfc");
            }
            // The selection is matched by name, using the unzipDir that initGroups and
            // exportListener store on the group.
            sceneshotAdapter.setSelectedName(currentGroup.groups.get(sSelectedGroupIndex).unzipDir);
            sceneshotAdapter.setOnSceneshotClickListener(bgEditListener);
            sceneshotRecycler.setAdapter(sceneshotAdapter);

            bottomContainer.removeAllViews();
            bottomContainer.addView(sceneshotLayout);
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            clearBottomPanel();
        }
    }

    /**
     * Requests the sceneshot list and appends every non-empty result to the shared list. The
     * loading flag clears only on completion or error.
     */
    private void loadSceneshots(String url) {

        sceneshotsLoading = true;
        ResourceApi.getSceneshotList(url)
                .subscribe(new Subscriber<SeneshotInfoListPOJO>() {
                    @Override
                    public void onNext(SeneshotInfoListPOJO pojo) {
                        if (pojo.list != null && pojo.list.size() > 0) {
                            sceneshotList.addAll(pojo.list);
                            sceneshotAdapter.setData(sceneshotList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getContext(), "数据获取失败！", Toast.LENGTH_SHORT).show();
                        LogUtil.log("getFilterFailed error = " + e.toString());
                        sceneshotsLoading = false;
                    }

                    @Override
                    public void onCompleted() {
                        sceneshotsLoading = false;
                    }
                });
    }

    /**
     * Back first closes an open bottom panel. Only when none is open does it finish the activity.
     */
    public void exitOrHidePanel() {
        if (hideBottomPanel()) {
            return;
        }
        getActivity().finish();
    }

    /**
     * Logs the tap when template details exist, then toggles the background panel.
     */
    public void showBgEdit() {
        if (sTemplate!=null){
            AnalyticsHelper.onEventWithParams(getContext(),"nsq_BJdiybutton_click","name",sTemplate.name);
        }
        showBgEditPanel(true);
    }

    /**
     * Acts as a toggle: when any bottom panel was open, the call only hides it. The panel layout
     * is inflated once, and its mode starts as 0, or 1 when the template has no background image.
     */
    private void showBgEditPanel(boolean show) {
        if (show && !hideBottomPanel()) {
            if (bgEditLayout == null || bgEditRecycler == null) {
                bgEditLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_video_bg_edit, null);
                bgEditRecycler = bgEditLayout.findViewById(R.id.video_bgedit_recycler);
                bgEditMode = 0;
                TextView video_bgedit_text = bgEditLayout.findViewById(R.id.video_bgedit_text);

                if (TextUtils.isEmpty(currentGroup.background)) {
                    video_bgedit_text.setVisibility(View.GONE);
                    bgEditMode = 1;
                }
                TextView video_diy_text = bgEditLayout.findViewById(R.id.video_diy_text);
                if (templateGroup.items==null){
                    video_diy_text.setVisibility(View.GONE);
                }
                WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(hostActivity);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                bgEditRecycler.setLayoutManager(layoutManager);

                // Switches the list to the template's bg_ images and to mode 0.
                video_bgedit_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bgEditAdapter != null) {
                            List<String> files = new ArrayList<>();
                            String dir = materialDir + File.separator + "images";
                            for (String file : listImages(dir)) {
                                if (file.startsWith("bg_")) {
                                    files.add(file);
                                }
                            }
                            bgEditAdapter.setItems(files);
                        }
                        bgEditMode = 0;
                    }
                });

                // Switches the list to the DIY thumbnails and to mode 1.
                video_diy_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bgEditAdapter != null) {
                            bgEditAdapter.setItems(getDiyFiles());
                        }
                        bgEditMode = 1;
                    }
                });

            }
            final String dir = materialDir + File.separator + "images" + File.separator;
            // The adapter is built once, with the list that matches the starting mode. The tab
            // clicks above only replace its items.
            if (bgEditAdapter == null) {
                List<String> files = new ArrayList<>();
                if (TextUtils.isEmpty(currentGroup.background)) {
                    files = getDiyFiles();
                } else {
                    for (String file : listImages(materialDir + File.separator + "images")) {
                        if (file.startsWith("bg_")) {
                            files.add(file);
                        }
                    }
                }
                bgEditAdapter = new BackgroundEditAdapter(hostActivity, files, currentGroup.vertical, dir);
            }

            bgEditLayout.findViewById(R.id.video_bgedit_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (sTemplate!=null){
                        AnalyticsHelper.onEventWithParams(getContext(),"nsq_buttonTosucc_click","name",sTemplate.name+ "_BJ"+ bgEditAdapter.selectedIndex);
                    }
                    // Mode 0 copies the picked bg_ file over the template background file and
                    // redraws the pages that are not single mode. Mode 1 applies the item's blend
                    // settings and background to all such pages. The panel then closes.
                    String item = bgEditAdapter.getSelectedItem();
                    if (bgEditMode == 0) {
                        try {
                            // Overwriting the file on disk means anything that later loads the
                            // background by its name sees the pick, including an export.
                            FileUtils.copyFile(dir + item, dir + currentGroup.background);
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }

                        applyBgToUnlocked(item);
                    } else if (bgEditMode == 1) {

                        // The adapter index is the DIY item index, because getDiyFiles lists the
                        // thumbnails in items order.
                        applyDiyFilter(bgEditAdapter.selectedIndex);
                        if(templateGroup.items!=null&& bgEditAdapter.selectedIndex<templateGroup.items.size()){
                            MagicInfo info = templateGroup.items.get(bgEditAdapter.selectedIndex);
                            applyBgToAll(info.background);
                        }
                    }
                    clearBottomPanel();
                }
            });
            bgEditRecycler.setAdapter(bgEditAdapter);
            bottomContainer.removeAllViews();
            bottomContainer.addView(bgEditLayout);
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            clearBottomPanel();
        }
    }

    /**
     * Copies the item's blend colour, intensity and mode into the first customizable shader layer
     * of the export config. Other layers stay unchanged, and an out-of-range index does nothing.
     */
    private void applyDiyFilter(int selectedIndex) {
        if(templateGroup.items==null|| selectedIndex>=templateGroup.items.size()){
            return;
        }
        MagicInfo info = templateGroup.items.get(selectedIndex);
        if (templateGroup.config!=null){
            for (int i = 0; i < templateGroup.config.layers.size(); i++) {
                EffectItem  effectItem =   templateGroup.config.layers.get(i);
                if (effectItem instanceof ShaderEffectConfig){
                    ShaderEffectConfig effect = (ShaderEffectConfig) effectItem;
                    if (effect.customizable){
                        effect.blendColor = info.blendColor;
                        effect.blendIntensity = info.blendIntensity;
                        effect.blendMode = info.blendMode;
                        break;
                    }

                }

            }
        }

    }

    /**
     * Passing true opens the sticker editor for the given sticker and remembers its current image
     * for cancel. Passing false closes the editor and restores the normal buttons. Both act on the
     * currently shown page.
     */
    public void setSticker(StickerImageView stickerImageView, boolean isSelected) {
        if (isSelected) {
            clearBottomPanel();
        }
        currentSticker = stickerImageView;
        if (currentSticker != null) {
            pendingStickerPath = currentSticker.getLastStickerPath();
        }
        if (isSelected) {
            if (sTemplate!=null){
                AnalyticsHelper.onEventWithParams(getContext(),"nsq_paster_click","name",sTemplate.name);
            }
            String stickerDir = materialDir + File.separator + "images" + File.separator;
            stickerEditLayout.setStickerSource(pendingStickerPath, stickerDir, currentGroup.vertical);
            stickerEditLayout.setOnStickerSelectedListener(new StickerLinearLayout.OnStickerSelectedListener() {
                @Override
                public void onStickerSelected(final String path) {

                    Glide.with(getContext().getApplicationContext())
                            .load(materialDir + File.separator + "images" + File.separator + path)
                            .apply(new RequestOptions().centerCrop()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).into(new SimpleTarget() {

                        public void applyDrawable(@NonNull Drawable resource) {
                            if (currentSticker != null && resource != null) {
                                currentSticker.setSticker(resource, path);
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                            applyDrawable((Drawable) resource);
                        }
                    });

                }
            });
            stickerEditLayout.reloadStickers();
            stickerEditLayout.setVisibility(View.VISIBLE);
            // Editing mode is set on the shown page only. The close branch clears it on the page
            // shown at that time.
            pageLayouts.get(viewPager.getCurrentItem()).setEditing(true);
            setEditMode(true);
        } else {
            stickerEditLayout.setVisibility(View.GONE);
            pageLayouts.get(viewPager.getCurrentItem()).setEditing(false);
            setEditMode(false);
        }
    }

    /**
     * Swaps the main back/ok pair for the sticker pair. On exit, the background button follows the
     * same visibility rule as initGroups.
     */
    public void setEditMode(boolean isEdit) {
        if (isEdit) {
            cropBackView.setVisibility(View.GONE);
            cropOkView.setVisibility(View.GONE);
            cropBackView2.setVisibility(View.VISIBLE);
            cropOkView2.setVisibility(View.VISIBLE);
            bgEditButton.setVisibility(View.GONE);
        } else {
            cropBackView.setVisibility(View.VISIBLE);
            cropOkView.setVisibility(View.VISIBLE);
            cropBackView2.setVisibility(View.GONE);
            cropOkView2.setVisibility(View.GONE);
            if (TextUtils.isEmpty(currentGroup.background) &&
                    templateGroup.items==null){
                bgEditButton.setVisibility(View.GONE);
            }else {
                bgEditButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the file names in the folder that contain .png or .jpg anywhere, so a name like
     * bg_1.png.tmp also matches. Subdirectories are skipped.
     */
    private List<String> listImages(String dir) {
        File file = new File(dir);
        File[] files = file.listFiles();
        List<String> results = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile()) {
                String names = f.getName();
                if (names.contains(".png") || names.contains(".jpg")) {
                    results.add(names);
                }
            }
        }
        return results;
    }

    /**
     * Thumbnails are listed in items order. The list is empty when the template has no DIY items.
     */
    private List<String>getDiyFiles() {
        List<String> files = new ArrayList<>();
        if (templateGroup.items!=null){
            for (int i = 0; i < templateGroup.items.size(); i++) {
                files.add(templateGroup.items.get(i).thumbnail);
            }
        }
        return files;

    }

    /**
     * Sets the same background on every page that is not single mode, using the rect named
     * "background".
     */
    public void applyBgToAll(String path) {
        for (int i = 0; i < pagerAdapter.pages.size(); i++) {
            MagicPageLayout pageLayout = pagerAdapter.pages.get(i);
            if (!pageLayout.singleMode) {
                pageLayout.loadBackgroundImage(materialDir + File.separator + "images", path, "background");
            }
        }
    }


    /**
     * Groups are read by page index, so pages and groups must share their order. A group with a
     * mask composes the background with its mask; others load the plain background in the
     * template's background rect.
     */
    public void applyBgToUnlocked(String item) {
        for (int i = 0; i < pagerAdapter.pages.size(); i++) {
            MagicPageLayout pageLayout = pagerAdapter.pages.get(i);
            if (!pageLayout.singleMode) {
                MagicNodeGroup group = currentGroup.groups.get(i);
                if (!TextUtils.isEmpty(group.maskImage)) {
                    pageLayout.loadComposedImage(materialDir + File.separator + "images", item,
                            group.maskImage, group.maskRect);
                } else {
                    pageLayout.loadBackgroundImage(materialDir + File.separator + "images", item, currentGroup.backgroundRect);
                }
            }
        }
    }
}
