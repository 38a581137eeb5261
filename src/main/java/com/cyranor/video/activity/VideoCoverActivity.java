/*
 * Lets the user pick a cover frame from a video. onCreate reads the video's duration, stores ten
 * evenly spaced frame times in frameTimes and adds one thumbnail per time to a strip.
 * onWindowFocusChanged then divides the strip into ten slots in itemPositions, which selectFrameAt
 * needs before it can handle a touch. Touching or dragging on the strip maps the x position to a
 * slot, highlights that thumbnail and loads the matching frame into the large cover view through
 * Glide. The confirm button returns the chosen frame time as the "curtime" extra with result code
 * 1001, and back closes the screen without a result.
 */
package com.cyranor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.basic.android.util.DpConverter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyranor.utilslibrary.statusbar.TestStatusBar;
import com.cyranor.utilslibrary.utils.DensityUtils;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.glide.GlideInitializer;
import com.cyranor.video.glide.VideoFrame;
import com.cyranor.video.widget.MagicFrameLayout;
import com.cyranor.video.widget.SelectImageView;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jallalix.video.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoCoverActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Width of the default display in pixels, read once in onCreate and used to size the thumbnail
     * track.
     */
    private int screenWidth;

    /**
     * A tenth of trackWidth, and zero until the first onWindowFocusChanged sets it.
     */
    private int itemWidth;

    /**
     * Width of the thumbnail track, which is the screen width less a 10dp margin at each end; x
     * positions past it are clamped to it.
     */
    private int trackWidth;

    private LinearLayout thumbContainer;
    private Context context;
    MagicFrameLayout frameLayout;

    private String videoPath;

    /**
     * Frame time of the last selected thumbnail, returned as "curtime"; it stays 0 until a frame
     * is selected.
     */
    private long selectedTime;

    private GestureDetector gestureDetector;

    private ImageView coverView;

    /**
     * Holds one frame time per thumbnail, in the same order as thumbContainer's children, so one
     * index addresses both; it is empty if the video could not be read.
     */
    private List<Long> frameTimes;

    private boolean verticalMode;

    /**
     * Right-hand boundary of each of the ten slots; a touch selects the first slot whose boundary
     * is at or past its x position.
     */
    private int[] itemPositions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutIds.video_cover_select);
        TestStatusBar.setFitsSystemWindows(this, true);
        TestStatusBar.setTranslucentStatus(this);
        TestStatusBar.setDarkStatusBarIcons(this,false);
        GlideInitializer.getInstance().init(getApplicationContext());
        thumbContainer = findViewById(ResourceIds.ViewIds.ll);
        context = this;
        this.frameLayout = findViewById(ResourceIds.ViewIds.fl_contain);
        coverView = findViewById(ResourceIds.ViewIds.ivw_to2);
        frameTimes = new ArrayList<>();
        videoPath = getIntent().getStringExtra("videoPath");
        // Vertical mode is the default when the extra is absent; it decides the cover ratio below
        // and whether thumbnails are cropped.
        verticalMode = getIntent().getBooleanExtra("isvertical", true);
        extractThumbnails(videoPath);

        thumbContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector != null && gestureDetector.onTouchEvent(event);
            }
        });
        gestureDetector = new GestureDetector(this, new ScrubGestureListener());
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        findViewById(ResourceIds.ViewIds.select_cover_back).setOnClickListener(this);
        findViewById(ResourceIds.ViewIds.select_cover_btn).setOnClickListener(this);
        if(verticalMode){
            frameLayout.setRatio(720,1280,null);
        }else{
            frameLayout.setRatio(1280,720,null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Example: if endSpacing comes to 30px on a 1080px screen, trackWidth is 1020, itemWidth
        // is 102 and the boundaries run 132, 234, and so on up to 1050, so a touch at x 200 picks
        // slot 1.
        int endSpacing = DensityUtils.dp2px(context,10.0F);
        trackWidth = screenWidth - (endSpacing * 2);
        itemWidth = trackWidth / 10;
        boolean firstFocus = itemPositions == null;
        itemPositions = new int[10];
        for (int i = 0; i < 10; i++) {
            itemPositions[i] = endSpacing + itemWidth + (itemWidth * i);
        }
        // Only the first focus change selects the first frame; later ones keep the user's choice.
        if (firstFocus) {
            selectFrameAt(0);
        }
        placeholder();
        super.onWindowFocusChanged(hasFocus);
    }

    private void placeholder() {}

    private class ScrubGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // onDown must return true so the down event is consumed and the strip keeps receiving
            // the move events that drive onScroll.
            selectFrameAt(e.getX());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While dragging, the selection follows the finger's current position in e2, not the
            // point where the drag began.
            selectFrameAt(e2.getX());
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    // Highlights the thumbnail under the given x position and shows its frame as the cover
    private void selectFrameAt(float x) {
        // x is in thumbContainer coordinates and is clamped to the track. A video whose frames
        // could not be read has no frame to select.
        if (frameTimes.isEmpty()) { return; }
        // Clamping sends a touch left of the strip to slot 0, and a touch past trackWidth to the
        // first slot whose boundary reaches trackWidth, which is the last slot in the example
        // above.
        if (x < 0 ) { x = 0; }
        if (x > trackWidth) { x = trackWidth; }
        for (int i = 0; i < itemPositions.length; i++) {
            if (itemPositions[i] >= x) {
                for (int ii = 0; ii < thumbContainer.getChildCount(); ii++) {
                    View child = thumbContainer.getChildAt(ii);
                    if (child != null) {
                        // Only the child whose index matches the slot is selected, which clears
                        // the highlight of the previous choice.
                        child.setSelected(ii == i);
                    }
                }
                // Each new load into coverView replaces the one before it, so only the latest
                // touch's frame ends up shown.
                Glide
                        .with(context.getApplicationContext())
                        .load(
                                new VideoFrame.Builder()
                                        .videoPath(videoPath)
                                        .frameTime(this.frameTimes.get(i))
                                        .build()
                        )
                        .apply(new RequestOptions().dontAnimate())
                        .into(coverView);
                selectedTime = frameTimes.get(i);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.ViewIds.select_cover_back) {
            finish();
        } else if (id == ResourceIds.ViewIds.select_cover_btn) {
            // Logs the confirm click with the current template name before returning the result.
            AnalyticsHelper.onEventWithParams(this, "nsq_cover_click","name", VideoSignatureCollect.getTemplateName());
            Intent intent = new Intent();
            // selectedTime uses the same unit as frameTimes, which is microseconds as built in
            // extractThumbnails.
            intent.putExtra("curtime",selectedTime);
            setResult(1001, intent);
            finish();
        }
    }

    public void extractThumbnails(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The duration metadata is a string of milliseconds; if it is absent, Integer.valueOf
            // throws and the RuntimeException catch leaves frameTimes empty.
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // seconds holds a tenth of the duration in milliseconds: 30000 ms gives 3000, and
            // anything under 10 ms gives 0, which makes all ten times 0.
            int seconds = Integer.valueOf(time) / 10;
            for (int i = 0; i < 10; i++) {
                // Multiplying by 1000 turns milliseconds into microseconds, and the long cast
                // comes first so the product is computed in long; the example gives 0, 3000000,
                // and so on up to 27000000.
                long timestamp = (long) i * seconds * 1000;
                frameTimes.add(timestamp);
                addThumbnail(timestamp);
            }
        } catch (IllegalArgumentException e) {
            // A path the retriever cannot open lands here, which leaves no frames and no
            // thumbnails.
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // release runs on success and on failure alike; the catch also covers the checked
                // IOException that release is declared to throw.
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void addThumbnail(final long timestamp) {
        SelectImageView imageView = new SelectImageView(context);
        // itemWidth is still zero on the calls from onCreate, before onWindowFocusChanged sets it,
        // so the weight of 1 is what shares the strip's width among the thumbnails.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, (int) DpConverter.toPx(58.0F));
        lp.weight = 1;
        imageView.setLayoutParams(lp);
        // Horizontal frames are center-cropped to fill the thumbnail, while vertical ones keep the
        // view's own scale type.
        if(!verticalMode){
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Glide
                .with(context.getApplicationContext())
                .load(
                        new VideoFrame.Builder()
                                .videoPath(videoPath)
                                .frameTime(timestamp)
                                .build()
                )
                .apply(new RequestOptions().dontAnimate())
                .into(imageView);
        // Children are added in frame-time order, and selectFrameAt relies on this to match a
        // child index to a frame.
        thumbContainer.addView(imageView);
    }
}
