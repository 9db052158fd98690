/*
 * Tests the email screens: changing a bound address and binding a new one. The change test reaches
 * ModifyEmailActivity through the account screen. It sends a code to the old address, reads the
 * code the stub store issued, and then hands the result back to the account screen. The bind tests
 * open BindEmailActivity directly. They check that input is validated locally before any request,
 * and that the server refuses an address bound to another account.
 */
package com.sydelix.lcm.store.dena.cn.settings.bindemail;

import static com.sydelix.lcm.store.dena.cn.settings.Screens.itemLabel;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.login;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.open;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.started;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.string;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.tap;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.tapItem;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.text;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.toast;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.type;
import static com.sydelix.lcm.store.dena.cn.settings.accountinfo.AccountInfoActivityTest.openAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sydelix.lcm.store.dena.cn.settings.accountinfo.AccountInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AccountServer;
import host.Launch;
import host.StoreServer;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class ModifyEmailActivityTest {

    @Test
    public void changesTheEmailWithTheCodeSentToTheOldAddress() throws Exception {
        BULL bull = Launch.bull();
        AccountServer.Account account = login(bull);
        // The account gets a password and an email, and the stub store gets matching credentials
        // for that address.
        account.pwd = "abc123";
        account.email = "old1@example.cn";
        StoreServer.account("old1@example.cn", "abc123");
        AccountInfoActivity screen = openAccount(bull);
        // The email item's label shows the bound address.
        assertEquals("old1@example.cn", itemLabel(screen, "email"));
        // With an address bound, the item opens the modify screen. The intent is kept so the
        // result can be returned later.
        tapItem(screen, "email");
        Intent intent = started(screen);
        ModifyEmailActivity modify = open(intent);
        assertEquals("old1@example.cn", text(modify, "id_settings_modify_email_old_tv"));

        // The code goes to the old address, and StoreServer.code reads back the code issued for
        // it.
        tap(modify, "id_settings_modify_email_send_ll", "/cn/account/verifyemail");
        String code = StoreServer.code("old1@example.cn");
        assertNotNull(code);
        type(modify, "id_settings_modify_email_new_et", "new1@example.cn");
        type(modify, "id_settings_modify_email_new_again_et", "new1@example.cn");
        // Picks a six-digit code that must differ from the real one: "000001" if the real code is
        // "000000", otherwise "000000".
        type(modify, "id_settings_modify_email_verify_code_et", code.equals("000000") ? "000001" : "000000");
        tap(modify, "id_settings_modify_email_confirm_btn", "/cn/user/bind/email");
        assertEquals(string(modify, "dena_store_cn_common_error_invalid_verify_code"), toast());
        type(modify, "id_settings_modify_email_verify_code_et", code);
        tap(modify, "id_settings_modify_email_confirm_btn", "/cn/user/bind/email");

        assertEquals("new1@example.cn", account.email);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // Hands the modify screen's result to the account screen as a real return would, so the
        // label refreshes from the result intent.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("new1@example.cn", itemLabel(screen, "email"));
    }

    @Test
    public void bindChecksTheAddressAndTheCodeBeforeAnyRequest() throws Exception {
        BULL bull = Launch.bull();
        // login returns the account, and its password is set inline.
        login(bull).pwd = "abc123";
        BindEmailActivity bind = open(new Intent(bull, BindEmailActivity.class));
        // A baseline of the requests made so far. The final check shows every refusal below was
        // made without a request.
        int requests = StubServer.requests().size();

        type(bind, "id_settings_bind_email_email_et", "not-an-address");
        // No request path is given, so no request is awaited; the malformed address is refused
        // locally.
        tap(bind, "id_settings_bind_email_send_ll");
        assertEquals(string(bind, "settings_bind_email_error_invalid_email"), toast());
        type(bind, "id_settings_bind_email_verify_code_et", "12345");
        // With both address and code invalid, the address message appears, so the address is
        // checked first.
        tap(bind, "id_settings_bind_email_confirm_btn");
        assertEquals(string(bind, "settings_bind_email_error_invalid_email"), toast());
        type(bind, "id_settings_bind_email_email_et", "me2@example.cn");
        // A valid address with a five-digit code fails on the code.
        tap(bind, "id_settings_bind_email_confirm_btn");
        assertEquals(string(bind, "settings_bind_email_error_invalid_code"), toast());
        assertEquals(requests, StubServer.requests().size());
    }

    @Test
    public void bindsAFreeAddressWithItsCodeAndRefusesOneHeldElsewhere() throws Exception {
        BULL bull = Launch.bull();
        // Another session's account already holds this address, which makes the send refuse it.
        AccountServer.account("other-token").email = "held@example.cn";
        AccountServer.Account account = login(bull);
        account.pwd = "abc123";
        BindEmailActivity bind = open(new Intent(bull, BindEmailActivity.class));

        type(bind, "id_settings_bind_email_email_et", "held@example.cn");
        tap(bind, "id_settings_bind_email_send_ll", "/cn/account/verifyemail");
        assertEquals(string(bind, "settings_bind_email_error_bind_to_another_account"), toast());

        // A fresh bind screen is used for the second attempt.
        bind = open(new Intent(bull, BindEmailActivity.class));
        type(bind, "id_settings_bind_email_email_et", "free@example.cn");
        tap(bind, "id_settings_bind_email_send_ll", "/cn/account/verifyemail");
        // The code the stub store issued for the free address.
        type(bind, "id_settings_bind_email_verify_code_et", StoreServer.code("free@example.cn"));
        tap(bind, "id_settings_bind_email_confirm_btn", "/cn/user/bind/email");
        assertEquals("free@example.cn", account.email);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
    }
}
