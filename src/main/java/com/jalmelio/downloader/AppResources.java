/*
 * Exposes the app's notification icon drawable ID as one constant that downloader code can
 * reference.
 */
package com.jalmelio.downloader;

/**
 * 存放通用的资源ID
 */
public final class AppResources {

    public static final class DrawableRes {
        public static final int jalmelio_notification_icon = com.zaldator.video.R.drawable.jalmelio_notification_icon;
    }

}
