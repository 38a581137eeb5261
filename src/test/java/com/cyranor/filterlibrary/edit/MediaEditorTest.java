/*
 * Robolectric tests for the MediaEditor entry points. The first wires a preview of a registered 4
 * s clip into a TextureFitView and checks the render chain and the view's measured shape. The
 * second saves an edit twice through a shadowed OffscreenVideo and checks that a failed save
 * clears the saved path. Shadow registries filled in a test feed the player and metadata retriever
 * that the code under test creates.
 */
package com.cyranor.filterlibrary.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.cyranor.filterlibrary.edit.offscreen.OffscreenVideo;
import com.cyranor.filterlibrary.edit.pipeline.FilterPipeline;
import com.cyranor.filterlibrary.edit.pipeline.FrameInfo;
import com.cyranor.filterlibrary.edit.render.EditRenderer;
import com.cyranor.filterlibrary.edit.render.VideoRenderer;
import com.cyranor.filterlibrary.edit.view.TextureFitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaEditorTest {

    @Test
    public void previewChainsThePlayerTheEditorsFiltersAndTheVideosShape() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("file:///sdcard/clip.mp4");
        DataSource source = DataSource.toDataSource(context, uri);
        // A MediaInfo of 4000 ms with no preparation delay lets the shadow player prepare this
        // source.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(4000, 0));
        // A 1920x1080 clip turned a quarter shows upright as 1080 wide, 1920 high.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        TextureFitView view = new TextureFitView(context);
        EditRenderer renderer = new EditRenderer(context);

        // The builder chain returns the pipeline it attaches to the view, which the next line
        // checks.
        FilterPipeline session = MediaEditor.openForPreview(uri).setRenderer(renderer).into(view);

        assertSame(session, view.getRenderPipeline());
        assertTrue(session.getRenderer() instanceof VideoRenderer);
        // The chain holds a plain FrameInfo first and then the given renderer, in that order.
        List<FrameInfo> filters = session.getFilters();
        assertEquals(2, filters.size());
        assertEquals(FrameInfo.class, filters.get(0).getClass());
        assertSame(renderer, filters.get(1));
        // With a 900 by 900 cap and an upright 1080:1920 shape, the height takes 900 and the width
        // is 900 × 1080 / 1920 = 506.25, kept as 506.
        view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST));
        assertEquals(506, view.getMeasuredWidth());
        assertEquals(900, view.getMeasuredHeight());
    }

    /**
     * The offscreen GL render and encoding, which the JVM cannot run: it writes the clip's bytes
     * at the path it is given, and fails as the muxer does where that path cannot be written.
     */
    @Implements(OffscreenVideo.class)
    public static class ShadowOffscreenCopy {
        /**
         * Robolectric injects the shadowed instance here, so save can read its fields.
         */
        @RealObject
        OffscreenVideo video;

        @Implementation
        protected String save(String dstPath) throws IOException {
            // Reads the source path from OffscreenVideo's private mVideoPath field. Files.copy
            // throws NoSuchFileException when the target's folder is missing and
            // FileAlreadyExistsException when the target already exists.
            Files.copy(new File((String) ReflectionHelpers.getField(video, "mVideoPath")).toPath(), new File(dstPath).toPath());
            return dstPath;
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the offscreen package, so the shadow can
     * replace save in OffscreenVideo, which is not an Android class.
     */
    @Test
    @Config(shadows = ShadowOffscreenCopy.class, instrumentedPackages = "com.cyranor.filterlibrary.edit.offscreen")
    public void aSaveThatCannotWriteGivesNoSavedPathEvenAfterAnEarlierSave() throws Exception {
        // createTempFile leaves an empty file, which the shadow copies as is; the output sits
        // beside it under a derived name.
        File clip = File.createTempFile("clip", ".mp4");
        File out = new File(clip.getParentFile(), clip.getName() + ".out.mp4");
        // The listener only satisfies save's signature; no callback is checked.
        OffscreenVideo.VideoRenderListener listener = new OffscreenVideo.VideoRenderListener() {
            @Override public void onVideoSizeChanged(int width, int height, int rotation) { }
            @Override public void onVideoRendered(OffscreenVideo video) { }
            @Override public void onTimeUpdated(long time, long duration) { }
            @Override public void onRectChanged(RectF rect, int rotation) { }
        };
        VideoEditBuilder builder = MediaEditor.open(Uri.fromFile(clip));
        builder.save(out.getPath(), listener);
        // After a successful save the builder reports the path it wrote.
        assertEquals(out.getPath(), builder.getSavedPath());

        // The second save goes into a folder that does not exist.
        builder.save(new File(out.getPath() + ".missing", "clip.mp4").getPath(), listener);
        // The failed copy must reset the saved path to null rather than keep the first save's
        // path.
        assertNull(builder.getSavedPath());
    }
}
