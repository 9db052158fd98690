/*
 * Static helpers for Android device and app facts, input checks built on the regex constants,
 * toasts and edit-text backgrounds, and single sign-on token lookup. The token path starts at
 * getSSO, which tries the saved preference first. In compatible mode it then falls back to
 * getMobageToken, which reads two files on external storage through readToken, in an order chosen
 * by application meta-data. isCompatibleMode and getAppInfoFromApplication read a raw JSON
 * resource through getAppInfoFromRaw and jsonString2HashMap. Static fields keep an
 * ActivityManager, a resource lookup and an MD5 digest between calls, so the first context handed
 * to the lazy getters decides what later calls reuse.
 */
package com.sydelix.lcm.store.dena.cn.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.AsyncJob;
import com.sydelix.lcm.permission.async.Callback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DenaStoreCnUtil {
    private static final String TAG = DenaStoreCnUtil.class.getSimpleName();

    /**
     * Key and expected value looked up in the appinfo raw JSON by isCompatibleMode; the value
     * comparison ignores case.
     */
    private static final String MODE_COMPATIBLE_KEY = "mode";
    private static final String MODE_COMPATIBLE = "compatible";

    public static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";

    /**
     * Used with String.matches, so the whole input must be exactly 11 digits, with no plus sign or
     * country code; the 6-digit verification pattern works the same way.
     */
    public static final String REGEX_MOBILE = "\\d{11}";
    public static final String REGEX_VERIFY_CODE = "\\d{6}";
    //邮箱
    public static final String REGEX_EMAIL = "^[A-Za-z0-9]+([._A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

    //非中文
    public static final String REGEX_PASSWORD0 = "[^\\u4e00-\\u9fa5]+";
    //6~16数字、英文字母、常规符号
    public static final String REGEX_PASSWORD1 = "(?=^[\\w`~!@#\\$%\\^&\\*\\(\\)\\-_\\+=\\[\\]\\{\\};:'\",<\\.>/\\?]+$).{6,16}";
    //6~16位，不能全为数字、全为字母或全为符号
    public static final String REGEX_PASSWORD2 = "(?!^\\d+$)(?!^[a-zA-Z]+$)(?!^[`~!@#\\$%\\^&\\*\\(\\)\\-_\\+=\\[\\]\\{\\};:'\",<\\.>/\\?]+$).{6,16}";

    /**
     * Filled on first use by getActivityManager and kept for the life of the class.
     */
    private static ActivityManager mActivityManager;

    /**
     * The meta-data value "old" makes getMobageToken prefer the older file; both paths are
     * appended to the external storage root.
     */
    private static final String MODE_RAAD_SSO_KEY = "read_mode";
    private static final String FIRST_READ_OLD_VALUE = "old";
    private static final String SSO_OLD_FILE_PATH = "/.mobage-cn/mobage.tn";
    private static final String SSO_FILE_PATH = "/.mobage-cn/mobage.native.tn";

    /**
     * Created by changeBackgroundRes from the first activity passed to it and reused on every
     * later call.
     */
    private static LCMResource R;

    private static final String ENCODING = "utf-8";
    /**
     * Shared by every encode2Base64 call and guarded by that method's lock, because a
     * MessageDigest holds state between update and digest.
     */
    private static MessageDigest digest = null;

    /**
     * Returns an empty string instead of throwing when the context is null.
     */
    public static String getPackageName(Context ctx) {
        return ctx != null ? ctx.getPackageName() : "";
    }



    /**
     * Hashes the first signing certificate of this app's own package through getSHA1FromSignature;
     * a failed package lookup is printed and gives null.
     */
    public static String getSignatureSHA1(Context ctx) {
        String sign = null;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
                    getPackageName(ctx), PackageManager.GET_SIGNATURES);
            sign = getSHA1FromSignature(packageInfo.signatures[0].toByteArray());
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Hashes the bytes with MD5 and returns the digest as uppercase hex pairs joined by colons, or
     * null if MD5 is unavailable.
     */
    private static String getSHA1FromSignature(byte[] signature) {
        String signatureMd5 = null;
        StringBuilder builder = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] signatureMd5Raw = md.digest(signature);
            // %032x pads with leading zeros, so a digest that begins with zero bytes still gives
            // 32 hex digits; signum 1 keeps the number non-negative.
            String tempSignMd5 = String.format("%032x", new BigInteger(1, signatureMd5Raw))
                    .toUpperCase(Locale.US);

            char[] charArr = tempSignMd5.toCharArray();
            // A colon follows every odd index, that is each pair, so "0A1B..." becomes "0A:1B:..."
            // with 16 colons; the substring then drops the last colon, leaving 47 characters.
            for(int i = 0; i < charArr.length; i++) {
                builder.append(charArr[i]);
                if(i % 2 != 0) {
                    builder.append(":");
                }
            }
            signatureMd5 = builder.substring(0, builder.length() - 1);
            DenaStoreCnLog.d(TAG, "Signature SHA1=" + signatureMd5);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signatureMd5;
    }


    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context ctx) {
        String androidId = null;
        if (ctx != null) {
            // Returns null when the context is null; otherwise returns the value stored in secure
            // settings.
            androidId = Settings.Secure
                    .getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * 获取运营商
     * @param ctx
     * @return
     */
    public static String getCarrier(Context ctx) {

        String carrier = "";

        TelephonyManager tm = getTelephonyManager(ctx);

        // The carrier name is read only when the SIM reports ready; any other SIM state leaves the
        // empty string.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            carrier = tm.getSimOperatorName();
        }
        return carrier;
    }

    @SuppressWarnings("deprecation")
    public static int getDeviceWidth(Context ctx) {
        WindowManager wm = getWindowManager(ctx);
        // Uses the default display's current size in pixels, so width and height swap when the
        // device rotates.
        return wm.getDefaultDisplay().getWidth();
    }

    @SuppressWarnings("deprecation")
    public static int getDeviceHeight(Context ctx) {
        WindowManager wm = getWindowManager(ctx);
        return wm.getDefaultDisplay().getHeight();
    }

    public static int getDeviceOrientation(Context activity) {
        // Returns a Configuration orientation constant such as ORIENTATION_PORTRAIT or
        // ORIENTATION_LANDSCAPE.
        return activity.getResources().getConfiguration().orientation;
    }

    public static String getTimeZoneName() {
        TimeZone tz = TimeZone.getDefault();

        return tz.getID();
    }

    public static long getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        // Offset in milliseconds at the current instant, so daylight saving is included when in
        // effect; UTC+8 gives 28800000.
        return tz.getOffset(System.currentTimeMillis());
    }

    /**
     * The job is lazy: nothing is requested until start is called, and ctx must be an Activity
     * because it is cast for the permission helper.
     */
    public static AsyncJob<String> getPhoneNumber(final Context ctx) {

        DenaStoreCnLog.d(TAG, "getPhoneNumber");

        return new AsyncJob<String>() {
            @Override
            public void start(final Callback<String> callback) {
                PermissionUtils.getLine1Number((Activity)ctx).start(new Callback<String>() {

                    @Override
                    public void onResult(String data) {
                        String mobileNumber = data;
                        // Keeps only the last 11 characters of a longer value, so a 14-character
                        // "+86" followed by 11 digits yields the digits from index 3; shorter,
                        // empty or null values pass through unchanged.
                        if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.length() > 11) {
                            int len = mobileNumber.length();

                            int startIndex = len - 11;
                            mobileNumber = mobileNumber.substring(startIndex, len);
                        }
                        callback.onResult(mobileNumber);
                    }

                    @Override
                    public void onError(Exception error) {
                        // Errors from the permission helper go straight to the caller's callback.
                        callback.onError(error);
                    }

                });
            }
        };
    }

    /**
     * 获得系统当前语言地区 (zh_CN,zh_HK,zh_TW,ja_JP,ko_KR)
     */
    public static String getLocale(Context ctx) {
        Resources res = ctx.getResources();
        Configuration conf = res.getConfiguration();
        Locale locale = conf.locale;
        // Locale.toString joins language and country with an underscore, as in "zh_CN"; an empty
        // country leaves just the language.
        return locale.toString();
    }

    public static String getAppRootDir(Context ctx) {
        String root = null;
        File cacheDir = null;
        // 检查外部存储的扩展路径
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState())) {
            DenaStoreCnLog.d(TAG, "Get external cache directory successfully!");
            cacheDir = ctx.getExternalCacheDir();
        }
        if (cacheDir == null) {
            DenaStoreCnLog.w(TAG, "Can not get external cache directory, "
                    + "So get internal cache directory instead!");
            cacheDir = ctx.getCacheDir();
        }

        // Null is returned only when neither cache directory is available.
        if (cacheDir == null) {
            DenaStoreCnLog
                    .e(TAG, "Can not get cache directory! " + "So force update function may not run successfully!");
        } else {
            root = cacheDir.getAbsolutePath();
        }
        return root;
    }

    public static void showLongToast(Context ctx, String msg){
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context ctx, int msgId){
        Toast.makeText(ctx, msgId, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context ctx, String msg){
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context ctx, int msgId){
        Toast.makeText(ctx, msgId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only strings do not count as empty here.
        return str == null || "".equals(str);
    }

    public static String encodeUrl(String url) throws UnsupportedEncodingException {
        // Uses the name of the platform default charset, so escapes for non-ASCII characters
        // follow that charset; spaces become plus signs.
        return URLEncoder.encode(url, Charset.defaultCharset().displayName());
    }

    public static String toUpperCase(String str) {
        // Null and "" come back as given; other strings are upper-cased with the default locale,
        // so locale rules such as Turkish dotted i apply.
        return (isEmpty(str)) ? str : str.toUpperCase(Locale.getDefault());
    }

    /**
     * 判断该Activity是否top Activity
     * @param activityName
     * @return
     */
    public static boolean isTopActivity(Context ctx, String activityName) {
        DenaStoreCnLog.d(TAG, "Check top activity. activityName:" + activityName);

        mActivityManager = getActivityManager(ctx);
        String cmpNameTemp = null;
        // Only the front task is requested; its top activity's short class name, which starts with
        // a dot for classes in the app's own package, is compared, so activityName must use the
        // same form, e.g. ".LoginActivity".
        List<RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
        if (null != runningTaskInfos) {
            cmpNameTemp = (runningTaskInfos.get(0).topActivity).getShortClassName();
        }
        DenaStoreCnLog.d(TAG, "Top activity is:" + cmpNameTemp);

        if (null == cmpNameTemp ) {
            return false;
        }

        return cmpNameTemp.equals(activityName);
    }

    public static String readMetaDataFromApplication(Context context, String metaKey) {
        String metaData = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The result is null when the key is absent; a NameNotFoundException is logged and
            // also gives null.
            metaData = appInfo.metaData.getString(metaKey);

        } catch (NameNotFoundException e) {
            DenaStoreCnLog.e(TAG, "Get meta-data error", e);
        }
        DenaStoreCnLog.d(TAG, "Read meta-data from application. \nkey: " + metaKey + "; value: " + metaData);
        return metaData;
    }

    public static boolean hasExternalStoragePermission(Context context) {
        // checkCallingOrSelfPermission counts the permission if either this process or an IPC
        // caller holds it.
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 调用Application类中的指定方法获取String类型的值
     * @param activity
     * @param methodName
     * @return
     */
    public static String getStringValuesFromApplication(Activity activity, String methodName) {
        String value = null;
        Application app = activity.getApplication();
        try {
            // Only a public method with no parameters is found; any lookup, invocation or cast
            // failure is logged and yields null.
            Method method = app.getClass().getMethod(methodName);
            value = (String)method.invoke(app);
        } catch (Exception e) {
            DenaStoreCnLog.e(TAG,"getStringValuesFromApplication error." , e);
        }
        return value;
    }

    public static String getErrorMsgFromVolleyError(VolleyError error) {
        String errorMsg = "";
        String notSet = "Message not set by server side. Fetch message from VolleyError: ";
        // Without a network response the message stays empty and falls through to the VolleyError
        // text below.
        if (error.networkResponse != null) {
            try {
                // Decodes the body with the charset named in the response headers and reads the
                // JSON "message" field, using the notSet prefix when the field is missing; a body
                // that is not JSON ends in the catch.
                errorMsg =
                        new JSONObject(new String(
                                error.networkResponse.data, HttpHeaderParser
                                .parseCharset(error.networkResponse.headers)))
                                .optString("message", notSet);
            } catch (final Exception e) {
                errorMsg = "Error getting error message from VolleyError. errorMsg=" + e.getMessage();
                DenaStoreCnLog.e(TAG, errorMsg, e);
            }
        }

        // When no message came from the server, the error's own text is appended in brackets: a
        // missing field gives notSet followed by "[...]", and no response gives just "[...]".
        if (TextUtils.isEmpty(errorMsg) || notSet.equals(errorMsg)) {
            final String noMsg = "No message got";
            DenaStoreCnLog.w(TAG, noMsg);
            errorMsg += TextUtils.isEmpty(error.toString()) ? noMsg : ("[" + error.toString() + "]");
        }

        return errorMsg;
    }

    private static TelephonyManager getTelephonyManager(Context ctx) {
        // Returns null when ctx is null.
        TelephonyManager tm = null;
        if (ctx != null) {
            tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return tm;
    }

    private static WindowManager getWindowManager(Context ctx) {
        return (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
    }

    private static ConnectivityManager getConnectivityManager(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return manager;
    }

    private static WifiManager getWifiManager(Activity activity) {
        WifiManager wm = null;
        if (activity != null) {
            wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        }
        return wm;
    }

    /**
     * Returns the manager cached by the first call; later calls ignore ctx.
     */
    private static ActivityManager getActivityManager(Context ctx) {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        }

        return mActivityManager;
    }


    public static String getAppInfoFromRaw(Context context) {
        String result = "";

        // The raw resource named "appinfo" is found by name through LCMResource and read whole
        // into memory as UTF-8 text.
        int resourceId = LCMResource.getInstance(context).getRaw("appinfo");
        // try-with-resources closes the stream even when reading throws; an IOException is printed
        // and leaves the result empty.
        try (InputStream in = context.getResources().openRawResource(resourceId)) {

            //get the inputStream  length
            int length = in.available();

            //create byte
            byte[] buffer = new byte[length];

            //read data
            in.read(buffer);

            //byte conversion string must know what code your file is in,otherwise can cause garbled
            result = EncodingUtils.getString(buffer, ENCODING);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each JSON value is cast to String, so this fits objects whose values are all strings; text
     * that is not JSON is printed and gives an empty map.
     */
    public static HashMap<String, String> jsonString2HashMap(String object) {
        HashMap<String, String> data = new HashMap<String, String>();
        // 将json字符串转换成jsonObject
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(object);
            Iterator it = jsonObject.keys();
            // 遍历jsonObject数据，添加到Map对象
            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                String value = (String) jsonObject.get(key);
                data.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static Map<String, String> getAppInfoFromApplication(Context context) {
        Map<String, String> dataMap = new HashMap<String, String>();
        // The raw text goes straight to the converter; an empty string from a failed read fails
        // JSON parsing and yields an empty map.
        String appInfoStr = getAppInfoFromRaw(context);
        dataMap = jsonString2HashMap(appInfoStr);

        return dataMap;
    }

    /**
     * Hashes the UTF-8 bytes of s with MD5, then Base64-encodes the 16-byte digest; digest() also
     * resets the shared instance, so one call's input never mixes into the next.
     */
    public static final synchronized String encode2Base64(String s) {
        if(digest == null) {
            try {
                digest = MessageDigest.getInstance("MD5");
            }catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        try {
            digest.update(s.getBytes(ENCODING));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64Algo.encode(digest.digest());
    }

    public static boolean isPhoneNumber(String phoneNumbar) {
        // Null or empty input fails before the regex runs, and the number must match REGEX_MOBILE
        // as a whole.
        return !TextUtils.isEmpty(phoneNumbar) && phoneNumbar.matches(DenaStoreCnUtil.REGEX_MOBILE);
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && email.matches(DenaStoreCnUtil.REGEX_EMAIL);
    }

    public static boolean isValidVerifyCode(String verifyCode) {
        return !TextUtils.isEmpty(verifyCode) && verifyCode.matches(DenaStoreCnUtil.REGEX_VERIFY_CODE);
    }

    /**
     * Set edit-text background resource id
     * @param status 0 normal, 1 focus, 2 error
     */
    public static void changeBackgroundRes(Activity ctx, View view, int status) {
        if (view != null) {
            if (R == null) {
                R = LCMResource.getInstance(ctx);
            }

            // Any status other than the three constants falls back to the normal background, the
            // same as STATUS_NORMAL.
            switch (status) {
                case Const.STATUS_NORMAL:
                    view.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));
                    break;
                case Const.STATUS_ON_FOCUS:
                    view.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_focus"));
                    break;
                case Const.STATUS_ERROR:
                    view.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_error"));
                    break;
                default:
                    view.setBackgroundResource(R.getDrawableForId("dena_store_cn_common_et_bg_normal"));
                    break;
            }
        }
    }

    public static boolean isEditTextEmpty(EditText editText) {
        // Trims before checking, so whitespace-only text counts as empty; a null EditText counts
        // as empty too.
        return editText == null || TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /**
     * 验证密码是否正确
     * @param migration 是否是迁移账号
     * @param pwd 密码
     * @return
     */
    public static boolean isPwdValid(boolean migration, String pwd) {

        DenaStoreCnLog.d(TAG, "Start to check password validate!");
        boolean isValid = false;
        // Migrated accounts only need six or more characters of any kind, so a six-character
        // Chinese password passes here but not in the branch below.
        if (migration) {
            //迁移账号至少6位
            if (TextUtils.isEmpty(pwd)) {
                isValid = false;
            } else if (pwd.length() >= 6) {
                isValid = true;
            } else {
                isValid = false;
            }
        } else {
            if (!TextUtils.isEmpty(pwd)) {
                //非中文
                DenaStoreCnLog.d(TAG, "Check chinese!");
                // The three checks run in order and stop at the first failure: no characters in
                // the range 4e00 to 9fa5, then only allowed characters with length 6 to 16, then
                // not all of one class. "abc 12" fails the second check on the space; "abcdef"
                // passes two checks and fails the format.
                Pattern p = Pattern.compile(DenaStoreCnUtil.REGEX_PASSWORD0);
                Matcher m = p.matcher(pwd);
                if (m.matches()) {
                    DenaStoreCnLog.d(TAG, "Result: true. ");
                    //合法字符（Valid Characters）
                    DenaStoreCnLog.d(TAG, "Check illegal characters!");
                    Pattern p1 = Pattern.compile(DenaStoreCnUtil.REGEX_PASSWORD1);
                    Matcher m1 = p1.matcher(pwd);
                    if (m1.matches()) {
                        DenaStoreCnLog.d(TAG, "Result: true. ");
                        //格式（Format）
                        DenaStoreCnLog.d(TAG, "Check format!");
                        Pattern p2 = Pattern.compile(DenaStoreCnUtil.REGEX_PASSWORD2);
                        Matcher m2 = p2.matcher(pwd);

                        isValid = m2.matches();
                        String print = isValid ? "Result: true." : "Result: false. Wrong format!";
                        DenaStoreCnLog.d(TAG, print);
                    } else {
                        DenaStoreCnLog.d(TAG, "Result: false. Contains illegal characters!");
                        isValid = false;
                    }
                } else {
                    DenaStoreCnLog.d(TAG, "Result: false. Contains chinese!");
                    isValid = false;
                }
            } else {
                DenaStoreCnLog.d(TAG, "Pwd is null!");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * 检测设备是否安装了微信
     * @param context
     * @return
     */
    public static boolean checkWechatInstalled(Context context) {
        return checkApplicationInstalled(context, PACKAGE_NAME_WECHAT);
    }


    /**
     * 检测设备是否安装了指定 app
     * @param context
     * @return
     */
    public static boolean checkApplicationInstalled(Context context, String packageString) {
        // A NameNotFoundException means no package is installed under that name; any PackageInfo
        // returned counts as installed.
        boolean result = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageString, 0);
        } catch (NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        if (packageInfo != null) {
            result = true;
        }

        return result;
    }

    public static String getSsoToken(Context ctx) {
        // Reads the token saved in preferences under a fixed key; getSSO treats an empty value as
        // absent.
        return DenaStoreCnPreferencesUtil.getInstanse(ctx)
                .getCommonString("sso_token_dena_store_cn");
    }

    /**
     * 从SharedPreference 或者 旧的SSO token文件中获取token
     * @param activity
     * @param isCompatible
     * @return
     */
    public static AsyncJob<String> getSSO(Activity activity, boolean isCompatible) {
        // Lookup order: the saved preference token, then the token files only when isCompatible is
        // true, otherwise a job wrapping null.
        String sso = DenaStoreCnUtil.getSsoToken(activity);
        if (!TextUtils.isEmpty(sso)) {
            return AsyncJob.wrapper(sso);
        }
        return isCompatible ? DenaStoreCnUtil.getMobageToken(activity) :
                AsyncJob.wrapper(null);
    }

    /**
     * 获取旧的SSO token文件内容（SSO）
     * @param activity
     * @return
     */
    public static AsyncJob<String> getMobageToken(Activity activity) {
        // Both files are read on each call; when read_mode is "old" the older file wins if
        // non-empty, otherwise the newer one wins if non-empty, each falling back to the other, so
        // both missing wraps null.
        String mobageToken = readToken(SSO_FILE_PATH);
        String oldMobageToken = readToken(SSO_OLD_FILE_PATH);

        String token = "";
        if (isFristReadOld(activity)) {
            token = TextUtils.isEmpty(oldMobageToken) ? mobageToken : oldMobageToken;
        } else {
            token = TextUtils.isEmpty(mobageToken) ? oldMobageToken : mobageToken;
        }

        return AsyncJob.wrapper(token);
    }

    private static boolean isFristReadOld(Activity activity) {

        boolean readOldFirst = false;
        // A missing key or any value other than exactly "old" keeps the newer file first.
        String readMode = readMetaDataFromApplication(activity, MODE_RAAD_SSO_KEY);
        if (!TextUtils.isEmpty(readMode)) {
            if (FIRST_READ_OLD_VALUE.equals(readMode)) {
                readOldFirst = true;
            }
        }
        return readOldFirst;
    }

    public static String readToken(String ssoFilePath) {
        String mobageToken = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            // The path is the external storage root plus the given relative path; if storage is
            // not mounted or the file does not exist, null is returned.
            String readSSOPath = Environment.getExternalStorageDirectory() + ssoFilePath;
            String state = Environment.getExternalStorageState();
            StringBuffer contentBuffer = new StringBuffer();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File cacheFile = new File(readSSOPath);

                if (cacheFile.exists()) {
                    inputStreamReader = new InputStreamReader(new FileInputStream(cacheFile));
                    bufferedReader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(cacheFile)));
                    String line = null;
                    //read file
                    while ((line = bufferedReader.readLine()) != null) {
                        contentBuffer.append(line);
                    }
                    inputStreamReader.close();
                } else {
                    return mobageToken;
                }
            } else {
                return mobageToken;
            }

            // token文件格式: token;xxx;xxx
            String ssoStr = contentBuffer.toString();
            if (!TextUtils.isEmpty(ssoStr)){
                // The content must split into exactly three parts: "abc;x;y" yields "abc", while
                // "abc;x;" splits into two because String.split drops trailing empty strings, so
                // it gives null.
                String[] temp = ssoStr.split(";");
                if (temp.length == 3) {
                    mobageToken = temp[0];
                }
            }

        } catch (Exception io) {
            io.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }

                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }

            } catch (IOException io) {
                io.printStackTrace();
            }
        }

        return mobageToken;
    }

    /**
     * 设置多个控件是否可用
     * @param enable
     * @param views
     */
    public static void componentsEnable(boolean enable, View... views) {
        // A null array is ignored; otherwise each view gets the same enabled state.
        if(views != null) {
            for(View v : views) {
                v.setEnabled(enable);
            }
        }
    }

    /**
     * 是否是兼容模式
     * @param context
     * @return
     */
    public static boolean isCompatibleMode(Context context) {
        boolean isCompatibleMode;
        Map<String, String> appInfoMap = DenaStoreCnUtil.getAppInfoFromApplication
                (context);
        // A missing appinfo key, or any value other than "compatible" in any letter case, gives
        // false.
        if (appInfoMap != null && appInfoMap.containsKey(MODE_COMPATIBLE_KEY)) {
            isCompatibleMode = MODE_COMPATIBLE.equalsIgnoreCase(appInfoMap.get
                    (MODE_COMPATIBLE_KEY));
        } else {
            isCompatibleMode = false;
        }
        return isCompatibleMode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        // Returns this package's versionName, or an empty string when the package manager is null
        // or the lookup fails.
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String packName = getPackageName(context);
        try
        {

            if (pm != null) {
                PackageInfo pi = pm.getPackageInfo(packName, 0);
                versionName = pi.versionName;
            } else {
                DenaStoreCnLog.e(TAG, "PackageManager is null.");
            }

        }
        catch (NameNotFoundException e)
        {
            DenaStoreCnLog.e(TAG, "Getting versionName failed since packageName '" + packName + "' can not be found.");
        }

        return versionName;
    }
}
