/*
 * Tests setting a first password from the account screen and changing an existing one. The set
 * test enters through the password item and checks the local confirm check and the stored
 * password. It also checks the UserInfo level bit in the result and the item's relabel after the
 * result is returned. The modify test opens ModifyPasswordActivity directly. It walks through two
 * local refusals and one server refusal before the change succeeds.
 */
package com.sydelix.lcm.store.dena.cn.settings.setpassword;

import static com.sydelix.lcm.store.dena.cn.settings.Screens.itemLabel;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.login;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.open;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.started;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.string;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.tap;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.tapItem;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.toast;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.type;
import static com.sydelix.lcm.store.dena.cn.settings.accountinfo.AccountInfoActivityTest.openAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sydelix.lcm.store.dena.cn.settings.UserInfo;
import com.sydelix.lcm.store.dena.cn.settings.accountinfo.AccountInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AccountServer;
import host.Launch;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    @Test
    public void setsThePasswordAndTheAccountScreenShowsIt() throws Exception {
        BULL bull = Launch.bull();
        AccountServer.Account account = login(bull);
        AccountInfoActivity screen = openAccount(bull);
        // With no password, the item offers to set one.
        assertEquals(string(screen, "settings_account_info_set_password"), itemLabel(screen, "password"));

        tapItem(screen, "password");
        Intent intent = started(screen);
        SetPasswordActivity set = open(intent);
        type(set, "id_settings_set_pwd_input_et", "abc123");
        type(set, "id_settings_set_pwd_confirm_et", "abc124");
        // Mismatched entries are refused locally, and no request is awaited.
        tap(set, "id_settings_set_pwd_confirm_btn");
        assertEquals(string(set, "settings_set_pwd_error_not_equal"), toast());
        type(set, "id_settings_set_pwd_confirm_et", "abc123");
        tap(set, "id_settings_set_pwd_confirm_btn", "/cn/user/password");

        assertEquals("abc123", account.pwd);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        Intent result = shadowOf(set).getResultIntent();
        // Only the lowest bit of the returned level is checked, and it must be set once a password
        // exists.
        assertEquals(1, ((UserInfo) result.getSerializableExtra("userInfo")).getLevel() & 1);
        // After the result comes back, the item offers to modify the password instead.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals(string(screen, "settings_account_info_modify_password"), itemLabel(screen, "password"));
    }

    @Test
    public void modifyChecksTheFieldsAndTheOldPassword() throws Exception {
        BULL bull = Launch.bull();
        AccountServer.Account account = login(bull);
        account.pwd = "abc123";
        ModifyPasswordActivity modify = open(new Intent(bull, ModifyPasswordActivity.class));

        type(modify, "id_settings_modify_pwd_old_et", "abc123");
        type(modify, "id_settings_modify_pwd_new_et", "123456");
        type(modify, "id_settings_modify_pwd_confirm_et", "123456");
        // The new password "123456" is refused locally with the invalid-password message.
        tap(modify, "id_settings_modify_pwd_confirm_btn");
        assertEquals(string(modify, "settings_modify_pwd_error_invalid_pwd"), toast());
        type(modify, "id_settings_modify_pwd_new_et", "abc123");
        type(modify, "id_settings_modify_pwd_confirm_et", "abc123");
        // A new password equal to the old one is refused locally as a duplicate.
        tap(modify, "id_settings_modify_pwd_confirm_btn");
        assertEquals(string(modify, "settings_modify_pwd_error_duplicate_pwd"), toast());

        type(modify, "id_settings_modify_pwd_old_et", "xyz789");
        type(modify, "id_settings_modify_pwd_new_et", "new_pw1");
        type(modify, "id_settings_modify_pwd_confirm_et", "new_pw1");
        // A wrong old password reaches the server and is refused there.
        tap(modify, "id_settings_modify_pwd_confirm_btn", "/cn/user/password");
        assertEquals(string(modify, "settings_modify_pwd_error_wrong_old_pwd"), toast());
        assertEquals("abc123", account.pwd);
        // The screen stays open after the refusal, so the user can retry.
        assertFalse(modify.isFinishing());

        type(modify, "id_settings_modify_pwd_old_et", "abc123");
        // Only the old field is retyped; the new fields still hold "new_pw1".
        tap(modify, "id_settings_modify_pwd_confirm_btn", "/cn/user/password");
        assertEquals("new_pw1", account.pwd);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
    }
}
