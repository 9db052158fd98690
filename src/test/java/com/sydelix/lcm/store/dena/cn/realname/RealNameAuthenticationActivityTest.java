/*
 * Robolectric tests of the real-name verification screen, built on the Screens helpers and the
 * stub account and store servers. In the full path, doRealNameAuth starts the screen for a result
 * with request code 600. The test opens it from that intent, fills in mobile, code, name and ID,
 * and confirms. It then hands the screen's result back to onActivityResult, which reaches the
 * listener once. The other tests check input refusals, the result code of closing the screen, and
 * what RealNameInfo reads back after its singleton is reset.
 */
package com.sydelix.lcm.store.dena.cn.realname;

import static com.sydelix.lcm.store.dena.cn.settings.Screens.login;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.open;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.store;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.string;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.tap;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.toast;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.sydelix.lcm.store.StoreProvider;
import com.sydelix.lcm.store.dena.cn.settings.Screens;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.AccountServer;
import host.Launch;
import host.StoreServer;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthenticationActivityTest {
    /**
     * The ID number the stub server accepts in the full path; the refusal test uses a different
     * one.
     */
    static final String ID = "11010519491231002X";

    /** Confirms the dialog the submit button shows; the request is answered. */
    public static void submit(Activity screen) {
        tap(screen, "dena_store_cn_real_name_confirm_btn");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Counted after the confirm tap, so the wait below is for the request sent by the dialog's
        // submit view.
        int before = Screens.count("/cn/user/bind/realname");
        dialog.findViewById(LCMResource.getInstance(screen).getId("id_dena_store_cn_real_name_confirm_dialog_submit_tv")).performClick();
        Screens.await("/cn/user/bind/realname", before);
    }

    @Test
    public void verifiesMobileAndIdAndReportsTheResult() throws Exception {
        BULL bull = Launch.bull();
        AccountServer.Account account = login(bull);
        RealNameInfo info = RealNameInfo.getInstanse(bull);
        // Type 3, no real name yet and no skip make isUserNeedRealNameRegister true.
        info.setRealNameType(3);
        info.setHasRealName(false);
        info.setRealNameCanSkip(false);
        StoreProvider store = store(bull);
        assertTrue(store.isUserNeedRealNameRegister(bull));
        final List<String> results = new ArrayList<>();
        store.doRealNameAuth(bull, new StoreProvider.OnRealNameListener() {
            @Override
            public void onComplete(String result, int errCode, String errMsg) {
                results.add(errCode + " " + result);
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(bull).getNextStartedActivityForResult();
        assertEquals(600, started.requestCode);
        RealNameAuthenticationActivity screen = open(started.intent);

        type(screen, "dena_store_cn_real_name_mobile_et", "13900000011");
        // This tap waits for the verifycode request, so StoreServer.code has the issued code on
        // the next line.
        tap(screen, "dena_store_cn_real_name_mobile_send_code_ll", "/cn/account/verifycode");
        type(screen, "dena_store_cn_real_name_mobile_verify_code_et", StoreServer.code("13900000011"));
        type(screen, "dena_store_cn_real_name_name_et", "张三");
        type(screen, "dena_store_cn_real_name_id_et", ID);
        submit(screen);

        // 6001 is the success result; the stub account now has the real name and the phone from
        // the form.
        assertEquals(6001, shadowOf(screen).getResultCode());
        assertTrue(account.hasRealName);
        assertEquals("13900000011", account.credential.getString("phone"));
        // The result is forwarded by hand with the same request code. The listener then gets "6001
        // {...}" holding "code":200, and no further registration is needed.
        store.onActivityResult(bull, 600, 6001, shadowOf(screen).getResultIntent());
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("6001 {") && results.get(0).contains("\"code\":200"));
        assertFalse(store.isUserNeedRealNameRegister(bull));
    }

    @Test
    public void aWrongIdIsRefusedAndClosingTellsWhetherItCanBeSkipped() throws Exception {
        BULL bull = Launch.bull();
        AccountServer.Account account = login(bull);
        RealNameInfo.getInstanse(bull).setRealNameCanSkip(true);
        RealNameAuthenticationActivity screen = open(new Intent(bull, RealNameAuthenticationActivity.class).putExtra("realNameType", 2));

        type(screen, "dena_store_cn_real_name_name_et", "张三");
        tap(screen, "dena_store_cn_real_name_confirm_btn");
        // A name with no ID number is refused by a toast from the confirm tap itself.
        assertEquals(string(screen, "dena_store_cn_real_name_error_empty_id_number"), toast());
        type(screen, "dena_store_cn_real_name_id_et", "110105194912310021");
        submit(screen);
        assertEquals(string(screen, "dena_store_cn_real_name_auth_error_invalid_id"), toast());
        assertFalse(account.hasRealName);
        // A refused ID leaves the account without a real name and the screen open.
        assertFalse(screen.isFinishing());

        tap(screen, "dena_store_cn_real_name_back_iv");
        // Closing gives 6002 while skipping is allowed and 6003 once it is not.
        assertEquals(6002, shadowOf(screen).getResultCode());
        RealNameInfo.getInstanse(bull).setRealNameCanSkip(false);
        RealNameAuthenticationActivity again = open(new Intent(bull, RealNameAuthenticationActivity.class).putExtra("realNameType", 2));
        tap(again, "dena_store_cn_real_name_back_iv");
        assertEquals(6003, shadowOf(again).getResultCode());
    }

    @Test
    public void storedFieldsAreReadBackAfterARestartOnceTheTypeIsSet() throws Exception {
        BULL bull = Launch.bull();
        Field instance = RealNameInfo.class.getDeclaredField("mInstanse");
        instance.setAccessible(true);
        // Clearing the static mInstanse makes the next getInstanse build a new object, as after a
        // restart; it is cleared again once the values are written.
        instance.set(null, null);
        RealNameInfo info = RealNameInfo.getInstanse(bull);
        info.setHasRealName(true);
        info.setStoreUserId("cn-42");
        info.setRealNameCanSkip(false);
        instance.set(null, null);

        RealNameInfo restarted = RealNameInfo.getInstanse(bull);
        // The stored values are read back after the type is set.
        restarted.setRealNameType(2);
        assertTrue(restarted.getHasRealName());
        assertEquals("cn-42", restarted.getStoreUserId());
        assertFalse(restarted.getRealNameCanSkip());
    }
}
