/*
 * Extends the base store provider by forwarding its calls to an auth provider and a payment
 * provider, both built in the constructor from a JSON extra string. The constructor first
 * initialises logging, then adds domain, SDK version and login method to the extra to choose an
 * auth provider. The payment provider gets the unmodified extra. Public calls go to whichever
 * provider is non-null and translate its callbacks into this package's listener types. A quit call
 * shows a confirmation dialog on the UI thread, and recovery reports an empty result at once.
 */
package com.sydelix.lcm.store.dena;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.sydelix.lcm.store.dena.auth.AuthProvider;
import com.sydelix.lcm.store.dena.auth.AuthProviderException;
import com.sydelix.lcm.store.dena.http.Const;
import com.sydelix.lcm.store.dena.payment.PaymentProvider;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.util.Utils;
import com.sydelix.lcm.track.TrackManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DenaStoreProvider extends com.sydelix.lcm.store.StoreProvider {
    private static final String TAG = DenaStoreProvider.class.getSimpleName();

    /**
     * Set only by obtainAuthProvider. It stays null if the extra string is not valid JSON, which
     * is why every auth-dependent method checks it first.
     */
    private AuthProvider mAuthProvider;
    private PaymentProvider mPaymentProvider;
    /**
     * Kept in a field so that registered logout wrappers read the newest listener when a logout
     * fires, even after setOnLogoutListener has been called again.
     */
    private OnLogoutListener mOnLogoutListener;

    /**
     * Remembered so a repeated quit request dismisses the previous dialog instead of stacking a
     * second one on screen.
     */
    private AlertDialog quitConfirmDialog;


    public static final int PAYMENT_PICKER_REQUEST_CODE = 9999;


    /**
     * Of these codes, only GET_CREDENTIAL_ERROR, INIT_AUTH_PROVIDER_FAILURE and PURCHASE_FAILURE
     * are raised by this class itself, and only when a provider is null.
     */
    public static class ErrorCode {
        /**
         * 获取credential失败
         */
        public static final int GET_CREDENTIAL_ERROR = 503;
        /**
         * 初始化AuthProvider失败
         */
        public static final int INIT_AUTH_PROVIDER_FAILURE = 509;
        /**
         * 支付失败
         */
        public static final int PURCHASE_FAILURE = 1001;
        /**
         * 操作的用户取消了该支付
         */
        public static final int PURCHASE_CANCEL = 1002;
        /**
         * 消耗品消费失败
         */
        public static final int PURCHASE_CONSUME_FAILURE = 1003;

    }


    public DenaStoreProvider(Activity activity, String extra) throws AuthProviderException {


        // Runs first so that the info line below already obeys the manifest's debugLog switch.
        DenaSPLog.init(activity);

        try {
            DenaSPLog.i(TAG, "extra:" + extra);
            // A malformed extra throws JSONException here. It is caught and logged, which leaves
            // mAuthProvider null while the payment provider below is still created.
            JSONObject ext = new JSONObject(extra);
            // The region path "/tw" is appended to whatever host Const.getDomain returns for this
            // activity.
            ext.put("domain", Const.getDomain(activity) + "/tw");
            ext.put("sdk_version", Utils.getSDKVersion(activity));
            ext.put("login_method", "DENA_A_TW");
            // An AuthProviderException from obtainAuthProvider is not caught by this try, so it
            // escapes the constructor and no instance is produced.
            mAuthProvider = obtainAuthProvider(activity, ext.toString());
        } catch (JSONException e) {
            DenaSPLog.e(TAG, "L domain get error.", e);
        }
        // Receives the original extra rather than the enriched JSON, so the payment side never
        // sees the added domain, SDK version or login method.
        mPaymentProvider = new PaymentProvider(activity, extra);

    }


    public void getStoreCredential(final Activity activity, final OnGetCredential onGetCredential) {
        DenaSPLog.d(TAG, "getStoreCredential()");
        // Without an auth provider the caller gets code 503 at once, instead of waiting for a
        // callback that would never arrive.
        if (mAuthProvider != null) {
            mAuthProvider.getStoreCredential(activity, new com.sydelix.lcm.store.dena.auth.OnGetCredential() {

                @Override
                public void onGetToken(String extension, String token) {
                    DenaSPLog.i(TAG, "extension:" + extension);
                    // the token itself is a credential and is not written to the log
                    DenaSPLog.i(TAG, "token:" + (token != null ? "***" : null));
                    if (onGetCredential != null) {
                        onGetCredential.onGetToken(extension, token);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    DenaSPLog.e(TAG, "errorCode:" + errorCode);
                    DenaSPLog.e(TAG, "errorMsg:" + errorMsg);
                    if (onGetCredential != null) {
                        onGetCredential.onError(errorCode, errorMsg);
                    }
                }
            });
        } else {
            if (onGetCredential != null) {
                onGetCredential.onError(ErrorCode.GET_CREDENTIAL_ERROR, "auth provider is null");
            }
        }
    }


    /**
     * The listener is required here: every path below, success, error and missing provider, calls
     * it without a null check.
     */
    public void getStoreAccount(final Activity activity,
                                final OnGetStoreAccount onGetStoreAccount) {
        DenaSPLog.d(TAG, "getStoreAccount()");
        if (mAuthProvider != null) {
            mAuthProvider.getStoreAccount(activity,
                    new com.sydelix.lcm.store.dena.auth.OnGetStoreAccount() {
                        @Override
                        public void onSuccess(String storeUserId, String deviceToken,
                                              String advertisingId) {
                            DenaSPLog.d(TAG, "getStoreAccount success." + "\nstoreUserId="
                                    + storeUserId + "\ndeviceToken=" + deviceToken
                                    + "\nadvertisingId=" + advertisingId);
                            onGetStoreAccount.onSuccess(storeUserId, deviceToken, advertisingId);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            DenaSPLog.e(TAG, "getStoreAccount error." + "\nerrorCode="
                                    + errorCode + "\nerrorMsg=" + errorMsg);
                            onGetStoreAccount.onError(errorCode, errorMsg);
                        }
                    });
        } else {
            // Uses code 509, unlike getStoreCredential, which reports the same missing provider as
            // 503.
            onGetStoreAccount.onError(ErrorCode.INIT_AUTH_PROVIDER_FAILURE, "auth provider is null");
        }
    }


    public void purchase(Activity activity, JSONObject jo, final OnPurchase onPurchase) {
        DenaSPLog.d(TAG, "purchase(). jo=" + jo);
        if (mPaymentProvider != null) {
            mPaymentProvider.doPurchase(activity, jo, new com.sydelix.lcm.store.dena.payment.OnPurchase() {

                @Override
                public void onSuccess(JSONObject response) {
                    DenaSPLog.i(TAG, "response:" + response);
                    if (onPurchase != null) {
                        onPurchase.onSuccess(response);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    DenaSPLog.e(TAG, "errorCode:" + errorCode);
                    DenaSPLog.e(TAG, "errorMsg:" + errorMsg);
                    if (onPurchase != null) {
                        onPurchase.onError(errorCode, errorMsg);
                    }
                }
            });
        } else {
            if (onPurchase != null) {
                // A missing payment provider is reported as PURCHASE_FAILURE (1001), the same code
                // a failed purchase would carry.
                onPurchase.onError(ErrorCode.PURCHASE_FAILURE, "payment provider is null");
            }
        }
    }


    public void logout(Activity activity) {
        DenaSPLog.i(TAG, "logout");
        if (mAuthProvider != null) {
            mAuthProvider.logout(activity);
        }
    }


    public void setOnLogoutListener(final Activity activity,
                                    final OnLogoutListener onLogoutListener) {
        DenaSPLog.i(TAG, "setOnLogoutListener");
        // The field is set before the auth check, so the listener is replaced even when there is
        // no auth provider to register with.
        mOnLogoutListener = onLogoutListener;
        if (mAuthProvider != null) {
            mAuthProvider
                    .setOnLogoutListener(activity, new com.sydelix.lcm.store.dena.auth.OnLogoutListener() {
                        @Override
                        public void onLogout(String extra) {
                            DenaSPLog.i(TAG, "extra:" + extra);
                            if (mOnLogoutListener != null) {
                                mOnLogoutListener.onLogout(extra);
                            }
                        }
                    });
        }

    }


    /**
     * Of the lifecycle hooks, only onCreate, onResume and onDestroy reach the payment provider.
     * Pause, configuration, permission and activity-result events go to the auth provider alone.
     */
    public void onCreate(Activity activity) {
        DenaSPLog.i(TAG, "onCreate()");
        if (mAuthProvider != null) {
            mAuthProvider.onCreate(activity);
        }
        if (mPaymentProvider != null) {
            mPaymentProvider.onCreate(activity);
        }

    }


    public void onResume(Activity activity) {
        DenaSPLog.i(TAG, "onResume()");
        if (mAuthProvider != null) {
            mAuthProvider.onResume(activity);
        }
        if (mPaymentProvider != null) {
            mPaymentProvider.onResume(activity);
        }
    }


    public void onPause(Activity activity) {
        DenaSPLog.i(TAG, "onPause()");
        if (mAuthProvider != null) {
            mAuthProvider.onPause(activity);
        }
    }


    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        DenaSPLog.i(TAG, "onConfigurationChanged()");
        if (mAuthProvider != null) {
            mAuthProvider.onConfigurationChanged(activity, newConfig);
        }
    }


    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        DenaSPLog.i(TAG, "onRequestPermissionsResult()");
        if (mAuthProvider != null) {
            mAuthProvider.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }


    /**
     * Every result is handed only to the auth provider, whatever its request code.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DenaSPLog.i(TAG, "onActivityResult(). requestCode: " + requestCode + "; resultCode: " + resultCode);
        if (mAuthProvider != null) {
            mAuthProvider.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    public void onDestroy(Activity activity) {
        DenaSPLog.i(TAG, "onDestroy()");
        if (mAuthProvider != null) {
            mAuthProvider.onDestroy(activity);
        }
        if (mPaymentProvider != null) {
            mPaymentProvider.onDestroy(activity);
        }
    }

    /**
     * Return valid <code>AuthProvider</code> instance;
     * If none of the auth provider can be retrieved, exception will be thrown.
     *
     * @return obtained <code>AuthProvider</code>
     * @throws AuthProviderException throws if the obtaining has failed.
     */
    private AuthProvider obtainAuthProvider(Activity activity, String extra) throws AuthProviderException {
        // An existing provider is returned unchanged, so the type search below runs at most until
        // one instance has been stored.
        if (mAuthProvider == null) {
            AuthProvider instance = null;
            String[] supportedAuthType = AuthProvider.SUPPORTED_AUTH_TYPE;
            // Types are tried in array order and the first non-null instance wins. If a type
            // throws or returns null, the loop moves on to the next type.
            for (String authType : supportedAuthType) {
                try {
                    instance = AuthProvider.getInstance(activity, authType, extra);
                } catch (Exception e) {
                    DenaSPLog.e(TAG, "Obtain this type of AuthProvider failed, authType = "
                            + authType + ", try another authType!");
                }
                if (instance != null) {
                    DenaSPLog.i(TAG, "Obtain AuthProvider succeed, authType = " + authType);
                    break;
                }
            }
            // Null here means every type threw or returned null, or SUPPORTED_AUTH_TYPE was empty.
            if (instance == null) {
                throw new AuthProviderException("Can not initiate AuthProvider of any authType");
            } else {
                mAuthProvider = instance;
            }
        }
        return mAuthProvider;
    }

    /**
     * Only logs the event and extra. Nothing is stored or forwarded to either provider.
     */
    public void setExtra(Activity activity, String event, String extra) {
        DenaSPLog.i(TAG, "event:" + event);
        DenaSPLog.i(TAG, "extra:" + extra);
    }

    public void storeRecovery(final Activity activity, List<String> productIdList, final OnStoreRecovery onStoreRecovery) {
        DenaSPLog.i(TAG, "storeRecovery");
        if(productIdList != null && !productIdList.isEmpty()) {
            for(String productId : productIdList) {
                DenaSPLog.i(TAG, "sku:" + productId);
            }
        }
        // Reports completion with an empty JSON object on every call, without querying any
        // provider. onStoreRecovery must be non-null, and onError is never used.
        onStoreRecovery.onFinish(new JSONObject());
    }

    public void quit(final Activity activity, final OnQuitListener onQuitListener) {
        DenaSPLog.i(TAG, "quit");
        // With a null activity no dialog is shown and the listener is never called.
        if (activity != null) {
            // The dialog must be built and shown on the main thread, so the work is posted there
            // whatever thread quit was called from.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showQuitConfirmDialog(activity, onQuitListener);
                }
            });
        }
    }

    private void showQuitConfirmDialog(final Activity activity, final OnQuitListener onQuitListener) {
        // Closes a dialog still on screen from an earlier quit request before its reference is
        // replaced below.
        if (quitConfirmDialog != null && quitConfirmDialog.isShowing()) {
            quitConfirmDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // All three dialog texts are looked up by resource name through LCMResource for this
        // activity.
        builder.setMessage(LCMResource.getInstance(activity).getString("denastore_quit_message"));
        // Back presses and outside touches cannot close it, so the user must pick one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(LCMResource.getInstance(activity).getString("denastore_quit_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener the OK button does nothing and the dialog stays open.
                if(onQuitListener != null) {
                    dialog.dismiss();
                    // A confirmed quit always reports a null extra.
                    onQuitListener.onQuitComplete(null);
                }
            }
        });

        builder.setNegativeButton(LCMResource.getInstance(activity).getString("denastore_quit_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog. The quit listener hears nothing, so callers
                // get no callback for a declined quit.
                dialog.dismiss();
            }
        });
        quitConfirmDialog = builder.create();
        quitConfirmDialog.show();
    }

    public boolean isUserNeedRealNameRegister(final Activity activity){
        DenaSPLog.i(TAG, "isUserNeedRealNameRegister");

        // Defaults to false, so a missing auth provider reads as "no real-name registration
        // needed".
        boolean isUserNeedRealNameRegister = false;
        if (mAuthProvider != null) {
            isUserNeedRealNameRegister = mAuthProvider.isUserNeedRealNameRegister(activity);
        }else{
            DenaSPLog.e(TAG, "mAuthProvider is null, can not get real name auth.");
        }
        return isUserNeedRealNameRegister;
    }

    public void doRealNameAuth(final Activity activity, final OnRealNameListener onRealNameListener) {
        DenaSPLog.i(TAG, "doRealNameAuth");
        // With no auth provider only an error is logged, and onRealNameListener is never called.
        if (mAuthProvider != null) {
            mAuthProvider.doRealNameAuth(activity, new com.sydelix.lcm.store.dena.auth.OnRealNameListener() {
                @Override
                public void onComplete(String result, int errCode, String errMsg) {
                    DenaSPLog.i(TAG, "doRealNameAuth onComplete");

                    // The listener must be non-null. It is called without a check and receives the
                    // auth provider's values unchanged.
                    onRealNameListener.onComplete(result, errCode, errMsg);
                }
            });

        }else{
            DenaSPLog.e(TAG, "mAuthProvider is null, can not do real name auth.");
        }
    }

    /**
     * Without an auth provider the menubar calls do nothing at all, not even log an error.
     */
    public void showMenubar(Activity activity) {
        DenaSPLog.i(TAG, "showMenubar");
        if (mAuthProvider != null) {
            mAuthProvider.showMenubar(activity);
        }
    }

    public void showMenubar(Activity activity, Integer position) {
        DenaSPLog.i(TAG, "showMenubar  position:" + position);
        if (mAuthProvider != null) {
            mAuthProvider.showMenubar(activity, position);
        }
    }

    public void hideMenubar(Activity activity) {
        DenaSPLog.i(TAG, "hideMenubar");
        if (mAuthProvider != null) {
            mAuthProvider.hideMenubar(activity);
        }
    }

    /**
     * additional is only logged. TrackManager receives just the activity.
     */
    public void storeTrack(Activity activity, String additional) {
        DenaSPLog.d(TAG, "storeTrack(). extra=" + additional);
        TrackManager.storeTrack(activity);
    }

    /**
     * The value is forwarded as is and is not logged. Nothing happens if there is no auth
     * provider.
     */
    public void additionalFunction(Activity activity, Integer additional) {
        if(mAuthProvider != null) {
            mAuthProvider.additionalFunction(activity, additional);
        }
    }
}
