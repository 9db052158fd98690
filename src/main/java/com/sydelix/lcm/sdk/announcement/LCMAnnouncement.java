/*
 * Holds one announcement as the server describes it, or an LCMError when looking for one failed,
 * plus whether it came before login. showDefaultUI turns layoutJson into a dialog and reports its
 * closing through AnnouncementCallback. The caller can then use continueProcessing to resume
 * LCMSDK's start sequence. The error constructor leaves activity and layoutJson null, so only
 * objects from the full constructor have what the dialog needs.
 */
package com.sydelix.lcm.sdk.announcement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;

import org.json.JSONObject;

/**
 * An announcement from the LCM server (layoutJson holds its "title" and "content"), or the error
 * of looking for one.
 */
public class LCMAnnouncement {

    private Activity activity;
    private LCMError lcmError;
    /**
     * Stays -1 for an object built from an error, since that constructor sets no id.
     */
    private int announcementId = -1;
    private String layoutJson;
    private long startTime;
    private long endTime;
    /**
     * 1 lets the back key cancel the dialog; any other value keeps it open until the close button
     * is pressed.
     */
    private int canSkip;
    private String targetStoreType;
    private String targetCountry;
    private String targetAffcode;
    private String targetLid;
    private String targetAppVersion;
    private String targetSdkVersion;
    private boolean beforeLogin;

    public interface AnnouncementCallback {
        void onDismiss();
    }

    /**
     * Only the error and the before-login flag are set; every other field keeps its default.
     */
    public LCMAnnouncement(LCMError lcmError, boolean beforeLogin) {
        this.lcmError = lcmError;
        this.beforeLogin = beforeLogin;
    }

    public LCMAnnouncement(Activity activity, int announcementId, String layoutJson, long startTime, long endTime, int canSkip,
                           String targetStoreType, String targetCountry, String targetAffcode, String targetLid,
                           String targetAppVersion, String targetSdkVersion, boolean beforeLogin) {
        this.activity = activity;
        this.announcementId = announcementId;
        this.layoutJson = layoutJson;
        this.startTime = startTime;
        this.endTime = endTime;
        this.canSkip = canSkip;
        this.targetStoreType = targetStoreType;
        this.targetCountry = targetCountry;
        this.targetAffcode = targetAffcode;
        this.targetLid = targetLid;
        this.targetAppVersion = targetAppVersion;
        this.targetSdkVersion = targetSdkVersion;
        this.beforeLogin = beforeLogin;
    }

    public LCMError getError() {
        return lcmError;
    }

    public int getAnnouncementId() {
        return announcementId;
    }

    public String getLayoutJson() {
        return layoutJson;
    }

    public int getCanSkip() {
        return canSkip;
    }

    public boolean isBeforeLogin() {
        return beforeLogin;
    }

    /**
     * After a before-login announcement the start goes on with the update check, and without an
     * update with the agreement and login. Other announcements have nothing to go on with.
     */
    public void continueProcessing() {
        // checkUpdate runs first whenever beforeLogin is true, and only a false result lets the
        // agreement and login follow.
        if (beforeLogin && !LCMSDK.checkUpdate()) {
            LCMSDK.checkAgreementAndLogin();
        }
    }

    /**
     * Shows the title and content in a dialog; it can be closed by the back key only when
     * canSkip is 1.
     */
    public void showDefaultUI(final AnnouncementCallback callback) {
        JSONObject layout;
        try {
            // A null or malformed layoutJson lands in the catch, so the dialog still shows, with
            // an empty title.
            layout = new JSONObject(layoutJson);
        } catch (Exception e) {
            layout = new JSONObject();
        }
        LCMResource R = LCMResource.getInstance(activity);
        new AlertDialog.Builder(activity)
                .setTitle(layout.optString("title"))
                .setMessage(layout.optString("content", layoutJson))
                .setCancelable(canSkip == 1)
                .setPositiveButton(R.getString("lcm_announcement_close"), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs for every way of closing, whether by the button or by the back key
                        // when cancelable, so the caller hears of each close once.
                        callback.onDismiss();
                    }
                })
                .show();
    }

    @Override
    public String toString() {
        return "LCMAnnouncement{id=" + announcementId + ", error=" + lcmError + ", beforeLogin=" + beforeLogin
                + ", startTime=" + startTime + ", endTime=" + endTime + ", canSkip=" + canSkip
                + ", targetStoreType=" + targetStoreType + ", targetCountry=" + targetCountry + ", targetAffcode=" + targetAffcode
                + ", targetLid=" + targetLid + ", targetAppVersion=" + targetAppVersion + ", targetSdkVersion=" + targetSdkVersion + "}";
    }
}
