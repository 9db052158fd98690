package com.sydelix.lcm.pushmessageprovider;

import android.app.Activity;

import com.sydelix.lcm.pushmessageprovider.baidu.BaiduPushMessageProvider;

/**
 * The push provider the SDK drives, by type: "baidu" is the one module in the build, so any other
 * type ("google") gives null. Calls go to the Baidu provider, whose stopWork(Context) takes the
 * Activity and whose listener type the SDK's listener extends.
 */
public class PushMessageProvider {

    private final BaiduPushMessageProvider provider;

    public interface PushMessageListener extends com.sydelix.lcm.pushmessageprovider.baidu.PushMessageListener {
    }

    private PushMessageProvider(BaiduPushMessageProvider provider) {
        this.provider = provider;
    }

    public static PushMessageProvider getInstance(Activity activity, String type) {
        return "baidu".equals(type) ? new PushMessageProvider(new BaiduPushMessageProvider(activity)) : null;
    }

    public void onCreate(Activity activity) {
        provider.onCreate(activity);
    }

    public void onResume(Activity activity) {
        provider.onResume(activity);
    }

    public void onDestroy(Activity activity) {
        provider.onDestroy(activity);
    }

    public void stopWork(Activity activity) {
        provider.stopWork(activity);
    }

    public void initPushNotification(Activity activity, PushMessageListener listener) {
        provider.initPushNotification(activity, listener);
    }
}
