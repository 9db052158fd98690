/*
 * Stand-in for the push vendor's SDK receiver base (see PushManager): turns the vendor's broadcasts
 * into the callbacks. RECEIVE carries the bind/unbind results; MESSAGE (extras "message",
 * "custom_content"), notification.ARRIVED and notification.CLICK (extras "title", "description",
 * "custom_content") are handed on only while this install is bound.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        // In this stub, every RECEIVE result whose method is not "bind" is reported as an unbind.
        // No tag results are dispatched, so onSetTags, onDelTags and onListTags are never called
        // from here, unlike the vendor's receiver, which reports its tag operations through them.
        if (PushManager.ACTION_RECEIVE.equals(action)) {
            int error = intent.getIntExtra("error", 0);
            if ("bind".equals(intent.getStringExtra("method"))) {
                onBind(context, error, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                        intent.getStringExtra("channel_id"), intent.getStringExtra("request_id"));
            } else {
                onUnbind(context, error, intent.getStringExtra("request_id"));
            }
            return;
        }
        if (!context.getSharedPreferences(PushManager.PREFS, Context.MODE_PRIVATE).getBoolean("bound", false)) {
            return;
        }
        String custom = intent.getStringExtra("custom_content");
        if (action.endsWith("action.MESSAGE")) {
            onMessage(context, intent.getStringExtra("message"), custom);
        } else if (action.endsWith("notification.ARRIVED")) {
            onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
        } else if (action.endsWith("notification.CLICK")) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
