/*
 * Receives Baidu push service callbacks and routes them to the host app. Pass-through messages go
 * to the listener from BaiduPushMessageProvider when the app is in the foreground. Otherwise they
 * become a status-bar notification plus a database row keyed by a time-derived id. Notifications
 * posted by the push service are recorded in onNotificationArrived, and onNotificationClicked
 * looks that id back up by description and extras and launches the app with it. A successful bind
 * forwards the channel id as the device token; the tag and unbind callbacks only log.
 */
package com.sydelix.lcm.pushmessageprovider.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.sydelix.lcm.pushmessageprovider.baidu.utils.DBHelper;
import com.sydelix.lcm.pushmessageprovider.baidu.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class BaiduPushMessageReceiver extends PushMessageReceiver {
    // Constant --------------------------------------------------------------------------------------------------------
    private static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();

    /**
     * Passed as the sender name to the listener and as the title argument of
     * showStatusBarNotification.
     */
    private static final String PUSH_FROM = "Baidu_Push";

    // Property --------------------------------------------------------------------------------------------------------
    private DBHelper dbHelper;

    // Private ---------------------------------------------------------------------------------------------------------
    private DBHelper getDbHelper(Context context) {
        // Created lazily and kept for the lifetime of this receiver instance, so callbacks handled
        // by the same instance share one helper.
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
            BPPLog.i(TAG, "create DBHelper");
        }
        return dbHelper;
    }

    /**
     * Posts a notification titled with the application label, with message as its text.
     * notificationId is both the id given to NotificationManager.notify and the PendingIntent
     * request code, so each id gets its own PendingIntent, and a later post with the same id
     * replaces the earlier notification.
     */
    private void showStatusBarNotification(Context context, int notificationId, String title, String message, String extras) {
        BPPLog.d(TAG, "Show notification on status bar!");

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int smallIconId = appInfo.icon;
        // The large icon is always decoded from the application icon, even when a custom small
        // icon replaces it below.
        Bitmap largeIcon = BitmapFactory.decodeResource(resources, smallIconId);
        // getIdentifier returns 0 when the app ships no such resource, which is what the two
        // checks below test for.
        int smallIconDenaId = resources.getIdentifier("lcm_dena_small_icon", "drawable", packageName);
        int accentColorId = resources.getIdentifier("lcm_notification_accent_color", "color", packageName);

        // 判斷是否有自訂小圖示，有的話優先使用
        if (smallIconDenaId != 0) {
            smallIconId = smallIconDenaId;
        } else {
            BPPLog.i(TAG, "not found smaller icon");
        }

        String appName = Utils.getApplicationName(context);
        long when = System.currentTimeMillis();
        String ticker = appName;

        // Targets this package's launcher activity that also declares the custom category. It
        // carries notificationId as an extra so the opened activity can match the notification to
        // its stored row.
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addCategory("com.sydelix.lcm.category.LAUNCHER");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putInt("notificationId", notificationId);
        intent.putExtras(bundle);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(smallIconId);
        mBuilder.setLargeIcon(largeIcon);

        // Resources.getColor(int, Theme) exists only from API 23, so older devices and apps
        // without the color resource keep the default color.
        if (accentColorId != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBuilder.setColor(resources.getColor(accentColorId, context.getTheme()));
        }

        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setWhen(when);
        mBuilder.setTicker(ticker);
        mBuilder.setContentIntent(pIntent);
        mBuilder.setContentText(message);
        mBuilder.setContentTitle(appName);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        mBuilder.setAutoCancel(true);
        Notification n = mBuilder.build();

        mNotificationManager.notify(notificationId, n);
    }

    // Public ---------------------------------------------------------------------------------------------------------

    /**
     * 调用PushManager.startWork后，绑定请求的结果通过onBind返回。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        BPPLog.d(TAG, responseString);

        if (errorCode == 0) {
            // 绑定成功
            BPPLog.d(TAG, "绑定成功");
        }

        // The channel id is what reaches the listener as the device token. It is passed on only
        // when the bind succeeded.
        PushMessageListener pushMessageListener = BaiduPushMessageProvider.getPushMessageListener();
        if (pushMessageListener != null && errorCode == 0) {
            pushMessageListener.onDeviceTokenRefresh(channelId);
        }
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context       上下文
     * @param errorCode     错误码
     * @param successTags   成功删除的tag
     * @param failTags      删除失败的tag
     * @param requestId     分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
        // Tag results, here and in onListTags and onSetTags, are only logged; nothing is forwarded
        // to the listener.
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags="
                + successTags + " failTags=" + failTags + " requestId="
                + requestId;
        BPPLog.d(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param tags      当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        BPPLog.d(TAG, responseString);
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context 上下文
     * @param message 推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        BPPLog.d(TAG, messageString);

        // Time-derived id from Utils.getIdFromTime. It serves as the notification id and as the
        // stored NOTIFICATION_ID, and it is always positive, which DBHelper.insert requires.
        int notificationId = Utils.getIdFromTime();
        String extras = customContentString;
        // Empty or null custom content becomes "{}", so DBHelper.insert, which throws on null
        // extras, accepts it and a later click compares against the same text.
        if (TextUtils.isEmpty(customContentString)) {
            extras = new JSONObject().toString();
        }
        // In the background the message is shown and stored. In the foreground it only goes to the
        // listener and is neither shown nor stored, and it is dropped when no listener was
        // registered.
        if (!Utils.isAppRunningForeground(context)) {
            showStatusBarNotification(context, notificationId, PUSH_FROM, message, extras);

            DBHelper db = getDbHelper(context);
            db.insert(notificationId, message, extras);
        } else {
            PushMessageListener pushMessageListener = BaiduPushMessageProvider.getPushMessageListener();
            if (pushMessageListener != null) {
                pushMessageListener.onMessageReceived(PUSH_FROM, message, extras);
            }
        }
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context 上下文
     * @param title   推送的通知的标题
     * @param description   推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        BPPLog.d(TAG, notifyString);
        // 与onNotificationClicked中保持一致
        int notificationId = Utils.getIdFromTime();
        String extras = customContentString;
        // Normalized exactly as in onNotificationClicked, so the description and extras stored
        // here compare equal there.
        if (TextUtils.isEmpty(customContentString)) {
            extras = new JSONObject().toString();
        }
        DBHelper db = getDbHelper(context);
        // The description, not the title, is stored as the message because onNotificationClicked
        // looks rows up by description.
        db.insert(notificationId, description, extras);
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context 上下文
     * @param title   推送的通知的标题
     * @param description       推送的通知的描述
     * @param customContentString       自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        BPPLog.d(TAG, notifyString);

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has shown, not just the clicked one.
        nm.cancelAll();

        String extras = customContentString;
        if (TextUtils.isEmpty(customContentString)) {
            extras = new JSONObject().toString();
        }
        DBHelper db = getDbHelper(context);
        // Yields the id of the last matching row the query returns, or -1 when no stored row has
        // this description and extras; either value is handed to the launched activity.
        int notificationId = db.selectNotificationId(description, extras);
        BPPLog.i(TAG, "notificationId:" + notificationId);
        String packageName = context.getPackageName();
        BPPLog.i(TAG, "packageName:" + packageName);

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // NEW_TASK is set because the activity is started from a receiver context rather than from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putInt("notificationId", notificationId);
        intent.putExtras(bundle);
        context.startActivity(intent);
        BPPLog.i(TAG, "start activity");
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context       上下文
     * @param errorCode     错误码
     * @param successTags   设置成功的tag
     * @param failTags      设置失败的tag
     * @param requestId     分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags="
                + successTags + " failTags=" + failTags + " requestId="
                + requestId;
        BPPLog.d(TAG, responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示解绑成功
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        BPPLog.d(TAG, responseString);

        if (errorCode == 0) {
            // 解绑成功
            BPPLog.d(TAG, "解绑成功");
        }
    }
}
