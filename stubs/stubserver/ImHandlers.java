// Stand-in server: the IM part's messages (user info for IM ids, group members, server-side chat
// history, recall, work-group sign-in, invite confirmation, company departments, phone lookup).
// Group membership is the EaseMob stand-in's (com.hyphenate: the groups the app's process shares
// with this one), as the real back end asks the IM cloud, or a circle of data/circle.json;
// history, recalls, invite settings and the department tree are kept in data/im.json's state;
// sign-ins are the records of data/events.json ("signs"), which the sign-in screens read back.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ImHandlers {
    /** The stand-in client's sign-in answers at once; nothing waits for it. */
    private static final EMCallBack SIGNED_IN = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String error) {
        }

        public void onProgress(int progress, String status) {
        }
    };

    private ImHandlers() {
    }

    public static void register() {
        Server.register("GET_USERINFO_HUANXIN", new Handler() {
            public JsonObject handle(Req r) {
                List<String> ids = new ArrayList<>();
                JsonArray arr = r.body.has("userIds") ? r.body.getAsJsonArray("userIds") : new JsonArray();
                for (JsonElement e : arr) {
                    ids.add(e.getAsString());
                }
                return users(ids, 0, Integer.MAX_VALUE);
            }
        });
        Server.register("GET_GROUPUSERINFO_HUANXIN", new Handler() {
            public JsonObject handle(Req r) {
                List<String> ids = new ArrayList<>();
                try {
                    EMGroup g = EMClient.getInstance().groupManager().getGroupFromServer(r.str("groupId"));
                    ids.add(g.getOwner());
                    ids.addAll(g.getMembers());
                } catch (HyphenateException e) {
                    throw new Reply.Fail(1, e.getDescription());
                }
                int size = Math.max(1, parse(r.str("pagesize"), 20));
                int page = Math.max(1, parse(r.str("pagenum"), 1));
                return users(ids, (page - 1) * size, size);
            }
        });
        Server.register("GET_MSG_HUANXIN", new Handler() {
            public JsonObject handle(Req r) {
                r.user();
                JsonArray all = history(r.str("conversationId"));
                String start = r.str("startMessageId");
                int end = all.size();
                for (int i = 0; start != null && i < all.size(); i++) {
                    if (start.equals(all.get(i).getAsJsonObject().get("msg_id").getAsString())) {
                        end = i;
                    }
                }
                int from = Math.max(0, end - Math.max(1, r.num("pageSize", 20)));
                JsonArray page = new JsonArray();
                for (int i = from; i < end; i++) {
                    page.add(all.get(i));
                }
                JsonObject map = new JsonObject();
                map.add("chatList", page);
                return Reply.ok(map);
            }
        });
        Server.register("RECALL_MSG_HUANXIN", new Handler() {
            public JsonObject handle(Req r) {
                r.user();
                synchronized (State.class) {
                    JsonObject im = State.data("im");
                    if (!im.has("recalled")) {
                        im.add("recalled", new JsonArray());
                    }
                    im.getAsJsonArray("recalled").add(r.body);
                }
                return Reply.ok();
            }
        });
        registerSign();
        registerGroups();
        registerContacts();
    }

    private static void registerSign() {
        // a work-group sign-in: stored with the sign records, the user counts as signed (jobstatus 1)
        Server.register("SIGN_HUANXIN", new Handler() {
            public JsonObject handle(Req r) {
                JsonObject u = r.user();
                long now = State.now();
                JsonObject sg = new JsonObject();
                sg.addProperty("id", State.nextId());
                sg.addProperty("userid", str(u, "id"));
                sg.addProperty("name", r.str("userName") == null ? str(u, "name") : r.str("userName"));
                sg.addProperty("txpic", str(u, "txpic"));
                sg.addProperty("groupid", r.str("groupId"));
                sg.addProperty("createdate", date(now));
                sg.addProperty("position", r.str("position") == null ? "" : r.str("position"));
                sg.add("latitude", r.body.get("latitude"));
                sg.add("longitude", r.body.get("longitude"));
                signs().add(sg);
                u.addProperty("jobstatus", 1);
                JsonObject m = new JsonObject();
                m.addProperty("id", sg.get("id").getAsLong());
                m.addProperty("createdate", str(sg, "createdate"));
                m.addProperty("createms", now);
                return Reply.ok(m);
            }
        });
        Server.register("MODIFY_SIGN_HUANXIN", new Handler() {
            public JsonObject handle(Req r) {
                JsonObject sg = ownSign(r);
                sg.addProperty("position", r.str("position") == null ? "" : r.str("position"));
                sg.add("latitude", r.body.get("latitude"));
                sg.add("longitude", r.body.get("longitude"));
                return Reply.ok();
            }
        });
        Server.register("RECALL_SIGN_HUANXIN", new Handler() {
            public JsonObject handle(Req r) {
                signs().remove(ownSign(r));
                return Reply.ok();
            }
        });
        // the group's sign-ins by others between startDate and endDate, ten a page from index
        Server.register("GET_SIGN_INFO", new Handler() {
            public JsonObject handle(Req r) {
                String me = str(r.user(), "id");
                String from = r.str("startDate") == null ? "" : r.str("startDate");
                String to = r.str("endDate") == null ? "9999" : r.str("endDate");
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : signs()) {
                    JsonObject sg = e.getAsJsonObject();
                    String d = str(sg, "createdate");
                    if (str(sg, "groupid").equals(r.str("groupId")) && !str(sg, "userid").equals(me)
                            && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                        found.add(sg);
                    }
                }
                found.sort((a, b) -> str(a, "createdate").compareTo(str(b, "createdate")));
                int index = Math.max(0, r.num("index", 0));
                JsonArray list = new JsonArray();
                for (int i = index; i < found.size() && i < index + 10; i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(found.get(i), "id"));
                    o.addProperty("createdate", str(found.get(i), "createdate"));
                    o.addProperty("userid", str(found.get(i), "userid"));
                    o.addProperty("username", str(found.get(i), "name"));
                    o.addProperty("position", str(found.get(i), "position"));
                    list.add(o);
                }
                JsonObject m = new JsonObject();
                m.addProperty("flag", index + 10 >= found.size());
                m.add("list", list);
                m.addProperty("index", index);
                return Reply.ok(m);
            }
        });
    }

    private static void registerGroups() {
        // vacation mode from a work group (APP107 on the group path; APP107 on /app/service.do is the
        // points ledger): the user counts as on leave (jobstatus 3). Keyed by path and msgId.
        Server.register("/app/group/service.do#APP107", new Handler() {
            public JsonObject handle(Req r) {
                r.user().addProperty("jobstatus", 3);
                return Reply.ok();
            }
        });
        // whether the user owns a work group (an IM group of extension type 2, or a company circle)
        Server.register("IS_GROUP_CREATER", new Handler() {
            public JsonObject handle(Req r) {
                String me = r.str("userId") == null ? str(r.user(), "id") : r.str("userId");
                boolean flag = false;
                // the cloud's groups of that user: signed in as him on this process's client
                EMClient.getInstance().login(me, "", SIGNED_IN);
                for (EMGroup g : EMClient.getInstance().groupManager().getAllGroups()) {
                    JsonObject ext = g.getExtension() == null || !g.getExtension().trim().startsWith("{") ? new JsonObject()
                            : JsonParser.parseString(g.getExtension()).getAsJsonObject();
                    flag |= me.equals(g.getOwner()) && ext.has("type") && ext.get("type").getAsInt() == 2;
                }
                for (JsonElement e : State.data("circle").getAsJsonArray("groups")) {
                    JsonObject g = e.getAsJsonObject();
                    int type = g.get("type").getAsInt();
                    flag |= me.equals(str(g, "creatorId")) && (type == 1 || type == 2);
                }
                JsonObject m = new JsonObject();
                m.addProperty("flag", flag);
                return Reply.ok(m);
            }
        });
        // the owner turns on or off that invitations need his confirmation
        Server.register("SET_INVITE_CONFIGM", new Handler() {
            public JsonObject handle(Req r) {
                String me = str(r.user(), "id");
                String id = r.str("id");
                boolean on = r.body.has("isConfirm") && r.body.get("isConfirm").getAsBoolean();
                JsonObject circle = circle(id);
                if (!me.equals(circle != null ? str(circle, "creatorId") : imGroup(id).getOwner())) {
                    throw new Reply.Fail(1, "你不是圈主,无法操作");
                }
                if (circle != null) {
                    circle.addProperty("isConfirm", on);
                } else {
                    obj(State.data("im"), "inviteConfirm").addProperty(id, on);
                }
                long now = State.now();
                JsonObject m = new JsonObject();
                m.addProperty("noticemsg", on ? "圈主已开启入圈确认，邀请新成员需圈主同意" : "圈主已关闭入圈确认，成员可直接邀请新成员");
                m.addProperty("createms", String.valueOf(now));
                m.addProperty("createdate", date(now));
                return Reply.ok(m);
            }
        });
        // before joining by QR code: the group id when already a member, else whether the owner confirms
        Server.register("CHECK_IS_CONFIRM", new Handler() {
            public JsonObject handle(Req r) {
                String me = str(r.user(), "id");
                String id = r.str("id");
                JsonObject circle = circle(id);
                boolean member;
                boolean confirm;
                String chatId = "";
                if (circle != null) {
                    member = me.equals(str(circle, "creatorId")) || circle.getAsJsonArray("members").contains(new JsonPrimitive(me));
                    confirm = circle.has("isConfirm") && circle.get("isConfirm").getAsBoolean();
                    for (JsonElement e : State.data("circle").getAsJsonArray("chats")) {
                        if (id.equals(str(e.getAsJsonObject(), "groupid"))) {
                            chatId = str(e.getAsJsonObject(), "chatid");
                        }
                    }
                } else {
                    EMGroup g = imGroup(id);
                    member = me.equals(g.getOwner()) || g.getMembers().contains(me);
                    JsonObject set = obj(State.data("im"), "inviteConfirm");
                    confirm = set.has(id) && set.get(id).getAsBoolean();
                }
                JsonObject m = new JsonObject();
                m.addProperty("isConfirm", confirm);
                m.addProperty("groupId", member ? id : "");
                m.addProperty("chatId", chatId);
                return Reply.ok(m);
            }
        });
    }

    private static void registerContacts() {
        // a department of the user's company (none named: the company's top one): itself, its
        // sub-departments and its leaders (names sealed)
        Server.register("APP072", new Handler() {
            public JsonObject handle(Req r) throws Exception {
                JsonObject me = user(r.str("userId"));
                JsonObject dept = null;
                for (JsonElement e : depts()) {
                    JsonObject d = e.getAsJsonObject();
                    if (r.str("department") == null ? str(d, "companyId").equals(str(me, "companyId"))
                            && str(d, "parent").isEmpty() : str(d, "id").equals(r.str("department"))) {
                        dept = d;
                    }
                }
                if (dept == null) {
                    throw new Reply.Fail(1, "部门不存在");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : depts()) {
                    JsonObject d = e.getAsJsonObject();
                    if (str(d, "parent").equals(str(dept, "id"))) {
                        list.add(node(str(d, "id"), Aes.encrypt(str(d, "name")), String.valueOf(members(d).size()),
                                branches(d), false, str(dept, "id"), "", ""));
                    }
                }
                for (JsonObject u : members(dept)) {
                    if (leads(u, dept)) {
                        list.add(node(str(u, "id"), Aes.encrypt(str(u, "name")), "1", false, true, str(dept, "id"),
                                str(u, "txpic"), str(u, "email")));
                    }
                }
                JsonObject m = node(str(dept, "id"), str(dept, "name"), String.valueOf(members(dept).size()), branches(dept), false,
                        str(dept, "parent"), "", "");
                m.add("objList", list);
                return Reply.ok(m);
            }
        });
        // the people of a department and those below it
        Server.register("APP073", new Handler() {
            public JsonObject handle(Req r) {
                for (JsonElement e : depts()) {
                    if (str(e.getAsJsonObject(), "id").equals(r.str("department"))) {
                        return people(members(e.getAsJsonObject()), null);
                    }
                }
                throw new Reply.Fail(1, "部门不存在");
            }
        });
        // people of the user's company whose name holds the words
        Server.register("APP075", new Handler() {
            public JsonObject handle(Req r) {
                String company = str(r.user(), "companyId");
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : State.data("core").getAsJsonArray("users")) {
                    if (str(e.getAsJsonObject(), "companyId").equals(company)) {
                        list.add(e.getAsJsonObject());
                    }
                }
                return people(list, r.str("name") == null ? "" : r.str("name"));
            }
        });
        // another user and how he stands to the asking one (ids: the asker, the other)
        Server.register("APP093", new Handler() {
            public JsonObject handle(Req r) {
                JsonArray ids = r.body.has("ids") ? r.body.getAsJsonArray("ids") : new JsonArray();
                String asker = ids.size() > 0 ? ids.get(0).getAsString() : str(r.user(), "id");
                JsonObject info = user(r.str("userId")).deepCopy();
                info.remove("password");
                info.remove("mailPassword");
                info.remove("usertoken");
                JsonObject m = new JsonObject();
                m.add("user", info);
                m.addProperty("isFriend", false);
                m.addProperty("isFamily", false);
                for (JsonElement e : State.data("people").getAsJsonArray("relations")) {
                    JsonObject rel = e.getAsJsonObject();
                    if (str(rel, "userid").equals(asker) && str(rel, "otherid").equals(r.str("userId")) && "1".equals(str(rel, "state"))) {
                        m.addProperty("isFamily", "1".equals(str(rel, "relationtype")));
                        m.addProperty("isFriend", !"1".equals(str(rel, "relationtype")));
                        m.addProperty("relation", str(rel, "relation"));
                        m.addProperty("desp", str(rel, "remark"));
                        m.addProperty("createdate", str(rel, "createdate"));
                    }
                }
                return Reply.ok(m);
            }
        });
        // a user's phone number
        Server.register("APP099", new Handler() {
            public JsonObject handle(Req r) {
                r.user();
                JsonObject m = new JsonObject();
                m.addProperty("phone", str(user(r.str("userId")), "mobile"));
                return Reply.ok(m);
            }
        });
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    private static JsonArray signs() {
        JsonObject events = State.data("events");
        if (!events.has("signs")) {
            events.add("signs", new JsonArray());
        }
        return events.getAsJsonArray("signs");
    }

    /** The asking user's sign-in named by the request's id and groupId; code 1 when there is none. */
    private static JsonObject ownSign(Req r) {
        String me = str(r.user(), "id");
        for (JsonElement e : signs()) {
            JsonObject sg = e.getAsJsonObject();
            if (str(sg, "id").equals(r.str("id")) && str(sg, "groupid").equals(r.str("groupId")) && str(sg, "userid").equals(me)) {
                return sg;
            }
        }
        throw new Reply.Fail(1, "签到记录不存在");
    }

    private static JsonObject circle(String id) {
        for (JsonElement e : State.data("circle").getAsJsonArray("groups")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static EMGroup imGroup(String id) {
        try {
            return EMClient.getInstance().groupManager().getGroupFromServer(id);
        } catch (HyphenateException e) {
            throw new Reply.Fail(1, e.getDescription());
        }
    }

    private static JsonObject user(String id) {
        JsonObject u = person(id);
        if (u == null) {
            throw new Reply.Fail(1, "用户不存在");
        }
        return u;
    }

    private static JsonArray depts() {
        return State.data("im").getAsJsonArray("depts");
    }

    /** The company's people in this department (by the department name they carry) and in those below it. */
    private static List<JsonObject> members(JsonObject dept) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : State.data("core").getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "companyId").equals(str(dept, "companyId")) && str(u, "department").equals(str(dept, "name"))) {
                list.add(u);
            }
        }
        for (JsonElement e : depts()) {
            if (str(e.getAsJsonObject(), "parent").equals(str(dept, "id"))) {
                list.addAll(members(e.getAsJsonObject()));
            }
        }
        return list;
    }

    private static boolean leads(JsonObject u, JsonObject dept) {
        return str(u, "department").equals(str(dept, "name")) && "1".equals(str(u, "isleader"));
    }

    /** Whether the tree shows anything below the department: sub-departments or its leaders. */
    private static boolean branches(JsonObject dept) {
        for (JsonElement e : depts()) {
            if (str(e.getAsJsonObject(), "parent").equals(str(dept, "id"))) {
                return true;
            }
        }
        for (JsonObject u : members(dept)) {
            if (leads(u, dept)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject node(String id, String name, String total, boolean haschild, boolean leader, String parent,
                                   String txpic, String email) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("total", total);
        o.addProperty("haschild", haschild);
        o.addProperty("isdepleader", leader);
        o.addProperty("parent", parent);
        o.addProperty("txpic", txpic);
        o.addProperty("email", email);
        return o;
    }

    /** Response073: the users, those whose name holds the words when words are given. */
    private static JsonObject people(List<JsonObject> users, String words) {
        JsonArray list = new JsonArray();
        for (JsonObject u : users) {
            if (words == null || str(u, "name").contains(words)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(u, "id"));
                o.addProperty("name", str(u, "name"));
                o.addProperty("email", str(u, "email"));
                o.addProperty("txpic", str(u, "txpic"));
                o.addProperty("department", str(u, "department"));
                o.addProperty("postname", str(u, "post"));
                list.add(o);
            }
        }
        JsonObject m = new JsonObject();
        m.add("objList", list);
        return Reply.ok(m);
    }

    private static int parse(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The conversation's stored history, oldest first (ServerMessage shape). */
    private static JsonArray history(String conversationId) {
        synchronized (State.class) {
            JsonObject h = State.data("im").getAsJsonObject("history");
            return h != null && conversationId != null && h.has(conversationId) ? h.getAsJsonArray(conversationId) : new JsonArray();
        }
    }

    /** A core user, else a contact without an account (a family member kept in people.json's relations), else null. */
    static JsonObject person(String id) {
        for (JsonElement e : State.data("core").getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        for (JsonElement e : State.data("people").getAsJsonArray("relations")) {
            JsonObject rel = e.getAsJsonObject();
            if (str(rel, "otherid").equals(id) && rel.has("name")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("name", str(rel, "name"));
                o.addProperty("mobile", str(rel, "mobile"));
                o.addProperty("sex", str(rel, "sex"));
                return o;
            }
        }
        return null;
    }

    /** EmUser records (userId, userName, userPic, jobStatus) of the users and contacts with these ids. */
    private static JsonObject users(List<String> ids, int from, int count) {
        JsonArray out = new JsonArray();
        synchronized (State.class) {
            for (int i = from; i < ids.size() && i < from + count; i++) {
                JsonObject u = person(ids.get(i));
                if (u != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", u.get("id").getAsString());
                    o.addProperty("userName", u.has("name") ? u.get("name").getAsString() : "");
                    o.addProperty("userPic", u.has("txpic") ? u.get("txpic").getAsString() : "");
                    o.addProperty("jobStatus", u.has("jobstatus") ? u.get("jobstatus").getAsInt() : 0);
                    out.add(o);
                }
            }
        }
        JsonObject map = new JsonObject();
        map.add("userInfo", out);
        return Reply.ok(map);
    }
}
