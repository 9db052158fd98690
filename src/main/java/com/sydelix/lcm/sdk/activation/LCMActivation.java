package com.sydelix.lcm.sdk.activation;

import android.app.Activity;

import com.sydelix.lcm.sdk.LCMSDK;

/**
 * The server asked for an activation code (410). Native code shows the layout, passes the code
 * the user typed to LcmAdapter.setAuthCode, then continues, which creates the session again.
 */
public class LCMActivation {

    private Activity activity;
    private String layoutJson;

    public LCMActivation(Activity activity, String layoutJson) {
        this.activity = activity;
        this.layoutJson = layoutJson;
    }

    public String getLayoutJson() {
        return layoutJson;
    }

    public void continueProcessing() {
        LCMSDK.createSession();
    }

    @Override
    public String toString() {
        return "LCMActivation{layoutJson=" + layoutJson + "}";
    }
}
