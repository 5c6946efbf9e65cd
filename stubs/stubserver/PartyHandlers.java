// Stand-in server: the party part's messages (party-member world, office tasks and branch-committee
// "TX" tasks, receipts, statistics, party structure and members, applications, dues, study notes),
// answered from the state seeded by data/party.json. Party-news attachments and the study list read
// the news part's items, activities and exams the events part's; dues orders go into the shop's
// order list (events part), where its ORDER_PAY and ALIPAY_RESULT_CHECK find them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PartyHandlers {
    /** The party-room modules whose open tasks GET_USER_UNDOING counts. */
    private static final String[] MODULES = {"99", "4", "1", "2", "3"};

    private PartyHandlers() {
    }

    private static JsonObject d() {
        return State.data("party");
    }

    private static JsonArray arr(String key) {
        return arr(d(), key);
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean yes(String v) {
        return "true".equals(v) || "1".equals(v);
    }

    private static JsonObject findIn(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (value != null && value.equals(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject find(String list, String key, String value) {
        return findIn(arr(list), key, value);
    }

    private static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray page(JsonArray a, int index, int size) {
        JsonArray p = new JsonArray();
        for (int i = Math.max(index, 0); i < a.size() && i < index + size; i++) {
            p.add(a.get(i));
        }
        return p;
    }

    private static String date() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(State.now()));
    }

    private static JsonObject map(String key, JsonElement v) {
        JsonObject o = new JsonObject();
        o.add(key, v);
        return o;
    }

    private static JsonArray strings(JsonArray a) {
        JsonArray o = new JsonArray();
        for (JsonElement e : a == null ? new JsonArray() : a) {
            o.add(e.getAsString());
        }
        return o;
    }

    /** The user a request is about: its userId, else the user whose token came with it. */
    private static String uid(Req r) {
        String u = r.str("userId") != null ? r.str("userId") : r.str("userid");
        return u != null && !u.isEmpty() ? u : s(r.user(), "id");
    }

    /** The member record of the asking user; a user not seeded yet joins the default branch. */
    private static JsonObject me(Req r) {
        return member(uid(r), r);
    }

    /** The organisation a request names, else the asking user's branch. */
    private static String partyOf(Req r, String v) {
        return v != null && !v.isEmpty() ? v : s(me(r), "partyid");
    }

    private static JsonObject member(String u, Req r) {
        JsonObject m = find("members", "userid", u);
        if (m == null) {
            m = new JsonObject();
            m.addProperty("userid", u);
            String name;
            try {
                name = s(r.user(), "name");
            } catch (Reply.Fail e) {
                name = "";
            }
            m.addProperty("name", name.isEmpty() ? "党员" + u : name);
            m.addProperty("postname", "党员");
            m.addProperty("partyid", s(d(), "partyId"));
            m.addProperty("leader", false);
            m.addProperty("level", "3");
            m.addProperty("joindate", "");
            arr("members").add(m);
        }
        return m;
    }

    private static String memberName(String userid) {
        JsonObject m = find("members", "userid", userid);
        return m == null ? userid : s(m, "name");
    }

    /** A member as the receiver pickers read it (PartyReceiverBean, ischild 0). */
    private static JsonObject bean(JsonObject m) {
        JsonObject party = party(s(m, "partyid"));
        JsonObject b = new JsonObject();
        b.addProperty("id", s(m, "userid"));
        b.addProperty("userid", s(m, "userid"));
        b.addProperty("name", s(m, "name"));
        b.addProperty("postname", s(m, "postname"));
        b.addProperty("partyid", s(m, "partyid"));
        b.addProperty("partyname", s(party, "name"));
        b.addProperty("fullname", s(party, "fullname"));
        b.addProperty("ischild", 0);
        return b;
    }

    /** The posts a member holds: its "posts", else its one post in its own branch. */
    private static JsonArray posts(JsonObject m) {
        JsonArray src = m.has("posts") ? m.getAsJsonArray("posts") : new JsonArray();
        if (src.size() == 0) {
            src.add(m);
        }
        JsonArray a = new JsonArray();
        for (JsonElement e : src) {
            JsonObject p = e.getAsJsonObject();
            JsonObject party = party(s(p, "partyid"));
            JsonObject o = new JsonObject();
            o.addProperty("partyid", s(p, "partyid"));
            o.addProperty("postname", s(p, "postname"));
            o.addProperty("level", s(p, "level").isEmpty() ? "3" : s(p, "level"));
            o.addProperty("fullname", s(party, "fullname"));
            a.add(o);
        }
        return a;
    }

    // --- the party tree ---

    private static JsonObject party(String id) {
        return find("parties", "id", id);
    }

    private static JsonObject partyOrFail(String id) {
        JsonObject p = party(id);
        if (p == null) {
            throw new Reply.Fail(1, "组织不存在");
        }
        return p;
    }

    /** Whether party p lies in the subtree of party root. */
    private static boolean under(String p, String root) {
        for (JsonObject x = party(p); x != null; x = party(s(x, "pid"))) {
            if (s(x, "id").equals(root)) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> children(String pid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr("parties")) {
            if (s(e.getAsJsonObject(), "pid").equals(pid == null ? "" : pid)) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private static int depth(String id) {
        int n = 0;
        for (JsonObject x = party(id); x != null; x = party(s(x, "pid"))) {
            n++;
        }
        return n;
    }

    private static String or(String v, String def) {
        return v == null || v.isEmpty() ? def : v;
    }

    // --- tasks: office ones and TX ones ("tx") share one list ---

    private static List<JsonObject> tasks(boolean tx) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr("tasks")) {
            if (e.getAsJsonObject().has("tx") == tx) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private static JsonObject task(Req r) {
        JsonObject t = find("tasks", "taskid", r.str("taskId"));
        if (t == null) {
            throw new Reply.Fail(1, "任务不存在");
        }
        return t;
    }

    /** Who receives a task: the members named, and every member of the organisations named. */
    private static JsonArray recv(JsonObject t) {
        JsonArray a = strings(arr(t, "receivers"));
        for (JsonElement p : arr(t, "partyIds")) {
            for (JsonElement e : arr("members")) {
                JsonObject m = e.getAsJsonObject();
                if (under(s(m, "partyid"), p.getAsString()) && !has(a, s(m, "userid"))) {
                    a.add(s(m, "userid"));
                }
            }
        }
        return a;
    }

    /** {receivers, finished} of a task among the members under party root (all when null). */
    private static int[] count(JsonObject t, String root) {
        int[] c = new int[2];
        for (JsonElement e : recv(t)) {
            JsonObject m = find("members", "userid", e.getAsString());
            if (root == null || m != null && under(s(m, "partyid"), root)) {
                c[0]++;
                c[1] += has(arr(t, "finished"), e.getAsString()) ? 1 : 0;
            }
        }
        return c;
    }

    /** The receiving organisations: those named, else the branches of the members named. */
    private static JsonArray parties(JsonObject t) {
        JsonArray a = strings(arr(t, "partyIds"));
        if (a.size() == 0) {
            for (JsonElement e : recv(t)) {
                JsonObject m = find("members", "userid", e.getAsString());
                if (m != null && !has(a, s(m, "partyid"))) {
                    a.add(s(m, "partyid"));
                }
            }
        }
        return a;
    }

    private static int pct(int a, int b) {
        return b == 0 ? 0 : a * 100 / b;
    }

    private static boolean past(JsonObject t) {
        return s(t, "enddate").compareTo(date()) < 0;
    }

    /** 2 in progress, 3 completed, 4 past its deadline undone; for user u, or for all when null. */
    private static int state(JsonObject t, String u) {
        int[] c = count(t, null);
        boolean done = u != null ? has(arr(t, "finished"), u) : c[0] > 0 && c[0] == c[1];
        return done ? 3 : past(t) ? 4 : 2;
    }

    /** Whether a "yyyy-MM-dd" date lies in the period a keyword names: "2024", "2024-2(-a)". */
    private static boolean inPeriod(JsonObject t, String kw) {
        String date = s(t, "createdate");
        if (kw == null || kw.isEmpty()) {
            return true;
        }
        String[] p = kw.split("-");
        if (!date.startsWith(p[0])) {
            return false;
        }
        return p.length < 2 || !p[1].matches("[1-4]") || (Integer.parseInt(date.substring(5, 7)) + 2) / 3 == Integer.parseInt(p[1]);
    }

    /** An office task as its list and detail read it. */
    private static JsonObject taskItem(JsonObject t, String userId) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"taskid", "taskname", "tasktopic", "tasktype", "content", "createdate", "enddate",
                "userid", "username", "typeid", "isneedreceipt", "type"}) {
            if (t.has(k)) {
                o.add(k, t.get(k));
            }
        }
        int[] c = count(t, null);
        o.addProperty("membercount", c[0]);
        o.addProperty("finishedcount", c[1]);
        o.addProperty("replycount", arr(t, "receipts").size());
        o.addProperty("attachcount", arr(t, "attachList").size());
        o.addProperty("completepercent", String.valueOf(pct(c[1], c[0])));
        o.addProperty("completestate", c[1] + "/" + c[0] + "人已完成");
        o.addProperty("issender", userId.equals(s(t, "userid")));
        // 5 stopped, else 2 in progress, 3 completed (by the receiver; by all for the sender), 4 past
        o.addProperty("status", t.has("isStop") && t.get("isStop").getAsInt() == 1 ? 5
                : state(t, userId.equals(s(t, "userid")) ? null : userId));
        o.addProperty("usertaskid", s(t, "taskid") + "_" + userId);
        o.addProperty("isoutofdate", past(t));
        return o;
    }

    /** The task a receiving branch sent on, linked to this deployment (topic 99), if any. */
    private static JsonObject downTask(JsonObject t, String u) {
        String pid = s(find("members", "userid", u), "partyid");
        for (JsonObject other : tasks(true)) {
            if (has(strings(arr(other, "upTaskId")), s(t, "taskid"))
                    && (u.equals(s(other, "userid")) || pid.equals(s(other, "upPartyId")))) {
                return other;
            }
        }
        return null;
    }

    /**
     * Whether user u, on a post of organisation p, sees TX task t as sent: p created it, unless u, not
     * its creator, is one of its receivers. Without a known p, whether u created it.
     */
    private static boolean sent(JsonObject t, String u, String p) {
        if (party(p) == null) {
            return u.equals(s(t, "userid"));
        }
        return p.equals(s(t, "upPartyId")) && (u.equals(s(t, "userid")) || !has(recv(t), u));
    }

    /** Whether organisation p received task t: it went to p or to an organisation p lies under. */
    private static boolean receivedBy(JsonObject t, String p) {
        for (JsonElement x : parties(t)) {
            if (under(p, x.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Whether user u, on a post of organisation p, received TX task t (any organisation's, without a known p). */
    private static boolean got(JsonObject t, String u, String p) {
        return has(recv(t), u) && !sent(t, u, p) && (party(p) == null || receivedBy(t, p));
    }

    /** A TX task as user u, on a post of the organisation {@code post}, sees it: the list item, the detail and the statistics row in one. */
    private static JsonObject txItem(JsonObject t, String u, String post) {
        int[] c = count(t, null);
        JsonArray ps = parties(t);
        int partyDone = 0;
        JsonArray partyList = new JsonArray();
        for (JsonElement p : ps) {
            partyDone += count(t, p.getAsString())[1] > 0 ? 1 : 0;
            JsonObject o = new JsonObject();
            o.addProperty("partyId", p.getAsString());
            o.addProperty("name", s(party(p.getAsString()), "name"));
            partyList.add(o);
        }
        boolean sender = sent(t, u, post);
        JsonArray rs = recv(t);
        JsonObject down = downTask(t, u);
        JsonObject o = new JsonObject();
        o.addProperty("id", s(t, "taskid"));
        o.addProperty("taskId", s(t, "taskid"));
        o.addProperty("name", s(t, "taskname"));
        o.addProperty("taskName", s(t, "taskname"));
        o.addProperty("taskType", s(t, "tasktype"));
        o.addProperty("typeId", s(t, "typeid"));
        o.addProperty("topicId", s(t, "topicId"));
        o.addProperty("type", s(t, "topicId"));
        o.addProperty("taskTopic", s(t, "tasktype"));
        o.addProperty("content", s(t, "content"));
        o.addProperty("createDate", s(t, "createdate"));
        o.addProperty("endDate", s(t, "enddate"));
        o.addProperty("userId", s(t, "userid"));
        o.addProperty("userName", s(t, "username"));
        o.addProperty("txPic", "");
        o.addProperty("isSender", sender ? "1" : "0");
        o.addProperty("role", sender && u.equals(s(t, "userid")) ? 0 : has(rs, u) ? 2 : 1);
        o.addProperty("status", state(t, sender ? null : u) == 3 ? 3 : 2);
        o.addProperty("isStop", t.has("isStop") ? t.get("isStop").getAsInt() : 0);
        o.addProperty("isFinish", past(t));
        o.addProperty("isOutOfDate", past(t));
        o.addProperty("isNeedReceipt", yes(s(t, "isneedreceipt")));
        o.addProperty("isOffline", yes(s(t, "isOffline")) ? 1 : 0);
        o.addProperty("remindDate", t.has("remindDate") ? t.get("remindDate").getAsInt() : 1);
        o.addProperty("isDelete", 0);
        o.addProperty("replyCount", arr(t, "receipts").size());
        o.addProperty("attachCount", arr(t, "attachList").size());
        o.addProperty("memberCount", c[0]);
        o.addProperty("finishedCount", c[1]);
        o.addProperty("allMemCount", c[0]);
        o.addProperty("memFinishCount", c[1]);
        o.addProperty("memPercentage", pct(c[1], c[0]));
        o.addProperty("allPartyCount", ps.size());
        o.addProperty("partyFinishCount", partyDone);
        o.addProperty("partyPercentage", pct(partyDone, ps.size()));
        o.addProperty("upPartyId", s(t, "upPartyId"));
        o.addProperty("upPartyName", s(party(s(t, "upPartyId")), "name"));
        o.addProperty("upPartyLevel", depth(s(t, "upPartyId")));
        o.addProperty("isIssue", down != null);
        o.addProperty("downTaskId", down == null ? 0 : down.get("taskid").getAsInt());
        o.addProperty("downTaskStatus", down == null ? 0 : 1);
        o.addProperty("downTaskTopicId", down == null ? 0 : down.get("topicId").getAsInt());
        o.addProperty("downTaskUserId", down == null ? 0 : down.get("userid").getAsInt());
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        JsonArray ups = new JsonArray();
        for (JsonElement e : arr(t, "upTaskId")) {
            JsonObject up = new JsonObject();
            up.addProperty("upTaskId", e.getAsString());
            up.addProperty("upTaskName", s(find("tasks", "taskid", e.getAsString()), "taskname"));
            ups.add(up);
            ids.append(ids.length() == 0 ? "" : ",").append(e.getAsString());
            names.append(names.length() == 0 ? "" : ",").append(s(up, "upTaskName"));
        }
        o.addProperty("upTaskId", ids.toString());
        o.addProperty("upTaskNames", names.toString());
        o.add("upTasks", ups);
        JsonArray mems = new JsonArray();
        for (JsonElement e : arr(t, "receivers")) {
            JsonObject m = find("members", "userid", e.getAsString());
            if (m != null) {
                mems.add(bean(m));
            }
        }
        o.add("memReceiverList", mems);
        o.add("partyReceiverList", partyList);
        return o;
    }

    /** Statistics of one organisation over the TX tasks of a period (TASK_STAT_TX, TASK_RANK_TX). */
    private static JsonObject partyStat(JsonObject p, String kw) {
        String id = s(p, "id");
        int slots = 0;
        int done = 0;
        int involved = 0;
        int finished = 0;
        int mem = 0;
        for (JsonObject t : tasks(true)) {
            int[] c = count(t, id);
            if (inPeriod(t, kw) && c[0] > 0) {
                slots += c[0];
                done += c[1];
                involved++;
                finished += c[1] > 0 ? 1 : 0;
            }
        }
        for (JsonElement e : arr("members")) {
            mem += under(s(e.getAsJsonObject(), "partyid"), id) ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("partyId", id);
        o.addProperty("name", s(p, "name"));
        o.addProperty("partyName", s(p, "name"));
        o.addProperty("fullName", s(p, "fullname"));
        o.addProperty("hasChild", children(id).isEmpty() ? 0 : 1);
        o.addProperty("partyMemNum", mem);
        o.addProperty("memPercentage", String.valueOf(pct(done, slots)));
        o.addProperty("partyPercentage", String.valueOf(pct(finished, involved)));
        o.addProperty("activePercentage", String.valueOf(pct(finished, involved)));
        o.addProperty("queryRange", kw == null ? "" : kw);
        o.addProperty("createDate", date());
        return o;
    }

    /** Organisations ranked by their members' completion rate, best first, each with its rank. */
    private static List<JsonObject> rank(List<JsonObject> parties, String kw) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : parties) {
            l.add(partyStat(p, kw));
        }
        l.sort((a, b) -> Integer.parseInt(s(b, "memPercentage")) - Integer.parseInt(s(a, "memPercentage")));
        for (int i = 0; i < l.size(); i++) {
            l.get(i).addProperty("rank", i + 1);
        }
        return l;
    }

    private static int rankOf(List<JsonObject> ranked, String id) {
        for (JsonObject o : ranked) {
            if (s(o, "id").equals(id)) {
                return o.get("rank").getAsInt();
            }
        }
        return 0;
    }

    // --- attachments, receipts, infos ---

    /** The Attach list the app sends, kept the way it reads attachments back (Attachment). */
    private static JsonArray attachments(Req r, String key) {
        JsonArray out = new JsonArray();
        JsonElement in = r.body.get(key);
        if (in == null || !in.isJsonArray()) {
            return out;
        }
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            int type = a.has("type") ? a.get("type").getAsInt() : 0;
            JsonObject info = type == 1 ? findIn(news(), "id", s(a, "url")) : type == 2 ? findIn(activities(), "id", s(a, "url")) : null;
            info = info == null ? new JsonObject() : info.deepCopy();
            info.addProperty(type <= 2 ? "id" : "fileUrl", s(a, "url"));
            info.addProperty(type <= 2 ? "title" : "fileName", s(a, "fileName"));
            info.addProperty("fileSize", s(a, "fileSize"));
            info.addProperty("content", s(a, "content"));
            JsonObject o = new JsonObject();
            o.addProperty("attachId", String.valueOf(State.nextId()));
            o.addProperty("type", type);
            o.addProperty("content", s(a, "content"));
            o.add("newsActivity", info);
            out.add(o);
        }
        return out;
    }

    private static JsonObject receipt(Req r) {
        for (JsonElement t : arr("tasks")) {
            JsonObject rc = findIn(arr(t.getAsJsonObject(), "receipts"), "replyid", r.str("replyId"));
            if (rc != null) {
                return rc;
            }
        }
        throw new Reply.Fail(1, "回执不存在");
    }

    private static JsonArray news() {
        return arr(State.data("news"), "news");
    }

    /** The events part's activities, shaped as the info lists read them (NewInfo, objectType 2). */
    private static JsonArray activities() {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(State.data("events"), "activities")) {
            JsonObject i = e.getAsJsonObject().getAsJsonObject("info");
            JsonObject o = new JsonObject();
            o.addProperty("id", s(i, "id"));
            o.addProperty("title", s(i, "name"));
            o.addProperty("digest", s(i, "digest"));
            o.addProperty("content", s(i, "content"));
            o.addProperty("address", s(i, "address"));
            o.addProperty("titleimage", s(i, "titleimage"));
            JsonArray img = new JsonArray();
            img.add(s(i, "titleimage"));
            o.add("titleImage", img);
            o.addProperty("createDate", s(i, "createdate"));
            o.addProperty("updateTime", s(i, "createdate"));
            o.addProperty("endTime", s(i, "endtime"));
            o.addProperty("objectType", 2);
            o.addProperty("typeid", s(i, "typeid"));
            o.addProperty("participant", arr(e.getAsJsonObject(), "members").size());
            a.add(o);
        }
        return a;
    }

    /** Required study items (news) or exams (activities of type 6) the user has or hasn't done. */
    private static JsonArray studies(String u, boolean exam, boolean done) {
        JsonArray a = new JsonArray();
        if (exam) {
            JsonArray raw = arr(State.data("events"), "activities");
            JsonArray acts = activities();
            for (int i = 0; i < acts.size(); i++) {
                JsonObject act = acts.get(i).getAsJsonObject();
                boolean joined = findIn(arr(raw.get(i).getAsJsonObject(), "members"), "userid", u) != null;
                if ("6".equals(s(act, "typeid")) && joined == done) {
                    a.add(act);
                }
            }
        } else {
            for (JsonElement e : news()) {
                JsonObject n = e.getAsJsonObject();
                boolean studied = false;
                for (JsonElement rec : arr(State.data("news"), "studyRecords")) {
                    studied |= s(rec.getAsJsonObject(), "objectId").equals(s(n, "id"))
                            && s(rec.getAsJsonObject(), "userId").equals(u);
                }
                if ("1".equals(s(n, "isRequired")) && studied == done) {
                    a.add(n);
                }
            }
        }
        return a;
    }

    private static JsonObject infoList(JsonArray items, Req r) {
        JsonObject o = map("objectList", page(items, r.num("index", 0), 20));
        o.addProperty("currentDate", date());
        return o;
    }

    // --- dues ---

    private static JsonObject order(String id) {
        JsonObject o = findIn(arr(State.data("events"), "orders"), "orderid", id);
        if (o == null) {
            throw new Reply.Fail(1, "订单不存在");
        }
        return o;
    }

    private static List<JsonObject> fees(String u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr("fees")) {
            if (s(e.getAsJsonObject(), "userid").equals(u)) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private static boolean paidUp(String u) {
        for (JsonObject f : fees(u)) {
            if (!f.get("ispay").getAsBoolean()) {
                return false;
            }
        }
        return true;
    }

    public static void register() {
        // the user's right and posts (the world's tabs come from APP155, the news part's)
        Server.register("GET_USER_RIGHT", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("isNew", me(r).get("leader").getAsBoolean() ? 1 : 0);
            return Reply.ok(o);
        });
        Server.register("GET_USER_LEVEL", r -> {
            JsonArray a = posts(me(r));
            for (JsonElement e : a) {
                JsonObject p = e.getAsJsonObject();
                p.addProperty("partyId", s(p, "partyid"));
                p.addProperty("postName", s(p, "postname"));
                p.addProperty("fullName", s(p, "fullname"));
                p.addProperty("totalName", s(p, "fullname"));
                p.addProperty("name", s(p, "postname"));
                p.addProperty("twoLevelName", s(party(s(p, "partyid")), "name"));
                p.addProperty("id", Integer.parseInt(s(p, "level")));
            }
            return Reply.ok(map("postInfo", a));
        });
        // office tasks the user sent or received, newest first, paged by createDate
        Server.register("TASK_LIST", r -> {
            String u = uid(r);
            String kw = r.str("keyword");
            String before = r.str("createDate");
            JsonArray list = new JsonArray();
            List<JsonObject> tasks = tasks(false);
            for (int i = tasks.size() - 1; i >= 0; i--) {
                JsonObject t = tasks.get(i);
                boolean mine = u.equals(s(t, "userid")) || has(recv(t), u) && !has(arr(t, "deletedBy"), u);
                boolean match = kw == null;
                for (String k : new String[]{"taskname", "content", "username", "tasktopic", "tasktype"}) {
                    match |= kw != null && s(t, k).contains(kw);
                }
                if (mine && match
                        && (before == null || before.isEmpty() || s(t, "createdate").compareTo(before) < 0)) {
                    list.add(taskItem(t, u));
                }
            }
            JsonObject o = map("taskList", list);
            o.add("remindList", new JsonArray());
            return Reply.ok(o);
        });
        // delete tasks; a receiver's delete only takes the task off its own list
        Server.register("DELETE_TASK", r -> {
            JsonArray ids = strings(r.body.getAsJsonArray("taskIds"));
            JsonArray tasks = arr("tasks");
            for (int i = tasks.size() - 1; i >= 0; i--) {
                JsonObject t = tasks.get(i).getAsJsonObject();
                if (has(ids, s(t, "taskid")) && uid(r).equals(s(t, "userid"))) {
                    tasks.remove(i);
                } else if (has(ids, s(t, "taskid"))) {
                    arr(t, "deletedBy").add(uid(r));
                }
            }
            return Reply.ok();
        });
        Server.register("DELETE_TASK_TX", r -> {
            arr("tasks").remove(task(r));
            return Reply.ok();
        });
        // a task's details
        Server.register("TASK_DETAIL", r -> {
            JsonObject t = task(r);
            JsonObject o = map("task", taskItem(t, uid(r)));
            o.add("attachList", arr(t, "attachList"));
            JsonArray recs = new JsonArray();
            JsonArray names = new JsonArray();
            for (JsonElement e : recv(t)) {
                JsonObject rc = new JsonObject();
                rc.addProperty("name", memberName(e.getAsString()));
                recs.add(rc);
                names.add(memberName(e.getAsString()));
            }
            o.add("receiverList", recs);
            o.add("receiver", names);
            return Reply.ok(o);
        });
        Server.register("TASK_DETAIL_TX", r -> {
            JsonObject t = task(r);
            JsonObject o = map("task_tx", txItem(t, uid(r), r.str("partyId")));
            o.add("attachList", arr(t, "attachList"));
            return Reply.ok(o);
        });
        // the branch-committee task room: open counts per module, the task list
        Server.register("GET_USER_UNDOING", r -> {
            String u = uid(r);
            JsonObject o = new JsonObject();
            for (String k : MODULES) {
                o.addProperty(k, 0);
            }
            for (JsonObject t : tasks(true)) {
                String k = s(t, "topicId");
                if (o.has(k) && got(t, u, r.str("partyId")) && state(t, u) == 2) {
                    o.addProperty(k, o.get(k).getAsInt() + 1);
                }
            }
            return Reply.ok(o);
        });
        Server.register("TASK_LIST_TX", r -> {
            String u = uid(r);
            int flag = r.num("sendFlag", 2);
            int status = r.num("status", 1);
            String kw = or(r.str("keyword"), "");
            JsonArray list = new JsonArray();
            List<JsonObject> tasks = tasks(true);
            for (int i = tasks.size() - 1; i >= 0; i--) {
                JsonObject t = tasks.get(i);
                // sent or received for the organisation of the post the list is for
                boolean sent = sent(t, u, r.str("upPartyId"));
                boolean got = got(t, u, r.str("upPartyId"));
                if (!s(t, "topicId").equals(r.str("topicId")) || !(flag == 1 ? sent : flag == 0 ? got : sent || got)
                        || !s(t, "taskname").contains(kw)) {
                    continue;
                }
                JsonObject it = txItem(t, u, r.str("upPartyId"));
                boolean over = it.get("status").getAsInt() == 3 || past(t);
                // status 1 all, 2 in progress, 3 ended
                if (status == 1 || (status == 3) == over) {
                    list.add(it);
                }
            }
            return Reply.ok(map("taskList", page(list, r.num("index", 0), r.num("pageSize", 20))));
        });
        // receipts: list, write, grade, return, their attachments
        Handler receipts = r -> Reply.ok(map("receiptList", page(arr(task(r), "receipts"), r.num("index", 0), 20)));
        Server.register("RECEIPT_LIST", receipts);
        Server.register("RECEIPT_LIST_TX", receipts);
        Handler write = r -> {
            JsonObject t = task(r);
            String u = uid(r);
            JsonObject rc = new JsonObject();
            rc.addProperty("replyid", String.valueOf(State.nextId()));
            rc.addProperty("taskid", s(t, "taskid"));
            rc.addProperty("userid", u);
            rc.addProperty("username", memberName(u));
            rc.addProperty("txpic", "");
            rc.addProperty("replycontent", r.str("content"));
            rc.addProperty("createdate", date());
            rc.addProperty("level", "");
            rc.add("attachList", attachments(r, "taskAttachList"));
            rc.addProperty("attachcount", rc.getAsJsonArray("attachList").size());
            arr(t, "receipts").add(rc);
            if (!has(arr(t, "finished"), u)) {
                arr(t, "finished").add(u);
            }
            return Reply.ok();
        };
        Server.register("TASK_RECEIPT", write);
        Server.register("TASK_RECEIPT_TX", write);
        Handler grade = r -> {
            receipt(r).addProperty("level", r.str("content"));
            return Reply.ok();
        };
        Server.register("GRADE_RECEIPT", grade);
        Server.register("GRADE_RECEIPT_TX", grade);
        // a returned receipt is to be written again: its writer no longer counts as finished
        Handler beatBack = r -> {
            JsonObject rc = receipt(r);
            rc.addProperty("returnreason", r.str("content"));
            JsonArray done = arr(find("tasks", "taskid", s(rc, "taskid")), "finished");
            for (int i = done.size() - 1; i >= 0; i--) {
                if (done.get(i).getAsString().equals(s(rc, "userid"))) {
                    done.remove(i);
                }
            }
            return Reply.ok();
        };
        Server.register("RETURN_RECEIPT", beatBack);
        Server.register("RETURN_RECEIPT_TX", beatBack);
        Handler receiptAttach = r -> Reply.ok(map("attachList", arr(receipt(r), "attachList")));
        Server.register("RECEIPT_ATTACH", receiptAttach);
        Server.register("RECEIPT_ATTACH_TX", receiptAttach);
        Server.register("TASK_ATTACH_VIEW", r -> {
            JsonObject views = d().has("attachViews") ? d().getAsJsonObject("attachViews") : new JsonObject();
            d().add("attachViews", views);
            String id = or(r.str("attachId"), "");
            views.addProperty(id, views.has(id) ? views.get(id).getAsInt() + 1 : 1);
            return Reply.ok();
        });
        // stop and resume (office STOP_TASK; the TX pair)
        Server.register("STOP_TASK", r -> {
            task(r).addProperty("isStop", 1);
            return Reply.ok();
        });
        Server.register("STOP_TASK_TX", r -> {
            task(r).addProperty("isStop", 1);
            return Reply.ok();
        });
        Server.register("RESUME_TASK_TX", r -> {
            task(r).addProperty("isStop", 0);
            return Reply.ok();
        });
        // reminders are kept on the task
        Handler remind = r -> {
            JsonObject t = task(r);
            JsonObject rm = new JsonObject();
            rm.addProperty("date", date());
            rm.addProperty("flag", yes(r.str("flag")));
            arr(t, "reminds").add(rm);
            return Reply.ok();
        };
        Server.register("TASK_REMIND", remind);
        Server.register("TASK_REMIND_TX", remind);
        // office progress as a tree of organisations; queryType 2 finished, 1 unfinished
        Server.register("TASK_COMPLETION_NEW", r -> {
            JsonObject t = task(r);
            String id = partyOf(r, r.str("id"));
            List<JsonObject> nodes = new ArrayList<>();
            for (JsonObject p : children(id)) {
                if (count(t, s(p, "id"))[0] > 0) {
                    nodes.add(p);
                }
            }
            if (nodes.isEmpty() && party(id) != null && count(t, id)[0] > 0) {
                nodes.add(party(id));
            } else if (nodes.isEmpty()) {
                for (JsonElement p : parties(t)) {
                    nodes.add(party(p.getAsString()));
                }
            }
            boolean finished = r.num("queryType", 1) == 2;
            JsonArray list = new JsonArray();
            for (JsonObject p : nodes) {
                int[] c = count(t, s(p, "id"));
                boolean kids = false;
                for (JsonObject k : children(s(p, "id"))) {
                    kids |= count(t, s(k, "id"))[0] > 0;
                }
                if (c[0] > 0 && (finished ? c[1] > 0 : c[1] < c[0])) {
                    JsonObject m = new JsonObject();
                    m.addProperty("id", s(p, "id"));
                    m.addProperty("name", s(p, "name"));
                    m.addProperty("haschild", kids);
                    m.addProperty("total", c[0]);
                    m.addProperty("number", c[1]);
                    list.add(m);
                }
            }
            int[] all = count(t, null);
            JsonObject o = map("list", list);
            o.addProperty("total", all[0]);
            o.addProperty("number", all[1]);
            o.addProperty("hasChild", !list.isEmpty());
            return Reply.ok(o);
        });
        // TX progress by receiving organisation; flag asks for the top level
        Server.register("TASK_COMPLETION_TX", r -> {
            JsonObject t = task(r);
            List<JsonObject> nodes = new ArrayList<>();
            if (yes(r.str("flag"))) {
                for (JsonElement p : parties(t)) {
                    nodes.add(party(p.getAsString()));
                }
            } else {
                nodes = children(r.str("partyId"));
            }
            JsonArray list = new JsonArray();
            for (JsonObject p : nodes) {
                int[] c = count(t, s(p, "id"));
                if (c[0] == 0) {
                    continue;
                }
                boolean kids = false;
                for (JsonObject k : children(s(p, "id"))) {
                    kids |= count(t, s(k, "id"))[0] > 0;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", s(p, "id"));
                o.addProperty("partyId", s(p, "id"));
                o.addProperty("linkId", s(p, "id"));
                o.addProperty("name", s(p, "name"));
                o.addProperty("fullName", s(p, "fullname"));
                o.addProperty("allMemCount", c[0]);
                o.addProperty("memFinishCount", c[1]);
                o.addProperty("hasChild", kids);
                o.addProperty("isComplete", c[1] > 0 ? 1 : 0);
                o.addProperty("taskId", s(t, "taskid"));
                o.addProperty("status", state(t, null));
                list.add(o);
            }
            return Reply.ok(map("dataList", list));
        });
        // who of an organisation finished a task (the whole task where none is in it)
        Handler group = r -> {
            JsonObject t = task(r);
            String root = count(t, r.str("id"))[0] > 0 ? r.str("id") : null;
            JsonArray done = new JsonArray();
            JsonArray undone = new JsonArray();
            for (JsonElement e : recv(t)) {
                JsonObject m = find("members", "userid", e.getAsString());
                if (root == null || m != null && under(s(m, "partyid"), root)) {
                    JsonObject n = new JsonObject();
                    n.addProperty("name", memberName(e.getAsString()));
                    (has(arr(t, "finished"), e.getAsString()) ? done : undone).add(n);
                }
            }
            JsonObject o = map("completedName", done);
            o.add("unCompletedName", undone);
            return Reply.ok(o);
        };
        Server.register("TASK_DETAIL_GROUP", group);
        Server.register("TASK_MEM_TX", group);
        // task types and topics, organisations, linkable deployments, send
        Server.register("TASK_TYPE_LIST", r -> Reply.ok(map("typeList", arr("taskTypes"))));
        Server.register("TASK_TOPIC_LIST", r -> Reply.ok(map("topicList", arr("taskTopics"))));
        Server.register("TASK_TYPE_LIST_TX", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : arr("txTypes")) {
                if (s(e.getAsJsonObject(), "topicId").equals(r.str("topicId"))) {
                    a.add(e);
                }
            }
            return Reply.ok(map("typeList", a.size() == 0 ? arr("txTypes") : a));
        });
        Server.register("GET_PARTY_TX", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : children(r.str("id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("partyId", s(p, "id"));
                o.addProperty("name", s(p, "name"));
                a.add(o);
            }
            return Reply.ok(map("obj", a));
        });
        // deployments (topic 99) the organisation received and has not yet sent on
        Server.register("GET_UNTIED_TASK_TX", r -> {
            String pid = r.str("id");
            JsonArray a = new JsonArray();
            for (JsonObject t : tasks(true)) {
                boolean tied = false;
                for (JsonObject other : tasks(true)) {
                    tied |= has(strings(arr(other, "upTaskId")), s(t, "taskid")) && s(other, "upPartyId").equals(pid);
                }
                if ("99".equals(s(t, "topicId")) && has(strings(arr(t, "partyIds")), pid) && !tied) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s(t, "taskid"));
                    o.addProperty("name", s(t, "taskname"));
                    a.add(o);
                }
            }
            return Reply.ok(map("obj", a));
        });
        Handler send = r -> {
            boolean tx = r.msgId.endsWith("_TX");
            String u = uid(r);
            JsonObject t = r.msgId.startsWith("MODIFY") ? task(r) : new JsonObject();
            if (!t.has("taskid")) {
                t.addProperty("taskid", String.valueOf(State.nextId()));
                t.addProperty("createdate", date());
                t.addProperty("userid", u);
                t.addProperty("username", memberName(u));
                t.add("finished", new JsonArray());
                t.add("receipts", new JsonArray());
                if (tx) {
                    t.addProperty("tx", true);
                }
                arr("tasks").add(t);
            }
            // an edit sends only what may change (no name, the office one no topic): the rest stays
            for (String[] k : new String[][]{{"taskname", "name"}, {"content", "content"}, {"enddate", "endDate"}, {"topicId", "topicId"}}) {
                if (r.str(k[1]) != null || !t.has(k[0])) {
                    t.addProperty(k[0], r.str(k[1]));
                }
            }
            if (r.str("typeId") != null) {
                t.addProperty("typeid", r.num("typeId", 0));
                t.addProperty("tasktype", s(find(tx ? "txTypes" : "taskTypes", "id", r.str("typeId")), "name"));
            }
            if (tx) {
                t.addProperty("upPartyId", r.str("id"));
                t.add("upTaskId", strings(r.body.getAsJsonArray("upTaskId")));
                t.addProperty("isOffline", yes(r.str("isOffline")));
                t.addProperty("remindDate", r.num("remindDate", 1));
                t.addProperty("isStop", 0);
            } else {
                t.addProperty("type", r.num("type", 3));
                if (r.str("topicId") != null) {
                    t.addProperty("tasktopic", s(find("taskTopics", "id", r.str("topicId")), "name"));
                }
            }
            t.addProperty("isneedreceipt", yes(r.str("isNeedReceipt")));
            t.add("attachList", attachments(r, "taskAttachList"));
            t.add("partyIds", strings(r.body.getAsJsonArray("partyIds")));
            JsonArray recv = new JsonArray();
            JsonArray list = r.body.getAsJsonArray("receiverList");
            for (JsonElement e : list == null ? new JsonArray() : list) {
                JsonObject o = e.getAsJsonObject();
                String id = o.has("userid") ? s(o, "userid") : s(o, "id");
                if (!id.isEmpty() && !has(recv, id)) {
                    recv.add(id);
                }
            }
            t.add("receivers", recv);
            return Reply.ok();
        };
        Server.register("SEND_TASK", send);
        Server.register("MODIFY_TASK", send);
        Server.register("SEND_TASK_TX", send);
        Server.register("MODIFY_TASK_TX", send);
        // an organisation's members and sub-organisations for the receiver trees
        Handler tree = r -> {
            JsonObject p = partyOrFail(partyOf(r, r.str("partyId")));
            JsonObject root = new JsonObject();
            root.addProperty("id", s(p, "id"));
            root.addProperty("partyid", s(p, "id"));
            root.addProperty("name", s(p, "name"));
            root.addProperty("ischild", 1);
            JsonArray obj = new JsonArray();
            for (JsonElement e : arr("members")) {
                if (s(e.getAsJsonObject(), "partyid").equals(s(p, "id"))) {
                    obj.add(bean(e.getAsJsonObject()));
                }
            }
            for (JsonObject k : children(s(p, "id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s(k, "id"));
                o.addProperty("partyid", s(k, "id"));
                o.addProperty("name", s(k, "name"));
                o.addProperty("ischild", 1);
                obj.add(o);
            }
            JsonObject o = map("root", root);
            o.add("obj", obj);
            return Reply.ok(o);
        };
        Server.register("GET_PARTY_INFO", tree);
        Server.register("GET_PARTY_INFO_TX", tree);
        // party news and activities to attach
        Server.register("PARTY_NEWS_LIST", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : news()) {
                if (s(e.getAsJsonObject(), "title").contains(or(r.str("keyword"), ""))) {
                    a.add(e);
                }
            }
            return Reply.ok(infoList(a, r));
        });
        Server.register("PARTY_ACTIVITY_LIST", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : activities()) {
                if (s(e.getAsJsonObject(), "title").contains(or(r.str("keyword"), ""))) {
                    a.add(e);
                }
            }
            return Reply.ok(infoList(a, r));
        });
        // study items (categoryType 1) and exams, done or to do
        Server.register("PARTY_BUILDING_REMIND_LIST", r ->
                Reply.ok(infoList(studies(uid(r), r.num("categoryType", 1) == 2, yes(r.str("isComplete"))), r)));
        // office task statistics
        Server.register("TASK_STATISTICS", r -> {
            String u = uid(r);
            JsonObject o = new JsonObject();
            for (boolean sent : new boolean[]{true, false}) {
                if (!yes(r.str("isAll")) && sent != yes(r.str("isSend"))) {
                    continue;
                }
                int[] st = new int[5];
                int total = 0;
                JsonObject topics = new JsonObject();
                for (JsonObject t : tasks(false)) {
                    if (!inPeriod(t, r.str("keyword")) || !(sent ? u.equals(s(t, "userid")) : has(recv(t), u))) {
                        continue;
                    }
                    int k = state(t, sent ? null : u);
                    st[k]++;
                    total++;
                    String name = or(s(t, "tasktype"), "其他");
                    JsonObject tp = topics.has(name) ? topics.getAsJsonObject(name) : new JsonObject();
                    tp.addProperty("name", name);
                    tp.addProperty("totalnum", tp.has("totalnum") ? tp.get("totalnum").getAsInt() + 1 : 1);
                    tp.addProperty("num", (tp.has("num") ? tp.get("num").getAsInt() : 0) + (k == 3 ? 1 : 0));
                    topics.add(name, tp);
                }
                JsonArray status = new JsonArray();
                String[] names = {"进行中", "已完成", sent ? "已结束" : "已过期"};
                for (int k = 2; k <= 4; k++) {
                    JsonObject sd = new JsonObject();
                    sd.addProperty("status", k);
                    sd.addProperty("num", st[k]);
                    sd.addProperty("statusname", names[k - 2]);
                    sd.addProperty("percent", String.format("%.2f%%", total == 0 ? 0 : st[k] * 100.0 / total));
                    status.add(sd);
                }
                JsonArray topicList = new JsonArray();
                for (String k : topics.keySet()) {
                    topicList.add(topics.get(k));
                }
                JsonObject data = new JsonObject();
                data.addProperty("totalNum", total);
                data.add("topicList", topicList);
                data.add("statusList", status);
                o.add(sent ? "sendList" : "receiveList", data);
            }
            o.addProperty("isCanSend", me(r).get("leader").getAsBoolean());
            return Reply.ok(o);
        });
        // completion per organisation under the chosen post's one (or that one, where it has none)
        Server.register("TASK_COMPLETE_DETAIL_NEW", r -> {
            JsonArray posts = posts(me(r));
            String id = or(r.str("id"), s(posts.get(0).getAsJsonObject(), "partyid"));
            List<JsonObject> nodes = children(id);
            if (nodes.isEmpty()) {
                nodes.add(partyOrFail(id));
            }
            JsonArray list = new JsonArray();
            for (JsonObject p : nodes) {
                int[] sum = new int[2];
                for (JsonObject t : tasks(false)) {
                    int[] c = inPeriod(t, r.str("keyword")) ? count(t, s(p, "id")) : new int[2];
                    sum[0] += c[0];
                    sum[1] += c[1];
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", s(p, "id"));
                o.addProperty("name", s(p, "name"));
                o.addProperty("totalnum", sum[0]);
                o.addProperty("completenum", sum[1]);
                o.addProperty("completeper", pct(sum[1], sum[0]) + "%");
                list.add(o);
            }
            JsonObject o = map("detailList", list);
            o.add("postInfo", posts);
            return Reply.ok(o);
        });
        Server.register("TASK_COMPLETE_GROUP", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject t : tasks(false)) {
                int[] c = count(t, r.str("id"));
                if (inPeriod(t, r.str("keyword")) && c[0] > 0) {
                    JsonObject o = new JsonObject();
                    o.addProperty("taskid", s(t, "taskid"));
                    o.addProperty("activityname", s(t, "taskname"));
                    o.addProperty("createusername", s(t, "username"));
                    o.addProperty("totalnum", String.valueOf(c[0]));
                    o.addProperty("uncompletenum", String.valueOf(c[0] - c[1]));
                    list.add(o);
                }
            }
            return Reply.ok(map("groupActivities", list));
        });
        // TX statistics of an organisation, its lower ones, the ranking
        Server.register("TASK_STATISTICS_TX", r -> {
            String pid = r.str("partyId");
            String level = or(r.str("level"), "1");
            boolean top = "1".equals(level);
            int[] st = new int[5];
            JsonObject types = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject t : tasks(true)) {
                // level 1 and 2: what the organisation sent (1 with its lower ones); 3: what it received
                boolean sent = "2".equals(level) ? s(t, "upPartyId").equals(pid) : under(s(t, "upPartyId"), pid);
                boolean related = pid == null || ("3".equals(level) ? !s(t, "upPartyId").equals(pid) && receivedBy(t, pid)
                        : sent || top && count(t, pid)[0] > 0);
                if (!inPeriod(t, r.str("keyword")) || top != "99".equals(s(t, "topicId")) || !related) {
                    continue;
                }
                int k = state(t, null);
                st[k]++;
                String name = or(s(t, "tasktype"), "其他");
                JsonObject ty = types.has(name) ? types.getAsJsonObject(name) : new JsonObject();
                ty.addProperty("name", name);
                for (int i = 2; i <= 4; i++) {
                    ty.addProperty(String.valueOf(i), (ty.has(String.valueOf(i)) ? ty.get(String.valueOf(i)).getAsInt() : 0) + (i == k ? 1 : 0));
                }
                types.add(name, ty);
                // each row tells the state the chart counts it in
                JsonObject it = txItem(t, uid(r), pid);
                it.addProperty("status", k);
                list.add(it);
            }
            JsonArray totals = new JsonArray();
            for (int k = 2; k <= 4; k++) {
                JsonObject tp = new JsonObject();
                tp.addProperty("status", k);
                tp.addProperty("num", st[k]);
                tp.addProperty("percent", String.valueOf(pct(st[k], st[2] + st[3] + st[4])));
                totals.add(tp);
            }
            JsonArray typeList = new JsonArray();
            for (String k : types.keySet()) {
                typeList.add(types.get(k));
            }
            JsonObject o = map("totalPercentList", totals);
            o.add("typeNumList", typeList);
            o.add("taskList", list);
            o.add("basePartyList", new JsonArray());
            return Reply.ok(o);
        });
        Server.register("TASK_STAT_TX", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : children(r.str("partyId"))) {
                a.add(partyStat(p, r.str("keyword")));
            }
            return Reply.ok(map("downPartyList", a));
        });
        Server.register("TASK_RANK_TX", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : arr("parties")) {
                if (!s(e.getAsJsonObject(), "pid").isEmpty()) {
                    all.add(e.getAsJsonObject());
                }
            }
            String mine = s(me(r), "partyid");
            JsonObject company = party(mine);
            while (company != null && party(s(company, "pid")) != null) {
                company = party(s(company, "pid"));
            }
            List<JsonObject> ranked = rank(all, r.str("keyword"));
            List<JsonObject> companies = rank(children(""), r.str("keyword"));
            JsonArray list = new JsonArray();
            for (JsonObject o : ranked) {
                list.add(o);
            }
            JsonObject o = map("rankList", list);
            o.addProperty("partyRank", rankOf(ranked, mine));
            o.addProperty("allPartyRank", ranked.size());
            o.addProperty("DZZName", s(party(mine), "name"));
            o.addProperty("companyName", s(company, "name"));
            o.addProperty("topPartyName", s(company, "name"));
            o.addProperty("companyRank", rankOf(companies, s(company, "id")));
            o.addProperty("allCompanyRank", companies.size());
            return Reply.ok(o);
        });
        // my membership, structure, members
        Server.register("QRY_MEM_PARTY_INFO", r -> {
            JsonObject m = me(r);
            JsonObject party = party(s(m, "partyid"));
            JsonObject o = new JsonObject();
            o.addProperty("id", s(m, "userid"));
            o.addProperty("partyid", s(m, "partyid"));
            o.addProperty("fullname", s(party, "fullname"));
            o.addProperty("orgname", s(party, "name"));
            o.addProperty("postname", s(m, "postname"));
            o.addProperty("joindate", s(m, "joindate"));
            o.addProperty("leader", m.get("leader").getAsBoolean());
            o.addProperty("state", m.has("state") ? m.get("state").getAsInt() : 1); // 3: not yet a member
            o.addProperty("partypoint", 0);
            o.addProperty("ispay", paidUp(s(m, "userid")));
            o.addProperty("applyrecord", find("applies", "userid", s(m, "userid")) != null);
            o.add("postlist", posts(m));
            return Reply.ok(map("obj", o));
        });
        Server.register("QRY_PARTY_INFO", r -> {
            String pid = or(r.str("partyId"), r.str("id"));
            JsonObject root = null;
            for (JsonElement e : arr("parties")) {
                JsonObject p = e.getAsJsonObject();
                if (pid == null || pid.isEmpty() ? s(p, "pid").isEmpty() : s(p, "id").equals(pid)) {
                    root = node(p);
                }
            }
            JsonArray kids = new JsonArray();
            for (JsonObject p : root == null ? new ArrayList<JsonObject>() : children(s(root, "id"))) {
                kids.add(node(p));
            }
            JsonObject o = map("obj", kids);
            o.add("root", root);
            return Reply.ok(o);
        });
        Handler members = r -> {
            String pid = or(r.str("id"), r.str("partyId"));
            String name = r.str("name");
            boolean leaders = "QRY_PARTY_LEADER".equals(r.msgId);
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("members")) {
                JsonObject m = e.getAsJsonObject();
                boolean inParty = pid == null || pid.isEmpty() || under(s(m, "partyid"), pid) || yes(r.str("isQryAll"));
                // by name searches names and posts (its hint offers both), by post the posts
                boolean byName = name == null || name.isEmpty() || s(m, "postname").contains(name)
                        || !"QRY_MEM_BY_POST".equals(r.msgId) && s(m, "name").contains(name);
                if (inParty && byName && (!leaders || m.get("leader").getAsBoolean())) {
                    list.add(bean(m));
                }
            }
            JsonObject o = map("obj", list);
            o.addProperty("fullname", s(party(pid), "fullname"));
            return Reply.ok(o);
        };
        Server.register("QRY_PARTY_MEM_INFO", members);
        Server.register("QRY_PARTY_LEADER", members);
        Server.register("QRY_MEM_BY_NAME", members);
        Server.register("QRY_MEM_BY_POST", members);
        Server.register("PARTY_BUILDING_REMIND_AMOUNT", r -> {
            String u = uid(r);
            int unpaid = 0;
            for (JsonObject f : fees(u)) {
                unpaid += f.get("ispay").getAsBoolean() ? 0 : 1;
            }
            JsonObject o = new JsonObject();
            o.addProperty("unpayNum", unpaid);
            o.addProperty("unexamedNum", studies(u, true, false).size());
            o.addProperty("unlearnedNum", studies(u, false, false).size());
            return Reply.ok(o);
        });
        // membership applications with their materials
        Server.register("QRY_APPLY_ATTACH_TYPE", r -> Reply.ok(map("list", arr("applyTypes"))));
        Server.register("ADD_PARTY_APPLY", r -> {
            JsonObject a = new JsonObject();
            a.addProperty("id", State.nextId());
            a.addProperty("userid", uid(r));
            a.addProperty("partyid", partyOf(r, r.str("partyId")));
            a.addProperty("state", r.num("state", 0));
            a.addProperty("createdate", or(r.str("applyDate"), date()));
            JsonElement att = r.body.get("attachList");
            a.add("attachList", att != null && att.isJsonArray() ? att : new JsonArray());
            arr("applies").add(a);
            return Reply.ok();
        });
        Server.register("QRY_PARTY_APPLY_INFO", r -> {
            JsonArray list = new JsonArray();
            JsonArray all = arr("applies");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject a = all.get(i).getAsJsonObject();
                if (s(a, "userid").equals(uid(r))) {
                    JsonArray att = arr(a, "attachList");
                    list.add(applyInfo(a, att.size() == 0 ? new JsonObject() : att.get(0).getAsJsonObject()));
                }
            }
            return Reply.ok(map("list", list));
        });
        Server.register("QRY_PARTY_APPLY_INFO_DETAIL", r -> {
            JsonObject a = find("applies", "id", r.str("id"));
            JsonArray list = new JsonArray();
            for (JsonElement e : a == null ? new JsonArray() : arr(a, "attachList")) {
                list.add(applyInfo(a, e.getAsJsonObject()));
            }
            return Reply.ok(map("list", list));
        });
        // dues bill, paying for others, orders, their result, pay methods
        Server.register("GET_PARTY_FEE_INFO", r -> {
            String u = uid(r);
            JsonObject m = member(u, r);
            JsonObject years = new JsonObject();
            JsonArray should = new JsonArray();
            double sum = 0;
            for (JsonObject f : fees(u)) {
                arr(years, s(f, "shouldpaydate").substring(0, 4)).add(f);
                if (!f.get("ispay").getAsBoolean()) {
                    JsonObject p = new JsonObject();
                    p.addProperty("feeId", f.get("id").getAsLong());
                    p.addProperty("name", "党费");
                    p.addProperty("amount", 1);
                    p.addProperty("price", s(f, "money"));
                    p.addProperty("shouldPayDate", s(f, "shouldpaydate"));
                    p.addProperty("mealTime", s(f, "shouldpaydate"));
                    p.addProperty("goodsId", s(f, "id"));
                    should.add(p);
                    sum += Double.parseDouble(s(f, "money"));
                }
            }
            JsonArray feeList = new JsonArray();
            feeList.add(years);
            JsonObject o = new JsonObject();
            o.addProperty("activityId", 0);
            o.addProperty("receiveSide", s(party(s(m, "partyid")), "fullname"));
            o.add("postInfo", m.get("leader").getAsBoolean() ? posts(m) : new JsonArray());
            o.add("feeList", feeList);
            o.add("shouldPayList", should);
            o.addProperty("shouldPayMoney", sum);
            return Reply.ok(o);
        });
        Server.register("GET_OTHER_PAY_LIST", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("members")) {
                JsonObject m = e.getAsJsonObject();
                if (s(m, "partyid").equals(r.str("id")) && !s(m, "userid").equals(uid(r))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", s(m, "userid"));
                    o.addProperty("name", s(m, "name"));
                    o.addProperty("txPic", "");
                    o.addProperty("mobile", s(m, "mobile"));
                    o.addProperty("isPay", paidUp(s(m, "userid")) ? 1 : 0);
                    list.add(o);
                }
            }
            return Reply.ok(map("personList", page(list, r.num("index", 0), r.num("pagesize", 20))));
        });
        Server.register("CREATE_ORDER", r -> {
            JsonObject order = new JsonObject();
            order.addProperty("orderid", State.nextId());
            order.addProperty("userid", uid(r));
            order.addProperty("goodname", "党费");
            order.addProperty("amount", r.str("totalPrice"));
            order.addProperty("statedesc", "待支付");
            order.addProperty("imgurl", "");
            order.addProperty("detailurl", "");
            order.addProperty("activityid", "");
            order.addProperty("payway", r.num("payWay", 1));
            order.addProperty("receiveside", r.str("receiveSide"));
            JsonArray feeIds = new JsonArray();
            JsonElement detail = r.body.get("orderDetail");
            for (JsonElement e : detail != null && detail.isJsonArray() ? detail.getAsJsonArray() : new JsonArray()) {
                feeIds.add(s(e.getAsJsonObject(), "feeId"));
            }
            order.add("feeIds", feeIds);
            // an order is named by its first item: 党费 for dues, the goods of a points purchase
            JsonObject first = detail != null && detail.isJsonArray() && detail.getAsJsonArray().size() > 0
                    ? detail.getAsJsonArray().get(0).getAsJsonObject() : new JsonObject();
            if (!s(first, "name").isEmpty()) {
                order.addProperty("goodname", s(first, "name"));
            }
            arr(State.data("events"), "orders").add(order);
            return Reply.ok(map("orderId", order.get("orderid")));
        });
        Server.register("CANCLE_ORDER", r -> {
            order(r.str("id")).addProperty("statedesc", "已取消");
            return Reply.ok();
        });
        // a paid order settles its months
        Server.register("PARTY_FEE_RESULT_CHECK", r -> {
            JsonObject order = order(r.str("orderId"));
            boolean paid = "已支付".equals(s(order, "statedesc"));
            for (JsonElement id : paid ? arr(order, "feeIds") : new JsonArray()) {
                JsonObject f = find("fees", "id", id.getAsString());
                if (f != null && !f.get("ispay").getAsBoolean()) {
                    f.addProperty("ispay", true);
                    f.addProperty("paydate", date());
                    f.addProperty("payway", s(order, "payway"));
                    f.addProperty("orderId", s(order, "orderid"));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("flag", paid);
            return Reply.ok(o);
        });
        Server.register("GET_PARTY_FEE_DETAIL", r -> {
            JsonObject f = find("fees", "orderId", r.str("orderId"));
            JsonObject order = f == null ? order(r.str("orderId")) : null;
            if (f == null) {
                f = arr(order, "feeIds").size() == 0 ? new JsonObject() : find("fees", "id", arr(order, "feeIds").get(0).getAsString());
            }
            JsonObject o = new JsonObject();
            o.addProperty("month", s(f, "shouldpaydate"));
            o.addProperty("paydate", s(f, "paydate"));
            o.addProperty("payway", Integer.parseInt(or(s(f, "payway"), or(s(order, "payway"), "0"))));
            o.addProperty("realprice", s(f, "money"));
            o.addProperty("receiveside", order == null ? s(party(s(find("members", "userid", s(f, "userid")), "partyid")), "fullname")
                    : s(order, "receiveside"));
            o.addProperty("userid", s(f, "userid"));
            return Reply.ok(map("orderDetail", o));
        });
        Server.register("GET_THIRD_PAY_LIST", r -> Reply.ok(map("thirdPayList", arr("thirdPay"))));
        // study notes of the user; with a newsId, the user's notes on that item
        Handler notesOf = r -> {
            JsonArray list = new JsonArray();
            JsonArray notes = arr("notes");
            String newsId = r.str("newsId");
            for (int i = notes.size() - 1; i >= 0; i--) {
                JsonObject n = notes.get(i).getAsJsonObject();
                if (s(n, "userid").equals(uid(r)) && (newsId == null || newsId.equals(s(n, "newsId")))) {
                    JsonObject o = n.deepCopy();
                    o.add("noteNewsActivity", findIn(news(), "id", s(n, "newsId")));
                    list.add(o);
                }
            }
            return Reply.ok(map("reasonList", list));
        };
        Server.register("LEARNIN_NOTE_LIST_USERID", notesOf);
        Server.register("LEARNIN_NOTE_LIST_USERID_ACTIVITID", notesOf);
        Handler note = r -> {
            JsonObject n = find("notes", "noteId", r.str("noteId"));
            if (yes(r.str("dele"))) {
                if (n != null) {
                    arr("notes").remove(n);
                }
                return Reply.ok();
            }
            if (n == null) {
                n = new JsonObject();
                n.addProperty("noteId", String.valueOf(State.nextId()));
                n.addProperty("userid", uid(r));
                n.addProperty("newsId", r.str("newsId"));
                n.addProperty("create_date", date());
                arr("notes").add(n);
            }
            n.addProperty("notecontent", r.str("notecontent"));
            n.addProperty("last_update_date", date());
            JsonElement att = r.body.get("noteAttachList");
            n.add("noteAttachList", att != null && att.isJsonArray() ? att : new JsonArray());
            return Reply.ok();
        };
        Server.register("SET_LEARNIN_NOTE", note);
        Server.register("LEARNIN_NOTE_UPDATE", note);
    }

    private static JsonObject applyInfo(JsonObject a, JsonObject att) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.get("id").getAsLong());
        o.addProperty("type", att.has("type") ? att.get("type").getAsInt() : 0);
        o.addProperty("name", s(att, "name"));
        o.addProperty("url", s(att, "url"));
        o.addProperty("createdate", s(a, "createdate"));
        o.addProperty("fullname", s(party(s(a, "partyid")), "fullname"));
        return o;
    }

    private static JsonObject node(JsonObject p) {
        JsonObject n = new JsonObject();
        n.addProperty("id", s(p, "id"));
        n.addProperty("name", s(p, "name"));
        n.addProperty("haschild", !children(s(p, "id")).isEmpty());
        n.addProperty("leader", false);
        return n;
    }
}
