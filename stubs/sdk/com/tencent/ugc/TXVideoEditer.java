/*
 * Stand-in for the short-video SDK's video editor (com.tencent.ugc.TXVideoEditer, closed LiteAV UGC
 * SDK, served by no registry). No rendering, no encoding: preview calls only keep the play state;
 * processVideo takes thumbnails through the platform's MediaMetadataRetriever; generateVideo
 * copies the source file unchanged to the output path. Listeners are called back on the main
 * thread, as the SDK does.
 */
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TXVideoEditer {
    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXVideoProcessListener {
        void onProcessProgress(float progress);

        void onProcessComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXThumbnailListener {
        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    public interface TXVideoPreviewListener {
        void onPreviewProgress(int timeMs);

        void onPreviewFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String videoPath, bgmPath;
    private TXVideoGenerateListener generateListener;
    private TXVideoProcessListener processListener;
    private TXThumbnailListener thumbnailListener;
    private TXVideoPreviewListener previewListener;
    private TXVideoEditConstants.TXThumbnail thumbnail;
    private long cutStart, cutEnd, playStart, playEnd, bgmStart, bgmEnd;
    private float bgmVolume = 1f, videoVolume = 1f;
    private int bitrate;
    private boolean playing, cancelled;

    public TXVideoEditer(Context context) {
    }

    /** 0, or -100 when the file does not exist. */
    public int setVideoPath(String path) {
        if (path == null || !new File(path).exists()) {
            return -100;
        }
        videoPath = path;
        return 0;
    }

    public void setVideoProcessListener(TXVideoProcessListener l) {
        processListener = l;
    }

    public void setThumbnail(TXVideoEditConstants.TXThumbnail t) {
        thumbnail = t;
    }

    public void setThumbnailListener(TXThumbnailListener l) {
        thumbnailListener = l;
    }

    public void setTXVideoPreviewListener(TXVideoPreviewListener l) {
        previewListener = l;
    }

    public void processVideo() {
        final long duration = TXVideoInfoReader.durationOf(videoPath);
        final int count = thumbnail == null ? 0 : thumbnail.count;
        handler.post(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever r = new MediaMetadataRetriever();
                try {
                    r.setDataSource(videoPath);
                    for (int i = 0; i < count && thumbnailListener != null; i++) {
                        long timeMs = duration * i / count;
                        Bitmap frame = r.getFrameAtTime(timeMs * 1000);
                        if (frame != null && thumbnail.width > 0) {
                            frame = Bitmap.createScaledBitmap(frame, thumbnail.width, thumbnail.height, true);
                        }
                        thumbnailListener.onThumbnail(i, timeMs, frame);
                        if (processListener != null) {
                            processListener.onProcessProgress((i + 1f) / count);
                        }
                    }
                } catch (RuntimeException ignored) {
                    // a file the platform can't read gives no thumbnails
                } finally {
                    try {
                        r.release();
                    } catch (Exception ignored) {
                    }
                }
                if (processListener != null) {
                    processListener.onProcessComplete(result(0, "ok"));
                }
            }
        });
    }

    /**
     * Nothing renders here, while the SDK draws the preview into the given view.
     */
    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
    }

    /**
     * Only the play state changes: no frames render, and no onPreviewProgress or onPreviewFinished
     * follows, as the SDK's playback would give.
     */
    public void startPlayFromTime(long start, long end) {
        playStart = start;
        playEnd = end;
        playing = true;
    }

    /**
     * The time is reported at once but no frame is shown, unlike the SDK.
     */
    public void previewAtTime(long timeMs) {
        playing = false;
        if (previewListener != null) {
            previewListener.onPreviewProgress((int) timeMs);
        }
    }

    public void pausePlay() {
        playing = false;
    }

    public void resumePlay() {
        playing = true;
    }

    public void stopPlay() {
        playing = false;
    }

    /**
     * The cut range is kept but not applied, and generateVideo also ignores the bitrate, the
     * resolution and the music settings, while the SDK encodes with them.
     */
    public void setCutFromTime(long start, long end) {
        cutStart = start;
        cutEnd = end;
    }

    public void setVideoBitrate(int b) {
        bitrate = b;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener l) {
        generateListener = l;
    }

    /** Copies the source to outputPath, with no re-encoding. */
    public void generateVideo(int resolution, final String outputPath) {
        cancelled = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                TXVideoEditConstants.TXGenerateResult res;
                try {
                    copy(videoPath, outputPath);
                    if (generateListener != null) {
                        // Progress comes only once, at 1, after the copy, while the SDK reports it
                        // as encoding goes.
                        generateListener.onGenerateProgress(1f);
                    }
                    res = result(TXVideoEditConstants.GENERATE_RESULT_OK, "ok");
                } catch (IOException | RuntimeException e) {
                    res = result(TXVideoEditConstants.GENERATE_RESULT_FAILED, "生成失败：" + e.getMessage());
                }
                if (generateListener != null) {
                    generateListener.onGenerateComplete(res);
                }
            }
        });
    }

    private static void copy(String from, String to) throws IOException {
        new File(to).getParentFile().mkdirs();
        byte[] buf = new byte[8192];
        try (InputStream is = new FileInputStream(from); OutputStream os = new FileOutputStream(to)) {
            for (int n; (n = is.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
        }
    }

    private static TXVideoEditConstants.TXGenerateResult result(int code, String msg) {
        TXVideoEditConstants.TXGenerateResult r = new TXVideoEditConstants.TXGenerateResult();
        r.retCode = code;
        r.descMsg = msg;
        return r;
    }

    /**
     * Cancelling takes effect only before the posted copy starts; once the copy runs, it goes on
     * to the end, while the SDK stops a running generation.
     */
    public void cancel() {
        cancelled = true;
    }

    public void release() {
        cancel();
        generateListener = null;
        processListener = null;
        thumbnailListener = null;
        previewListener = null;
    }

    /** 0, or -1 when the music file does not exist; null clears the music. */
    public int setBGM(String path) {
        if (path != null && !new File(path).exists()) {
            return -1;
        }
        bgmPath = path;
        return 0;
    }

    public void setBGMStartTime(long start, long end) {
        bgmStart = start;
        bgmEnd = end;
    }

    public void setBGMVolume(float v) {
        bgmVolume = v;
    }

    public void setVideoVolume(float v) {
        videoVolume = v;
    }
}
