/*
 * Plain stand-in for TalkingData's ad-tracking SDK (com.tendcloud.appcpa; a vendor jar served by
 * no registry). Each report is written to the log under the tag "TalkingDataAppCpa" instead of
 * being sent to the vendor.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

/**
 * Each call writes one info line with the method name and its arguments joined by single spaces,
 * so onPay("a", "o", 6, "CNY", "x") logs "onPay a o 6 CNY x".
 */
public class TalkingDataAppCpa {
    private static final String TAG = "TalkingDataAppCpa";

    private static void report(String event) {
        Log.i(TAG, event);
    }

    public static void init(Context context, String appId, String channelId) {
        report("init " + appId + " " + channelId);
    }

    public static void onRegister(String account) {
        report("onRegister " + account);
    }

    public static void onLogin(String account) {
        report("onLogin " + account);
    }

    public static void onCreateRole(String name) {
        report("onCreateRole " + name);
    }

    public static void onPay(String account, String orderId, int amount, String currencyType,
            String payType) {
        report("onPay " + account + " " + orderId + " " + amount + " " + currencyType + " " + payType);
    }

    public static void onCustEvent1() { report("onCustEvent1"); }
    public static void onCustEvent2() { report("onCustEvent2"); }
    public static void onCustEvent3() { report("onCustEvent3"); }
    public static void onCustEvent4() { report("onCustEvent4"); }
    public static void onCustEvent5() { report("onCustEvent5"); }
    public static void onCustEvent6() { report("onCustEvent6"); }
    public static void onCustEvent7() { report("onCustEvent7"); }
    public static void onCustEvent8() { report("onCustEvent8"); }
    public static void onCustEvent9() { report("onCustEvent9"); }
    public static void onCustEvent10() { report("onCustEvent10"); }
}
