/*
 * Server stand-in: the store's sign-in service on the store host. GET /cn/init lists the login
 * methods with their priorities; POST /cn/account/login turns each method's credential into a
 * user (access token, SSO token, openId/mid, real-name fields); /cn/account/verifycode and
 * /cn/account/verifyemail issue a 6-digit code, keep it and print it; /cn/user/password/reset
 * checks the code and the sign and sets the password. Users, codes and tokens live in memory.
 */
package host;

import host.StubServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreServer {

    /** The login methods /cn/init lists: login name to priority. */
    public static final Map<String, Integer> methods = new LinkedHashMap<>();
    /** Real-name fields of users made from now on (realNameType, hasRealName, realNameCanSkip). */
    public static final JSONObject realName = new JSONObject();

    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, String> codes = new LinkedHashMap<>();
    private static final Map<String, Long> sent = new LinkedHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void install() {
        methods("oneClick", 1, "pwd", 2, "mobile", 3, "wechat", 4);
        StubServer.route("/cn/init", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Integer> e : methods.entrySet()) {
                list.put(new JSONObject().put("loginName", e.getKey().replaceFirst("#.*", "")).put("priority", e.getValue()));
            }
            return Reply.json(200, new JSONObject().put("loginList", list));
        });
        StubServer.route("/cn/account/login", StoreServer::login);
        StubServer.route("/cn/account/verifycode", StoreServer::verifyCode);
        StubServer.route("/cn/account/verifyemail", StoreServer::verifyEmail);
        StubServer.route("/cn/user/password/reset", StoreServer::reset);
    }

    /** Sets the login methods: name, priority, name, priority... (a name may repeat as name#n). */
    public static synchronized void methods(Object... nameAndPriority) {
        methods.clear();
        for (int i = 0; i < nameAndPriority.length; i += 2) {
            methods.put((String) nameAndPriority[i], (Integer) nameAndPriority[i + 1]);
        }
    }

    /** A user with this account (11-digit mobile or e-mail) and password. */
    public static synchronized JSONObject account(String account, String password) throws Exception {
        return user("account:" + account).put("password", password);
    }

    /** Sets the real-name fields of users made from now on (for the start's call steps). */
    public static void realName(int realNameType, int hasRealName, int realNameCanSkip) throws Exception {
        realName.put("realNameType", realNameType).put("hasRealName", hasRealName).put("realNameCanSkip", realNameCanSkip);
    }

    /** The last code issued to this phone or e-mail, or null. */
    public static synchronized String code(String phoneOrEmail) {
        return codes.get(phoneOrEmail);
    }

    private static synchronized JSONObject user(String key) throws Exception {
        JSONObject user = users.get(key);
        if (user == null) {
            int mid = users.size() + 1001;
            user = new JSONObject().put("mid", String.valueOf(mid)).put("openId", "cn" + md5(key).substring(0, 16))
                    .put("realNameType", realName.optInt("realNameType", 0)).put("hasRealName", realName.optInt("hasRealName", 0))
                    .put("realNameCanSkip", realName.optInt("realNameCanSkip", 1));
            users.put(key, user);
        }
        return user;
    }

    private static synchronized Reply login(StubServer.Request r) throws Exception {
        JSONObject credential;
        try {
            credential = new JSONObject(r.json().getString("credential"));
        } catch (Exception e) {
            return error(400, "credential required");
        }
        if (r.json().optJSONObject("capability") == null) {
            return error(400, "capability required");
        }
        String method = credential.optString("loginMethod");
        Object value = credential.opt("credential");
        JSONObject user;
        switch (method) {
            case "sso":
                user = null;
                for (JSONObject u : users.values()) {
                    if (String.valueOf(value).equals(u.optString("ssoToken", null))) {
                        user = u;
                    }
                }
                if (user == null) {
                    return error(403, "unknown sso token");
                }
                break;
            case "oneClick":
                user = user("device:" + value);
                break;
            case "wechat":
                JSONObject wechat = credential.getJSONObject("credential");
                if (wechat.optString("code").isEmpty() || wechat.optString("appid").isEmpty()) {
                    return error(403, "wechat code required");
                }
                user = user("wechat:" + wechat.getString("appid") + ":" + wechat.getString("code"));
                break;
            case "pwd":
                JSONObject pwd = new JSONObject(String.valueOf(value));
                user = users.get("account:" + pwd.optString("account"));
                if (user == null) {
                    return error(404, "no such account");
                }
                if (!user.optString("password").equals(decode(pwd.optString("password")))) {
                    return error(403, "wrong password");
                }
                break;
            case "mobile":
                String[] phoneCode = decode(String.valueOf(value)).split(",");
                if (phoneCode.length != 2 || !phoneCode[1].equals(codes.get(phoneCode[0]))) {
                    return error(403, "wrong verification code");
                }
                codes.remove(phoneCode[0]);
                user = user("account:" + phoneCode[0]);
                break;
            default:
                return error(404, "unknown login method " + method);
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        String sso = user.getString("mid") + "." + Long.toHexString(random.nextLong()) + "." + (System.currentTimeMillis() + 30L * 86400000);
        user.put("accessToken", token).put("ssoToken", sso);
        return Reply.json(200, new JSONObject().put("accessToken", token).put("ssoToken", sso)
                .put("userInfo", new JSONObject().put("openId", user.getString("openId")).put("mid", user.getString("mid")))
                .put("realNameType", user.getInt("realNameType")).put("hasRealName", user.getInt("hasRealName"))
                .put("realNameCanSkip", user.getInt("realNameCanSkip")));
    }

    /** status "1" sent, "2" asked again within 60 s, "3" bad signature, "404" no account to reset. */
    private static synchronized Reply verifyCode(StubServer.Request r) throws Exception {
        String phone = r.param("phone");
        if (phone == null || !md5(phone + "blackDeNA").equals(r.param("sig"))) {
            return Reply.json(200, new JSONObject().put("status", "3").put("message", "bad sig"));
        }
        if ("4".equals(r.param("type")) && !users.containsKey("account:" + phone)) {
            return Reply.json(200, new JSONObject().put("status", "404").put("message", "no account"));
        }
        Long last = sent.get(phone);
        if (last != null && System.currentTimeMillis() - last < 60000) {
            return Reply.json(200, new JSONObject().put("status", "2").put("message", "interval not reached"));
        }
        issue(phone);
        return Reply.json(200, new JSONObject().put("status", "1").put("message", "sent"));
    }

    /** status 200 sent, 404 no account with this e-mail. */
    private static synchronized Reply verifyEmail(StubServer.Request r) throws Exception {
        String email = r.param("email");
        AccountServer.Account self = AccountServer.account(r.header("X-Access-Token"));
        if (self != null && email != null) {
            // Logged in, the code is for a bind: refused when another account holds the address.
            if (AccountServer.boundElsewhere(self, email, false)) {
                return Reply.json(200, new JSONObject().put("status", 409).put("message", "bound to another account"));
            }
        } else if (email == null || !users.containsKey("account:" + email)) {
            return Reply.json(200, new JSONObject().put("status", 404).put("message", "no account"));
        }
        issue(email);
        return Reply.json(200, new JSONObject().put("status", 200).put("message", "sent"));
    }

    /** 401 bad sign, 404 no account, 403 wrong code, 406 no password; 200 on success. */
    private static synchronized Reply reset(StubServer.Request r) throws Exception {
        JSONObject b = r.json();
        String account = b.optString("account");
        String sign = md5("account=" + account + "&bundleId=" + b.optString("bundleId") + "&password=" + b.optString("password")
                + "&verifyCode=" + b.optString("verifyCode") + "YOUR_SIGN_SALT");
        if (!sign.equals(b.optString("sign"))) {
            return error(401, "invalid sign");
        }
        String key = account.matches("86\\d{11}") ? account.substring(2) : account;
        JSONObject user = users.get("account:" + key);
        if (user == null) {
            return error(404, "account not exist");
        }
        if (!b.optString("verifyCode").equals(codes.get(key))) {
            return error(403, "verification code error");
        }
        String password = decode(b.optString("password"));
        if (password.isEmpty()) {
            return error(406, "invalid password");
        }
        codes.remove(key);
        user.put("password", password);
        return Reply.json(200, new JSONObject().put("status", 200));
    }

    private static void issue(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        sent.put(to, System.currentTimeMillis());
        System.out.println("store server: verification code for " + to + ": " + code);
    }

    /** The client's encoding of a password (URL-encoded Base64 of the text) or SMS credential (Base64). */
    private static String decode(String encoded) {
        try {
            String base64 = encoded.contains("%") ? URLDecoder.decode(encoded, "UTF-8") : encoded;
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Reply error(int status, String message) throws Exception {
        return Reply.json(status, new JSONObject().put("message", message));
    }
}
