package com.sydelix.lcm.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;

/**
 * The result of LCMSDK.init handed to onInitComplete: the error, or what the steps after init need.
 * continueProcessing goes on from the splash to the gates before login.
 */
public class LCMInitializer {

    private Activity activity;
    private LCMError lcmError;
    private JSONObject beforeLoginAnnouncement;
    private ImageView splashView;

    public LCMInitializer(Activity activity, LCMError lcmError, JSONObject beforeLoginAnnouncement, ImageView splashView) {
        this.activity = activity;
        this.lcmError = lcmError;
        this.beforeLoginAnnouncement = beforeLoginAnnouncement;
        this.splashView = splashView;
    }

    public LCMInitializer(LCMError lcmError) {
        this.lcmError = lcmError;
    }

    public LCMError getError() {
        return lcmError;
    }

    /**
     * Removes the splash, then, after a successful init, shows the before-login announcement, or
     * else the update, or else goes to the agreement and login. The announcement and the updater
     * go on from there when they are continued.
     */
    public void continueProcessing() {
        if (splashView != null && splashView.getParent() != null) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        if (lcmError == null && !LCMSDK.checkBeforeLoginAnnouncement(beforeLoginAnnouncement) && !LCMSDK.checkUpdate()) {
            LCMSDK.checkAgreementAndLogin();
        }
    }

    @Override
    public String toString() {
        return "LCMInitializer{error=" + lcmError + ", activity=" + activity + "}";
    }
}
