/*
 * Server stand-in: the store's menubar list, POST /cn/menubar/info {"bundleId"}. Each app
 * (bundleId) keeps its own button list in memory; an app first seen gets the account and
 * customer-service screens and a notice page on the host it asked (/cn/menubar/notice, served
 * here), then keeps what it was given.
 */
package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MenubarServer {
    private static final Map<String, JSONArray> lists = new ConcurrentHashMap<>();

    static void install() {
        StubServer.route("/cn/menubar/info", request -> {
            String bundleId = request.param("bundleId");
            if (!"POST".equals(request.method) || bundleId == null || bundleId.isEmpty()) {
                return StubServer.Reply.json(400, new JSONObject().put("message", "POST bundleId required"));
            }
            JSONArray list = lists.computeIfAbsent(bundleId, id -> new JSONArray()
                    .put(button(3, "native", "com.dena.lcm.customer_service", "Service",
                            "dena_store_menubar_button_customer_service_icon"))
                    .put(button(1, "web", "https://" + request.host + "/cn/menubar/notice", "Notice",
                            "icon"))
                    .put(button(2, "native", "com.dena.lcm.account", "Account",
                            "dena_store_menubar_button_account_icon")));
            return StubServer.Reply.json(200, new JSONObject().put("menubar_button_list", list));
        });
        // The notice page of the first-seen list, for the app that opens it (bundleId).
        StubServer.route("/cn/menubar/notice", request -> new StubServer.Reply(200, "text/html; charset=utf-8",
                ("<html><body><h3>Notice</h3><p>" + request.param("bundleId") + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
    }

    /** Sets an app's button list (in any order: the app sorts it by priority). */
    public static void set(String bundleId, JSONArray list) {
        lists.put(bundleId, list);
    }

    /** One button; icon is a drawable name of the app or an image url. */
    public static JSONObject button(int priority, String type, String content, String description, String icon) {
        return new JSONObject(Map.of("priority", priority, "type", type, "content", content,
                "description", description, "icon_url", icon));
    }
}
