/*
 * Server stand-in: the LCM bank (bundles, orders, notify, recovery, balance) and the store's
 * payment server (order, pay ways, purchase info, notify). Billing is a stand-in: no payment is
 * ever confirmed, so both notify routes answer unpaid, unless a test sets `paid` (only code under
 * src/test does). Orders live in memory; each notify must name an order this server created.
 */
package host;

import com.sydelix.lcm.net.http.LCMJsonObjectRequest;

import host.StubServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class BankServer {

    /** Set by tests alone: the payment provider confirms the orders the client reports paid. */
    public static volatile boolean paid;

    private static final Map<String, JSONObject> bundles = new LinkedHashMap<>();
    private static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private static final Map<String, JSONObject> storeOrders = new LinkedHashMap<>();
    private static int paidBalance;
    private static int freeBalance;

    static void install() {
        bundle("cn.gem.60", "60 gems", "A pouch of gems", "tier1", 60, "¥6", 6.0);
        bundle("cn.gem.300", "300 gems", "A chest of gems", "tier5", 300, "¥30", 30.0);
        bank("/bank/bundles", r -> {
            JSONArray list = new JSONArray();
            bundles.values().forEach(list::put);
            return Reply.json(200, new JSONObject().put("bundles", list));
        });
        bank("/bank/order/create", BankServer::createOrder);
        bank("/bank/order/notify", BankServer::notifyOrder);
        bank("/bank/order/recovery", BankServer::recovery);
        bank("/bank/balance", r -> Reply.json(200, balance().put("currency", "CNY").put("isShowBalance", true)));
        StubServer.route("/cn/payment/order/create", BankServer::createStoreOrder);
        StubServer.route("/cn/payment/payway", r -> Reply.json(200, new JSONObject().put("payway", new JSONArray()
                .put(new JSONObject().put("type", 1).put("name", "AliPay").put("subtype", 0).put("priority", 1).put("params", new JSONObject()))
                .put(new JSONObject().put("type", 2).put("name", "WeChat").put("subtype", 0).put("priority", 2).put("params", new JSONObject())))));
        StubServer.route("/cn/payment/purchaseinfo", BankServer::purchaseInfo);
        StubServer.route("/cn/payment/order/notify", BankServer::notifyStoreOrder);
    }

    /** The bank answers only a client that holds an LCM access token. */
    private static void bank(String path, StubServer.Handler handler) {
        StubServer.route(path, r -> r.header(LCMJsonObjectRequest.ACCESS_TOKEN_HEADER) == null
                ? error(401, "no access token") : handler.handle(r));
    }

    private static void bundle(String sku, String name, String desc, String tier, int value, String display, double price) {
        try {
            bundles.put(sku, new JSONObject().put("sku", sku).put("itemName", name).put("bundleDesc", desc).put("priceTier", tier)
                    .put("value", value).put("displayPrice", display).put("price", price).put("currency", "CNY"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JSONObject balance() throws Exception {
        return new JSONObject().put("paidBalance", paidBalance).put("freeBalance", freeBalance);
    }

    private static Reply error(int status, String message) throws Exception {
        return Reply.json(status, new JSONObject().put("message", message));
    }

    private static synchronized Reply createOrder(StubServer.Request r) throws Exception {
        JSONObject bundle = bundles.get(r.param("sku"));
        if (bundle == null) {
            return error(404, "unknown sku " + r.param("sku"));
        }
        String id = "LCM" + (orders.size() + 1);
        orders.put(id, new JSONObject().put("sku", r.param("sku")).put("memo", r.param("memo")).put("status", "created"));
        return Reply.json(200, new JSONObject().put("transactionId", id).put("pollTimes", 2).put("pollInterval", 1)
                .put("lidWhite", 0).put("purchaseInfo", new JSONObject().put("sku", bundle.get("sku")).put("value", bundle.get("value"))));
    }

    /**
     * Status: the client's digit (0 success, 1 failure, 2 cancel), then 200 paid or 201 not paid.
     * A success is paid only once the payment provider confirms it, which the stand-in never does.
     */
    private static synchronized Reply notifyOrder(StubServer.Request r) throws Exception {
        JSONObject order = orders.get(r.param("transactionId"));
        if (order == null) {
            return error(404, "unknown order " + r.param("transactionId"));
        }
        String client = r.param("status");
        if ("0".equals(client) && paid && !"paid".equals(order.getString("status"))) {
            order.put("status", "paid");
            paidBalance += bundles.get(order.getString("sku")).getInt("value");
        }
        String status = client + ("paid".equals(order.getString("status")) ? "200" : "201");
        return Reply.json(200, balance().put("status", status).put("memo", order.optString("memo")));
    }

    /** Each entry naming an order of this server is checked again; the others are refused. */
    private static synchronized Reply recovery(StubServer.Request r) throws Exception {
        JSONArray list = r.json().optJSONArray("recoveryList");
        int known = 0;
        for (int i = 0; list != null && i < list.length(); i++) {
            known += orders.containsKey(list.getJSONObject(i).optString("transactionId")) ? 1 : 0;
        }
        int total = list == null ? 0 : list.length();
        return Reply.json(200, new JSONObject().put("status", known == total ? "0" : "1")
                .put("message", known + " of " + total + " orders checked, none paid"));
    }

    private static synchronized Reply createStoreOrder(StubServer.Request r) throws Exception {
        String lcmOrder = r.param("cp_orderid");
        if (!orders.containsKey(lcmOrder)) {
            return error(404, "unknown order " + lcmOrder);
        }
        String id = "D" + (storeOrders.size() + 1);
        storeOrders.put(id, new JSONObject().put("cp_orderid", lcmOrder).put("amount", r.param("cp_amount")));
        return Reply.json(200, new JSONObject().put("transactionId", id));
    }

    /** The signed order of the channel: AliPay's order string, or WeChat's prepay fields. */
    private static synchronized Reply purchaseInfo(StubServer.Request r) throws Exception {
        String id = r.param("transactionId");
        JSONObject order = storeOrders.get(id);
        if (order == null) {
            return error(404, "unknown order " + id);
        }
        if ("1".equals(r.param("type"))) {
            String info = "out_trade_no=" + id + "&total_amount=" + order.getString("amount");
            return Reply.json(200, new JSONObject().put("orderInfo", info + "&sign=" + md5(info)));
        }
        String nonce = md5(id + System.nanoTime()).substring(0, 16);
        return Reply.json(200, new JSONObject().put("appid", "wx0000000000000000").put("partnerid", "1000000000").put("prepayid", "wx" + id)
                .put("noncestr", nonce).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay")
                .put("sign", md5(id + nonce)));
    }

    /**
     * Status: 1 canceled or 10 failed as the client reports; a reported success is 2 only once
     * the provider confirms it, else 20 (the provider's order query found no payment).
     */
    private static synchronized Reply notifyStoreOrder(StubServer.Request r) throws Exception {
        if (!storeOrders.containsKey(r.param("transactionId"))) {
            return error(404, "unknown order " + r.param("transactionId"));
        }
        String client = r.param("status");
        int status = "1".equals(client) ? 1 : "2".equals(client) ? (paid ? 2 : 20) : 10;
        return Reply.json(200, new JSONObject().put("status", status));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
