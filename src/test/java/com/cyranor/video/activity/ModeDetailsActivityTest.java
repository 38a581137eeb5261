package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyranor.filterlibrary.edit.offscreen.OffscreenVideo;
import com.cyranor.filterlibrary.edit.util.TrackSelector;
import com.cyranor.scan.activity.MediaScanActivity;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.video.R;
import com.cyranor.video.widget.MagicMergeLayout;
import com.cyranor.video.widget.MagicPageLayout;
import com.cyranor.video.widget.StickerImageView;
import com.jallalix.video.presentation.mine.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import netlib.AppPaths;
import netlib.model.entity.TemplateInfoEntity;
import start.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.QUALIFIERS, application = android.app.Application.class, shadows = ModeDetailsActivityTest.ShadowMvRender.class,
        instrumentedPackages = "com.cyranor.filterlibrary.edit.offscreen")
public class ModeDetailsActivityTest {

    /**
     * The MV render's GL drawing and MediaCodec encoding, which the JVM cannot run: it reports to
     * the render's listener as the transcoder does (the clip's size, then each 25 fps frame's time
     * and the full-frame crop) and writes the clip's bytes at the path it is given, standing for
     * the encoded video. A clip with no video track goes to the real save, which writes nothing.
     */
    @Implements(OffscreenVideo.class)
    public static class ShadowMvRender {
        @RealObject
        OffscreenVideo video;

        @Implementation
        protected String save(String dstPath) throws IOException {
            TrackSelector.TrackInfo track = ReflectionHelpers.getField(video, "mTrack");
            if (track == null) {
                return reflector(Real.class, video).save(dstPath);
            }
            OffscreenVideo.VideoRenderListener listener = ReflectionHelpers.getField(video, "mVideoRenderListener");
            listener.onVideoSizeChanged(video.getWidth(), video.getHeight(), 0);
            long duration = track.videoFormat.getLong(MediaFormat.KEY_DURATION);
            for (long time = 0; time < duration; time += 40_000) {
                listener.onTimeUpdated(time, duration);
                listener.onRectChanged(new RectF(0, 0, 1, 1), 0);
            }
            Files.copy(new File((String) ReflectionHelpers.getField(video, "mVideoPath")).toPath(), new File(dstPath).toPath());
            return dstPath;
        }

        @ForType(OffscreenVideo.class)
        interface Real {
            @Direct
            String save(String dstPath);
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        AppStart.init();
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void makeDownloadsAndUnzipsTheTemplateThenOpensTheComposer() throws Exception {
        Intent composer = openComposer(0);
        assertEquals(MagicPhotoActivity.class.getName(), composer.getComponent().getClassName());
        File template = new File(composer.getStringExtra("path"));
        assertTrue(template.isDirectory() && template.list().length > 0);
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET api.videoapp.example /app/v2/template/detail")));
    }

    @Test
    public void aTemplateArchiveThatWillNotUnzipDoesNotOpenTheComposer() throws Exception {
        Intent details = openDetails(0);
        TemplateInfoEntity info = details.getParcelableExtra("modeinfo");
        info.setType("mode");
        File archive = new File(AppPaths.TEMPLATE_DIR + info.getUnzipFileName());
        archive.getParentFile().mkdirs();
        // A download cut off halfway: the entry's compressed data ends early.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("json"));
            for (int i = 0; i < 2000; i++) out.write(("{\"dataList\":" + i + "}").getBytes());
        }
        try (FileOutputStream out = new FileOutputStream(archive)) {
            out.write(Arrays.copyOf(zip.toByteArray(), zip.size() / 2));
        }
        ModeDetailsActivity detail = Robolectric.buildActivity(ModeDetailsActivity.class, details).setup().get();
        detail.findViewById(R.id.mode_preview_make).performClick();
        TestBackend.await(() -> !(Boolean) ReflectionHelpers.getField(detail, "downloading"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(detail).peekNextStartedActivity());
        assertTrue(server.log().stream().noneMatch(l -> l.contains("/app/v2/template/detail")));
        archive.delete();
    }

    /**
     * 霓虹 has three segments for the user's media and a last one for a sceneshot. The composer
     * fills the first three with a photo that the picker hands back and the last with a sceneshot
     * from the stand-in's list; "make" renders the MV with those as the segments' textures. The
     * stand-in's MV has no video track that the JVM reads, so that render writes nothing and the
     * composer says so; given one (540x960, 12 s), the editor opens with the rendered file and the
     * template's music.
     */
    @Test
    public void composerTakesPickedMediaAndASceneshotThenRendersIntoTheEditor() throws Exception {
        MagicPhotoActivity composer = Robolectric.buildActivity(MagicPhotoActivity.class, openComposer(1)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<MagicMergeLayout> segments = fillSegments(composer);
        assertTrue(server.log().contains("GET api.videoapp.example /app/v2/sceneshot/list 200"));
        // On the sceneshot page, with the sceneshot panel closed, 背景 is still on the screen, over the picture area.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        composer.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertOnScreen(composer.findViewById(R.id.video_bgedit));
        assertTrue(Phone.bounds(composer.findViewById(R.id.fl_video_mian_layout)).contains(Phone.bounds(composer.findViewById(R.id.video_bgedit))));
        composer.findViewById(R.id.video_crop_ok).performClick();
        TestBackend.await(() -> ShadowToast.showedToast("渲染失败"));
        assertEquals(null, shadowOf(composer).getNextStartedActivity());

        ShadowToast.reset();
        File template = new File(composer.getIntent().getStringExtra("path"));
        MediaFormat clip = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 540, 960);
        clip.setLong(MediaFormat.KEY_DURATION, 12_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(template, "mv/mv.mp4").getPath()), clip, new byte[16]);
        composer.findViewById(R.id.video_crop_ok).performClick();
        TestBackend.await(() -> shadowOf(composer).peekNextStartedActivity() != null);
        Intent editor = shadowOf(composer).getNextStartedActivity();
        assertEquals(VideoTempEditActivity.class.getName(), editor.getComponent().getClassName());
        assertFalse(ShadowToast.showedToast("渲染失败"));
        File rendered = new File(editor.getStringExtra("videoPath"));
        assertEquals(new File(composer.getCacheDir(), "temp"), rendered.getParentFile());
        assertTrue(Arrays.equals(Files.readAllBytes(new File(template, "mv/mv.mp4").toPath()), Files.readAllBytes(rendered.toPath())));
        assertEquals(new File(template, "mv/music.wav").getPath(), editor.getStringExtra("audioPath"));
        assertTrue(editor.getStringExtra("local_music").startsWith("Neon::City::"));
        for (MagicMergeLayout segment : segments) {
            assertTrue(new File(segment.getNodeList().textureInfo.getPath()).isFile());
        }
    }

    /**
     * 霓虹 has a background with two other choices (images/bg_*.png) and a sticker on its first
     * segment with two others (images/sticker_*.png). The chosen background takes the template
     * background's place in its folder and on the pages; the swapped sticker's image is the one
     * the segment's texture names.
     */
    @Test
    public void composerChangesTheBackgroundAndSwapsTheSticker() throws Exception {
        MagicPhotoActivity composer = Robolectric.buildActivity(MagicPhotoActivity.class, openComposer(1)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        File images = new File(composer.getIntent().getStringExtra("path"), "images");
        ViewPager pager = composer.findViewById(R.id.mViewPager);
        MagicPageLayout page = (MagicPageLayout) pager.getAdapter().instantiateItem(pager, 0);

        // 背景 moves to the picture's bottom-right corner, readable; the segment tile shows its number and length apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView bgEdit = composer.findViewById(R.id.video_bgedit);
        assertOnScreen(bgEdit);
        assertEquals(Phone.bounds(page.findViewById(R.id.iv_main)).right, Phone.bounds(bgEdit).right);
        assertTrue(Phone.contrast(bgEdit) >= 3);
        View tile = ((RecyclerView) composer.findViewById(R.id.rv_list)).getChildAt(0);
        TextView number = tile.findViewById(R.id.tv_numble);
        TextView length = tile.findViewById(R.id.tv_duration);
        assertOnScreen(number);
        assertOnScreen(length);
        assertFalse(Rect.intersects(Phone.bounds(number), Phone.bounds(length)));
        assertTrue(Phone.contrast(number.getCurrentTextColor(), ((BitmapDrawable) number.getBackground()).getBitmap().getPixel(5, 5)) >= 3);
        assertTrue(Phone.contrast(length) >= 3);
        // The sticker editor's 返回 and 确定 show only while a sticker is edited.
        assertFalse(composer.findViewById(R.id.video_crop_back2).isShown() || composer.findViewById(R.id.video_crop_ok2).isShown());

        composer.findViewById(R.id.video_bgedit).performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) composer.findViewById(R.id.layout_sub_bottom)).getChildAt(0);
        RecyclerView backgrounds = panel.findViewById(R.id.video_bgedit_recycler);
        assertEquals(2, backgrounds.getAdapter().getItemCount());
        // Both choices lie side by side on the screen, their names whole.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertOnScreen(backgrounds.findViewHolderForAdapterPosition(1).itemView);
        TextView name = backgrounds.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_bgedit_tx);
        assertTrue(name.getLayout().getHeight() <= name.getHeight());
        String chosen = ((TextView) laidOut(backgrounds, 1).findViewById(R.id.item_bgedit_tx)).getText().toString();
        laidOut(backgrounds, 1).performClick();
        panel.findViewById(R.id.video_bgedit_sure).performClick();
        assertTrue(chosen.startsWith("bg_"));
        assertTrue(Arrays.equals(Files.readAllBytes(new File(images, chosen).toPath()), Files.readAllBytes(new File(images, "background.png").toPath())));
        ImageView pageBackground = page.findViewById(R.id.iv_bg);
        int colour = BitmapFactory.decodeFile(new File(images, chosen).getPath()).getPixel(0, 0);
        TestBackend.await(() -> pageBackground.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pageBackground.getDrawable()).getBitmap().getPixel(0, 0) == colour);

        StickerImageView sticker = (StickerImageView) ((ViewGroup) page.findViewById(R.id.fl_stickers)).getChildAt(0);
        assertEquals("sticker.png", sticker.getLastStickerPath());
        sticker.performClick();
        View stickerPanel = composer.findViewById(R.id.fl_video_sticker_edit);
        assertEquals(View.VISIBLE, stickerPanel.getVisibility());
        RecyclerView stickers = stickerPanel.findViewById(R.id.video_bgedit_recycler);
        assertEquals(2, stickers.getAdapter().getItemCount());
        // A sticker's cell ends at its image, so the grid's rows stack in the panel.
        View cell = laidOut(stickers, 1);
        assertEquals(cell.getHeight(), cell.findViewById(R.id.item_bgedit_image).getBottom());
        cell.performClick();
        TestBackend.await(() -> !"sticker.png".equals(sticker.getLastStickerPath()));
        composer.findViewById(R.id.video_crop_ok2).performClick();
        assertEquals(View.GONE, stickerPanel.getVisibility());
        MagicMergeLayout segment = (MagicMergeLayout) ((ViewGroup) page.findViewById(R.id.fl_layer)).getChildAt(0);
        String swapped = segment.getMagicNodeGroup().textures.get(0).path;
        assertTrue(swapped.startsWith("sticker_") && new File(images, swapped).isFile());
        assertEquals(swapped, sticker.getLastStickerPath());
    }

    /**
     * 霓虹's first segment has a text node; its row opens the text editor, the edit comes back to
     * the row, and "make" draws the edited text on the text layer (the text view that the render
     * lays out in the widget container and draws into a new PNG, the node's texture).
     */
    @Test
    public void composerTextRowEditsTheTemplateText() throws Exception {
        ActivityController<MagicPhotoActivity> controller = Robolectric.buildActivity(MagicPhotoActivity.class, openComposer(1)).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = controller.get().findViewById(R.id.mViewPager);
        MagicPageLayout page = (MagicPageLayout) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView texts = page.findViewById(R.id.template_texts);
        assertOnScreen(texts);
        assertOnScreen(texts.getChildAt(0));

        // A video picked for the segment shows the trim strip below the picture, its frames side by side.
        File video = File.createTempFile("picked", ".mp4");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 540, 960);
        format.setLong(MediaFormat.KEY_DURATION, 6_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[16]);
        // A finger on the segment's picture opens the media picker.
        Phone.tap(((ViewGroup) ((ViewGroup) page.findViewById(R.id.fl_layer)).getChildAt(0)).getChildAt(0));
        assertEquals(MediaScanActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        ScanConfig.getInstance().resultListener.onResult(Collections.singletonList(Uri.fromFile(video)),
                Collections.singletonList(video.getPath()), Collections.singletonList(true));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = page.findViewById(R.id.rl_video_preview);
        assertOnScreen(strip);
        assertTrue(Phone.bounds(strip).top >= Phone.bounds(page.findViewById(R.id.fl_contain)).bottom);
        assertTrue(strip.getChildCount() > 1 && Phone.bounds(strip.getChildAt(1)).left >= Phone.bounds(strip.getChildAt(0)).right);
        assertOnScreen(strip.getChildAt(0));
        // Dragging the strip to the left chooses a later part of the clip: it starts at 1 s of the 6 s clip.
        Rect frames = Phone.bounds(strip);
        Phone.drag(strip, frames.right - 20, frames.centerY(), frames.left + 20, frames.centerY());
        assertTrue(strip.computeHorizontalScrollOffset() > 0);
        assertEquals("1.00", ((TextView) page.findViewById(R.id.tv_current_time)).getText().toString());

        Phone.tap(texts.getChildAt(0));
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("霓虹", edit.getStringExtra("hit"));
        TemplateTextEditActivity editor = Robolectric.buildActivity(TemplateTextEditActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.editText)).setText("霓虹灯下");
        editor.findViewById(R.id.video_crop_ok).performClick();
        controller.pause().resume();
        assertEquals("霓虹灯下", ((TextView) laidOut(texts, 0).findViewById(R.id.tv_template)).getText().toString());
        // A swipe to the left shows the next page.
        Rect area = Phone.bounds(pager);
        Phone.drag(pager, area.right - 40, area.centerY(), area.left + 40, area.centerY());
        assertEquals(1, pager.getCurrentItem());
        // Two more swipes reach the sceneshot page and select its tile; 街道 chosen there by finger fills that page, and page 1 keeps the clip.
        Phone.drag(pager, area.right - 40, area.centerY(), area.left + 40, area.centerY());
        Phone.drag(pager, area.right - 40, area.centerY(), area.left + 40, area.centerY());
        assertEquals(3, pager.getCurrentItem());
        RecyclerView tiles = controller.get().findViewById(R.id.rv_list);
        assertTrue(tiles.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_select).isSelected());
        MagicPageLayout shotPage = (MagicPageLayout) pager.getAdapter().instantiateItem(pager, 3);
        Phone.tap(((ViewGroup) ((ViewGroup) shotPage.findViewById(R.id.fl_layer)).getChildAt(0)).getChildAt(0));
        RecyclerView shots = controller.get().findViewById(R.id.video_sceneshot_recycler);
        TestBackend.await(() -> shots.getChildCount() == 1);
        Phone.tap(shots.getChildAt(0));
        TestBackend.await(shotPage::isAllReady);
        assertEquals("1.00", ((TextView) page.findViewById(R.id.tv_current_time)).getText().toString());
        assertTrue(page.isAllReady());

        MagicMergeLayout segment = fillSegments(controller.get()).get(0);
        controller.get().findViewById(R.id.video_crop_ok).performClick();
        TestBackend.await(() -> ShadowToast.showedToast("渲染失败"));
        TextView drawn = (TextView) ((ViewGroup) controller.get().findViewById(R.id.fl_widget_containt)).getChildAt(0);
        assertEquals("霓虹灯下", drawn.getText().toString());
        assertFalse(drawn.isShown());
        // The export's progress lies over the screen, its box whole in the vertical template's 9:16.
        View progress = controller.get().findViewById(R.id.sqareProcess);
        assertOnScreen(progress);
        assertEquals(Phone.bounds(progress).width() * 16 / 9, Phone.bounds(progress).height());
        String layer = segment.getMagicNodeGroup().extraNodes.get(0).textureInfo.getPath();
        assertEquals(new File(controller.get().getCacheDir(), "temp"), new File(layer).getParentFile());
    }

    /** Fills 霓虹's three media segments with a photo that the picker hands back and the last with the stand-in's sceneshot. */
    private static List<MagicMergeLayout> fillSegments(MagicPhotoActivity composer) throws Exception {
        File photo = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewPager pager = composer.findViewById(R.id.mViewPager);
        List<MagicMergeLayout> segments = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            MagicPageLayout page = (MagicPageLayout) pager.getAdapter().instantiateItem(pager, i);
            segments.add((MagicMergeLayout) ((ViewGroup) page.findViewById(R.id.fl_layer)).getChildAt(0));
            if (i < 3) {
                pager.setCurrentItem(i, false);
                segments.get(i).getChildAt(0).performClick();
                assertEquals(MediaScanActivity.class.getName(), shadowOf(composer).getNextStartedActivity().getComponent().getClassName());
                ScanConfig.getInstance().resultListener.onResult(Collections.singletonList(Uri.fromFile(photo)),
                        Collections.singletonList(photo.getPath()), Collections.singletonList(false));
            } else {
                laidOut(composer.findViewById(R.id.rv_list), i).performClick();
                RecyclerView shots = composer.findViewById(R.id.video_sceneshot_recycler);
                TestBackend.await(() -> shots.getAdapter().getItemCount() == 1);
                assertEquals("街道", ((TextView) laidOut(shots, 0).findViewById(R.id.sceneshot_name)).getText().toString());
                laidOut(shots, 0).performClick();
            }
            TestBackend.await(page::isAllReady);
        }
        return segments;
    }

    /** The view lies on the 720×1280 screen, with width and height above 0. */
    private static void assertOnScreen(View view) {
        Rect at = Phone.bounds(view);
        assertTrue(view + " at " + at, view.isShown() && at.width() > 0 && at.height() > 0 && new Rect(0, 0, 720, 1280).contains(at));
    }

    private static View laidOut(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** 满意 tapped on the details screen opens the feedback screen with its worded 满意 marked. */
    @Test
    public void satisfiedOpensTheFeedbackWithItMarked() throws Exception {
        ModeDetailsActivity detail = Robolectric.buildActivity(ModeDetailsActivity.class, openDetails(0)).setup().visible().get();
        Phone.tap(detail.findViewById(R.id.video_feedback_statisy));
        Intent feedback = shadowOf(detail).getNextStartedActivity();
        ModeDetailFeedback screen = Robolectric.buildActivity(ModeDetailFeedback.class, feedback).setup().visible().get();
        ImageView satisfied = screen.findViewById(R.id.video_feedback_statisy);
        assertTrue(satisfied.isSelected() && !screen.findViewById(R.id.video_feedback_nosense).isSelected());
        assertOnScreen(satisfied);
        for (int id : new int[]{R.id.video_feedback_statisy, R.id.video_feedback_nosense, R.id.video_feedback_unstatisy}) {
            ImageView rating = screen.findViewById(id);
            assertTrue(rating.getDrawable().getIntrinsicWidth() > 0 && rating.getDrawable().getIntrinsicHeight() > 0);
        }
    }

    private Intent openDetails(int position) throws Exception {
        VideoModeListActivity list = Robolectric.buildActivity(VideoModeListActivity.class).setup().visible().get();
        final RecyclerView grid = list.findViewById(R.id.md_list);
        TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 && laidOut(grid, position) != null);
        laidOut(grid, position).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private Intent openComposer(int position) throws Exception {
        final ModeDetailsActivity detail = Robolectric.buildActivity(ModeDetailsActivity.class, openDetails(position)).setup().get();
        detail.findViewById(R.id.mode_preview_make).performClick();
        TestBackend.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return shadowOf(detail).getNextStartedActivity();
    }
}
