/*
 * Validates a download request and fills in per-type defaults before the download starts.
 * prepareDownload returns a message on the first failed check. Otherwise it dispatches on downType
 * to a prepare method that sets the extension and flags on the entity. If the target file already
 * exists, it goes straight to finishDownload, which marks success, may start an APK installer, and
 * reports by broadcast or callback.
 */
package com.jalmelio.downloader.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.jalmelio.downloader.AppResources;
import com.jalmelio.downloader.DownloadCallback;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.util.ContentTypeParser;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jalmelio.downloader.util.StateBroadcaster;
import com.jalmelio.downloader.util.StorageUtils;

import java.io.File;

// 下载前的条件校验与按类型的参数预处理
public class DownloadController {

    /**
     * Returns "success" when the download may proceed, and any other string is the reason it may
     * not. Checks run in a fixed order and stop at the first failure.
     */
    public String prepareDownload(FileEntity fileEntity, DownloadCallback callback, Context context) {
        if (context == null) {
            return "Context为空，请确认是否在application中调用了init()方法";
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return "网络不可用";
        }
        if (fileEntity == null) {
            return "下载信息为空";
        }
        if (TextUtils.isEmpty(fileEntity.fileId)) {
            return "文件ID为空!";
        }
        if (TextUtils.isEmpty(fileEntity.url)) {
            return "下载链接为空!";
        }
        if (TextUtils.isEmpty(fileEntity.name)) {
            return "文件名为空!";
        }
        // A no-op stub replaces a null callback so finishDownload can call it unconditionally.
        if (callback == null) {
            callback = createEmptyCallback();
        }
        Logger.debug("callback->" + callback);

        File file = new File(fileEntity.targetFolder);
        if (!file.getParentFile().exists()) { //创建不存在的目录
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        // Space is in whole megabytes, truncated: 5.9 MB reads as 5 and passes, 4.9 MB reads as 4
        // and fails, and unmounted storage reports 0.
        long availSpace = StorageUtils.getAvailableSpaceMb();
        long spaceThreshold = 5;
        if (availSpace < spaceThreshold) {
            return "sd卡空间不足";
        }
        //下载前置准备
        String result = "success";
        // OTHER changes nothing, so its extension is whatever the caller set, possibly empty.
        switch (fileEntity.downType) {
            case AD:
                result = prepareAd(fileEntity);
                break;
            case PLUGIN:
                result = preparePlugin(fileEntity);
                break;
            case THEME:
                result = prepareTheme(fileEntity);
                break;
            case OTHER:
                result = prepareOther();
                break;
            case AD_BROADCAST:
                result = prepareAdBroadcast(fileEntity);
                break;
        }
        //以上按类型设置好extension、autoOpen、needToast等

        if (!TextUtils.isEmpty(fileEntity.name) && !TextUtils.isEmpty(fileEntity.extension)) {
            //判断文件是否存在
            Logger.verbose("后缀名存在，创建并查看文件是否存在");
            // Only checked when an extension is known; e.g. name "a" with extension "apk" looks
            // for targetFolder/a.apk.
            File destFile = new File(fileEntity.targetFolder, fileEntity.name + "." + fileEntity.extension);
            if (destFile.exists()) {
                // An existing file counts as a finished download: callbacks fire, then the
                // existing-file message is returned instead of "success".
                finishDownload(fileEntity, callback, destFile);
                return "文件已存在";
            }
        }

        if (NotificationType.PROGRESS.equals(fileEntity.notificationType) ||
                NotificationType.TICKER.equals(fileEntity.notificationType)) {
            // Only progress and ticker notifications get an id, taken from the current time in
            // milliseconds.
            fileEntity.notificationId = System.currentTimeMillis();
        }
        fileEntity.createTime = System.currentTimeMillis();
        return result;
    }

    public void finishDownload(FileEntity fileEntity, DownloadCallback callback, File destFile) {
        fileEntity.fileState = FileState.STATE_SUCCESS;
        // prepareAdBroadcast forces autoOpen on, prepareTheme and preparePlugin force it off, and
        // prepareAd keeps the caller's value.
        if (fileEntity.autoOpen && fileEntity.extension.equals("apk")) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(DownloadClient.appContext, DownloadClient.getAuthority(), destFile);
                Logger.debug("contentUri:" + contentUri.toString());
                installIntent.setDataAndType(contentUri, ContentTypeParser.getMimeType(fileEntity.extension));
            } else {
                installIntent.setDataAndType(Uri.fromFile(destFile), ContentTypeParser.getMimeType(fileEntity.extension));
            }
            // Needed because the activity is started from the application context rather than an
            // activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DownloadClient.appContext.startActivity(installIntent);
        }
        if (fileEntity.downType == DownType.AD_BROADCAST) {
            // AD_BROADCAST reports only through the in-package broadcast; the callback is not
            // called for this type.
            StateBroadcaster.sendStateBroadcast(DownloadClient.appContext, null, fileEntity);
        } else {
            // onFileChanged delivers the success state before onSuccess; a RemoteException from
            // the remote callback is only printed.
            try {
                callback.onFileChanged(fileEntity);
                callback.onSuccess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private DownloadCallback createEmptyCallback() {
        return new DownloadCallback.Stub() {
            @Override
            public void onProgress(long currentLength, long length) throws RemoteException {

            }

            @Override
            public void onSuccess() throws RemoteException {

            }

            @Override
            public void onFail(String errorInfo) throws RemoteException {

            }

            @Override
            public void onStart() throws RemoteException {

            }

            @Override
            public void onPause() throws RemoteException {

            }

            @Override
            public void onCancel() throws RemoteException {

            }

            @Override
            public void onFileChanged(FileEntity fileEntity) throws RemoteException {

            }

            @Override
            public void onComplete() throws RemoteException {

            }
        };
    }

    private String prepareTheme(FileEntity fileEntity) {
        if (fileEntity.notificationIconId == 0) {
            fileEntity.notificationIconId = AppResources.DrawableRes.jalmelio_notification_icon;
        }
        fileEntity.extension = "mx";
        fileEntity.retryUrl = fileEntity.url + "&incr=2";
        fileEntity.autoOpen = false;
        fileEntity.needToast = false;
        return "success";
    }

    private String preparePlugin(FileEntity fileEntity) {
        fileEntity.extension = "apk";
        fileEntity.autoOpen = false;
        fileEntity.needToast = false;
        return "success";
    }

    private String prepareAd(FileEntity fileEntity) {
        fileEntity.extension = "apk";
        fileEntity.needToast = true;
        if (fileEntity.notificationIconId == 0) {
            fileEntity.notificationIconId = AppResources.DrawableRes.jalmelio_notification_icon;
        }
        return "success";
    }

    private String prepareAdBroadcast(FileEntity fileEntity) {
        if (fileEntity.notificationIconId == 0) {
            fileEntity.notificationIconId = AppResources.DrawableRes.jalmelio_notification_icon;
        }
        fileEntity.extension = "apk";
        fileEntity.autoOpen = true;
        fileEntity.needToast = true;
        return "success";
    }

    private String prepareOther() {
        return "success";
    }
}
