/*
 * Starts and stops Baidu push delivery for an activity, and keeps the listener that
 * BaiduPushMessageReceiver later fetches through getPushMessageListener. Constructing it runs
 * BPPLog.init first, so debug logging follows the manifest before any other call.
 * initPushNotification then stores the listener and starts the push service with the API key read
 * from manifest meta-data.
 */
package com.sydelix.lcm.pushmessageprovider.baidu;

import android.app.Activity;
import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.sydelix.lcm.pushmessageprovider.baidu.utils.Utils;

public class BaiduPushMessageProvider {
    // Constant --------------------------------------------------------------------------------------------------------
    private static final String TAG = BaiduPushMessageProvider.class.getSimpleName();

    /**
     * This is the meta-data name, not the key itself; getMetaValue looks this name up in the
     * manifest.
     */
    private static final String API_KEY = "api_key";

    // Property --------------------------------------------------------------------------------------------------------
    private static PushMessageListener pushMessageListener;

    // Construct method ---------------------------------------------------------------------------------------------------------
    public BaiduPushMessageProvider(Activity context) {
        BPPLog.init(context);
    }

    // Static ---------------------------------------------------------------------------------------------------------
    public static PushMessageListener getPushMessageListener() {
        // The field is static, so the receiver, which is created apart from this object, reaches
        // the same listener; it stays null until initPushNotification runs.
        return pushMessageListener;
    }

    // Public ---------------------------------------------------------------------------------------------------------
    public void onCreate(Activity context) {
        BPPLog.i(TAG, "onCreate()");
    }

    public void onResume(Activity context) {
        BPPLog.i(TAG, "onResume()");
    }

    public void onDestroy(Activity context) {
        BPPLog.i(TAG, "onDestroy()");
    }

    public void initPushNotification(Activity context, PushMessageListener pushMessageListener) {
        // Stored before startWork so that onBind can find the listener when the bind result
        // arrives.
        BaiduPushMessageProvider.pushMessageListener = pushMessageListener;
        // 0: log in with the API key
        PushManager.startWork(context, 0, Utils.getMetaValue(context, API_KEY));
    }

    /**
     * The outcome of stopping is reported later to BaiduPushMessageReceiver.onUnbind.
     */
    public void stopWork(Context context) {
        PushManager.stopWork(context);
    }
}
