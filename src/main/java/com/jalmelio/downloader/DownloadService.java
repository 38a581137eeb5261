/*
 * Runs a bound Android service that keeps download tasks in three shared lists (waiting,
 * downloading, paused) through TaskQueueManager and mirrors each FileEntity into DownloadDao.
 * Binder calls add a task, pause or restart one, cancel one, swap its callback, pause or resume
 * all, or look up an entity. dispatchTask sends a task to downloading when there is capacity, else
 * to waiting. startDownload runs a worker given operateHandler, and messages to that handler drive
 * handleOperate, which notifies the callback or broadcasts, moves or clears tasks, reports and
 * optionally opens finished files, then starts a next task. onCreate must run before any binder
 * call.
 */
package com.jalmelio.downloader;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.jalmelio.downloader.control.BroadcastManager;
import com.jalmelio.downloader.control.TaskQueueManager;
import com.jalmelio.downloader.database.DownloadDao;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.DownloadTask;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.ContentTypeParser;
import com.jalmelio.downloader.util.FileUtil;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.downloader.util.ReportClient;
import com.jalmelio.downloader.util.StateBroadcaster;
import com.jalmelio.sdk.statistics.Statistics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述:远程通信的Service实现
 */
public class DownloadService extends Service {

    /**
     * The three lists are static, so every service instance and TaskQueueManager work on the same
     * ones; this class passes them to addToQueue to pick a destination, while lookups and removals
     * go through the manager's getters and remove methods.
     */
    public static ArrayList<DownloadTask> waitingQueue = new ArrayList<>();
    public static ArrayList<DownloadTask> downloadingQueue = new ArrayList<>();
    public static ArrayList<DownloadTask> pausedQueue = new ArrayList<>();
    public boolean isPaused = false;

    /**
     * Static and assigned once, in onCreate, from TaskQueueManager.getInstance(); the binder
     * methods and the static findCallback dereference it without a null check, so they need
     * onCreate to have run first.
     */
    private static TaskQueueManager mDownloadQueue;
    /**
     * Created in onCreate with the application context; saveEntity, loadEntity and clearTask keep
     * its rows in step with the queues.
     */
    private DownloadDao downloadDao;
    /**
     * One receiver instance, registered in onCreate for both the package filter and the
     * connectivity filter and unregistered in onDestroy.
     */
    private BroadcastManager broadcastManager;

    /**
     * Binder handed out by onBind. Calls from another process arrive on binder threads, not on the
     * main thread where operateHandler and toastHandler handle messages, so both paths touch the
     * same queues and entities.
     */
    private IFileService.Stub binder = new IFileService.Stub() {

        @Override
        public void download(final FileEntity entity, DownloadCallback callback) throws RemoteException {

            // Rejects a fileId that is already waiting or downloading, with onFail and a toast. A
            // paused task with the same id is dropped and replaced by a new DownloadTask carrying
            // the new entity and callback.
            Logger.debug("download().mDownloadQueue->"+mDownloadQueue);
            Logger.debug("服务接收到 callback:"+callback);

            //判断该任务是否正在等待下载
            if (mDownloadQueue.getWaitingTask(entity.fileId) != null) {
                Logger.debug("任务已经在等待队列中：" + DownloadService.downloadingQueue.size());
                if (callback != null) {
                    callback.onFail("下载失败，任务正在等待下载中");
                }
                // The toast request goes to toastHandler, which runs on the main looper, so the
                // Toast is shown on the main thread; what 4 picks the waiting text, and needToast,
                // unboxed there as a boolean, decides whether it shows at all.
                new Thread(){
                    @Override
                    public void run() {
                        Message message = Message.obtain();
                        message.what = 4;
                        message.obj = entity.needToast;
                        toastHandler.sendMessage(message);
                    }
                }.start();

                return;
            }

            //判断该任务是否在正在下载
            if (mDownloadQueue.getDownloadingTask(entity.fileId) != null) {
                Logger.debug("任务已经在下载队列中：");
                if (callback != null) {
                    callback.onFail("下载失败，任务已经在下载中");
                }
                new Thread(){
                    @Override
                    public void run() {
                        Message message = Message.obtain();
                        // what 1 picks the already-downloading text in toastHandler.
                        message.what = 1;
                        message.obj = entity.needToast;
                        toastHandler.sendMessage(message);
                    }
                }.start();

                return;
            }
            /**
             * 新任务生成DownloadTask
             */
            DownloadTask pausedTask = mDownloadQueue.getPausedTask(entity.fileId);
            // Removing the paused task first keeps the fileId from sitting both in the paused
            // queue and in whichever queue dispatchTask picks for the new task.
            if (pausedTask != null) {
                mDownloadQueue.removeFromPaused(pausedTask);
            }
            DownloadTask task = new DownloadTask();
            task.setEntity(entity);
            task.setCallback(callback);

            // The entity is inserted or updated before dispatch, so the DAO holds a row for it
            // before dispatchTask or startDownload change its state.
            saveEntity(entity);

            // 确定任务下发
            dispatchTask(task);

        }


        @Override
        public String queryTask(String id) {

            // Moves a waiting task to the paused queue, or only marks a downloading task's entity
            // STATE_PAUSE, and returns "success"; an id in neither queue gets a message text
            // instead. Any exception is printed and also answered with "success".
            Logger.debug("Service接收到暂停请求");
            try {
                DownloadTask task = mDownloadQueue.getWaitingTask(id);// 从等待队列中取出task
                Logger.debug("先判断任务在不在等待队列中:"+task);
                if (task != null) {
                    FileEntity entity = task.getEntity();
                    DownloadCallback callback = task.getCallback();
                    // Order from here: set state, notify, persist, add to paused, remove from
                    // waiting. The state is set first so the broadcast or onCancel carries
                    // STATE_PAUSE, and adding before removing means the task is never absent from
                    // all queues.
                    Logger.debug("任务还在等待对列");
                    entity.fileState = FileState.STATE_PAUSE;
                    if (entity.downType == DownType.AD_BROADCAST) {
                        StateBroadcaster.sendStateBroadcast(getApplicationContext(), null,  entity);
                    } else if (callback != null) {
                        callback.onCancel();
                    }
                    // 暂停
                    downloadDao.saveOrUpdate(entity);
                    // 追加到pauseList
                    mDownloadQueue.addToQueue(task, pausedQueue);
                    // 任务移出waiting队列
                    mDownloadQueue.removeFromWaiting(task);
                    return "success";
                }
                // 判断任务在不在下载队列中
                task = mDownloadQueue.getDownloadingTask(id);
                Logger.debug("判断任务在不在下载队列中:"+task);
                if(task != null){
                    Logger.debug("任务正在下载中");
                    // Only the state flag changes; the task stays in the downloading queue, and
                    // handleOperate moves it to the paused queue when a STATE_PAUSE message
                    // reaches operateHandler.
                    task.getEntity().fileState = FileState.STATE_PAUSE;
                    return "success";
                }
                else {
                    Logger.debug("任务没有在下载，无法暂停");
                    return "任务没有在下载，无法暂停";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "success";

        }

        @Override
        public String queryTaskWithCallback(String id, DownloadCallback callback) {

            // Restarts a paused task. A waiting or downloading task is refused with onFail or, for
            // AD_BROADCAST, a broadcast with the text and no entity, and the same text is
            // returned. An unknown id returns a text without touching the callback. On the refusal
            // paths of non-broadcast tasks the callback argument is used without a null check.
            Logger.debug("Service接收到继续下载请求");
            try {
                DownloadTask task = mDownloadQueue.findTask(id);
                if (task == null) {
                    Logger.debug("任务在Service中不存在");
                    return "任务在Service中不存在";
                }
                task = mDownloadQueue.getWaitingTask(id);
                if (task != null) {// 等待中 用户可以看到提示
                    // The FAIL state goes on a new FileEntity built from the task's entity, not on
                    // the task's own entity; only its downType is read afterwards.
                    FileEntity tempEntity = new FileEntity(task.getEntity());
                    tempEntity.fileState = FileState.STATE_FAIL;
                    if (tempEntity.downType == DownType.AD_BROADCAST) {
                        StateBroadcaster.sendStateBroadcast(getApplicationContext(), "任务正在等待下载中", null);
                    } else {
                        callback.onFail("任务正在等待下载中");
                    }
                    return "任务正在等待下载中";
                } else {
                    Logger.debug("任务不在等待队列中");
                    task = mDownloadQueue.getDownloadingTask(id);
                    Logger.debug("task->"+task);
                    if (task != null) { // 已经在下载 用户可以看到提示
                        FileEntity tempEntity = new FileEntity(task.getEntity());
                        tempEntity.fileState = FileState.STATE_FAIL;
                        if (tempEntity.downType == DownType.AD_BROADCAST) {
                            StateBroadcaster.sendStateBroadcast(getApplicationContext(), "任务正在下载中", null);
                        } else {
                            callback.onFail("任务正在下载中");
                        }
                        return "任务正在下载中";
                    } else {
                        Logger.debug("任务不是在下载队列中");
                        task = mDownloadQueue.getPausedTask(id); // 从暂停队列中取出下载任务
                        if (task != null) {
                            Logger.debug("任务在暂停队列中");
                            // The paused task is dispatched as the same object, so it keeps the
                            // callback it already had; it is removed from paused only after
                            // dispatchTask has placed it in downloading or waiting.
                            FileEntity entity = task.getEntity();

                            // 修改状态后面会更新
                            downloadDao.saveOrUpdate(entity);
                            // 确定任务下发
                            dispatchTask(task);

                            // 删除暂停队列中的任务
                            mDownloadQueue.removeFromPaused(task);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including a RemoteException from onFail, is answered with the
                // failure text.
                e.printStackTrace();
                return "继续下载失败";
            }
            return "success";

        }

        @Override
        public String checkTask(String id) {
            // Clears the task and its .tmp file through clearTask; returns "success" even for an
            // unknown id, because clearTask then returns early.
            Logger.debug("Service-->cancelDownload()");
            clearTask(id, true);// 根据ID删除数据库记录和文件
            return "success";
        }

        @Override
        public String checkTaskWithCallback(String id, DownloadCallback callback) {
            // Replaces the callback on the task found in any queue, so later notifications from
            // handleOperate and dispatchTask, and lookups through findCallback, reach the new
            // callback. An unknown id returns a message text.
            Logger.debug("Service  updateCallback():"+callback);
            //从下载队列、等待队列、暂停队列中找同一个
            DownloadTask task = mDownloadQueue.findTask(id);
            if (task != null) {
                task.setCallback(callback);// 更新Callback
                return "success";
            } else {
                Logger.debug("任务不存在");
                return "任务不存在";
            }
        }

        @Override
        public void stopAll() {
            Logger.debug("service pauseAllTask()");
            pauseAllTasks();
        }

        @Override
        public void resumeAll() {
            Logger.debug("service resumeAllTask()");
            resumeAllTasks();
        }

        @Override
        public FileEntity getFileEntity(String id)  {
            // Returns the live in-memory entity; as a side effect the id is purged from queues and
            // database when the task and the row do not both exist.
            Logger.debug("service queryById()"+id);
            return loadEntity(id);
        }
    };

    /**
     * Static lookup of the current callback for a fileId across the queues; null when no task
     * exists or it has none. It needs onCreate to have set mDownloadQueue.
     */
    public static DownloadCallback findCallback(String fileId) {
        DownloadTask task = mDownloadQueue.findTask(fileId);
        if (task != null) {
            return task.getCallback();
        }
        return null;
    }

    /**
     * Sends a task to downloading when hasCapacity() allows, otherwise to waiting as
     * STATE_PENDING. A waiting task is reported by broadcast for AD_BROADCAST or by onStart for
     * others, so clients get a start signal before the download runs; a RemoteException from
     * onStart is only printed, and the task stays queued.
     */
    private void dispatchTask(DownloadTask task) {
        if (mDownloadQueue.hasCapacity()) {// 判断队列是否已满
            Logger.debug("任务可以直接下载：");
            mDownloadQueue.addToQueue(task, downloadingQueue); // 添加到downloadQuene
            Logger.debug("下载队列中有几个正在下载"+downloadingQueue.size());
            // startDownload sets and persists STATE_DOWNLOADING itself, so this branch leaves the
            // state alone.
            startDownload(task);// 开始下载
        } else {
            Logger.debug("任务需要等待下载：");
            mDownloadQueue.addToQueue(task, waitingQueue);// 添加到waitingQuene
            task.getEntity().fileState = FileState.STATE_PENDING;
            if (task.getEntity().downType == DownType.AD_BROADCAST) {
                StateBroadcaster.sendStateBroadcast(getApplicationContext(), null, task.getEntity());
            } else if (task.getCallback() != null) {
                try {
                    task.getCallback().onStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts when no row with this fileId exists and updates otherwise, so it serves both new and
     * returning entities.
     */
    private void saveEntity(FileEntity entity) {
        // 新任务先保存到数据库中
        FileEntity fileEntity = downloadDao.queryById(entity.fileId);
        if(fileEntity == null){
            downloadDao.insert(entity);
        }else {
            downloadDao.saveOrUpdate(entity);
        }
    }

    /**
     * Returns an entity only when both a queued task with an entity and a database row exist, and
     * then returns the in-memory one, whose state this class updates directly. If either is
     * missing, the id is removed from all queues, its row is deleted and null is returned, so a
     * stale row or orphaned task does not outlive the query.
     */
    private FileEntity loadEntity(String fileId) {
        DownloadTask task = mDownloadQueue.findTask(fileId);
        FileEntity entity = downloadDao.queryById(fileId);
        if (task == null || entity == null || task.getEntity() == null) {
            mDownloadQueue.removeFromAllQueues(fileId);
            downloadDao.deleteById(fileId);
            entity = null;
        } else {
            entity = task.getEntity();
        }
        return entity;
    }

    /**
     * Marks every waiting and downloading task STATE_PAUSE, notifies each by broadcast or
     * onCancel, adds it to the paused queue and persists it. Waiting tasks are removed from
     * waiting here; downloading tasks stay in the downloading queue until handleOperate handles
     * their STATE_PAUSE message.
     */
    public void pauseAllTasks()  {

        try {

            Logger.debug(" pauseAllTasks()");
            isPaused =true;
            Log.e("hh","pauseAllTasks().mDownloadQueue->"+mDownloadQueue);
            // A copy holding the waiting tasks first, then the downloading ones, so the loop can
            // remove entries from the real queues without disturbing its own iteration.
            ArrayList<DownloadTask> lists = new ArrayList<>(mDownloadQueue.getWaitingQueue());

            Logger.debug("等待中的任务有list.size->"+lists.size());

            Logger.debug("下载中的任务有list.size->"+mDownloadQueue.getDownloadingQueue().size());

            lists.addAll(mDownloadQueue.getDownloadingQueue());

            Logger.debug("加上等待的共有的list.size->"+lists.size());

            if (lists != null && lists.size() > 0) {
                for (int i = 0; i < lists.size(); i++) {
                    DownloadTask downloadTask = lists.get(i);
                    if (downloadTask != null) {
                        FileEntity entity = downloadTask.getEntity();
                        DownloadCallback mCallback = downloadTask.getCallback();

                        entity.fileState = FileState.STATE_PAUSE;
                        if (entity.downType == DownType.AD_BROADCAST) {
                            StateBroadcaster.sendStateBroadcast(getApplicationContext(), null,  entity);
                        } else if (mCallback != null) {
                            // A RemoteException from any onCancel ends the whole loop, so tasks
                            // later in the list keep their previous state and queue.
                            mCallback.onCancel();
                        }

                        // 追加到pauseList
                        mDownloadQueue.addToQueue(downloadTask, pausedQueue);
                        if( mDownloadQueue.getWaitingTask(entity.fileId) != null){
                            // 任务移出waiting队列
                            mDownloadQueue.removeFromWaiting(downloadTask);
                        }
                        downloadDao.saveOrUpdate(entity);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves every paused task back. Each is persisted, then started in downloading when
     * hasCapacity() allows, otherwise set to STATE_PENDING and queued as waiting. It is then
     * persisted again with its new state and removed from paused.
     */
    public void resumeAllTasks() {
        Logger.debug(" resumeAllTasks()");
        isPaused = false;
        // Iterates over a copy of the paused queue, because removeFromPaused shrinks the real one
        // inside the loop.
        ArrayList<DownloadTask> lists = new ArrayList<>(mDownloadQueue.getPausedQueue());
        Logger.debug(" resumeAllTasks().lists->"+lists);
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                DownloadTask downloadTask = lists.get(i);
                FileEntity entity = downloadTask.getEntity();
                saveEntity(entity);
                // Capacity is asked for each task in turn, after earlier tasks in this loop may
                // already have been added to the downloading queue.
                if (mDownloadQueue.hasCapacity()) {// 判断队列是否已满
                    Logger.debug(" resumeAllTasks().mDownloadQueue.canDownload()->"+mDownloadQueue.hasCapacity());
                    entity.fileState = FileState.STATE_DOWNLOADING;
                    mDownloadQueue.addToQueue(downloadTask, downloadingQueue); // 添加到downloadQuene
                    startDownload(downloadTask);// 开始下载
                } else {
                    entity.fileState = FileState.STATE_PENDING;
                    mDownloadQueue.addToQueue(downloadTask,waitingQueue);// 添加到waitingQuene
                }
                // For started tasks this write repeats the one in startDownload with the same
                // state.
                downloadDao.saveOrUpdate(entity);
                mDownloadQueue.removeFromPaused(downloadTask);
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("service onCreate()");
        // The queue manager is a static singleton fetched only once; the DAO and receiver belong
        // to this instance and are created here.
        if (mDownloadQueue == null) {
            mDownloadQueue = TaskQueueManager.getInstance();
        }
        Logger.info("mDownloadQueue->"+mDownloadQueue);
        if (downloadDao == null) {
            downloadDao = new DownloadDao(getApplicationContext());
        }
        if (broadcastManager == null) {
            broadcastManager = new BroadcastManager();
        }

        IntentFilter filter_package = new IntentFilter();
        filter_package.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter_package.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package added and replaced broadcasts carry a package: data URI, so without this scheme
        // the filter would not match them.
        filter_package.addDataScheme("package");
        registerReceiver(broadcastManager, filter_package);

        IntentFilter filter_network = new IntentFilter();
        // Connectivity gets its own filter because a filter with a data scheme does not match
        // intents that carry no data, which would shut these broadcasts out of the package filter.
        filter_network.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        Logger.debug("注册网络广播");
        registerReceiver(broadcastManager, filter_network);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("onBind");
        // Every bind gets the same binder object, backed by the same static queues.
        return binder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
        // The receiver was registered for both filters in onCreate, so one unregister call removes
        // both registrations.
        if (broadcastManager != null)
            unregisterReceiver(broadcastManager);
        Logger.debug("Service onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Logger.info("Service onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Requests the start toast, then marks the entity STATE_DOWNLOADING and persists it before the
     * worker thread starts, so the row is updated before anything the worker sends to
     * operateHandler.
     */
    private void startDownload(final DownloadTask task) {
        final FileEntity entity = task.getEntity();

        Logger.debug("开始下载:");
        new Thread(){
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 3;
                message.obj = entity.needToast;
                toastHandler.sendMessage(message);
            }
        }.start();


        entity.fileState = FileState.STATE_DOWNLOADING;
        downloadDao.saveOrUpdate(entity);

        // The full name is needed because the imported com.jalmelio.downloader.entity.DownloadTask
        // shadows the same-named class in this package; the worker receives operateHandler and the
        // queued task.
        com.jalmelio.downloader.DownloadTask woker = new com.jalmelio.downloader.DownloadTask(operateHandler, task, getApplicationContext());
        woker.start();
    }

    /**
     * 操作状态
     */

    private Handler operateHandler = new Handler() {

        // Built with the no-argument Handler constructor, so it is bound to the looper of the
        // thread that constructs the service, which for an Android service is the main thread.
        // what 5001 goes to handleOperate and 50010 to onCancelMessage; other values are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5001:
                    handleOperate(msg);
                    break;
                case 50010:
                    onCancelMessage(msg);
                    break;
            }
        }

    };

    /**
     * Bound to the main looper, so Toasts can be requested from any thread. msg.obj is unboxed as
     * a boolean and must be a non-null Boolean; what 1, 3 and 4 pick the downloading, start and
     * waiting texts.
     */
    private Handler toastHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 1:
                    if((boolean)msg.obj){
                        Toast.makeText(DownloadService.this,"任务正在下载中",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    if((boolean)msg.obj){
                        Toast.makeText(DownloadService.this,"开始下载....",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    if((boolean)msg.obj) {
                        Toast.makeText(DownloadService.this, "任务正在等待中", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }

    };


    /**
     * Clears the task named by the FileEntity in msg.obj and deletes its .tmp file; unlike
     * handleOperate it does not start a next task.
     */
    public void onCancelMessage(Message msg) {

        FileEntity entity = (FileEntity) msg.obj;

        clearTask(entity.fileId, true);

    }

    /**
     * Handles one state report carried as the FileEntity in msg.obj. Each case passes the entity
     * to onFileChanged and then calls the matching callback method when the task has a callback.
     * PAUSE moves the task from downloading to paused; SUCCESS, FAIL and CANCEL end with
     * clearTask. After any state, progress reports included, a next task from the manager is
     * started if one is returned.
     */
    private void handleOperate(Message msg) {
        FileEntity entity = (FileEntity) msg.obj;

        Log.i("ZGP","handleOperate.entity->" + entity);
        switch (entity.fileState) {
            case STATE_DOWNLOADING:

                DownloadTask task= mDownloadQueue.findTask(entity.fileId);
                if (task != null && task.getCallback() != null) {
                    try {
                        task.getCallback().onFileChanged(entity);
                        task.getCallback().onProgress(entity.downloadSize, entity.totalSize);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case STATE_ONSTART:
                task = mDownloadQueue.findTask(entity.fileId);
                if (task != null && task.getCallback() != null) {
                    try {
                        task.getCallback().onFileChanged(entity);
                        task.getCallback().onStart();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case STATE_PAUSE:
                task = mDownloadQueue.findTask(entity.fileId);
                // The task is added to paused before it is removed from downloading, so findTask
                // can find it the whole time.
                if (task != null) {
                    if (task != null && task.getCallback() != null) {
                        try {
                            task.getCallback().onFileChanged(entity);
                            task.getCallback().onCancel();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // 追加到pauseList
                    mDownloadQueue.addToQueue(task, pausedQueue);
                    // 执行移除当前任务
                    mDownloadQueue.removeFromDownloading(task);
                }
                break;
            case STATE_PENDING:
                Logger.debug("mHandler:STATE_PENDING");
                task = mDownloadQueue.findTask(entity.fileId);
                if (task != null && task.getCallback() != null) {
                    try {
                        task.getCallback().onFileChanged(entity);
                        task.getCallback().onStart();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case STATE_SUCCESS:
                // Order on success: notify, drop the row for THEME downloads, send the download
                // reports, optionally open the file and report that, then clear the task and its
                // .tmp file.
                Log.i("hh","success STATE_SUCCESS");
                task = mDownloadQueue.findTask(entity.fileId);
                if (task != null && task.getCallback() != null) {
                    try {
                        task.getCallback().onFileChanged(entity);
                        task.getCallback().onSuccess();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                //  移除记录
                removeRecord(entity);

                //下载完成上报
                reportDownload(entity);
                //安装
                if (entity.autoOpen) {
                    // The finished file is looked for at targetFolder/name.extension; for name
                    // "app" and extension "apk" that is targetFolder/app.apk.
                    File file = new File(entity.targetFolder, entity.name + "." + entity.extension);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an
                    // application context rather than an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //7.0uri
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(DownloadClient.appContext,DownloadClient.getAuthority(), file);
                        Logger.trace("contentUri:" + uri.toString());
                        intent.setDataAndType(uri, ContentTypeParser.getMimeType(entity.extension));
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), ContentTypeParser.getMimeType(entity.extension));
                    }
                    DownloadClient.appContext.startActivity(intent);
                    //上报启动安装
                    reportInstallStart(entity);
                }
                // 清除任务 但是不删除安装包
                clearTask(entity.fileId, true);
                break;
            case STATE_FAIL:
                Logger.debug("handler STATE_FAIL");

                task = mDownloadQueue.findTask(entity.fileId);
                if (task != null && task.getCallback() != null) {
                    try {
                        task.getCallback().onFileChanged(entity);
                        task.getCallback().onFail("下载失败");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // 清除任务 并且删除下载失败的文件
                clearTask(entity.fileId, true);
                break;

            case STATE_CANCEL:
                Logger.debug("mHandler:STATE_CANCEL");
                // 用户取消下载
                task = mDownloadQueue.findTask(entity.fileId);
                if (task != null && task.getCallback() != null) {
                    try {
                        task.getCallback().onFileChanged(entity);
                        task.getCallback().onComplete();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // 清除任务并且删除下载失败的文件
                clearTask(entity.fileId, true);
                break;
        }
        // Runs after every message, whatever its state, so a slot freed by success, failure,
        // cancel or pause is refilled at once; which task comes next is the manager's choice.
        DownloadTask downloadTask = mDownloadQueue.nextTask();// 继续下载
        Logger.debug("还有下一个任务么->"+downloadTask);
        if (downloadTask != null) {
            startDownload(downloadTask);
        }

    }

    /**
     * 上报安装开始
     * @param entity
     */

    private void reportInstallStart(FileEntity entity) {
        // Reads the "installstart" object from entity.reportJson and sends up to three reports: a
        // POST of source and reportData to service.url, a Statistics event named stat.name, and
        // GETs to every URL in the url array. Any exception, such as malformed JSON or a missing
        // installstart object, is caught and only logged, and the reports after that point are
        // skipped.
        try {
            Logger.debug( "installStartReportJson()");
            LinkedHashMap<String, String> stat_map = new LinkedHashMap<>();
            List<String> listUrl = new ArrayList<>();
            //解析JSON发送给后台
            LinkedHashMap<String, String> service_map = new LinkedHashMap<>();
            JSONObject reportJSON = new JSONObject(entity.reportJson);
            JSONObject installStartJson = reportJSON.optJSONObject("installstart");
            Logger.debug("installstart->"+installStartJson);
            JSONObject serviceJson = installStartJson.optJSONObject("service");
            if(serviceJson != null){
                JSONObject installStart_body_json = serviceJson.optJSONObject("body");
                if (installStart_body_json != null) {
                    String source = installStart_body_json.optString("source");
                    String reportData = installStart_body_json.optString("reportData");
                    // optString returns "" for a missing key, so the map always gets both keys,
                    // possibly empty.
                    service_map.put("source", source.toString());
                    service_map.put("reportData", reportData.toString());
                    Logger.info("download service_map->"+service_map);
                }
                String installStart_url = serviceJson.optString("url");
                entity.reportMethod = "post";
                ReportClient.reportString(entity, installStart_url.toString(), service_map);
            }

            JSONObject statJson = installStartJson.optJSONObject("stat");
            if(statJson != null){
                Logger.debug("stat->"+statJson);
                String stat_name = statJson.optString("name");
                JSONArray jsonArray = statJson.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() != 0) {
                    // All objects in data merge into one map, later keys overwriting earlier ones:
                    // [{"a":"1"},{"a":"2","b":"3"}] gives {a=2, b=3}. The event is sent only when
                    // data has at least one element.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(j).toString());
                        Logger.debug("dataObj->"+jsonObject);
                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next().toString();
                            String value = jsonObject.optString(key, "");
                            if (value != null) {
                                stat_map.put(key, value);
                            }
                        }
                    }
                    Logger.debug("install_start_map->"+stat_map);
                    if (stat_name != null) {
                        Statistics.onEvent(stat_name, stat_map);//统计上报
                    }
                }
            }

            JSONArray urlJson = installStartJson.optJSONArray("url");
            if (urlJson != null) {
                Logger.debug("url->"+urlJson);
                for (int i = 0; i < urlJson.length(); i++) {
                    // Each element is cast to String, so a non-string entry throws
                    // ClassCastException; the catch below takes it, and no URL report is sent.
                    String url = (String) urlJson.get(i);
                    if (url != null) {
                        listUrl.add(url);
                    }
                }
                entity.reportMethod = "get";
                ReportClient.reportList(entity, listUrl,null);//url上报
            }

        } catch (Exception e) {
            Logger.trace("e->"+e.getMessage());
            e.getStackTrace();
        }

    }

    private void removeRecord(FileEntity entity) {
        if (entity == null) {
            return;
        }
        switch (entity.downType) {
            case THEME:
                // 主题文件 移除下载记录
                Logger.debug("删除主题文件下载记录:" + entity.fileId);
                downloadDao.deleteById(entity.fileId);
                break;
            default:
                break;
        }
    }


    private void reportDownload(FileEntity entity) {

        // Same structure as reportInstallStart but reads the "download" object. It also adds
        // event_time to the service URL and stores the URL list in entity.downTracking before
        // reporting it.
        try {
            LinkedHashMap<String, String> stat_map1 = new LinkedHashMap<String, String>();
            List<String> listUrl = new ArrayList<>();
            //解析JSON发送给后台
            LinkedHashMap<String, String> service_map = new LinkedHashMap<String, String>();
            JSONObject reportJSON = new JSONObject(entity.reportJson);
            JSONObject downloadJson = reportJSON.optJSONObject("download");
            JSONObject serviceJson = downloadJson.optJSONObject("service");
            if(serviceJson !=null){
                JSONObject download_body_json = serviceJson.optJSONObject("body");
                if (download_body_json != null) {
                    String source = download_body_json.optString("source");
                    String reportData = download_body_json.optString("reportData");
                    service_map.put("source", source.toString());
                    service_map.put("reportData", reportData.toString());
                }

                String serviceUrl = serviceJson.optString("url");
                // 在url的第一个参数后插入event_time
                int amp = serviceUrl.indexOf('&');
                String download_url = amp < 0 ? serviceUrl+(serviceUrl.indexOf('?') < 0 ? "?" : "&")+"event_time="+System.currentTimeMillis() : serviceUrl.substring(0, amp)+"&event_time="+System.currentTimeMillis()+serviceUrl.substring(amp);
                entity.reportMethod = "post";
                ReportClient.reportString(entity, download_url, service_map);

            }

            JSONObject statJson = downloadJson.optJSONObject("stat");
            if(statJson != null){
                String stat_name = statJson.optString("name");
                JSONArray jsonArray = statJson.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(j).toString());
                        Logger.debug("dataObj->"+jsonObject);
                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next().toString();
                            String value = jsonObject.optString(key, "");
                            if (value != null) {
                                stat_map1.put(key, value);
                            }
                        }
                    }
                    if (stat_name != null) {
                        Statistics.onEvent(stat_name, stat_map1);//统计上报
                    }
                }
            }
            JSONArray urlJson = downloadJson.optJSONArray("url");
            if (urlJson != null) {

                for (int i = 0; i < urlJson.length(); i++) {
                    String url = (String) urlJson.get(i);
                    if (url != null) {
                        listUrl.add(url);
                    }
                }
                // The URLs are joined with commas into downTracking and read back through
                // splitToList; a null result sends downTracking as one string, otherwise each
                // element is reported.
                entity.downTracking = joinUrls(listUrl);
                entity.reportMethod = "get";
                if (entity.downTracking != null) {
                    if (entity.splitToList(entity.downTracking) == null) {
                        ReportClient.reportString(entity, entity.downTracking, null);//url上报
                    } else {
                        ReportClient.reportList(entity, entity.splitToList(entity.downTracking), null);
                    }
                }
            }

        } catch (Exception e) {

            e.getStackTrace();
        }

    }

    /**
     * Joins with commas and no spaces: ["a","b","c"] gives "a,b,c". A null or empty list gives "",
     * never null. The flag first turns true after the first element, so a comma precedes every
     * later element.
     */
    public String joinUrls(List<String> downloadTracks) {
        StringBuilder builder = new StringBuilder();
        if (downloadTracks != null && downloadTracks.size() > 0) {
            boolean first = false;
            for (int i = 0; i < downloadTracks.size(); i++) {
                if (first) {
                    builder.append(",");
                } else {
                    first = true;
                }
                builder.append(downloadTracks.get(i));
            }
        }
        return builder.toString();
    }


    /**
     * 删除任务，删除数据库中任务信息、TaskQueueManager队列中的任务、temp文件或删除APK安装包文件 *
     *
     * @param fileId
     * @param delTempFile
     */
    private void clearTask(String fileId, boolean delTempFile) {

        // Does nothing for an id found in no queue. A failed or canceled task's row is deleted;
        // other rows are deleted unless downType is AD or AD_BROADCAST, so an ad keeps its row
        // unless it failed or was canceled. The task then leaves every queue, and its file is
        // deleted: name.tmp when delTempFile is true, name.extension otherwise. Every caller in
        // this class passes true.
        Logger.debug("clearTask():"+fileId + "," + delTempFile);

        //从下载队列、等待队列、暂停队列中找同一个
        DownloadTask task = mDownloadQueue.findTask(fileId);
        Logger.trace("task——>"+task);
        if(task == null){
            Logger.debug("task不存在!返回");
            return;
        }

        if(FileState.STATE_FAIL == task.getEntity().fileState || FileState.STATE_CANCEL == task.getEntity().fileState){
            /**
             * 下载失败 删除数据库中的记录
             */
            downloadDao.deleteById(fileId);
        }

        if(task.getEntity().downType == DownType.AD || task.getEntity().downType == DownType.AD_BROADCAST){
            /**
             * 广告 此处不删除下载记录
             */

        }else {
            /**
             * 普通文件 所有下载记录都删除
             *
             */
            downloadDao.deleteById(fileId);
        }
        //从下载队列、等待队列、暂停队列中都移除
        mDownloadQueue.removeFromAllQueues(fileId);

        // The local task still holds the entity after removeFromAllQueues, and that is where the
        // folder and name below are read from.
        File tempFile;
        if (delTempFile) {
            // 尝试去找到 temp 文件
            Logger.trace("mDownloadQueue.isTaskExist(id)->"+mDownloadQueue.findTask(fileId));
            tempFile = new File(task.getEntity().targetFolder, task.getEntity().name + ".tmp");
            Logger.debug("删除temp文件");
            if (tempFile.exists()) {
                deleteFile(tempFile);
            }
        } else {
            //删除已经下载的安装包
            tempFile = new File(task.getEntity().targetFolder, task.getEntity().name + "." + task.getEntity().extension);
            Logger.debug("删除apk文件");
            if (tempFile.exists()) {
                deleteFile(tempFile);
            }

        }

    }

    /**
     * Deletes a file, or a directory depth-first, children before the directory itself. An empty
     * directory, or one whose listing returns null, is deleted directly; a path that is neither a
     * file nor a directory is left alone.
     */
    private void deleteFile(File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            FileUtil.delete(fileOrDirectory);
        } else if (fileOrDirectory.isDirectory()) {
            File childFile[] = fileOrDirectory.listFiles();
            if (childFile == null || childFile.length == 0) {
                FileUtil.delete(fileOrDirectory);
                return;
            }

            for (int i = 0; i < childFile.length; i++) {
                deleteFile(childFile[i]);
            }
            FileUtil.delete(fileOrDirectory);
        }
    }




}
