/*
 * Bridges the app and the background download service, and init must run first to set the shared
 * context, controller, database, pending list and provider authority. download either queues the
 * task and starts and binds the service, or, when the binder interface is already held, runs the
 * queue and the new task straight away. When the connection arrives, onServiceConnected posts the
 * last requested action code to a main-looper handler. That handler replays queued tasks (1001) or
 * forwards stop, resume and query calls. Each task passes through the controller's pre-download
 * check, whose result string chooses between starting the remote download, doing nothing, or
 * reporting failure.
 */
package com.jalmelio.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jalmelio.downloader.control.DownloadController;
import com.jalmelio.downloader.database.DownloadDao;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.DownloadTask;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jalmelio.downloader.util.StateBroadcaster;

import java.util.ArrayList;

/**
 * 功能描述: 提供下载客户端相关的功能，比如连接客户端和服务之间的桥梁，对下载服务做出控制，同时通过ui进程回调显示成功以失败的信息
 */
public class DownloadClient {
    private static DownloadClient instance;
    private static DownloadController controller;
    private static DownloadDao taskDatabase;
    /**
     * Holds tasks received before the service binder exists. Every init call replaces it with a
     * new empty list, and flushPending drains it in insertion order.
     */
    private static ArrayList<DownloadTask> pendingTasks;//还没有开启下载的任务

    /**
     * Set on connect and cleared on disconnect; whether it is null decides if calls go straight
     * through or wait for binding.
     */
    public static IFileService service;//远程下载服务的接口

    private static String authority = "";//用于文件共享的provider authority
    public static Context appContext;//应用上下文
    /**
     * Action code the handler replays once the service connects. download, start and stop each
     * overwrite it, so only the most recent request runs after a bind.
     */
    private int action = 1001;//服务连接后要执行的操作
    private String fileId;

    /**
     * Must run before download, start or stop use appContext or pendingTasks. Controller and
     * database are created only once across repeated calls, and the empty-authority check comes
     * after all fields are assigned.
     */
    public static void init(Context context, boolean isDebug, String authorityLocal) {
        appContext = context;
        if (controller == null) {
            controller = new DownloadController();
        }
        if (taskDatabase == null) {
            taskDatabase = new DownloadDao(context);
        }
        Logger.debug = isDebug;

        if (instance == null) {
            instance = DownloadClient.getInstance();
        }
        pendingTasks = new ArrayList<>();
        authority = authorityLocal;
        if (TextUtils.isEmpty(authority)) {
            throw new RuntimeException("fileProviderAuthor cannot be null");
        }
    }

    public static String getAuthority() {
        return authority;
    }

    /**
     * 单例客户端
     */
    public static DownloadClient getInstance() {
        // Double-checked locking: the outer check skips synchronization once the instance exists,
        // and the inner check stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DownloadClient.class) {
                if (instance == null) {
                    instance = new DownloadClient();
                }
            }
        }
        return instance;
    }

    private void bindDownloadService() {
        // Both starting and binding make it a started service, not only a bound one. Bind
        // completion arrives later through serviceConnection.
        Intent intent = new Intent(appContext, DownloadService.class);
        appContext.startService(intent);
        appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void download(FileEntity entity, DownloadCallback callback) throws RemoteException {
        // A no-op stub replaces a null callback, so tasks created here carry a non-null callback
        // object.
        if (callback == null) {
            callback = new DownloadCallback.Stub() {
                @Override
                public void onStart() throws RemoteException {
                }

                @Override
                public void onProgress(long currentSize, long totalSize) throws RemoteException {
                }

                @Override
                public void onSuccess() throws RemoteException {
                }

                @Override
                public void onPause() throws RemoteException {
                }

                @Override
                public void onCancel() throws RemoteException {
                }

                @Override
                public void onFail(String errMsg) throws RemoteException {
                }

                @Override
                public void onComplete() throws RemoteException {
                }

                @Override
                public void onFileChanged(FileEntity changedEntity) throws RemoteException {
                }
            };
        }
        // Resets the post-connect action to replaying the queue, which overrides any earlier stop
        // or resume request still waiting for a bind.
        action = 1001;
        Logger.log("mCallback->" + callback);

        Logger.log("包名->" + entity.packageName);
        if (service == null) {//若是后台下载的服务还没有连接
            Logger.log("client.mService==null,需要initService");
            DownloadTask task = new DownloadTask();
            task.setCallback(callback);
            task.setFileEntity(entity);
            // Deduplicates by fileId: a repeated request for a file already queued keeps the first
            // task's entity and callback.
            if (!isTaskPending(entity.fileId)) {
                pendingTasks.add(task); //就将任务存起来，等待后台服务连接起来再执行
            }
            bindDownloadService();//启动下载服务
        } else {//下载的服务已经连接了，就不需要那么多的顾虑
            flushPending(entity, callback);
        }
    }

    /**
     * 判定当前的下载任务是否己经存在于队列当中
     */
    private boolean isTaskPending(String targetFileId) {
        // Linear scan by fileId that skips null tasks and entities. Any exception, such as a null
        // targetFileId, is logged and treated as not pending.
        try {
            if (pendingTasks != null && pendingTasks.size() > 0) {
                for (int i = 0; i < pendingTasks.size(); i++) {
                    DownloadTask temp = pendingTasks.get(i);
                    if (temp == null || temp.getFileEntity() == null) continue;
                    if (targetFileId.equals(temp.getFileEntity().fileId)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With a non-empty queue, the new entity is appended (unless its fileId is already queued) so
     * that everything runs in arrival order. With an empty queue, the entity downloads directly.
     * When the handler calls this with nulls, it only drains the queue.
     */
    private void flushPending(FileEntity entity, DownloadCallback callback) {
        try {
            //说明在mService后台拉去起来后，任务需要从队列中清除
            if (pendingTasks != null && pendingTasks.size() > 0) {
                if (entity != null && !isTaskPending(entity.fileId)) {
                    DownloadTask task = new DownloadTask();
                    task.setCallback(callback);
                    task.setFileEntity(entity);
                    pendingTasks.add(task);
                }
                // Each pass handles and then removes index 0. If one task throws RemoteException,
                // that task and the ones after it stay queued for the next flush.
                while (pendingTasks.size() > 0) {
                    checkAndDownload(pendingTasks.get(0).getFileEntity(), pendingTasks.get(0).getCallback());
                    pendingTasks.remove(0); //将任务从队列中移除
                }
            } else if (entity != null) {//直接下载
                checkAndDownload(entity, callback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void checkAndDownload(FileEntity entity, DownloadCallback callback) throws RemoteException {
        //进行下载前对新建下载功能进行一次综合针对性的检查
        Logger.log("checkAndDoDownload.callback->" + callback);
        // The controller both validates and returns a result string that picks the branch below.
        String checkResult = controller.prepareDownload(entity, callback, appContext);
        Logger.log("参数检查结果：" + checkResult);
        // Only the exact string "success" starts the remote download, and only when a callback
        // exists. The file-exists result is dropped silently, and any other string is treated as
        // the error message.
        switch (checkResult) {
            case "success":
                Logger.log("参数检查结果mCallback：" + callback);
                if (callback != null) {//需要对上层进行回调
                    // The caller receives the entity through onFileChanged before the service is
                    // asked to start.
                    callback.onFileChanged(entity);
                    service.download(entity, callback);
                }
                break;

            case "文件已存在"://文件已存在时不做处理
                break;

            default:
                // Marks the entity failed. Ad-broadcast downloads report through a broadcast
                // instead of the callback and return early.
                entity.fileState = FileState.STATE_FAIL;
                if (entity.downType == DownType.AD_BROADCAST) {
                    StateBroadcaster.sendStateBroadcast(appContext, checkResult, entity);
                    return;
                }
                callback.onFail(checkResult);
                break;
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log("onServiceDisconnected");
            // Clearing the reference makes later download, start or stop calls rebind instead of
            // using the lost binder.
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.log("onServiceConnected");
            //根据不同的action参数进行不用的服务端操作
            service = IFileService.Stub.asInterface(binder);
            if (service != null) {//下载后台拉起来的情况
                Logger.log("连上以后mService->" + service);
                // Defers the chosen action to a later main-thread message instead of running it
                // inside this callback.
                Message message = Message.obtain();
                message.what = action;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * 查找当前任务的下载监听
     */
    private DownloadCallback findCallback(String fileId) {
        // Returns the callback of the first queued task with this fileId, or null when the queue
        // is empty or nothing matches.
        if (pendingTasks == null || pendingTasks.size() <= 0) return null;
        for (int i = 0; i < pendingTasks.size(); i++) {
            if (pendingTasks.get(i) == null || pendingTasks.get(i).getFileEntity() == null) continue;
            if (fileId.equals(pendingTasks.get(i).getFileEntity().fileId)) {
                return pendingTasks.get(i).getCallback();
            }
        }
        return null;
    }

    /**
     * Runs on the main looper, and its codes mirror the action field. It returns early if the
     * service disconnected between posting and handling.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (service == null) return;
            try {
                switch (msg.what) {
                    case 1001:
                        // Only drains the queue, because download had already queued the task that
                        // triggered the bind.
                        flushPending(null, null);//刷新一下任务以防万一
                        break;

                    case 1002:
                        service.queryTask(fileId);
                        break;

                    case 1003:
                        service.checkTask(fileId);
                        break;

                    case 1004:
                        // The callback is looked up among queued tasks and may be null.
                        service.queryTaskWithCallback(fileId, findCallback(fileId));
                        break;

                    case 1005:
                        service.checkTaskWithCallback(fileId, findCallback(fileId));
                        break;

                    case 1006:
                        service.stopAll();
                        break;

                    case 1007:
                        service.resumeAll();
                        break;

                    case 1009:
                        service.getFileEntity(fileId);
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 有网络时恢复FileService中所有的下载任务
     */
    public void start() {
        // Does nothing offline. Otherwise it resumes directly, or records 1007 so that resumeAll
        // runs once the bind completes.
        if (!NetworkUtil.isNetworkAvailable(appContext)) return;
        action = 1007;
        try {
            if (service == null) {
                bindDownloadService();
            } else {
                service.resumeAll();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止所有的FileService中存在的下载的任务
     */
    public void stop() {
        // Unlike start, this runs with no network check. When unbound, it binds the service just
        // to deliver stopAll.
        action = 1006;
        try {
            if (service == null) {
                bindDownloadService();
            } else {
                service.stopAll();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
