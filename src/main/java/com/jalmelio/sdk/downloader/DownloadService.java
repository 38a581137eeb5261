/*
 * Receives command intents one at a time on the IntentService worker thread and forwards each
 * recognized action to the DownloadManager singleton. It first reads the task id, the serialized
 * task or a ResultReceiver from the intent extras. Intents with no action or an unknown action are
 * ignored. Subclasses can supply a DownloadListener through createRequest to intercept task events
 * before they reach the task's receivers.
 */
package com.jalmelio.sdk.downloader;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jalmelio.sdk.downloader.listener.DownloadListener;
import com.jalmelio.sdk.downloader.utils.DownloadLogger;

/**
 * Manage downloading tasks.
 * <ul>
 * <li>Add task</li>
 * <li>Pause task</li>
 * <li>Resume task</li>
 * <li>Cancel task</li>
 * <li>Query task state</li>
 * </ul>
 */
public class DownloadService extends IntentService {
    private static final String TAG = DownloadService.class.getName();

    public DownloadService() {
        // Names the IntentService worker thread.
        super("DownloadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DownloadLogger.d(TAG, "onHandleIntent()");
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // These action strings must match the ones senders use; NetworkReceiver, for instance,
        // sends action_resume_task_auto_stopped.
        switch (action) {
            case "action_add_task":
                addTask(intent);
                break;
            case "action_pause_task":
                pauseTask(intent);
                break;
            case "action_resume_task_manual_stopped":
                resumeManualStoppedTask(intent);
                break;
            case "action_resume_task_auto_stopped":
                resumeAutoStoppedTasks();
                break;
            case "action_cancel_task":
                cancelTask(intent);
                break;
            case "action_query_task_state":
                queryTaskState(intent);
                break;
            case "action_update_download_receiver":
                updateReceiver(intent);
                break;
            default:
                break;
        }
    }

    private void addTask(Intent intent) {
        DownloadLogger.d(TAG, "addTask()");
        DownloadTask task = (DownloadTask) intent.getSerializableExtra("task");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        // The intent's receiver becomes the task's only receiver; if the id already exists, the
        // manager copies this receiver list onto the existing task.
        task.setReceiver(receiver);
        // Whatever createRequest returns becomes the listener that may consume progress, error and
        // finish events for this task.
        DownloadManager.getInstance().addTask(task, createRequest(task));
    }

    private void pauseTask(Intent intent) {
        DownloadLogger.d(TAG, "pauseTask()");
        String id = intent.getStringExtra("id");
        DownloadManager.getInstance().pauseTask(id);
    }

    private void resumeManualStoppedTask(Intent intent) {
        DownloadLogger.d(TAG, "resumeTaskManualStopped()");
        String id = intent.getStringExtra("id");
        DownloadManager.getInstance().resumeManualStoppedTask(id);
    }

    private void resumeAutoStoppedTasks() {
        DownloadLogger.d(TAG, "resumeTaskAutoStopped()");
        DownloadManager.getInstance().resumeAutoStoppedTasks();
    }

    private void cancelTask(Intent intent) {
        DownloadLogger.d(TAG, "cancelTask()");
        String id = intent.getStringExtra("id");
        DownloadManager.getInstance().cancelTask(id);
    }

    private void queryTaskState(Intent intent) {
        DownloadLogger.d(TAG, "queryTaskState()");
        String id = intent.getStringExtra("id");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        // The state reply goes to this receiver, not to the receivers stored on the task.
        DownloadManager.getInstance().queryTaskState(id, receiver);
    }

    private void updateReceiver(Intent intent) {
        DownloadLogger.d(TAG, "updateDownloadReceiver()");
        String id = intent.getStringExtra("id");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        // A null receiver is ignored by the manager, leaving the existing receivers in place.
        DownloadManager.getInstance().updateReceiver(id, receiver);
    }

    /**
     * Returns the listener for the given task; none by default.
     * This method can be overridden by subclass.
     *
     * @param task The DownloadTask
     * @return DownloadListener, or null
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    protected DownloadListener createRequest(DownloadTask task) {
        // With null, every progress, error and finish event falls through to the task's receivers.
        return null;
    }
}
