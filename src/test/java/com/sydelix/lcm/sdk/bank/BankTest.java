/*
 * Robolectric tests for the bank flow the engine drives through LcmAdapter: bundle lists, sandbox
 * and store purchases, server confirmation, recovery of kept purchases, the balance, and the
 * WeChat pay entry screen. Before each test, logIn gives the application sandbox mode, the dev CN
 * host, a dena store map and an access token, and starts TrackManager. The buy helper lists
 * bundles and then purchases, returning the sandbox dialog. The storePicker helper turns sandbox
 * off and opens the store's PaymentPickerActivity instead. Results are read from Engine-recorded
 * callbacks and StubServer requests, and BankServer.paid is reset after each test.
 */
package com.sydelix.lcm.sdk.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sydelix.g13002003.denacn.R;
import com.sydelix.lcm.store.StoreProvider;
import com.sydelix.g13002003.denacn.wxapi.WXPayEntryActivity;
import com.sydelix.lcm.store.dena.cn.payment.DenaCnPaymentProvider;
import com.sydelix.lcm.store.dena.cn.payment.ui.PaymentPickerActivity;
import com.sydelix.lcm.store.dena.cn.payment.wechat.WeChatProvider;
import com.tencent.mm.opensdk.modelpay.PayResp;

import com.sydelix.cpp.lcm.proxy.LcmAdapter;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.CNHostConfig;
import com.sydelix.lcm.common.PreferencesUtils;
import com.sydelix.lcm.sdk.HostConfig;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.track.TrackManager;

import org.json.JSONObject;
import org.junit.After;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.BankServer;
import host.Engine;
import host.Launch;
import host.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BankTest {

    private LCMApplication app;

    @Before
    public void logIn() {
        // All settings go on the launched activity's application, so each test starts from a
        // sandbox CN dev setup with a token already present.
        app = (LCMApplication) Launch.bull().getApplication();
        app.setSandbox(true);
        HostConfig.setInstance(new CNHostConfig(true, "dev"));
        Map<String, String> store = new HashMap<>();
        store.put("apiProvider", "dena");
        store.put("storeType", "dena");
        app.setStoreInfoMap(store);
        app.setAccessToken("token");
        // TrackManager is pointed at the configured domain, so purchase tracks reach the stub
        // server.
        TrackManager.init(Launch.controller.get(), HostConfig.getInstance().getDomain(), "7");
    }

    @After
    public void unpay() {
        BankServer.paid = false;
    }

    /** The engine lists the bundles, then buys one; the sandbox dialog stands for the store. */
    private AlertDialog buy(String sku) {
        // The list is awaited before purchasing. anUnknownSkuIsRefused shows that a sku not in it
        // sends no order.
        LcmAdapter.getVCBundleList();
        Engine.await("VCBundleCallbackProxy.onComplete", 10000);
        LcmAdapter.purchase(sku, "memo-1");
        Launch.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aSandboxSuccessThatTheServerConfirmsFillsTheWallet() {
        BankServer.paid = true;
        AlertDialog dialog = buy("cn.gem.60");
        // The sandbox dialog lists outcomes: item 0 is Success and item 2 is Cancel.
        assertEquals("Success", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Cancel", dialog.getListView().getAdapter().getItem(2));
        shadowOf(dialog).clickOnItem(0);
        // Callback arguments: 0 is the wallet, 1 a map holding orderId, 2 the memo given to
        // purchase, and 3 the error or null.
        Engine.Call call = Engine.await("PurchaseCallbackProxy.onComplete", 10000);
        Wallet wallet = (Wallet) call.arg(0);
        assertEquals(60, wallet.getPaidBalance());
        assertEquals("CNY", wallet.getCurrency());
        assertEquals("memo-1", call.arg(2));
        assertNull(call.arg(3));
        // The orderId the engine receives is the transactionId sent in the bank notify request.
        String order = StubServer.last("/bank/order/notify").param("transactionId");
        assertEquals(order, ((Map<?, ?>) call.arg(1)).get("orderId"));
    }

    @Test
    public void aNotifyWithoutAStatusIsReportedAsUnknown() throws Exception {
        AlertDialog dialog = buy("cn.gem.60");
        // A 200 reply that has balances but no status field is reported as result unknown, not as
        // success.
        StubServer.Handler notify = StubServer.route("/bank/order/notify",
                r -> StubServer.Reply.json(200, new JSONObject().put("paidBalance", 0).put("freeBalance", 0)));
        try {
            shadowOf(dialog).clickOnItem(0);
            Engine.Call call = Engine.await("PurchaseCallbackProxy.onComplete", 10000);
            assertNotNull("the purchase callback", call);
            assertEquals(LCMError.ErrorType.BANK_PURCHASE_RESULT_UNKNOWN, ((LCMError) call.arg(3)).getErrorType());
        } finally {
            StubServer.route("/bank/order/notify", notify);
        }
    }

    @Test
    public void anUnpaidSuccessIsPolledThenKeptForRecovery() throws Exception {
        AlertDialog dialog = buy("cn.gem.300");
        // Requests are counted from here, so only the notifies of this purchase are counted.
        int before = StubServer.requests().size();
        shadowOf(dialog).clickOnItem(0);
        Engine.Call call = Engine.await("PurchaseCallbackProxy.onComplete", 10000);
        LCMError error = (LCMError) call.arg(3);
        assertNull(call.arg(0));
        assertEquals(LCMError.ErrorType.BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_UNKNOWN, error.getErrorType());
        long notifies = StubServer.requests().subList(before, StubServer.requests().size()).stream()
                .filter(r -> r.path.equals("/bank/order/notify")).count();
        // With BankServer.paid left false, the notify is sent twice. The purchase is then reported
        // as a success with the server order unknown, and no wallet is given.
        assertEquals(2, notifies);
        // The unconfirmed purchase is kept as JSON under SP_NOTIFY_ERROR_PURCHASES with the same
        // transactionId, for later recovery.
        String kept = new PreferencesUtils(app).getCommonStringSet(PreferencesUtils.SP_NOTIFY_ERROR_PURCHASES).iterator().next();
        String order = StubServer.last("/bank/order/notify").param("transactionId");
        assertEquals(order, new JSONObject(kept).optString("transactionId"));
        String tracks = "";
        // Polls up to 50 times, 100 ms apart, joining every track body until the L-notify track
        // for this order has been sent. Both the create-order and the notify tracks must carry the
        // order id.
        for (int i = 0; i < 50 && !tracks.contains("\"L-notify\",\"transactionId\":\"" + order); i++) {
            Engine.idle(100);
            tracks = StubServer.requests().stream().filter(r -> r.path.equals("/bank/order/track"))
                    .map(r -> r.body).reduce("", String::concat);
        }
        assertTrue(tracks, tracks.contains("\"L-createOrder\",\"transactionId\":\"" + order)
                && tracks.contains("\"L-notify\",\"transactionId\":\"" + order));
    }

    /** The real purchase: the store's order, its pay ways and the picker the store opens. */
    private PaymentPickerActivity storePicker(String sku) throws Exception {
        // With sandbox off, StoreProvider is set up for the current activity with a JSON config
        // holding the domain. purchase then starts the picker, which is built here from the
        // started intent.
        app.setSandbox(false);
        StoreProvider.getInstance(Launch.controller.get(), app.getStoreInfoMap(),
                new JSONObject().put("domain", HostConfig.getInstance().getDomain()).toString());
        LcmAdapter.getVCBundleList();
        Engine.await("VCBundleCallbackProxy.onComplete", 10000);
        LcmAdapter.purchase(sku, "memo-2");
        Launch.settle();
        Intent intent = shadowOf(Launch.controller.get()).getNextStartedActivity();
        return Robolectric.buildActivity(PaymentPickerActivity.class, intent).setup().get();
    }

    @Test
    public void aStorePurchaseWithoutWeChatFails() throws Exception {
        PaymentPickerActivity picker = storePicker("cn.gem.300");
        // The picker shows the store amount, 30 for this bundle, and offers AliPay.
        assertEquals("30", ((TextView) picker.findViewById(R.id.dena_store_cn_payment_amount_tv)).getText().toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.alipay).getVisibility());
        // Choosing WeChat where it is not installed shows a toast and finishes the picker. It
        // sends the store notify with status 10 and reports failure with code 1201.
        picker.findViewById(R.id.wechat).performClick();
        Engine.Call call = Engine.await("PurchaseCallbackProxy.onComplete", 15000);
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        StubServer.Request notify = StubServer.last("/cn/payment/order/notify");
        assertEquals("10", notify.param("status"));
        // The store's cp_orderid and the bank notify's transactionId are the same order id.
        assertEquals(StubServer.last("/cn/payment/order/create").param("cp_orderid"),
                StubServer.last("/bank/order/notify").param("transactionId"));
        assertEquals(LCMError.ErrorType.BANK_PURCHASE_FAILURE, ((LCMError) call.arg(3)).getErrorType());
        assertEquals(1201, ((LCMError) call.arg(3)).getErrorCode());
    }

    @Test
    public void anAliPayThatTheSdkCannotCompleteFailsForItsOrder() throws Exception {
        PaymentPickerActivity picker = storePicker("cn.gem.60");
        // The AliPay payment does not complete here. The failure still reaches the bank notify for
        // the same order, and the store notify for the transaction given by purchaseinfo.
        picker.findViewById(R.id.alipay).performClick();
        Engine.Call call = Engine.await("PurchaseCallbackProxy.onComplete", 15000);
        String order = StubServer.last("/cn/payment/order/create").param("cp_orderid");
        assertEquals(order, StubServer.last("/bank/order/notify").param("transactionId"));
        assertEquals(StubServer.last("/cn/payment/purchaseinfo").param("transactionId"),
                StubServer.last("/cn/payment/order/notify").param("transactionId"));
        assertEquals(LCMError.ErrorType.BANK_PURCHASE_FAILURE, ((LCMError) call.arg(3)).getErrorType());
    }

    @Test
    public void keptPurchasesAreSentToRecovery() throws Exception {
        // Runs a full init and waits for onInitComplete, then applies the logIn setup again on top
        // of it.
        LcmAdapter.init();
        assertNotNull(Engine.awaitAny("EventHandlerProxy.onInitComplete", 10000));
        logIn();
        shadowOf(buy("cn.gem.60")).clickOnItem(0);
        Engine.await("PurchaseCallbackProxy.onComplete", 10000);
        PreferencesUtils prefs = new PreferencesUtils(app);
        // With BankServer.paid false, the sandbox success is kept, and the stored entry is exactly
        // a JSON object holding only the transactionId.
        String kept = "{\"transactionId\":\"" + StubServer.last("/bank/order/notify").param("transactionId") + "\"}";
        assertTrue(prefs.getCommonStringSet(PreferencesUtils.SP_NOTIFY_ERROR_PURCHASES).contains(kept));
        // recover sends the kept entries as recoveryList, after which the kept set is either
        // absent or empty.
        LCMSDK.recover(Launch.controller.get(), Arrays.asList(new VCBundle("cn.gem.60", "", "", "", 60, "", 6, "CNY")));
        Launch.settle();
        assertEquals(kept, StubServer.last("/bank/order/recovery").json().getJSONArray("recoveryList").get(0).toString());
        assertTrue(prefs.getCommonStringSet(PreferencesUtils.SP_NOTIFY_ERROR_PURCHASES) == null
                || prefs.getCommonStringSet(PreferencesUtils.SP_NOTIFY_ERROR_PURCHASES).isEmpty());
    }

    @Test
    public void anUnknownSkuIsRefused() {
        int before = StubServer.requests().size();
        buy("cn.gem.unknown");
        assertTrue(StubServer.requests().subList(before, StubServer.requests().size()).stream()
                .noneMatch(r -> r.path.equals("/bank/order/create")));
        // Nor does any purchase callback arrive within one second.
        assertNull(Engine.await("PurchaseCallbackProxy.onComplete", 1000));
    }

    @Test
    public void reportsTheBalance() {
        LcmAdapter.getCurrentBalance();
        Wallet wallet = (Wallet) Engine.await("WalletCallbackProxy.onComplete", 10000).arg(0);
        assertEquals(0, wallet.getFreeBalance());
        LcmAdapter.isShowBalance();
        // isShowBalance answers through the second callback argument.
        assertEquals(true, Engine.await("OnShowBalanceCallbackProxy.onComplete", 10000).arg(1));
    }

    @Test
    public void listsTheServersBundles() {
        LcmAdapter.getVCBundleList();
        Engine.Call call = Engine.await("VCBundleCallbackProxy.onComplete", 10000);
        assertNotNull(call);
        List<?> bundles = (List<?>) call.arg(0);
        // The stub server offers two bundles, cn.gem.60 first, with no error.
        assertEquals(2, bundles.size());
        assertEquals("cn.gem.60", ((VCBundle) bundles.get(0)).getSku());
        assertNull(call.arg(1));
    }

    /** A store notify reply of status 0 (the order only created), or one with no status, is no confirmed payment. */
    @Test
    public void aStoreOrderThatTheServerDoesNotConfirmFails() throws Exception {
        // A one-element array lets the route lambda read the reply each loop pass sets. Each pass
        // opens a new picker and must end in failure.
        final String[] answer = new String[1];
        StubServer.Handler notify = StubServer.route("/cn/payment/order/notify",
                r -> StubServer.Reply.json(200, new JSONObject(answer[0])));
        try {
            for (String reply : new String[] {"{\"status\":0}", "{}"}) {
                answer[0] = reply;
                storePicker("cn.gem.60").findViewById(R.id.alipay).performClick();
                Engine.Call call = Engine.await("PurchaseCallbackProxy.onComplete", 15000);
                assertEquals(reply, LCMError.ErrorType.BANK_PURCHASE_FAILURE, ((LCMError) call.arg(3)).getErrorType());
            }
        } finally {
            StubServer.route("/cn/payment/order/notify", notify);
        }
    }

    /** WeChat's pay result, delivered again to the entry screen, reaches the latest purchase; the screen then closes. */
    @Test
    public void aWeChatPayResultReachesTheLatestPurchase() {
        final List<String> got = new ArrayList<>();
        // The listener is replaced after the entry screen is set up, and only the replacement,
        // second, receives the result.
        WeChatProvider.mOnPurchase = purchase("first", got);
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        WeChatProvider.mOnPurchase = purchase("second", got);
        // A new intent is delivered before onResp, as when WeChat returns to a screen that is
        // already open.
        entry.newIntent(new Intent());
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        entry.get().onResp(resp);
        assertEquals(Arrays.asList("second"), got);
        assertTrue(entry.get().isFinishing());
    }

    /**
     * Records the listener's name on success, or its name and error code on error, so the test can
     * tell which listener was called.
     */
    private static DenaCnPaymentProvider.OnPurchase purchase(final String name, final List<String> got) {
        return new DenaCnPaymentProvider.OnPurchase() {
            @Override
            public void onComplete(JSONObject result) {
                got.add(name);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                got.add(name + " " + errorCode);
            }
        };
    }
}
