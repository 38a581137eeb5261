/*
 * Manages three lists held as static fields on DownloadService: waiting, downloading and paused
 * tasks, each matched by the fileId of its FileEntity. Lookups read these lists, while removals
 * and addToQueue change them in place. nextTask moves one waiting task into the downloading list
 * when fewer than three are running, preferring higher priorities. Apart from the singleton
 * instance the class holds no state, so every caller works on the same lists.
 */
package com.jalmelio.downloader.control;

import android.text.TextUtils;

import com.jalmelio.downloader.DownloadService;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownloadTask;
import com.jalmelio.downloader.entity.Priority;
import com.jalmelio.downloader.util.Logger;

import java.util.ArrayList;

public class TaskQueueManager {

    private static TaskQueueManager instance;

    /**
     * Created lazily; the lock is taken only while the instance is null, and the second check
     * stops two threads that both saw null from creating two managers.
     */
    public static TaskQueueManager getInstance() {
        if (instance == null) {
            synchronized (TaskQueueManager.class) {
                if (instance == null) {
                    instance = new TaskQueueManager();
                }
            }
        }
        return instance;
    }

    /**
     * At most three downloads run at once: a downloading list of size 2 returns true, size 3
     * returns false. A null list counts as having room.
     */
    public boolean hasCapacity() {

        if (DownloadService.downloadingQueue == null || DownloadService.downloadingQueue.size() < 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear search by fileId; needs a non-null downloading list and a FileEntity on each task it
     * reaches.
     */
    public DownloadTask getDownloadingTask(String fileId) {
        for (int i = 0; i < DownloadService.downloadingQueue.size(); i++) {
            DownloadTask downloadTask = DownloadService.downloadingQueue.get(i);
            if (downloadTask == null) {
                return null;
            }
            FileEntity fileEntity = downloadTask.getFileEntity();
            if (fileEntity.fileId.equals(fileId)) {
                return downloadTask;
            }
        }
        return null;
    }

    public DownloadTask getWaitingTask(String fileId) {

        for (int i = 0; i < DownloadService.waitingQueue.size(); i++) {
            DownloadTask downloadTask = DownloadService.waitingQueue.get(i);
            if (downloadTask == null) {
                return null;
            }
            FileEntity fileEntity = downloadTask.getFileEntity();
            if (fileEntity.fileId.equals(fileId)) {
                return downloadTask;
            }
        }
        return null;
    }

    /**
     * Searches waiting, then paused, then downloading, and returns the first match, so a task
     * present in two lists is found in the earlier one. Null lists, null tasks and tasks without
     * an entity are skipped here, unlike in the single-list lookups.
     */
    public DownloadTask findTask(String fileId) {
        Logger.i("isTaskExist:" + fileId);
        if (DownloadService.waitingQueue != null && DownloadService.waitingQueue.size() > 0) {
            for (int i = 0; i < DownloadService.waitingQueue.size(); i++) {
                DownloadTask downloadTask = DownloadService.waitingQueue.get(i);
                if (downloadTask != null) {
                    FileEntity fileEntity = downloadTask.getFileEntity();
                    if (fileEntity != null) {
                        if (fileEntity.fileId.equals(fileId)) {
                            Logger.i("任务在等待队列中 ");
                            return downloadTask;
                        }
                    }
                }
            }
        }

        if (DownloadService.pausedQueue != null && DownloadService.pausedQueue.size() > 0) {
            for (int i = 0; i < DownloadService.pausedQueue.size(); i++) {
                DownloadTask downloadTask = DownloadService.pausedQueue.get(i);
                if (downloadTask != null) {
                    FileEntity fileEntity = downloadTask.getFileEntity();
                    if (fileEntity != null) {
                        if (fileEntity.fileId.equals(fileId)) {
                            Logger.i("任务在暂停队列中 ");
                            return downloadTask;
                        }
                    }
                }
            }
        }

        if (DownloadService.downloadingQueue != null && DownloadService.downloadingQueue.size() > 0) {
            for (int i = 0; i < DownloadService.downloadingQueue.size(); i++) {
                DownloadTask downloadTask = DownloadService.downloadingQueue.get(i);
                if (downloadTask != null) {
                    FileEntity fileEntity = downloadTask.getFileEntity();
                    if (fileEntity != null) {
                        if (fileEntity.fileId.equals(fileId)) {
                            Logger.i("任务在下载队列中 ");
                            return downloadTask;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * No null checks: the paused list, each task in it and each task's entity must be non-null.
     */
    public DownloadTask getPausedTask(String fileId) {
        for (int i = 0; i < DownloadService.pausedQueue.size(); i++) {
            DownloadTask downloadTask = DownloadService.pausedQueue.get(i);
            FileEntity fileEntity = downloadTask.getFileEntity();
            if (fileEntity.fileId.equals(fileId)) {
                return downloadTask;
            }
        }
        return null;
    }

    /**
     * List.remove(Object) matches the task by equals rather than by fileId; a null task is
     * ignored.
     */
    public void removeFromDownloading(DownloadTask task) {

        if (task == null) {
            return;
        }
        if (DownloadService.downloadingQueue.contains(task)) {
            DownloadService.downloadingQueue.remove(task);
        }
    }

    public void removeFromWaiting(DownloadTask task) {

        if (task == null) {
            return;
        }
        if (DownloadService.waitingQueue.contains(task)) {
            DownloadService.waitingQueue.remove(task);
        }
    }


    /**
     * Removes every task with this fileId from all three lists, in the order downloading, waiting,
     * paused.
     */
    public void removeFromAllQueues(String fileId) {
        /**
         * 分别在3个队列中删除
         */
        Logger.i("从下载队列中移除" );
        removeFromQueue(fileId, DownloadService.downloadingQueue);
        Logger.i("从等待下载队列中移除" );
        removeFromQueue(fileId,DownloadService.waitingQueue);
        Logger.i("从暂停下载队列中移除" );
        removeFromQueue(fileId,DownloadService.pausedQueue);

    }

    public void removeFromQueue(String fileId,ArrayList<DownloadTask> tasks) {

        Logger.i("removeFromQueue():" + tasks.size());
        if (TextUtils.isEmpty(fileId) || tasks == null || tasks.size() == 0) {

            return;
        }

        // After a removal the index steps back, so the element that shifted into slot i is checked
        // too: removing A from [A, A, B] takes out both copies and leaves [B].
        for(int i = 0; i < tasks.size(); i++) {

            DownloadTask task = tasks.get(i);
            if (task == null) {
                continue;
            }

            FileEntity fileEntity = task.getFileEntity();
            if (fileEntity.fileId.equals(fileId)) {
                tasks.remove(i);
                i--;
            }
        }

    }

    public void removeFromPaused(DownloadTask task) {
        if (task == null) {
            return;
        }
        if (DownloadService.pausedQueue.contains(task)) {
            DownloadService.pausedQueue.remove(task);
        }
    }

    /**
     * 获取下一个将执行的下载任务，首先按优先级由高到低查找，取出后将自动从waitingQueue中删除
     */
    public DownloadTask nextTask() {

        // Nothing is promoted when the waiting list is empty or three tasks are already
        // downloading.
        if (DownloadService.waitingQueue.size() == 0 || !hasCapacity()) {
            return null;
        }
        DownloadTask task;
        // Priorities are tried from IMMEDIATELY down to LOW, and each successful poll moves its
        // task from waiting into downloading. Example: waiting [LOW a, HIGH b] returns b and
        // leaves [a].
        task = pollByPriority(Priority.IMMEDIATELY);
        if (task == null) {
            task = pollByPriority(Priority.HIGH);
        }
        if (task == null) {
            task = pollByPriority(Priority.NORMAL);
        }
        if (task == null) {
            task = pollByPriority(Priority.LOW);
        }
        if (task == null) {     //都没有时取等待队列中的第一个
            task = DownloadService.waitingQueue.get(0);
            // The fallback moves the task the same way, so on every non-null return the task is
            // already in the downloading list and no longer waiting.
            addToQueue(task, DownloadService.downloadingQueue);
            DownloadService.waitingQueue.remove(task);
        }
        return task;
    }

    /**
     * Keeps the list free of duplicates by equals; a null task or list is ignored.
     */
    public void addToQueue(DownloadTask task, ArrayList<DownloadTask> q) {

        if (task == null || q == null) {
            return;
        }
        if (!q.contains(task)) {
            q.add(task);
        }
    }

    /**
     * 根据优先级从等待队列中取出第一个task
     *
     * @param priority
     * @return
     */
    public DownloadTask pollByPriority(Priority priority) {

        // Walks the waiting list in order, so among equal priorities the earliest entry wins, and
        // removal by index takes out exactly that entry. Every waiting task needs a non-null
        // entity and priority for the comparison.
        for (int i = 0; i < DownloadService.waitingQueue.size(); i++) {
            if (DownloadService.waitingQueue.get(i).getFileEntity().priority.equals(priority)) {
                DownloadTask task = DownloadService.waitingQueue.get(i);
                addToQueue(task, DownloadService.downloadingQueue);
                DownloadService.waitingQueue.remove(i);
                return task;
            }
        }
        return null;
    }

    /**
     * These getters return the static lists themselves, so changes made through them change the
     * queues.
     */
    public ArrayList<DownloadTask> getWaitingQueue() {

        return DownloadService.waitingQueue;
    }

    public ArrayList<DownloadTask> getDownloadingQueue() {

        return DownloadService.downloadingQueue;
    }

    public ArrayList<DownloadTask> getPausedQueue() {

        return DownloadService.pausedQueue;
    }
}
