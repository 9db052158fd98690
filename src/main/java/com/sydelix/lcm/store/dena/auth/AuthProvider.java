/*
 * Declares what a store login backend must offer: credential and account fetches, logout,
 * real-name checks, menubar display, and hooks for the host activity's lifecycle, permission and
 * activity-result events. getInstance picks the concrete backend from an auth-type string. It
 * first initialises AuthLog with the activity so its own log line is written under those settings.
 * The only type the shown code knows is AUTH_TYPE_DENA_CN, built as a DenaAuth that receives the
 * caller's extra string.
 */
package com.sydelix.lcm.store.dena.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.sydelix.lcm.store.dena.cn.DenaAuth;
import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.OnGetStoreAccount;
import com.sydelix.lcm.store.dena.cn.OnLogoutListener;
import com.sydelix.lcm.store.dena.cn.OnRealNameListener;

/**
 * Login, account, menubar and real-name calls of one store membership. DenaAuth is the CN one.
 */
public abstract class AuthProvider {
    private static final String TAG = AuthProvider.class.getSimpleName();

    /**
     * getInstance matches this with equals, so a type string must have exactly this spelling and
     * case.
     */
    public static final String AUTH_TYPE_DENA_CN = "DENA_A_CN";

    /**
     * Auth types in the order DenaStoreProvider tries them.
     */
    public static String[] SUPPORTED_AUTH_TYPE = {AUTH_TYPE_DENA_CN};

    /**
     * Any other type, null included, throws AuthProviderException instead of returning null.
     * equals is called on the constant, so a null authType reaches the throw without a
     * NullPointerException. Nothing is cached: each call builds a new DenaAuth.
     */
    public static AuthProvider getInstance(Activity activity, String authType, String extra) throws AuthProviderException {
        AuthLog.init(activity);
        AuthLog.i(TAG, "getInstance authType=" + authType);
        if (AUTH_TYPE_DENA_CN.equals(authType)) {
            return new DenaAuth(activity, extra);
        }
        throw new AuthProviderException("Unsupported authType: " + authType);
    }

    public abstract void getStoreCredential(Activity activity, OnGetCredential onGetCredential);

    public abstract void getStoreAccount(Context context, OnGetStoreAccount onGetStoreAccount);

    public abstract void logout(Activity activity);

    public abstract void setOnLogoutListener(Activity activity, OnLogoutListener onLogoutListener);

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract boolean isUserNeedRealNameRegister(Activity activity);

    public abstract void doRealNameAuth(Activity activity, OnRealNameListener onRealNameListener);

    public abstract void showMenubar(Activity activity);

    public abstract void showMenubar(Activity activity, Integer position);

    public abstract void hideMenubar(Activity activity);

    public abstract void additionalFunction(Activity activity, Integer extension);
}
