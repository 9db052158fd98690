package com.sydelix.cpp.lcm.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelix.lcm.common.LCMDBHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import host.Engine;
import host.Launch;
import host.StoreServer;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

/**
 * The SDK services as the engine drives them after login: push, announcements, events.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    private BULL bull;

    /** A view of the window on top (a dialog, else the activity) by id name or text. */
    static View view(BULL bull, String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : bull.getWindow().getDecorView();
        return find(root, name);
    }

    private static View find(View view, String name) {
        int id = view.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
        if ((id != 0 && view.getId() == id) || (view instanceof TextView && name.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void tap(BULL bull, String name) {
        View view = view(bull, name);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Launch.settle();
    }

    /** Init, then login with a store account from the picker. */
    static void login(BULL bull) throws Exception {
        LcmAdapterTest.init().continueProcessing();
        Launch.settle();
        StoreServer.account("13800138000", "abc12345");
        tap(bull, "Account");
        ((TextView) view(bull, "account_login_dialog_account_edit_text")).setText("13800138000");
        ((TextView) view(bull, "account_login_dialog_password_edit_text")).setText("abc12345");
        tap(bull, "account_login_dialog_login_button");
        assertNotNull("onLoginComplete", Engine.awaitAny("EventHandlerProxy.onLoginComplete", 8000));
        Launch.settle();
    }

    @Before
    public void setUp() throws Exception {
        LcmAdapterTest.freshSdk();
        bull = Launch.bull();
        login(bull);
    }

    private void push(String message, String custom) {
        bull.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(bull.getPackageName())
                .putExtra("message", message).putExtra("custom_content", custom));
        Launch.settle();
    }

    @Test
    public void pushBindsUploadsTheTokenAndDeliversMessages() throws Exception {
        // Login started the push work: the bind result's channel id went up as the device token.
        String token = StubServer.last("/push/token").param("deviceToken");
        assertTrue(token, token.matches("\\d+"));

        // In the foreground a message goes straight to the engine.
        push("Event starts", "{\"event\":1}");
        Engine.Call call = Engine.last("EventHandlerProxy.onRemoteMessage");
        assertEquals("Event starts", call.arg(0));
        assertEquals("{\"event\":1}", call.arg(1));

        // In the background: a notification and a stored row; its tap opens the game, which
        // reads the row on resume.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(bull.getPackageName(), 1, new String[]{bull.getPackageName()});
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) bull.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        push("Your ship is back", null);
        assertEquals(1, new LCMDBHelper(bull).selectAll().size());
        Notification notification = shadowOf((NotificationManager) bull.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Engine.reset();
        Launch.controller.pause().newIntent(tap).resume();
        Launch.settle();
        call = Engine.last("EventHandlerProxy.onRemoteMessage");
        assertEquals("Your ship is back", call.arg(0));
        assertEquals("{}", call.arg(1));
        assertTrue(new LCMDBHelper(bull).selectAll().isEmpty());
    }
}
