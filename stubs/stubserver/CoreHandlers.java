// Stand-in server (not the product's back end): the core part's messages — phone check, login
// (password, mailbox, captcha), captchas, register, password set/change, version check, push
// client id, usage statistics and the free-call record. Every reply is computed from
// State.data("core") (seeded from data/core.json): users with their MD5 passwords, companies.
// Login hands out a new token stored in the user's "usertoken"; later calls find the user by it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

public final class CoreHandlers {
    private CoreHandlers() {
    }

    private static final Random RANDOM = new Random();

    public static void register() {
        // Is the phone number registered? 1 no, 2 yes.
        Server.register("APP127", r -> {
            JsonObject m = new JsonObject();
            m.addProperty("status", byField("mobile", r.str("mobile")) == null ? 1 : 2);
            return Reply.ok(m);
        });
        // Login with the mobile number and the MD5 of the password.
        Server.register("APP129", r -> {
            JsonObject u = byField("mobile", r.str("mobile"));
            if (u == null || !str(u, "password").equalsIgnoreCase(String.valueOf(r.str("password")))) {
                return Reply.fail(1, "手机号或密码错误");
            }
            return login(u, r);
        });
        // Login with the company mailbox and its Base64-encoded password.
        Server.register("APP006", r -> {
            String mail = r.str("mail");
            JsonObject u = byField("email", mail);
            if (u == null) {
                return Reply.fail(1, "邮箱或密码错误");
            }
            String given = new String(Base64.getDecoder().decode(String.valueOf(r.str("mailPassword"))), StandardCharsets.UTF_8);
            String stored = new String(Base64.getDecoder().decode(str(u, "mailPassword")), StandardCharsets.UTF_8);
            if (!stored.equals(given)) {
                return Reply.fail(1, "邮箱或密码错误");
            }
            return login(u, r);
        });
        // Captcha: a new six-digit code for the number (kept in "captchas"); checked by APP004/142/005/123.
        Server.register("APP003", r -> {
            String mobile = r.str("mobile");
            if (mobile == null || mobile.isEmpty()) {
                return Reply.fail(1, "请输入手机号");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            synchronized (State.class) {
                d().getAsJsonObject("captchas").addProperty(mobile, code);
            }
            System.out.println("[stubserver] captcha for " + mobile + ": " + code);
            return Reply.ok();
        });
        Server.register("APP004", r -> {
            checkCaptcha(r);
            return Reply.ok();
        });
        // Login with the captcha just sent to the number.
        Server.register("APP142", r -> {
            checkCaptcha(r);
            JsonObject u = byField("mobile", r.str("mobile"));
            if (u == null) {
                return Reply.fail(1, "该手机号未注册");
            }
            return login(u, r);
        });
        // Reset the password after a captcha.
        Server.register("APP005", r -> {
            checkCaptcha(r);
            JsonObject u = byField("mobile", r.str("mobile"));
            if (u == null) {
                return Reply.fail(1, "该手机号未注册");
            }
            u.addProperty("password", hashed(r.str("password")));
            return Reply.ok();
        });
        // Register a new user; companyList names the companies that know the number (none here).
        Server.register("APP123", r -> {
            checkCaptcha(r);
            String mobile = r.str("mobile");
            if (byField("mobile", mobile) != null) {
                return Reply.fail(1, "该手机号已注册");
            }
            JsonObject u = new JsonObject();
            u.addProperty("id", String.valueOf(State.nextId()));
            u.addProperty("name", mobile);
            u.addProperty("username", mobile);
            u.addProperty("mobile", mobile);
            u.addProperty("password", hashed(r.str("password")));
            u.addProperty("usertoken", "");
            synchronized (State.class) {
                d().getAsJsonArray("users").add(u);
            }
            JsonObject m = new JsonObject();
            m.add("companyList", new JsonArray());
            return Reply.ok(m);
        });
        // Change the password of the logged-in user (both MD5).
        Server.register("APP143", r -> {
            JsonObject u = r.user();
            if (!str(u, "password").equalsIgnoreCase(String.valueOf(r.str("oldPassword")))) {
                return Reply.fail(1, "原密码错误");
            }
            u.addProperty("password", r.str("password"));
            return Reply.ok();
        });
        // Version check: the stored version; isneed when the app's code is older than a forced one.
        Server.register("APP014", r -> {
            JsonObject v = d().getAsJsonObject("version").deepCopy();
            int last = v.get("lastcode").getAsInt();
            int mine = r.num("lastCode", last);
            v.addProperty("isneed", v.get("isneed").getAsBoolean() && mine < last);
            JsonObject m = new JsonObject();
            if (mine < last) {
                m.add("versionInfo", v);
            }
            return Reply.ok(m);
        });
        // The push client id of the logged-in user.
        Server.register("SET_USER_CID", r -> {
            JsonObject u = r.user();
            u.addProperty("cid", r.str("registrationId"));
            return Reply.ok();
        });
        // Usage statistics uploaded by the app: kept with the user's id.
        Server.register("USER_BEHAVIOR_COLLECTION", r -> {
            JsonObject u = r.user();
            JsonObject item = r.body.deepCopy();
            item.addProperty("userId", str(u, "id"));
            item.addProperty("time", State.now());
            synchronized (State.class) {
                d().getAsJsonArray("stats").add(item);
            }
            return Reply.ok();
        });
        // Free business-call record: seconds left this month and the caller number.
        Server.register("APP161", r -> {
            JsonObject u = r.user();
            JsonObject rec = new JsonObject();
            rec.addProperty("lefttime", d().get("freeCallSeconds").getAsLong());
            rec.addProperty("id", str(u, "id"));
            rec.addProperty("userid", str(u, "id"));
            rec.addProperty("name", str(u, "name"));
            rec.addProperty("mobile", str(u, "mobile"));
            JsonObject m = new JsonObject();
            m.add("record", rec);
            return Reply.ok(m);
        });
    }

    private static JsonObject d() {
        return State.data("core");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject byField(String field, String value) {
        if (value == null) {
            return null;
        }
        synchronized (State.class) {
            for (JsonElement e : d().getAsJsonArray("users")) {
                if (value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void checkCaptcha(Req r) {
        JsonElement code = d().getAsJsonObject("captchas").get(String.valueOf(r.str("mobile")));
        if (code == null || !code.getAsString().equals(r.str("captcha"))) {
            throw new Reply.Fail(1, "验证码错误");
        }
    }

    /** The app sends passwords already hashed with MD5; a plain one (not 32 hex digits) is hashed here. */
    private static String hashed(String password) throws Exception {
        if (password != null && password.matches("[0-9a-fA-F]{32}")) {
            return password.toLowerCase();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A new token for the user; the reply carries the user, the company's hosts and no union. */
    private static JsonObject login(JsonObject u, Req r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        u.addProperty("usertoken", token);
        if (r.str("registrationId") != null) {
            u.addProperty("cid", r.str("registrationId"));
        }
        JsonObject info = u.deepCopy();
        info.remove("password");
        info.remove("mailPassword");
        JsonObject m = new JsonObject();
        m.add("userInfo", info);
        m.addProperty("adminId", str(u, "isleader").equals("1") ? 1 : 0);
        m.addProperty("pushType", 1);
        m.add("mapAddress", new JsonArray());
        for (JsonElement c : d().getAsJsonArray("companies")) {
            if (str(c.getAsJsonObject(), "id").equals(str(u, "companyId"))) {
                m.add("companyInfo", c.deepCopy());
                m.addProperty("companyId", str(u, "companyId"));
            }
        }
        return Reply.ok(m);
    }
}
