/*
 * A singleton that takes Getui push callbacks and turns their JSON payloads into system
 * notifications. onReceiveMessageData posts each payload to one background HandlerThread, which
 * parses it and drops it if the action is not in messageAction or the uri is empty.
 * User-interaction messages are shown only to the logged-in user whose id matches message.uid, and
 * a message-update broadcast goes out before them. Notification ids stored per type through
 * addNotifyIds are cancelled and cleared later by cancelNotification on that same thread. addTags
 * and bindAlias tag each SDK request with an increasing serial.
 */
package com.getui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.getui.notify.NotificationBuild;
import com.getui.pojo.YouthPushMessage;
import com.getui.service.GetuiIntentService;
import com.getui.service.GetuiPushService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.jalmelio.authlib.AuthFacade;
import com.jallalix.video.DemoApplication;
import com.jallalix.video.presentation.message.MessageUpdateSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YouthGetuiPush {
    public static final String TAG = "YouthGetuiPush";
    //首页
    public static final String HOME_ACTION = "home";
    //视频推荐
    public static final String VIDEO_RECOMMEND_ACTION = "video/recommend";
    //用户互动
    public static final String USER_INTERACT = "social/interact";
    //活动推荐
    public static final String CAMPAIGN_ACTION = "campaign/recommend";
    //H5链接
    public static final String H5_ACTION = "html";
    public static final String SYSTEM_NOTIFY = "system/notify";
    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_PRIZE = "praise";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_REVIEW = "review";
    public static final String TYPE_RESET = "reset";
    //key是类型，例如评论，收到一条一条消息，待个id存起来，那个时候去拿ids。
    private HashMap<String, List<Integer>> notifyIds = new HashMap<>();
    /**
     * Static, so the single instance and every Handler post share one looper, and queued tasks run
     * one at a time in posting order.
     */
    private static HandlerThread getuiThread = new HandlerThread("youth_getui_thread");
    private Handler getuiHandler;
    /**
     * The actions handleMessage accepts; anything else is dropped. It is filled once in the
     * constructor and not changed afterwards.
     */
    private List<String> messageAction;

    private static final YouthGetuiPush instance;

    static {
        // The thread must be started before the instance is built, because the constructor creates
        // its Handler from getuiThread.getLooper().
        getuiThread.start();
        instance = new YouthGetuiPush();
    }
    private YouthGetuiPush() {
        messageAction = new ArrayList<>();
        getuiHandler = new Handler(getuiThread.getLooper());
        addMessageAction();
    }

    public static YouthGetuiPush getInstance() {
        return instance;
    }

    private void addMessageAction() {
        messageAction.add(HOME_ACTION);
        messageAction.add(USER_INTERACT);
        messageAction.add(VIDEO_RECOMMEND_ACTION);
        messageAction.add(H5_ACTION);
        messageAction.add(CAMPAIGN_ACTION);
        messageAction.add(SYSTEM_NOTIFY);
    }

    /**
     * Returns at once; parsing and display run later on the getui thread, so payloads are handled
     * in the order they arrived.
     */
    public void onReceiveMessageData(final Context context, final String messageContent) {
        Log.v(TAG, "onReceiveMessageData = " + messageContent);
        getuiHandler.post(new Runnable() {
            @Override
            public void run() {
                YouthGetuiPush.this.handlePassThroughMessage(context,
                        YouthGetuiPush.this.parseMessage(messageContent));
            }
        });
    }

    private void handlePassThroughMessage(Context context, YouthPushMessage message) {
        handleMessage(context, message);
    }

    /**
     * A null message is dropped here, as is a non-whitelisted action or an empty uri. Example:
     * action "social/interact" with uid equal to the logged-in user's id sends the update
     * broadcast, then shows the notification; any other uid, or a logged-out user, shows nothing.
     */
    private void handleMessage(final Context context, YouthPushMessage message) {
        if (message == null) {
            return;
        }
        final String action = message.action;
        if (!messageAction.contains(action)
                || TextUtils.isEmpty(message.uri)) {
            return;
        }
        final boolean isLogin = AuthFacade.isLoggedIn(context);
        try {
            Log.v(TAG, "handleMessage uri = " + message.uri + ",action = " + action +
                    ",isLogin = " + isLogin);
            // Only user interactions depend on login state; every other accepted action is shown
            // whether or not a user is logged in.
            if (TextUtils.equals(action, YouthGetuiPush.USER_INTERACT)) {
                if (isLogin) {
                    if (message.uid == AuthFacade.getUserAuthInfo(context)
                            .getUser().id) {
                        new MessageUpdateSender().sendUpdateBroadcast(context, message);
                        new NotificationBuild().show(context, message);
                    }
                }
            } else {
                new NotificationBuild().show(context, message);
            }
        } catch (Exception e) {
            Log.e(TAG, "handleMessage failed, action = " + action, e);
        }
    }

    /**
     * Appends the id to the type's list, creating the list when the key is absent or was reset to
     * null. Duplicates are kept: adding ("comment", 5) twice gives [5, 5].
     */
    public synchronized void addNotifyIds(String type, int notifyId) {
        if (notifyIds == null) {
            notifyIds = new HashMap<>();
        }
        List<Integer> ids = notifyIds.get(type);
        if (ids == null) {
            ids = new ArrayList<>();
        }
        ids.add(notifyId);
        notifyIds.put(type, ids);
    }

    /**
     * Returns null for a type never added or reset since; callers must check.
     */
    public List<Integer> getNotifyIdsByType(String type) {
        return notifyIds.get(type);
    }

    /**
     * Stores null instead of removing the key; addNotifyIds treats both states alike and starts a
     * new list.
     */
    public void resetMessageType(String type) {
        notifyIds.put(type, null);
    }

    /**
     * A JsonParseException is logged and turned into null, which handleMessage then ignores.
     */
    private YouthPushMessage parseMessage(String content) {
        Gson gson = new Gson();
        YouthPushMessage api;
        try {
            api = gson.fromJson(content, YouthPushMessage.class);
        } catch (JsonParseException e) {
            Log.e(TAG, "parseMessage failed", e);
            return null;
        }
        return api;
    }

    public void onNotificationMessageArrived(String s) {
        Log.v(TAG, "arrived notify message = " + s);
    }

    public void onNotificationMessageClicked(Context context, String s) {
        Log.v(TAG, "click notify message = " + s);
    }

    public void onReceiveClientId(String clientId) {
    }

    private void handleNotifyMessage(Context context, YouthPushMessage message) {
        handleMessage(context, message);
    }

    /**
     * 注册推送通道
     */
    public void registerPush(Context context) {
        //注册推送服务
        PushManager.getInstance().initialize(context, GetuiPushService.class);
        //注册个推消息接收服务
        PushManager.getInstance().registerPushIntentService(context,
                GetuiIntentService.class);
    }

    /**
     * Runs on the same queue as message handling, so payloads posted before this call are shown
     * before the cancel runs.
     */
    public void cancelNotification(final String type) {
        getuiHandler.post(new Runnable() {
            @Override
            public void run() {
                YouthGetuiPush.this.cancelBotificationByType(type);
            }
        });
    }

    /**
     * Cancels every notification the app has posted, tracked or not; notifyIds is left as it is.
     */
    public void cancelAllNotify() {
        getuiHandler.post(new Runnable() {
            @Override
            public void run() {
                NotificationManager notifycan = (NotificationManager) DemoApplication.instance
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notifycan.cancelAll();
            }
        });
    }

    /**
     * Does nothing for a null or empty type. Otherwise it cancels each recorded id and then clears
     * the type, even when no ids were found.
     */
    private void cancelBotificationByType(String type) {
        Log.v(TAG, "cancel notify in detail type = " + type);
        if (!TextUtils.isEmpty(type)) {
            List<Integer> ids = YouthGetuiPush.getInstance().getNotifyIdsByType(type);
            Log.v(TAG, "ids = " + ids);
            if (ids != null && ids.size() > 0) {
                NotificationManager notifycan = (NotificationManager) DemoApplication.instance
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                for (Integer id : ids) {
                    notifycan.cancel(id);
                    Log.v(TAG, "cancel notify success() id = " + id);
                }
            }
            YouthGetuiPush.getInstance().resetMessageType(type);
        }
    }

    /**
     * Incremented before each tag or alias request, so the first request gets "1", the next "2",
     * and so on.
     */
    private int requestSerial;

    /**
     * A null array returns before any SDK call; each string becomes one Tag in the same order.
     */
    public void addTags(Context context, String[] tags) {
        Log.v(TAG, "YouthGetuiPush addTags tags = " + tags);
        if (tags == null) {
            return;
        }
        Tag[] t = new Tag[tags.length];
        for (int i = 0; i < tags.length; i++) {
            Tag tag = new Tag();
            tag.setName(tags[i]);
            t[i] = tag;
            Log.v(TAG, "YouthGetuiPush addTags tag[" + i + "]=" + tags[i]);
        }
        PushManager.getInstance().setTag(context, t, String.valueOf(++requestSerial));
    }

    public void bindAlias(Context context, String alias) {
        Log.v(TAG, "YouthGetuiPush bindAlias alias = " + alias);
        PushManager.getInstance().bindAlias(context, alias, String.valueOf(++requestSerial));
    }
}
