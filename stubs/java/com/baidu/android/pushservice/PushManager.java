/*
 * Stand-in for the push vendor's SDK (its jar is not served by any registry): startWork binds this
 * install to the API key and hands the app's push receiver the bind result (a channel id kept per
 * install and key); stopWork unbinds. While bound, the receiver takes the vendor's message and
 * notification broadcasts (see PushMessageReceiver).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {

    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    static final String PREFS = "push_stand_in";

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Intent result = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra("method", "bind");
        if (TextUtils.isEmpty(apiKey)) {
            // An app without an API key is refused, as the vendor's service does.
            result.putExtra("error", 10001);
        } else {
            String channelId = prefs.getString("channel_" + apiKey, null);
            if (channelId == null) {
                channelId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
                prefs.edit().putString("channel_" + apiKey, channelId).apply();
            }
            prefs.edit().putBoolean("bound", true).apply();
            result.putExtra("error", 0).putExtra("app_id", apiKey.substring(0, Math.min(8, apiKey.length())))
                    .putExtra("user_id", context.getPackageName()).putExtra("channel_id", channelId)
                    .putExtra("request_id", UUID.randomUUID().toString());
        }
        context.sendBroadcast(result);
    }

    public static void stopWork(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("bound", false).apply();
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra("method", "unbind").putExtra("error", 0).putExtra("request_id", UUID.randomUUID().toString()));
    }
}
