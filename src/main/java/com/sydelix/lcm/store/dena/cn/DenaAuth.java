/*
 * Connects a host activity to DeNA store China login, logout, menubar and real-name features. The
 * constructor reads domain and isMigration from a JSON string and sandbox from the app info.
 * getStoreCredential asks for an SSO token and either authorizes with it through SsoUtil or opens
 * the login method picker. The lifecycle methods forward to MenubarController. mOnGetCredential,
 * stored by getStoreCredential, is also the callback the picker gets when onResume opens it.
 * onRealNameListener is set only by doRealNameAuth, so that call must come before its result
 * reaches onActivityResult.
 */
package com.sydelix.lcm.store.dena.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.store.dena.cn.auth.sso.SsoUtil;
import com.sydelix.lcm.store.dena.cn.auth.ui.LoginMethodPickerDialog;
import com.sydelix.lcm.store.dena.cn.realname.RealNameAuthenticationActivity;
import com.sydelix.lcm.store.dena.cn.realname.RealNameInfo;
import com.sydelix.lcm.store.dena.cn.settings.accountinfo.AccountInfoActivity;
import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DateUtil;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnPreferencesUtil;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.VolleyManager;
import com.sydelix.lcm.store.dena.menubar.MenubarController;
import com.sydelix.lcm.store.dena.menubar.MenubarPosition;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for DeNA store login, logout, menubar and real name authentication.
 */
public class DenaAuth extends com.sydelix.lcm.store.dena.auth.AuthProvider {

    /**
     * This field is static, so every new DenaAuth overwrites it for all instances.
     * getStoreCredential passes it to DenaStoreCnUtil.getSSO.
     */
    public static boolean isMigration;

    //Request code of RealNameAuthenticationActivity
    private final static int REAL_NAME_REQUEST_CODE = 600;

    public class LoginMethod {
        public static final String SSO = "sso";
        public static final String ONE_CLICK = "oneClick";
        public static final String MOBILE = "mobile";
        public static final String PWD = "pwd";
        public static final String WECHET = "wechat";
    }

    private static final String TAG = DenaAuth.class.getSimpleName();

    /**
     * Holds optString's empty string when "domain" is absent, and stays null if the config is not
     * valid JSON. setOnLogoutListener passes it to AccountInfoActivity.
     */
    protected String mDomain;
    /**
     * Boolean.valueOf gives true only for "true" in any letter case. A missing "sandbox" entry
     * (null) or any other text gives false.
     */
    protected boolean mSandbox;
    private OnGetCredential mOnGetCredential;
    /**
     * This is a public static flag that the shown code only reads. It is checked on every onResume
     * to decide whether the picker should reopen.
     */
    public static boolean launchLoginPicker = false;
    private OnLogoutListener mOnLogoutListener; 
    private OnRealNameListener onRealNameListener;

    /**
     * Initialization of dena user membership
     * @param activity
     * @param extra: JSON with the following fields.
     *
     *  domain: passed to the account info page.
     *
     *  isMigration: 
     *      "true": the old user membership is integrated.
     *      "false": without migration. (default)
     */
    public DenaAuth(Activity activity, String extra) {
        // Initialises the log helper before any DenaStoreCnLog call below.
        DenaStoreCnLog.init(activity);
        try {
            // If extra is not valid JSON, the catch only logs the error. mDomain then stays null
            // and isMigration keeps whatever an earlier instance set. With {"domain":"x"},
            // isMigration becomes false, because optBoolean defaults to false.
            JSONObject configInfo = new JSONObject(extra);
            mDomain = configInfo.optString("domain");
            isMigration = configInfo.optBoolean("isMigration");
        } catch (JSONException e) {
            DenaStoreCnLog.e(TAG, "L domain get error.", e);
        }
        Map<String, String> appinfo = DenaStoreCnUtil.getAppInfoFromApplication(activity);
        DenaStoreCnLog.d(TAG, "appInfo=" + appinfo);
        // For example, appinfo {"sandbox":"TRUE"} gives true, while an empty map gives false.
        mSandbox = Boolean.valueOf(appinfo.get("sandbox"));
    }

    /**
     *  Multiple login methods
     *  Get login information
     */
    public void getStoreCredential(final Activity activity, OnGetCredential onGetCredential) {
        DenaStoreCnLog.i(TAG, "getStoreCredential()");

        // Kept so that the picker shown later from onResume reports to the same callback.
        mOnGetCredential = onGetCredential;
        //1.Get SSO information
        DenaStoreCnUtil.getSSO(activity, isMigration).start(new Callback<String>() {
            @Override
            public void onResult(String ssoToken) {
                DenaStoreCnLog.i(TAG, "ssoToken:" + ssoToken);

                //2.Check whether the sso information exists
                if(!TextUtils.isEmpty(ssoToken)){
                    // Only a non-empty token takes this branch. A null or empty token goes to the
                    // else branch and opens the picker instead.
                    DenaStoreCnLog.d(TAG, "SSO token exists and not expired, do sso login!\nssoToken: " + ssoToken);

                    SsoUtil ssoUtil = SsoUtil.getInstance(activity);
                    //3.Validation process after aquring SSO information
                    //4.Calling back processor methods onGetToken or onError
                    ssoUtil.authorization(ssoToken, mOnGetCredential);
                } else {
                    DenaStoreCnLog.d(TAG, "migration:" + isMigration + ", show lcm unmigration UI");
                    // Opens the picker with false as its third argument, the same call
                    // showLoginMethodPickerDialog makes.
                    LoginMethodPickerDialog.showDialog(activity, mOnGetCredential, false);
                }
            }

            @Override
            public void onError(Exception e) {
                // When fetching SSO fails, no credential callback is invoked. The app closes about
                // one second later instead.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The no-argument Handler binds to the current thread's Looper. Running
                        // inside runOnUiThread guarantees that thread is the main one.
                        Handler handler = new Handler();
                        handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // finish current activity
                                    activity.finish();
                                    // System.exit(0) ends the whole process, not only this
                                    // activity.
                                    System.exit(0);
                                }
                            },
                            1000
                        );
                    }
                });
            }
        });
    }

    /**
     * Returns the franchiser user information.
     * @param context
     * @param onGetStoreAccount: Callback interface for obtaining franchiser user information.
     * OnGetStoreAccount.onSuccess(): The operation is successful. For DenaStoreProvider, null values
     *  are passed in
     */
    public void getStoreAccount(Context context, OnGetStoreAccount onGetStoreAccount) {
        DenaStoreCnLog.i(TAG, "getStoreAccount()");

        // All three values stay null. onSuccess therefore always receives (null, null, null), and
        // onError is never called from here.
        String storeUserId = null;
        String deviceToken = null;
        String advertisingId = null;

        DenaStoreCnLog.w(TAG, "StoreProvider is DenaStoreProvider, so the StoreAccount returned is null.");
        DenaStoreCnLog.i(TAG, "storeUserId=" + storeUserId);
        DenaStoreCnLog.i(TAG, "deviceToken=" + deviceToken);
        DenaStoreCnLog.i(TAG, "advertisingId=" + advertisingId);

        onGetStoreAccount.onSuccess(storeUserId, deviceToken, advertisingId);
    }

    /**
     * Purchase recovery; always finishes with an empty result.
     */
    public void storeRecovery(Activity activity, List<String> purchasedSkus, OnStoreRecovery onStoreRecovery) {
        DenaStoreCnLog.d(TAG, "storeRecovery()");

        // The result is always an empty JSONObject, whatever skus are passed. onError is not
        // called.
        onStoreRecovery.onFinish(new JSONObject());
    }

    /**
     * Verify the SSO and refresh whether it expired.
     * @param ssoToken
     * @return true:expired; false:not expired.
     */
    private boolean isSsoExpired(String ssoToken) {
        // Splits the token on dots and reads the third segment as a number in the same unit as
        // System.currentTimeMillis. For "a.b.1700000000000", the expiry is 1700000000000. The
        // token counts as expired only when DateUtil.compare(now, expiry) is positive.
        DenaStoreCnLog.d(TAG, "Check ssoToken expire date.");

        boolean expired = false;
        // split takes a regex, so the dot is escaped. An unescaped "." would match every character
        // and leave an empty array.
        String arr[] = ssoToken.split("\\.");
        DenaStoreCnLog.d(TAG, "ssoArr.length: " + arr.length);
        for(String str : arr){
            DenaStoreCnLog.d(TAG, "sso token elements: " + str);
        }

        String expireDateString = "";
        // With fewer than three segments, or a non-numeric third one, the text handed to
        // Long.parseLong is not a number. It then throws NumberFormatException, which this method
        // does not catch.
        if(arr.length > 2){
            expireDateString = arr[2];
        }
        Date currTime = DateUtil.parseDate(System.currentTimeMillis());
        Date expireDate = DateUtil.parseDate(Long.parseLong(expireDateString));
        DenaStoreCnLog.d(TAG, "currTime: " + DateUtil.date2StringDefault(currTime));
        DenaStoreCnLog.d(TAG, "expireDate: " + DateUtil.date2StringDefault(expireDate));

        if(DateUtil.compare(currTime, expireDate) > 0){
            expired = true;
        }
        return expired;
    }

    /**
     * Shows the login method picker if it was requested and is not already showing.
     * @param activity
     */
    private void showLoginMethodPickerDialog(Activity activity) {
        // Checking isShown keeps repeated onResume calls from stacking a second picker over an
        // open one.
        boolean isLoginPickerShowing = LoginMethodPickerDialog.isShown();

        DenaStoreCnLog.d(TAG, "launchLoginPicker: " + launchLoginPicker + ", isLoginPickerShowing: " + isLoginPickerShowing);

        if(launchLoginPicker && !isLoginPickerShowing){
            LoginMethodPickerDialog.showDialog(activity, mOnGetCredential, false);
        }
    }

    /**
     *  Call from the main activity's onCreate method
     */
    public void onCreate(Activity activity) {
        DenaStoreCnLog.i(TAG, "onCreate()");
        MenubarController.init(activity);
    }

    /**
     *  Call from the main activity's onResume method
     */
    public void onResume(Activity activity) {
        DenaStoreCnLog.i(TAG, "onResume()");
        // The picker check runs before the menubar resumes.
        showLoginMethodPickerDialog(activity);
        MenubarController.onResume(activity);
    }

    /**
     *  Call from the main activity's onPause method
     */
    public void onPause(Activity activity) {
        DenaStoreCnLog.i(TAG, "onPause()");
        MenubarController.onPause(activity);
    }

    /**
     *  Call from the main activity's onRequestPermissionsResult method
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        DenaStoreCnLog.i(TAG, "onRequestPermissionsResult()");
        MenubarController.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     *  Call from the main activity's onDestroy method
     */
    public void onDestroy(Activity activity) {
        DenaStoreCnLog.i(TAG, "onDestroy()");
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        DenaStoreCnLog.i(TAG, "onConfigurationChanged()");
        MenubarController.onConfigurationChanged(activity,newConfig);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DenaStoreCnLog.i(TAG, "onActivityResult(). requestCode: " + requestCode + "; resultCode: " + resultCode);

        // The menubar sees every result first, including real-name results.
        MenubarController.onActivityResult(activity, requestCode, resultCode, data);

        switch (requestCode) {
            case REAL_NAME_REQUEST_CODE:
                switch (resultCode) {
                    //Real name authentication succeeded
                    case Const.REAL_NAME_RESULT_SUCCESS:
                        // On success the name is read from the "result" extra, so data must be
                        // non-null for this code.
                        String realName = data.getStringExtra("result");
                        onRealNameListener.onComplete(realName, Const.REAL_NAME_RESULT_SUCCESS, "");
                        break;
                    //Cancelled, the authentication can be skipped
                    case Const.REAL_NAME_RESULT_CANCEL_AND_CAN_SKIP:
                        onRealNameListener.onComplete(null, Const.REAL_NAME_RESULT_CANCEL_AND_CAN_SKIP, "do real name canceled and can skip");
                        break;
                    //Cancelled, the authentication can not be skipped
                    case Const.REAL_NAME_RESULT_CANCEL_AND_NOT_SKIP:
                        onRealNameListener.onComplete(null, Const.REAL_NAME_RESULT_CANCEL_AND_NOT_SKIP, "do real name canceled and can not skip");
                        break;
                    // Any other result code for this request leaves the listener uncalled.
                    default:
                        break;
                }
            default:
                break;
        }
    }

    /**
     * Sign out
     * Logs out the currently logged in user.
     * @param activity: Call the current activity.
     */
    public void logout(Activity activity) {
        // Uses the listener stored by setOnLogoutListener. If none was set, the static logout
        // receives null and calls no one.
        logout(activity, mOnLogoutListener);
    }

    /**
     * Set the listening for sign out, which is implemented by the sdk caller.
     * @param onLogoutListener: To set the monitor for sign out.
     */
    public void setOnLogoutListener(Activity activity, final OnLogoutListener onLogoutListener) {
        DenaStoreCnLog.i(TAG, "setOnLogoutListener");
        mOnLogoutListener = onLogoutListener;

        // The wrapper given to AccountInfoActivity discards the userExtension it receives. It
        // calls the caller's listener with null, which matches what the static logout passes.
        AccountInfoActivity.setOnLogoutListener(activity, mDomain,  new OnLogoutListener(){
            @Override
            public void onLogout(String userExtension) {
                onLogoutListener.onLogout(null);
            }
        });
    }

    /**
     * Exit game.
     * @param onQuitListener: Set the listener for exiting the game
     */
    public void quit(Activity activity, OnQuitListener onQuitListener) {
        DenaStoreCnLog.i(TAG, "quit");
        // A null listener is ignored. Otherwise onQuitComplete always receives null, and nothing
        // else is done to quit.
        if (null != onQuitListener) {
            onQuitListener.onQuitComplete(null);
        }

    }

    /**
     * Logout
     * Logs out the currently logged in user.
     * @param activity
     * @param onLogoutListener
     */
    public static void logout(Activity activity, OnLogoutListener onLogoutListener) {
        // Clears the access token, removes the stored SSO token and hides the menubar before
        // notifying the listener. The listener therefore runs after the local session state is
        // gone.
        DenaStoreCnLog.i(TAG, "logout");

        // Clear the access token and the stored SSO token.
        VolleyManager.getInstance(activity).setAccessToken(null);
        DenaStoreCnPreferencesUtil.getInstanse(activity).removeCommon("sso_token_dena_store_cn");

        MenubarController.hideMenubar(activity);

        if (null != onLogoutListener) {
            onLogoutListener.onLogout(null);
        }
    }

    /**
     *  Show menubar
     *
     */
    public void showMenubar(Activity activity) {
        MenubarController.showMenubar(activity);
    }

    /**
     * Show menubar
     *
     */
    public void showMenubar(Activity activity, Integer position) {
        MenubarPosition menubarPosition = MenubarPosition.MENUBR_POSTION_LEFT_TOP;
        // Switching on an Integer unboxes it, so position must be non-null.
        switch (position) {
            case 0:
                menubarPosition = MenubarPosition.MENUBR_POSTION_LEFT_TOP;
                break;
            case 1:
                menubarPosition = MenubarPosition.MENUBR_POSTION_RIGTH_TOP;
                break;
            case 2:
                menubarPosition = MenubarPosition.MENUBR_POSTION_LEFT_BOTTOM;
                break;
            case 3:
                menubarPosition = MenubarPosition.MENUBR_POSTION_RIGHT_BOTTOM;
                break;
            default:
                break;
        }

        // The position passed to the menubar comes from
        // MenubarPosition.getMenubarPosition(position).
        MenubarController.showMenubar(activity, MenubarPosition.getMenubarPosition(position));
    }

    /**
     * Hide menubar.
     *
     */
    public void hideMenubar(Activity activity) {
        MenubarController.hideMenubar(activity);
    }

    /**
     *  Additional function.
     *
     */
    public void additionalFunction(Activity activity, Integer extension) {
        DenaStoreCnLog.i(TAG, "additionalFunction");
        DenaStoreCnLog.i(TAG, "additional:" + extension);

         // extension is unboxed here, so it must be non-null. Only 0 opens a native UI, the
         // "com.dena.lcm.account" page; other values only log.
         switch (extension) {
             case 0:
                MenubarController.openNativeUI(activity, "com.dena.lcm.account");
                break;
            default:
                DenaStoreCnLog.i(TAG, "default");
                break;
        }
    }

    /**
     *  To judge whether users need to complete real name registration.
     *
     */
    public boolean isUserNeedRealNameRegister(Activity activity) {
        boolean hasRealName = RealNameInfo.getInstanse(activity).getHasRealName();
        int realNameType = RealNameInfo.getInstanse(activity).getRealNameType();
        DenaStoreCnLog.i(TAG, "isUserNeedRealNameRegister. hasRealName:" + hasRealName + ", type:" + realNameType);

        // Registration is needed only when the type is non-zero and no real name is recorded. For
        // example, type 0 gives false whatever hasRealName is. Type 1 with hasRealName false gives
        // true, and type 1 with hasRealName true gives false.
        if (0 == realNameType || hasRealName) {
            return false;
        }
        return true;
    }

    /**
     *  Real name authentication. 
     *
     */
    public void doRealNameAuth(Activity activity, OnRealNameListener onRealNameListener) {
        DenaStoreCnLog.i(TAG, "doRealNameAuth");
        // The listener is held on this instance, so the same DenaAuth must receive
        // onActivityResult. A second call replaces the first listener.
        this.onRealNameListener = onRealNameListener;
    
        // The same type that isUserNeedRealNameRegister checks is handed to the activity under
        // "realNameType".
        int realNameType = RealNameInfo.getInstanse(activity).getRealNameType();
        Intent i = new Intent(activity, RealNameAuthenticationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("realNameType", realNameType);
        i.putExtras(bundle);
        // REAL_NAME_REQUEST_CODE sends the result back to the matching case in onActivityResult.
        activity.startActivityForResult(i, REAL_NAME_REQUEST_CODE);
    }

    /**
     * The codes fall into two groups: 501 to 506 for account and credential errors, and 1001 to
     * 1003 for purchase errors. OnGetStoreAccount.onError points here for its error codes.
     */
    public class ErrorCode {
        public static final int STORE_AUTH_ERROR = 501;
        public static final int STORE_ACCOUNT_CREATION_ERROR = 502;
        public static final int GET_CREDENTIAL_ERROR = 503;
        public static final int GET_ADVERTISING_ID_ERROR = 504;
        public static final int GET_DEVICE_TOKEN_ERROR = 505;
        public static final int GET_STORE_USER_ID_ERROR = 506;

        public static final int PURCHASE_FAILURE = 1001;
        public static final int PURCHASE_CANCEL = 1002;
        public static final int PURCHASE_CONSUME_FAILURE = 1003;
    }
}
