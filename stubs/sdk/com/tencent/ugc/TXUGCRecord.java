/*
 * Stand-in for the short-video SDK's camera recorder (com.tencent.ugc.TXUGCRecord, closed LiteAV
 * UGC SDK, served by no registry). No camera, no encoding: it keeps the record state and the
 * parts list, times each part by the clock, reports progress every 100 ms, and on stop joins the
 * part files (empty, as nothing is captured) into the output file and reports completion.
 */
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TXUGCRecord {
    private static TXUGCRecord sInstance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private TXRecordCommon.ITXVideoRecordListener listener;
    private TXRecordCommon.TXUGCCustomConfig config;
    private String videoPath, partsDir, coverPath, bgmPath;
    private long partStart = -1;
    private boolean recording, bgmPlaying, front, torch;

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TXUGCRecord();
        }
        return sInstance;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener l) {
        listener = l;
    }

    public void setVideoProcessListener(Object l) {
    }

    public void setHomeOrientation(int orientation) {
    }

    public void setRenderRotation(int rotation) {
    }

    /**
     * Speed and aspect ratio are ignored here, while the SDK records with them.
     */
    public void setRecordSpeed(int speed) {
    }

    public void setAspectRatio(int ratio) {
    }

    /**
     * The view is ignored and no camera opens, unlike the SDK, which renders the camera preview
     * into it.
     */
    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig c, TXCloudVideoView view) {
        config = c;
        front = c.isFront;
        return 0;
    }

    public void stopCameraPreview() {
        config = null;
    }

    /**
     * Beauty, face-shape, filter, green-screen and motion settings have no effect here, while the
     * SDK applies them to the preview and the recording.
     */
    public void setBeautyDepth(int style, int beauty, int white, int ruddy) {
    }

    public void setFaceScaleLevel(int level) {
    }

    public void setEyeScaleLevel(int level) {
    }

    public void setFaceShortLevel(int level) {
    }

    public void setFaceVLevel(int level) {
    }

    public void setChinLevel(int level) {
    }

    public void setNoseSlimLevel(int level) {
    }

    public void setFilter(Bitmap bmp) {
    }

    public void setGreenScreenFile(String path, boolean loop) {
    }

    public void setMotionTmpl(String path) {
    }

    /** 0 started, -1 a recording is running, -2 empty path, -4 no preview yet. */
    public int startRecord(String video, String parts, String cover) {
        if (recording) {
            return -1;
        }
        if (TextUtils.isEmpty(video)) {
            return -2;
        }
        if (config == null) {
            return -4;
        }
        videoPath = video;
        partsDir = parts;
        coverPath = cover;
        recording = true;
        startPart();
        return 0;
    }

    public int resumeRecord() {
        if (!recording || config == null) {
            return -4;
        }
        if (partStart >= 0) {
            return -1;
        }
        startPart();
        return 0;
    }

    public int pauseRecord() {
        if (endPart() && listener != null) {
            listener.onRecordEvent(TXRecordCommon.EVT_ID_PAUSE, new Bundle());
        }
        return 0;
    }

    public int stopRecord() {
        endPart();
        recording = false;
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.videoPath = videoPath;
        result.coverPath = coverPath;
        try {
            if (partsManager.getPartsPathList().isEmpty()) {
                throw new IOException("no record part");
            }
            joinParts();
        } catch (IOException e) {
            result.retCode = -1;
            result.descMsg = e.getMessage();
        }
        if (listener != null) {
            listener.onRecordComplete(result);
        }
        return 0;
    }

    private void startPart() {
        partStart = SystemClock.uptimeMillis();
        handler.postDelayed(tick, 100);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (partStart < 0) {
                return;
            }
            long total = partsManager.getDuration() + SystemClock.uptimeMillis() - partStart;
            if (listener != null) {
                listener.onRecordProgress(total);
            }
            if (config != null && config.maxDuration > 0 && total >= config.maxDuration) {
                stopRecord();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    private boolean endPart() {
        if (partStart < 0) {
            return false;
        }
        handler.removeCallbacks(tick);
        long duration = SystemClock.uptimeMillis() - partStart;
        partStart = -1;
        File dir = new File(partsDir == null ? new File(videoPath).getParent() : partsDir);
        dir.mkdirs();
        File part = new File(dir, "part" + partsManager.getPartsPathList().size() + "_" + System.currentTimeMillis() + ".mp4");
        try {
            part.createNewFile();
        } catch (IOException ignored) {
        }
        partsManager.addPart(part.getPath(), duration);
        return true;
    }

    private void joinParts() throws IOException {
        File out = new File(videoPath);
        out.getParentFile().mkdirs();
        byte[] buf = new byte[8192];
        try (OutputStream os = new FileOutputStream(out)) {
            for (String p : partsManager.getPartsPathList()) {
                try (InputStream is = new FileInputStream(p)) {
                    for (int n; (n = is.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }

    /** Returns the music's duration in ms. */
    public int setBGM(String path) {
        bgmPath = path;
        return getMusicDuration(path);
    }

    public int getMusicDuration(String path) {
        return (int) TXVideoInfoReader.durationOf(path);
    }

    /**
     * No music plays here, unlike the SDK; the return value only tells whether a music path was
     * set.
     */
    public boolean playBGMFromTime(int start, int end) {
        bgmPlaying = bgmPath != null;
        return bgmPlaying;
    }

    public boolean pauseBGM() {
        bgmPlaying = false;
        return true;
    }

    public boolean resumeBGM() {
        bgmPlaying = bgmPath != null;
        return bgmPlaying;
    }

    public boolean stopBGM() {
        bgmPlaying = false;
        return true;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    /**
     * Only the flag changes; the SDK switches the camera itself.
     */
    public void switchCamera(boolean isFront) {
        front = isFront;
    }

    /**
     * This always returns true, as no camera is touched, while the SDK reports whether the torch
     * could be set.
     */
    public boolean toggleTorch(boolean on) {
        torch = on;
        return true;
    }

    /**
     * No zoom is offered here, while the SDK gives the camera's maximum zoom.
     */
    public int getMaxZoom() {
        return 0;
    }

    public boolean setZoom(int value) {
        return false;
    }

    public void release() {
        handler.removeCallbacks(tick);
        partStart = -1;
        recording = false;
        listener = null;
        config = null;
    }
}
