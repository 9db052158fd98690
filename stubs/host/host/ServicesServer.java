/*
 * Server stand-in: the SDK services' routes on the LCM hosts: the FAQ (/rest/faq/info), the
 * customer-service chat (/rest/cs/message/list and /send, per access token; staff answer each
 * message), and the update file (/update/<name>.apk, with Range, whose MD5 forceUpdate() gives).
 */
package host;

import com.sydelix.lcm.net.http.LCMJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import host.StubServer.Reply;
import host.StubServer.Request;

public class ServicesServer {

    /** The FAQ: category → question/answer pairs, in order. */
    static final String[][] FAQ = {
            {"Account", "How do I bind my phone?", "Open the account screen and choose Bind phone."},
            {"Account", "I forgot my password", "Use Forgot password on the login screen."},
            {"Payment", "My purchase did not arrive", "Restart the game; it is delivered at the next login."},
    };

    /** The chat of each access token. */
    static final Map<String, List<JSONObject>> chats = new ConcurrentHashMap<>();

    /** The update file: 300 KB of fixed pseudo-random bytes. */
    public static final byte[] APK = new byte[300 * 1024 + 123];

    static {
        new Random(7).nextBytes(APK);
    }

    static void install() {
        StubServer.route("/rest/faq/info", ServicesServer::faq);
        StubServer.route("/rest/cs/message/list", ServicesServer::messages);
        StubServer.route("/rest/cs/message/send", ServicesServer::send);
        StubServer.route("/update/", ServicesServer::file);
    }

    /** Makes init offer the update file (for the start's call steps). */
    public static void offerUpdate(boolean canSkip) throws Exception {
        LcmServer.forceUpdate = forceUpdate("lcm-sand-cn-dev.example", canSkip);
    }

    /** The init answer's forceUpdate for the update file on the given host. */
    public static JSONObject forceUpdate(String host, boolean canSkip) throws Exception {
        return new JSONObject().put("targetAppVersion", "2.0.0").put("downloadUrl", "https://" + host + "/update/app-2.0.0.apk")
                .put("canSkip", canSkip).put("urlType", 0).put("fileMd5", md5(APK)).put("description", "Version 2.0.0")
                .put("patchUrl", "").put("patchMd5", "");
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b));
        }
        return md5.toString();
    }

    static Reply faq(Request request) throws Exception {
        JSONArray categories = new JSONArray();
        JSONObject category = null;
        for (String[] row : FAQ) {
            if (category == null || !category.getString("name").equals(row[0])) {
                category = new JSONObject().put("name", row[0]).put("faqs", new JSONArray());
                categories.put(category);
            }
            category.getJSONArray("faqs").put(new JSONObject().put("question", row[1]).put("answer", row[2]));
        }
        return Reply.json(200, new JSONObject().put("categories", categories));
    }

    private static List<JSONObject> chat(Request request) {
        String token = request.header(LCMJsonObjectRequest.ACCESS_TOKEN_HEADER);
        return token == null ? null : chats.computeIfAbsent(token, t -> new CopyOnWriteArrayList<>());
    }

    /** The last -number messages of the caller's chat. */
    static Reply messages(Request request) throws Exception {
        List<JSONObject> chat = chat(request);
        if (chat == null) {
            return Reply.json(401, new JSONObject().put("message", "no access token"));
        }
        int number = -Integer.parseInt(request.param("number"));
        JSONArray messages = new JSONArray();
        for (JSONObject m : chat.subList(Math.max(0, chat.size() - number), chat.size())) {
            messages.put(m);
        }
        return Reply.json(200, new JSONObject().put("messages", messages));
    }

    /** Keeps the user's message and the staff's answer quoting it. */
    static Reply send(Request request) throws Exception {
        List<JSONObject> chat = chat(request);
        String content = request.param("content");
        if (chat == null || content == null || content.isEmpty()) {
            return Reply.json(400, new JSONObject().put("message", "no access token or content"));
        }
        long now = System.currentTimeMillis() / 1000;
        chat.add(new JSONObject().put("adminId", 0).put("content", content).put("time", now));
        chat.add(new JSONObject().put("adminId", 1).put("content", "Received: " + content).put("time", now));
        return Reply.json(200, new JSONObject().put("count", chat.size()));
    }

    /** The update file, whole or from the Range start. */
    static Reply file(Request request) {
        String range = request.header("Range");
        int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (start >= APK.length) {
            return new Reply(416, "application/octet-stream", new byte[0]).header("Content-Range", "bytes */" + APK.length);
        }
        byte[] part = java.util.Arrays.copyOfRange(APK, start, APK.length);
        Reply reply = new Reply(range == null ? 200 : 206, "application/vnd.android.package-archive", part);
        return range == null ? reply : reply.header("Content-Range", "bytes " + start + "-" + (APK.length - 1) + "/" + APK.length);
    }
}
