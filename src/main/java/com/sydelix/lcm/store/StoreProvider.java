/*
 * Defines the store abstraction the SDK uses for login, payment, lifecycle forwarding, menus,
 * real-name checks and recovery, and creates the single instance. getInstance initialises SLog,
 * then asks the StoreApplication for its DenaStoreProvider. The first call builds one from the
 * activity and the extra JSON and stores it there; each later call returns that stored object. The
 * nested listener interfaces add nothing to the dena package's ones, except OnPurchase, which adds
 * onComplete and forwards the store's onSuccess to it.
 */
package com.sydelix.lcm.store;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.sydelix.lcm.store.dena.DenaStoreProvider;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The store the SDK logs in and pays with. DenaStoreProvider is the only one; the one made at init
 * is kept by the StoreApplication and handed to every later caller.
 */
public abstract class StoreProvider {
    private static final String TAG = "StoreProviderLog";

    public interface OnGetCredential extends com.sydelix.lcm.store.dena.OnGetCredential {
    }

    public interface OnGetStoreAccount extends com.sydelix.lcm.store.dena.OnGetStoreAccount {
    }

    public interface OnLogoutListener extends com.sydelix.lcm.store.dena.OnLogoutListener {
    }

    public interface OnRealNameListener extends com.sydelix.lcm.store.dena.OnRealNameListener {
    }

    public interface OnQuitListener extends com.sydelix.lcm.store.dena.OnQuitListener {
    }

    public interface OnStoreRecovery extends com.sydelix.lcm.store.dena.OnStoreRecovery {
    }

    /**
     * The store answers onSuccess; the SDK's callback takes it as onComplete.
     */
    public interface OnPurchase extends com.sydelix.lcm.store.dena.OnPurchase {
        void onComplete(JSONObject response);

        @Override
        default void onSuccess(JSONObject response) {
            onComplete(response);
        }
    }

    /**
     * storeInfoMap holds apiProvider and storeType; extra is the JSON LCMSDK makes at init. Later
     * callers (purchase, session retry) get the provider made then.
     */
    public static StoreProvider getInstance(Activity activity, Map<String, String> storeInfoMap, String extra) throws StoreProviderException {
        // SLog is initialised on every call, not only the first.
        SLog.init(activity);
        // The host Application must be a StoreApplication; any other type throws
        // ClassCastException, which is not wrapped.
        StoreApplication application = (StoreApplication) activity.getApplication();
        if (application.getDenaStoreProvider() == null) {
            // storeInfoMap is only logged; the provider is built from the activity and extra
            // alone.
            SLog.i(TAG, "storeInfo:" + storeInfoMap);
            try {
                // Any exception from the constructor is wrapped in StoreProviderException. The
                // application field then stays null, so the next call tries again.
                application.setDenaStoreProvider(new DenaStoreProvider(activity, extra));
            } catch (Exception e) {
                throw new StoreProviderException("Can not create StoreProvider: " + e.getMessage(), e);
            }
        }
        // Every caller gets this same object for as long as the application keeps it.
        return application.getDenaStoreProvider();
    }

    public abstract void purchase(Activity activity, JSONObject jo, OnPurchase onPurchase);

    public abstract void getStoreCredential(Activity activity, OnGetCredential onGetCredential);

    public abstract void getStoreAccount(Activity activity, OnGetStoreAccount onGetStoreAccount);

    public abstract void logout(Activity activity);

    public abstract void setOnLogoutListener(Activity activity, OnLogoutListener onLogoutListener);

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * onNewIntent, onRestart and onStop do nothing by default, so a store overrides only the ones
     * it needs; every other callback must be implemented.
     */
    public void onNewIntent(Intent intent) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public abstract void quit(Activity activity, OnQuitListener onQuitListener);

    public abstract boolean isUserNeedRealNameRegister(Activity activity);

    public abstract void doRealNameAuth(Activity activity, OnRealNameListener onRealNameListener);

    public abstract void showMenubar(Activity activity);

    public abstract void showMenubar(Activity activity, Integer position);

    public abstract void hideMenubar(Activity activity);

    public abstract void additionalFunction(Activity activity, Integer additional);

    public abstract void storeTrack(Activity activity, String additional);

    public abstract void setExtra(Activity activity, String event, String extra);

    public abstract void storeRecovery(Activity activity, List<String> productIdList, OnStoreRecovery onStoreRecovery);
}
