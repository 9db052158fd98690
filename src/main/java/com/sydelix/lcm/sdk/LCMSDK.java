/*
 * Static entry point that runs a host game's sign-in against a remote authorization service and a
 * pluggable store provider. init reads the app info map and picks a HostConfig class by region. It
 * optionally shows a splash, then asks the server for the store setup; that reply builds the
 * StoreProvider and ends in EventHandler.onInitComplete. The host then calls
 * checkAgreementAndLogin or login, which gets a store credential, gathers device data into a
 * capability JSON and creates a session; success stores the token and user in LCMApplication and
 * starts a timer that refreshes the session. All state sits in static fields shared by these
 * steps, so init must run first, and the lifecycle hooks forward to the providers it built.
 */
package com.sydelix.lcm.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.advertisementprovider.AdvertisementProvider;
import com.sydelix.lcm.common.LCMDBHelper;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.common.PreferencesUtils;
import com.sydelix.lcm.common.TimerManager;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.common.Version;
import com.sydelix.lcm.customerserviceprovider.CustomerServiceProvider;
import com.sydelix.lcm.entity.Capability;
import com.sydelix.lcm.entity.HostConfigClassMap;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.AsyncJob;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.permission.async.Func;
import com.sydelix.lcm.pushmessageprovider.PushMessageProvider;
import com.sydelix.lcm.sdk.activation.LCMActivation;
import com.sydelix.lcm.sdk.agreement.LCMAgreementDialog;
import com.sydelix.lcm.sdk.agreement.LCMAgreementTask;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncementTask;
import com.sydelix.lcm.sdk.authorize.AuthApiConst;
import com.sydelix.lcm.sdk.authorize.LCMAuthorizationTask;
import com.sydelix.lcm.sdk.authorize.LCMSessionTask;
import com.sydelix.lcm.sdk.bank.LCMBankTask;
import com.sydelix.lcm.sdk.bank.VCBundle;
import com.sydelix.lcm.sdk.push.NotificationBean;
import com.sydelix.lcm.sdk.push.UploadTokenTask;
import com.sydelix.lcm.sdk.update.DownloadService;
import com.sydelix.lcm.sdk.update.LCMUpdateDialog;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.store.dena.cn.utils.MD5;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.StoreAccount;
import com.sydelix.lcm.sdk.user.User;
import com.sydelix.lcm.socialprovider.SocialProvider;
import com.sydelix.lcm.store.StoreProvider;
import com.sydelix.lcm.store.StoreProviderException;
import com.sydelix.lcm.track.TrackManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCMSDK {

    /**
     * Extra functions a store provider may offer; additionalFunction passes on the numeric code,
     * not the constant.
     */
    public enum LCMAdditionalFunction {
        STORE_ACCOUNT_MANAGER(0);

        private int code;
        private LCMAdditionalFunction(int code){
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Receives the result of getAllUserIds: on success the list with a null error, on failure a
     * null list with the error.
     */
    public interface OnGetAllUserIdsComplete {
        void onComplete(List<IdBean> idBeans, LCMError lcmError);
    }

    /**
     * Wraps the PermissionUtils listener; registerPermissions hands it the permission names the
     * user denied.
     */
    public interface OnRegisterPermissionListener {
        void onRegisterPermissionsComplete(String... results);
    }

    /**
     * Every asynchronous outcome of this class reaches the host through the one handler stored by
     * init. The splash timer path posts onInitComplete to the UI thread itself; the other paths
     * call straight from the task callback that produced the result.
     */
    public interface EventHandler {

        /**
         * 初始化完成事件，该事件在某些条件下不会触发，但是无影响
         *
         * @param initialization 初始化完成信息，是否成功，如果成功，则将返回所有findView后对象
         */
        void onInitComplete(LCMInitializer initialization);

        /**
         * 登录完成事件，在登录成功之后触发
         *
         * @param accessToken 登录成功，accessToken登录成功后所有请求的凭证
         * @param loginUser   登录成功，User用户信息
         */
        void onLoginComplete(String accessToken, User loginUser);

        /**
         * 退出登录事件
         *
         * @param result 退出登录返回值
         */
        void onLogoutComplete(String result);

        /**
         * Session更新事件，该事件不被保证每次触发，一段时间后会触发
         *
         * @param accessToken session有可能更新，accessToken登录成功后所有请求的凭证
         * @param updateUser  session有可能更新，User用户信息
         */
        void onSessionUpdate(String accessToken, User updateUser);

        /**
         * 更新事件，在有强制更新/可选更新的情况下触发
         *
         * @param updater 更新信息
         */
        void onUpdate(LCMUpdater updater);

        /**
         * 公告事件
         *
         * @param lcmAnnouncement 公告信息
         */
        void onAnnouncement(LCMAnnouncement lcmAnnouncement);

        /**
         * session错误，该事件在session刷新时，如果出现不可重试的错误，将会触发，上层需要提示用户
         *
         * @param error 错误信息
         */
        void onSessionError(LCMError error);

        /**
         * Push通知事件，该事件在有Push推送时触发，
         *
         * @param message 通知内容
         * @param extras 附加信息
         */
        void onRemoteMessage(String message, String extras);

        /**
         * 退出游戏事件，该事件在离开游戏前触发
         *
         * @param result 返回值
         */
        void onQuitComplete(String result);

        /**
         * Fired when session creation fails with HTTP 410. The activation object is built from the
         * server's layout_json. A code passed to setAuthCode afterwards goes into the next
         * capability that createSession sends.
         */
        void onActivation(LCMActivation lcmActivation);
    }

    /**
     * Keys of the host app's app info
     */
    public static class AppInfoKeyEnum {
        /**
         * Region code in ISO 3166 Alpha 2-Code Format, e.g. TW
         */
        public static String REGION = "region";
        /**
         * Server environment
         * dev - Development Server
         * stage - Stage Server
         * live - Live Server(default)
         */
        public static String ENV = "env";
        /**
         * Is sandbox mode
         * true - The app is running in the store sandbox mode
         * false - The app is not running in the store sandbox mode(default)
         */
        public static String SANDBOX = "sandbox";
        /**
         * Is stage mode
         * true - The app is running in the store stage mode
         * false - The app is not running in the store stage mode(default)
         */
        @Deprecated
        public static String STAGE = "stage";
        /**
         * The app version name
         */
        @Deprecated
        public static String APPVERSION = "appVersion";
        /**
         * The MD5 code for the app signature cert
         */
        public static String MD5 = "md5";
        /**
         * The affcode
         */
        public static String AFFCODE = "affcode";
        /**
         * The mode
         */
        public static String MODE = "mode";
        /**
         * The store to be used in get store provider
         */
        public static String STORETYPE = "storeType";

        /**
         * The cp product_id in LCM
         */
        public static String PRODUCTID = "productId";
    }

    private static final String TAG = LCMSDK.class.getSimpleName();
    //公告广告
    public static List<String> advTypeList;
    //App配置信息
    private static Map<String, String> appInfo;
    //App门店信息
    private static Map<String, String> storeInfoMap = new HashMap<>();
    //门店帐号信息
    private static StoreAccount storeAccountInfo;
    //具体门店信息
    private static StoreProvider storeProvider;
    //app上下文
    private static LCMApplication application;
    //状态
    private static boolean sandbox;
    /**
     * Normalised by init to dev, stage or live; an empty or unknown value becomes live.
     */
    private static String environment;
    private static String affcode;//affiliate code
    private static String region;
    private static String activeCodeM;//Manually input activation code
    /**
     * Holds the value from Utils.getSignatureMD5, or the md5 entry of appInfo when that is
     * non-empty, and is handed to LCMApplication.
     */
    private static String signatureSHA1;
    //推送
    private static PushMessageProvider pushProvider;
    /**
     * Built in init and registered on the store provider once the init reply arrives; on logout it
     * clears login state and then tells the host.
     */
    private static StoreProvider.OnLogoutListener logoutListener;
    /**
     * Set once by init; most callbacks use it without a null check, so those paths need init to
     * have run first.
     */
    private static EventHandler mEventHandler;
    /**
     * The activity given to init. Most calls use it as their context even when a public method
     * receives a different activity.
     */
    private static Activity mActivity;
    /**
     * The forceUpdate object from the init reply, or null when the server sent none; only
     * checkUpdate reads it.
     */
    private static JSONObject mForceUpdate;
    /**
     * The announcement object from the init reply, null when absent; it is passed to the host
     * inside LCMInitializer.
     */
    private static JSONObject beforeLoginAnnouncement;
    //Sqlite
    private static LCMDBHelper mDBHelper;
    //AgreementChecked
    private static PreferencesUtils spUtil;
    //注册资源
    private static LCMResource R;
    //Volley
    private static RequestQueue requestQueue;
    /**
     * Maps a region code to the name of a HostConfig subclass; built on first use by
     * getHostConfigClassMap.
     */
    private static Map<String, String> hostConfigClassMap;
    //Splash
    private static boolean hasSplash;
    /**
     * Splash view that showSplashView adds over the content. Once it is set, later calls reuse it
     * and add nothing; nothing in this class removes it from the layout.
     */
    private static ImageView mSplashIv;
    /**
     * One-shot timer that marks the splash as done 2000 ms after init schedules it.
     */
    private static Timer splashTimer;
    /**
     * Store credential saved by getStoreCredential and sent by createSession; cleared on logout.
     */
    private static String credential;
    //check time manager
    private static TimerManager timerManager;
    /**
     * Created in init with the default Handler constructor, so it runs on the looper of the thread
     * that called init; TimerManager delivers LOAD_PROGRESS to it.
     */
    private static Handler mTimerHandler;
    /**
     * While true, resume and pause skip the session refresh. init, login and logout set it, and
     * only a successful createSession clears it.
     */
    private static boolean mBlockResume = false;
    /**
     * isSplashComplete and isInitComplete form a two-way join: whichever of the splash timer and
     * the init reply finishes second delivers onInitComplete.
     */
    private static boolean isSplashComplete = false;
    private static boolean isInitComplete = false;
    /**
     * Guards against repeat init calls. It is set at the start of init and reset only on the
     * failure paths of the init reply, so after a successful init later calls return at once.
     */
    private static boolean isSDKInited = false;
    /**
     * From appInfo when set, otherwise filled in from the init reply.
     */
    private static String storeType;
    /**
     * Preference keys: whether the stored agreement was accepted, its version and its text.
     */
    private static final String SP_NAME_AGREEMENT_CHECKED = "lcm_agreement_checked";
    private static final String SP_NAME_AGREEMENT_VERSION = "lcm_agreement_version";
    private static final String SP_NAME_AGREEMENT_CONTENT = "lcm_agreement_content";
    /**
     * agreementVersion from the init reply, 0 when absent; checkAgreementAndLogin reads it.
     */
    private static int agreementVersion;
    private static JSONArray advsJsonArray;
    /**
     * Device and app JSON that getCapabilities built for the last createSession; cleared on
     * logout.
     */
    private static JSONObject capability;
    /**
     * Counts updateSession failures in a row other than 403 and 409. Success, a 403 and the
     * reporting of the sixth failure each reset it.
     */
    private static int sessionErrCount;
    /**
     * Store error code for which getStoreCredential reports AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT
     * instead of the generic credential error.
     */
    private static final int GOOGLE_ACCOUNT_NOT_LOGIN_ERROR_CODE = 5555;

    /**
     * 执行附加功能
     * LCMAdditionalFunction.STORE_ACCOUNT_MANAGER 门店账号切换
     *
     * @param act  activity,上下文
     * @param code 功能编码
     */
    public static void additionalFunction(Activity act, LCMAdditionalFunction code) {
        // Does nothing before the init reply has built the store provider or after onDestroy has
        // cleared it.
        if (storeProvider != null) {
            storeProvider.additionalFunction(act, code.getCode());
        }
    }

    /**
     * Dismisses the status-bar notification with this id; checkPushNotification calls it for each
     * stored push it consumes.
     */
    private static void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    /**
     * Check whether the agreement needs to be shown or fetched.
     *
     * @param agreementVersion - The agreement version passed from
     *                           server, starts from 1.
     * @return Result of checking agreement: 0 - Do not show ageement;
     * 1 - Do not fetch agreement, just show agreement in
     * SharedPreferences; 2 - Fetch agreement and show
     * agreement.
     */
    private static int checkAgreement(int agreementVersion) {
        // Worked cases: server version 3 with stored version 2 gives 2 (fetch). Stored 3 not yet
        // accepted gives 1 (show stored text), stored 3 accepted gives 0. Nothing stored (-1)
        // gives 2. A server version of 0 gives 0 whatever is stored.
        LCMLog.d(TAG, "check agreement. agreementVersion: " + agreementVersion);
        int result = 2;

        if (agreementVersion < 1) {
            LCMLog.w(TAG, "agreementVersion not passed by init API");
            result = 0;
        } else {
            // Created on first use because this can run before any other path has built the
            // helper; it needs mActivity, so init must have run.
            if (spUtil == null) {
                spUtil = new PreferencesUtils(mActivity);
            }
            boolean agreementChecked = spUtil.getCommonBoolean(SP_NAME_AGREEMENT_CHECKED);
            int localVersion = spUtil.getCommonInt(SP_NAME_AGREEMENT_VERSION, -1);
            LCMLog.d(TAG, "agreementChecked: " + agreementChecked);
            LCMLog.d(TAG, "localVersion: " + localVersion);

            // A stored version newer than the server's also reaches the else branch and is treated
            // like an equal one.
            if (localVersion >= 0) {
                if (localVersion < agreementVersion) {
                    result = 2;  //agreement version increase
                } else {
                    if (!agreementChecked) {
                        result = 1;  //just show local agreement
                    } else {
                        result = 0;
                    }
                }
            } else {
                result = 2;
            }
        }

        // The text label is only for the log; callers use the int.
        String resultString = "";
        switch (result) {
            case 0:
                resultString = "Do not show agreement";
                break;
            case 1:
                resultString = "Do not fetch agreement, just show agreement";
                break;
            case 2:
                resultString = "Fetch agreement and show agreement";
                break;
        }

        LCMLog.d(TAG, "checkAgreement result: " + result + ". " + resultString);


        return result;
    }

    /**
     * Call after onInitComplete, since it reads agreementVersion and relies on the store provider
     * that the init reply sets up.
     */
    public static void checkAgreementAndLogin() {
        // For results 1 and 2, login() runs only after the user accepts the dialog, or, for 2,
        // when the server returns no agreement text; a failed fetch goes to onSessionError.
        switch (checkAgreement(agreementVersion)) {
            // Result 1 shows the text stored by an earlier fetch; accepting it sets the checked
            // flag, so the next launch with the same version goes straight to login.
            case 1:
                if (spUtil == null) {
                    spUtil = new PreferencesUtils(mActivity);
                }
                showAgreementDialog(spUtil.getCommonString(SP_NAME_AGREEMENT_CONTENT));
                break;
            case 2:
                fetchAgreement(agreementVersion);
                break;
            // Result 0: no agreement applies or it was already accepted.
            default:
                login();
        }
    }

    /**
     * 主动触发检查公告的操作
     */
    public static void checkAnnouncement() {
        // Every outcome, including no announcement and a failed request, reaches the host as an
        // LCMAnnouncement through onAnnouncement. The trailing flag is false here and true in
        // checkBeforeLoginAnnouncement.
        LCMLog.d(TAG, "checkAnnouncement()");
        LCMAnnouncementTask.getInstance(mActivity).checkAnnouncement(new LCMAnnouncementTask.CheckAnnouncementListener() {
            @Override
            public void onError(LCMError error) {
                LCMLog.e(TAG, "checkAnnouncement error. " + error.toString());
                // The request error itself is only logged; the host receives a generic
                // ANNOUNCEMENT_ERROR.
                LCMAnnouncement lcmAnnouncement = new LCMAnnouncement(new LCMError(LCMError.ErrorType.ANNOUNCEMENT_ERROR), false);
                mEventHandler.onAnnouncement(lcmAnnouncement);
            }

            @Override
            public void onSuccess(JSONObject response) {
                LCMLog.d(TAG, "checkAnnouncement success. response: " + response);
                LCMAnnouncement lcmAnnouncement;
                // A missing or negative announcementId means there is nothing to show; no other
                // field is checked before the announcement is built.
                if (response != null && response.optInt("announcementId", -1) >= 0) {
                    LCMLog.w(TAG, "Has announcement!");
                    int announcementId = response.optInt("announcementId", -1);
                    String layoutJson = response.optString("layoutJson");
                    long startTime = response.optLong("startTime");
                    long endTime = response.optLong("endTime");
                    int canSkip = response.optInt("canSkip", -1);
                    String targetStoreType = response.optString("targetStoreType");
                    String targetCountry = response.optString("targetCountry");
                    String targetAffcode = response.optString("targetAffcode");
                    String targetLid = response.optString("targetLid");
                    String targetAppVersion = response.optString("targetAppVersion");
                    String targetSdkVersion = response.optString("targetSdkVersion");
                    lcmAnnouncement = new LCMAnnouncement(mActivity, announcementId, layoutJson, startTime, endTime, canSkip,
                            targetStoreType, targetCountry, targetAffcode, targetLid, targetAppVersion, targetSdkVersion, false);
                } else {
                    LCMLog.w(TAG, "No announcement!");
                    lcmAnnouncement = new LCMAnnouncement(new LCMError(LCMError.ErrorType.ANNOUNCEMENT_NONE_ERROR), false);
                }
                mEventHandler.onAnnouncement(lcmAnnouncement);
            }

        });
    }

    /**
     * Check if there is before login announcement which needs to be shown.
     * If so, return true, else return false.
     */
    public static boolean checkBeforeLoginAnnouncement(JSONObject beforeLoginAnnouncement) {
        // Unlike checkAnnouncement, a null argument fires no callback; the caller learns of it
        // only from the boolean return.
        LCMLog.w(TAG, "Check before login announcement!");
        boolean hasBeforeLoginAnnouncement;
        if (beforeLoginAnnouncement != null) {
            LCMLog.w(TAG, "Has before login announcement!");
            hasBeforeLoginAnnouncement = true;

            // The fields mirror the checkAnnouncement parse. Missing values fall back to the opt
            // defaults: -1 for the ids given one, 0 for the times and empty strings.
            int announcementId = beforeLoginAnnouncement.optInt("announcementId", -1);
            String layoutJson = beforeLoginAnnouncement.optString("layoutJson");
            long startTime = beforeLoginAnnouncement.optLong("startTime");
            long endTime = beforeLoginAnnouncement.optLong("endTime");
            int canSkip = beforeLoginAnnouncement.optInt("canSkip", -1);
            String targetStoreType = beforeLoginAnnouncement.optString("targetStoreType");
            String targetCountry = beforeLoginAnnouncement.optString("targetCountry");
            String targetAffcode = beforeLoginAnnouncement.optString("targetAffcode");
            String targetLid = beforeLoginAnnouncement.optString("targetLid");
            String targetAppVersion = beforeLoginAnnouncement.optString("targetAppVersion");
            String targetSdkVersion = beforeLoginAnnouncement.optString("targetSdkVersion");
            LCMAnnouncement lcmAnnouncement = new LCMAnnouncement(mActivity, announcementId, layoutJson, startTime, endTime, canSkip,
                    targetStoreType, targetCountry, targetAffcode, targetLid, targetAppVersion, targetSdkVersion, true);
            mEventHandler.onAnnouncement(lcmAnnouncement);
        } else {
            LCMLog.w(TAG, "No before login announcement!");
            hasBeforeLoginAnnouncement = false;
        }

        return hasBeforeLoginAnnouncement;
    }

    private static void checkLocalErrorTracks(User user) {
        if (user != null) {
            long lid = user.getUserId();
            // Error tracks are stored per user under the track prefix followed by the user id; a
            // non-empty set for this user is resent through LCMBankTask.track.
            Set<String> localErrorTracks = new PreferencesUtils(mActivity).getCommonStringSet(PreferencesUtils.SP_ERROR_TRACK_PREF + lid);
            LCMLog.d(TAG, "=======>checkLocalErrorTracks. Lid=" + lid);
            if (localErrorTracks != null && localErrorTracks.size() > 0) {
                LCMLog.d(TAG, "====================== LOCAL_ERROR_TRACKS START ======================");
                outputStringSet(localErrorTracks);
                LCMLog.d(TAG, "====================== LOCAL_ERROR_TRACKS END ======================");
                LCMBankTask.getInstance(mActivity).track(true, localErrorTracks);
            } else {
                LCMLog.d(TAG, "No local error tracks need to be tracked");
            }
        }
    }

    /**
     * 检测推送通知，有未通知的推送则返回已经存在一条或多条推送信息，否则将返回false。
     *
     * @param activity Activity
     *
     * @return boolean, 是否存在一条或多条通知信息未处理。
     */
    public static boolean checkPushNotification(Activity activity) {
        boolean hasPN;
        LCMLog.w(TAG, "Check push notification!");
        // Needs init, which creates mDBHelper. Every stored row is dismissed and then deleted
        // after the callback, but only one message is passed to the host.
        List<NotificationBean> beans = mDBHelper.selectAll();
        if (beans.size() > 0) {
            LCMLog.w(TAG, "Has push notification!");
            int notificationId;
            String message = "";
            String extras = "";
            String clickedMessage = "";
            String clickedExtras = "";
            hasPN = true;

            // A launch from a notification carries that notification's id in the intent extras
            // under notificationId; -1 stands for no such launch.
            Bundle extrasBundle = activity.getIntent().getExtras();
            if (extrasBundle != null) {
                notificationId = extrasBundle.getInt("notificationId", -1);
            } else {
                notificationId = -1;
            }

            int[] ids = new int[beans.size()];
            int showId;
            // Example: rows with notification ids 7 and 9 and intent id 7. Both are dismissed and
            // the clicked pair comes from 7. With no id in the intent, the pair from the loop's
            // last row, 9, is reported.
            for (int i = 0; i < beans.size(); i++) {
                cancelNotification(activity, beans.get(i).getNotificationId());
                ids[i] = beans.get(i).getId();

                showId = beans.get(i).getNotificationId();
                message = beans.get(i).getMessage();
                extras = beans.get(i).getExtras();
                if(showId == notificationId) {
                   clickedMessage = message;
                   clickedExtras = extras;
                }

                LCMLog.d(TAG, "Notification exists! \nnotificationId: " + showId + "\nmessage: " + message + "\nextras: " + extras);
            }

            // An intent id that matches no stored row leaves the clicked pair empty, and empty
            // strings are reported.
            if (notificationId != -1) {
                LCMLog.i(TAG, "App is launched by notification. \nnotificationId: " + notificationId + "\nmessage: " + clickedMessage + "\nextras: " + clickedExtras);
            } else {
                // Not launched by a notification: report the last one
                clickedMessage = message;
                clickedExtras = extras;
            }

            mEventHandler.onRemoteMessage(clickedMessage, clickedExtras);
            // Rows are deleted by their database id, which is a different value from the
            // notification id used to dismiss them.
            mDBHelper.delete(ids);
        } else {
            hasPN = false;
            LCMLog.w(TAG, "No push notification!");
        }

        return hasPN;
    }

    /**
     * Check if there is any new version App. If so, return true, else return false.
     *
     * @return boolean, 是否有更新。
     */
    public static boolean checkUpdate() {
        LCMLog.w(TAG, "Check update!");
        boolean hasUpdate;
        // mForceUpdate is set only from the init reply, so this answers for the state at init. It
        // fires onUpdate with the parsed fields and returns true, or returns false without a
        // callback.
        if (mForceUpdate != null) {
            LCMLog.w(TAG, "Has update!");
            hasUpdate = true;
            String targetAppVersion = mForceUpdate.optString("targetAppVersion");
            String downloadUrl = mForceUpdate.optString("downloadUrl");
            // optBoolean and optInt give false and 0 for missing fields, so an update without
            // canSkip counts as not skippable.
            boolean canSkip = mForceUpdate.optBoolean("canSkip");
            int urlType = mForceUpdate.optInt("urlType");
            String fileMd5 = mForceUpdate.optString("fileMd5");
            String description = mForceUpdate.optString("description");
            String patchUrl = mForceUpdate.optString("patchUrl");
            String patchMd5 = mForceUpdate.optString("patchMd5");
            LCMUpdater lcmUpdater = new LCMUpdater(mActivity, targetAppVersion, downloadUrl, canSkip, urlType, fileMd5,
                    description, patchUrl, patchMd5);
            mEventHandler.onUpdate(lcmUpdater);
        } else {
            LCMLog.w(TAG, "No update!");
            hasUpdate = false;
        }

        return hasUpdate;
    }

    /**
     * Undoes what login set up: token and user in the application, store account fields,
     * credential, activation code and capability; it then stops the refresh timer and push work.
     * Fields of storeAccountInfo not named here, such as the advertising id, stay until the next
     * getStoreCredential replaces the object.
     */
    private static void cleanLoginInfo(Activity activity) {
        if (application != null) {
            application.setAccessToken(null);
            application.setUser(null);
        }

        if (storeAccountInfo != null) {
            storeAccountInfo.setFrom(null);
            storeAccountInfo.setStoreCredential(null);
            storeAccountInfo.setStoreUserId(null);
        }

        credential = null;
        setAuthCode(null);
        capability = null;
        if (timerManager != null) {
            timerManager.closeTimer();
        }
        if (pushProvider != null) {
            pushProvider.stopWork(activity);
        }
    }

    /**
     * Acts only while a manual activation code is held. Both createSession outcomes call it, so a
     * code is sent with one session attempt only.
     */
    private static void clearActivationCode() {
        if (!Utils.isEmpty(activeCodeM)) {
            LCMLog.w(TAG, "Clear activate code!");
            setAuthCode(null);
        }
    }

    /**
     * Merges purchases that the store reports as recoverable with purchases saved locally after
     * failed notifications, and sends the union to LCMBankTask.recovery. Each local string is
     * parsed as a JSON object; a string that does not parse ends the whole merge in the catch, and
     * nothing is sent.
     */
    private static void combineStoreAndNotify(Set<String> notifyErrorPurchases, JSONObject storeRecoveryPurchases) {
        LCMLog.d(TAG, "=======>Combine notify-error purchases and store-recovery purchases");
        JSONObject purchases;
        try {
            // A store reply is used only when it holds a non-empty recoveryList array; otherwise
            // an empty list stands in, so the branches below can always read its length.
            if (storeRecoveryPurchases != null && storeRecoveryPurchases.optJSONArray("recoveryList") != null
                    && storeRecoveryPurchases.optJSONArray("recoveryList").length() != 0) {
                purchases = storeRecoveryPurchases;
            } else {
                purchases = new JSONObject();
                purchases.put("recoveryList", new JSONArray());
            }

            JSONObject recoveryList = new JSONObject();
            // Cases: no local and no store entries give an empty list. Store entries only reuse
            // the store object, local entries only build a new array, and both append the local
            // entries to the store array. Example: a store list of 2 plus a local set of 1 sends 3
            // entries.
            if ((notifyErrorPurchases == null || notifyErrorPurchases.size() == 0) && purchases.optJSONArray("recoveryList").length() == 0) {
                recoveryList.put("recoveryList", new JSONArray());
            } else if ((notifyErrorPurchases == null || notifyErrorPurchases.size() == 0) && purchases.optJSONArray("recoveryList").length() > 0) {
                recoveryList = purchases;
            } else if ((notifyErrorPurchases != null && notifyErrorPurchases.size() >= 0) && purchases.optJSONArray("recoveryList").length() == 0) {
                JSONArray recoveryListArray = new JSONArray();
                Iterator<String> iterator = notifyErrorPurchases.iterator();
                while (iterator.hasNext()) {
                    recoveryListArray.put(new JSONObject(iterator.next()));
                }
                recoveryList.put("recoveryList", recoveryListArray);
            } else if ((notifyErrorPurchases != null && notifyErrorPurchases.size() >= 0) && purchases.optJSONArray("recoveryList").length() > 0) {
                JSONArray purchaseJsonArray = purchases.optJSONArray("recoveryList");
                Iterator<String> iterator = notifyErrorPurchases.iterator();
                while (iterator.hasNext()) {
                    purchaseJsonArray.put(new JSONObject(iterator.next()));
                }
                recoveryList.put("recoveryList", purchaseJsonArray);
            } else {
                recoveryList.put("recoveryList", new JSONArray());
            }
            LCMLog.d(TAG, "Purchases need to be recovered: " + recoveryList.toString());

            // A request goes out only for a non-empty list. The local set is cleared only on
            // onComplete, so after an error it is read again on the next recover call.
            if (recoveryList != null && recoveryList.optJSONArray("recoveryList") != null
                    && recoveryList.optJSONArray("recoveryList").length() != 0) {
                LCMBankTask.getInstance(mActivity).recovery(recoveryList, new LCMBankTask.OnRecovery() {
                    @Override
                    public void onComplete(JSONObject response) {
                        String status = response.optString("status");
                        String message = response.optString("message");
                        deleteNotifyErrorPurchase();
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
            } else {
                LCMLog.d(TAG, "No purchase need to be recovered");
            }
        } catch (JSONException e) {
            LCMLog.e(TAG, "Error in recovery", e);
        }
    }

    /**
     * Create session do 2 things: 1. overwrite current general AccessToken
     * with new one from authorization server; 2. overwrite existing User object
     * by creating a new one.
     */
    public static void createSession() {
        // The capability is built first; the session request is sent only once that chain has
        // produced its JSON.
        getCapabilities(mActivity).start(new Callback<JSONObject>() {
            @Override
            public void onError(final Exception e) {
                // A failure while collecting device data ends the app: the message is toasted and,
                // after one second on mTimerHandler, the activity finishes and the process exits.
                final String msg = e.getMessage();
                LCMLog.e(TAG, msg, e);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.finish();
                        System.exit(0);
                    }
                }, 1000);
            }

            @Override
            public void onResult(JSONObject result) {
                capability = result;
                // credential must already hold the value saved by getStoreCredential, and
                // storeAccountInfo must exist, because onSuccess writes into it.
                LCMSessionTask.getInstance(mActivity).createSession(credential, capability, new LCMSessionTask.OnSessionListener() {
                    @Override
                    public void onError(VolleyError error) {
                        LCMLog.e(TAG, "createSession error: " + Utils.getErrorMsgFromVolleyError(error));
                        clearActivationCode();
                        int errorCode;
                        // Without an HTTP response the network error code stands in for the
                        // status, so only real 409 and 410 replies take the special branches.
                        if (error.networkResponse == null) {
                            errorCode = LCMError.ErrorType.LCM_NETWORK_ERROR.getErrorCode();
                        } else {
                            errorCode = error.networkResponse.statusCode;
                        }

                        // 409 reports a frozen account: a body text of "0" selects the temporary
                        // kind and any other body the permanent kind.
                        if (errorCode == 409) {
                            String errDetail = Utils.getErrorMsgFromVolleyError(error);
                            LCMError lcmError;
                            if ("0".equals(errDetail)) {
                                lcmError = new LCMError(error, LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY);
                            } else {
                                lcmError = new LCMError(error, LCMError.ErrorType.AUTH_USER_FREEZE_PERMANENT);
                            }

                            mEventHandler.onSessionError(lcmError);
                        } else if (errorCode == 410) {
                            // 410 asks for an activation code. The error body is parsed as JSON
                            // and its layout_json drives the activation screen; a body that is not
                            // JSON falls back to a plain session error.
                            LCMLog.e(TAG, "errorCode:" + errorCode + ", so an activation code is needed.");
                            try {
                                JSONObject jsonObject = new JSONObject(Utils.getErrorMsgFromVolleyError(error));
                                String errMsg = jsonObject.optString("err_msg");
                                String layoutJson = jsonObject.optString("layout_json");
                                LCMActivation lcmActivation = new LCMActivation(mActivity, layoutJson);
                                mEventHandler.onActivation(lcmActivation);
                            } catch (Exception ex) {
                                LCMLog.e(TAG, "Activation code is needed, but error encountered getting layoutJson", ex);
                                mEventHandler.onSessionError(new LCMError(error, LCMError.ErrorType.AUTH_SESSION_ERROR));
                            }
                        } else {
                            mEventHandler.onSessionError(new LCMError(error, LCMError.ErrorType.AUTH_SESSION_ERROR));
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        LCMLog.d(TAG, "createSession success");
                        clearActivationCode();
                        // A missing accessToken becomes an empty string, since only userInfo is
                        // checked for presence.
                        String accessToken = response.optString("accessToken");
                        JSONObject userInfoObject = response.optJSONObject("userInfo");
                        if (userInfoObject == null) {
                            mEventHandler.onSessionError(new LCMError(LCMError.ErrorType.AUTH_SESSION_ERROR));
                            return;
                        }
                        // The server's store user id and store type are copied into the local
                        // store account, which keeps the credential and device fields, and that
                        // object replaces the one parsed from userInfo.
                        User sdkUser = User.parseFromJson(userInfoObject.toString());
                        storeAccountInfo.setStoreUserId(sdkUser.getStoreAccount().getStoreUserId());
                        storeAccountInfo.setStoreType(sdkUser.getStoreAccount().getStoreType());
                        sdkUser.setStoreAccount(storeAccountInfo);
                        // A failure to set up tracking is only printed; login still completes.
                        try {
                            TrackManager.init(mActivity, HostConfig.getInstance().getDomain(), String.valueOf(sdkUser.getUserId()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        LCMLog.d(TAG, "initToken received.");

                        if (application != null) {
                            application.setAccessToken(accessToken);
                            application.setUser(sdkUser);
                        }
                        if (storeProvider != null) {
                            storeProvider.storeTrack(mActivity, null);
                        }

                        // DO initPushNotification, the Services will be initiated now.
                        if (pushProvider != null) {
                            LCMLog.i(TAG, "Do initPushNotification(Services will be initiated now).");
                            // Push services start here, after the token and user are stored; init
                            // only creates the provider. Each refreshed device token is uploaded,
                            // and each received message goes straight to onRemoteMessage.
                            pushProvider.initPushNotification(mActivity, new PushMessageProvider.PushMessageListener() {
                                @Override
                                public void onDeviceTokenRefresh(String newToken) {
                                    LCMLog.d(TAG, "onDeviceTokenRefresh.\ndeviceToken: " + newToken);
                                    doUploadDeviceToken(mActivity, newToken);
                                }

                                @Override
                                public void onMessageReceived(String from, String message, String data) {
                                    LCMLog.d(TAG, "OnMessageReceived.\nfrom: " + from + "\nmessage: " + message + "\nextras: " + data);
                                    mEventHandler.onRemoteMessage(message, data);
                                }

                                @Override
                                public void onDeletedMessages() {
                                    LCMLog.d(TAG, "OnDeletedMessages.");
                                }

                                @Override
                                public void onMessageSent(String msgId) {
                                    LCMLog.d(TAG, "OnMessageSent.\nmsgId: " + msgId);
                                }

                                @Override
                                public void onSendError(String msgID, String exception) {
                                    LCMLog.d(TAG, "onSendError.\nmsgId: " + msgID + "\nerror: " + exception);

                                }
                            });
                        }


                        // Starts the 3-minute session refresh. timerManager is created in init, so init must
                        // have run.
                        timerManager.startTimer();

                        //Unblock resume when the createSession finish
                        LCMLog.d(TAG, "createSession finished successfully, unblock resume!");
                        // Resume is unblocked before the host hears of the login, so a pause or
                        // resume caused by the host's reaction already refreshes the session.
                        // Pending pushes are delivered after onLoginComplete.
                        shouldBlockResume(false);
                        mEventHandler.onLoginComplete(accessToken, sdkUser);
                        checkPushNotification(mActivity);
                        TrackManager.storeTrack(mActivity);
                    }
                });
            }
        });
    }

    /**
     * Called only after a recovery request completes, so locally saved purchases survive a failed
     * recovery.
     */
    private static void deleteNotifyErrorPurchase() {
        LCMLog.d(TAG, "=======>Delete notify-error purchases from SharedPreferences");
        PreferencesUtils spUtils = new PreferencesUtils(mActivity);
        spUtils.setCommonStringSet(PreferencesUtils.SP_NOTIFY_ERROR_PURCHASES, null);
    }

    /**
     * 实名认证结果回调
     */
    public interface OnRealNameListener {
        void onComplete(String result, LCMError error);
    }
    public static void doRealNameAuth(Activity activity, final OnRealNameListener callback) {
        if (storeProvider != null) {
            storeProvider.doRealNameAuth(activity, new StoreProvider.OnRealNameListener() {
                @Override
                public void onComplete(String result, int errCode, String errMsg) {
                    LCMLog.i(TAG, "doRealNameAuth onComplete." + "result:" + result + ", errCode:" + errCode + ", errMsg:" + errMsg);
                    // Store codes: 6001 is success with no error, 6002 cancelled but skippable,
                    // 6003 cancelled and not skippable. Any other code calls nothing back, and
                    // without a store provider the callback is never called.
                    switch (errCode) {
                        // 6001: 成功
                        case 6001:
                            callback.onComplete(result, null);
                            break;
                        // 6002: 取消，可以跳过
                        case 6002:
                            callback.onComplete(result, new LCMError(LCMError.ErrorType.REAL_NAME_CANCEL_AND_CAN_SKIP));
                            break;
                        // 6003: 取消，不可跳过
                        case 6003:
                            callback.onComplete(result, new LCMError(LCMError.ErrorType.REAL_NAME_CANCEL_AND_NOT_SKIP));
                            break;
                    }
                }
            });
        } else {
            LCMLog.e(TAG, "store provider is null, cannot get real name auth.");
        }
    }

    /**
     * Runs whenever the push service reports a new device token; a failed upload is only logged.
     */
    private static void doUploadDeviceToken(Activity activity, String deviceToken) {
        LCMLog.d(TAG, "doUploadDeviceToken()");
        UploadTokenTask.getInstance(activity.getApplication()).uploadDeviceToken(deviceToken,
                new UploadTokenTask.OnUploadToken() {
                    @Override
                    public void onError(String error) {
                        LCMLog.e(TAG, "UploadDeviceToken error. errorMsg: " + error);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        LCMLog.d(TAG, "UploadDeviceToken success. response: " + response);
                        try {
                            String status = response.getString("status");
                            String message = response.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the bitmap behind a BitmapDrawable, and null for any other drawable or a missing
     * bitmap, so zoomSplash and showSplashView treat such a splash as absent.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * A failed fetch ends the login flow and is reported through onSessionError; the host must
     * call checkAgreementAndLogin again to retry.
     */
    private static void fetchAgreement(int agreementVersion) {
        LCMAgreementTask.getInstance(mActivity).fetchAgreement(agreementVersion, new LCMAgreementTask.FetchAgreementListener() {
            @Override
            public void onError(LCMError error) {
                LCMLog.e(TAG, "fetch agreement error. error=" + error);
                mEventHandler.onSessionError(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                LCMLog.d(TAG, "fetch agreement success. response=" + response);
                String agreementContent = null;
                int version = 0;
                if (response != null) {
                    agreementContent = response.optString("agreementContent");
                    version = response.optInt("agreementVersion");
                }

                // A null response or empty text means no agreement applies: login goes on without
                // a dialog and nothing is stored.
                if (TextUtils.isEmpty(agreementContent)) {
                    LCMLog.w(TAG, "Server can not find matched agreement, go on directly.");
                    login();
                } else {
                    LCMLog.d(TAG, "Server finds matched agreement, show agreement dialog.");
                    if (spUtil == null) {
                        spUtil = new PreferencesUtils(mActivity);
                    }
                    LCMLog.d(TAG, "Store agreement into SharedPreferences. \nversion: " + version + "\ncontent: " + agreementContent);
                    // The fetched version and text are stored so that a later launch with the same
                    // server version can show the dialog from preferences (result 1) without
                    // fetching. The accepted flag is cleared, as the new version is not accepted yet.
                    spUtil.setCommonInt(SP_NAME_AGREEMENT_VERSION, version);
                    spUtil.setCommonString(SP_NAME_AGREEMENT_CONTENT, agreementContent);
                    spUtil.setCommonBoolean(SP_NAME_AGREEMENT_CHECKED, false);

                    showAgreementDialog(agreementContent);
                }
            }
        });
    }

    /**
     * Null before init and after a logout has cleared the token.
     */
    public static String getAccessToken() {
        String accessToken = null;

        if (application != null) {
            accessToken = application.getAccessToken();
        }

        return accessToken;
    }

    public static String getAffcode() {
        return affcode;
    }

    /**
     * The result goes only to the given listener; the stored user and token stay as they are.
     */
    public static void getAllUserIds(Activity activity, final OnGetAllUserIdsComplete getAllUserIdsComplete) {
        LCMAuthorizationTask.getInstance(activity).getAllUserIds(new LCMAuthorizationTask.GetAllUserIdsListener() {
            @Override
            public void onError(VolleyError error) {
                LCMLog.e(TAG, "getAllUserIds error. errorMsg: " + Utils.getErrorMsgFromVolleyError(error));
                getAllUserIdsComplete.onComplete(null, new LCMError(error,
                        LCMError.ErrorType.AUTH_GET_ALL_USER_IDS_ERROR));
            }

            @Override
            public void onSuccess(List<IdBean> idBeans) {
                LCMLog.d(TAG, "getAllUserIds success.");
                getAllUserIdsComplete.onComplete(idBeans, null);
            }
        });
    }

    /**
     * Fills a Capability with app, store and device data and returns a lazy chain that does
     * nothing until start is called. IMEI and IMSI are added only when READ_PHONE_STATE is
     * granted; MAC, network type and Android id follow in every case, each step setting one field
     * before asking for the next. The last step turns the entity into JSON.
     */
    private static AsyncJob<JSONObject> getCapabilities(Context context) {
        // The deprecated APPVERSION key is still honoured; an empty value falls back to the
        // manifest versionName.
        String appVersion = appInfo.get(AppInfoKeyEnum.APPVERSION);
        if (TextUtils.isEmpty(appVersion)) {
            LCMLog.d(TAG, "'" + AppInfoKeyEnum.APPVERSION + "' not set in appinfo.conf, " +
                    "get versionName from Manifest.xml");
            appVersion = Utils.getVersionName(mActivity);
        }
        final Capability entity = new Capability();
        // Reads the product id and store info set by the init reply and the store account set by
        // getStoreCredential, so both must have run.
        entity.setProductId(application.getProductId());
        entity.setBundleId(Utils.getPackageName(context));
        // The signature comes from getSignatureMD5 of the context, not from the signatureSHA1
        // field, so the appInfo md5 override does not reach the capability.
        entity.setSignatureSHA1(Utils.getSignatureMD5(context));
        entity.setApiProvider(storeInfoMap.get("apiProvider"));
        entity.setStoreType(storeInfoMap.get("storeType"));
        entity.setGoogleClientId("");
        entity.setAdvertisingId(storeAccountInfo.getAdvertisingId());
        entity.setDeviceToken(storeAccountInfo.getDeviceToken());
        entity.setAppVersion(appVersion);
        entity.setSdkVersion(Version.SDK_VERSION);
        entity.setSandbox(sandbox);
        entity.setStage(false);
        entity.setEnv(appInfo.get(AppInfoKeyEnum.ENV));
        entity.setManufacturer(Utils.getManufacturer());
        entity.setDeviceName(Utils.getDeviceName());
        entity.setOsVersion(Utils.getOSVersion());
        entity.setLocale(Utils.getLocale(context));
        entity.setCarrier(Utils.getCarrier(context));
        entity.setDeviceWidth(Utils.getDeviceWidth(context));
        entity.setDeviceHeight(Utils.getDeviceHeight(context));
        entity.setTimeZoneName(Utils.getTimeZoneName());
        entity.setTimeZoneOffset(Utils.getTimeZoneOffset());
        // Build.SERIAL is what goes into the idfa field.
        String idfa = Build.SERIAL;
        entity.setIdfa(idfa);
        entity.setRegion(region);
        entity.setAffcode(affcode);
        entity.setActiveCodeM(activeCodeM);
        LCMLog.d(TAG, "Set activeCode into capability. activeCode:" + activeCodeM);

        // Without the permission the IMEI and IMSI steps are skipped and those fields stay unset.
        return (PermissionUtils.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE) ?
                PermissionUtils.getIMEI(mActivity).flatMap(new Func<String, AsyncJob<String>>() {
                    @Override
                    public AsyncJob<String> call(String imei) {
                        entity.setImei(imei);
                        return PermissionUtils.getIMSI(mActivity);
                    }
                }).flatMap(new Func<String, AsyncJob<String>>() {
                    @Override
                    public AsyncJob<String> call(String imsi) {
                        entity.setImsi(imsi);
                        return PermissionUtils.getMacAddress(mActivity);
                    }
                })
                :
                PermissionUtils.getMacAddress(mActivity))
                .flatMap(new Func<String, AsyncJob<String>>() {
                    @Override
                    public AsyncJob<String> call(String mac) {
                        entity.setMac(mac);
                        return PermissionUtils.getNetworkType(mActivity);
                    }
                })
                .flatMap(new Func<String, AsyncJob<String>>() {
                    @Override
                    public AsyncJob<String> call(String networkType) {
                        entity.setNetworkType(networkType);
                        return PermissionUtils.getAndroidId(mActivity);
                    }
                }).flatMap(new Func<String, AsyncJob<JSONObject>>() {
                    @Override
                    public AsyncJob<JSONObject> call(String androidId) {
                        entity.setAndroidId(androidId);
                        return AsyncJob.wrapper(entity.toJson());
                    }
                });
    }

    public static User getCurrentUser() {
        User user = null;
        if (application != null) {
            user = application.getCurrentUser();
        } else {
            LCMLog.e(TAG, "LCMApplication is null, maybe not initialized yet!");
        }

        return user;
    }

    private static Map<String, String> getHostConfigClassMap() {
        if (hostConfigClassMap == null) {
            hostConfigClassMap = new HostConfigClassMap();
        }

        return hostConfigClassMap;
    }

    public static String getSDKVersion() {
        return Version.SDK_VERSION;
    }

    private static void getStoreCredential() {
        LCMLog.d(TAG, "Invoke getStoreCredential()");

        LCMLog.d(TAG, "Get into getStoreCredential flow, block resume!");
        storeProvider.getStoreCredential(mActivity, new StoreProvider.OnGetCredential() {
            @Override
            public void onError(int errCode, String errMsg) {
                LCMLog.d(TAG, "getStoreCredential error: " + errMsg);
                LCMLog.d(TAG, "getStoreCredential flow finished with failure, unblock resume!");
                if (errCode == GOOGLE_ACCOUNT_NOT_LOGIN_ERROR_CODE) { // 5555 Google没有登录
                    mEventHandler.onSessionError(new LCMError(LCMError.ErrorType.AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT));
                } else {
                    mEventHandler.onSessionError(new LCMError(LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR));
                }
            }

            @Override
            public void onGetToken(String extension, String credential) {
                LCMLog.d(TAG, "getStoreCredential success. \nextension=" + extension);
                try {
                    LCMSDK.credential = credential;
                    // extension must be JSON with a from field; anything else ends the flow with a
                    // credential error.
                    JSONObject extensionJSONObject = new JSONObject(extension);
                    String from = extensionJSONObject.getString("from");
                    // A new StoreAccount replaces the old one for each credential, so the earlier
                    // advertising id and device token are gone until getStoreAccount fills them
                    // again.
                    storeAccountInfo = new StoreAccount();
                    storeAccountInfo.setFrom(from);
                    storeAccountInfo.setStoreCredential(credential);
                } catch (JSONException e) {
                    LCMLog.e(TAG, "Error getting 'from' from 'extension'.", e);
                    mEventHandler.onSessionError(new LCMError(LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR));
                    return;
                }

                // getStoreAccount if the provider supports
                storeProvider.getStoreAccount(mActivity, new StoreProvider.OnGetStoreAccount() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        // A store that cannot supply account data does not stop login; the session
                        // is created without those fields.
                        LCMLog.e(TAG, "getStoreAccount error. errorCode: " + errCode + "; errorMsg: " +
                                errMsg);
                        createSession();
                    }

                    @Override
                    public void onSuccess(String storeUserID, String pushToken, String advertisingId) {
                        LCMLog.d(TAG, "getStoreAccount success. \nstoreUserId: " + storeUserID +
                                "\ndeviceToken: " + pushToken + "\nadvertisingId: " + advertisingId);
                        storeAccountInfo.setAdvertisingId(advertisingId);
                        storeAccountInfo.setDeviceToken(pushToken);
                        // The store type set here is the one resolved during init, not a value
                        // supplied by the store.
                        storeAccountInfo.setStoreType(storeType);
                        storeAccountInfo.setStoreUserId(storeUserID);
                        createSession();
                    }
                });
            }
        });
    }

    public static void hideMenubar(Activity activity) {
        LCMLog.i(TAG, "hideMenubar");
        if (storeProvider != null) {
            storeProvider.hideMenubar(activity);
        }
    }

    /**
     * 初始化SDK，本函数会检测SDK各个参数设置
     *
     * @param activity     Activity activity 必要参数，方便SDK调用
     * @param eventHandler EventHandler 事件处理器
     */
    public static void init(final Activity activity, final EventHandler eventHandler) {
        // Must run before every other call, on a thread with a looper, because initTimerHandler
        // builds a Handler with the default constructor.
        Log.i(TAG, "init");
        // 如果已经有人调用过SDK的init了就不在初始化了
        if(isSDKInited) {
            LCMLog.i(TAG, "LCMSDK has inited,return");
            return;
        }

        isSDKInited = true;
        LCMLog.init(activity);
        // Resume stays blocked until a createSession succeeds, so lifecycle calls before login do
        // not try to refresh a session.
        shouldBlockResume(true);
        sessionErrCount = 0;

        if (activity == null || eventHandler == null) {
            LCMLog.e(TAG, "Host activity or eventHandler could not be null.");
            throw new IllegalArgumentException("Host activity or eventHandler could not be null.");
        }

        // The queue is kept only so onDestroy can cancel its tagged requests.
        requestQueue = VolleyManager.getInstance(activity).getRequestQueue();

        // General init
        mEventHandler = eventHandler;
        // mActivity stays the context for the whole SDK even if the host later passes other
        // activities to public methods.
        mActivity = activity;
        R = LCMResource.getInstance(mActivity);
        // The host's Application must be an LCMApplication, or this cast throws
        // ClassCastException.
        application = (LCMApplication) activity.getApplication();

        //初始化广告列表
        advTypeList = new ArrayList<>();

        // LCM Splash
        hasSplash = showSplashView(activity);
        LCMLog.d(TAG, "hasSplash:" + hasSplash);

        // Whichever of the 2000 ms timer and the init reply finishes second calls onInitComplete.
        // Example: a reply after 500 ms sets isInitComplete and waits, and at 2000 ms the timer
        // sees it and delivers. A reply after 3000 ms finds isSplashComplete already set and
        // delivers itself.
        if (hasSplash) {
            splashTimer = new Timer();
            TimerTask splashTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, hence the post to the UI thread
                    // before calling the host.
                    isSplashComplete = true;
                    // ensure that SDK Init and Splash Init are all complete!
                    if (isInitComplete) {
                        LCMLog.d(TAG, "isSplashComplete --- callback to onInitComplete.");
                        // The splash view goes to the host inside LCMInitializer together with the
                        // pre-login announcement.
                        final LCMInitializer lcmInitialization = new LCMInitializer(activity, null, beforeLoginAnnouncement, mSplashIv);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEventHandler.onInitComplete(lcmInitialization);
                            }
                        });
                    }
                    // The task runs once, so its timer thread is released here.
                    splashTimer.cancel();
                }
            };
            splashTimer.schedule(splashTask, 2000);
        }

        // Timer Init
        initTimerHandler();
        // SQLite Init
        mDBHelper = new LCMDBHelper(activity);
        // When loadAppInfo returns null, the block below is skipped and region, sandbox,
        // environment and affcode keep their current values.
        appInfo = application.loadAppInfo();

        signatureSHA1 = Utils.getSignatureMD5(mActivity);

        if (appInfo != null) {
            affcode = appInfo.get(AppInfoKeyEnum.AFFCODE);
            if (affcode == null) {
                affcode = "";
            }
            // Upper-casing makes lookups match regardless of case; for example tw becomes TW for
            // HostConfigClassMap and for the CN check in initPushProvider.
            region = Utils.toUpperCase(appInfo.get(AppInfoKeyEnum.REGION));
            sandbox = Boolean.parseBoolean(appInfo.get(AppInfoKeyEnum.SANDBOX));
            environment = appInfo.get(AppInfoKeyEnum.ENV);
            storeType = appInfo.get(AppInfoKeyEnum.STORETYPE);
            // A non-empty md5 entry replaces the signature read from the package.
            if (!TextUtils.isEmpty(appInfo.get(AppInfoKeyEnum.MD5))) {
                signatureSHA1 = appInfo.get(AppInfoKeyEnum.MD5);
            }

            // Example: env "qa" or an empty value becomes live; only dev, stage and live pass
            // unchanged.
            if (TextUtils.isEmpty(environment)) {
                environment = "live";
            } else {
                if (!("dev".equals(environment) || "live".equals(environment) || "stage".equals(environment))) {
                    environment = "live";
                }
            }
        }

        LCMLog.i(TAG, "****************************** INFO ******************************");
        LCMLog.i(TAG, "sdkVersion: " + Version.SDK_VERSION);
        LCMLog.i(TAG, "packageName: " + activity.getPackageName());
        LCMLog.i(TAG, "appInfo: " + appInfo);
        LCMLog.i(TAG, "Signature MD5: " + signatureSHA1);
        LCMLog.i(TAG, "****************************** INFO ******************************");

        application.setRegion(region);
        application.setSandbox(sandbox);
        application.setSignatureSHA1(signatureSHA1);

        // HostConfig must be installed before the domain reads below and before any request is
        // built; the region selects the class.
        initServerConfig(region, sandbox, environment);
        // The customer-service screen opened by its menubar action (without showCS) takes this domain.
        CustomerServiceProvider.getInstance(activity).setDomain(HostConfig.getInstance().getDomain());

        // Init PushMessageProvider instance, but will not initPushNotification here(Services will initiated later by client)
        if (!initPushProvider(activity)) {
            LCMLog.w(TAG, "No Push Message Provider Instance initiated, Push function can not run properly!");
        } else {
            // Only the provider's onCreate runs here; initPushNotification waits until
            // createSession succeeds.
            pushProvider.onCreate(activity);
        }

        logoutListener = new StoreProvider.OnLogoutListener() {

            // The store provider calls this when its logout finishes; local state is cleared
            // before the host is told.
            public void onLogout(String result) {
                LCMLog.i(TAG, "logout success");
                LCMLog.i(TAG, "logout extra:" + result);
                // clear login information
                cleanLoginInfo(mActivity);
                mEventHandler.onLogoutComplete(result);
            }
        };
        // The init reply drives the rest of init. Each of its failure paths resets the init flag,
        // so the host may call init again after an error.
        LCMAuthorizationTask.GetStoreTypeListener getStoreTypeListener = new LCMAuthorizationTask.GetStoreTypeListener() {
            @Override
            public void onError(VolleyError error) {
                resetIsSDKInit();
                LCMLog.e(TAG, "init/getStoreType error: " + error);
                mEventHandler.onInitComplete(new LCMInitializer(new LCMError(error,
                        LCMError.ErrorType.AUTH_STORE_TYPE_ERROR)));
            }

            @Override
            public void onSuccess(String response) {
                LCMLog.d(TAG, "auth/init success. response: " + response);
                String apiProvider;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    LCMLog.e(TAG, e.getMessage(), e);
                    resetIsSDKInit();
                    mEventHandler.onInitComplete(new LCMInitializer(new LCMError(LCMError.ErrorType.AUTH_STORE_TYPE_ERROR)));
                    return;
                }

                String productId = jsonObject.optString("productId");

                // The server's storeType is used only when appInfo has none, and is then written
                // back into appInfo.
                if (TextUtils.isEmpty(storeType)) {
                    storeType = jsonObject.optString(AppInfoKeyEnum.STORETYPE);
                    appInfo.put(AppInfoKeyEnum.STORETYPE, storeType);
                }

                apiProvider = jsonObject.optString("apiProvider");
                mForceUpdate = jsonObject.optJSONObject("forceUpdate");
               advsJsonArray  = jsonObject.optJSONArray("advs");
                int linkLoadFront = jsonObject.optInt("linkLoadFront");
                agreementVersion = jsonObject.optInt("agreementVersion", 0);
                // isMigration is true only for the value 1; a missing field counts as 0.
                int isMigrationInt = jsonObject.optInt("isMigration", 0);
                boolean isMigration = (isMigrationInt == 1);

                // Any non-zero linkLoadFront sets the flag; a missing field counts as 0 and clears
                // it.
                if (linkLoadFront == 0) {
                    application.setFirstToLinkOrLoad(false);
                } else {
                    application.setFirstToLinkOrLoad(true);
                }
                beforeLoginAnnouncement = jsonObject.optJSONObject("announcement");
                storeInfoMap.put("apiProvider", apiProvider);
                storeInfoMap.put("storeType", storeType);
                application.setStoreInfoMap(storeInfoMap);
                application.setProductId(productId);

                //根据advs初始化公告广告
                initAdProvider(mActivity, advsJsonArray);

                // The store provider receives the domain and the migration flag as one JSON
                // string.
                JSONObject extra = new JSONObject();
                try {
                    extra.put("domain", HostConfig.getInstance().getDomain());
                    extra.put("isMigration", isMigration);
                } catch (Exception e) {
                    LCMLog.e(TAG, "StoreProvider.getInstance extra generate error.", e);
                }

                try {
                    // The provider is chosen from storeInfoMap, which now holds the apiProvider
                    // and storeType from this reply.
                    storeProvider = StoreProvider.getInstance(activity, storeInfoMap, extra.toString());
                } catch (StoreProviderException e) {
                    LCMLog.e(TAG, e.getMessage(), e);
                    resetIsSDKInit();
                    mEventHandler.onInitComplete(new LCMInitializer(new LCMError(LCMError.ErrorType.AUTH_STORE_PROVIDER_ERROR)));
                    return;
                }


                // isInitComplete is set before the splash check, so a timer that fires after this
                // point delivers onInitComplete when this path has not.
                if (storeProvider != null) {
                    storeProvider.onCreate(activity);
                    storeProvider.setOnLogoutListener(mActivity, logoutListener);
                    isInitComplete = true;

                    //If has splash flow, wait for 2s(splashTimer's time) for onInitComplete.
                    if (hasSplash) {
                        // While the splash is still up nothing is sent here; the timer task
                        // delivers it when it fires.
                        if (isSplashComplete) {
                            LCMLog.d(TAG, "isInitComplete --- callback to onInitComplete.");
                            LCMInitializer lcmInitialization = new LCMInitializer(activity, null, beforeLoginAnnouncement, mSplashIv);
                            mEventHandler.onInitComplete(lcmInitialization);

                            if(splashTimer != null){
                                splashTimer.cancel();
                            }
                        }
                    } else {
                        LCMInitializer lcmInitialization = new LCMInitializer(activity, null, beforeLoginAnnouncement, mSplashIv);
                        mEventHandler.onInitComplete(lcmInitialization);
                    }

                } else {
                    resetIsSDKInit();
                    String error = "Can not find StoreProvider. apiProvider = " + apiProvider;
                    LCMLog.e(TAG, error);
                    mEventHandler.onInitComplete(new LCMInitializer(new LCMError(LCMError.ErrorType.AUTH_STORE_PROVIDER_ERROR)));
                }
            }
        };
        LCMAuthorizationTask.getInstance(activity).getStoreType(getStoreTypeListener);
    }

    /**
     * Each advs entry names an advType. Only types for which AdvertisementProvider returns an
     * instance are initialised and recorded, so pause, resume and setExtra reach only those. An
     * entry that fails to read is skipped and the loop goes on.
     */
    private static void initAdProvider(Activity activity, JSONArray advsJsonArray) {
        if (advsJsonArray != null) {
            String advType;
            LCMLog.i(TAG, "Start to initiate advertisement providers. advsJsonArray=" + advsJsonArray);
            for (int i = 0; i < advsJsonArray.length(); i++) {
                try {
                    JSONObject advJsonObject = (JSONObject) advsJsonArray.get(i);
                    advType = advJsonObject.optString("advType");
                    // getInstance is asked again by type in pause, resume and setExtra, which rely
                    // on it returning the provider set up here.
                    AdvertisementProvider advertisementProvider = AdvertisementProvider.getInstance(activity, advType);
                    if (advertisementProvider != null) {
                        advertisementProvider.init(activity, advJsonObject);
                        advTypeList.add(advType);
                    }
                } catch (JSONException e) {
                    LCMLog.e(TAG, "Initiating advertisement provider failed.", e);
                }
            }
        }
    }

    /**
     * 初始化消息推送，CN使用baidu，其他地区使用google
     */
    private static boolean initPushProvider(Activity activity) {
        boolean result = true;
        String pushMessageType;

        // Region CN selects the baidu provider; any other region, including a null one, selects
        // google.
        if ("CN".equals(region)) {
            pushMessageType = "baidu";
        } else {
            pushMessageType = "google";
        }

        LCMLog.i(TAG, "Do initPushProvider(Services have not initiated yet). pushMessageType: " + pushMessageType);

        pushProvider = PushMessageProvider.getInstance(activity, pushMessageType);
        if (pushProvider == null) {
            result = false;
            String error = "Can not instantiate PushMessageProvider. pushMessageType = " + pushMessageType;
            LCMLog.e(TAG, error);
        }

        return result;
    }

    /**
     * Loads the HostConfig subclass named for the region by reflection, calls its constructor that
     * takes the sandbox flag and environment, and installs the result as the shared instance that
     * every later domain lookup reads.
     */
    private static void initServerConfig(String region, boolean sandbox, String environment) {
        String className = getHostConfigClassMap().get(region);
        LCMLog.i(TAG, "************************ initServerConfig ************************");
        LCMLog.i(TAG, "className: " + className);
        LCMLog.i(TAG, "sandbox: " + sandbox);
        LCMLog.i(TAG, "environment: " + environment);
        HostConfig hostConfig = null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends HostConfig> hostConfigSubClass = (Class<? extends HostConfig>) Class.forName(className);
            // The subclass must declare a public constructor taking (boolean, String), in that
            // order.
            Constructor<? extends HostConfig> hostConfigConstructor = hostConfigSubClass.getConstructor(boolean.class, String.class);
            hostConfig = hostConfigConstructor.newInstance(sandbox, environment);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        HostConfig.setInstance(hostConfig);
        LCMLog.i(TAG, "domain: " + hostConfig.getDomain());
        LCMLog.i(TAG, "************************ initServerConfig ************************");
    }

    private static void initTimerHandler() {
        mTimerHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TimerManager.LOAD_PROGRESS:
                        // Each tick refreshes the session only while a user is logged in, so the
                        // timer can run before login without sending requests.
                        if ((application != null) && (application.getCurrentUser() != null)) {
                            LCMLog.d(TAG, "Update session every 3 minutes.");
                            updateSession("update");
                        } else {
                            LCMLog.w(TAG, "Update session every 3 minutes. Not logged in yet, skip updateSession");
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // TimerManager gets 180000 ms, three minutes, for both of its timing arguments, matching
        // the refresh interval in the log text.
        timerManager = new TimerManager(mTimerHandler, 180000, 180000);
    }

    /**
     * Reads the linkLoadFront flag from the init reply, so init must have reached the application
     * first.
     */
    public static boolean isFirstToLinkOrLoad() {
        return application.isFirstToLinkOrLoad();
    }

    public static boolean isSandbox() {
        return sandbox;
    }

    /**
     * 当前用户是否需要实名注册
     */
    public static boolean isUserNeedRealNameRegister(Activity activity) {
        // Returns false when no store provider exists.
        boolean result = false;
        LCMLog.i(TAG, "isUserNeedRealNameRegister");
        if (storeProvider != null) {
            result = storeProvider.isUserNeedRealNameRegister(activity);
            LCMLog.i(TAG, "isUserNeedRealNameRegister:" + result);
        } else {
            LCMLog.e(TAG, "store provider is null, cannot get real name auth.");
        }

        return result;
    }

    /**
     * 登录操作，执行待登录任务
     */
    public static void login() {
        // Blocks resume so lifecycle calls during the store sign-in do not refresh a session; only
        // a successful createSession unblocks it, and failures leave it blocked.
        LCMLog.i(TAG, "login");
        shouldBlockResume(true);
        getStoreCredential();
    }

    /**
     * 退出登录操作，通过门店provider退出登录
     */
    public static void logout() {
        LCMLog.i(TAG, "logout");
        LCMLog.d(TAG, "set mBlockResume in method 'logout'");
        // The local clearing happens in logoutListener once the store confirms; resume stays
        // blocked until the next successful login.
        shouldBlockResume(true);
        if (storeProvider != null) {
            storeProvider.logout(mActivity);
        } else {
            LCMLog.e(TAG, "store provider is null");
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LCMLog.i(TAG, "onActivityResult()");
        // The result goes to every social provider, then the store provider, then PermissionUtils,
        // so each can pick out its own request codes.
        if (application != null && application.getAllSocialProviders() != null &&
                !application.getAllSocialProviders().isEmpty()) {
            Map<String, SocialProvider> allSocialProvider = application.getAllSocialProviders();
            for (Map.Entry<String, SocialProvider> entry : allSocialProvider.entrySet()) {
                SocialProvider value = entry.getValue();
                if (value != null) {
                    value.onActivityResult(activity, requestCode, resultCode, data);
                }
            }
        }

        if (storeProvider != null) {
            storeProvider.onActivityResult(activity, requestCode, resultCode, data);
        }

        PermissionUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LCMLog.d(TAG, "onConfigurationChanged()");

        if (storeProvider != null) {
            storeProvider.onConfigurationChanged(activity, newConfig);
        }

        // 升级和协议对话框随横竖屏切换重新布局
        LCMUpdateDialog.onConfigurationChanged(newConfig);
        if (null != LCMAgreementDialog.getInstance()) {
            LCMAgreementDialog.getInstance().onConfigurationChanged(newConfig);
        }
    }

    public static void onDestroy(Activity activity) {
        LCMLog.i(TAG, "onDestroy()");

        if (requestQueue != null) {
            // Only requests tagged request_tag are cancelled.
            requestQueue.cancelAll("request_tag");
        }
        LCMLog.w(TAG, "Cancel all of the unfinished volley requests!");

        if (Utils.isServiceRunning(activity, DownloadService.class.getName())) {
            LCMLog.d(TAG, "Stop " + DownloadService.class.getSimpleName() + ".");
            activity.stopService(new Intent(activity, DownloadService.class));
        }

        if (storeProvider != null) {
            storeProvider.onDestroy(activity);
        }

        if (pushProvider != null) {
            pushProvider.onDestroy(activity);
        }

        LCMLog.w(TAG, "========> Start to clear providers!");
        LCMLog.d(TAG, "Clear store provider!");
        // With the providers dropped, the store and push calls in this class do nothing
        // afterwards.
        storeProvider = null;
        LCMLog.d(TAG, "Clear push provider!");
        pushProvider = null;

        PermissionUtils.onDestroy(activity);
        if (application != null) {
            //clean SDK global object.
            application.clear();
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        LCMLog.i(TAG, "onNewIntent()");
        // The new intent is set first, so a later checkPushNotification reads the notification id
        // it carries.
        activity.setIntent(intent);
        if (storeProvider != null) {
            storeProvider.onNewIntent(intent);
        }
    }

    /**
     * Only PermissionUtils sees the results passed to this overload; the store provider is reached
     * through the overload that takes an activity.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, final String[] permissions, final int[] grantResults) {
        if (storeProvider != null) {
            storeProvider.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public static void onRestart(Activity activity) {
        LCMLog.i(TAG, "onRestart()");
        if (storeProvider != null) {
            storeProvider.onRestart(activity);
        }
    }

    public static void onStop(Activity activity) {
        LCMLog.i(TAG, "onStop()");
        if (storeProvider != null) {
            storeProvider.onStop(activity);
        }
    }

    /**
     * Shared by both session update paths. It replaces the token and user as createSession does,
     * but reports onSessionUpdate and neither restarts the timer nor starts push.
     */
    private static void onUpdateSessionSuccess(JSONObject response) {
        LCMLog.d(TAG, "updateSession success");
        String accessToken = response.optString("accessToken");
        JSONObject userInfoObject = response.optJSONObject("userInfo");
        // Without userInfo no user can be built, so the update is reported as a session error, as
        // in createSession.
        if (userInfoObject == null) {
            mEventHandler.onSessionError(new LCMError(LCMError.ErrorType.AUTH_SESSION_ERROR));
            return;
        }
        User sdkUser = User.parseFromJson(userInfoObject.toString());
        storeAccountInfo.setStoreUserId(sdkUser.getStoreAccount().getStoreUserId());
        storeAccountInfo.setStoreType(sdkUser.getStoreAccount().getStoreType());
        sdkUser.setStoreAccount(storeAccountInfo);

        if (application != null) {
            application.setAccessToken(accessToken);
            application.setUser(sdkUser);
        }

        mEventHandler.onSessionUpdate(accessToken, sdkUser);
    }

    private static void outputStringSet(Set<String> stringSet) {
        if (stringSet != null && !stringSet.isEmpty()) {
            for (String entry : stringSet) {
                LCMLog.d(TAG, entry);
            }
        }
    }

    /**
     * This function responses the lifetime of the app, mechanics inside them need recovery in the resume method.
     *
     * @param activity Activity
     */
    public static void pause(Activity activity) {
        // Forwards pause to the social, store and ad providers and stops the refresh timer. Unless
        // resume is blocked, it refreshes the session once on a new thread with the operation
        // pause.
        LCMLog.i(TAG, "pause");
        LCMLog.i(TAG, "mBlockResume:" + mBlockResume);

        if (activity == null) {
            LCMLog.e(TAG, "activity could not be null.");
            throw new IllegalArgumentException("activity could not be null.");
        }

        if (application != null && application.getAllSocialProviders() != null && !application.getAllSocialProviders().isEmpty()) {
            Map<String, SocialProvider> allSocialProvider = application.getAllSocialProviders();
            for (Map.Entry<String, SocialProvider> socialProviderEntry : allSocialProvider.entrySet()) {
                SocialProvider value = socialProviderEntry.getValue();
                if (value != null) {
                    value.onPause(activity);
                }
            }
        }

        if (storeProvider != null) {
            storeProvider.onPause(activity);
        }

        if (null != advTypeList) {
            for (String advType : advTypeList) {
                AdvertisementProvider advertisementProvider = AdvertisementProvider.getInstance(activity, advType);
                advertisementProvider.onPause(activity);
            }
        }

        // stop refreshing the session every three minutes
        if (timerManager != null) {
            // The timer restarts in resume when a user is logged in, or after the next successful
            // createSession.
            timerManager.closeTimer();
            LCMLog.d(TAG, "stop auto update session task.");
        }

        //do NOT forget application==null situation
        if (mBlockResume) {
            LCMLog.w(TAG, "block resume, skip updateSession");
        } else {
            // The login check and the request run on a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if ((application != null) && (application.getCurrentUser() != null)) {
                        LCMLog.d(TAG, "pause / Already logged in, so update session.");
                        updateSession("pause");
                    } else {
                        LCMLog.d(TAG, "pause / Not logged in yet, do not update session.");
                    }
                }
            }).start();
        }

        PermissionUtils.onPause(activity);
    }

    /**
     * Returns the raw set, possibly null or empty; combineStoreAndNotify parses each string as one
     * purchase JSON object.
     */
    private static Set<String> queryNotifyErrorPurchase() {
        LCMLog.d(TAG, "=======>Query notify-error purchases from SharedPreferences");
        PreferencesUtils spUtils = new PreferencesUtils(mActivity);
        Set<String> notifyErrorPurchases = spUtils.getCommonStringSet(PreferencesUtils.SP_NOTIFY_ERROR_PURCHASES);
        if (notifyErrorPurchases != null && !notifyErrorPurchases.isEmpty()) {
            LCMLog.d(TAG, "====================== LOCAL_NOTIFY_ERROR_PURCHASES START ======================");
            outputStringSet(notifyErrorPurchases);
            LCMLog.d(TAG, "====================== LOCAL_NOTIFY_ERROR_PURCHASES END ======================");
        } else {
            LCMLog.d(TAG, "No local notify-error purchases need to be recovered");
        }

        return notifyErrorPurchases;
    }

    /**
     * 退出游戏操作，通过门店provider执行退出
     */
    public static void quit() {
        LCMLog.i(TAG, "quit");

        // Without a store provider quit does nothing and onQuitComplete never fires.
        if (storeProvider != null) {
            storeProvider.quit(mActivity, new StoreProvider.OnQuitListener() {

                @Override
                public void onQuitComplete(String result) {
                    LCMLog.i(TAG, "onQuitComplete");
                    LCMLog.i(TAG, "quit:" + result);

                    mEventHandler.onQuitComplete(result);
                }
            });
        }
    }

    /**
     * 发起补单
     */
    public static void recover(Activity activity, List<VCBundle> vcbList) {
        LCMLog.d(TAG, "recovery()");

        // Only each bundle's SKU is used. A null or empty list returns before anything else, so
        // locally saved purchases are not recovered either.
        if (vcbList != null && vcbList.size() != 0) {
            List<String> productIds = new ArrayList<>();
            for (VCBundle bundle : vcbList) {
                productIds.add(bundle.getSku());
            }
            storeRecovery(activity, productIds);
        } else {
            LCMLog.e(TAG, "VCBundle list not specified");
        }
    }

    /**
     * 权限申请用的
     *
     * @param activity  activity
     * @param permissions key(权限名称), value
     * @param registerPermissionListener listener
     */
    public static void registerPermissions(Activity activity, Map<String, Boolean> permissions, final OnRegisterPermissionListener registerPermissionListener) {
        PermissionUtils.registerPermissions(activity, permissions, new PermissionUtils.OnRegisterPermissionListener() {
            @Override
            public void onRegisterPermissionsComplete(String... deniedPermissions) {
                if (registerPermissionListener != null) {
                    registerPermissionListener.onRegisterPermissionsComplete(deniedPermissions);
                }
            }
        });
    }

    /**
     * 重置是否调用过SDK的init函数的标识
     */
    private static void resetIsSDKInit() {
        isSDKInited = false;
    }

    public interface OnResetUserComplete {
        void onComplete(User oldUser, User newUser, String accessToken, LCMError lcmError);
    }

    /**
     * On success both users get the current store account, and the new user and token replace the
     * stored ones; no session event is fired.
     */
    public static void resetUser(Activity activity, final OnResetUserComplete onResetUserComplete) {
        LCMAuthorizationTask.getInstance(activity).resetUser(new LCMAuthorizationTask.ResetUserListener() {
            @Override
            public void onError(VolleyError error) {
                LCMLog.e(TAG, "resetUser error. errorMsg: " + Utils.getErrorMsgFromVolleyError(error));
                onResetUserComplete.onComplete(null, null, null, new LCMError(error, LCMError.ErrorType.AUTH_RESET_USER_ERROR));
            }

            @Override
            public void onSuccess(User oldUser, User newUser, String accessToken) {
                LCMLog.d(TAG, "resetUser success.");
                // Both users share the one storeAccountInfo object, so later changes to it show
                // through both.
                oldUser.setStoreAccount(storeAccountInfo);
                newUser.setStoreAccount(storeAccountInfo);
                if (application != null) {
                    application.setAccessToken(accessToken);
                    application.setUser(newUser);
                }
                onResetUserComplete.onComplete(oldUser, newUser, accessToken, null);
            }
        });
    }

    /**
     * This function responses the lifetime of the app activity, the mechanics in the app activity need recovery in resume method.
     *
     * @param activity Activity
     */
    public static void resume(final Activity activity) {
        // Forwards resume to the social, store, push and ad providers and to PermissionUtils. When
        // resume is not blocked and a user is logged in, it restarts the timer, delivers pending
        // pushes and refreshes the session once with the operation resume.
        LCMLog.i(TAG, "resume");

        if (activity == null) {
            LCMLog.e(TAG, "activity could not be null.");
            throw new IllegalArgumentException("activity could not be null.");
        }

        if (application != null && application.getAllSocialProviders() != null && !application.getAllSocialProviders().isEmpty()) {
            Map<String, SocialProvider> allSocialProvider = application.getAllSocialProviders();
            for (Map.Entry<String, SocialProvider> socialProviderEntry : allSocialProvider.entrySet()) {
                SocialProvider value = socialProviderEntry.getValue();
                if (value != null) {
                    value.onResume(activity);
                }
            }
        }

        if (storeProvider != null) {
            storeProvider.onResume(activity);
        }

        if (pushProvider != null) {
            pushProvider.onResume(activity);
        }

        if (null != advTypeList) {
            for (String advType : advTypeList) {
                AdvertisementProvider advertisementProvider = AdvertisementProvider.getInstance(activity, advType);
                advertisementProvider.onResume(activity);
            }
        }

        PermissionUtils.onResume(activity);

        String postfix = (mBlockResume) ? (". Do nothing on resume.") : (". Do common resume.");
        LCMLog.i(TAG, "mBlockResume: " + mBlockResume + postfix);

        // Both branches below need init, since they use timerManager and mDBHelper.
        if (!mBlockResume) {
            //Check if already logged in
            if ((application != null) && (application.getCurrentUser() != null)) {
                LCMLog.d(TAG, "Already logged in during resume");
                //start time
                timerManager.startTimer();
                // check push
                checkPushNotification(activity);
            }

            if ((application != null) && (application.getCurrentUser() != null)) {
                LCMLog.d(TAG, "resume / Already logged in, so update session.");
                updateSession("resume");
            } else {
                LCMLog.w(TAG, "resume / not logged in yet, skip updateSession");
            }
        }

    }

    /**
     * The code goes into the next capability that createSession builds, and that attempt clears it
     * whatever its outcome.
     */
    public static void setAuthCode(String activationCodeManual) {
        LCMLog.d(TAG, "Set Activation code:" + activationCodeManual);
        activeCodeM = activationCodeManual;
    }

    /**
     * 上报额外的事件数据
     *
     * @param event         事件名
     * @param extraDataJson 事件数据(JSON)
     */
    public static void setExtra(String event, String extraDataJson) {
        // Sends the event to the server, to the store provider and, when the data parses as JSON,
        // to each initialised ad provider as trackLevel. A failure in one of these does not stop
        // the others.
        LCMLog.i(TAG, "setExtradata params, event:" + event + "," + "extraData: "
                + extraDataJson);
        String lid = (getCurrentUser() == null) ? "" : String
                .valueOf(getCurrentUser().getUserId());

        JSONObject extraJson = new JSONObject();

        try {
            extraJson.put("event_name", event);
            extraJson.put("lid", lid);
            extraJson.put("value", extraDataJson);
        } catch (JSONException e) {
            LCMLog.e(TAG, "jsonExtra param is invalid!", e);
            return;
        }

        LCMLog.i(TAG, "event: " + event + "\njsonStr: " + extraJson.toString());

        // An empty url, left by a failed domain lookup, skips only the server upload.
        String url = "";
        try {
            url = AuthApiConst.getSetExtraApi();
        } catch (LCMException e) {
            LCMLog.e(TAG, "get domain error.", e);
        }
        if (!("").equals(url)) {
            LCMLog.d(TAG, "setExtradata url: " + url);
            LCMJsonObjectRequest request = new LCMJsonObjectRequest(com.android.volley.Request.Method.POST, url, extraJson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LCMLog.i(TAG, "setExtradata response:" + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LCMLog.e(TAG, "setExtradata error" + error.getMessage(), error);
                }
            });
            VolleyManager.getInstance(mActivity).onRunHttp(request);
        } else {
            LCMLog.e(TAG, "url is null, can not send data to L Server!");
        }

        if (storeProvider != null) {
            storeProvider.setExtra(mActivity, event, extraDataJson);
        }

        try {
            // Data that is not JSON is printed and skips only the ad tracking.
            JSONObject eventValues = new JSONObject(extraDataJson);
            for (String advType : advTypeList) {
                AdvertisementProvider advertisementProvider = AdvertisementProvider.getInstance(mActivity, advType);
                advertisementProvider.trackEvent(mActivity, "trackLevel", eventValues);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上报埋点数据
     *
     * @param eventType          事件类型
     * @param trackExtraDataJson 附加数据
     */
    public static void setTrackData(final String eventType, final JSONObject trackExtraDataJson) {

        // Builds a dot-separated device string of IMSI, IMEI, MAC and Android id. Without
        // READ_PHONE_STATE the first two are empty: the extra dot here plus the two below give
        // "..MAC.ID", against "IMSI.IMEI.MAC.ID" with the permission.
        final StringBuilder deviceInfoBuilder = new StringBuilder();
        AsyncJob asyncJob;
        if (PermissionUtils.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            asyncJob = PermissionUtils.getIMSI(mActivity).flatMap(new Func<String, AsyncJob<String>>() {
                @Override
                public AsyncJob<String> call(String imsi) {
                    deviceInfoBuilder.append(imsi);
                    return PermissionUtils.getIMEI(mActivity);
                }
            }).flatMap(new Func<String, AsyncJob<String>>() {
                @Override
                public AsyncJob<String> call(String imei) {
                    deviceInfoBuilder.append(".");
                    deviceInfoBuilder.append(imei);
                    return PermissionUtils.getMacAddress(mActivity);
                }
            });
        } else {
            deviceInfoBuilder.append(".");
            asyncJob = PermissionUtils.getMacAddress(mActivity);
        }

        asyncJob.flatMap(new Func<String, AsyncJob<String>>() {
            @Override
            public AsyncJob<String> call(String mac) {
                deviceInfoBuilder.append(".");
                deviceInfoBuilder.append(mac);
                return PermissionUtils.getAndroidId(mActivity);
            }
        }).start(new Callback<String>() {
            @Override
            public void onError(Exception e) {
                LCMLog.e(TAG, e.getMessage(), e);
            }

            @Override
            public void onResult(String result) {
                deviceInfoBuilder.append(".");
                deviceInfoBuilder.append(result);

                final String deviceInfo = deviceInfoBuilder.toString();
                LCMLog.i(TAG, "setTrackData params, type:" + eventType + "," + "extraData: "
                        + trackExtraDataJson.toString());
                // lid is empty while nobody is logged in.
                String lid = (getCurrentUser() == null) ? ""
                        : String.valueOf(getCurrentUser().getUserId());
                String lcmProductId = application.getProductId();
                // The sign is the MD5 hex of lid, device string, event type, product id and the
                // fixed salt, joined without separators.
                String signStr = lid + deviceInfo + eventType + lcmProductId
                        + "YOUR_TRACK_SIGN_SALT";
                String sign = MD5.encode2Hex(signStr);
                String url = "";
                try {
                    url = AuthApiConst.getTrackDataApi();
                } catch (LCMException e) {
                    LCMLog.e(TAG, "get domain error.", e);
                }
                if (!("").equals(url)) {
                    // lid and deviceInfo go into the query string as they are, without URL
                    // encoding.
                    String trackUrl = url + lcmProductId + "/" + eventType + "?lid=" + lid
                            + "&deviceInfo=" + deviceInfo + "&sign=" + sign;
                    LCMLog.d(TAG, "setTrackData url: " + trackUrl);
                    LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                            com.android.volley.Request.Method.POST, trackUrl, trackExtraDataJson,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    LCMLog.i(TAG, "setTrackData response:" + response);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LCMLog.e(TAG, "setTrackData error" + error.getMessage(), error);
                        }
                    });
                    VolleyManager.getInstance(mActivity).onRunHttp(request);
                } else {
                    LCMLog.e(TAG, "url is null, can not send data to L Server!");
                }
            }
        });
    }

    /**
     * This method set value of mBlockResume which will determine if block updateSession on resume. The default
     * value of mBlockResume is false.
     *
     * @param blockResume boolean
     */
    public static void shouldBlockResume(boolean blockResume) {
        LCMLog.w(TAG, "Set mBlockResume to :" + blockResume);
        mBlockResume = blockResume;
    }

    /**
     * 显示账户管理界面，如果找不到对应的Activity则提示
     */
    public static void showAccount(Activity activity) {
        // Targets an activity in the host's own package that handles the account action; when none
        // resolves, a toast is shown instead of throwing.
        Intent intent = new Intent();
        intent.setPackage(activity.getPackageName());
        intent.setAction("com.dena.lcm.account");

        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
        } else {
            Utils.showShortToast(activity, R.getString("lcm_account_not_find_msg"));
        }
    }
    /**
     * Only accepting carries the flow on: it marks the agreement as checked and calls login. The
     * other listeners are null, so no other outcome continues to login.
     */
    private static void showAgreementDialog(String agreementContent) {
        DialogInterface.OnClickListener onAgreeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (spUtil == null) {
                    spUtil = new PreferencesUtils(mActivity);
                }
                spUtil.setCommonBoolean(SP_NAME_AGREEMENT_CHECKED, true);
                login();
            }
        };
        LCMAgreementDialog.showDialog(mActivity, null, agreementContent, null, onAgreeClick, null,
                null, false);
    }

    /**
     * 显示客服系统
     *
     * @param activity 上下文activity
     */
    public static void showCS(Activity activity) {
        // Sets the domain and a lifecycle listener that forwards the customer-service screen's
        // pause and resume to this class, so session refresh follows that screen. If the domain
        // lookup fails, the screen still opens with the domain set during init.
        try {
            CustomerServiceProvider.getInstance(activity)
                    .setDomain(AuthApiConst.getDomain());

            CustomerServiceProvider.getInstance(activity)
                    .setLifeCycleListener(new CustomerServiceProvider.LifeCycleListener() {
                        @Override
                        public void onPause(Activity activity) {
                            LCMSDK.pause(activity);
                        }

                        @Override
                        public void onResume(Activity activity) {
                            LCMSDK.resume(activity);
                        }
                    });

        } catch (LCMException e) {
            LCMLog.e(TAG, "get domain error.", e);
        }
        CustomerServiceProvider.getInstance(activity).showCS(activity);
    }

    public static void showMenubar(Activity activity) {
        LCMLog.i(TAG, "showMenubar");
        if (storeProvider != null) {
            storeProvider.showMenubar(activity);
        }
    }

    public static void showMenubar(Activity activity, int gravity) {
        LCMLog.i(TAG, "showMenubar");
        if (storeProvider != null) {
            storeProvider.showMenubar(activity, gravity);
        }
    }

    /**
     * Create ImageView Splash Page, the image is scaled to cover the screen
     */
    private static boolean showSplashView(Activity activity) {
        // Picks the landscape or portrait splash from the current orientation, scales it with
        // zoomSplash and adds it over the content. Returns false when that resource yields no
        // bitmap.
        boolean hasSplash = true;
        LCMLog.d(TAG, "lcm showSplashView");
        if (mSplashIv == null) {
            Drawable splash;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                splash = zoomSplash(R.getDrawable("lcm_splash_l"));
                if (splash != null) {
                    mSplashIv = new ImageView(activity);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.MATCH_PARENT);
                    mSplashIv.setLayoutParams(lp);
                    // CENTER adds no further scaling: zoomSplash has already sized the bitmap to
                    // cover the screen, and the overflow is cropped around the centre.
                    mSplashIv.setScaleType(ImageView.ScaleType.CENTER);
                    mSplashIv.setImageDrawable(splash);
                    activity.addContentView(mSplashIv, lp);
                } else {
                    hasSplash = false;
                }
            } else {
                splash = zoomSplash(R.getDrawable("lcm_splash_p"));
                if (splash != null) {
                    mSplashIv = new ImageView(activity);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.MATCH_PARENT);
                    mSplashIv.setLayoutParams(lp);
                    mSplashIv.setScaleType(ImageView.ScaleType.CENTER);
                    mSplashIv.setImageDrawable(splash);
                    activity.addContentView(mSplashIv, lp);
                } else {
                    hasSplash = false;
                }


            }
        }
        return hasSplash;
    }

    private static void storeRecovery(Activity activity, List<String> productIds) {
        LCMLog.d(TAG, "storeRecovery()");
        StoreProvider.OnStoreRecovery onStoreRecovery = new StoreProvider.OnStoreRecovery() {
            @Override
            public void onFinish(JSONObject response) {
                LCMLog.d(TAG, "storeRecovery onFinish(). response=" + response);
                // Both store outcomes go on with the local set; a store error only means no store
                // purchases are merged.
                Set<String> notifyErrorPurchases = queryNotifyErrorPurchase();
                combineStoreAndNotify(notifyErrorPurchases, response);
            }

            @Override
            public void onError(int code, String error) {
                LCMLog.d(TAG, "storeRecovery onError(). errorMsg=" + error);
                Set<String> notifyErrorPurchases = queryNotifyErrorPurchase();
                combineStoreAndNotify(notifyErrorPurchases, null);
            }
        };

        if (storeProvider != null) {
            storeProvider.storeRecovery(activity, productIds, onStoreRecovery);
        }
    }

    public interface OnSwitchUserComplete {
        void onComplete(final User oldUser, final User newUser, final String accessToken,
                        final LCMError error);
    }

    /**
     *
     * @param activity activity
     * @param userId 切换的其他用户lid
     * @param onSwitchUserComplete listener
     */
    public static void switchUser(Activity activity, String userId, final OnSwitchUserComplete
            onSwitchUserComplete) {
        LCMAuthorizationTask.getInstance(activity).switchUser(userId,
                new LCMAuthorizationTask.SwitchUserListener() {
                    @Override
                    public void onError(VolleyError error) {
                        LCMLog.e(TAG, "switchUser error. errorMsg: " + Utils
                                .getErrorMsgFromVolleyError(error));
                        onSwitchUserComplete.onComplete(null, null, null, new LCMError(error,
                                LCMError.ErrorType.AUTH_SWITCH_USER_ERROR));
                    }

                    @Override
                    public void onSuccess(User oldUser, User newUser, String accessToken) {
                        LCMLog.d(TAG, "switchUser success.");
                        // As in resetUser, both users get the shared store account and the new
                        // user and token replace the stored ones without a session event.
                        oldUser.setStoreAccount(storeAccountInfo);
                        newUser.setStoreAccount(storeAccountInfo);
                        if (application != null) {
                            application.setAccessToken(accessToken);
                            application.setUser(newUser);
                        }
                        onSwitchUserComplete.onComplete(oldUser, newUser, accessToken, null);
                    }
                });
    }

    /**
     * Update session
     *
     * @param operate "update" / "resume" / "pause"
     */
    private static void updateSession(String operate) {
        // operate tells the server what caused the refresh: update from the timer, resume or
        // pause.
        LCMSessionTask.getInstance(mActivity).updateSession(operate, new LCMSessionTask.OnSessionListener() {

            @Override
            public void onError(VolleyError error) {
                LCMLog.e(TAG, "updateSession error: " + Utils.getErrorMsgFromVolleyError(error));

                int errorCode;
                if (error.networkResponse == null) {
                    errorCode = LCMError.ErrorType.LCM_NETWORK_ERROR.getErrorCode();
                } else {
                    errorCode = error.networkResponse.statusCode;
                }

                // A 403 is reported at once and resets the failure count.
                if (errorCode == 403) { //AUTH_SESSION_OCCUPIED
                    LCMLog.d(TAG, "Update session error with \"AUTH_SESSION_OCCUPIED\", reset " +
                            "sessionErrCount to 0!");
                    sessionErrCount = 0;
                    mEventHandler.onSessionError(new LCMError(error, LCMError.ErrorType
                            .AUTH_SESSION_OCCUPIED));
                } else if (errorCode == 409) {
                    // A 409 reports a freeze as createSession does and leaves the count unchanged.
                    LCMError lcmError;
                    String errDetail = Utils.getErrorMsgFromVolleyError(error);
                    if ("0".equals(errDetail)) {
                        lcmError = new LCMError(error, LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY);
                    } else {
                        lcmError = new LCMError(error, LCMError.ErrorType.AUTH_USER_FREEZE_PERMANENT);
                    }
                    mEventHandler.onSessionError(lcmError);
                } else {
                    // Other errors are reported only after 6 consecutive failures
                    LCMLog.d(TAG, "Update session error, not \"AUTH_SESSION_OCCUPIED\", " +
                            "increase sessionErrCount!");
                    // Example: five failures in a row stay silent, the sixth fires
                    // AUTH_SESSION_ERROR and the count restarts at 0, so the twelfth fires again.
                    sessionErrCount++;
                    if (sessionErrCount == 6) {
                        mEventHandler.onSessionError(new LCMError(LCMError.ErrorType.AUTH_SESSION_ERROR));
                        LCMLog.d(TAG, "onSessionError invoked already, reset sessionErrCount to 0!");
                        sessionErrCount = 0;
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                LCMLog.d(TAG, "Update session success, reset sessionErrCount to 0!");
                sessionErrCount = 0;
                onUpdateSessionSuccess(response);
            }
        });
    }

    /**
     * Update session with retry mechanism: on errors other than 403 the store provider is recreated and login is retried
     *
     * @param operate session update action
     */
    private static void updateSessionWithRetryMechanism(final String operate) {
        // On any failure other than 403, this variant rebuilds the store provider and starts a
        // fresh login instead of counting failures; a 403 is reported as occupied. It never
        // touches sessionErrCount, and success goes through onUpdateSessionSuccess.
        LCMSessionTask.getInstance(mActivity).updateSession(operate, new LCMSessionTask.OnSessionListener() {

            @Override
            public void onError(VolleyError error) {
                LCMLog.e(TAG, operate + "/updateSession error: " + Utils.getErrorMsgFromVolleyError(error));

                int errorCode;
                if (error.networkResponse == null) {
                    errorCode = LCMError.ErrorType.LCM_NETWORK_ERROR.getErrorCode();
                } else {
                    errorCode = error.networkResponse.statusCode;
                }

                // A missing network response also counts as not 403, so a network error leads to a
                // new login.
                if (errorCode != 403) { //Except AUTH_SESSION_OCCUPIED
                    LCMLog.d(TAG, "Update session error, not \"AUTH_SESSION_OCCUPIED\", " +
                            "increase sessionErrCount!");
                    try {
                        storeProvider = StoreProvider.getInstance(mActivity,
                                storeInfoMap, HostConfig.getInstance().getDomain());
                        if (storeProvider != null) {
                            login();
                        } else {
                            LCMLog.e(TAG, "storeProvider is null.");
                            mEventHandler.onSessionError(new LCMError(LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR));
                        }
                    } catch (Exception e) {
                        LCMLog.e(TAG, e.getMessage(), e);
                        mEventHandler.onSessionError(new LCMError(LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR));
                    }
                } else {
                    mEventHandler.onSessionError(new LCMError(error, LCMError.ErrorType.AUTH_SESSION_OCCUPIED));
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                onUpdateSessionSuccess(response);
            }
        });
    }

    /**
     * Scales the splash to cover the screen while keeping its aspect ratio, using the larger of
     * the two screen-to-image ratios.
     */
    private static Drawable zoomSplash(Drawable splashDrawable) {
        LCMLog.d(TAG, "lcm zoomSplash");
        Drawable newSplash;
        Bitmap bm = drawableToBitmap(splashDrawable);
        if (bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            DisplayMetrics metric = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int screenWidth = metric.widthPixels; // Get width
            int screenHeight = metric.heightPixels; // Get Height
            Matrix matrix = new Matrix();
            // Example: a 720x1280 image on a 1080x1920 screen gives 1.5 for both ratios and ends
            // at 1080x1920. An 800x1000 image gives width ratio 1.35 and height ratio 1.92, so
            // 1.92 is used, giving about 1536x1920.
            if (width < screenWidth && height < screenHeight) {
                float scaleWidth = ((float) screenWidth) / width;
                float scaleHeight = ((float) screenHeight) / height;
                if (scaleHeight < scaleWidth) {
                    matrix.postScale(scaleWidth, scaleWidth); // Zoom picture
                } else {
                    matrix.postScale(scaleHeight, scaleHeight); // Zoom picture
                }
                Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
                newSplash = new BitmapDrawable(mActivity.getResources(), resizeBmp);
                if (!bm.isRecycled()) {
                    bm.recycle();
                }

                LCMLog.d(TAG, "lcm zoomSplash. width:" + width + ", height:" + height + ", scaleWidth:" +
                        scaleWidth + ", scaleHeight:" + scaleHeight + ", screenWidth:" + screenWidth +
                        ", screenHeight:" + screenHeight);
            } else if (width < screenWidth && height >= screenHeight) {
                // Only the width falls short, so the width ratio is used. Example: 540x2400 on
                // 1080x1920 doubles to 1080x4800, which still overhangs vertically.
                float scaleWidth = ((float) screenWidth) / width;
                float scaleHeight = 0;
                matrix.postScale(scaleWidth, scaleWidth); // Zoom picture
                Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
                newSplash = new BitmapDrawable(mActivity.getResources(), resizeBmp);
                if (!bm.isRecycled()) {
                    bm.recycle();
                }

                LCMLog.d(TAG, "lcm zoomSplash. width:" + width + ", height:" + height + ", scaleWidth:" +
                        scaleWidth + ", scaleHeight:" + scaleHeight + ", screenWidth:" + screenWidth +
                        ", screenHeight:" + screenHeight);
            } else if (width >= screenWidth && height < screenHeight) {
                // Only the height falls short, so the height ratio is used and the wider side
                // overhangs.
                float scaleWidth = 0;
                float scaleHeight = ((float) screenHeight) / height;
                matrix.postScale(scaleHeight, scaleHeight); // Zoom picture
                Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
                newSplash = new BitmapDrawable(mActivity.getResources(), resizeBmp);
                if (!bm.isRecycled()) {
                    bm.recycle();
                }

                LCMLog.d(TAG, "lcm zoomSplash. width:" + width + ", height:" + height + ", scaleWidth:" +
                        scaleWidth + ", scaleHeight:" + scaleHeight + ", screenWidth:" + screenWidth +
                        ", screenHeight:" + screenHeight);
            } else {
                // Both sides already reach the screen, so both ratios are at most 1 and the larger
                // one shrinks the image until one side matches. Example: 2160x3840 on 1080x1920
                // gives 0.5 for both and ends at 1080x1920.
                float scaleWidth = ((float) screenWidth) / width;
                float scaleHeight = ((float) screenHeight) / height;
                if (scaleHeight < scaleWidth) {
                    matrix.postScale(scaleWidth, scaleWidth); // Zoom picture
                } else {
                    matrix.postScale(scaleHeight, scaleHeight); // Zoom picture
                }
                Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
                newSplash = new BitmapDrawable(mActivity.getResources(), resizeBmp);
                // createBitmap may return the source itself when the matrix changes nothing, for
                // example a scale of exactly 1, so here the source is recycled only when a new
                // bitmap was made.
                if (resizeBmp != bm && !bm.isRecycled()) {
                    bm.recycle();
                }

                LCMLog.d(TAG, "lcm zoomSplash. width:" + width + ", height:" + height + ", scaleWidth:" +
                        scaleWidth + ", scaleHeight:" + scaleHeight + ", screenWidth:" + screenWidth +
                        ", screenHeight:" + screenHeight);
            }
        } else {
            newSplash = null;
        }

        return newSplash;
    }
}
