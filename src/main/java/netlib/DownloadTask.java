/*
 * Makes sure the remote resource described by a BaseEntity exists at a local path, downloading it
 * when absent and reporting to a DownloadListener. The constructor runs prepareDownload, which
 * sets the target path, removes files named by getOldFileName, and then either reports an existing
 * file through onFileReady or passes the request to DownloadClient. It registers ProgressReceiver
 * only when neither finished nor failed is set. The receiver forwards progress, and at 100 moves
 * the downloaded file into place and calls onFileReady. Failures from the download callback go
 * through notifyFailed, which also unregisters the receiver.
 */
package netlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cyranor.filterlibrary.glfilter.resource.ResourceDir;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.DownloadCallback;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.util.FileUtil;

import java.io.File;
import java.io.IOException;

import netlib.model.entity.BaseEntity;
import netlib.util.UrlHasher;

public class DownloadTask {

    private BaseEntity entity;
    private String saveDir;
    private Context context;
    private DownloadListener listener;
    /**
     * The constructor reads finished and failed right after prepareDownload to decide whether a
     * receiver is needed. Once finished is set, later onFileReady calls skip onDone.
     */
    boolean finished;
    boolean failed;
    int lastProgress;
    private String errorMessage;
    /**
     * Set by startDownload to the folder handed to the download client. isInTargetFolder uses it
     * to limit where a finished file may be moved from.
     */
    private String targetFolder;
    ProgressReceiver progressReceiver=null;
    public int progress;

    public DownloadTask() {
    }

    public DownloadTask(Context context, BaseEntity t, String saveDir, DownloadListener listener) {
        this.entity = t;
        this.context = context;
        this.listener = listener;
        this.saveDir=saveDir;
        prepareDownload();
        // A local hit or a failed start returns here, so no receiver is registered. When
        // startDownload throws, failed is set but the listener is not called.
        if (finished || failed) {
            return;
        }
        progressReceiver =new ProgressReceiver();
        IntentFilter filter = new IntentFilter("com.jalmelio.http.download.task.state");
        // Context.RECEIVER_NOT_EXPORTED and the three-argument registerReceiver exist from API
        // level 33, so older releases use the two-argument call.
        if (android.os.Build.VERSION.SDK_INT >= 33) { // an app-internal broadcast
            this.context.registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(progressReceiver, filter);
        }
    }

    private void prepareDownload() { // 此时判断相关资源是否下载成功，如果成功 则通知ok，否则则启动下载


        // 资源文件
        entity.absFilePath =  saveDir+entity.getUnzipFileName();

            // absFilePath joins saveDir and the unzip name with no separator between them, so
            // saveDir is expected to end with one. When an old file name is present, that file is
            // removed from saveDir and, recursively, from the mode resource directory before the
            // existence check.
            if(!TextUtils.isEmpty(entity.getOldFileName())){
                // 删除老文件
                File oldfile= new File(saveDir+entity.getOldFileName());
                if(oldfile.exists()){
                    oldfile.delete();
                }
                File theme=new File(ResourceDir.getDir(context,"mode")+ File.separator+entity.getOldFileName());
                if (theme.exists()){
                    try {
                        FileUtil.deleteRecursive(theme);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    theme.delete();
                }
            }

        // 本地
        if (fileExists()) {
            entity.downloadSuccess = true;
            onFileReady();
             return;
        }

        // 下载
        if (!canStart()) { // 此时将不会尝试下载
            notifyFailed();
            return;
        }

        // 开始下载
        try {
            startDownload(true);
        } catch (RemoteException e) {
            failed = true;
            e.printStackTrace();
        }

    }

    private void notifyReady() {
        if (listener != null) {
            listener.onReady(entity);
        }
    }

    private void releaseReceiver() {
        if (progressReceiver != null) {
            context.unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
    }

    private void notifyFailed() {
        failed = true;
        releaseReceiver();
        if (listener != null) {
            listener.onFailed();
        }
    }

    // 文件是否存在
    private boolean fileExists() {
        File file = new File(entity.absFilePath);
        return file.exists();
    }

    // 是否可以开始下载该文件
    private boolean canStart() {
        return true;
    }

    // 开始下载
    private void startDownload(boolean forceDownload) throws RemoteException {

        final FileEntity fileEntity = new FileEntity();
        fileEntity.url = entity.url;
        fileEntity.downType = DownType.AD_BROADCAST;
        fileEntity.extension = "";
        fileEntity.packageName = context.getPackageName();
        fileEntity.name = entity.name;
        fileEntity.needToast = false;
        // A trailing separator is stripped for the client. For a/b/ the last separator sits at the
        // last index, so it becomes a/b; a/b is kept as it is.
        int index = saveDir.lastIndexOf(File.separator);
        if (index == saveDir.length() - 1) {
            fileEntity.targetFolder = saveDir.substring(0, index);
        } else {
            fileEntity.targetFolder = saveDir;
        }
        targetFolder = fileEntity.targetFolder;
        // The file id is the hash of the URL. ProgressReceiver recomputes the same hash to ignore
        // broadcasts that belong to other downloads.
        fileEntity.fileId = UrlHasher.hash(entity.url);
        fileEntity.createTime = System.currentTimeMillis();
        fileEntity.autoOpen = false;

        File file = new File(entity.absFilePath);
        // Creates the destination's parent folders so the later rename into absFilePath has a
        // directory to land in.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();

        }

        DownloadClient.getInstance().download(fileEntity, new DownloadCallback() {
            @Override
            public void onStart() throws RemoteException {

            }

            @Override
            public void onProgress(long loadSize, long totalSize) throws RemoteException {


            }

            @Override
            public void onCancel() throws RemoteException {

            }

            @Override
            public void onFileChanged(FileEntity fileEntity) throws RemoteException {
                fileEntity.autoOpen = false;
                fileEntity.needToast = false;
            }

            @Override
            public void onSuccess() throws RemoteException {
                entity.downloadSuccess = true;
            }

            @Override
            public void onPause() throws RemoteException {

            }

            @Override
            public void onComplete() throws RemoteException {

            }

            @Override
            public void onFail(String s) throws RemoteException {
                // The message is stored, and notifyFailed then sets failed, unregisters the
                // receiver and calls onFailed.
                errorMessage = s;
                notifyFailed();
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
        progress = 0;
    }

    class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!("com.jalmelio.http.download.task.state".equals(action))) {
                return;
            }
            FileEntity item = intent.getParcelableExtra("itemdata");
            if (item == null || !UrlHasher.hash(entity.url).equals(item.fileId)) return; // another download's state
            // The progress extra is read as a long and cast to int. Values below the last
            // forwarded one are dropped: with lastProgress at 40, a broadcast of 35 is ignored,
            // while 45 is forwarded and stored.
            int pro = (int) intent.getLongExtra("filedownloadprogress", 0);
            if (listener != null&&pro>=lastProgress) {
                listener.onProgress(pro);
                lastProgress = pro;
            }
            // At 100 or more the receiver unregisters itself, so later broadcasts go unseen. If a
            // file already sits at absFilePath, it returns without calling onFileReady.
            if (pro >= 100) {
                entity.downloadSuccess = true;
                releaseReceiver();
                File file = new File(entity.absFilePath);
                if(file.exists()){
                    return;
                }
                // move the downloaded file to its final path
                FileEntity itemdata = intent.getParcelableExtra("itemdata");
                if (itemdata == null) {
                    return;
                }
                String fileName = itemdata.name + "." + itemdata.extension;
                File src = new File(itemdata.targetFolder, fileName);
                // The source path is checked against targetFolder before the rename, so a name or
                // extension that resolves outside that folder through relative segments is not
                // moved.
                if (!isInTargetFolder(src)) {
                    return;
                }
                File dst = new File(entity.absFilePath);
                src.renameTo(dst);
                onFileReady();
            }

        }
    }

    private boolean isInTargetFolder(File file) {
        // A null targetFolder means startDownload never ran, so every path is rejected.
        if (targetFolder == null) {
            return false;
        }
        try {
            String base = new File(targetFolder).getCanonicalPath();
            String path = file.getCanonicalPath();
            // The base gets a trailing separator before the prefix test, so with base a/b the path
            // a/bc/x is rejected and a/b/x is accepted. Canonical paths resolve dot segments and
            // links first, and any IOException counts as outside.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void onFileReady() {
        // The first call sets finished and calls onDone, then onReady. Any later call only repeats
        // onReady.
        if (finished) {
            // 不能回调多次
            notifyReady();
            return;
        }
        finished = true;

        if(listener != null) {
            listener.onDone(entity);
        }

        notifyReady();
    }

    /**
     * onDone is called once, when the file is first ready; onReady on every ready report;
     * onProgress with values that never decrease; and onFailed after failed is set.
     */
    public interface DownloadListener {
        void onDone(BaseEntity t);

        void onReady(BaseEntity t);

        void onProgress(int progress);

        void onFailed();
    }

}
