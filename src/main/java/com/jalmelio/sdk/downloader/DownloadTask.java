/*
 * Extends Task with the reason a download was paused and with a list of ResultReceivers that hear
 * its progress, error and finish events. The list is changed and iterated only while holding the
 * list's own monitor. getReceivers is the exception: it returns the list object itself without
 * locking.
 */
package com.jalmelio.sdk.downloader;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.jalmelio.sdk.downloader.core.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a download task.
 * This class is serializable.
 */
public class DownloadTask extends Task {

    /**
     * The list object is never replaced, so it can serve as the lock for every change and
     * notification.
     */
    private List<ResultReceiver> receivers = new ArrayList<>();

    //@formatter:off
    private PauseType pauseType;                    //Why pause?
    /**
     * Null until first set; DownloadManager sets MANUAL, AUTO, ERROR or NULL.
     */
    PauseType getPauseType() { return pauseType; }
    void setPauseType(PauseType pauseType) { this.pauseType = pauseType; }
    //@formatter:on

    /**
     * @param receiver Replaces all current receivers.
     */
    void setReceiver(ResultReceiver receiver) {
        synchronized (receivers) {
            this.receivers.clear();
            this.receivers.add(receiver);
        }
    }

    /**
     * Clears, then copies all given receivers; DownloadManager uses it to hand a re-added task's
     * receivers to the existing one.
     */
    public void setReceivers(List<ResultReceiver> receivers) {
        synchronized (this.receivers) {
            this.receivers.clear();
            this.receivers.addAll(receivers);
        }
    }

    public List<ResultReceiver> getReceivers() {
        return receivers;
    }

    void notifyProgress(long progressSize, long totalSize) {
        synchronized (receivers) {
            for (ResultReceiver receiver : receivers) {
                Bundle resultData = new Bundle();
                resultData.putLong("progressSize", progressSize);
                resultData.putLong("totalSize", totalSize);
                // Each receiver gets its own Bundle with code 2 and both sizes.
                receiver.send(2, resultData);
            }
        }
    }

    void notifyError(int code, String message) {
        synchronized (receivers) {
            for (ResultReceiver receiver : receivers) {
                Bundle resultData = new Bundle();
                resultData.putInt("code", code);
                resultData.putString("message", message);
                // Errors go out as code 4 with the numeric code and message.
                receiver.send(4, resultData);
            }
        }
    }

    void notifyFinished() {
        synchronized (receivers) {
            for (ResultReceiver receiver : receivers) {
                receiver.send(3, null);
            }
            // After the finish notice the list is emptied, so later events reach no one unless new
            // receivers are set.
            receivers.clear();
        }
    }
}
