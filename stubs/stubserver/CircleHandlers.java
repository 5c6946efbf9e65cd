// Stand-in server: the circle part's messages (circles and their members, chat messages and their
// pull, delete, forward and recall, signs, join requests, owner transfer, shuttle buses, live rooms
// and their red packets), answered from the state seeded by data/circle.json and the users of
// data/core.json; signs are kept in data/events.json's "signs" (the sign-in screens read them), and
// relations and TV boxes in data/people.json's. Chat content is kept as the app sends it (encrypted
// by the app) and handed back unchanged.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class CircleHandlers {
    private CircleHandlers() {
    }

    private static JsonObject d() {
        return State.data("circle");
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonArray a = o.getAsJsonArray(key);
        if (a == null) {
            a = new JsonArray();
            o.add(key, a);
        }
        return a;
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonObject x = o.getAsJsonObject(key);
        if (x == null) {
            x = new JsonObject();
            o.add(key, x);
        }
        return x;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long l(JsonObject o, String key) {
        String v = s(o, key);
        try {
            return v.isEmpty() ? 0 : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray a, String v) {
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).getAsString().equals(v)) {
                a.remove(i);
            }
        }
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** The caller: the userId the request names, else the token's user. */
    private static String uid(Req r) {
        String u = r.str("userId");
        if (u == null || u.isEmpty() || "0".equals(u)) {
            u = s(r.user(), "id");
        }
        return u;
    }

    private static JsonObject user(String id) {
        for (JsonElement e : arr(State.data("core"), "users")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject userByEmail(String email) {
        for (JsonElement e : arr(State.data("core"), "users")) {
            if (s(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A user's name, else a contact's (ImHandlers.person), else the id itself. */
    private static String name(String id) {
        JsonObject u = ImHandlers.person(id);
        return u == null ? id : s(u, "name");
    }

    /** A user or someone's contact: one who can be put in a circle. */
    private static boolean known(String id) {
        return !name(id).equals(id);
    }

    private static String pic(String id) {
        JsonObject u = user(id);
        return u == null ? "" : s(u, "txpic");
    }

    private static JsonObject group(String id) {
        fromIm();
        for (JsonElement e : arr(d(), "groups")) {
            JsonObject g = e.getAsJsonObject();
            if (s(g, "id").equals(id) && !g.has("deleted")) {
                return g;
            }
        }
        throw new Reply.Fail(1, "圈子不存在");
    }

    /** A circle, or else an IM group as the IM cloud (EaseMob stand-in) holds it: id, owner and members. */
    private static JsonObject circleOrImGroup(String id) {
        for (JsonElement e : arr(d(), "groups")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return group(id);
            }
        }
        com.hyphenate.chat.EMGroup im;
        try {
            im = com.hyphenate.chat.EMClient.getInstance().groupManager().getGroupFromServer(id);
        } catch (com.hyphenate.exceptions.HyphenateException e) {
            throw new Reply.Fail(1, "圈子不存在");
        }
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("creatorId", im.getOwner());
        JsonArray members = new JsonArray();
        members.add(im.getOwner());
        for (String m : im.getMembers()) {
            members.add(m);
        }
        g.add("members", members);
        return g;
    }

    /** The circle state last put into the IM cloud. */
    private static JsonObject inIm;

    /** A group circle: not a helper (every user's) nor a two-person chat (type 4). */
    private static boolean imCircle(JsonObject g) {
        return !g.has("everyone") && g.get("type").getAsInt() != 4;
    }

    /**
     * The back end keeps each group circle in the IM cloud (EaseMob stand-in) as a group of the
     * circle's id, so the circle's QR card and joining by it find it there: fresh seeds, and
     * circles the cloud lacks, are put there, and a changed confirmation setting; the owner, name
     * and members the cloud holds (joined there by QR code, or left there) are the circle's, and
     * each who joined there is announced to the members.
     */
    private static void fromIm() {
        boolean seeded = d() != inIm;
        inIm = d();
        for (JsonElement e : arr(d(), "groups")) {
            JsonObject g = e.getAsJsonObject();
            if (!imCircle(g) || g.has("deleted")) {
                continue;
            }
            com.hyphenate.chat.EMGroup im = null;
            try {
                im = seeded ? null : com.hyphenate.chat.EMClient.getInstance().groupManager().getGroupFromServer(s(g, "id"));
            } catch (com.hyphenate.exceptions.HyphenateException x) {
                // not in the cloud: put there below
            }
            if (im == null) {
                toIm(g);
            } else {
                JsonArray m = new JsonArray();
                m.add(im.getOwner());
                for (String u : im.getMembers()) {
                    m.add(u);
                }
                g.addProperty("creatorId", im.getOwner());
                g.addProperty("name", im.getGroupName());
                JsonArray before = members(g);
                g.add("members", m);
                for (JsonElement u : m) {
                    if (!has(before, u.getAsString())) {
                        joined(g, u.getAsString());
                    }
                }
                if (im.isMemberOnly() != (g.has("isConfirm") && g.get("isConfirm").getAsBoolean())) {
                    toIm(g);
                }
            }
        }
    }

    /**
     * The notice of a member who joined (type 1), for every member and the one who joined: the
     * app takes it in as a pulled notice (messagetype 7, the notice encrypted in content), which
     * puts the circle in the joiner's list; history shows its text.
     */
    private static void joined(JsonObject g, String uid) {
        JsonObject c;
        try {
            c = store(g, uid, 7, Aes.encrypt(name(uid) + "加入了圈子"), "", false, null);
            JsonObject n = push(c, g);
            n.addProperty("noticetype", 1);
            n.addProperty("noticemsg", "加入了圈子");
            n.add("groupimg", groupInfo(g, uid).get("txpic"));
            c.addProperty("notice", Aes.encrypt(n.toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        arr(obj(d(), "inbox"), uid).add(l(c, "chatid"));
    }

    /** Puts a group circle into the IM cloud as it now is (a deleted one is taken out). */
    private static void toIm(JsonObject g) {
        if (!imCircle(g)) {
            return;
        }
        List<String> others = new ArrayList<>();
        for (JsonElement m : members(g)) {
            if (!m.getAsString().equals(s(g, "creatorId"))) {
                others.add(m.getAsString());
            }
        }
        com.hyphenate.chat.EMClient.getInstance().groupManager().putGroup(s(g, "id"), s(g, "name"), s(g, "intro"),
                g.has("deleted") ? null : s(g, "creatorId"), others, g.has("isConfirm") && g.get("isConfirm").getAsBoolean(),
                "{\"type\":" + g.get("type").getAsInt() + "}");
    }

    /** Special helper groups (sign 8, remind 6, file 7) belong to every user. */
    private static boolean isMember(JsonObject g, String uid) {
        return g.has("everyone") || has(arr(g, "members"), uid);
    }

    private static JsonArray members(JsonObject g) {
        return arr(g, "members");
    }

    private static JsonObject groupInfo(JsonObject g, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l(g, "id"));
        o.addProperty("name", s(g, "name"));
        o.addProperty("index", PeopleHandlers.firstChar(s(g, "name")));
        o.addProperty("joindate", s(g, "createdate"));
        o.addProperty("groupcount", members(g).size());
        o.addProperty("type", g.get("type").getAsInt());
        o.addProperty("isLuckyDraw", false);
        o.addProperty("isDelete", false);
        o.addProperty("istop", has(arr(g, "top"), uid));
        JsonArray users = new JsonArray();
        JsonArray pics = new JsonArray();
        for (JsonElement m : members(g)) {
            JsonObject u = new JsonObject();
            u.addProperty("id", Long.parseLong(m.getAsString()));
            u.addProperty("name", name(m.getAsString()));
            users.add(u);
            if (pics.size() < 9) {
                pics.add(pic(m.getAsString()));
            }
        }
        o.add("userList", users);
        o.add("txpic", pics);
        return o;
    }

    private static JsonObject quanInfo(String id, JsonObject g) {
        JsonObject q = new JsonObject();
        String n = name(id);
        q.addProperty("id", id);
        q.addProperty("name", n);
        q.addProperty("txpic", pic(id));
        q.addProperty("index", PeopleHandlers.firstChar(n));
        q.addProperty("sign", false);
        q.addProperty("isenabled", true);
        JsonObject u = user(id);
        q.addProperty("jobstatus", u == null || !u.has("jobstatus") ? 2 : u.get("jobstatus").getAsInt());
        return q;
    }

    /** APP079 and the member list: the circle, its settings for the caller and its members. */
    private static JsonObject info(Req r, boolean sorted) {
        JsonObject g = group(r.str("id"));
        String uid = uid(r);
        JsonObject m = new JsonObject();
        m.addProperty("name", s(g, "name"));
        m.addProperty("groupname", s(g, "name"));
        m.addProperty("intro", s(g, "intro"));
        m.addProperty("noticemsg", s(g, "notice"));
        m.addProperty("createdate", s(g, "createdate"));
        m.addProperty("groupcount", members(g).size());
        m.addProperty("type", g.get("type").getAsInt());
        m.addProperty("isTop", has(arr(g, "top"), uid));
        m.addProperty("isNick", g.has("isNick") && g.get("isNick").getAsBoolean());
        m.addProperty("isConfirm", g.has("isConfirm") && g.get("isConfirm").getAsBoolean());
        m.addProperty("isCompany", g.get("type").getAsInt() == 1 || g.get("type").getAsInt() == 2);
        m.addProperty("isGroup", s(g, "creatorId").equals(uid));
        m.addProperty("shuttleId", s(g, "shuttleId"));
        List<JsonObject> list = new ArrayList<>();
        JsonArray imgs = new JsonArray();
        for (JsonElement e : members(g)) {
            list.add(quanInfo(e.getAsString(), g));
            if (imgs.size() < 9) {
                imgs.add(pic(e.getAsString()));
            }
        }
        if (sorted) {
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return s(a, "index").compareTo(s(b, "index"));
                }
            });
        }
        int limit = r.num("limit", 0);
        JsonArray out = new JsonArray();
        for (JsonObject q : list) {
            if (limit > 0 && out.size() >= limit) {
                break;
            }
            out.add(q);
        }
        m.add("groupimg", imgs);
        m.add("objList", out);
        return Reply.ok(m);
    }

    /** A stored chat as the app's PushBean (messagetype 4: a circle message; 7: a notice). */
    private static JsonObject push(JsonObject c, JsonObject g) {
        JsonObject p = new JsonObject();
        p.addProperty("messagetype", c.has("notice") ? 7 : 4);
        p.addProperty("groupid", l(c, "groupid"));
        p.addProperty("chatid", l(c, "chatid"));
        p.addProperty("prevChatId", l(c, "prevChatId"));
        p.addProperty("userid", l(c, "userid"));
        p.addProperty("username", s(c, "username"));
        p.addProperty("txpic", s(c, "txpic"));
        p.addProperty("contenttype", c.get("contenttype").getAsInt());
        p.addProperty("content", s(c, c.has("notice") ? "notice" : "content"));
        p.addProperty("fileurl", s(c, "fileurl"));
        p.addProperty("isoriginal", c.has("isoriginal") && c.get("isoriginal").getAsBoolean());
        p.addProperty("createdate", s(c, "createdate"));
        p.addProperty("createms", l(c, "createms"));
        p.addProperty("grouptype", g == null ? 0 : g.get("type").getAsInt());
        p.addProperty("groupname", g == null ? "" : s(g, "name"));
        p.addProperty("groupcount", g == null ? 0 : members(g).size());
        p.addProperty("signid", s(c, "signid"));
        return p;
    }

    /** A stored chat as the app's Chat (history). */
    private static JsonObject chat(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("chatid", l(c, "chatid"));
        o.addProperty("groupId", l(c, "groupid"));
        o.addProperty("userid", l(c, "userid"));
        o.addProperty("username", s(c, "username"));
        o.addProperty("txpic", s(c, "txpic"));
        o.addProperty("contenttype", c.get("contenttype").getAsInt());
        o.addProperty("content", s(c, "content"));
        o.addProperty("fileurl", s(c, "fileurl"));
        o.addProperty("createdate", s(c, "createdate"));
        o.addProperty("createms", l(c, "createms"));
        return o;
    }

    /** The chats of a circle the user has not cleared, oldest first. */
    private static List<JsonObject> chats(String groupId, String uid) {
        long clearedAt = l(obj(d(), "cleared"), groupId + "/" + uid);
        JsonArray hidden = arr(obj(d(), "hidden"), uid);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(d(), "chats")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "groupid").equals(groupId) && l(c, "createms") > clearedAt && !has(hidden, s(c, "chatid"))
                    && (!c.has("to") || s(c, "to").equals(uid) || s(c, "userid").equals(uid))) {
                out.add(c);
            }
        }
        return out;
    }

    /** Stores a chat of the circle and puts it in the offline inbox of the members (or only of to). */
    private static JsonObject store(JsonObject g, String uid, int type, String content, String fileurl, boolean original, String to) {
        String gid = s(g, "id");
        JsonArray all = arr(d(), "chats");
        long prev = 0;
        for (JsonElement e : all) {
            if (s(e.getAsJsonObject(), "groupid").equals(gid)) {
                prev = l(e.getAsJsonObject(), "chatid");
            }
        }
        long now = State.now();
        JsonObject c = new JsonObject();
        c.addProperty("chatid", State.nextId());
        c.addProperty("prevChatId", prev);
        c.addProperty("groupid", gid);
        c.addProperty("userid", uid);
        c.addProperty("username", name(uid));
        c.addProperty("txpic", pic(uid));
        c.addProperty("contenttype", type);
        c.addProperty("content", content);
        c.addProperty("fileurl", fileurl);
        c.addProperty("isoriginal", original);
        c.addProperty("createdate", date(now));
        c.addProperty("createms", now);
        if (to != null) {
            c.addProperty("to", to);
        }
        all.add(c);
        JsonObject inbox = obj(d(), "inbox");
        for (JsonElement m : members(g)) {
            String id = m.getAsString();
            if (!id.equals(uid) && (to == null || to.equals(id))) {
                arr(inbox, id).add(l(c, "chatid"));
            }
        }
        return c;
    }

    private static JsonObject list(JsonArray objList, boolean finished) {
        JsonObject m = new JsonObject();
        m.add("objList", objList);
        m.addProperty("finished", finished);
        return Reply.ok(m);
    }

    private static JsonObject created(JsonObject g, String uid) {
        JsonObject m = groupInfo(g, uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", l(g, "id"));
        o.addProperty("createDate", s(g, "createdate"));
        o.addProperty("groupcount", members(g).size());
        o.addProperty("chatid", 0);
        o.addProperty("groupName", s(g, "name"));
        o.addProperty("noticemsg", s(g, "notice"));
        o.add("groupImg", m.get("txpic"));
        o.addProperty("joindate", s(g, "createdate"));
        o.addProperty("type", g.get("type").getAsInt());
        o.addProperty("isLuckyDraw", false);
        o.addProperty("isAutoSign", false);
        return Reply.ok(o);
    }

    private static JsonObject newGroup(String creator, int type, List<String> ids) {
        JsonObject g = new JsonObject();
        g.addProperty("id", String.valueOf(State.nextId()));
        g.addProperty("type", type);
        g.addProperty("creatorId", creator);
        g.addProperty("createdate", date(State.now()));
        JsonArray m = new JsonArray();
        m.add(creator);
        StringBuilder n = new StringBuilder(name(creator));
        for (String id : ids) {
            if (!has(m, id) && known(id)) {
                m.add(id);
                if (m.size() <= 3) {
                    n.append("、").append(name(id));
                }
            }
        }
        g.addProperty("name", n.toString());
        g.add("members", m);
        g.addProperty("notice", name(creator) + "创建了圈子");
        arr(d(), "groups").add(g);
        toIm(g);
        return g;
    }

    private static List<String> strings(Req r, String key) {
        List<String> out = new ArrayList<>();
        JsonArray a = r.body.getAsJsonArray(key);
        if (a != null) {
            for (JsonElement e : a) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private static List<String> idsByEmail(Req r) {
        List<String> out = new ArrayList<>();
        for (String email : strings(r, "emails")) {
            JsonObject u = userByEmail(email);
            if (u != null) {
                out.add(s(u, "id"));
            }
        }
        return out;
    }

    /** A join request (type 19 by a member, 22 by QR code): its id goes in the message's fileurl. */
    private static String invite(Req r, JsonObject g, String uid, int type) {
        String old = r.str("inviteId");
        if (old != null && !old.isEmpty()) {
            invite(old).addProperty("isConfirm", 1);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(State.nextId()));
        o.addProperty("groupId", s(g, "id"));
        o.addProperty("inviterId", uid);
        o.addProperty("reason", r.str("reason") == null ? "" : r.str("reason"));
        o.addProperty("type", type);
        o.addProperty("status", "0");
        JsonArray ids = new JsonArray();
        for (String id : strings(r, "userIds")) {
            ids.add(id);
        }
        o.add("userIds", ids);
        o.add("confirmed", new JsonArray());
        arr(d(), "invites").add(o);
        return s(o, "id");
    }

    private static JsonObject invite(String id) {
        for (JsonElement e : arr(d(), "invites")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Reply.Fail(1, "邀请不存在");
    }

    /** The owner lets in the chosen ones; the inviter of a type-19 request hears of those left out (type 20). */
    private static void confirm(JsonObject g, JsonObject inv, List<String> ids, String owner) {
        if (!s(g, "creatorId").equals(owner)) {
            throw new Reply.Fail(5, "只有圈主可以确认邀请");
        }
        if ("1".equals(s(inv, "status"))) {
            throw new Reply.Fail(5, "该邀请已确认");
        }
        inv.addProperty("status", "1");
        int left = 0;
        for (JsonElement e : arr(inv, "userIds")) {
            if (ids.contains(e.getAsString())) {
                arr(inv, "confirmed").add(e.getAsString());
            } else {
                left++;
            }
        }
        if (left > 0 && inv.get("type").getAsInt() == 19) {
            JsonObject info = new JsonObject();
            info.addProperty("text", "圈主未同意" + left + "位成员加入圈聊");
            info.addProperty("status", 0);
            try {
                store(g, owner, 20, Aes.encrypt(info.toString()), s(inv, "id"), false, s(inv, "inviterId"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static JsonObject inviteUser(String id, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.parseLong(id));
        o.addProperty("name", name(id));
        o.addProperty("txpic", pic(id));
        o.addProperty("reason", reason);
        o.addProperty("isconfirm", true);
        return o;
    }

    private static JsonObject chatById(String id) {
        for (JsonElement e : arr(d(), "chats")) {
            if (s(e.getAsJsonObject(), "chatid").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Reply.Fail(2, "消息不存在");
    }

    private static JsonObject sent(JsonObject c) {
        JsonObject m = new JsonObject();
        m.addProperty("chatid", l(c, "chatid"));
        m.addProperty("id", l(c, "chatid"));
        m.addProperty("createdate", s(c, "createdate"));
        m.addProperty("createms", l(c, "createms"));
        m.addProperty("fileurl", s(c, "fileurl"));
        m.addProperty("prevChatId", l(c, "prevChatId"));
        return m;
    }

    // ---- contacts (relations and TV boxes are the people part's state, data/people.json)

    private static JsonArray people(String key) {
        return arr(State.data("people"), key);
    }

    private static String[] pair(Req r) {
        List<String> ids = strings(r, "ids");
        if (ids.size() < 2 || !known(ids.get(1))) {
            throw new Reply.Fail(1, "用户不存在");
        }
        return new String[]{ids.get(0), ids.get(1)};
    }

    /** Relations between a and b (both ways), of the type or of any (0). */
    private static List<JsonObject> relations(String a, String b, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : people("relations")) {
            JsonObject o = e.getAsJsonObject();
            boolean between = s(o, "userid").equals(a) && s(o, "otherid").equals(b)
                    || s(o, "userid").equals(b) && s(o, "otherid").equals(a);
            if (between && (type == 0 || o.get("relationtype").getAsInt() == type)) {
                out.add(o);
            }
        }
        return out;
    }

    private static void relate(String from, String to, int type, String relation, String remark, int state) {
        for (JsonObject o : relations(from, to, type)) {
            if (s(o, "userid").equals(from)) {
                people("relations").remove(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("userid", from);
        o.addProperty("otherid", to);
        o.addProperty("relationtype", type);
        o.addProperty("relation", relation);
        o.addProperty("remark", remark);
        o.addProperty("state", state);
        o.addProperty("createdate", date(State.now()));
        people("relations").add(o);
    }

    private static JsonObject box(Req r) {
        String me = s(r.user(), "id");
        for (JsonElement e : people("boxes")) {
            JsonObject b = e.getAsJsonObject();
            if (s(b, "mac").equals(r.str("mac")) && s(b, "userId").equals(me)) {
                return b;
            }
        }
        throw new Reply.Fail(1, "盒子不存在或已解绑");
    }

    private static void mail(String from, String name, JsonArray to, String kind) {
        JsonObject o = new JsonObject();
        o.addProperty("from", from);
        o.addProperty("name", name);
        o.add("to", to);
        o.addProperty("kind", kind);
        o.addProperty("createdate", date(State.now()));
        arr(d(), "mails").add(o);
    }

    public static void register() {
        registerMore();
        registerDynamics();
        // 圈子列表
        Server.register("APP078", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    String uid = uid(r);
                    JsonObject m = new JsonObject();
                    JsonArray list = new JsonArray();
                    fromIm();
                    for (JsonElement e : arr(d(), "groups")) {
                        JsonObject g = e.getAsJsonObject();
                        if (g.has("deleted") || !isMember(g, uid)) {
                            continue;
                        }
                        int type = g.get("type").getAsInt();
                        String key = type == 8 ? "signGroup" : type == 6 ? "remindGroup" : type == 7 ? "fileHelperGroup" : null;
                        if (key != null) {
                            m.add(key, groupInfo(g, uid));
                        } else {
                            list.add(groupInfo(g, uid));
                        }
                    }
                    m.add("objList", list);
                    return Reply.ok(m);
                }
            }
        });
        Server.register("APP079", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    return info(r, false);
                }
            }
        });
        Server.register("GET_GROUP_USER_BY_FIRST_SPELL_SORT", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    return info(r, true);
                }
            }
        });
        // 创建公司圈（按邮箱）
        Server.register("APP076", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    String creator = r.str("createId") == null ? uid(r) : r.str("createId");
                    return created(newGroup(creator, 1, idsByEmail(r)), creator);
                }
            }
        });
        // 创建圈子（按用户id）
        Server.register("APP133", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    String creator = r.str("createId") == null ? uid(r) : r.str("createId");
                    return created(newGroup(creator, r.num("type", 5), strings(r, "ids")), creator);
                }
            }
        });
        // 邀请成员
        Server.register("APP077", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    JsonObject g = group(r.str("id"));
                    List<String> ids = strings(r, "ids");
                    ids.addAll(idsByEmail(r));
                    String inviteId = r.str("inviteId");
                    if (inviteId != null && !inviteId.isEmpty()) {
                        confirm(g, invite(inviteId), ids, s(r.user(), "id"));
                    }
                    StringBuilder names = new StringBuilder();
                    for (String id : ids) {
                        if (!has(members(g), id) && known(id)) {
                            members(g).add(id);
                            names.append(names.length() == 0 ? "" : "、").append(name(id));
                        }
                    }
                    toIm(g);
                    JsonObject o = created(g, uid(r));
                    if (names.length() > 0) {
                        o.getAsJsonObject("resultMap").addProperty("noticemsg", name(uid(r)) + "邀请" + names + "加入了圈子");
                    }
                    return o;
                }
            }
        });
        // 移除成员（含自己退出）
        Server.register("APP080", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    JsonObject g = group(r.str("id"));
                    String uid = uid(r);
                    List<String> ids = strings(r, "ids");
                    boolean self = ids.size() == 1 && ids.get(0).equals(uid);
                    if (!self && !s(g, "creatorId").equals(uid)) {
                        throw new Reply.Fail(1, "只有圈主可以移除成员");
                    }
                    for (String id : ids) {
                        remove(members(g), id);
                    }
                    toIm(g);
                    return info(r, false);
                }
            }
        });
        Server.register("APP109", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    JsonObject g = group(r.str("groupId"));
                    remove(members(g), uid(r));
                    toIm(g);
                    return Reply.ok();
                }
            }
        });
        // 删除圈子：圈主删除整个圈，其他人退出
        Server.register("APP124", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    JsonObject g = group(r.str("groupId"));
                    String uid = uid(r);
                    if (s(g, "creatorId").equals(uid)) {
                        g.addProperty("deleted", true);
                    } else {
                        remove(members(g), uid);
                    }
                    toIm(g);
                    return Reply.ok();
                }
            }
        });
        // 改名、简介、是否显示昵称
        Server.register("APP081", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    JsonObject g = group(r.str("id"));
                    if (r.str("name") != null) {
                        g.addProperty("name", r.str("name"));
                    }
                    if (r.str("intro") != null) {
                        g.addProperty("intro", r.str("intro"));
                    }
                    if (r.str("name") == null && r.str("intro") == null && r.body.has("isNick")) {
                        g.addProperty("isNick", r.body.get("isNick").getAsBoolean());
                    }
                    toIm(g);
                    JsonObject m = new JsonObject();
                    m.addProperty("chatid", 0);
                    m.addProperty("noticemsg", s(g, "name"));
                    m.addProperty("createdate", date(State.now()));
                    return Reply.ok(m);
                }
            }
        });
        // 置顶
        Server.register("APP088", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    JsonObject g = group(r.str("id"));
                    String uid = uid(r);
                    remove(arr(g, "top"), uid);
                    if (r.body.has("isTop") && r.body.get("isTop").getAsBoolean()) {
                        arr(g, "top").add(uid);
                    }
                    return Reply.ok();
                }
            }
        });
        // 清空聊天记录（只对自己）
        Server.register("APP095", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    String gid = r.str("groupId");
                    String uid = uid(r);
                    group(gid);
                    long now = State.now();
                    obj(d(), "cleared").addProperty(gid + "/" + uid, now);
                    JsonObject m = new JsonObject();
                    m.addProperty("groupId", gid);
                    m.addProperty("createdate", date(now));
                    m.addProperty("txpic", pic(uid));
                    return Reply.ok(m);
                }
            }
        });
        // 发消息：存下，放进其他成员的离线消息
        Server.register("APP083", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    JsonObject g = circleOrImGroup(r.str("groupId"));
                    String uid = uid(r);
                    if (!isMember(g, uid) && r.num("type", 1) != 22) {
                        throw new Reply.Fail(1, "你已不在该圈子中");
                    }
                    int type = r.num("type", 1);
                    String to = null;
                    String fileurl = r.str("fileName") == null ? "" : r.str("fileName");
                    if (type == 19 || type == 22) {
                        // 邀请/扫码入圈申请：记下申请，消息只发给圈主，fileurl 带申请 id
                        to = s(g, "creatorId");
                        fileurl = invite(r, g, uid, type);
                    }
                    JsonObject c = store(g, uid, type, r.str("content") == null ? "" : r.str("content"), fileurl,
                            r.body.has("isOriginal") && r.body.get("isOriginal").getAsBoolean(), to);
                    long now = l(c, "createms");
                    long prev = l(c, "prevChatId");
                    JsonObject m = new JsonObject();
                    m.addProperty("chatid", l(c, "chatid"));
                    m.addProperty("id", l(c, "chatid"));
                    m.addProperty("createdate", s(c, "createdate"));
                    m.addProperty("createms", now);
                    m.addProperty("fileurl", s(c, "fileurl"));
                    m.addProperty("prevChatId", prev);
                    return Reply.ok(m);
                }
            }
        });
        // 离线消息：取走并清空自己的收件箱
        Server.register("GET_OFFLINEMSG", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    // joins in the cloud since the circles went there (after a fresh seed they go
                    // there with the next circle request, not with a pull racing the app's own groups)
                    if (inIm == d()) {
                        fromIm();
                    }
                    String uid = uid(r);
                    JsonArray box = arr(obj(d(), "inbox"), uid);
                    JsonArray out = new JsonArray();
                    for (JsonElement id : box) {
                        for (JsonElement e : arr(d(), "chats")) {
                            JsonObject c = e.getAsJsonObject();
                            if (l(c, "chatid") == id.getAsLong()) {
                                JsonObject g = null;
                                for (JsonElement ge : arr(d(), "groups")) {
                                    if (s(ge.getAsJsonObject(), "id").equals(s(c, "groupid"))) {
                                        g = ge.getAsJsonObject();
                                    }
                                }
                                out.add(push(c, g));
                            }
                        }
                    }
                    obj(d(), "inbox").add(uid, new JsonArray());
                    return list(out, true);
                }
            }
        });
        // 补拉丢失的消息：lastChatId 起，到 currentChatId 之前
        Server.register("GET_CHATMSG", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    String gid = r.str("id");
                    JsonObject g = group(gid);
                    long from = r.body.has("lastChatId") ? r.body.get("lastChatId").getAsLong() : 0;
                    long to = r.body.has("currentChatId") ? r.body.get("currentChatId").getAsLong() : 0;
                    JsonArray out = new JsonArray();
                    for (JsonObject c : chats(gid, uid(r))) {
                        long id = l(c, "chatid");
                        if (id >= from && (to <= 0 || id < to)) {
                            out.add(push(c, g));
                        }
                    }
                    return list(out, true);
                }
            }
        });
        // 按日期取历史消息
        Server.register("APP082", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    String gid = r.str("groupId");
                    group(gid);
                    String begin = r.str("beginDate");
                    String end = r.str("endDate");
                    JsonArray out = new JsonArray();
                    for (JsonObject c : chats(gid, uid(r))) {
                        String day = s(c, "createdate");
                        if ((begin == null || day.compareTo(begin) >= 0) && (end == null || day.compareTo(end + " 23:59:59") <= 0)) {
                            out.add(chat(c));
                        }
                    }
                    JsonObject m = new JsonObject();
                    m.addProperty("count", out.size());
                    m.add("objList", out);
                    return Reply.ok(m);
                }
            }
        });
        // 撤回自己的消息
        Server.register("APP092", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    long id = r.body.get("id").getAsLong();
                    String uid = uid(r);
                    JsonArray all = arr(d(), "chats");
                    for (int i = 0; i < all.size(); i++) {
                        JsonObject c = all.get(i).getAsJsonObject();
                        if (l(c, "chatid") == id) {
                            if (!s(c, "userid").equals(uid)) {
                                throw new Reply.Fail(1, "只能撤回自己的消息");
                            }
                            all.remove(i);
                            JsonObject m = new JsonObject();
                            m.addProperty("chatid", id);
                            m.addProperty("noticemsg", "撤回了一条消息");
                            m.addProperty("createdate", date(State.now()));
                            return Reply.ok(m);
                        }
                    }
                    throw new Reply.Fail(1, "消息不存在");
                }
            }
        });
        // 直播列表（resultMap 为数组）
        Server.register("GET_LIVE_LIST_LOCAL", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    JsonObject o = Reply.ok();
                    o.add("resultMap", arr(d(), "lives").deepCopy());
                    return o;
                }
            }
        });
        // 红包是否还能抢：0 可抢，1 已抢过，2 已抢完
        Server.register("GET_RED_NUM", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    JsonObject p = redPacket(r.str("redId"));
                    String uid = s(r.user(), "id");
                    if (has(arr(p, "grabbedBy"), uid)) {
                        return Reply.fail(1, "你已经抢过这个红包了");
                    }
                    if (p.get("remainNum").getAsInt() <= 0) {
                        return Reply.fail(2, "红包已被抢完");
                    }
                    return Reply.ok();
                }
            }
        });
        // 抢红包：平分剩余积分
        Server.register("GET_RED", new Handler() {
            public JsonObject handle(Req r) {
                synchronized (State.class) {
                    JsonObject p = redPacket(r.str("redId"));
                    String uid = s(r.user(), "id");
                    int num = p.get("remainNum").getAsInt();
                    if (has(arr(p, "grabbedBy"), uid) || num <= 0) {
                        return Reply.fail(2, "红包已被抢完");
                    }
                    int money = p.get("remainMoney").getAsInt();
                    int got = num == 1 ? money : money / num;
                    p.addProperty("remainNum", num - 1);
                    p.addProperty("remainMoney", money - got);
                    arr(p, "grabbedBy").add(uid);
                    JsonObject m = new JsonObject();
                    m.addProperty("redId", s(p, "redId"));
                    m.addProperty("remainNum", num - 1);
                    m.addProperty("remainMoney", got);
                    m.addProperty("caslong", 10);
                    return Reply.ok(m);
                }
            }
        });
    }

    private static void registerMore() {
        // 单聊：两人的单聊圈（type 4），没有就建
        Server.register("APP096", r -> {
            String[] ab = pair(r);
            JsonObject found = null;
            for (JsonElement e : arr(d(), "groups")) {
                JsonObject g = e.getAsJsonObject();
                if (!g.has("deleted") && g.get("type").getAsInt() == 4 && has(members(g), ab[0]) && has(members(g), ab[1])) {
                    found = g;
                }
            }
            if (found == null) {
                found = new JsonObject();
                found.addProperty("id", String.valueOf(State.nextId()));
                found.addProperty("type", 4);
                found.addProperty("creatorId", ab[0]);
                found.addProperty("createdate", date(State.now()));
                found.addProperty("name", name(ab[0]) + "、" + name(ab[1]));
                JsonArray m = new JsonArray();
                m.add(ab[0]);
                m.add(ab[1]);
                found.add("members", m);
                arr(d(), "groups").add(found);
            }
            JsonObject m = new JsonObject();
            m.addProperty("groupId", s(found, "id"));
            m.addProperty("createdate", s(found, "createdate"));
            m.addProperty("txpic", pic(ab[1]));
            return Reply.ok(m);
        });
        // 邀请未启用的同事（发邮件）
        Server.register("APP098", r -> {
            JsonArray to = r.body.getAsJsonArray("emails");
            if (to == null || to.size() == 0 || to.get(0).isJsonNull()) {
                throw new Reply.Fail(1, "没有邮箱，无法邀请");
            }
            mail(s(r.user(), "id"), r.str("name"), to, "invite");
            return Reply.ok();
        });
        // @ 了未启用的用户：给他们发邮件
        Server.register("APP102", r -> {
            JsonArray to = new JsonArray();
            for (String id : strings(r, "ids")) {
                JsonObject u = user(id);
                if (u != null && !s(u, "email").isEmpty()) {
                    to.add(s(u, "email"));
                }
            }
            mail(s(r.user(), "id"), r.str("name"), to, "at");
            return Reply.ok();
        });
        // @我的消息已读
        Server.register("APP100", r -> {
            String uid = uid(r);
            chatById(r.str("chatId"));
            JsonArray read = arr(obj(d(), "atRead"), uid);
            if (!has(read, r.str("chatId"))) {
                read.add(r.str("chatId"));
            }
            return Reply.ok();
        });
        // 推送状态：注册 id 是否就是服务器为该用户记下的
        Server.register("APP105", r -> {
            String cid = s(r.user(), "cid");
            JsonObject m = new JsonObject();
            m.addProperty("status", !cid.isEmpty() && cid.equals(r.str("registrationId")) ? "Online" : "Offline");
            return Reply.ok(m);
        });
        // 删除消息（只对自己）
        Server.register("APP094", r -> {
            String uid = uid(r);
            JsonArray hidden = arr(obj(d(), "hidden"), uid);
            for (String id : strings(r, "ids")) {
                if (!has(hidden, id)) {
                    hidden.add(id);
                }
            }
            return Reply.ok();
        });
        // 轮询：比 lastChatId 晚的消息
        Server.register("GET_LATER_CHAT", r -> {
            String gid = r.str("id");
            JsonObject g = group(gid);
            long last = r.body.has("lastChatId") ? r.body.get("lastChatId").getAsLong() : 0;
            JsonArray out = new JsonArray();
            for (JsonObject c : chats(gid, uid(r))) {
                if (l(c, "chatid") > last) {
                    out.add(push(c, g));
                }
            }
            JsonObject m = new JsonObject();
            m.add("chat", out);
            return Reply.ok(m);
        });
        // 长消息的完整内容
        Server.register("GET_CHAT_CONTENT", r -> {
            JsonObject c = chatById(r.str("id"));
            JsonObject m = new JsonObject();
            m.add("chat", push(c, group(s(c, "groupid"))));
            return Reply.ok(m);
        });
        // 签到：记进签到记录（签到统计读它），并作为 6 类消息发到圈里和签到小助手
        Handler sign = r -> {
            JsonObject u = r.user();
            String uid = s(u, "id");
            JsonObject g = group(r.str("groupId"));
            if (!isMember(g, uid)) {
                throw new Reply.Fail(1, "你已不在该圈子中");
            }
            long now = State.now();
            JsonObject sg = new JsonObject();
            sg.addProperty("id", State.nextId());
            sg.addProperty("userid", uid);
            sg.addProperty("name", r.str("userName") == null ? s(u, "name") : r.str("userName"));
            sg.addProperty("txpic", s(u, "txpic"));
            sg.addProperty("groupid", s(g, "id"));
            sg.addProperty("createdate", date(now));
            sg.addProperty("position", r.str("position") == null ? "" : r.str("position"));
            sg.add("latitude", r.body.get("latitude"));
            sg.add("longitude", r.body.get("longitude"));
            arr(State.data("events"), "signs").add(sg);
            u.addProperty("jobstatus", 1);
            JsonObject li = new JsonObject();
            li.add("lat", r.body.get("latitude"));
            li.add("lon", r.body.get("longitude"));
            li.addProperty("address", s(sg, "position"));
            for (String k : new String[]{"province", "city", "country"}) {
                li.addProperty(k, r.str(k));
            }
            JsonObject c = store(g, uid, 6, Aes.encrypt(li.toString()), "", false, null);
            c.addProperty("signid", s(sg, "id"));
            // the sign helper (type 8) keeps a copy for the signer, waiting in his inbox
            for (JsonElement e : arr(d(), "groups")) {
                if (e.getAsJsonObject().get("type").getAsInt() == 8) {
                    JsonObject copy = store(e.getAsJsonObject(), uid, 6, s(c, "content"), "", false, uid);
                    copy.addProperty("signid", s(sg, "id"));
                    arr(obj(d(), "inbox"), uid).add(l(copy, "chatid"));
                }
            }
            JsonObject m = sent(c);
            m.addProperty("id", l(sg, "id"));
            return Reply.ok(m);
        };
        Server.register("APP_SIGN", sign);
        Server.register("APP087", sign);
        // 撤回自己的签到：签到记录和它的消息一起删
        Server.register("APP_SIGN_RECALL", r -> {
            String uid = s(r.user(), "id");
            String id = r.str("id");
            JsonArray signs = arr(State.data("events"), "signs");
            for (int i = 0; i < signs.size(); i++) {
                JsonObject sg = signs.get(i).getAsJsonObject();
                if (s(sg, "id").equals(id) && s(sg, "groupid").equals(r.str("groupId")) && s(sg, "userid").equals(uid)) {
                    signs.remove(i);
                    JsonArray all = arr(d(), "chats");
                    for (int j = all.size() - 1; j >= 0; j--) {
                        if (s(all.get(j).getAsJsonObject(), "signid").equals(id)) {
                            all.remove(j);
                        }
                    }
                    return Reply.ok();
                }
            }
            throw new Reply.Fail(2, "签到记录不存在");
        });
        // 转让圈主
        Server.register("SET_GROUP_HOST", r -> {
            JsonObject g = group(r.str("id"));
            String me = s(r.user(), "id");
            String to = r.str("createId");
            if (!s(g, "creatorId").equals(me)) {
                throw new Reply.Fail(1, "只有圈主可以转让");
            }
            if (to == null || !has(members(g), to)) {
                throw new Reply.Fail(1, "新圈主不在圈内");
            }
            g.addProperty("creatorId", to);
            toIm(g);
            long now = State.now();
            JsonObject m = new JsonObject();
            m.addProperty("createdate", date(now));
            m.addProperty("createms", String.valueOf(now));
            m.addProperty("noticemsg", name(me) + "已将圈主转让给" + (r.str("createName") == null ? name(to) : r.str("createName")));
            return Reply.ok(m);
        });
        // 入圈申请详情（圈主看）
        Server.register("INVITE_INFO", r -> {
            JsonObject inv = invite(r.str("id"));
            JsonObject g = group(s(inv, "groupId"));
            boolean done = "1".equals(s(inv, "status"));
            JsonObject inviter = new JsonObject();
            inviter.addProperty("id", s(inv, "inviterId"));
            inviter.addProperty("name", name(s(inv, "inviterId")));
            inviter.addProperty("txpic", pic(s(inv, "inviterId")));
            inviter.addProperty("reason", s(inv, "reason"));
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(inv, "userIds")) {
                String id = e.getAsString();
                boolean in = has(arr(inv, "confirmed"), id);
                JsonObject o = inviteUser(id, "");
                o.addProperty("SELECTOR_TYPE", done ? (in ? 1 : 2) : has(members(g), id) ? 3 : 1);
                list.add(o);
            }
            JsonObject m = new JsonObject();
            m.addProperty("status", done ? "1" : "0");
            m.add("user", inviter);
            m.add("userList", list);
            return Reply.ok(m);
        });
        // 被圈主拒绝的人（邀请人看），isConfirm 1：已经重新邀请过
        Server.register("REJECT_USER_INFO", r -> {
            JsonObject inv = invite(r.str("id"));
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(inv, "userIds")) {
                if ("1".equals(s(inv, "status")) && !has(arr(inv, "confirmed"), e.getAsString())) {
                    list.add(inviteUser(e.getAsString(), s(inv, "reason")));
                }
            }
            JsonObject m = new JsonObject();
            m.add("userList", list);
            m.addProperty("isConfirm", inv.has("isConfirm") ? inv.get("isConfirm").getAsInt() : 0);
            return Reply.ok(m);
        });
        // 批量转发：按原顺序把每条消息以自己的名义发到目标圈
        Server.register("BATCH_FORWARD", r -> {
            JsonObject g = group(String.valueOf(r.body.get("groupId").getAsLong()));
            String uid = uid(r);
            if (!isMember(g, uid)) {
                throw new Reply.Fail(1, "你已不在该圈子中");
            }
            List<JsonObject> src = new ArrayList<>();
            for (String id : strings(r, "ids")) {
                src.add(chatById(id));
            }
            JsonArray out = new JsonArray();
            for (JsonObject c : src) {
                out.add(sent(store(g, uid, c.get("contenttype").getAsInt(), s(c, "content"), s(c, "fileurl"),
                        c.has("isoriginal") && c.get("isoriginal").getAsBoolean(), null)));
            }
            JsonObject m = new JsonObject();
            m.add("obj", out);
            return Reply.ok(m);
        });
        // 班车
        Server.register("SHUTTLE_LIST_HUANXIN", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(d(), "shuttles")) {
                JsonObject b = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "way", "zone", "carnum", "zoneid"}) {
                    o.add(k, b.get(k));
                }
                out.add(o);
            }
            JsonObject m = new JsonObject();
            m.add("shuttleList", out);
            m.addProperty("count", out.size());
            return Reply.ok(m);
        });
        Server.register("ROUTE_DETAILS_HUANXIN", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(d(), "shuttles")) {
                if (s(e.getAsJsonObject(), "id").equals(r.str("shuttleId"))) {
                    out.add(e.getAsJsonObject().deepCopy());
                }
            }
            if (out.size() == 0) {
                throw new Reply.Fail(1, "班车不存在");
            }
            JsonObject m = new JsonObject();
            m.add("routeDetails", out);
            return Reply.ok(m);
        });
        // 我的盒子（人员部分 TV004 绑定的）
        Server.register("APP191", r -> {
            String uid = uid(r);
            JsonArray out = new JsonArray();
            for (JsonElement e : people("boxes")) {
                JsonObject b = e.getAsJsonObject();
                if (s(b, "userId").equals(uid)) {
                    if (!b.has("id")) {
                        b.addProperty("id", State.nextId());
                        b.addProperty("createdate", date(State.now()));
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", l(b, "id"));
                    o.addProperty("userid", uid);
                    o.addProperty("version", s(b, "version"));
                    o.addProperty("mac", s(b, "mac"));
                    o.addProperty("name", s(b, "nick"));
                    o.addProperty("nick", s(b, "nick"));
                    o.addProperty("createdate", s(b, "createdate"));
                    out.add(o);
                }
            }
            JsonObject m = new JsonObject();
            m.add("caseList", out);
            return Reply.ok(m);
        });
        Server.register("TV003", r -> {
            if (r.str("nick") == null || r.str("nick").trim().isEmpty()) {
                throw new Reply.Fail(1, "名称不能为空");
            }
            box(r).addProperty("nick", r.str("nick").trim());
            return Reply.ok();
        });
        Server.register("TV005", r -> {
            people("boxes").remove(box(r));
            return Reply.ok();
        });
        // 加好友：对方已向我申请则立即成为好友（type 1），否则等对方确认
        Server.register("APP192", r -> {
            String[] ab = pair(r);
            for (JsonObject o : relations(ab[0], ab[1], 0)) {
                if (s(o, "userid").equals(ab[0]) && o.get("state").getAsInt() == 1) {
                    throw new Reply.Fail(1, "你们已经是好友");
                }
            }
            boolean asked = false;
            for (JsonObject o : relations(ab[0], ab[1], 2)) {
                asked |= s(o, "userid").equals(ab[1]) && o.get("state").getAsInt() == 0;
            }
            String rel = r.str("relation") == null ? "好友" : r.str("relation");
            relate(ab[0], ab[1], 2, rel, "", asked ? 1 : 0);
            if (asked) {
                relate(ab[1], ab[0], 2, rel, "", 1);
            }
            JsonObject m = new JsonObject();
            m.addProperty("type", asked ? 1 : 0);
            return Reply.ok(m);
        });
        // 解除关系（好友和家人一起）
        Server.register("APP194", r -> {
            String[] ab = pair(r);
            List<JsonObject> l = relations(ab[0], ab[1], 0);
            if (l.isEmpty()) {
                throw new Reply.Fail(1, "你们还不是好友");
            }
            for (JsonObject o : l) {
                people("relations").remove(o);
            }
            return Reply.ok();
        });
        // 解除家人关系：仍是好友
        Server.register("APP196", r -> {
            String[] ab = pair(r);
            List<JsonObject> l = relations(ab[0], ab[1], 1);
            if (l.isEmpty()) {
                throw new Reply.Fail(1, "你们不是家人");
            }
            for (JsonObject o : l) {
                boolean friend = false;
                for (JsonObject f : relations(ab[0], ab[1], 2)) {
                    friend |= s(f, "userid").equals(s(o, "userid"));
                }
                if (friend) {
                    people("relations").remove(o);
                } else {
                    o.addProperty("relationtype", 2);
                    o.addProperty("relation", "好友");
                }
            }
            return Reply.ok();
        });
        // 申请添加家人（等对方确认）
        Server.register("APP134", r -> {
            String to = r.str("familyId");
            if (to == null || user(to) == null) {
                throw new Reply.Fail(1, "用户不存在");
            }
            relate(uid(r), to, 1, r.str("relation") == null ? "家人" : r.str("relation"),
                    r.str("intro") == null ? "" : r.str("intro"), 0);
            return Reply.ok();
        });
    }

    /** The person's activities (events' state): "0" all, "1" created by them, "2" joined; newest first, 20 a page; dates as the app parses them. */
    private static void registerDynamics() {
        Server.register("APP020", r -> {
            synchronized (State.class) {
                String who = r.str("userId"), cond = r.str("condition") == null ? "0" : r.str("condition");
                JsonArray all = new JsonArray();
                for (JsonElement e : State.data("events").getAsJsonArray("activities")) {
                    JsonObject info = obj(e.getAsJsonObject(), "info");
                    String joined = null;
                    for (JsonElement m : arr(e.getAsJsonObject(), "members")) {
                        if (who.equals(s(m.getAsJsonObject(), "userid"))) {
                            joined = s(m.getAsJsonObject(), "createdate");
                        }
                    }
                    boolean created = who.equals(s(info, "userid"));
                    if (cond.equals("1") ? !created : cond.equals("2") ? joined == null : !created && joined == null) {
                        continue;
                    }
                    JsonObject a = new JsonObject();
                    a.addProperty("objectType", "2");
                    a.addProperty("id", s(info, "id"));
                    a.addProperty("type", (int) l(info, "typeid"));
                    a.addProperty("title", s(info, "name"));
                    a.addProperty("beginTime", s(info, "begintime"));
                    a.addProperty("endTime", s(info, "endtime"));
                    a.addProperty("address", s(info, "address"));
                    JsonArray pics = new JsonArray();
                    pics.add(s(info, "titleimage"));
                    a.add("titleImage", pics);
                    a.addProperty("createDate", s(info, "createdate"));
                    a.addProperty("joinDate", joined == null ? s(info, "createdate") : joined);
                    a.addProperty("participant", arr(e.getAsJsonObject(), "members").size());
                    all.add(a);
                }
                JsonArray page = new JsonArray();
                for (int i = all.size() - 1 - r.num("index", 0), n = 0; i >= 0 && n < 20; i--, n++) {
                    page.add(all.get(i));
                }
                JsonObject m = new JsonObject();
                m.addProperty("count", all.size());
                m.addProperty("currentDate", date(State.now()));
                m.add("objectList", page);
                return Reply.ok(m);
            }
        });
        // takes the person out of the activity (or, for its creator, the activity off the list)
        Server.register("APP021", r -> {
            synchronized (State.class) {
                JsonArray acts = State.data("events").getAsJsonArray("activities");
                for (int i = 0; i < acts.size(); i++) {
                    JsonObject a = acts.get(i).getAsJsonObject();
                    if (s(obj(a, "info"), "id").equals(r.str("activityId"))) {
                        if (r.str("userId").equals(s(obj(a, "info"), "userid"))) {
                            acts.remove(i);
                            return Reply.ok();
                        }
                        JsonArray ms = arr(a, "members");
                        for (int j = 0; j < ms.size(); j++) {
                            if (r.str("userId").equals(s(ms.get(j).getAsJsonObject(), "userid"))) {
                                ms.remove(j);
                                return Reply.ok();
                            }
                        }
                    }
                }
                return Reply.fail(1, "活动不存在");
            }
        });
    }

    private static JsonObject redPacket(String redId) {
        for (JsonElement e : arr(d(), "redPackets")) {
            if (s(e.getAsJsonObject(), "redId").equals(redId)) {
                return e.getAsJsonObject();
            }
        }
        throw new Reply.Fail(2, "红包不存在");
    }
}
