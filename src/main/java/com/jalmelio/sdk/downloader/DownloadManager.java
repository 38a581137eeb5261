/*
 * Keeps every download TaskHolder in one of three priority-sorted queues (running, pending and
 * paused) and moves holders between them in response to service requests and to callbacks from the
 * holders themselves. addTask wraps each new task in a holder whose TaskListener reacts to
 * progress, pause, resume, cancel, error and finish. It moves the holder, sets the task's
 * PauseType, reports to the optional DownloadListener or to the task's receivers, and calls
 * dispatchTasks. dispatchTasks promotes pending holders in priority order while the running queue
 * is below the configured limit, but the manual and auto resume paths start holders directly. Each
 * queue has its own monitor, and dispatchTasks nests the pending and paused locks inside the
 * running lock.
 */
package com.jalmelio.sdk.downloader;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;

import com.jalmelio.sdk.downloader.listener.DownloadListener;
import com.jalmelio.sdk.downloader.utils.DownloadLogger;
import com.jalmelio.sdk.downloader.utils.NetworkUtil;
import com.jalmelio.sdk.downloader.core.Task;
import com.jalmelio.sdk.downloader.core.TaskHolder;
import com.jalmelio.sdk.downloader.core.TaskListener;
import com.jalmelio.sdk.downloader.core.TaskState;
import com.jalmelio.sdk.statistics.Statistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Used by DownloadService.
 * This class does many actual operations of task management.
 */
class DownloadManager {

    private static final String TAG = "com.jalmelio.sdk.downloader.DownloadManager";

    /**
     * Every transition in this class adds a holder to one queue and removes it from the other two,
     * so findTask finds a holder in at most one place.
     */
    private final TaskQueue runningQueue = new TaskQueue();
    private final TaskQueue pendingQueue = new TaskQueue();
    private final TaskQueue pausedQueue = new TaskQueue();

    private static DownloadManager instance;

    /**
     * Lazily creates the single manager on first call; the inner null check keeps two threads that
     * both passed the outer check from each creating one.
     */
    static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        // The status-dumping thread exists only if debug mode is on when the singleton is built,
        // and it loops for the life of the process.
        if (DownloadConfig.isDebug()) {
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        synchronized (runningQueue) {
                            runningQueue.printStatus("RUNNING LIST");
                        }
                        synchronized (pendingQueue) {
                            pendingQueue.printStatus("PENDING LIST");
                        }
                        synchronized (pausedQueue) {
                            pausedQueue.printStatus("PAUSED  LIST");
                        }
                        // Dumps all three queues roughly every 10 seconds, taking each queue's
                        // lock only while printing it.
                        SystemClock.sleep(10 * 1000);
                    }
                }
            }.start();
        }
    }

    //Adds a task, or restarts it if it already exists.
    //A new holder gets a listener that moves it between the queues, sets the pause type,
    //calls the DownloadListener or the receivers, dispatches tasks and registers NetworkReceiver.
    @SuppressWarnings("deprecation")
    void addTask(final DownloadTask task, final DownloadListener listener) {
        DownloadLogger.d(TAG, "addTask()");

        //Send add task statistics
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("url",task.getUrl());
        Statistics.onEvent("Downloader_AddTask_WX",map);

        // Finished and cancelled holders have been removed from every queue, so re-adding such an
        // id builds a new holder instead of reaching this branch.
        TaskHolder existedHolder = findTask(task.getId());
        //If task already exist, restart it.
        if (existedHolder != null) {
            Task existedTask = existedHolder.getTask();
            // Only paused, failed or cancelled tasks are re-queued; a pending or running task
            // keeps its place and only gets the new receivers.
            if (existedTask.getState().equals(TaskState.PAUSED) || existedTask.getState().equals(TaskState.ERROR)
                    || existedTask.getState().equals(TaskState.CANCELED)) {
                existedTask.setState(TaskState.PENDING);
                synchronized (runningQueue) {
                    runningQueue.remove(existedHolder);
                }
                synchronized (pausedQueue) {
                    pausedQueue.remove(existedHolder);
                }
                synchronized (pendingQueue) {
                    pendingQueue.addSorted(existedHolder);
                }
                dispatchTasks();
            }
            ((DownloadTask) existedTask).setReceivers(task.getReceivers());
            // The passed task object is never queued here; it only donates its receivers to the
            // existing task.
            return;
        }

        //Create new Holder, add listener.
        final TaskHolder holder = new TaskHolder(task);
        holder.setListener(new TaskListener() {
            @Override
            public void onProgress(long progressSize, long totalSize) {
                // A DownloadListener that returns true consumes the event; with no listener or a
                // false return, the receivers get it.
                if (listener == null ? true : !listener.onProgress(progressSize, totalSize)) {
                    task.notifyProgress(progressSize, totalSize);
                }
            }

            @Override
            public void onPause() {
                DownloadLogger.d(TAG, "TaskListener->onPause()");
                // A paused holder no longer occupies a running slot, so another pending task may
                // start.
                dispatchTasks();
            }

            @Override
            public void onResume() {
                // Clears the pause reason so the task is no longer treated as manually,
                // automatically or error-paused.
                DownloadLogger.d(TAG, "TaskListener->onResume()");
                ((DownloadTask) holder.getTask()).setPauseType(PauseType.NULL);
            }

            @Override
            public void onCancel() {
                DownloadLogger.d(TAG, "TaskListener->onCancel()");
                dispatchTasks();
            }

            @Override
            public void onError(int code, String message, String url, boolean ex) {
                DownloadLogger.d(TAG, "TaskListener->onError() code: " + code + "\tmessage: " + message);

                //Send download error statistics
                LinkedHashMap<String,String> map = new LinkedHashMap<>();
                map.put("url",task.getUrl());
                map.put("error",message);
                map.put("trace",url);
                Statistics.onEvent("Downloader_Error_WX",map);

                //Pause the failed task and move it to the paused list.
                holder.pause();

                // The failed holder is parked in the paused queue so it stops counting toward the
                // concurrency limit and can be resumed later.
                synchronized (runningQueue) {
                    runningQueue.remove(holder);
                }
                synchronized (pausedQueue) {
                    pausedQueue.addSorted(holder);
                }
                synchronized (pendingQueue) {
                    pendingQueue.remove(holder);
                }
                boolean networkConnected = NetworkUtil.isNetworkConnected();
                // An error with the ex flag set while offline is treated as a network drop and
                // resumed automatically; any other error is reported.
                if (ex && !networkConnected) {
                    // Since the network disconnected, set pause type AUTO, and register NetworkReceiver,
                    // which resumes the task once the network is back.
                    ((DownloadTask) holder.getTask()).setPauseType(PauseType.AUTO);
                    NetworkReceiver.start();
                } else {
                    // Since some other problems occurred, set the pause type ERROR.
                    ((DownloadTask) holder.getTask()).setPauseType(PauseType.ERROR);
                    // In the auto-pause branch no error is reported to the listener or receivers,
                    // because the task is expected to resume.
                    if (listener == null ? true : !listener.onError(code, message)) {
                        task.notifyError(code, message);
                    }
                }
                // While offline, no pending task is started, since the network is still down.
                if (networkConnected) {
                    dispatchTasks();
                }
            }

            @Override
            public void onFinish() {
                DownloadLogger.d(TAG, "TaskListener->onFinish()");

                //Send download success statistics
                LinkedHashMap<String,String> map = new LinkedHashMap<>();
                map.put("url",task.getUrl());
                Statistics.onEvent("Downloader_Success_WX",map);

                // Removing the holder from all three queues makes the id unknown to findTask and
                // queryTaskState afterwards.
                synchronized (runningQueue) {
                    runningQueue.remove(holder);
                }
                synchronized (pausedQueue) {
                    pausedQueue.remove(holder);
                }
                synchronized (pendingQueue) {
                    pendingQueue.remove(holder);
                }
                if (listener == null ? true : !listener.onFinish()) {
                    task.notifyFinished();
                }
                // The finished task frees a running slot for the next pending holder.
                dispatchTasks();
            }
        });

        //Add to Pending List, then dispatch tasks.
        synchronized (pendingQueue) {
            // addSorted re-sorts by ascending priority, so a holder with a smaller priority value
            // is dispatched earlier.
            pendingQueue.addSorted(holder);
        }
        dispatchTasks();
    }

    //Remove both from running and pending lists, add to paused list, then pause it.
    void pauseTask(String id) {
        DownloadLogger.d(TAG, "pauseTask() id: " + id);
        // An unknown id is ignored; otherwise the holder is moved to the paused queue before it is
        // paused.
        TaskHolder holder = findTask(id);
        if (holder != null) {
            synchronized (runningQueue) {
                runningQueue.remove(holder);
            }
            synchronized (pausedQueue) {
                pausedQueue.addSorted(holder);
            }
            synchronized (pendingQueue) {
                pendingQueue.remove(holder);
            }
            holder.pause();
            ((DownloadTask) holder.getTask()).setPauseType(PauseType.MANUAL);
        }
    }

    /**
     * Put a task into Running List directly, without checking the concurrency limit.
     * It's an user-dominated operation.
     */
    void resumeManualStoppedTask(String id) {
        DownloadLogger.d(TAG, "resumeTaskManualStopped() id: " + id);
        // Unlike dispatchTasks, this adds to the running queue even when it is already full.
        TaskHolder holder = findTask(id);
        if (holder != null) {
            synchronized (runningQueue) {
                runningQueue.addSorted(holder);
            }
            synchronized (pausedQueue) {
                pausedQueue.remove(holder);
            }
            synchronized (pendingQueue) {
                pendingQueue.remove(holder);
            }
            holder.start();
        }
    }

    void resumeAutoStoppedTasks() {
        DownloadLogger.d(TAG, "resumeTaskAutoStopped()");

        // Matches are collected first so that pausedQueue is not modified while its iterator is in
        // use.
        List<TaskHolder> holders = new ArrayList<TaskHolder>();
        synchronized (pausedQueue) {
            for (Iterator<TaskHolder> iterator = pausedQueue.iterator(); iterator.hasNext(); ) {
                TaskHolder holder = iterator.next();
                DownloadTask task = (DownloadTask) holder.getTask();
                if (PauseType.AUTO.equals(task.getPauseType())) {
                    holders.add(holder);
                }
            }
        }
        Log.d(TAG, "resumeTaskAutoStopped() size: " + holders.size());
        //Move the auto-stopped tasks into the running queue and start them.
        for (TaskHolder holder : holders) {
            // Each auto-paused holder is started regardless of the concurrency limit.
            synchronized (runningQueue) {
                runningQueue.addSorted(holder);
            }
            synchronized (pausedQueue) {
                pausedQueue.remove(holder);
            }
            synchronized (pendingQueue) {
                pendingQueue.remove(holder);
            }
            holder.start();
        }
        // If resumed tasks did not fill the limit, remaining slots go to pending holders.
        dispatchTasks();
    }

    //Remove the holder from the running, pending and paused lists, then cancel it.
    void cancelTask(String id) {
        DownloadLogger.d(TAG, "cancelTask() id: " + id);
        // Removes the holder from every queue before cancelling, so its onCancel dispatch sees the
        // freed slot.
        TaskHolder holder = findTask(id);
        if (holder != null) {
            synchronized (runningQueue) {
                runningQueue.remove(holder);
            }
            synchronized (pendingQueue) {
                pendingQueue.remove(holder);
            }
            synchronized (pausedQueue) {
                pausedQueue.remove(holder);
            }
            holder.cancel();
        }
    }

    /**
     * Replies through the given receiver: 1 pending, 2 running, 3 paused, 4 error, 5 finished, 6
     * cancelled, 7 unknown id; except for 7, the bundle carries progressSize and totalSize.
     */
    void queryTaskState(String id, ResultReceiver receiver) {
        DownloadLogger.d(TAG, "queryTaskState() id: " + id);
        TaskHolder holder = findTask(id);
        if (holder == null) {
            DownloadLogger.d(TAG, "queryTaskState() id: " + id + "  status: NOT_EXIST");
            // An unknown id, including a finished or cancelled one, gets code 7 with no bundle.
            receiver.send(7, null);
        } else {
            Task task = holder.getTask();
            Bundle resultData = new Bundle();
            resultData.putLong("progressSize", task.getProgressSize());
            resultData.putLong("totalSize", task.getTotalSize());
            switch (task.getState()) {
                case PENDING:
                    DownloadLogger.d(TAG, "queryTaskState() id: " + id + "  status: PENDING");
                    receiver.send(1, resultData);
                    break;
                case RUNNING:
                    DownloadLogger.d(TAG, "queryTaskState() id: " + id + "  status: RUNNING");
                    receiver.send(2, resultData);
                    break;
                case PAUSED:
                    DownloadLogger.d(TAG, "queryTaskState() id: " + id + "  status: PAUSED");
                    receiver.send(3, resultData);
                    break;
                case ERROR:
                    DownloadLogger.d(TAG, "queryTaskState() id: " + id + "  status: ERROR");
                    receiver.send(4, resultData);
                    break;
                case CANCELED:
                    DownloadLogger.d(TAG, "queryTaskState() id: " + id + "  status: CANCELED");
                    receiver.send(6, resultData);
                    break;
                case FINISHED:
                    DownloadLogger.d(TAG, "queryTaskState() id: " + id + "  status: FINISHED");
                    receiver.send(5, resultData);
                    break;
                default:
                    break;
            }
        }
    }

    void updateReceiver(String id, ResultReceiver receiver) {
        DownloadLogger.d(TAG, "updateDownloadReceiver() id: " + id);
        TaskHolder holder = findTask(id);
        // A null receiver leaves the task's current receivers as they are; otherwise it replaces
        // all of them.
        if (holder != null && receiver != null) {
            ((DownloadTask) holder.getTask()).setReceiver(receiver);
        }
    }

    /**
     * Searches running, then pending, then paused, and returns the first match or null; each queue
     * is locked only while it is searched.
     */
    private TaskHolder findTask(String id) {
        TaskHolder holder;
        synchronized (runningQueue) {
            holder = runningQueue.findTask(id);
        }
        if (holder == null) {
            synchronized (pendingQueue) {
                holder = pendingQueue.findTask(id);
            }
        }
        if (holder == null) {
            synchronized (pausedQueue) {
                holder = pausedQueue.findTask(id);
            }
        }
        return holder;
    }

    /**
     * If running number less than max concurrent, dispatch.
     * Pick up the first TaskHolder from pending list, add to running list,
     * then call start().
     */
    private synchronized void dispatchTasks() {
        DownloadLogger.d(TAG, "dispatchTask()");
        synchronized (runningQueue) {
            // For example, with a limit of 3, one running and four pending holders, two loop
            // passes move the two lowest-priority-value pending holders into running and start
            // them.
            while (runningQueue.size() < DownloadConfig.getMaxConcurrent()) {
                TaskHolder holder;
                synchronized (pendingQueue) {
                    // The head of the ascending-sorted pending queue is the holder with the
                    // smallest priority value; an empty queue yields null.
                    holder = (TaskHolder) pendingQueue.peek();
                }
                if (holder == null) {
                    DownloadLogger.d(TAG, "dispatchTask() no more tasks");
                    break;
                }
                runningQueue.addSorted(holder);
                synchronized (pausedQueue) {
                    pausedQueue.remove(holder);
                }
                synchronized (pendingQueue) {
                    pendingQueue.remove(holder);
                }
                // Queue membership is updated before start, so callbacks fired by start see the
                // holder already in the running queue.
                holder.start();
            }
        }
    }
}
