/*
 * Builds and posts the status notification for one download, choosing title, text, auto-cancel and
 * tap target from the entity's state. Each call rebuilds everything from the FileEntity: icons,
 * the low-importance channel, size text in megabytes and a 0–100 progress bar. The result is
 * posted under the entity's notificationId, so a later call for the same download replaces it.
 * Every tap target opens IntentActivity with a tag naming the state and the entity under "data".
 * The icon bitmap and resource id are cached on the instance after the first load.
 */
package com.jalmelio.downloader.control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.IntentActivity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.downloader.util.ReportClient;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class DownloadNotification {

    final long baseId = 0;
    private Context context;
    /**
     * Large icon, cached across calls: first taken from the entity's notificationIconId or a
     * system download icon, then replaced by any bitmap fetched from an entity's iconUrl.
     */
    private Bitmap icon;
    /**
     * Small icon resource, where zero means not yet chosen; the first entity passed decides it for
     * every later notification from this instance.
     */
    private int iconResId;

    public DownloadNotification(Context context) {
        this.context = context;
    }

    /**
     * Channels exist only from Android O; below that the builder's channel id is ignored. Creating
     * a channel whose id already exists does not add a second one, so calling this on every update
     * is harmless.
     */
    private void createChannel(String channelString) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = channelString;
            String channelName = "download";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

            NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(mChannel);
        }
    }

    private void loadIcons(FileEntity fileEntity){

        if(icon == null){
            if(fileEntity.notificationIconId != 0) {
                icon = BitmapFactory.decodeResource(context.getResources(), fileEntity.notificationIconId);
            }else {
                icon = BitmapFactory.decodeResource(context.getResources(),android.R.drawable.stat_sys_download);
            }
        }
        if(iconResId == 0){
            if(fileEntity.notificationIconId != 0) {
                iconResId = fileEntity.notificationIconId;
            }else {
                iconResId = android.R.drawable.stat_sys_download_done;
            }
        }
    }

    /**
     * 根据下载状态显示或更新通知
     * @param fileEntity
     */
    public void showNotification(FileEntity fileEntity){

        try {
            loadIcons(fileEntity);
            String channelId = "download_id";
            createChannel(channelId);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId);

            builder.setSmallIcon(iconResId);
            Intent intent;
            File file = new File(fileEntity.targetFolder, fileEntity.name + "." + fileEntity.extension);
            // The US locale forces "." as the decimal separator, so Float.parseFloat can read the
            // text back. Example: 1572864 bytes is 1.5 MB, formatted "1.50", parsed to 1.5 and
            // shown as "1.5". Half a megabyte formats as ".50" under the "#.00" pattern and parses
            // to 0.5.
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            String progressPercentStr;
            float progressPercent = (Float.parseFloat(df.format((float) fileEntity.downloadSize / 1024 / 1024)));
            float sumPercent = (Float.parseFloat(df.format((float) fileEntity.totalSize / 1024 / 1024)));
            progressPercentStr = progressPercent + "";
            String sumPercentStr = sumPercent + "";
            /**
             * 不足1MB且文本中没有"0."时，补上"0."前缀
             */
            if (progressPercent < 1 && !String.valueOf(progressPercent).contains("0.")) {

                progressPercentStr = "0." + progressPercent;
            }
            if (sumPercent < 1 && !String.valueOf(sumPercent).contains("0.")) {

                sumPercentStr = "0." + sumPercent;
            }

            // Together the running text reads, e.g., "已完成:1.5MB,总大小:3.0MB".
            sumPercentStr = "总大小:" + sumPercentStr + "MB";
            progressPercentStr = "已完成:" + progressPercentStr + "MB" + ",";

            long total = fileEntity.totalSize;
            long progress = fileEntity.downloadSize;
            String contentTitle = null, contentText = null;
            intent = new Intent();
            // On every call with an iconUrl, the icon is fetched synchronously on the calling
            // thread with a request built from the entity's reportMethod. On any failure the
            // previously cached icon stays; try-with-resources closes the response body.
            if(fileEntity.iconUrl != null){
                OkHttpClient client = new OkHttpClient();
                try (ResponseBody body = client.newCall(ReportClient.buildRequest(fileEntity.iconUrl,fileEntity.reportMethod,null)).execute().body()) {
                    icon = BitmapFactory.decodeStream(body.byteStream());
                }catch (Exception e){
                    e.getStackTrace();
                }
            }
            // Success is taken either from the state or from a full byte count with the file on
            // disk, so a finished download whose state was not updated still offers installation.
            if (FileState.STATE_SUCCESS.equals(fileEntity.fileState) || (fileEntity.downloadSize == fileEntity.totalSize && file.exists())) {

                contentTitle = fileEntity.notificationTitle + " 下载完成";
                contentText = "点击安装";
                Logger.i(contentText);
                // Auto-cancel removes the completed notification once it is tapped.
                builder.setAutoCancel(true);
                /**
                 * 使用 IntentActivity 中转跳转
                 */
                intent.setClass(context, IntentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "download_complete");
                bundle.putParcelable("data", fileEntity);
                intent.putExtras(bundle);
            } else if (FileState.STATE_FAIL.equals(fileEntity.fileState)) {

                contentTitle = fileEntity.notificationTitle + " 下载失败";
                // Plugin downloads get a failure title but no retry text.
                if (fileEntity.downType != DownType.PLUGIN)
                    contentText = "点击重新下载";
                /*
                 * 使用 IntentActivity 中转跳转
                 */
                intent.setClass(context, IntentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "download_fail");
                bundle.putParcelable("data", fileEntity);
                intent.putExtras(bundle);

            } else if (FileState.STATE_PAUSE.equals(fileEntity.fileState)) {

                // For plugin downloads a pause sets no title, text or target, so the notification
                // is posted with those left empty.
                if (fileEntity.downType != DownType.PLUGIN) {

                    Logger.i("通知栏提示暂停");
                    contentTitle = "下载暂停: " + fileEntity.notificationTitle;
                    if (fileEntity.downType != DownType.PLUGIN)
                        contentText = "点击继续下载";
                    /*
                     * 使用 IntentActivity 中转跳转
                     */
                    intent.setClass(context, IntentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", "download_pause");
                    bundle.putParcelable("data", fileEntity);
                    intent.putExtras(bundle);
                }

            } else {
                // Any other state, including null, counts as in progress and shows downloaded and
                // total sizes.
                contentTitle = "正在下载: " + fileEntity.notificationTitle;
                contentText = progressPercentStr + sumPercentStr;
                builder.setAutoCancel(false);
                /*
                 * 使用 IntentActivity 中转跳转
                 */
                intent.setClass(context, IntentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "download_progress");
                bundle.putParcelable("data", fileEntity);
                intent.putExtras(bundle);
            }

            // Using notificationId as the request code gives each download its own PendingIntent.
            // FLAG_UPDATE_CURRENT swaps in the latest extras, so a tap sees the current entity,
            // and recent Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) fileEntity.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Progress is a percentage, e.g. 512 of 2048 bytes gives 25; a zero total shows 0
            // instead of dividing by zero.
            Notification notification = builder
                    .setContentTitle(contentTitle) // 标题
                    .setContentText(contentText) // 内容
                    .setProgress(100,total > 0 ? (int)(progress * 100 / total) : 0,false)
                    .setWhen(0L)
                    .setLargeIcon(icon)
                    .setContentIntent(pendingIntent).
                            build();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Posting again with the same id updates the existing notification in place.
            notificationManager.notify((int) fileEntity.notificationId,notification);
        } catch (Error e) {
            Logger.i("e->"+e.toString());
            e.printStackTrace();
        }

    }
}
