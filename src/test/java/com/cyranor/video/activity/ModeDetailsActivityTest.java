package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyranor.scan.activity.MediaScanActivity;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.video.R;
import com.cyranor.video.widget.MagicMergeLayout;
import com.cyranor.video.widget.MagicPageLayout;
import com.jallalix.video.presentation.mine.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModeDetailsActivityTest {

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
        Intent composer = openComposer();
        assertEquals(MagicPhotoActivity.class.getName(), composer.getComponent().getClassName());
        File template = new File(composer.getStringExtra("path"));
        assertTrue(template.isDirectory() && template.list().length > 0);
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET api.videoapp.example /app/v2/template/detail")));
    }

    /**
     * The composer fills each segment with a photo that the picker hands back; "make" renders the
     * MV with those photos as the segments' textures. The stand-in's MV has no video track, so
     * the render writes nothing and the composer reports it instead of opening the editor.
     */
    @Test
    public void composerTakesPickedMediaThenStartsTheRender() throws Exception {
        File photo = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MagicPhotoActivity composer = Robolectric.buildActivity(MagicPhotoActivity.class, openComposer()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = composer.findViewById(R.id.mViewPager);
        List<MagicMergeLayout> segments = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            MagicPageLayout page = (MagicPageLayout) pager.getAdapter().instantiateItem(pager, i);
            segments.add((MagicMergeLayout) ((ViewGroup) page.findViewById(R.id.fl_layer)).getChildAt(0));
            segments.get(i).getChildAt(0).performClick();
            assertEquals(MediaScanActivity.class.getName(), shadowOf(composer).getNextStartedActivity().getComponent().getClassName());
            ScanConfig.getInstance().resultListener.onResult(Collections.singletonList(Uri.fromFile(photo)),
                    Collections.singletonList(photo.getPath()), Collections.singletonList(false));
            TestBackend.await(page::isAllReady);
        }
        assertEquals(3, segments.size());
        composer.findViewById(R.id.video_crop_ok).performClick();
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("渲染失败", ShadowToast.getTextOfLatestToast());
        for (MagicMergeLayout segment : segments) {
            assertTrue(new File(segment.getNodeList().textureInfo.getPath()).isFile());
        }
        assertEquals(null, shadowOf(composer).getNextStartedActivity());
    }

    private Intent openComposer() throws Exception {
        VideoModeListActivity list = Robolectric.buildActivity(VideoModeListActivity.class).setup().visible().get();
        final RecyclerView grid = list.findViewById(R.id.md_list);
        TestBackend.await(() -> {
            if (grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0) {
                return false;
            }
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
            return grid.findViewHolderForAdapterPosition(0) != null;
        });
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();

        final ModeDetailsActivity detail = Robolectric.buildActivity(ModeDetailsActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.mode_preview_make).performClick();
        TestBackend.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return shadowOf(detail).getNextStartedActivity();
    }
}
