/*
 * Robolectric tests of the WeChat account path: WechatSocialProvider registers itself with the
 * application under "wechat", reports error 704 with a toast when no WeChat app is installed, and
 * answers a sent request through WXEntryActivity.onResp into the OnGetSocialAccount callback. A
 * sent request is simulated by writing SPWeChatUtil's static fields through reflection before each
 * response. Each callback appends "ok <userId>;" or "error <code>;" to one StringBuilder, so a
 * single string comparison checks both the answers and their order.
 */
package com.sydelix.lcm.socialprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sydelix.g13002003.denacn.wxapi.WXEntryActivity;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.socialprovider.wechat.OnGetSocialAccount;
import com.sydelix.lcm.socialprovider.wechat.SPWeChatUtil;
import com.sydelix.lcm.socialprovider.wechat.WechatSocialProvider;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import host.Launch;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class SocialProviderTest {

    /**
     * JUnit makes a new test object for each test, so this log starts empty in every one.
     */
    private final StringBuilder answers = new StringBuilder();

    private final OnGetSocialAccount callback = new OnGetSocialAccount() {
        @Override
        public void onGetSocialAccountSuccess(JSONObject result) {
            // optString yields "" when the result has no userId, which would show as "ok ;".
            answers.append("ok ").append(result.optString("userId")).append(';');
        }

        @Override
        public void onGetSocialAccountError(int errorCode, String errorMsg) {
            answers.append("error ").append(errorCode).append(';');
        }
    };

    /** What SPWeChatUtil holds once its auth request went out to the WeChat app. */
    private static void requestSent(OnGetSocialAccount callback) throws Exception {
        // Both fields are static, so set(null, ...) writes the class state that onResp reads. The
        // Object cast lets the two branches of the conditional share one type.
        for (String name : new String[]{"isFromHere", "mOnGetSocialAccount"}) {
            Field field = SPWeChatUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("isFromHere") ? (Object) true : callback);
        }
    }

    private static SendAuth.Resp resp(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void weChatLinkAnswersThroughTheProviderAndTheEntryActivity() throws Exception {
        BULL bull = Launch.bull();
        WechatSocialProvider provider = new WechatSocialProvider(bull);
        // Registered, so the SDK's lifecycle forwards reach it.
        assertSame(provider, ((LCMApplication) bull.getApplication()).getAllSocialProviders().get("wechat"));

        // No WeChat app on the device: its own error path.
        provider.getSocialAccount(bull, "wx5f3c2a1b0d9e8f7a", callback);
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals("error 704;", answers.toString());

        // WeChat answers a sent request into the entry activity: the code is the account.
        requestSent(callback);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        // With ERR_OK the response's code arrives as the userId and is appended after the earlier
        // 704 error.
        entry.onResp(resp(BaseResp.ErrCode.ERR_OK, "auth-code-1"));
        assertEquals("error 704;ok auth-code-1;", answers.toString());
    }

    @Test
    public void answersWithoutACallbackAreConsumedAndCancelsKeepTheirCodes() throws Exception {
        Launch.bull();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        requestSent(callback);
        // Each response is preceded by requestSent, so each one finds the sent state and the
        // callback in place.
        entry.onResp(resp(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        requestSent(callback);
        entry.onResp(resp(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        // Cancel and denial reach the callback with the SDK's own codes, -2 and -4, not mapped to
        // other values.
        assertEquals("error -2;error -4;", answers.toString());

        requestSent(null);
        // With no callback, doWXLink still returns true for the cancel, and the getter then gives
        // null.
        assertEquals(true, SPWeChatUtil.doWXLink(resp(BaseResp.ErrCode.ERR_USER_CANCEL, null), entry));
        assertNull(SPWeChatUtil.getInstance(entry).getOnGetSocialAccount());
    }
}
