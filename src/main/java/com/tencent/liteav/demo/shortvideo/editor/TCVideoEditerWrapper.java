/*
 * A process-wide singleton that carries editing state between screens. setEditer makes the wrapper
 * the editer's preview listener, so preview progress and finish events reach each added wrapper
 * listener. clear detaches it and resets the video info, thumbnails, cut range and reverse flag.
 * Cut times are in milliseconds, since the cutter derives them from the video duration and shows
 * them divided by 1000.
 */
package com.tencent.liteav.demo.shortvideo.editor;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the editer, the video info, thumbnails and cut range shared by the pre-processor and the
 * editor screen. It is the editer's preview listener and hands the preview callbacks on to every
 * registered wrapper listener.
 */
public class TCVideoEditerWrapper implements TXVideoEditer.TXVideoPreviewListener {

    public interface TXVideoPreviewListenerWrapper {
        void onPreviewProgressWrapper(int timeMs);

        void onPreviewFinishedWrapper();
    }

    private static final TCVideoEditerWrapper sInstance = new TCVideoEditerWrapper();

    private final List<TXVideoPreviewListenerWrapper> mListeners = new ArrayList<>();
    /**
     * A TreeMap keeps the thumbnails sorted by time, and a second bitmap for the same time
     * replaces the first.
     */
    private final Map<Long, Bitmap> mThumbnails = new TreeMap<>();
    private TXVideoEditer mEditer;
    private TXVideoEditConstants.TXVideoInfo mVideoInfo;
    private long mCutterStartTime, mCutterEndTime;
    private boolean mReverse;

    public static TCVideoEditerWrapper getInstance() {
        return sInstance;
    }

    public TXVideoEditer getEditer() {
        return mEditer;
    }

    /**
     * Passing null drops the reference but leaves the old editer still pointing at this wrapper;
     * only clear() detaches it.
     */
    public void setEditer(TXVideoEditer editer) {
        mEditer = editer;
        if (editer != null) {
            editer.setTXVideoPreviewListener(this);
        }
    }

    public TXVideoEditConstants.TXVideoInfo getTXVideoInfo() {
        return mVideoInfo;
    }

    public void setTXVideoInfo(TXVideoEditConstants.TXVideoInfo info) {
        mVideoInfo = info;
    }

    public void setCutterStartTime(long startTime, long endTime) {
        mCutterStartTime = startTime;
        mCutterEndTime = endTime;
    }

    public long getCutterStartTime() {
        return mCutterStartTime;
    }

    public long getCutterEndTime() {
        return mCutterEndTime;
    }

    public boolean isReverse() {
        return mReverse;
    }

    public void setReverse(boolean reverse) {
        mReverse = reverse;
    }

    public void addThumbnailBitmap(long timeMs, Bitmap bitmap) {
        if (bitmap != null) {
            mThumbnails.put(timeMs, bitmap);
        }
    }

    public List<Bitmap> getAllThumbnails() {
        // A copy is returned, so callers can hold it while thumbnails are added or cleared.
        return new ArrayList<>(mThumbnails.values());
    }

    public void addTXVideoPreviewListenerWrapper(TXVideoPreviewListenerWrapper l) {
        // The contains check keeps one listener from being called twice per event.
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeTXVideoPreviewListenerWrapper(TXVideoPreviewListenerWrapper l) {
        mListeners.remove(l);
    }

    /** Forgets the video: editer, info, thumbnails and cut range. */
    public void clear() {
        if (mEditer != null) {
            // The editer is detached before it is dropped, so later callbacks from it no longer
            // reach the listeners.
            mEditer.setTXVideoPreviewListener(null);
        }
        mEditer = null;
        mVideoInfo = null;
        mThumbnails.clear();
        mCutterStartTime = mCutterEndTime = 0;
        mReverse = false;
    }

    @Override
    public void onPreviewProgress(int timeMs) {
        // Iterating a copy lets a listener remove itself during the callback without a
        // ConcurrentModificationException.
        for (TXVideoPreviewListenerWrapper l : new ArrayList<>(mListeners)) {
            l.onPreviewProgressWrapper(timeMs);
        }
    }

    @Override
    public void onPreviewFinished() {
        for (TXVideoPreviewListenerWrapper l : new ArrayList<>(mListeners)) {
            l.onPreviewFinishedWrapper();
        }
    }
}
