package com.sydelix.lcm.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import host.Launch;
import host.StoreServer;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class StoreLoginTest {

    BULL bull;
    StoreProvider store;
    String extension, credential, error;

    @Before
    public void start() throws Exception {
        long t = System.currentTimeMillis();
        bull = Launch.bull();
        System.out.println("TIMING bull " + (System.currentTimeMillis() - t));
        Map<String, String> storeInfo = new HashMap<>();
        storeInfo.put("apiProvider", "dena");
        storeInfo.put("storeType", "dena");
        store = StoreProvider.getInstance(bull, storeInfo, new JSONObject().put("domain", "lcm").put("isMigration", false).toString());
        store.onCreate(bull);
    }

    /** Asks for the credential as LCMSDK does. */
    void login() {
        store.getStoreCredential(bull, new StoreProvider.OnGetCredential() {
            @Override
            public void onGetToken(String ext, String cred) {
                extension = ext;
                credential = cred;
            }

            @Override
            public void onError(int code, String msg) {
                error = code + " " + msg;
            }
        });
        long t = System.currentTimeMillis();
        Launch.settle();
        System.out.println("TIMING login " + (System.currentTimeMillis() - t));
    }

    static PackageInfo wechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        return info;
    }

    View view(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(bull.getResources().getIdentifier(name, "id", bull.getPackageName()));
    }

    static String label(View button) {
        return ((TextView) button.findViewById(button.getResources().getIdentifier("dena_store_cn_auth_login_button_text", "id", button.getContext().getPackageName()))).getText().toString();
    }

    @Test
    public void pickerShowsTheInitMethodsByPriorityFourToARowWithMore() {
        shadowOf(bull.getPackageManager()).installPackage(wechat());
        StoreServer.methods("wechat", 5, "mobile", 2, "pwd", 1, "oneClick", 3, "pwd#2", 4);
        login();
        assertNotNull(StubServer.last("/cn/init"));
        ViewGroup row = (ViewGroup) view("dena_store_cn_login_layout");
        assertEquals(4, row.getChildCount());
        assertEquals("Account", label(row.getChildAt(0)));
        assertEquals("Mobile", label(row.getChildAt(1)));
        assertEquals("Quick", label(row.getChildAt(2)));
        assertEquals("Account", label(row.getChildAt(3)));
        ViewGroup more = (ViewGroup) view("dena_store_cn_login_more_layout");
        assertEquals(1, ((ViewGroup) more.getChildAt(0)).getChildCount());
        assertEquals("WeChat", label(((ViewGroup) more.getChildAt(0)).getChildAt(0)));
        assertEquals(View.GONE, more.getVisibility());
        TextView toggle = (TextView) view("dena_store_cn_login_type_more");
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("Hide", toggle.getText().toString());
        assertNull(credential);
    }
}
