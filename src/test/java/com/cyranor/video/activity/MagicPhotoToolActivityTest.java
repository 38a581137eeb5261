/*
 * Drives MagicPhotoToolActivity under Robolectric through its mask workflow. A fake one-second
 * clip is registered with ShadowMediaExtractor and handed in through ScanConfig's result listener
 * as the picker would. A node group is added from a faked crop-screen result. Key frames are set
 * with buttons, drags and the interpolation form. The OK button writes params.json to external
 * storage, which the tests parse and check frame by frame. ShadowFrameCapture stands in for
 * OffscreenVideo.save so that FRAMES captured bitmaps exist, and every step waits through
 * settle(), which pumps the main looper and forces layout until a condition holds.
 */
package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.cyranor.filterlibrary.edit.offscreen.OffscreenVideo;
import com.cyranor.filterlibrary.glfilter.mv.FrameCaptureFilter;
import com.cyranor.scan.activity.MediaScanActivity;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.video.R;
import com.cyranor.video.widget.DragImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import start.Phone;

/**
 * instrumentedPackages names the offscreen package so Robolectric instruments OffscreenVideo,
 * which the ShadowFrameCapture listed in shadows needs in order to replace its save.
 */
@RunWith(RobolectricTestRunner.class)
// The window is as big as settle() lays it out (a 720×1280 phone), so the main looper's own layout passes give the same sizes.
@Config(application = android.app.Application.class, qualifiers = Phone.QUALIFIERS, shadows = MagicPhotoToolActivityTest.ShadowFrameCapture.class,
        instrumentedPackages = "com.cyranor.filterlibrary.edit.offscreen")
public class MagicPhotoToolActivityTest {

    /**
     * Frames in the fake clip, each 100_000 µs long, so the clip lasts FRAMES * 100_000 =
     * 1_000_000 µs (1 s) and the seek bar's max is FRAMES - 1 = 9.
     */
    private static final int FRAMES = 10;

    /**
     * The export's GL frame capture, which the JVM cannot run: each of the clip's frames is saved
     * by FrameCaptureFilter where it saves them, and reported as the transcoder reports them.
     */
    @Implements(OffscreenVideo.class)
    public static class ShadowFrameCapture {
        /**
         * The OffscreenVideo this shadow is attached to, used only to reach its private render
         * listener.
         */
        @RealObject
        OffscreenVideo video;

        /**
         * Reports a 160x120 size at rotation 0, then saves the same blank 160x120 bitmap once per
         * frame index at FrameCaptureFilter's path for that index, and returns dstPath without
         * writing any video there.
         */
        @Implementation
        protected String save(String dstPath) {
            // Read by field name through reflection, so this breaks if OffscreenVideo's listener
            // field is renamed.
            OffscreenVideo.VideoRenderListener listener = ReflectionHelpers.getField(video, "mVideoRenderListener");
            listener.onVideoSizeChanged(160, 120, 0);
            FrameCaptureFilter capture = new FrameCaptureFilter(RuntimeEnvironment.getApplication());
            Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < FRAMES; i++) {
                capture.saveBitmap(capture.getSavePath(RuntimeEnvironment.getApplication(), i), frame);
                // Progress is frame i's start time out of the whole length: frame 3 reports
                // 300_000 of 1_000_000, and the last report is 900_000, never the full length.
                listener.onTimeUpdated(i * 100_000L, FRAMES * 100_000L);
            }
            return dstPath;
        }
    }

    /**
     * Set by openWithNodeGroup; page(), drag(), save() and settle() all read it, so each test
     * using them must call openWithNodeGroup first.
     */
    private MagicPhotoToolActivity activity;

    /**
     * Checks the condition before each round, so it does nothing if it already holds. Otherwise it
     * idles the looper, lays out the decor view at exactly 720x1280 and sleeps 20 ms so background
     * work can go on, for at most 200 rounds (about 4 s of sleep). The final assert turns a
     * timeout into a test failure.
     */
    private void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The shown frame has its picture (Glide has loaded it, which sets the frame's ratio) and its size. */
    private boolean shown() {
        // False while no page is aligned with the pager's scroll, while Glide has not set a
        // drawable, or before layout has given the view a height.
        return page() != null && page().getDrawable() != null && page().getHeight() > 0;
    }

    /** The shown frame's image view. */
    private DragImageView page() {
        // ViewPager places its pages side by side, so the page in view is the child whose left
        // edge equals the pager's scroll x.
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.iv_main);
            }
        }
        // No child lines up, for example before layout or while a page change is still scrolling.
        return null;
    }

    /**
     * The test relies on the seek bar's progress moving the pager to that frame, then waits until
     * the frame is drawn.
     */
    private void showFrame(int index) throws Exception {
        ((SeekBar) activity.findViewById(R.id.seekBar2)).setProgress(index);
        settle(this::shown);
    }

    /**
     * One down, one move and one up event from the view's centre, all stamped at time 0, with dx
     * and dy in view pixels: drag(48, 0) on the 720-wide view ends 48 px right of centre.
     */
    private void drag(float dx, float dy) {
        DragImageView view = page();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Opens the tool, picks a clip as the picker does, and adds the crop screen's node group (id 0). */
    private ViewGroup openWithNodeGroup() throws Exception {
        // The file stays empty: ShadowMediaExtractor answers for its path with the format added
        // below, so its bytes are never read.
        File clip = File.createTempFile("clip", ".mp4");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 120);
        format.setLong(MediaFormat.KEY_DURATION, FRAMES * 100_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), format, new byte[16]);
        // Opened with type "mask", unlike the first test's "mask-photo".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicPhotoToolActivity.class).putExtra("type", "mask");
        activity = Robolectric.buildActivity(MagicPhotoToolActivity.class, intent).setup().visible().get();
        // Calls the listener directly with the clip's Uri, its path and a true flag, so the
        // activity must have set ScanConfig's listener while starting.
        ScanConfig.getInstance().resultListener.onResult(Collections.singletonList(Uri.fromFile(clip)),
                Collections.singletonList(clip.getPath()), Collections.singletonList(true));
        SeekBar seek = activity.findViewById(R.id.seekBar2);
        ViewGroup groups = activity.findViewById(R.id.rv_list);
        // Ready once the seek bar spans frames 0 to 9, rv_list holds one entry and the first frame
        // is shown.
        settle(() -> seek.getMax() == FRAMES - 1 && groups.getChildCount() == 1 && shown());

        groups.getChildAt(0).performClick();
        // Clicking the sole entry must start MagicPhotoToolCropActivity for a result.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MagicPhotoToolCropActivity.class.getName(), crop.getComponent().getClassName());
        // 1001 is the result code that the crop screen returns, as its own test checks. maskRect
        // is left, top, width and height as fractions, and cropImage is frame 0's capture path,
        // which ShadowFrameCapture has already written.
        shadowOf(activity).receiveResult(crop, 1001, new Intent().putExtra("maskRect", new float[]{0.25f, 0.25f, 0.5f, 0.5f})
                .putExtra("cropImage", new FrameCaptureFilter(activity).getSavePath(activity, 0)));
        // The group's card comes first; the add button moves on past it.
        settle(() -> groups.getChildAt(0).findViewById(R.id.btn_add) != null);
        return groups;
    }

    /** Saves through the OK button and reads the key frames written to params.json. */
    private JsonArray save() throws Exception {
        // The storage root may not exist in the sandbox, and params.json is written straight into
        // it.
        Environment.getExternalStorageDirectory().mkdirs();
        // Clears earlier toasts so that a previous save's toast cannot end the wait below.
        ShadowToast.reset();
        activity.findViewById(R.id.video_crop_ok).performClick();
        // The toast text is the success message the activity shows after writing params.json.
        settle(() -> "已保存到SD卡根目录".equals(ShadowToast.getTextOfLatestToast()));
        String params = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "params.json").toPath()), "UTF-8");
        // Neither key may appear anywhere in the file, in any frame or node.
        assertFalse(params.contains("translateX") || params.contains("bitmap"));
        // One entry per video frame, each with its own "nodes" array, which nodes() reads.
        return JsonParser.parseString(params).getAsJsonObject().getAsJsonArray("nodes");
    }

    /**
     * An empty array means the node is absent from that frame.
     */
    private static JsonArray nodes(JsonArray frames, int index) {
        return frames.get(index).getAsJsonObject().getAsJsonArray("nodes");
    }

    /**
     * Asserts exactly one node in the frame before reading its alpha.
     */
    private static float alpha(JsonArray frames, int index) {
        assertEquals("one node in frame " + index, 1, nodes(frames, index).size());
        return nodes(frames, index).get(0).getAsJsonObject().get("alpha").getAsFloat();
    }

    /** The node's left x, width and height in video pixels, as written: bottom-left, bottom-right, top-left, top-right. */
    private static float[] box(JsonArray frames, int index) {
        // Vertices are flat x,y pairs, so index 0 is bottom-left x, 2 is bottom-right x, 1 is
        // bottom-left y and 5 is top-left y. For example, (40,30, 120,30, 40,90, …) gives {40, 80,
        // 60}.
        JsonArray v = nodes(frames, index).get(0).getAsJsonObject().getAsJsonArray("vertices");
        return new float[]{v.get(0).getAsFloat(), v.get(2).getAsFloat() - v.get(0).getAsFloat(), v.get(5).getAsFloat() - v.get(1).getAsFloat()};
    }

    @Test
    public void toolAsksForAVideoAndItsBackButtonLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicPhotoToolActivity.class)
                .putExtra("type", "mask-photo").putExtra("isVertical", true);
        MagicPhotoToolActivity activity = Robolectric.buildActivity(MagicPhotoToolActivity.class, intent).setup().get();
        // Idling lets the activity run its posted start of the picker.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaScanActivity.class.getName(), picker.getComponent().getClassName());
        // Opened in this mode, the picker is limited to videos.
        assertTrue(ScanConfig.getInstance().isVideoOnly());

        activity.findViewById(R.id.video_crop_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyFramesAtTwoFramesGiveEasedFramesBetweenInTheParams() throws Exception {
        ViewGroup groups = openWithNodeGroup();
        // The 160x120 frame is shown whole at the screen's width, above the controls.
        Rect frame = Phone.bounds(page());
        // The 160x120 frame scaled to the 720 px width is 720 * 120 / 160 = 540 px tall.
        assertEquals(720, frame.width());
        assertEquals(540, frame.height());
        assertTrue(Phone.bounds(activity.findViewById(R.id.mViewPager)).contains(frame));
        // The first key frame at frame 0, with the node as the crop screen placed it.
        groups.getChildAt(0).findViewById(R.id.btn_add).performClick();
        showFrame(7);
        // The second key frame at frame 7, then a 48 px drag right. With alpha mode on, the upward
        // drag of half the view's height is what the checks below expect to bring alpha at frame 7
        // to 0.5.
        groups.getChildAt(0).findViewById(R.id.btn_add).performClick();
        drag(48, 0);
        activity.findViewById(R.id.cb_mode_alpha).performClick();
        drag(0, -page().getHeight() / 2f);

        ((Spinner) activity.findViewById(R.id.edt_node_id_interpolation)).setSelection(19); // Quad.IN: t * t
        ((EditText) activity.findViewById(R.id.edt_key_node_id)).setText("0");
        ((EditText) activity.findViewById(R.id.edt_node_id_from)).setText("0");
        ((EditText) activity.findViewById(R.id.edt_node_id_to)).setText("7");
        // Applies the chosen easing to node 0 between key frames 0 and 7.
        activity.findViewById(R.id.edt_node_id_apply).performClick();

        JsonArray frames = save();
        // The node's x movement from frame 0 to 7 in video pixels, left unfixed; it only has to be
        // positive after the rightward drag.
        float shift = box(frames, 7)[0] - box(frames, 0)[0];
        assertTrue(shift > 0);
        for (int i = 0; i <= 7; i++) {
            // Quad.IN eased progress: at i = 3 it is 9/49 ≈ 0.184, so alpha ≈ 1 - 0.5 * 0.184 ≈
            // 0.908 and x has moved 0.184 of the shift.
            float eased = (i / 7f) * (i / 7f);
            assertEquals("alpha " + i, 1 - 0.5f * eased, alpha(frames, i), 1e-3f);
            assertEquals("x " + i, shift * eased, box(frames, i)[0] - box(frames, 0)[0], 1e-2f);
        }
        // Nothing carries past the last key frame: frame 8 has no node.
        assertEquals(0, nodes(frames, 8).size());
        // Saving leaves the key frames as they are: a second save writes the same.
        assertEquals(frames, save());
    }

    @Test
    public void loadedTagsSetScaleAndAlphaInPlaceAndASecondTagReplacesTheKeyFrames() throws Exception {
        openWithNodeGroup();
        Environment.getExternalStorageDirectory().mkdirs();
        try (FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(), "mf_cmdline.txt"))) {
            // 0.25 s and 0.75 s of the 1 s clip are frames 1 and 6.
            out.write("#NodeId 0 start 0.25 0.75 scaleX 1 2 scaleY 1 3 alpha 1 0.5 interpolator 19#\n"
                    + "#NodeId 0 start 0.25 0.75 alpha 1 0.2#");
        }
        // Applies the tags in mf_cmdline.txt; the second tag for the same node and span replaces
        // the first's key frames.
        activity.findViewById(R.id.edt_node_id_apply_fromTxt).performClick();

        JsonArray frames = save();
        // Frames outside 1 to 6 keep no node.
        assertEquals(0, nodes(frames, 0).size());
        assertEquals(0, nodes(frames, 7).size());
        // The crop screen's mask rect, half the width and height, in the 160x120 video's pixels.
        float[] first = box(frames, 1);
        // Half of 160x120 is 80x60, allowing 0.5 px for rounding.
        assertEquals(80, first[1], 0.5f);
        assertEquals(60, first[2], 0.5f);
        for (int i = 1; i <= 6; i++) {
            // The second tag keeps the scales, sets the alpha, and eases linearly (its default).
            float t = (i - 1) / 5f;
            assertEquals("alpha " + i, 1 - 0.8f * t, alpha(frames, i), 1e-3f);
            assertEquals("width " + i, first[1] * (1 + t), box(frames, i)[1], 1e-2f);
            assertEquals("height " + i, first[2] * (1 + 2 * t), box(frames, i)[2], 1e-2f);
        }
    }

    @Test
    public void aParamsFileThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        openWithNodeGroup();
        // A folder with a file in it holds the params file's name, so it can be neither deleted nor written.
        File blocked = new File(Environment.getExternalStorageDirectory(), "params.json");
        blocked.mkdirs();
        new File(blocked, "keep").createNewFile();
        ShadowToast.reset();
        // Waiting for the failure toast is the whole check; settle fails the test if that toast
        // never comes.
        activity.findViewById(R.id.video_crop_ok).performClick();
        settle(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
