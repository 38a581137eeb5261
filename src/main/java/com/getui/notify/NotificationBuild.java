/*
 * Posts a system notification for a parsed push message. The path depends on SDK level: API 26 and
 * above creates a channel first, and lower levels use NotificationCompat. Both paths build the
 * same tap intent to EmptyActivity, with the message uri as data and notifyId and action as
 * extras. Both mark the notification auto-cancel and post it under message.notifyId, so a later
 * message with the same id replaces it and NotificationManager.cancel(id) removes it.
 */
package com.getui.notify;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.getui.pojo.YouthPushMessage;
import com.jallalix.video.presentation.entry.EmptyActivity;
import com.zaldator.video.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationBuild {
    public void show(Context context, YouthPushMessage message) {
        // 26 is Android O, where a notification without a channel is not shown.
        if (Build.VERSION.SDK_INT >= 26) {
            showNotificationO(context, message);
        } else {
            showshowNotificationBelowO(context, message);
        }
    }

    @TargetApi(26)
    public void showNotificationO(Context context, YouthPushMessage message) {
        Intent intent = new Intent(context, EmptyActivity.class);
        intent.setData(Uri.parse(message.uri));
        intent.putExtra("notifyId", message.notifyId);
        intent.putExtra("messageAction", message.action);
        // PendingIntents are matched on intent data, component and action, not extras. With the
        // fixed request code 1, two messages with the same uri share one PendingIntent, and
        // FLAG_UPDATE_CURRENT gives it the newest extras; different uris give separate intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed channel id, so every message goes to one channel. Creating a channel that
        // already exists does not reset settings the user has changed.
        String id = context.getPackageName() + "_one";

        NotificationChannel mChannel = new NotificationChannel(id, "youth_push", NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.enableLights(true);
        //设置提示灯颜色
        mChannel.setLightColor(Color.GREEN);
        
        //是否在久按桌面图标时显示此渠道的通知
        mChannel.setShowBadge(true);
        
        manager.createNotificationChannel(mChannel);
        final Notification.Builder builder = new Notification.Builder(context, id);
        builder.setContentTitle(message.title)
                .setContentText(message.desc)
                .setSmallIcon(R.mipmap.app_icon)
                .setTicker("通知来了")
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentIntent(pendingIntent);
        Notification notify = builder.build();
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        // The message's notifyId is the notification id; it must match what the message-update
        // path records for cancellation to find it.
        manager.notify(message.notifyId, notify);
    }

    public void showshowNotificationBelowO(Context context, YouthPushMessage message) {
        Intent intent = new Intent(context, EmptyActivity.class);
        intent.setData(Uri.parse(message.uri));
        intent.putExtra("notifyId", message.notifyId);
        intent.putExtra("messageAction", message.action);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // No channel is set here, since channels do not exist below API 26.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle(message.title)
                .setContentText(message.desc)
                .setSmallIcon(R.mipmap.app_icon)
                .setTicker("通知来了")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        Notification notify = notificationBuilder.build();
        notify.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(message.notifyId, notify);
    }

    /**
     * Formats the current time as year/month/day and 24-hour hours:minutes, using a new formatter
     * for each call with the default locale and time zone.
     */
    public String getTime() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm");
        return simpleDateFormat.format(date);
    }
}
