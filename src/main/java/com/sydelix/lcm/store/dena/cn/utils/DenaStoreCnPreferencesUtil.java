/*
 * Reads and writes string, boolean and integer values in one private SharedPreferences file whose
 * name is "dena_cn_store_" plus the app's package name, for example
 * "dena_cn_store_com.example.app". Callers normally get the shared instance from getInstanse,
 * which builds it once from the application context. Every setter and removeCommon commits at
 * once, and most reads and writes are logged through DenaStoreCnLog, which prints them only after
 * its init turned debug logging on.
 */
package com.sydelix.lcm.store.dena.cn.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DenaStoreCnPreferencesUtil {

    private static final String TAG = DenaStoreCnPreferencesUtil.class
            .getSimpleName();
    
    /**
     * Set only by the Context constructor; every accessor opens the file under this name.
     */
    private String PREFS_NAME;

    private Context context;
    
    private static DenaStoreCnPreferencesUtil mInstanse;

    protected DenaStoreCnPreferencesUtil(Context context) {
        // Keeps the application context, not the caller's, so the cached instance does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
        PREFS_NAME = "dena_cn_store_"+context.getPackageName();
    }
    
    /**
     * Leaves context and PREFS_NAME unset, so the accessors need an instance built through
     * getInstanse or the Context constructor.
     */
    public DenaStoreCnPreferencesUtil() {
    }
    /**
     * Creates the instance on the first call only; the context given to later calls is not used.
     */
    public static DenaStoreCnPreferencesUtil getInstanse(Context context){
        if(mInstanse == null){
            mInstanse = new DenaStoreCnPreferencesUtil(context);
        }
        return mInstanse;
    }
    public String getCommonString(String stringName) {
        SharedPreferences settings = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
        // Returns null for a missing key and, unlike the other getters, logs nothing.
        return settings.getString(stringName, null);
    }

    public String getCommonString(String stringName, String defaultString) {
        SharedPreferences settings = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
        String commonString = settings.getString(stringName, defaultString);
        DenaStoreCnLog.d(TAG, "Read String from SharedPreferences. \n"
                + "Key: " + stringName + "\n" + "Value: " + commonString);
        return commonString;
    }

    public void setCommonString(String stringName, String value) {
        DenaStoreCnLog.d(TAG, "Write String into SharedPreferences. \n"
                + "Key: " + stringName + "\n" + "Value: " + value);
        SharedPreferences settings = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(stringName, value);
        // commit writes to disk before returning, so a read right after sees the new value.
        editor.commit();
    }

    public boolean getCommonBoolean(String stringName) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // A missing key reads as false, the same as a stored false.
        boolean commonBoolean = settings.getBoolean(stringName, false);
        DenaStoreCnLog.d(TAG, "Read Boolean from SharedPreferences. \n"
                + "Key: " + stringName + "\n" + "Value: " + commonBoolean);
        return commonBoolean;
    }

    public void setCommonBoolean(String stringName, boolean value) {
        DenaStoreCnLog.d(TAG, "Write Boolean into SharedPreferences. \n"
                + "Key: " + stringName + "\n" + "Value: " + value);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(stringName, value);
        editor.commit();
    }

    public int getCommonInteger(String stringName) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // A missing key reads as -1, so a stored -1 cannot be told apart from an absent one.
        int commonInteger = settings.getInt(stringName, -1);
        DenaStoreCnLog.d(TAG, "Read Integer from SharedPreferences. \n"
                + "Key: " + stringName + "\n" + "Value: " + commonInteger);
        return commonInteger;
    }

    public void setCommonInteger(String stringName, int value) {
        DenaStoreCnLog.d(TAG, "Write Integer into SharedPreferences. \n"
                + "Key: " + stringName + "\n" + "Value: " + value);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(stringName, value);
        editor.commit();
    }

    public void removeCommon(String key) {
        // Logged at info level, which DenaStoreCnLog.init switches with the same flag as debug.
        DenaStoreCnLog.i(TAG, "remove common  key:" + key);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

}
