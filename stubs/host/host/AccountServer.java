/*
 * Server stand-in: the store's account endpoints (/cn/user/info, nickname, password, bind/phone,
 * bind/email, bind/realname). The account is the one the X-Access-Token header names; the verify
 * codes are those StoreServer issued. State is in memory, answers are computed from the requests.
 */
package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one Account per access token, created on the token's first use with ids counting up from
 * 50001, and install registers its handlers on StubServer. The info, nickname and real-name routes
 * answer HTTP 401 when the token names no account. The password, phone and e-mail routes go
 * through reply, which answers HTTP 200 and carries the outcome as a code in the body. Real-name
 * checks answer 409 once an account has five failures. Verify codes are matched against
 * StoreServer.code for the phone or address.
 */
public class AccountServer {

    /** One account as this server keeps it. */
    public static class Account {
        public final long userId;
        public String nickName = "";
        public String phone = "";
        public String email = "";
        public String pwd;
        public int realNameType;
        public boolean hasRealName;
        public JSONObject credential = new JSONObject();
        int realNameFailures;

        Account(long userId) {
            this.userId = userId;
        }

        /** Bit 0: a password is set; bits 1-3: phone, e-mail, real name. */
        int level() {
            return (pwd != null ? 1 : 0) | (phone.isEmpty() ? 0 : 2) | (email.isEmpty() ? 0 : 4) | (hasRealName ? 8 : 0);
        }

        /** 1 (low) to 4 (very high): one step for each of password, phone, e-mail, real name. */
        int levelType() {
            return Math.max(1, Integer.bitCount(level()));
        }

        JSONObject userInfo() throws Exception {
            return new JSONObject().put("userId", userId).put("nickname", nickName).put("phoneNo", phone)
                    .put("email", email).put("level", level()).put("levelType", levelType());
        }
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    static final String[] SENSITIVE = {"admin", "fuck", "gm"};

    /**
     * The account of an access token (StoreServer's login hands the tokens out); made at its first
     * use with the real-name type StoreServer gives new users.
     */
    public static synchronized Account account(String token) {
        Account a = token == null || token.isEmpty() ? null : accounts.get(token);
        if (a == null && token != null && !token.isEmpty()) {
            a = new Account(accounts.size() + 50001);
            a.realNameType = StoreServer.realName.optInt("realNameType", 0);
            accounts.put(token, a);
        }
        return a;
    }

    static void install() {
        StubServer.route("/cn/user/info", r -> {
            Account a = account(r.header("X-Access-Token"));
            if (a == null) {
                return StubServer.Reply.json(401, new JSONObject().put("message", "not logged in"));
            }
            JSONArray items = new JSONArray();
            String[] ids = a.realNameType > 0 ? new String[] {"logout", "email", "realname", "phone", "password"}
                    : new String[] {"logout", "email", "phone", "password"};
            for (int i = 0; i < ids.length; i++) {
                items.put(new JSONObject().put("id", ids[i]).put("name", ids[i]).put("iconUrl", "").put("priority", ids.length - i));
            }
            JSONObject info = a.userInfo().put("nickName", a.nickName).put("realNameType", a.realNameType)
                    .put("hasRealName", a.hasRealName ? 1 : 0).put("itemList", items)
                    .put("realNameCredential", a.hasRealName ? a.credential.toString() : "");
            info.remove("nickname");
            return StubServer.Reply.json(200, info);
        });
        StubServer.route("/cn/user/nickname", r -> {
            Account a = account(r.header("X-Access-Token"));
            String name = r.json().optString("nickName");
            if (a == null) {
                return StubServer.Reply.json(401, new JSONObject().put("message", "not logged in"));
            }
            for (String word : SENSITIVE) {
                if (name.toLowerCase().contains(word)) {
                    return StubServer.Reply.json(406, new JSONObject().put("message", "sensitive word"));
                }
            }
            if (name.trim().isEmpty() || name.length() > 16) {
                return StubServer.Reply.json(400, new JSONObject().put("message", "bad nickname"));
            }
            a.nickName = name;
            return StubServer.Reply.json(200, new JSONObject().put("code", 200).put("nickName", name));
        });
        StubServer.route("/cn/user/password", r -> reply(r, a -> {
            JSONObject in = r.json();
            String pwd = decode(in.optString("pwd"));
            if (in.optInt("type") == 0 && a.pwd != null) {
                return 409;
            }
            if (in.optInt("type") == 1 && (a.pwd == null || !a.pwd.equals(decode(in.optString("old_pwd"))))) {
                return 403;
            }
            if (pwd.equals(a.pwd)) {
                return 401;
            }
            if (pwd.length() < 6 || pwd.length() > 16) {
                return 402;
            }
            a.pwd = pwd;
            return 200;
        }));
        StubServer.route("/cn/user/bind/phone", r -> reply(r, a -> {
            JSONObject in = r.json();
            String phone = in.optString("account");
            // A change (type 10) is confirmed with the code sent to the number bound now.
            String codeTo = in.optInt("type") == 10 ? a.phone : phone;
            if (!phone.matches("\\d{11}") || !issued(codeTo, in.optString("verifyCode"))) {
                return 403;
            }
            if (boundElsewhere(a, phone, true)) {
                return 409;
            }
            a.phone = phone;
            return 200;
        }));
        StubServer.route("/cn/user/bind/email", r -> reply(r, a -> {
            JSONObject in = r.json();
            String email = in.optString("account");
            String code = in.optString("verifyCode");
            // A change is confirmed with the code sent to the address bound now.
            if (!issued(email, code) && (a.email.isEmpty() || !issued(a.email, code))) {
                return 404;
            }
            if (boundElsewhere(a, email, false)) {
                return 409;
            }
            a.email = email;
            return 200;
        }));
        StubServer.route("/cn/user/bind/realname", r -> {
            Account a = account(r.header("X-Access-Token"));
            if (a == null) {
                return StubServer.Reply.json(401, new JSONObject().put("message", "not logged in"));
            }
            JSONObject in = r.json();
            int type = in.optInt("type");
            int code = a.realNameFailures >= 5 ? 409 : realName(type, in.optJSONObject("credential"));
            if (code == 200) {
                JSONObject c = in.getJSONObject("credential");
                a.hasRealName = true;
                a.realNameType = type;
                a.credential = new JSONObject().put("phone", c.optString("phone")).put("realName", c.optString("realName"))
                        .put("realNameCode", c.optString("realNameCode"));
            } else if (code != 409) {
                a.realNameFailures++;
            }
            return StubServer.Reply.json(200, new JSONObject().put("code", code).put("type", type).put("userId", String.valueOf(a.userId)));
        });
    }

    interface Change {
        int apply(Account account) throws Exception;
    }

    /** The body code of a change: 404 when the token names no account; userInfo with a 200. */
    static StubServer.Reply reply(StubServer.Request r, Change change) throws Exception {
        Account a = account(r.header("X-Access-Token"));
        int code = a == null ? 404 : change.apply(a);
        JSONObject body = new JSONObject().put("code", code).put("message", code == 200 ? "ok" : "refused");
        return StubServer.Reply.json(200, code == 200 ? body.put("userInfo", a.userInfo()) : body);
    }

    static boolean boundElsewhere(Account a, String value, boolean phone) {
        for (Account other : accounts.values()) {
            if (other != a && value.equals(phone ? other.phone : other.email)) {
                return true;
            }
        }
        return false;
    }

    /** 200, or the code of the first fault: 401 missing, 402 phone, 403 code, 404 ID, 405 name. */
    static int realName(int type, JSONObject c) {
        if (c == null || type < 1 || type > 3) {
            return 401;
        }
        String phone = c.optString("phone");
        String id = decode(c.optString("realNameCode"));
        String name = decode(c.optString("realName"));
        boolean mobile = type != 2;
        boolean person = type != 1;
        if (mobile && (phone.isEmpty() || c.optString("verifyCode").isEmpty()) || person && (id.isEmpty() || name.isEmpty())) {
            return 401;
        }
        if (mobile && !phone.matches("1\\d{10}")) {
            return 402;
        }
        if (mobile && !issued(phone, c.optString("verifyCode"))) {
            return 403;
        }
        if (person && !validId(id)) {
            return 404;
        }
        if (person && !name.matches("[^\\d\\p{Punct}\\s]{2,20}")) {
            return 405;
        }
        return 200;
    }

    /** An 18-character resident ID: 17 digits and the ISO 7064 MOD 11-2 check character. */
    static boolean validId(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Whether the code is the one StoreServer issued last to that phone or address. */
    static boolean issued(String target, String code) {
        return !code.isEmpty() && code.equals(StoreServer.code(target));
    }

    static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
