/*
 * Runs one Task's download on its own thread and resumes from the bytes already in the task's
 * file, using a Range request and a RandomAccessFile. start, pause and cancel change the Task's
 * state under the holder's lock. The download thread checks that state after every chunk, and also
 * checks that it is still the current worker, so it stops at the next chunk and reports the
 * outcome itself. Listener callbacks come on the caller's thread when no download is running and
 * on the download thread otherwise.
 */
package com.jalmelio.sdk.downloader.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 执行一个 Task: 在自己的线程里按已下载长度续传(Range)写入 task 的路径, 可暂停、取消
 */
public class TaskHolder {

    /**
     * A single client is shared by all holders.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Task task;
    private TaskListener listener;
    private Exception error;
    /**
     * The thread currently allowed to download. A thread that finds it has been replaced stops
     * writing and sends no final callback. It is volatile because the download thread reads it
     * outside the lock.
     */
    private volatile Thread worker;

    public TaskHolder(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public Exception getError() {
        return error;
    }

    public synchronized void start() {
        if (task.getState() == TaskState.RUNNING) return;
        // onResume fires only when the task was PAUSED; a PENDING or ERROR task starts without it.
        boolean resumed = task.getState() == TaskState.PAUSED;
        task.setState(TaskState.RUNNING);
        if (resumed && listener != null) listener.onResume();
        // The new thread waits for the previous one to exit, so two threads never write the same
        // file at once. The previous thread stops because worker no longer points at it.
        final Thread previous = worker;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        // If interrupted while waiting, no download is made.
                        return;
                    }
                }
                download();
            }
        }, "download-" + task.getId());
        worker.start();
    }

    public synchronized void pause() {
        TaskState before = task.getState();
        if (before == TaskState.FINISHED || before == TaskState.CANCELED) return;
        task.setState(TaskState.PAUSED);
        // A running download reports onPause itself once its loop sees PAUSED. In any other state
        // nothing else would report it, so it is reported here.
        if (before != TaskState.RUNNING && listener != null) listener.onPause();
    }

    public synchronized void cancel() {
        TaskState before = task.getState();
        task.setState(TaskState.CANCELED);
        // Same split as pause: a running worker deletes the file and calls onCancel once it stops.
        if (before != TaskState.RUNNING) finishCancel();
    }

    private void finishCancel() {
        new File(task.getPath()).delete();
        if (listener != null) listener.onCancel();
    }

    private void download() {
        File file = new File(task.getPath());
        // The bytes already saved decide where to resume; a missing file gives 0.
        long done = file.length();
        // Example: 1000 bytes on disk sends "bytes=1000-".
        Request request = new Request.Builder().url(task.getUrl()).header("RANGE", "bytes=" + done + "-").build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                fail(response.code(), "HTTP " + response.code(), false, null);
                return;
            }
            if (response.code() != 206) done = 0; // 服务端不支持续传: 从头写
            long length = response.body().contentLength();
            // The total is the resume offset plus the bytes still to come, for example 1000 + 500
            // = 1500, or -1 when the server gives no length.
            task.setTotalSize(length < 0 ? -1 : done + length);
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            try (InputStream in = response.body().byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Truncates the file to done, so after a full-body response no old bytes remain
                // past the new data.
                out.setLength(done);
                out.seek(done);
                byte[] buffer = new byte[8192];
                int n;
                // Checked before each 8 KiB read, so a pause, a cancel or a newer start ends the
                // loop at the next chunk.
                while (task.getState() == TaskState.RUNNING && worker == Thread.currentThread() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    task.setProgressSize(done);
                    if (listener != null) listener.onProgress(done, task.getTotalSize());
                }
            }
        } catch (IOException e) {
            // Errors that come after a pause, a cancel or a restart are not reported, because the
            // stop was requested.
            if (task.getState() == TaskState.RUNNING && worker == Thread.currentThread()) fail(-1, e.toString(), true, e);
            return;
        }
        // Held under the lock so the state cannot change between the check and its callback.
        synchronized (this) {
            if (worker != Thread.currentThread()) return;
            switch (task.getState()) {
                case RUNNING:
                    // The stream ended while the task was still running, so the download is
                    // complete.
                    task.setState(TaskState.FINISHED);
                    if (listener != null) listener.onFinish();
                    break;
                case PAUSED:
                    if (listener != null) listener.onPause();
                    break;
                case CANCELED:
                    finishCancel();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The error is kept for getError. I/O failures pass code -1 with ex true, and HTTP failures
     * pass the status code with ex false.
     */
    private void fail(int code, String message, boolean ex, Exception e) {
        error = e != null ? e : new IOException(message);
        task.setState(TaskState.ERROR);
        if (listener != null) listener.onError(code, message, task.getUrl(), ex);
    }
}
