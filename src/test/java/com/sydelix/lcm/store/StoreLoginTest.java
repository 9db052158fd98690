/*
 * Robolectric tests that drive the CN store's login dialogs end to end against a stub server. Each
 * test starts a fresh BULL, clears the stored SSO token, and builds the StoreProvider with the
 * dena configuration before calling onCreate. login() asks for a credential the way LCMSDK does
 * and records the answer in extension, credential or error. The helpers find views by resource
 * name in the topmost showing dialog, type or tap, and then settle, so server replies and dialog
 * changes land before the asserts. The tests cover the method picker, each login method, SSO
 * reuse, password reset, logout, quit and input checks.
 */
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
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnPreferencesUtil;

import host.Launch;
import host.StoreServer;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class StoreLoginTest {

    BULL bull;
    StoreProvider store;
    /**
     * Set only by the login() callback; they stay null until an answer arrives, so
     * assertNull(credential) means no login finished.
     */
    String extension, credential, error;

    @Before
    public void start() throws Exception {
        bull = Launch.bull();
        // the store's preferences outlive a test: no SSO token is stored at the start
        DenaStoreCnPreferencesUtil.getInstanse(bull).removeCommon("sso_token_dena_store_cn");
        Map<String, String> storeInfo = new HashMap<>();
        storeInfo.put("apiProvider", "dena");
        storeInfo.put("storeType", "dena");
        // The third argument is the JSON string {"domain":"lcm","isMigration":false};
        // Screens.store makes the same call.
        store = StoreProvider.getInstance(bull, storeInfo, new JSONObject().put("domain", "lcm").put("isMigration", false).toString());
        // onCreate is called once here, before any test calls login().
        store.onCreate(bull);
    }

    /** Asks for the credential as LCMSDK does. */
    void login() {
        store.getStoreCredential(bull, new StoreProvider.OnGetCredential() {
            @Override
            public void onGetToken(String ext, String cred) {
                // ext and cred are kept as received; loggedInFrom and the tests parse both as
                // JSON.
                extension = ext;
                credential = cred;
            }

            @Override
            public void onError(int code, String msg) {
                // An error is kept as "code msg"; loggedInFrom requires it to stay null.
                error = code + " " + msg;
            }
        });
        // Settling runs the queued request and UI work, so the picker or an SSO answer is in place
        // when login() returns.
        Launch.settle();
    }

    /**
     * Installing this package makes the picker offer WeChat, yet picking WeChat still brings the
     * "WeChat is not installed" toast in these tests.
     */
    static PackageInfo wechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        return info;
    }

    /** Taps a login method of the picker by its label. */
    void pick(String label) {
        // Only the first row is searched, and the first button with an exactly equal label is
        // clicked, so with two "Account" entries the earlier one wins.
        ViewGroup row = (ViewGroup) view("dena_store_cn_login_layout");
        for (int i = 0; i < row.getChildCount(); i++) {
            if (label.equals(label(row.getChildAt(i)))) {
                row.getChildAt(i).performClick();
                Launch.settle();
                return;
            }
        }
        // Labels that sit only in the hidden more row are not found here and end in this error.
        throw new AssertionError("no " + label + " button");
    }

    /**
     * setText does not settle because typing sends no request; the tap that follows settles.
     */
    void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Every tap settles, so a toast or new dialog caused by the click can be asserted right after.
     */
    void tap(String id) {
        view(id).performClick();
        Launch.settle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The credential the store server saw last, and the one LCMSDK gets. */
    static JSONObject sent() throws Exception {
        // The login request's "credential" field holds a JSON string, so it is parsed a second
        // time. The account test parses its inner "credential" string a third time.
        return new JSONObject(StubServer.last("/cn/account/login").json().getString("credential"));
    }

    void loggedInFrom(String from) throws Exception {
        // A successful login needs no error, the extension's "from" equal to the method,
        // loginMethod DENA_A_CN, an openId beginning with "cn" and an all-digit mid.
        assertNull(error);
        assertEquals(from, new JSONObject(extension).getString("from"));
        JSONObject cred = new JSONObject(credential);
        assertEquals("DENA_A_CN", cred.getString("loginMethod"));
        assertTrue(cred.getJSONObject("credential").getString("openId").startsWith("cn"));
        // \\d+ needs at least one digit, so an empty mid fails.
        assertTrue(cred.getJSONObject("credential").getString("mid").matches("\\d+"));
    }

    /** The view with this id in the topmost showing dialog that has one. */
    View view(String name) {
        // Ids are looked up by name at run time because the test knows only the resource names.
        int id = bull.getResources().getIdentifier(name, "id", bull.getPackageName());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walking from the last shown dialog back and skipping dismissed ones returns the view
        // from the newest showing dialog. It returns null when none has the view, which the
        // casting callers turn into an exception.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    static String label(View button) {
        // A button's label is the text of its dena_store_cn_auth_login_button_text child.
        return ((TextView) button.findViewById(button.getResources().getIdentifier("dena_store_cn_auth_login_button_text", "id", button.getContext().getPackageName()))).getText().toString();
    }

    @Test
    public void pickerShowsTheInitMethodsByPriorityFourToARowWithMore() {
        shadowOf(bull.getPackageManager()).installPackage(wechat());
        // Ordered by the given numbers: pwd 1 "Account", mobile 2 "Mobile", oneClick 3 "Quick" and
        // pwd#2 4 "Account" fill the row of four, and wechat 5 goes to the more row.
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
        // The more row starts hidden behind a visible toggle; one click shows it and relabels the
        // toggle "Hide".
        assertEquals(View.GONE, more.getVisibility());
        TextView toggle = (TextView) view("dena_store_cn_login_type_more");
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("Hide", toggle.getText().toString());
        // Showing the picker reports no credential.
        assertNull(credential);
    }

    @Test
    public void oneClickLogin() throws Exception {
        login();
        pick("Quick");
        loggedInFrom("oneClick");
        assertEquals("oneClick", sent().getString("loginMethod"));
        // Besides the credential, the login body carries a capability object with a bundleId.
        assertNotNull(StubServer.last("/cn/account/login").json().getJSONObject("capability").getString("bundleId"));
    }

    @Test
    public void accountLogin() throws Exception {
        // StoreServer.account registers the account that the stub server accepts.
        StoreServer.account("13800138000", "secret1");
        login();
        pick("Account");
        type("account_login_dialog_account_edit_text", "+8613800138000");
        type("account_login_dialog_password_edit_text", "secret1");
        tap("account_login_dialog_login_button");
        loggedInFrom("pwd");
        // The typed +86 prefix is gone from the account the server receives. The password login's
        // own data sits in one more nested credential string.
        assertEquals("13800138000", new JSONObject(sent().getString("credential")).getString("account"));
    }

    @Test
    public void mobileLogin() throws Exception {
        login();
        pick("Mobile");
        type("dena_store_cn_auth_mobile_id_mobile_et", "13900139000");
        tap("dena_store_cn_auth_mobile_id_verification_obtain_tv");
        // Obtaining a code sends the typed number as the phone parameter; StoreServer.code then
        // returns the code issued for it.
        assertEquals("13900139000", StubServer.last("/cn/account/verifycode").param("phone"));
        assertEquals("Verification code sent", toast());
        type("dena_store_cn_auth_mobile_id_verification_et", StoreServer.code("13900139000"));
        tap("dena_store_cn_auth_mobile_id_login_tv");
        loggedInFrom("mobile");
        assertEquals("mobile", sent().getString("loginMethod"));
    }

    @Test
    public void wechatLoginWithoutWechatShowsTheToastAndThePickerAgain() {
        shadowOf(bull.getPackageManager()).installPackage(wechat());
        login();
        Dialog picker = ShadowDialog.getLatestDialog();
        pick("WeChat");
        assertEquals("WeChat is not installed", toast());
        // After the toast, a new dialog, not the first picker, is showing and holds the picker row
        // again, with no credential reported.
        assertTrue(ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(view("dena_store_cn_login_layout"));
        assertNull(credential);
    }

    @Test
    public void ssoLoginWithTheStoredToken() throws Exception {
        login();
        pick("Quick");
        // The quick login stores the SSO token that the second login() uses.
        String openId = new JSONObject(credential).getJSONObject("credential").getString("openId");
        Dialog picker = ShadowDialog.getLatestDialog();
        login();
        loggedInFrom("sso");
        assertEquals("sso", sent().getString("loginMethod"));
        assertEquals(openId, new JSONObject(credential).getJSONObject("credential").getString("openId"));
        // The second login() needs no tap: it logs in from "sso" with the same openId, and no new
        // dialog appears because the latest is still the picker.
        assertTrue(ShadowDialog.getLatestDialog() == picker);
    }

    @Test
    public void forgotPasswordByPhoneThenLoginWithTheNewOne() throws Exception {
        StoreServer.account("13700137000", "oldpass1");
        login();
        pick("Account");
        tap("account_login_dialog_forget_password_text_view");
        type("dena_store_cn_auth_forgot_password_id_account_et1", "13700137000");
        tap("dena_store_cn_auth_forgot_password_id_verification_obtain_tv");
        // A password-reset code request carries type 4.
        assertEquals("4", StubServer.last("/cn/account/verifycode").param("type"));
        type("dena_store_cn_auth_forgot_password_id_verification_et1", StoreServer.code("13700137000"));
        type("dena_store_cn_auth_forgot_password_id_new_password_et", "newpass2");
        type("dena_store_cn_auth_forgot_password_id_new_password_again_et", "newpass2");
        tap("dena_store_cn_auth_forgot_password_id_submit_tv");
        assertEquals("Password reset", toast());
        // The reset request's account is sent with 86 in front, though the number was typed
        // without it.
        assertEquals("8613700137000", StubServer.last("/cn/user/password/reset").param("account"));
        // After the reset the account login fields are showing again, so the new password is tried
        // right away.
        type("account_login_dialog_account_edit_text", "13700137000");
        type("account_login_dialog_password_edit_text", "newpass2");
        tap("account_login_dialog_login_button");
        loggedInFrom("pwd");
    }

    @Test
    public void logoutRemovesTheTokensAndCallsTheListener() {
        // The "not called" marker tells a missing call apart from a call with a null extra.
        final String[] loggedOut = {"not called"};
        store.setOnLogoutListener(bull, new StoreProvider.OnLogoutListener() {
            @Override
            public void onLogout(String extra) {
                loggedOut[0] = extra;
            }
        });
        login();
        pick("Quick");
        assertTrue(DenaStoreCnPreferencesUtil.getInstanse(bull).getCommonString("sso_token_dena_store_cn").length() > 0);
        store.logout(bull);
        // logout calls the listener with a null extra and clears the SSO token, so the default ""
        // comes back.
        assertNull(loggedOut[0]);
        assertEquals("", DenaStoreCnPreferencesUtil.getInstanse(bull).getCommonString("sso_token_dena_store_cn", ""));
        Dialog before = ShadowDialog.getLatestDialog();
        login();
        // With the token gone, login() opens a new picker dialog instead of logging in by SSO.
        assertTrue(ShadowDialog.getLatestDialog() != before);
        assertNotNull(view("dena_store_cn_login_layout"));
    }

    @Test
    public void quitDialogOkCompletes() {
        final String[] quit = {"not called"};
        store.quit(bull, new StoreProvider.OnQuitListener() {
            @Override
            public void onQuitComplete(String extra) {
                quit[0] = extra;
            }
        });
        Launch.settle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.settle();
        assertNull(quit[0]);
        // The positive button completes the quit with a null extra and dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    static long requests(String path) {
        // Counts every logged request to that path; the input tests compare counts to prove that a
        // refusal sent nothing.
        return StubServer.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void accountLoginRefusesEmptyFieldsAndBadAccountsBeforeAnyRequestAndMapsServerErrors() throws Exception {
        StoreServer.account("alice@example.com", "secret3");
        login();
        pick("Account");
        long before = requests("/cn/account/login");
        // The checks run in this order: empty account, then empty password, then account format.
        // So "12345abc" is refused as a bad account only once a password is present.
        tap("account_login_dialog_login_button");
        assertEquals("Enter your account", toast());
        type("account_login_dialog_account_edit_text", "12345abc");
        tap("account_login_dialog_login_button");
        assertEquals("Enter your password", toast());
        type("account_login_dialog_password_edit_text", "secret3");
        tap("account_login_dialog_login_button");
        assertEquals("Enter a valid mobile number or e-mail", toast());
        // None of the three refusals reached the server.
        assertEquals(before, requests("/cn/account/login"));
        type("account_login_dialog_account_edit_text", "bob@example.com");
        tap("account_login_dialog_login_button");
        // Unknown accounts and wrong passwords get their own messages, and the login button is
        // enabled again afterwards.
        assertEquals("Account not found", toast());
        type("account_login_dialog_account_edit_text", "alice@example.com");
        type("account_login_dialog_password_edit_text", "wrong1");
        tap("account_login_dialog_login_button");
        assertEquals("Wrong account or password", toast());
        assertTrue(view("account_login_dialog_login_button").isEnabled());
        assertNull(credential);
        type("account_login_dialog_password_edit_text", "secret3");
        tap("account_login_dialog_login_button");
        loggedInFrom("pwd");
    }

    @Test
    public void mobileLoginNeedsElevenDigitsAndASixCharacterCode() throws Exception {
        login();
        pick("Mobile");
        // Ten digits are refused before any request, so no code is issued for that number.
        type("dena_store_cn_auth_mobile_id_mobile_et", "1390013900");
        tap("dena_store_cn_auth_mobile_id_verification_obtain_tv");
        assertEquals("Enter an 11-digit mobile number", toast());
        assertNull(StoreServer.code("1390013900"));
        type("dena_store_cn_auth_mobile_id_mobile_et", "13500135000");
        tap("dena_store_cn_auth_mobile_id_verification_obtain_tv");
        long before = requests("/cn/account/login");
        type("dena_store_cn_auth_mobile_id_verification_et", "12345");
        tap("dena_store_cn_auth_mobile_id_login_tv");
        // A five-character code is refused without a login request.
        assertEquals("The code has 6 characters", toast());
        assertEquals(before, requests("/cn/account/login"));
        String code = StoreServer.code("13500135000");
        // The wrong code is six characters unequal to the real one: "000000", or "111111" if the
        // real code happens to be "000000".
        type("dena_store_cn_auth_mobile_id_verification_et", code.equals("000000") ? "111111" : "000000");
        tap("dena_store_cn_auth_mobile_id_login_tv");
        assertEquals("Wrong verification code", toast());
        assertNull(credential);
    }

    @Test
    public void forgotPasswordRefusesAWrongCodeAndSendsEmailCodes() throws Exception {
        StoreServer.account("carol@example.com", "oldpass3");
        login();
        pick("Account");
        tap("account_login_dialog_forget_password_text_view");
        type("dena_store_cn_auth_forgot_password_id_account_et1", "dave@example.com");
        tap("dena_store_cn_auth_forgot_password_id_verification_obtain_tv");
        // An unknown e-mail is refused with the no-account message.
        assertEquals("No account with this mobile number or e-mail", toast());
        type("dena_store_cn_auth_forgot_password_id_account_et1", "carol@example.com");
        tap("dena_store_cn_auth_forgot_password_id_verification_obtain_tv");
        // For an e-mail account the code goes through /cn/account/verifyemail with an email
        // parameter instead of verifycode.
        assertEquals("carol@example.com", StubServer.last("/cn/account/verifyemail").param("email"));
        String code = StoreServer.code("carol@example.com");
        type("dena_store_cn_auth_forgot_password_id_verification_et1", code.equals("000000") ? "111111" : "000000");
        type("dena_store_cn_auth_forgot_password_id_new_password_et", "newpass3");
        type("dena_store_cn_auth_forgot_password_id_new_password_again_et", "newpass3");
        tap("dena_store_cn_auth_forgot_password_id_submit_tv");
        assertEquals("Wrong verification code", toast());
        // Only the code is retyped; the new password fields keep their values for the second
        // submit.
        type("dena_store_cn_auth_forgot_password_id_verification_et1", code);
        tap("dena_store_cn_auth_forgot_password_id_submit_tv");
        assertEquals("Password reset", toast());
    }

    @Test
    public void aRefusedSsoTokenOpensThePickerAndLaterCallersGetTheInitProvider() throws Exception {
        // A token the stub server does not know is stored before login.
        DenaStoreCnPreferencesUtil.getInstanse(bull).setCommonString("sso_token_dena_store_cn", "1.stale.0");
        login();
        assertEquals("sso", sent().getString("loginMethod"));
        // The refused SSO attempt reports no error to the caller and falls back to the picker.
        assertNull(error);
        assertNotNull(view("dena_store_cn_login_layout"));
        // getInstance hands back the first provider even for an empty map and another config
        // string.
        assertTrue(store == StoreProvider.getInstance(bull, new HashMap<String, String>(), "https://lcm-prod-cn-live.example"));
        final JSONObject[] recovered = {null};
        store.storeRecovery(bull, java.util.Arrays.asList("cn.gem.60"), new StoreProvider.OnStoreRecovery() {
            @Override
            public void onFinish(JSONObject response) {
                recovered[0] = response;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        // storeRecovery answers with an empty JSON object before it returns, since no settle runs
        // before this check.
        assertEquals(0, recovered[0].length());
    }
}
