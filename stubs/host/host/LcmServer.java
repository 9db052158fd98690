/*
 * Server stand-in: the LCM server's routes (the HostConfig hosts, https://lcm-*.example), a plain
 * game server. Each takes the access token from the header LCMJsonObjectRequest names; state is
 * kept in memory: a user made for each store credential (its users), one access token per session
 * (a newer session of the user makes the older one "occupied"), linked social accounts. What the
 * server offers at init (update, agreement, announcements, an activation code, frozen users) is
 * set by the run.
 */
package host;

import com.sydelix.lcm.net.http.LCMJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import host.StubServer.Reply;
import host.StubServer.Request;

public class LcmServer {

    /** The tracks received, in order. */
    static final List<JSONObject> tracks = new CopyOnWriteArrayList<>();

    static void install() {
        StubServer.route("/bank/order/track", LcmServer::track);
        StubServer.route("/auth/init", LcmServer::init);
        StubServer.route("/auth/session/create", LcmServer::createSession);
        StubServer.route("/auth/session/update", r -> session(r, u -> sessionReply(r.header(TOKEN), u)));
        StubServer.route("/auth/user/ids", r -> session(r, LcmServer::userIds));
        StubServer.route("/auth/user/switch", r -> session(r, u -> moveTo(r, u, users.get(Long.parseLong(r.param("userId"))))));
        StubServer.route("/auth/user/reset", r -> session(r, u -> moveTo(r, u, newUser(u.credential, u.storeType))));
        StubServer.route("/auth/social/", r -> session(r, u -> social(r, u)));
        StubServer.route("/auth/announcement", r -> session(r, u -> Reply.json(200, announcement == null ? new JSONObject() : announcement)));
        StubServer.route("/auth/agreement", LcmServer::agreement);
        StubServer.route("/push/token", r -> session(r, u -> Reply.json(200, new JSONObject().put("status", "ok")
                .put("message", "token " + r.param("deviceToken") + " kept for user " + u.id))));
        StubServer.route("/track/", r -> session(r, u -> Reply.json(200, new JSONObject().put("received", r.path))));
    }

    static final String TOKEN = LCMJsonObjectRequest.ACCESS_TOKEN_HEADER;

    /** What init offers: an update (forceUpdate), a before-login announcement, an agreement version. */
    public static JSONObject forceUpdate, beforeLoginAnnouncement, announcement;
    /** The ad providers init offers ({advType, advParams}). */
    public static JSONArray advs = new JSONArray();
    public static int agreementVersion;
    /** The agreement texts by version. */
    public static final Map<Integer, String> agreements = new HashMap<>();
    /** When set, a session is created only with this activation code (else 410). */
    public static String activationCode;
    /** Frozen users: "0" temporarily, else permanently (409). */
    public static final Map<Long, String> frozen = new HashMap<>();
    /** While true every session update fails with 503. */
    public static volatile boolean down;

    public static class User {
        public long id;
        String credential, storeType;
        final Map<String, String> links = new HashMap<>();

        JSONObject json() throws Exception {
            return new JSONObject().put("userId", id).put("nickName", "player" + id)
                    .put("storeAccount", new JSONObject().put("storeUserId", storeUserId(credential)).put("storeType", storeType));
        }
    }

    public static final Map<Long, User> users = new HashMap<>();
    static final Map<String, Long> sessions = new HashMap<>();
    /** The newest token of each user. */
    public static final Map<Long, String> current = new HashMap<>();
    private static long nextId = 1000;

    interface SessionHandler {
        Reply handle(User user) throws Exception;
    }

    public static synchronized Reply init(Request r) throws Exception {
        JSONObject body = r.json();
        return Reply.json(200, new JSONObject().put("productId", "p-" + body.optString("bundleId"))
                .put("storeType", body.optString("storeType", "dena")).put("apiProvider", "dena")
                .put("forceUpdate", forceUpdate).put("advs", advs).put("linkLoadFront", 1)
                .put("agreementVersion", agreementVersion).put("isMigration", 0).put("announcement", beforeLoginAnnouncement));
    }

    static Reply agreement(Request r) throws Exception {
        int version = Integer.parseInt(r.param("agreementVersion"));
        return Reply.json(200, new JSONObject().put("agreementVersion", version).put("agreementContent", agreements.get(version)));
    }

    /** The store user of a store credential: its openId (the store's login answer), else the text. */
    static String storeUserId(String credential) throws Exception {
        JSONObject inner = new JSONObject(credential.startsWith("{") ? credential : "{}").optJSONObject("credential");
        return inner != null && inner.has("openId") ? inner.optString("openId") : credential;
    }

    static synchronized Reply createSession(Request r) throws Exception {
        JSONObject body = r.json();
        String credential = body.optString("credential");
        JSONObject capability = body.optJSONObject("capability");
        if (credential.isEmpty() || capability == null) {
            return Reply.json(400, new JSONObject().put("message", "credential and capability needed"));
        }
        if (activationCode != null && !activationCode.equals(capability.optString("activeCodeM"))) {
            return Reply.json(410, new JSONObject().put("message", new JSONObject().put("err_msg", "activation code needed")
                    .put("layout_json", new JSONObject().put("title", "Activation").put("hint", "code")).toString()));
        }
        User user = null;
        for (User u : users.values()) {
            if (storeUserId(u.credential).equals(storeUserId(credential)) && (user == null || u.id > user.id)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser(credential, capability.optString("storeType"));
        }
        if (frozen.containsKey(user.id)) {
            return Reply.json(409, new JSONObject().put("message", frozen.get(user.id)));
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.id);
        current.put(user.id, token);
        return sessionReply(token, user);
    }

    static User newUser(String credential, String storeType) {
        User user = new User();
        user.id = ++nextId;
        user.credential = credential;
        user.storeType = storeType;
        users.put(user.id, user);
        return user;
    }

    static Reply sessionReply(String token, User user) throws Exception {
        return Reply.json(200, new JSONObject().put("accessToken", token).put("userInfo", user.json()));
    }

    /** Runs the handler for the user of the request's token: 401 without a session, 403 when a newer one took it. */
    static synchronized Reply session(Request r, SessionHandler handler) throws Exception {
        Long id = sessions.get(String.valueOf(r.header(TOKEN)));
        if (r.path.endsWith("/update") && down) {
            return Reply.json(503, new JSONObject().put("message", "down"));
        }
        if (id == null) {
            return Reply.json(401, new JSONObject().put("message", "no session"));
        }
        if (!r.header(TOKEN).equals(current.get(id))) {
            return Reply.json(403, new JSONObject().put("message", "session occupied"));
        }
        if (frozen.containsKey(id)) {
            return Reply.json(409, new JSONObject().put("message", frozen.get(id)));
        }
        return handler.handle(users.get(id));
    }

    static Reply userIds(User user) throws Exception {
        JSONArray list = new JSONArray();
        for (User u : users.values()) {
            if (storeUserId(u.credential).equals(storeUserId(user.credential))) {
                list.put(new JSONObject().put("userId", u.id).put("nickName", "player" + u.id).put("current", u == user));
            }
        }
        return Reply.json(200, new JSONObject().put("users", list));
    }

    /** Moves the session of the request from user to another of the same store account. */
    static Reply moveTo(Request r, User user, User other) throws Exception {
        if (other == null || !storeUserId(other.credential).equals(storeUserId(user.credential))) {
            return Reply.json(404, new JSONObject().put("message", "no such user of this account"));
        }
        String token = UUID.randomUUID().toString();
        sessions.remove(r.header(TOKEN));
        sessions.put(token, other.id);
        current.put(other.id, token);
        return Reply.json(200, new JSONObject().put("oldUser", user.json()).put("newUser", other.json()).put("accessToken", token));
    }

    /** info, link, linkorload, load and unlink of a social account (type, socialId) for the session's user. */
    static Reply social(Request r, User user) throws Exception {
        String operate = r.path.substring(r.path.lastIndexOf('/') + 1);
        JSONObject body = r.json();
        String type = body.optString("type"), socialId = body.optString("socialId");
        if ("info".equals(operate)) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> link : user.links.entrySet()) {
                list.put(new JSONObject().put("type", link.getKey()).put("socialId", link.getValue()));
            }
            return Reply.json(200, new JSONObject().put("socialInfos", list));
        }
        if (type.isEmpty() || socialId.isEmpty() || body.optString("socialToken").isEmpty()) {
            return Reply.json(400, new JSONObject().put("message", "type, socialId and socialToken needed"));
        }
        User owner = null;
        for (User u : users.values()) {
            if (socialId.equals(u.links.get(type))) {
                owner = u;
            }
        }
        JSONObject reply = new JSONObject().put("type", type).put("socialId", socialId);
        if ("unlink".equals(operate)) {
            return Reply.json(200, reply.put("success", user.links.remove(type, socialId)));
        }
        if (owner == null && !"load".equals(operate)) {
            user.links.put(type, socialId);
            return Reply.json(200, reply.put("user", user.json()));
        }
        if (owner == null || "link".equals(operate)) {
            return Reply.json(owner == null ? 404 : 409, new JSONObject().put("message", owner == null ? "not linked" : "linked to another user"));
        }
        String token = r.header(TOKEN);
        sessions.put(token, owner.id);
        current.put(owner.id, token);
        return Reply.json(200, reply.put("user", owner.json()).put("congruentUser", user.json()).put("serialNo", "load-" + owner.id + "-" + user.id));
    }

    /** Forgets the sessions, users and what the run set. */
    public static synchronized void clear() {
        users.clear();
        sessions.clear();
        current.clear();
        frozen.clear();
        agreements.clear();
        forceUpdate = beforeLoginAnnouncement = announcement = null;
        advs = new JSONArray();
        agreementVersion = 0;
        activationCode = null;
        down = false;
    }

    /** Keeps the body's "tracks" of a client that holds an access token; answers how many. */
    static Reply track(Request request) throws Exception {
        if (request.header(LCMJsonObjectRequest.ACCESS_TOKEN_HEADER) == null) {
            return Reply.json(401, new JSONObject().put("message", "no access token"));
        }
        JSONArray list = request.json().optJSONArray("tracks");
        if (list == null) {
            return Reply.json(400, new JSONObject().put("message", "no tracks"));
        }
        for (int i = 0; i < list.length(); i++) {
            tracks.add(list.getJSONObject(i));
        }
        return Reply.json(200, new JSONObject().put("count", list.length()));
    }
}
