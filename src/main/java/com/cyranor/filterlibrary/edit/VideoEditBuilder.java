/*
 * Video form of the editor builder: it records the source URI, optional time segment, mask,
 * playback options and listeners, then drives either a live preview or an offscreen render to a
 * file. For preview, createPipeline builds one VideoRenderer from these settings, and
 * getAspectRatio reads the video size from metadata to size the view. For output, save and its
 * variants build a new OffscreenVideo from the mask, source path, segment and filter list, and
 * store the written path in savedPath.
 */
package com.cyranor.filterlibrary.edit;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.cyranor.filterlibrary.edit.util.NumberParser;
import com.cyranor.filterlibrary.edit.render.MediaPlayerWrapper;
import com.cyranor.filterlibrary.edit.render.VideoPlayer;
import com.cyranor.filterlibrary.edit.render.VideoRenderer;
import com.cyranor.filterlibrary.edit.pipeline.BaseEditor;
import com.cyranor.filterlibrary.edit.pipeline.BaseFilterRender;
import com.cyranor.filterlibrary.edit.pipeline.FilterPipeline;
import com.cyranor.filterlibrary.edit.offscreen.OffscreenVideo;
import com.cyranor.filterlibrary.edit.segment.TimeSegment;
import com.cyranor.filterlibrary.edit.view.PreviewView;
import com.cyranor.filterlibrary.glfilter.mv.bean.MaskType;

import java.io.IOException;
import java.util.HashMap;

public class VideoEditBuilder extends MediaEditor.EditBuilder {


    /**
     * Created on the first createPipeline call and reused afterwards, so settings changed later do
     * not reach it.
     */
    private VideoRenderer renderer;
    private Uri uri;
    private boolean looping = true;
    private MaskType maskType;
    boolean maskInverse;
    /**
     * Passed as both the left and the right volume to the renderer.
     */
    private float scale = 1;
    private VideoPlayer cache = new MediaPlayerWrapper();
    private boolean keepAspect = true;
    private VideoPlayer.OnPreparedListener onPrepareListener;
    private VideoPlayer.OnCompletionListener onFinishListener;
    private VideoPlayer.ErrorListener onErrorListener;
    private TimeSegment clipParams;

    /**
     * Keeps the base rule of no null and no duplicates. setRenderer calls super directly, so
     * this does not recurse.
     */
    @Override
    public MediaEditor.EditBuilder addFilter(BaseEditor filter) {
        return setRenderer(filter);
    }

    /**
     * Path written by the last save or export; null before any save and after one that failed.
     */
    private String savedPath;

    public VideoEditBuilder(Uri uri) {
        this.uri = uri;
    }

    public VideoEditBuilder(Uri uri, TimeSegment clipParams) {
        this.uri = uri;
        this.clipParams = clipParams;
    }

    public VideoEditBuilder setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    /**
     * Only records the mask; save and export read it when they build the OffscreenVideo, and the
     * preview renderer does not use it.
     */
    public VideoEditBuilder render(MaskType type, boolean inverse) {
        maskType = type;
        maskInverse = inverse;
        return this;
    }

    public VideoEditBuilder setOnPreparedListener(VideoPlayer.OnPreparedListener listener) {
        this.onPrepareListener = listener;
        return this;
    }

    public VideoEditBuilder setOnCompletionListener(VideoPlayer.OnCompletionListener listener) {
        this.onFinishListener = listener;
        return this;
    }


    /**
     * Renders the clip offscreen with mask and all filters and writes it to dstPath. The listener
     * gets the OffscreenVideo before saving starts. On IOException the trace is printed and
     * savedPath is cleared, so an earlier save's path is not reported for this one.
     */
    public void save(String dstPath, OffscreenVideo.VideoRenderListener listener) {
        // Only the URI's path is passed, without its scheme, together with the mask and segment as
        // they stand at this call.
        OffscreenVideo offscreenVideo = new OffscreenVideo(maskType, maskInverse, uri.getPath(), clipParams);
        offscreenVideo.setVideoRenderListener(listener);
        try {
            for (BaseEditor filter: filters)
            offscreenVideo.addFilterRender(filter);
            listener.onVideoRendered(offscreenVideo);
            savedPath = offscreenVideo.save(dstPath);
        } catch (IOException e) {
            e.printStackTrace();
            savedPath = null;
        }

    }

    /**
     * Same flow as save, except that speed is handed to the OffscreenVideo before the filters are
     * added.
     */
    public void exportTo(String dstPath, float speed, OffscreenVideo.VideoRenderListener listener) {
        OffscreenVideo offscreenVideo = new OffscreenVideo(maskType, maskInverse, uri.getPath(), clipParams);
        offscreenVideo.setVideoRenderListener(listener);
        offscreenVideo.setSpeex(speed);
        try {
            for (BaseEditor filter: filters)
                offscreenVideo.addFilterRender(filter);
            listener.onVideoRendered(offscreenVideo);
            savedPath = offscreenVideo.save(dstPath);
        } catch (IOException e) {
            e.printStackTrace();
            savedPath = null;
        }

    }

    /**
     * export and outputTo both delegate to save unchanged.
     */
    public void export(String dstPath, OffscreenVideo.VideoRenderListener listener) {
        save(dstPath, listener);
    }

    public void outputTo(String dstPath, OffscreenVideo.VideoRenderListener listener) {
        save(dstPath, listener);
    }

    /** Starts the preview in view, replacing what it showed; returns its pipeline. */
    public FilterPipeline into(PreviewView view) {
        return renderFresh(view);
    }

    public String getSavedPath() {
        return savedPath;
    }

    /**
     * Looping, volume, player and listeners are read only when the renderer is first built, and
     * keepAspect goes to setAutoPlay as it stands. Later calls return the same renderer, so render
     * finds it unchanged and does not release the view's pipeline.
     */
    @Override
    public BaseFilterRender createPipeline(PreviewView view) {
        if (renderer == null) {
            renderer = new VideoRenderer(view.getContext(), view, uri, cache);
            renderer.setAutoPlay(keepAspect);
            renderer.setLooping(looping);
            renderer.setVolume(scale, scale);
            renderer.setOnPreparedListener(onPrepareListener);
            renderer.setOnCompletionListener(onFinishListener);
            renderer.setOnErrorListener(onErrorListener);
        }
        return renderer;
    }

    @Override
    public float getAspectRatio(PreviewView view) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // http and https sources are opened by URL with an empty header map; any other scheme,
            // including none, is opened through the view's context.
            String scheme = uri.getScheme();
            if (scheme != null
                    && (scheme.equals("http")
                    || scheme.equals("https"))) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(view.getContext(), uri);
            }

            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // 旋转 90° 或 270° 时宽高互换
            if (NumberParser.parseInt(rotation) / 90 % 2 != 0) {
                // For a 1920x1080 stream with rotation 90, 90/90 is 1, which is odd, so the ratio
                // is 1080/1920 = 0.5625; at 180 the quotient is 2, even, and 1920/1080 ≈ 1.78 is
                // returned.
                return NumberParser.parseInt(height) * 1f / NumberParser.parseInt(width);
            }
            return NumberParser.parseInt(width) * 1f / NumberParser.parseInt(height);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unreadable source, falls back to a square ratio of 1.
            return 1;
        } finally {
            // An IOException from release is swallowed so it cannot replace the ratio being
            // returned.
            try { retriever.release(); } catch (IOException ignored) { }
        }
    }

    /**
     * Public route into the base addFilter; the cast holds because the base method returns this.
     */
    public VideoEditBuilder setRenderer(BaseEditor filter) {
        return (VideoEditBuilder) super.addFilter(filter);
    }
}
