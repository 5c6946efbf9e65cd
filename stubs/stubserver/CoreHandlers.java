// Stand-in server (not the product's back end): the core part's messages — phone check, login
// (password, mailbox, captcha), captchas, register, password set/change, version check, push
// client id, usage statistics, the free-call record, company identities (list, verify, switch,
// unbind, company mailbox), sub-companies, the legacy mailbox check, pushed notices (server time,
// read) and the web IM login by QR code. Every reply is computed from State.data("core") (seeded
// from data/core.json): users with their MD5 passwords and bound companies, companies with their
// rosters of mobile numbers, company mailboxes, sub-companies.
// Login hands out a new token stored in the user's "usertoken"; later calls find the user by it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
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
            if (mail == null) {
                // The older set-password screen logs in with the mobile number and the MD5 password.
                JsonObject u = byField("mobile", r.str("mobile"));
                if (u == null || !str(u, "password").equalsIgnoreCase(String.valueOf(r.str("password")))) {
                    return Reply.fail(1, "手机号或密码错误");
                }
                return login(u, r);
            }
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
        // The SMS gateway's side: the last captcha texted to a number, as its phone shows it.
        Server.register("/app/sms/inbox", r -> {
            JsonObject m = new JsonObject();
            m.add("captcha", d().getAsJsonObject("captchas").get(String.valueOf(r.str("mobile"))));
            return Reply.ok(m);
        });
        Server.register("APP004", r -> {
            checkCaptcha(r);
            // The older set-password screen (APP005 without the code) follows a checked code.
            d().getAsJsonObject("captchas").addProperty(r.str("mobile") + "#checked", true);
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
        // Reset the password after a captcha; or, from the older mailbox registration (no captcha,
        // a mailbox verified by APP002), set the password of the number, which joins the mailbox's
        // company (a new user when the number is unknown).
        Server.register("APP005", r -> {
            String mobile = r.str("mobile");
            JsonObject u = byField("mobile", mobile);
            if (r.str("captcha") == null && r.str("mail") != null) {
                JsonObject box = mailbox(r.str("mail"));
                if (box == null || !box.has("verified")) {
                    return Reply.fail(1, "请先验证企业邮箱");
                }
                if (u == null) {
                    // A new login number for the mailbox's account, else a new user.
                    u = byField("email", str(box, "mail"));
                    u = u == null ? newUser(mobile) : u;
                    u.addProperty("mobile", mobile);
                }
                u.addProperty("email", str(box, "mail"));
                u.addProperty("mailPassword", str(box, "mailPassword"));
                bind(u, company(str(box, "companyId")));
                u.getAsJsonObject("companyEmails").addProperty(str(box, "companyId"), str(box, "mail"));
            } else {
                if (r.str("captcha") != null || !d().getAsJsonObject("captchas").has(mobile + "#checked")) {
                    checkCaptcha(r);
                }
                if (u == null && r.token != null && !r.token.isEmpty()) {
                    // A new login number for the logged-in account.
                    u = r.user();
                    u.addProperty("mobile", mobile);
                }
                if (u == null) {
                    return Reply.fail(1, "该手机号未注册");
                }
            }
            u.addProperty("password", hashed(r.str("password")));
            return Reply.ok();
        });
        // Register a new user; companyList names the companies whose roster holds the number.
        Server.register("APP123", r -> {
            checkCaptcha(r);
            String mobile = r.str("mobile");
            if (byField("mobile", mobile) != null) {
                return Reply.fail(1, "该手机号已注册");
            }
            JsonObject u = newUser(mobile);
            u.addProperty("password", hashed(r.str("password")));
            JsonObject m = new JsonObject();
            m.add("companyList", companyList(u, "phone"));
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
            if (mine >= last) {
                // The app takes any success as "a new version is out".
                return Reply.fail(1, str(v, "remark"));
            }
            // The new version's package on the resource host (stand-in bytes) and its MD5, which the app checks.
            String apk = "stand-in package " + str(v, "versionname");
            State.FILES.put(java.net.URI.create(str(v, "downloadaddr")).getPath(), apk.getBytes(StandardCharsets.UTF_8));
            v.addProperty("md5", hashed(apk));
            v.addProperty("length", String.valueOf(apk.length()));
            JsonObject m = new JsonObject();
            m.add("versionInfo", v);
            return Reply.ok(m);
        });
        // The push client id of the logged-in user.
        Server.register("SET_USER_CID", r -> {
            r.user().addProperty("cid", r.str("registrationId"));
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
        // Business calls: APP160 places one (up to the free seconds left), APP168 hangs it up and
        // takes its length off them, APP164 lists the calls by person, newest first.
        Server.register("APP160", r -> {
            JsonObject u = r.user();
            JsonObject call = new JsonObject();
            call.addProperty("callSid", "call" + State.nextId());
            call.addProperty("userid", str(u, "id"));
            call.addProperty("contacterid", r.str("calledId"));
            call.addProperty("name", r.str("calledName"));
            call.addProperty("mobile", r.str("to"));
            call.addProperty("start", State.now());
            if (!d().has("calls")) {
                d().add("calls", new JsonArray());
            }
            d().getAsJsonArray("calls").add(call);
            JsonObject m = new JsonObject();
            m.add("callSid", call.get("callSid"));
            m.addProperty("maxCallTime", String.valueOf(d().get("freeCallSeconds").getAsLong()));
            return Reply.ok(m);
        });
        Server.register("APP168", r -> {
            for (JsonElement e : d().has("calls") ? d().getAsJsonArray("calls") : new JsonArray()) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "callSid").equals(r.str("callSid")) && !c.has("end")) {
                    c.addProperty("end", State.now());
                    long used = (State.now() - c.get("start").getAsLong()) / 1000;
                    d().addProperty("freeCallSeconds", Math.max(0, d().get("freeCallSeconds").getAsLong() - used));
                }
            }
            return Reply.ok();
        });
        Server.register("APP164", r -> {
            String me = str(r.user(), "id");
            Map<String, JsonObject> byPerson = new LinkedHashMap<>();
            JsonArray calls = d().has("calls") ? d().getAsJsonArray("calls") : new JsonArray();
            for (int i = calls.size() - 1; i >= 0; i--) {
                JsonObject c = calls.get(i).getAsJsonObject();
                if (!me.equals(str(c, "userid"))) {
                    continue;
                }
                JsonObject rec = byPerson.get(str(c, "mobile"));
                if (rec == null) {
                    rec = new JsonObject();
                    for (String k : new String[]{"contacterid", "name", "mobile"}) {
                        rec.add(k, c.get(k));
                    }
                    rec.addProperty("datecreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.get("start").getAsLong())));
                    rec.addProperty("missednum", 0);
                    rec.addProperty("num", 0);
                    JsonObject callee = byField("mobile", str(c, "mobile"));
                    rec.addProperty("txpic", callee == null ? "" : str(callee, "txpic"));
                    byPerson.put(str(c, "mobile"), rec);
                }
                rec.addProperty("num", rec.get("num").getAsInt() + 1);
            }
            JsonArray list = new JsonArray();
            for (JsonObject rec : byPerson.values()) {
                list.add(rec);
            }
            JsonObject m = new JsonObject();
            m.add("objList", list);
            return Reply.ok(m);
        });
        // Set the Baidu push channel of the user.
        Server.register("SET_USER_CHANNELID", r -> {
            r.user().addProperty("channelId", r.str("channelId"));
            return Reply.ok();
        });
        // The user's companies: bound ones, those of the family, and those whose roster holds the number.
        Server.register("APP136", r -> {
            JsonObject u = r.user();
            JsonObject m = new JsonObject();
            m.add("myCompanyList", companyList(u, "companyIds"));
            m.add("familyCompanyList", companyList(u, "familyCompanyIds"));
            m.add("phoneCompanyList", companyList(u, "phone"));
            return Reply.ok(m);
        });
        // Verify a company for the number: its roster holds the number, or the mailbox given is one
        // of the company's (checked by APP128). The company is bound and becomes the current one.
        Server.register("APP117", r -> {
            JsonObject u = byField("mobile", r.str("mobile"));
            JsonObject c = company(r.str("companyId"));
            if (u == null || c == null) {
                return Reply.fail(2, "企业信息验证失败");
            }
            JsonObject box = mailbox(r.str("email"));
            boolean byMail = box != null && box.has("verified") && str(box, "companyId").equals(str(c, "id"));
            if (!byMail && !roster(c, str(u, "mobile"))) {
                return Reply.fail(2, "企业信息验证失败");
            }
            bind(u, c);
            if (byMail) {
                u.getAsJsonObject("companyEmails").addProperty(str(c, "id"), str(box, "mail"));
            }
            return Reply.ok();
        });
        // Switch the current identity: one of the user's companies (a roster one is bound on the
        // way), or the visitor (-1).
        Server.register("APP137", r -> {
            JsonObject u = r.user();
            int id = r.num("companyId", -1);
            if (id == -1) {
                u.addProperty("companyId", "");
                u.addProperty("company", "");
                u.addProperty("usertype", 3);
                return Reply.ok();
            }
            JsonObject c = company(String.valueOf(id));
            boolean roster = c != null && roster(c, str(u, "mobile"));
            if (c == null || !(roster || has(u, "companyIds", id) || has(u, "familyCompanyIds", id))) {
                return Reply.fail(2, "您不属于该企业");
            }
            if (roster && !has(u, "familyCompanyIds", id)) {
                bind(u, c);
            } else {
                u.addProperty("companyId", str(c, "id"));
                u.addProperty("company", str(c, "name"));
            }
            u.addProperty("usertype", r.num("userType", 1));
            return Reply.ok();
        });
        // Unbind one of the user's companies; when it was the current one the user is a visitor.
        Server.register("RELEASE_COMPANY", r -> {
            JsonObject u = r.user();
            int id = r.num("companyId", -1);
            if (!has(u, "companyIds", id)) {
                return Reply.fail(2, "未绑定该企业");
            }
            JsonArray ids = u.getAsJsonArray("companyIds");
            for (int i = ids.size() - 1; i >= 0; i--) {
                if (ids.get(i).getAsInt() == id) {
                    ids.remove(i);
                }
            }
            if (str(u, "companyId").equals(String.valueOf(id))) {
                u.addProperty("companyId", "");
                u.addProperty("company", "");
            }
            return Reply.ok();
        });
        // Company mailbox check (Base64 password): answers the mailbox's company, verified for APP117.
        Server.register("APP128", r -> {
            JsonObject box = checkMailbox(r);
            JsonObject m = new JsonObject();
            m.addProperty("companyId", str(box, "companyId"));
            return Reply.ok(m);
        });
        // Older mailbox registration: is the mailbox known, then its password (APP005 follows).
        Server.register("APP001", r -> {
            JsonObject box = mailbox(r.str("mail"));
            if (box == null) {
                return Reply.fail(1, "该邮箱不是企业邮箱");
            }
            JsonObject m = new JsonObject();
            m.addProperty("companyId", str(box, "companyId"));
            return Reply.ok(m);
        });
        Server.register("APP002", r -> {
            JsonObject box = checkMailbox(r);
            JsonObject m = new JsonObject();
            m.addProperty("companyId", str(box, "companyId"));
            return Reply.ok(m);
        });
        // Sub-companies of the user's company, with their region (0 head, 1 left, 2 right column).
        Server.register("GET_COMPANY_LIST", r -> {
            String companyId = str(r.user(), "companyId");
            JsonArray list = new JsonArray();
            for (JsonElement e : d().getAsJsonArray("subCompanies")) {
                if (str(e.getAsJsonObject(), "parentId").equals(companyId)) {
                    list.add(e.deepCopy());
                }
            }
            JsonObject m = new JsonObject();
            m.add("companyList", list);
            return Reply.ok(m);
        });
        // Server time for pushed notices, and a notice read by a user.
        Server.register("APP114", r -> {
            JsonObject m = new JsonObject();
            m.addProperty("sysDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(State.now())));
            return Reply.ok(m);
        });
        Server.register("APP113", r -> {
            JsonObject read = new JsonObject();
            read.addProperty("userId", r.str("userId"));
            read.addProperty("noticeId", r.str("noticeId"));
            read.addProperty("time", State.now());
            d().getAsJsonArray("noticeReads").add(read);
            return Reply.ok();
        });
        // Web IM: the phone scans the page's QR code (uuid) with its account, then confirms the
        // login (or logs out); loginStatus says whether the user's web IM is logged in (statu 1).
        Server.register("/youqu-ms-im/im/login/qrcodeScan", r -> {
            JsonObject u = byField("id", r.str("id"));
            if (u == null || !str(u, "mobile").equals(r.str("username"))
                    || !str(u, "password").equalsIgnoreCase(String.valueOf(r.str("password")))) {
                return Reply.fail(1, "账号或密码错误，请重新登录");
            }
            JsonObject scan = new JsonObject();
            scan.addProperty("userId", str(u, "id"));
            scan.addProperty("time", State.now());
            d().getAsJsonObject("webim").add(String.valueOf(r.str("uuid")), scan);
            return Reply.ok();
        });
        Server.register("/youqu-ms-im/im/login/login", r -> {
            JsonObject u = byField("id", r.str("id"));
            JsonElement scan = d().getAsJsonObject("webim").get(String.valueOf(r.str("uuid")));
            boolean login = r.body.has("login") && r.body.get("login").getAsBoolean();
            if (u == null) {
                return Reply.fail(1, "用户不存在");
            }
            if (login && (scan == null || !str(scan.getAsJsonObject(), "userId").equals(str(u, "id")))) {
                return Reply.fail(1, "二维码已失效，请重新扫描");
            }
            u.addProperty("webLogin", login);
            return Reply.ok();
        });
        Server.register("/youqu-ms-im/im/login/loginStatus", r -> {
            JsonObject u = byField("id", r.str("id"));
            JsonObject m = new JsonObject();
            m.addProperty("statu", u != null && u.has("webLogin") && u.get("webLogin").getAsBoolean() ? 1 : 0);
            return Reply.ok(m);
        });
    }

    private static JsonObject d() {
        return State.data("core");
    }

    private static JsonObject newUser(String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(State.nextId()));
        u.addProperty("name", mobile);
        u.addProperty("username", mobile);
        u.addProperty("mobile", mobile);
        u.addProperty("isenabled", true);
        u.addProperty("usertoken", "");
        u.add("companyIds", new JsonArray());
        u.add("familyCompanyIds", new JsonArray());
        u.add("companyEmails", new JsonObject());
        d().getAsJsonArray("users").add(u);
        return u;
    }

    private static JsonObject company(String id) {
        for (JsonElement c : d().getAsJsonArray("companies")) {
            if (str(c.getAsJsonObject(), "id").equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean roster(JsonObject company, String mobile) {
        JsonArray mobiles = company.getAsJsonArray("mobiles");
        return mobiles != null && !mobile.isEmpty() && mobiles.contains(new JsonPrimitive(mobile));
    }

    private static boolean has(JsonObject u, String key, int id) {
        JsonArray ids = u.getAsJsonArray(key);
        if (ids != null) {
            for (JsonElement e : ids) {
                if (e.getAsInt() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Binds the company to the user and makes it the current one (an employee's identity). */
    private static void bind(JsonObject u, JsonObject c) {
        if (c == null) {
            return;
        }
        int id = c.get("id").getAsInt();
        if (!u.has("companyIds")) {
            u.add("companyIds", new JsonArray());
        }
        if (!u.has("companyEmails")) {
            u.add("companyEmails", new JsonObject());
        }
        if (!has(u, "companyIds", id)) {
            u.getAsJsonArray("companyIds").add(id);
        }
        u.addProperty("companyId", str(c, "id"));
        u.addProperty("company", str(c, "name"));
        u.addProperty("usertype", 1);
    }

    /**
     * Companies as Response123.Company {id, name, email: the mailbox it was verified with}: those
     * under the user's key, or for "phone" those whose roster holds the number and are not the user's.
     */
    private static JsonArray companyList(JsonObject u, String key) {
        JsonArray list = new JsonArray();
        for (JsonElement e : d().getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            int id = c.get("id").getAsInt();
            boolean in = "phone".equals(key) ? roster(c, str(u, "mobile")) && !has(u, "companyIds", id)
                    && !has(u, "familyCompanyIds", id) : has(u, key, id);
            if (in) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("name", str(c, "name"));
                JsonObject mails = u.getAsJsonObject("companyEmails");
                item.addProperty("email", mails == null ? "" : str(mails, str(c, "id")));
                list.add(item);
            }
        }
        return list;
    }

    private static JsonObject mailbox(String mail) {
        if (mail != null) {
            for (JsonElement e : d().getAsJsonArray("mailboxes")) {
                if (mail.trim().equalsIgnoreCase(str(e.getAsJsonObject(), "mail"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The mailbox of "mail" whose password matches the Base64 "mailPassword"; marked verified. */
    private static JsonObject checkMailbox(Req r) {
        JsonObject box = mailbox(r.str("mail"));
        String given = r.str("mailPassword");
        if (box == null || given == null || !new String(Base64.getDecoder().decode(given), StandardCharsets.UTF_8)
                .equals(new String(Base64.getDecoder().decode(str(box, "mailPassword")), StandardCharsets.UTF_8))) {
            throw new Reply.Fail(1, "邮箱或密码错误");
        }
        box.addProperty("verified", true);
        return box;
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

    /**
     * A new token for the user; the reply carries the user (with the MD5 password, which the app
     * keeps to log in again on its next start), the company's hosts and no union.
     */
    private static JsonObject login(JsonObject u, Req r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        if (!str(u, "usertoken").isEmpty()) {
            // The phone logged in before is now logged in elsewhere (code 9 on its next call).
            d().getAsJsonObject("replacedTokens").addProperty(str(u, "usertoken"), str(u, "id"));
        }
        u.addProperty("usertoken", token);
        if (r.str("registrationId") != null) {
            u.addProperty("cid", r.str("registrationId"));
        }
        JsonObject info = u.deepCopy();
        info.remove("mailPassword");
        JsonObject m = new JsonObject();
        m.add("userInfo", info);
        m.addProperty("adminId", str(u, "isleader").equals("1") ? 1 : 0);
        m.addProperty("pushType", 1);
        m.add("mapAddress", new JsonArray());
        for (JsonElement c : d().getAsJsonArray("companies")) {
            if (str(c.getAsJsonObject(), "id").equals(str(u, "companyId"))) {
                m.add("companyInfo", c.deepCopy());
                m.getAsJsonObject("companyInfo").remove("mobiles");
                // the company's sign places (each place's latitude field holds its longitude, as the app reads it)
                if (c.getAsJsonObject().has("signPlaces")) {
                    m.add("mapAddress", m.getAsJsonObject("companyInfo").remove("signPlaces"));
                }
                m.addProperty("companyId", str(u, "companyId"));
            }
        }
        return Reply.ok(m);
    }
}
