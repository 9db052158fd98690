/*
 * Receives the SDK's event callbacks, writes each one to the debug log, and forwards the same
 * arguments unchanged to the matching static native method on EventHandlerProxy. Activation,
 * announcement, updater and user events also keep their latest argument in a field, set before
 * forwarding, so the public getters return the most recent value of each kind. Init, logout, quit,
 * remote message and session error events are only logged and forwarded.
 */
package com.sydelix.cpp.lcm;

import com.sydelix.cpp.lcm.proxy.EventHandlerProxy;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMInitializer;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.activation.LCMActivation;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.sdk.user.User;

public class LCMEventHandler implements LCMSDK.EventHandler {

    private static String TAG = LCMEventHandler.class.getSimpleName();

    /**
     * Each field starts null and is replaced only by a later event of the same kind. No handler
     * here clears them, so the user survives logout and quit.
     */
    private LCMAnnouncement lcmAnnouncement;
    private LCMActivation lcmActivation;
    private LCMUpdater lcmUpdater;
    private User lcmUser;

    private void setLCMAnnouncement(LCMAnnouncement lcmAnnouncement) {
        this.lcmAnnouncement = lcmAnnouncement;
    }

    private void setLcmActivation(LCMActivation lcmActivation) {
        this.lcmActivation = lcmActivation;
    }

    private void setLcmUpdater(LCMUpdater lcmUpdater) {
        this.lcmUpdater = lcmUpdater;
    }

    private void setUser(User lcmUser) {
        this.lcmUser = lcmUser;
    }

    public LCMAnnouncement getLCMAnnouncement() {
        return lcmAnnouncement;
    }

    public LCMActivation getLcmActivation() {
        return lcmActivation;
    }

    public LCMUpdater getLcmUpdater() {
        return lcmUpdater;
    }

    /**
     * Both onLoginComplete and onSessionUpdate overwrite this, so it holds whichever of them
     * arrived last.
     */
    public User getUser() {
        return lcmUser;
    }

    @Override
    public void onActivation(LCMActivation lcmActivation) {
        LCMLog.d(TAG, "onActivation. activation: " + lcmActivation);
        // Caching comes first, so anything reading getLcmActivation while the native call runs
        // already sees the new value.
        setLcmActivation(lcmActivation);
        EventHandlerProxy.onActivation(lcmActivation);
    }

    @Override
    public void onAnnouncement(LCMAnnouncement lcmAnnouncement) {
        LCMLog.d(TAG, "onAnnouncement. announcement: " + lcmAnnouncement);
        setLCMAnnouncement(lcmAnnouncement);
        EventHandlerProxy.onAnnouncement(lcmAnnouncement);
    }

    @Override
    public void onInitComplete(LCMInitializer lcmInitializer) {
        LCMLog.d(TAG, "onInitComplete. initializer: " + lcmInitializer);
        EventHandlerProxy.onInitComplete(lcmInitializer);
    }

    @Override
    public void onLoginComplete(String accessToken, User lcmUser) {
        LCMLog.d(TAG, "onLoginComplete. user: " + lcmUser);
        // Only the user is kept; the access token is passed on but is not stored anywhere in this
        // class.
        setUser(lcmUser);
        EventHandlerProxy.onLoginComplete(accessToken, lcmUser);
    }

    @Override
    public void onLogoutComplete(String reserve) {
        LCMLog.d(TAG, "onLogoutComplete. extra: " + reserve);
        EventHandlerProxy.onLogoutComplete(reserve);
    }

    @Override
    public void onQuitComplete(String reserve) {
        LCMLog.d(TAG, "onQuitComplete. extra: " + reserve);
        EventHandlerProxy.onQuitComplete(reserve);
    }

    @Override
    public void onRemoteMessage(String message, String extras) {
        LCMLog.d(TAG, "onRemoteMessage. message: " + message + ", extras: " + extras);
        EventHandlerProxy.onRemoteMessage(message, extras);
    }

    @Override
    public void onSessionError(LCMError lcmError) {
        LCMLog.d(TAG, "onSessionError. lcmError: " + lcmError);
        EventHandlerProxy.onSessionError(lcmError);
    }

    @Override
    public void onSessionUpdate(String accessToken, User user) {
        // The token label is logged with no value, so the token itself never reaches the log.
        LCMLog.d(TAG, "onSessionUpdate. accessToken: , user: " + user);
        setUser(user);
        EventHandlerProxy.onSessionUpdate(accessToken, user);
    }

    @Override
    public void onUpdate(LCMUpdater lcmUpdater) {
        LCMLog.d(TAG, "onUpdate. lcmUpdater: " + lcmUpdater);
        setLcmUpdater(lcmUpdater);
        EventHandlerProxy.onUpdate(lcmUpdater);
    }
}
