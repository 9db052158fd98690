/*
 * Runs a real-name verification started from the account screen and then shows its stored result.
 * The authentication form is started for result. After the form submits, its result is handed back
 * to the account screen. That triggers a new user-info load, after which the item's label and the
 * display screen reflect the verification.
 */
package com.sydelix.lcm.store.dena.cn.settings.realname;

import static com.sydelix.lcm.store.dena.cn.settings.Screens.await;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.count;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.itemLabel;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.login;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.open;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.started;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.string;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.tapItem;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.text;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.type;
import static com.sydelix.lcm.store.dena.cn.settings.accountinfo.AccountInfoActivityTest.openAccount;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydelix.lcm.store.dena.cn.realname.RealNameAuthenticationActivity;
import com.sydelix.lcm.store.dena.cn.realname.RealNameAuthenticationActivityTest;
import com.sydelix.lcm.store.dena.cn.settings.accountinfo.AccountInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.AccountServer;
import host.Launch;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class RealNameInfoDisplayAcitivityTest {

    @Test
    public void showsTheMaskedCredentialOfAVerificationMadeFromTheAccountScreen() throws Exception {
        BULL bull = Launch.bull();
        AccountServer.Account account = login(bull);
        // Sets the account's real-name type on the stub server. The display intent below must
        // carry this value.
        account.realNameType = 2;
        AccountInfoActivity screen = openAccount(bull);
        assertEquals(string(screen, "settings_account_info_real_name_no_auth"), itemLabel(screen, "realname"));

        tapItem(screen, "realname");
        // The form is started for result, so it is read with getNextStartedActivityForResult
        // rather than started.
        ShadowActivity.IntentForResult auth = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RealNameAuthenticationActivity.class.getName(), auth.intent.getComponent().getClassName());
        RealNameAuthenticationActivity form = open(auth.intent);
        type(form, "dena_store_cn_real_name_name_et", "李四");
        type(form, "dena_store_cn_real_name_id_et", "11010519491231002X");
        // The form is submitted through the helper shared with the authentication test.
        RealNameAuthenticationActivityTest.submit(form);
        // The count is taken before the result is delivered, so the await catches the user-info
        // reload the result triggers.
        int before = count("/cn/user/info");
        shadowOf(screen).receiveResult(auth.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        await("/cn/user/info", before);
        assertEquals(string(screen, "settings_account_info_real_name_authed"), itemLabel(screen, "realname"));

        tapItem(screen, "realname");
        Intent display = started(screen);
        assertEquals(2, display.getIntExtra("realNameType", -1));
        RealNameInfoDisplayAcitivity shown = open(display);
        assertEquals("李四", text(shown, "dena_store_cn_real_name_name_tv"));
        // The 18-character ID keeps its first 10 and last 2 characters and masks the 6 between:
        // "1101051949" + "******" + "2X".
        assertEquals("1101051949******2X", text(shown, "dena_store_cn_real_name_id_tv"));
    }
}
