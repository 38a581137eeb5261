package com.jalmelio.sdk.downloader;

import com.jalmelio.sdk.downloader.utils.DownloadLogger;
import com.jalmelio.sdk.downloader.core.Task;
import com.jalmelio.sdk.downloader.core.TaskHolder;
import com.jalmelio.sdk.downloader.core.TaskState;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Wrapped a LinkedList, give its elements(TaskHolder) sort.
 */
class TaskQueue extends LinkedList {

    private static final String TAG = TaskQueue.class.getName();

    /**
     * Override add method. When add a new element, sort it automatically.
     *
     * @param object Add a TaskHolder.
     * @return success
     */
    @Override
    public boolean add(Object object) {
        // Only add goes through sorting. Other LinkedList insert methods, such as addFirst, bypass
        // it.
        return addSorted((TaskHolder) object);
    }

    /**
     * Add a TaskHolder to its proper position.
     *
     * @param t TaskHolder
     * @return success
     */
    @SuppressWarnings("unchecked")
    public boolean addSorted(TaskHolder t) {
        // Collections.sort is stable, so tasks with equal priority keep their insertion order. For
        // example, priorities added as 5a, 1, 5b end up as 1, 5a, 5b, and peek() returns the 1.
        boolean result = super.add(t);
        Collections.sort(this, new Comparator() {
            @Override
            public int compare(Object t1, Object t2) {
                return compareHolders((TaskHolder) t1, (TaskHolder) t2);
            }

            /**
             * Compare 2 TaskHolder, sort to ascending order by priority.
             */
            public int compareHolders(TaskHolder t1, TaskHolder t2) {
                // Ascending order: the smallest priority value sits at the head and is dispatched
                // first.
                return t1.getTask().getPriority() - t2.getTask().getPriority();
            }
        });
        return result;
    }

    /**
     * Find a TaskHolder by id.
     *
     * @param id TaskHolder id
     * @return holder found, or null
     */
    TaskHolder findTask(String id) {
        for (Iterator<TaskHolder> iterator = this.iterator(); iterator.hasNext(); ) {
            TaskHolder holder = iterator.next();
            // id must be non-null. A task whose id is null simply never matches. The scan returns
            // the first match.
            if (id.equals(holder.getTask().getId())) {
                return holder;
            }
        }
        return null;
    }

    /**
     * For debug only.
     * Print a TaskHolder LinkedList state.
     *
     * @param listName Current LinkedList
     */
    public void printStatus(String listName) {
        DownloadLogger.d(TAG, "\nprintStatus()  " + listName + "  status.size: " + this.size());
        for (Iterator<TaskHolder> iterator = this.iterator(); iterator.hasNext(); ) {
            TaskHolder holder = iterator.next();
            Task task = holder.getTask();
            TaskState state = task.getState();
            String message = "id: " + task.getId() + "  status: " + state.name();
            if (TaskState.RUNNING.equals(state)) {
                // The zero check avoids dividing by zero before the total size is known. With 512
                // of 2048 bytes, this prints "25.00%".
                if (task.getTotalSize() == 0) {
                    message += " 0.00%";
                } else {
                    DecimalFormat format = new DecimalFormat("0.00");
                    message += " " + format.format((double) task.getProgressSize() * 100 / task.getTotalSize()) + "%";
                }
            }
            if (TaskState.PAUSED.equals(state)) {
                // Every PAUSED entry is expected to be a DownloadTask with a pause type set.
                PauseType type = ((DownloadTask) task).getPauseType();
                message += " type: " + type.name();
                if (PauseType.ERROR.equals(type)) {
                    message += " " + holder.getError().getMessage();
                }
            }
            if (TaskState.ERROR.equals(state)) {
                message += " " + holder.getError().getMessage();
            }
            DownloadLogger.d(TAG, "\n" + message);
        }
    }
}
