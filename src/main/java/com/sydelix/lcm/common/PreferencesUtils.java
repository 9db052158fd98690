package com.sydelix.lcm.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads and writes one private preferences file per host app. Every setter uses commit(), so it
 * blocks until the value is written to disk.
 */
public class PreferencesUtils {

	public static final String SP_ERROR_TRACK_PREF = "lcm_track";

	public static final String SP_NOTIFY_ERROR_PURCHASES = "lcm_notify_error_purchases";
    
	private Context context;

	private String PREFS_NAME;

	public PreferencesUtils(Context context) {
		super();
		this.context = context;
		// For example, package "com.example.game" gives the file "lcm_com.example.game".
		this.PREFS_NAME = "lcm_" + context.getPackageName();
	}

	public String getUTaskSPath() {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("utask_spath", null);
	}

	public String getUTaskUrl() {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("utask_url", null);
	}

	public boolean getUnfinishedTaskFlag() {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean("unfinished_flag", false);
	}

    /**
     * Get common boolean preference
     * @param key
     *          preference key
     * @return preference's boolean value
     *          if there is no preference saved in sharedPreference, this method will return false
     */
    public boolean getCommonBoolean(String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns false both when the key is unset and when false was stored, so callers cannot
        // tell these apart.
        return sp.getBoolean(key, false);
    }

    /**
     * Get common string preference.
     * @param key
     *          preference key
     * @return preference's string value
     *          if there is no preference saved in sharedPreference, this method will return null.
     */
    public String getCommonString(String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    /**
     * Get common string preference.
     * @param key
     *          preference key
     * @param defaultValue
     *          preferences default value
     * @return preference's string value
     *          if there is no preference saved in sharedPreference, this method will return defaultValue.
     */
    public String getCommonString(String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }


    public int getCommonInt(String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    /**
     * Get common int preference.
     * @param key
     *          preference key
     * @return preference's int value
     *          if there is no preference saved in sharedPreference, this method will return 0.
     */
    public int getCommonInt(String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns 0 for an unset key, the same as a stored 0.
        return sp.getInt(key, 0);
    }


    /**
     * Set common boolean preference
     * @param key
     *          preference key
     * @param value
     *          preference's value
     */
    public void setCommonBoolean(String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Set common Int preference
     * @param key
     *          preference key
     * @param value
     *          preference's int value
     */
    public void setCommonInt(String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Set common String preference
     * @param key
     *          preference key
     * @param value
     *          preference's string value
     */
    public void setCommonString(String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Get common string set preferences<br>
     *     Below API level 11 the set is stored as a JSON array string.
     * @param key
     *          preference key
     * @return preference's StringSet value
     */
    public Set<String> getCommonStringSet(String key){
        Set<String> value = null;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // On API 11 and up the set is stored natively. Below that it is stored as a JSON array
        // string under the same key, so a value is only readable through the branch that wrote it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            value = sp.getStringSet(key, null);
        }else{
            //low version use json array string
            String json_str = sp.getString(key, null);
            try {
                // A missing or empty string returns null rather than an empty set. A stored "[]"
                // returns an empty set.
                if(!TextUtils.isEmpty(json_str)){
                    JSONArray ja_value = new JSONArray(json_str);
                    value = new HashSet<String>();
                    if(ja_value != null){
                        for(int i=0; i<ja_value.length(); i++){
                            value.add(ja_value.getString(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Set common string set preference<br>
     *     Below API level 11 the set is stored as a JSON array string.
     * @param key
     *          preference key
     * @param value
     *          preference's string set
     */
    public void setCommonStringSet(String key, Set<String> value){
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editor.putStringSet(key, value);
        }else{
            //Convert set to json array string
            JSONArray ja_value = new JSONArray(value);
            editor.putString(key, ja_value.toString());
        }
        editor.commit();
    }

    /**
     * Static forms used by the track store (TrackTask).
     */
    public static Set<String> getStringSet(Context context, String key) {
        return new PreferencesUtils(context).getCommonStringSet(key);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        new PreferencesUtils(context).setCommonStringSet(key, value);
    }

    public static void remove(Context context, String key) {
        // A null set removes the key.
        new PreferencesUtils(context).setCommonStringSet(key, null);
    }

	public void setUTaskSPath(String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Uses the same key that getUTaskSPath reads.
		editor.putString("utask_spath", value);
		editor.commit();
	}

	public void setUTaskUrl(String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Uses the same key that getUTaskUrl reads.
		editor.putString("utask_url", value);
		editor.commit();
	}

	public void setUnfinishedTaskFlag(boolean value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Uses the same key that getUnfinishedTaskFlag reads.
		editor.putBoolean("unfinished_flag", value);
		editor.commit();
	}
}
