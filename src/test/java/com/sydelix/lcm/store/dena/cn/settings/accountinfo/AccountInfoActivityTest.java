/*
 * Drives the account settings screen end to end against stub servers. openAccount opens the screen
 * the way the SDK does and waits for its user-info request, and the other settings tests reuse it.
 * Each test logs in, sets the account fields on the stub account server before the screen loads,
 * and then checks what the screen shows and what it sends. The first test covers display and
 * nickname editing. The second covers the phone item without a password and the logout flow.
 */
package com.sydelix.lcm.store.dena.cn.settings.accountinfo;

import static com.sydelix.lcm.store.dena.cn.settings.Screens.await;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.count;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.login;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.open;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.started;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.store;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.string;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.tap;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.tapItem;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.text;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.toast;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.type;
import static com.sydelix.lcm.store.dena.cn.settings.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ImageView;

import com.sydelix.lcm.store.StoreProvider;
import com.sydelix.lcm.store.dena.cn.settings.setpassword.SetPasswordActivity;
import com.sydelix.lcm.store.dena.cn.utils.VolleyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AccountServer;
import host.Launch;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {

    /** Opens the account screen as LCMSDK does (additional function 0: the action com.dena.lcm.account). */
    public static AccountInfoActivity openAccount(BULL bull) throws Exception {
        // Additional function 0 makes the store start the account screen, and started then returns
        // that intent.
        store(bull).additionalFunction(bull, 0);
        // The count is taken before the screen starts, so the await below waits for a request
        // beyond it: the screen's own user-info load rather than one already made.
        int before = count("/cn/user/info");
        // open builds the activity from the intent the store started, so the screen sees the same
        // extras a real launch would.
        AccountInfoActivity screen = open(started(bull));
        await("/cn/user/info", before);
        return screen;
    }

    @Test
    public void loadsTheAccountAndEditsTheNickname() throws Exception {
        // The account fields are set on the stub server after login and before the screen opens,
        // so they arrive in the screen's user-info reply.
        BULL bull = Launch.bull();
        AccountServer.Account account = login(bull);
        account.nickName = "Hero";
        account.phone = "13800138000";
        AccountInfoActivity screen = openAccount(bull);

        // Checks that the screen's data came from its own user-info request.
        assertEquals("/cn/user/info", StubServer.last("/cn/user/info").path);
        assertEquals(String.valueOf(account.userId), text(screen, "account_info_uid"));
        assertEquals("Hero", text(screen, "account_info_nickname"));
        // phone bound, no password: level type 1 (low), level 2
        assertEquals(string(screen, "settings_account_info_safety_level_type_0"), text(screen, "account_info_safety_level_txt"));
        // With a phone bound and no password, the safety image's drawable level is expected to be
        // 1.
        assertEquals(1, ((ImageView) view(screen, "account_info_safety_level_image")).getDrawable().getLevel());
        GridView grid = (GridView) view(screen, "account_fun_gridview");
        List<String> ids = new ArrayList<>();
        // Each adapter item is a map, and its "id" entry names the function. For this account the
        // grid holds four entries in the order password, phone, email, logout.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add((String) ((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("id"));
        }
        assertEquals("[password, phone, email, logout]", ids.toString());

        // Tapping the nickname puts it into edit mode before text is typed.
        tap(screen, "account_info_nickname");
        type(screen, "account_info_nickname", "GM Hero");
        // Tapping the root view commits the edit, and the helper waits for the nickname request to
        // complete.
        tap(screen, "account_info_rootview", "/cn/user/nickname");
        // The stub server refuses "GM Hero" with the sensitive-words message, and the stored
        // nickname stays "Hero".
        assertEquals(string(screen, "settings_account_nickname_sensitive_words"), toast());
        assertEquals("Hero", account.nickName);
        type(screen, "account_info_nickname", "Hero2");
        tap(screen, "account_info_rootview", "/cn/user/nickname");
        assertEquals(string(screen, "settings_account_nickname_modify_success"), toast());
        assertEquals("Hero2", account.nickName);
        // After a successful change the field stops taking focus until it is tapped again.
        assertFalse(view(screen, "account_info_nickname").isFocusable());
    }

    @Test
    public void phoneAsksForAPasswordFirstAndLogoutLogsOut() throws Exception {
        BULL bull = Launch.bull();
        // No password is set, which decides where the phone item leads.
        login(bull);
        final List<String> loggedOut = new ArrayList<>();
        // The listener records each extra it receives, so the check below also counts the calls.
        store(bull).setOnLogoutListener(bull, new StoreProvider.OnLogoutListener() {
            @Override
            public void onLogout(String extra) {
                loggedOut.add(String.valueOf(extra));
            }
        });
        AccountInfoActivity screen = openAccount(bull);

        // With no password, the phone item opens set-password with a toast instead of a binding
        // screen.
        tapItem(screen, "phone");
        assertEquals(SetPasswordActivity.class.getName(), started(screen).getComponent().getClassName());
        assertEquals(string(screen, "settings_account_setpassword_first"), toast());

        tapItem(screen, "logout");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the logout dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the logout work run before anything is checked.
        Launch.settle();
        // "[null]" means exactly one call with a null extra, because String.valueOf(Object) turns
        // null into "null".
        assertEquals("[null]", loggedOut.toString());
        // Logging out also clears the stored access token.
        assertNull(VolleyManager.getInstance(bull).getAccessToken());
        assertTrue(screen.isFinishing());
    }
}
