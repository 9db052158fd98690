/*
 * Robolectric tests for LCMSDK's init, agreement check, login and session keep-alive, run against
 * the StubServer and LcmServer test hosts. Each test starts from LcmAdapterTest.freshSdk() and a
 * new BULL activity. Server behaviour is changed by rerouting a path or setting LcmServer fields,
 * and results are read from the calls the Engine records under proxy callback names. Tests that
 * reroute a path restore the earlier handler in a finally block, so later tests see the normal
 * server.
 */
package com.sydelix.lcm.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelix.cpp.lcm.proxy.LcmAdapter;
import com.sydelix.cpp.lcm.proxy.LcmAdapterTest;
import com.sydelix.lcm.common.PreferencesUtils;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.sdk.activation.LCMActivation;
import com.sydelix.lcm.sdk.user.User;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.Engine;
import host.Launch;
import host.LcmServer;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

/**
 * The rules and error paths of init, session creation and the session keep-alive.
 */
@RunWith(RobolectricTestRunner.class)
public class LCMSDKTest {

    private BULL bull;

    @Before
    public void setUp() throws Exception {
        LcmAdapterTest.freshSdk();
        bull = Launch.bull();
    }

    @After
    public void tearDown() {
        // Settles pending work and dismisses every shown dialog, so none carries into the next
        // test.
        Launch.settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    private static LCMError sessionError() {
        // Waits up to 8 s for the engine's onSessionError call. The LCMError is that call's first
        // argument.
        Engine.Call call = Engine.await("EventHandlerProxy.onSessionError", 8000);
        assertNotNull("onSessionError", call);
        return (LCMError) call.arg(0);
    }

    @Test
    public void anInitErrorIsReportedAndInitCanRunAgain() throws Exception {
        // A 500 from init must give the store-type error type, while the HTTP status is kept as
        // the error code.
        StubServer.route("/auth/init", r -> StubServer.Reply.json(500, new JSONObject().put("message", "down")));
        try {
            LCMError error = LcmAdapterTest.init().getError();
            assertEquals(LCMError.ErrorType.AUTH_STORE_TYPE_ERROR.getErrorCode(), error.getErrorType().getErrorCode());
            assertEquals(500, error.getErrorCode());
        } finally {
            StubServer.route("/auth/init", LcmServer::init);
        }
        // With the normal handler back, a second init succeeds, so a failed init leaves the SDK
        // able to run init again.
        assertNull(LcmAdapterTest.init().getError());
    }

    @Test
    @Config(qualifiers = "w60dp-h100dp-port-mdpi")
    public void aSplashOfTheScreensOwnSizeIsShownUnrecycled() throws Exception {
        // The splash image (60x100) read through this screen's resources, as in a new process.
        Field resources = LCMResource.class.getDeclaredField("mInstance");
        resources.setAccessible(true);
        resources.set(null, null);
        LcmAdapterTest.init();
        ViewGroup content = bull.findViewById(android.R.id.content);
        // The splash is the last child added to the content view, and its bitmap must not be
        // recycled while it is shown.
        ImageView splash = (ImageView) content.getChildAt(content.getChildCount() - 1);
        assertFalse(((BitmapDrawable) splash.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void aRaisedAgreementIsAskedUntilAcceptedAndAFailedFetchIsReported() throws Exception {
        PreferencesUtils prefs = new PreferencesUtils(bull);
        // The stored state says version 1 was accepted while the server offers version 2, so the
        // check must ask again.
        prefs.setCommonInt("lcm_agreement_version", 1);
        prefs.setCommonBoolean("lcm_agreement_checked", true);
        LcmServer.agreementVersion = 2;
        LcmServer.agreements.put(2, "The terms, version 2");
        LcmAdapterTest.init();
        LCMSDK.checkAgreementAndLogin();
        Launch.settle();
        assertEquals("2", StubServer.last("/auth/agreement").param("agreementVersion"));
        // Closed without agreeing: the next launch asks again and does not log in.
        ShadowDialog.getLatestDialog().dismiss();
        // Requests are counted after the dismissal. The second check must show the dialog again
        // with the version 2 text and send no further request.
        int requests = StubServer.requests().size();
        LCMSDK.checkAgreementAndLogin();
        Launch.settle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue("asked again", again.isShowing());
        assertEquals("The terms, version 2", ((TextView) again.findViewById(android.R.id.message)).getText().toString());
        assertEquals("no login without the new agreement", requests, StubServer.requests().size());

        // Resetting the stored version makes the check fetch the agreement again. A 503 on that
        // fetch reaches the engine as a network-error session error.
        prefs.setCommonInt("lcm_agreement_version", 1);
        // route returns the handler it replaces, which the finally block puts back.
        StubServer.Handler agreement = StubServer.route("/auth/agreement",
                r -> StubServer.Reply.json(503, new JSONObject().put("message", "down")));
        try {
            LCMSDK.checkAgreementAndLogin();
            assertEquals(LCMError.ErrorType.LCM_NETWORK_ERROR, sessionError().getErrorType());
        } finally {
            StubServer.route("/auth/agreement", agreement);
        }
    }

    @Test
    public void frozenUsersAndActivationCodesAtLogin() throws Exception {
        LcmAdapterTest.init();
        User user = LcmAdapterTest.login(bull);
        // The value in the frozen map picks the freeze type: 0 gives temporary and 1 gives
        // permanent.
        LcmServer.frozen.put(user.getUserId(), "0");
        LcmAdapter.login();
        assertEquals(LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY, sessionError().getErrorType());
        LcmServer.frozen.put(user.getUserId(), "1");
        LcmAdapter.login();
        assertEquals(LCMError.ErrorType.AUTH_USER_FREEZE_PERMANENT, sessionError().getErrorType());
        LcmServer.frozen.clear();
        // With an activation code on the server, login stops at onActivation, whose layout JSON
        // has the title Activation.
        LcmServer.activationCode = "ACT-1";
        Engine.reset();
        LcmAdapter.login();
        LCMActivation activation = (LCMActivation) Engine.await("EventHandlerProxy.onActivation", 8000).arg(0);
        assertEquals("Activation", new JSONObject(activation.getLayoutJson()).getString("title"));
        // The code given to setAuthCode is sent in the session create request as
        // capability.activeCodeM.
        LcmAdapter.setAuthCode("ACT-1");
        LcmAdapter.activationContinueProcessing();
        assertNotNull(Engine.await("EventHandlerProxy.onLoginComplete", 8000));
        assertEquals("ACT-1", StubServer.last("/auth/session/create").json().optJSONObject("capability").optString("activeCodeM"));
        // Continuing a second time without a new code lands on onActivation again.
        LcmAdapter.activationContinueProcessing();
        assertNotNull("the code is sent once", Engine.await("EventHandlerProxy.onActivation", 8000));
    }

    @Test
    public void keepAliveErrorsOccupiedFrozenAndSixFailuresInARow() {
        LcmAdapterTest.init();
        User user = LcmAdapterTest.login(bull);
        // The server now lists another session for this user, so pausing the activity leads to an
        // occupied-session error.
        LcmServer.current.put(user.getUserId(), "a-newer-session");
        Launch.controller.pause();
        assertEquals(LCMError.ErrorType.AUTH_SESSION_OCCUPIED, sessionError().getErrorType());
        // The current token is restored but the user is frozen, so resuming reports a temporary
        // freeze.
        LcmServer.current.put(user.getUserId(), LcmAdapter.getAccessToken());
        LcmServer.frozen.put(user.getUserId(), "0");
        Launch.controller.resume();
        assertEquals(LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY, sessionError().getErrorType());
        LcmServer.frozen.clear();
        // With the server down, five pause and resume cycles each settle. The count then covers
        // every onSessionError recorded, and the last one must be AUTH_SESSION_ERROR.
        LcmServer.down = true;
        for (int i = 0; i < 5; i++) {
            Launch.controller.pause();
            Launch.settle();
            Launch.controller.resume();
            Launch.settle();
        }
        LCMError error = (LCMError) Engine.last("EventHandlerProxy.onSessionError").arg(0);
        assertEquals("ten failures reported once, at the sixth", 3, countSessionErrors());
        assertEquals(LCMError.ErrorType.AUTH_SESSION_ERROR, error.getErrorType());
    }

    /**
     * Counts all recorded onSessionError calls, including the two reported earlier in the same
     * test.
     */
    private static int countSessionErrors() {
        int n = 0;
        for (Engine.Call call : Engine.calls()) {
            if (call.name.equals("EventHandlerProxy.onSessionError")) {
                n++;
            }
        }
        return n;
    }
}
