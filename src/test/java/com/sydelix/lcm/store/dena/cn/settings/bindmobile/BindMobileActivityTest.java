/*
 * Tests binding and changing the account's mobile number. The bind test reaches BindMobileActivity
 * from the account screen. It checks local number validation, the send request and its type, the
 * countdown state, a refused wrong code, and the UserInfo returned on success. The modify test
 * opens ModifyMobileActivity with the old number and confirms using a code sent to that number. It
 * checks a local mismatch check and a server refusal for a number held elsewhere before the change
 * succeeds.
 */
package com.sydelix.lcm.store.dena.cn.settings.bindmobile;

import static com.sydelix.lcm.store.dena.cn.settings.Screens.login;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.open;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.started;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.string;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.tap;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.tapItem;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.text;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.toast;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.type;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.view;
import static com.sydelix.lcm.store.dena.cn.settings.accountinfo.AccountInfoActivityTest.openAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.sydelix.lcm.store.dena.cn.settings.UserInfo;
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
public class BindMobileActivityTest {

    @Test
    public void bindsTheMobileWithTheCodeSent() throws Exception {
        BULL bull = Launch.bull();
        AccountServer.Account account = login(bull);
        // A password is set so the phone item opens the bind screen; without one it opens
        // set-password.
        account.pwd = "abc123";
        AccountInfoActivity screen = openAccount(bull);
        tapItem(screen, "phone");
        BindMobileActivity bind = open(started(screen));

        // A seven-digit number is refused locally, with no request awaited.
        type(bind, "id_settings_bind_mobile_phone_number_et", "1390000");
        tap(bind, "id_settings_bind_mobile_send_ll");
        assertEquals(string(bind, "settings_bind_mobile_error_invalid_mobile"), toast());
        type(bind, "id_settings_bind_mobile_phone_number_et", "13900000001");
        // An eleven-digit number is sent, and the code request carries type "1".
        tap(bind, "id_settings_bind_mobile_send_ll", "/cn/account/verifycode");
        assertEquals("1", StubServer.last("/cn/account/verifycode").param("type"));
        String code = StoreServer.code("13900000001");
        assertNotNull(code);
        assertEquals(string(bind, "dena_store_cn_common_send_verify_msg_success"), toast());
        // the 60 s countdown: the send label hidden, the remaining seconds shown, sending disabled
        LinearLayout send = (LinearLayout) view(bind, "id_settings_bind_mobile_send_ll");
        assertEquals(View.GONE, send.getChildAt(0).getVisibility());
        // Matches "(50)" through "(59)" rather than one exact value, leaving room for time that
        // passes after the send.
        assertTrue(text(bind, "id_settings_bind_mobile_remain_tv").matches("\\(5\\d\\)"));
        assertFalse(send.isEnabled());

        // Chooses a code that cannot match the issued one, so the server refuses it.
        type(bind, "id_settings_bind_mobile_verify_code_et", code.equals("000000") ? "000001" : "000000");
        tap(bind, "id_settings_bind_mobile_confirm_btn", "/cn/user/bind/phone");
        assertEquals(string(bind, "dena_store_cn_common_error_invalid_verify_code"), toast());
        type(bind, "id_settings_bind_mobile_verify_code_et", code);
        tap(bind, "id_settings_bind_mobile_confirm_btn", "/cn/user/bind/phone");

        assertEquals("13900000001", account.phone);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The result intent carries a serialized UserInfo holding the new number.
        assertEquals("13900000001", ((UserInfo) shadowOf(bind).getResultIntent().getSerializableExtra("userInfo")).getPhoneNo());
    }

    @Test
    public void modifyConfirmsWithTheCodeSentToTheOldNumber() throws Exception {
        BULL bull = Launch.bull();
        AccountServer.Account account = login(bull);
        account.pwd = "abc123";
        // The account's own number and another account's number, which is used for the refusal
        // below.
        account.phone = "13900000002";
        AccountServer.account("token-other").phone = "13900000004";
        // The modify screen takes the current number from the "phoneNumber" extra.
        ModifyMobileActivity modify = open(new Intent(bull, ModifyMobileActivity.class).putExtra("phoneNumber", account.phone));
        assertEquals("13900000002", text(modify, "id_settings_modify_mobile_old_tv"));

        // The code is sent to the old number, which the stub store records under that number.
        tap(modify, "id_settings_modify_mobile_send_ll", "/cn/account/verifycode");
        String code = StoreServer.code("13900000002");
        assertNotNull(code);
        type(modify, "id_settings_modify_mobile_verify_code_et", code);
        type(modify, "id_settings_modify_mobile_new_et", "13900000003");
        type(modify, "id_settings_modify_mobile_new_again_et", "13900000005");
        // The two new numbers differ, and the screen refuses them without a request.
        tap(modify, "id_settings_modify_mobile_confirm_btn");
        assertEquals(string(modify, "settings_modify_mobile_error_different_two_mobile"), toast());
        type(modify, "id_settings_modify_mobile_new_et", "13900000004");
        type(modify, "id_settings_modify_mobile_new_again_et", "13900000004");
        // The number held by the other account is refused by the server.
        tap(modify, "id_settings_modify_mobile_confirm_btn", "/cn/user/bind/phone");
        assertEquals(string(modify, "settings_bind_mobile_error_bind_to_another_account"), toast());

        type(modify, "id_settings_modify_mobile_new_et", "13900000003");
        type(modify, "id_settings_modify_mobile_new_again_et", "13900000003");
        tap(modify, "id_settings_modify_mobile_confirm_btn", "/cn/user/bind/phone");
        // The successful change sends type "10" on the bind request.
        assertEquals("10", StubServer.last("/cn/user/bind/phone").param("type"));
        assertEquals("13900000003", account.phone);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
    }
}
