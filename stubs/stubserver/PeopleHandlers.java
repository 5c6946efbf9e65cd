// Stand-in server (not the product's back end): the people part's messages — the knowledge board
// and the help board (msgIds with "BBS": questions, answers, articles, topics, follows, likes,
// locks), the "me" pages (points, messages, profile edits, feedback, point charges, TV box),
// favorites and collected emotions, and contacts (friends, family, requests, remarks). Every reply
// is computed from State.data("people") (seeded from data/people.json); users and their profile
// fields live in State.data("core") "users".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

public final class PeopleHandlers {
    private PeopleHandlers() {
    }

    private static final int PAGE = 10;

    // ---------------------------------------------------------------- small helpers

    private static JsonObject d() {
        return State.data("people");
    }

    private static JsonArray arr(String key) {
        JsonArray a = d().getAsJsonArray(key);
        if (a == null) {
            a = new JsonArray();
            d().add(key, a);
        }
        return a;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int n(JsonObject o, String key) {
        String v = s(o, key);
        try {
            return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean b(JsonObject o, String key) {
        return "true".equals(s(o, key));
    }

    private static String str(Req r, String key) {
        String v = r.str(key);
        return v == null ? "" : v;
    }

    /** A JSON object from key, value pairs (JsonElement, String, Number or Boolean values). */
    private static JsonObject map(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? null : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static List<JsonObject> all(String list, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(list)) {
            if (p.test(e.getAsJsonObject())) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private static JsonObject find(String list, String key, String value) {
        List<JsonObject> l = all(list, o -> value != null && value.equals(s(o, key)));
        return l.isEmpty() ? null : l.get(0);
    }

    private static void remove(String list, Predicate<JsonObject> p) {
        JsonArray a = arr(list);
        for (int i = a.size() - 1; i >= 0; i--) {
            if (p.test(a.get(i).getAsJsonObject())) {
                a.remove(i);
            }
        }
    }

    private static boolean has(JsonArray a, String v) {
        if (a != null) {
            for (JsonElement e : a) {
                if (e.getAsString().equals(v)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonArray json(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    /** The page of l at offset "index", "pagesize" long (PAGE when the request names none). */
    private static List<JsonObject> page(List<JsonObject> l, Req r) {
        int from = Math.max(0, r.num("index", 0));
        return l.subList(Math.min(from, l.size()), Math.min(l.size(), from + r.num("pagesize", PAGE)));
    }

    /** The page after the item whose date is the request's cursor "createDate" (newest first). */
    private static List<JsonObject> after(List<JsonObject> l, Req r, String dateKey) {
        String c = str(r, "createDate");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) {
            if (out.size() < PAGE && (c.isEmpty() || s(o, dateKey).compareTo(c) < 0)) {
                out.add(o);
            }
        }
        return out;
    }

    private static void newestFirst(List<JsonObject> l, String dateKey) {
        l.sort(Comparator.comparing((JsonObject o) -> s(o, dateKey)).reversed());
    }

    private static String date() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(State.now()));
    }

    private static boolean contains(String text, String key) {
        return key.isEmpty() || text.toLowerCase().contains(key.toLowerCase());
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    private static void on(Handler h, String... msgIds) {
        for (String id : msgIds) {
            Server.register(id, h);
        }
    }

    // ---------------------------------------------------------------- users (core's data)

    private static JsonObject user(String id) {
        for (JsonElement e : State.data("core").getAsJsonArray("users")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String me(Req r) {
        return s(r.user(), "id");
    }

    private static boolean admin(Req r) {
        return n(r.user(), "isleader") == 1;
    }

    private static String name(String userId) {
        JsonObject u = user(userId);
        return u == null ? "" : s(u, "name");
    }

    private static String pic(String userId) {
        return s(user(userId), "txpic");
    }

    private static void addPoints(JsonObject u, int delta) {
        u.addProperty("points", String.valueOf(n(u, "points") + delta));
    }

    /** The index letter of a name: its first letter or pinyin initial, else "#". */
    static String firstChar(String name) {
        if (name.isEmpty()) {
            return "#";
        }
        char c = name.charAt(0);
        String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
        String f = py != null && py.length > 0 ? py[0].substring(0, 1) : String.valueOf(c);
        return f.matches("[a-zA-Z]") ? f.toUpperCase() : "#";
    }

    // ---------------------------------------------------------------- knowledge / help board

    private static boolean bbs(Req r) {
        return r.msgId != null && r.msgId.contains("BBS");
    }

    /** The live questions and articles of the request's board. */
    private static List<JsonObject> items(Req r, Predicate<JsonObject> p) {
        boolean bbs = bbs(r);
        List<JsonObject> l = all("items", o -> b(o, "bbs") == bbs && n(o, "state") == 1 && inMenu(r, topic(s(o, "topicId"))) && p.test(o));
        newestFirst(l, "createDate");
        return l;
    }

    private static JsonObject item(String id) {
        JsonObject o = find("items", "id", id);
        if (o == null) {
            throw new Reply.Fail(1, "内容不存在");
        }
        return o;
    }

    private static JsonObject answer(String id) {
        JsonObject o = find("answers", "id", id);
        if (o == null) {
            throw new Reply.Fail(1, "回答不存在");
        }
        return o;
    }

    /** A question's live answers: the best first, then by likes, then oldest first. */
    private static List<JsonObject> answersOf(String questionId) {
        List<JsonObject> l = all("answers", o -> s(o, "questionId").equals(questionId) && n(o, "state") == 1);
        l.sort(Comparator.comparing((JsonObject o) -> !b(o, "best"))
                .thenComparing(o -> -o.getAsJsonArray("agrees").size()).thenComparing(o -> s(o, "createDate")));
        return l;
    }

    private static boolean solved(String questionId) {
        List<JsonObject> l = answersOf(questionId);
        return !l.isEmpty() && b(l.get(0), "best");
    }

    private static int followers(String followId, int type) {
        return all("follows", o -> s(o, "followId").equals(followId) && n(o, "type") == type).size();
    }

    /** The id of the asking user's follow of the target, 0 when none. */
    private static int followId(Req r, String target, int type) {
        String u = me(r);
        List<JsonObject> l = all("follows", o -> s(o, "userId").equals(u) && s(o, "followId").equals(target)
                && n(o, "type") == type);
        return l.isEmpty() ? 0 : n(l.get(0), "id");
    }

    private static JsonObject topic(String id) {
        return find("topics", "id", id);
    }

    private static boolean inTopic(JsonObject item, String topicId) {
        for (JsonObject t = topic(s(item, "topicId")); t != null; t = topic(s(t, "parentId"))) {
            if (s(t, "id").equals(topicId)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a help-board topic belongs to the menu (tab) the request names: 1 师兄帮帮我, 2 维权服务; any when none. */
    private static boolean inMenu(Req r, JsonObject topic) {
        return r.num("menuId", 0) == 0 || topic == null || n(topic, "menuId") == 0 || n(topic, "menuId") == r.num("menuId", 0);
    }

    private static List<JsonObject> children(String parentId, boolean bbs) {
        return all("topics", t -> s(t, "parentId").equals(parentId) && b(t, "bbs") == bbs);
    }

    /** A topic as the topic beans read it, with its children one level deep when asked. */
    private static JsonObject topicBean(JsonObject t, boolean withChildren) {
        List<JsonObject> kids = children(s(t, "id"), b(t, "bbs"));
        JsonObject o = map("id", n(t, "id"), "name", s(t, "name"), "icon", s(t, "icon"), "remark", s(t, "remark"),
                "followNum", followers(s(t, "id"), 2), "isHasChileTopic", !kids.isEmpty());
        if (withChildren) {
            List<JsonObject> l = new ArrayList<>();
            kids.forEach(k -> l.add(topicBean(k, false)));
            o.add("topicList", json(l));
        }
        return o;
    }

    private static JsonObject answerBrief(JsonObject a) {
        return map("id", n(a, "id"), "content", plain(s(a, "content")), "commentNum", n(a, "commentNum"),
                "agreeNum", a.getAsJsonArray("agrees").size(), "readNum", n(a, "readNum"));
    }

    /** A question or article as the list beans (Knowledge, Know) read it. */
    private static JsonObject know(JsonObject it, Req r) {
        String id = s(it, "id");
        String u = s(it, "userId");
        List<JsonObject> ans = answersOf(id);
        JsonObject t = topic(s(it, "topicId"));
        JsonArray top = new JsonArray();
        if (!ans.isEmpty()) {
            top.add(answerBrief(ans.get(0)));
        }
        JsonObject rule = d().getAsJsonObject("rewardRule");
        return map("id", n(it, "id"), "type", n(it, "type"), "title", s(it, "title"), "content", plain(s(it, "content")),
                "titleImg", s(it, "titleImg"), "readNum", n(it, "readNum"), "commentNum", n(it, "commentNum"),
                "rewardPoint", n(it, "rewardPoint"), "createDate", s(it, "createDate"), "state", n(it, "state"),
                "agreeNum", it.getAsJsonArray("agrees").size(), "followNum", followers(id, 1), "answerNum", ans.size(),
                "name", name(u), "txPic", pic(u), "userId", u, "topicId", n(it, "topicId"),
                "topicName", s(t, "name"), "topicPic", s(t, "icon"), "isAdmin", admin(r), "lock", b(it, "lock"),
                "status", solved(id) ? 1 : 0, "knowledgeAnswer", top, "contenturl", new JsonArray(),
                "count", Math.max(0, n(rule, "reads") - n(it, "readNum")), "point", n(rule, "point"));
    }

    private static JsonArray knows(List<JsonObject> l, Req r) {
        JsonArray a = new JsonArray();
        l.forEach(o -> a.add(know(o, r)));
        return a;
    }

    /** A notice in the knowledge style (InformFragment's KnowledgeHolder) to a user. */
    private static void notify(String to, JsonObject question, String text, Req r) {
        if (to.isEmpty() || to.equals(me(r))) {
            return;
        }
        arr("messages").add(map("id", String.valueOf(State.nextId()), "userid", to, "kind", "notice",
                "type", bbs(r) ? 4 : 2, "sender", name(me(r)), "senderid", me(r), "createdate", date(), "isread", false,
                "content", map("id", s(question, "id"), "title", s(question, "title"), "content", text,
                        "notifytitle", bbs(r) ? "寻求帮助" : "知识库").toString()));
    }

    private static JsonObject answerInfo(JsonObject a) {
        String u = s(a, "userId");
        return map("id", n(a, "id"), "createDate", s(a, "createDate"), "userId", Long.parseLong(u), "userpic", pic(u),
                "isNick", false, "name", name(u), "readNum", n(a, "readNum"), "best", b(a, "best"),
                "agreeNum", a.getAsJsonArray("agrees").size(), "commentNum", n(a, "commentNum"),
                "content", plain(s(a, "content")), "imageUrl", a.get("imageUrl"));
    }

    /** AskInfo / ArticleInfo fields of a question or article. */
    private static JsonObject askInfo(JsonObject q) {
        String id = s(q, "id");
        return map("id", n(q, "id"), "createid", Long.parseLong(s(q, "userId")), "topicid", n(q, "topicId"),
                "lock", b(q, "lock"), "title", s(q, "title"), "content", s(q, "content"),
                "rewardpoint", n(q, "rewardPoint"), "agreenum", q.getAsJsonArray("agrees").size(),
                "follownum", followers(id, 1), "answernum", answersOf(id).size(), "digest", plain(s(q, "content")),
                "createdate", s(q, "createDate"), "topicname", s(topic(s(q, "topicId")), "name"), "state", n(q, "state"),
                "txpic", pic(s(q, "userId")), "commentnum", n(q, "commentNum"), "createname", name(s(q, "userId")),
                "titleimg", s(q, "titleImg"));
    }

    private static void registerKnowledge() {
        // may the user speak on the board?
        on(r -> Reply.ok(map("isSilent", has(d().getAsJsonArray("silent"), me(r)))),
                "QRY_SPEAK_BY_USER", "QRY_BBS_SPEAK_BY_USER");
        // newest, hottest, to-answer and by-topic feeds
        on(r -> {
            String m = r.msgId;
            String tid = str(r, "topicId");
            boolean questionsOnly = r.num("type", 0) == 1 || m.endsWith("RECOMMEND");
            List<JsonObject> l = items(r, o -> (!questionsOnly || n(o, "type") == 1)
                    && (tid.isEmpty() || inTopic(o, tid)) && (!m.endsWith("RECOMMEND") || !solved(s(o, "id"))));
            if (m.endsWith("HOT")) {
                l.sort(Comparator.comparing((JsonObject o) -> -(n(o, "readNum") + o.getAsJsonArray("agrees").size()
                        + answersOf(s(o, "id")).size())));
            } else if (m.endsWith("RECOMMEND")) {
                l.sort(Comparator.comparing((JsonObject o) -> -n(o, "rewardPoint")));
            }
            JsonObject res = map("list", knows(page(l, r), r), "isAdmin", admin(r));
            if (m.endsWith("TOPIC_AND_CONTENT")) {
                JsonArray topics = new JsonArray();
                children("0", bbs(r)).stream().filter(t -> inMenu(r, t)).forEach(t -> topics.add(map("name", s(t, "name"), "topicid", s(t, "id"))));
                res.add("topic", topics);
            }
            return Reply.ok(res);
        }, "GET_KNOWLEDGE_NEW", "GET_KNOWLEDGE_HOT", "GET_KNOWLEDGE_RECOMMEND", "GET_TOPIC_AND_CONTENT",
                "GET_BBS_NEW", "GET_BBS_HOT", "GET_BBS_RECOMMEND", "GET_BBS_TOPIC_AND_CONTENT");
        // topics and items matching the key; the topic page pages the topics alone
        on(r -> {
            String key = str(r, "keyWord");
            boolean bbs = bbs(r);
            List<JsonObject> topics = all("topics", t -> b(t, "bbs") == bbs && contains(s(t, "name"), key));
            List<JsonObject> beans = new ArrayList<>();
            JsonObject res = new JsonObject();
            if (b(r.body, "isMoreTopic")) {
                page(topics, r).forEach(t -> beans.add(topicBean(t, true)));
                res.addProperty("isMoreTopic", false);
            } else {
                if (r.num("index", 0) == 0) {
                    topics.subList(0, Math.min(3, topics.size())).forEach(t -> beans.add(topicBean(t, true)));
                }
                res.addProperty("isMoreTopic", r.num("index", 0) == 0 && topics.size() > 3);
                res.add("infoList", knows(page(items(r, o -> contains(s(o, "title"), key)
                        || contains(plain(s(o, "content")), key)), r), r));
            }
            res.add("topicList", json(beans));
            return Reply.ok(res);
        }, "INDEX_SEARCH", "BBS_INDEX_SEARCH");
        // a topic with its children, parent, counts and the user's follow
        on(r -> {
            JsonObject t = topic(str(r, "topicId"));
            if (t == null) {
                throw new Reply.Fail(1, "话题不存在");
            }
            JsonObject bean = topicBean(t, true);
            JsonObject parent = topic(s(t, "parentId"));
            if (parent != null) {
                bean.add("parentTopic", topicBean(parent, true));
            }
            JsonObject res = counts(r, s(t, "id"));
            res.add("topic", bean);
            res.addProperty("followId", followId(r, s(t, "id"), 2));
            return Reply.ok(res);
        }, "TOPIC_DETAIL", "BBS_TOPIC_DETAIL");
        // a topic's questions (1), articles (2) or best answers (3), paged by date
        on(r -> {
            String tid = str(r, "topicId");
            int q = r.num("queryType", 1);
            List<JsonObject> l = items(r, o -> (tid.isEmpty() || inTopic(o, tid))
                    && (q == 2 ? n(o, "type") == 2 : n(o, "type") == 1 && (q != 3 || solved(s(o, "id")))));
            JsonObject res = counts(r, tid);
            res.add("list", knows(after(l, r, "createDate"), r));
            return Reply.ok(res);
        }, "QUERY_KNOWLEDGE", "QUERY_BBS");
        // a question with a page of its answers
        on(r -> {
            JsonObject q = item(str(r, "questionId"));
            String qid = s(q, "id");
            if (r.num("index", 0) == 0) {
                q.addProperty("readNum", n(q, "readNum") + 1);
            }
            boolean asker = s(q, "userId").equals(me(r));
            List<JsonObject> list = new ArrayList<>();
            page(answersOf(qid), r).forEach(a -> list.add(answerInfo(a)));
            return Reply.ok(map("isAdmin", admin(r), "currentDate", date(), "isAskUser", asker,
                    "askUser", map("id", s(q, "userId"), "name", name(s(q, "userId")), "txpic", pic(s(q, "userId"))),
                    "askInfo", askInfo(q), "isShow", asker && n(q, "state") == 1 && !solved(qid),
                    "photoList", new JsonArray(), "contentImage", new JsonArray(), "answerList", json(list),
                    "followId", followId(r, qid, 1)));
        }, "ASK_DETAIL", "ASK_BBS_DETAIL");
        // the asker picks the best answer; its author gets the reward
        on(r -> {
            JsonObject a = answer(str(r, "answerId"));
            JsonObject q = item(s(a, "questionId"));
            if (!s(q, "userId").equals(me(r))) {
                throw new Reply.Fail(1, "只有提问者可以采纳答案");
            }
            if (solved(s(q, "id"))) {
                throw new Reply.Fail(1, "已采纳过答案");
            }
            a.addProperty("best", true);
            JsonObject author = user(s(a, "userId"));
            if (author != null) {
                addPoints(author, n(q, "rewardPoint"));
            }
            return Reply.ok();
        }, "SET_BEST", "SET_BBS_BEST");
        // lock, delete (state 0) or anonymity of a question or article
        on(r -> {
            JsonObject it = item(str(r, "id"));
            if (!admin(r) && !s(it, "userId").equals(me(r))) {
                throw new Reply.Fail(1, "没有权限");
            }
            for (String k : new String[]{"lock", "state", "nick"}) {
                if (r.body.has(k)) {
                    it.add(k, r.body.get(k));
                }
            }
            return Reply.ok();
        }, "SET_KNOWLEDGE_INFO", "SET_BBS_INFO");
        // the question of an answer, its answers' ids and this one's place (from 1)
        on(r -> {
            JsonObject a = answer(str(r, "answerId"));
            JsonObject q = item(s(a, "questionId"));
            JsonArray ids = new JsonArray();
            int index = 0;
            for (JsonObject o : answersOf(s(q, "id"))) {
                ids.add(s(o, "id"));
                if (s(o, "id").equals(s(a, "id"))) {
                    index = ids.size();
                }
            }
            return Reply.ok(map("question", map("questionid", s(q, "id"), "topicid", s(q, "topicId"),
                    "topicname", s(topic(s(q, "topicId")), "name"), "title", s(q, "title"),
                    "rewardpoint", n(q, "rewardPoint")), "ids", ids, "index", Math.max(1, index), "count", ids.size()));
        }, "QRY_INFO_BY_ANSWER", "QRY_BBS_INFO_BY_ANSWER");
        // one answer, its neighbours and the user's like and follow of its author
        on(r -> {
            JsonObject a = answer(str(r, "answerId"));
            a.addProperty("readNum", n(a, "readNum") + 1);
            JsonObject q = item(s(a, "questionId"));
            List<JsonObject> l = answersOf(s(q, "id"));
            int i = l.indexOf(a);
            String u = s(a, "userId");
            JsonObject ans = map("id", n(a, "id"), "topicId", n(q, "topicId"), "questionId", n(q, "id"),
                    "title", s(q, "title"), "content", s(a, "content"), "createId", Long.parseLong(u),
                    "createDate", s(a, "createDate"), "agreeNum", a.getAsJsonArray("agrees").size(), "name", name(u),
                    "txPic", pic(u), "nick", false, "commentNum", n(a, "commentNum"),
                    "topicName", s(topic(s(q, "topicId")), "name"), "state", n(a, "state"), "rewardPoint", n(q, "rewardPoint"));
            return Reply.ok(map("answer", ans, "isVote", has(a.getAsJsonArray("agrees"), me(r)),
                    "isSelf", u.equals(me(r)), "isAdmin", admin(r), "photoList", new JsonArray(),
                    "prevId", i > 0 ? s(l.get(i - 1), "id") : "", "nextId", i >= 0 && i + 1 < l.size() ? s(l.get(i + 1), "id") : "",
                    "followId", followId(r, u, 3)));
        }, "ANSWER_DETAIL", "ANSWER_BBS_DETAIL");
        // like an answer or an article
        on(r -> {
            String id = str(r, "targetId");
            JsonObject t = find("answers", "id", id);
            JsonArray agrees = (t == null ? item(id) : t).getAsJsonArray("agrees");
            if (has(agrees, me(r))) {
                throw new Reply.Fail(1, "已赞赏");
            }
            agrees.add(me(r));
            return Reply.ok();
        }, "ADD_KNOWLEDGE_AGREE", "ADD_BBS_AGREE");
        // answer a question; the asker is told
        on(r -> {
            JsonObject q = item(str(r, "questionId"));
            if (b(q, "lock") || n(q, "state") != 1) {
                throw new Reply.Fail(1, "该问题已被锁定或删除");
            }
            JsonArray images = new JsonArray();
            JsonElement att = r.body.get("attachList");
            if (att != null && att.isJsonArray()) {
                for (JsonElement e : att.getAsJsonArray()) {
                    images.add(e.isJsonObject() ? s(e.getAsJsonObject(), "url") : e.getAsString());
                }
            }
            String now = date();
            arr("answers").add(map("id", State.nextId(), "questionId", s(q, "id"), "userId", me(r),
                    "content", str(r, "content"), "imageUrl", images, "createDate", now, "best", false, "readNum", 0,
                    "commentNum", 0, "state", 1, "agrees", new JsonArray()));
            notify(s(q, "userId"), q, name(me(r)) + "回答了您的问题", r);
            return Reply.ok(map("createDate", now));
        }, "REPLY_ANSWER", "REPLY_BBS_ANSWER");
        // questions whose title holds the words typed so far
        on(r -> {
            String key = str(r, "keyWord");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : items(r, o -> n(o, "type") == 1 && !key.isEmpty() && contains(s(o, "title"), key))) {
                if (l.size() < PAGE) {
                    l.add(map("id", s(o, "id"), "title", s(o, "title"), "answernum", String.valueOf(answersOf(s(o, "id")).size()),
                            "follownum", String.valueOf(followers(s(o, "id"), 1))));
                }
            }
            return Reply.ok(map("list", json(l)));
        }, "QRY_KNOWLEDGE_BY_NAME", "QRY_BBS_BY_NAME");
        // the reward choices and the user's points
        on(r -> Reply.ok(map("awardList", d().getAsJsonArray("awards"), "treasure", n(r.user(), "points"))),
                "KNOWLEDGE_AWARD_INFO", "BBS_AWARD_INFO");
        // users to invite, by name
        on(r -> {
            String key = str(r, "keyWord");
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : State.data("core").getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!s(u, "id").equals(me(r)) && contains(s(u, "name"), key)) {
                    l.add(map("userid", s(u, "id"), "name", s(u, "name"), "txpic", s(u, "txpic"), "dept", s(u, "department")));
                }
            }
            return Reply.ok(map("list", json(l)));
        }, "QRY_INVITE_USER", "QRY_BBS_INVITE_USER");
        // top-level topics, or the children of topicId
        on(r -> {
            List<JsonObject> l = new ArrayList<>();
            String parent = str(r, "topicId");
            children(parent.isEmpty() ? "0" : parent, bbs(r)).stream().filter(t -> inMenu(r, t)).forEach(t -> l.add(topicBean(t, false)));
            return Reply.ok(map("topicList", json(l)));
        }, "GET_ALL_TOPIC", "GET_BBS_ALL_TOPIC");
        // publish a question (1) or an article (2); the reward is held from the points
        on(r -> {
            JsonObject u = r.user();
            int reward = r.num("rewardPoint", 0);
            if (reward > n(u, "points")) {
                throw new Reply.Fail(1, "积分不足");
            }
            if (str(r, "title").trim().isEmpty() || topic(str(r, "topicId")) == null) {
                throw new Reply.Fail(1, "请填写标题并选择话题");
            }
            addPoints(u, -reward);
            long id = State.nextId();
            String now = date();
            JsonObject it = map("id", id, "type", r.num("type", 1), "bbs", bbs(r), "title", str(r, "title"),
                    "content", str(r, "content"), "userId", me(r), "topicId", r.num("topicId", 0), "rewardPoint", reward,
                    "readNum", 0, "commentNum", 0, "state", 1, "lock", false, "titleImg", str(r, "titleImg"),
                    "createDate", now, "agrees", new JsonArray());
            arr("items").add(it);
            JsonElement inv = r.body.get("inviteUser");
            if (inv != null && inv.isJsonArray()) {
                for (JsonElement e : inv.getAsJsonArray()) {
                    notify(s(e.getAsJsonObject(), "id"), it, name(me(r)) + "邀请您回答问题", r);
                }
            }
            return Reply.ok(map("id", String.valueOf(id), "createDate", now));
        }, "ASK_QUESTION", "ASK_BBS_QUESTION");
        // an article
        on(r -> {
            JsonObject a = item(str(r, "articleId"));
            a.addProperty("readNum", n(a, "readNum") + 1);
            return Reply.ok(map("articleInfo", askInfo(a), "photoList", new JsonArray(),
                    "followId", followId(r, s(a, "userId"), 3), "isAdmin", admin(r),
                    "isVote", has(a.getAsJsonArray("agrees"), me(r)), "isAuthor", s(a, "userId").equals(me(r))));
        }, "ARTICLE_INFO");
        // what the user follows: questions (1), topics (2), people (3)
        on(r -> {
            String u = me(r);
            int type = r.num("type", 1);
            boolean bbs = bbs(r);
            List<JsonObject> l = all("follows", o -> s(o, "userId").equals(u) && n(o, "type") == type
                    && (type == 3 || b(o, "bbs") == bbs));
            newestFirst(l, "createDate");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : page(l, r)) {
                String t = s(f, "followId");
                JsonObject o = map("id", s(f, "id"), "followid", t, "type", String.valueOf(type),
                        "createdate", s(f, "createDate"), "isfollow", true, "follownum", String.valueOf(followers(t, type)));
                if (type == 1) {
                    JsonObject q = find("items", "id", t);
                    o.addProperty("name", s(q, "title"));
                    o.addProperty("answernum", String.valueOf(answersOf(t).size()));
                    o.addProperty("readnum", s(q, "readNum"));
                } else if (type == 2) {
                    JsonObject tp = topic(t);
                    o.addProperty("name", s(tp, "name"));
                    o.addProperty("icon", s(tp, "icon"));
                    o.addProperty("remark", s(tp, "remark"));
                } else {
                    o.addProperty("name", name(t));
                    o.addProperty("txpic", pic(t));
                    o.addProperty("remark", s(user(t), "department"));
                }
                out.add(o);
            }
            return Reply.ok(map("list", json(out)));
        }, "GET_KNOWLEDGE_FOLLOW", "GET_BBS_FOLLOW");
        // follow (the reply's id cancels it) and cancel
        on(r -> {
            String target = str(r, "followId");
            int type = r.num("type", 1);
            int id = followId(r, target, type);
            if (id == 0) {
                id = (int) State.nextId();
                arr("follows").add(map("id", id, "userId", me(r), "followId", target, "type", type, "bbs", bbs(r),
                        "createDate", date()));
            }
            return Reply.ok(map("id", id));
        }, "ADD_KNOWLEDGE_FOLLOW", "ADD_BBS_FOLLOW");
        on(r -> {
            String u = me(r);
            String id = str(r, "id");
            remove("follows", o -> s(o, "id").equals(id) && s(o, "userId").equals(u));
            return Reply.ok();
        }, "DEL_KNOWLEDGE_FOLLOW", "DEL_BBS_FOLLOW");
        // delete answers (their author or an admin)
        on(r -> {
            JsonElement ids = r.body.get("answerIds");
            for (JsonElement e : ids == null ? new JsonArray() : ids.getAsJsonArray()) {
                JsonObject a = answer(e.getAsString());
                if (!admin(r) && !s(a, "userId").equals(me(r))) {
                    throw new Reply.Fail(1, "没有权限");
                }
                a.addProperty("state", 0);
            }
            return Reply.ok();
        }, "DEL_ANSWER", "DEL_BBS_ANSWER");
        // locked questions (1) or articles (2)
        on(r -> {
            int type = r.num("type", 1);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject it : page(items(r, o -> b(o, "lock") && n(o, "type") == type), r)) {
                JsonObject a = askInfo(it);
                out.add(map("id", s(it, "id"), "title", s(it, "title"), "content", s(a, "digest"),
                        "titleimg", s(it, "titleImg"), "type", String.valueOf(type), "follownum", s(a, "follownum"),
                        "readnum", s(it, "readNum"), "commentnum", s(it, "commentNum"), "agreenum", s(a, "agreenum"),
                        "createname", s(a, "createname"), "answernum", s(a, "answernum"), "createid", s(it, "userId"),
                        "txpic", s(a, "txpic"), "createdate", s(it, "createDate")));
            }
            return Reply.ok(map("list", json(out)));
        }, "KNOWLEDGE_LOCK_INFO", "BBS_LOCK_INFO");
        // the user's questions (1), articles (2) and answers (3), paged by date
        Server.register("MY_KNOWLEDGE", r -> {
            String u = me(r);
            int q = r.num("queryType", 1);
            if (q != 3) {
                return Reply.ok(map("list", knows(after(items(r, o -> s(o, "userId").equals(u) && n(o, "type") == q),
                        r, "createDate"), r)));
            }
            List<JsonObject> mine = all("answers", a -> s(a, "userId").equals(u) && n(a, "state") == 1);
            newestFirst(mine, "createDate");
            JsonObject rule = d().getAsJsonObject("rewardRule");
            JsonArray out = new JsonArray();
            for (JsonObject a : after(mine, r, "createDate")) {
                JsonObject k = know(item(s(a, "questionId")), r);
                JsonArray one = new JsonArray();
                one.add(answerBrief(a));
                k.add("knowledgeAnswer", one);
                k.addProperty("createDate", s(a, "createDate"));
                k.addProperty("agreeNum", a.getAsJsonArray("agrees").size());
                k.addProperty("count", Math.max(0, n(rule, "likes") - a.getAsJsonArray("agrees").size()));
                k.addProperty("type", 3);
                out.add(k);
            }
            return Reply.ok(map("list", out));
        });
    }

    /** Question, article and best-answer counts of a topic (all topics when empty). */
    private static JsonObject counts(Req r, String topicId) {
        List<JsonObject> l = items(r, o -> topicId.isEmpty() || inTopic(o, topicId));
        return map("questionCount", l.stream().filter(o -> n(o, "type") == 1).count(),
                "articleCount", l.stream().filter(o -> n(o, "type") == 2).count(),
                "bestCount", l.stream().filter(o -> n(o, "type") == 1 && solved(s(o, "id"))).count());
    }

    // ---------------------------------------------------------------- me

    private static List<JsonObject> messages(Req r, String kind) {
        String u = me(r);
        List<JsonObject> l = all("messages", m -> s(m, "userid").equals(u) && s(m, "kind").equals(kind));
        newestFirst(l, "createdate");
        return l;
    }

    private static JsonObject message(Req r) {
        String u = me(r);
        String id = str(r, "messageID");
        List<JsonObject> l = all("messages", m -> s(m, "userid").equals(u) && s(m, "id").equals(id));
        if (l.isEmpty()) {
            throw new Reply.Fail(1, "消息不存在");
        }
        return l.get(0);
    }

    private static void registerMe() {
        // points, treasure and level
        Server.register("APP063", r -> {
            JsonObject u = r.user();
            return Reply.ok(map("point", s(u, "points"), "treasure", String.valueOf(n(u, "treasure")),
                    "levelName", s(u, "levelname"), "level", n(u, "level")));
        });
        // a newer version ("1"), unread notices ("2") and replies ("3"), unread count
        Server.register("APP071", r -> {
            long notices = messages(r, "notice").stream().filter(m -> !b(m, "isread")).count();
            long letters = messages(r, "letter").stream().filter(m -> !b(m, "isread")).count();
            int last = n(State.data("core").getAsJsonObject("version"), "lastcode");
            return Reply.ok(map("message", map("1", r.num("lastCode", last) < last, "2", notices > 0, "3", letters > 0,
                    "count", notices + letters)));
        });
        // the avatar just uploaded
        Server.register("APP027", r -> {
            r.user().addProperty("txpic", str(r, "picName"));
            return Reply.ok(map("txpic", str(r, "picName")));
        });
        // nickname, sex, signature, birthday
        Server.register("APP025", r -> {
            JsonObject u = r.user();
            for (String k : new String[]{"name", "nick", "sex", "intro", "birth"}) {
                if (r.str(k) != null) {
                    u.addProperty(k, r.str(k));
                }
            }
            return Reply.ok();
        });
        // notices, replies to the user's comments, read, delete
        Server.register("APP066", r -> Reply.ok(map("messageList", json(page20(messages(r, "notice"), r)),
                "count", messages(r, "notice").size())));
        on(r -> Reply.ok(map("messageList", json(page20(messages(r, "letter"), r)), "count", messages(r, "letter").size())),
                "APP067", "APP141");
        Server.register("APP140", r -> {
            message(r).addProperty("isread", true);
            return Reply.ok();
        });
        Server.register("APP068", r -> {
            JsonObject m = message(r);
            remove("messages", o -> o == m);
            return Reply.ok();
        });
        // the point charges on offer
        Server.register("GET_POINT_CHARGE", r -> Reply.ok(d().getAsJsonObject("pointCharge")));
        // feedback types and feedback
        Server.register("GET_FEEDBACK_TYPE", r -> Reply.ok(map("activityList", d().getAsJsonArray("feedbackTypes"))));
        Server.register("FEEDBACK_COMMIT", r -> {
            if (str(r, "content").trim().isEmpty()) {
                throw new Reply.Fail(1, "请填写反馈内容");
            }
            JsonObject f = r.body.deepCopy();
            f.addProperty("userId", me(r));
            f.addProperty("createdate", date());
            arr("feedbacks").add(f);
            return Reply.ok();
        });
        // logout ends the token
        Server.register("APP103", r -> {
            r.user().addProperty("usertoken", "");
            return Reply.ok();
        });
        // name a TV box
        Server.register("TV004", r -> {
            String mac = str(r, "mac");
            remove("boxes", o -> s(o, "mac").equals(mac));
            arr("boxes").add(map("mac", mac, "nick", str(r, "nick"), "version", str(r, "version"), "userId", me(r)));
            return Reply.ok();
        });
        // add a family member by name and number
        Server.register("APP037", r -> {
            String mobile = str(r, "mobile");
            JsonObject other = null;
            for (JsonElement e : State.data("core").getAsJsonArray("users")) {
                if (s(e.getAsJsonObject(), "mobile").equals(mobile)) {
                    other = e.getAsJsonObject();
                }
            }
            if (mobile.isEmpty() || str(r, "familyName").isEmpty()) {
                throw new Reply.Fail(1, "请填写姓名和手机号");
            }
            JsonObject rel = relate(me(r), other == null ? String.valueOf(State.nextId()) : s(other, "id"), 1,
                    str(r, "relation").isEmpty() ? "家人" : str(r, "relation"), other == null ? 1 : 0);
            rel.addProperty("name", str(r, "familyName"));
            rel.addProperty("mobile", mobile);
            rel.addProperty("remark", str(r, "intro"));
            return Reply.ok();
        });
    }

    private static List<JsonObject> page20(List<JsonObject> l, Req r) {
        int from = Math.min(l.size(), Math.max(0, r.num("index", 0)));
        return l.subList(from, Math.min(l.size(), from + 20));
    }

    // ---------------------------------------------------------------- favorites and emotions

    /** The object whose key has this value anywhere in e (an item by id needs a title or name), or null. */
    private static JsonObject lookup(JsonElement e, String key, String id) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(s(o, key)) && (!key.equals("id") || o.has("title") || o.has("name"))) {
                return o;
            }
            for (String k : o.keySet()) {
                JsonObject f = lookup(o.get(k), key, id);
                if (f != null) {
                    return f;
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                JsonObject f = lookup(x, key, id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Chat content type → favorite type (FavoriteBean.TYPE_*). */
    private static int chatFavoriteType(JsonObject chat) {
        int[][] map = {{2, 8}, {3, 4}, {4, 7}, {9, 11}, {11, 10}, {14, 9}, {17, 15}, {18, 15}, {24, 10}};
        int t = n(chat, "contenttype") == 0 ? n(chat, "type") : n(chat, "contenttype");
        for (int[] m : map) {
            if (m[0] == t) {
                return m[1];
            }
        }
        return 3;
    }

    private static String favorite(Req r, int type, String title, JsonObject target) {
        String u = me(r);
        String key = target.toString();
        for (JsonObject f : all("favorites", o -> s(o, "userid").equals(u) && s(o, "targetobject").equals(key))) {
            return s(f, "id");
        }
        long id = State.nextId();
        arr("favorites").add(map("id", id, "userid", u, "type", type, "title", title, "createdate", date(),
                "targetobject", key));
        return String.valueOf(id);
    }

    private static void registerFavorites() {
        // the user's favorites, newest first, by type and title
        Server.register("FAVORITES_LIST", r -> {
            String u = me(r);
            String type = str(r, "type");
            String title = str(r, "title");
            List<JsonObject> l = all("favorites", o -> s(o, "userid").equals(u) && (type.isEmpty() || s(o, "type").equals(type))
                    && (contains(s(o, "title"), title) || contains(s(o, "targetobject"), title)));
            newestFirst(l, "createdate");
            List<JsonObject> out = new ArrayList<>();
            page(l, r).forEach(o -> out.add(map("id", n(o, "id"), "type", n(o, "type"), "userid", Long.parseLong(u),
                    "createdate", s(o, "createdate"), "targetobject", s(o, "targetobject"))));
            return Reply.ok(map("favorites", json(out)));
        });
        // favorite a chat, or an item (news, activity, magazine article) looked up in its part's data
        Server.register("FAVORITES_ADD", r -> {
            int type = r.num("type", 1);
            JsonElement chat = r.body.get("chat");
            JsonObject target;
            if (chat != null && chat.isJsonObject()) {
                target = chat.getAsJsonObject();
            } else {
                String id = str(r, "targetId");
                target = null;
                for (String[] w : new String[][]{{"1", "news", "news"}, {"5", "news", "news"}, {"2", "events", "activities"},
                        {"14", "news", "articles"}}) {
                    JsonElement list = State.data(w[1]).get(w[2]);
                    if (target == null && w[0].equals(String.valueOf(type)) && list != null) {
                        target = lookup(list, "id", id);
                    }
                }
                target = target == null ? map("id", id) : target.deepCopy();
                if (!target.has("title")) {
                    target.addProperty("title", str(r, "title"));
                }
            }
            return Reply.ok(map("id", favorite(r, type, str(r, "title"), target)));
        });
        // several chats at once (whole chats, or chat ids looked up in the circle/IM data)
        Server.register("BATCH_STORE_HUANXIN", r -> {
            List<JsonObject> chats = new ArrayList<>();
            JsonElement given = r.body.get("chats");
            if (given != null && given.isJsonArray()) {
                given.getAsJsonArray().forEach(c -> chats.add(c.getAsJsonObject()));
            }
            JsonElement ids = r.body.get("ids");
            for (JsonElement e : ids == null || !ids.isJsonArray() ? new JsonArray() : ids.getAsJsonArray()) {
                JsonObject c = lookup(State.data("circle"), "chatid", e.getAsString());
                chats.add(c != null ? c : map("chatid", Long.parseLong(e.getAsString()), "id", Long.parseLong(e.getAsString())));
            }
            chats.forEach(c -> favorite(r, chatFavoriteType(c), s(c, "username"), c));
            return Reply.ok(map("id", ""));
        });
        on(r -> {
            String u = me(r);
            List<String> ids = new ArrayList<>();
            JsonElement a = r.body.get("ids");
            if (a != null && a.isJsonArray()) {
                a.getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
            } else {
                ids.add(str(r, "id"));
            }
            remove("favorites", o -> s(o, "userid").equals(u) && ids.contains(s(o, "id")));
            remove("emojis", o -> s(o, "userid").equals(u) && ids.contains(s(o, "id")));
            return Reply.ok(map("id", ""));
        }, "FAVORITES_BATCH_DELETE", "FAVORITES_DELETE");
        // collected emotions
        Server.register("FAVORITES_EMOJI_LIST", r -> {
            String u = me(r);
            List<JsonObject> l = all("emojis", o -> s(o, "userid").equals(u));
            return Reply.ok(map("favorites", json(l)));
        });
        Server.register("FAVORITES_EMOJI_ADD", r -> {
            String url = str(r, "emojiUrl");
            String u = me(r);
            if (url.isEmpty()) {
                throw new Reply.Fail(1, "表情为空");
            }
            if (!all("emojis", o -> s(o, "userid").equals(u) && s(o, "emojiurl").equals(url)).isEmpty()) {
                throw new Reply.Fail(1, "已添加过该表情");
            }
            String id = String.valueOf(State.nextId());
            arr("emojis").add(map("id", id, "type", 0, "userid", u, "targetid", "", "createdate", date(),
                    "emojiurl", url, "width", r.num("width", 0), "height", r.num("height", 0)));
            return Reply.ok(map("id", id));
        });
    }

    // ---------------------------------------------------------------- contacts

    /** A relation from one user to another: state 1 holds, 0 waits for the other's answer. */
    private static JsonObject relate(String from, String to, int type, String relation, int state) {
        remove("relations", o -> s(o, "userid").equals(from) && s(o, "otherid").equals(to) && n(o, "relationtype") == type);
        JsonObject o = map("userid", from, "otherid", to, "relationtype", type, "relation", relation, "remark", "",
                "state", state, "createdate", date());
        arr("relations").add(o);
        return o;
    }

    /** Accepts the other's waiting request (of the type, or any) and makes it mutual. */
    private static void accept(String me, String other, int type) {
        List<JsonObject> l = all("relations", o -> s(o, "userid").equals(other) && s(o, "otherid").equals(me)
                && n(o, "state") == 0 && (type == 0 || n(o, "relationtype") == type));
        if (l.isEmpty()) {
            throw new Reply.Fail(1, "请求已失效");
        }
        for (JsonObject o : l) {
            o.addProperty("state", 1);
            relate(me, other, n(o, "relationtype"), s(o, "relation"), 1);
        }
    }

    private static JsonArray ids(Req r) {
        JsonElement e = r.body.get("ids");
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() < 2) {
            throw new Reply.Fail(1, "参数错误");
        }
        return e.getAsJsonArray();
    }

    private static void registerContacts() {
        // family and friends
        Server.register("APP190", r -> {
            String u = me(r);
            JsonArray family = new JsonArray();
            JsonArray friend = new JsonArray();
            for (JsonObject o : all("relations", x -> s(x, "userid").equals(u) && n(x, "state") == 1)) {
                JsonObject other = user(s(o, "otherid"));
                String nm = other == null ? s(o, "name") : s(other, "name");
                JsonObject c = map("id", Long.parseLong(s(o, "otherid")), "txpic", s(other, "txpic"),
                        "name", s(o, "remark").isEmpty() || n(o, "relationtype") == 1 ? nm : s(o, "remark"),
                        "mobile", other == null ? s(o, "mobile") : s(other, "mobile"), "email", s(other, "email"),
                        "desp", s(o, "remark"), "firstchar", firstChar(nm), "relationtype", n(o, "relationtype"),
                        "relation", s(o, "relation"), "dept", s(other, "department"));
                (n(o, "relationtype") == 1 ? family : friend).add(c);
            }
            return Reply.ok(map("family", family, "friend", friend));
        });
        // requests the user sent (listtype 1) and received (2)
        Server.register("APP132", r -> {
            String u = me(r);
            List<JsonObject> l = all("relations", o -> n(o, "state") == 0 && (s(o, "userid").equals(u) || s(o, "otherid").equals(u)));
            newestFirst(l, "createdate");
            JsonArray out = new JsonArray();
            for (JsonObject o : l) {
                boolean sent = s(o, "userid").equals(u);
                JsonObject other = user(sent ? s(o, "otherid") : s(o, "userid"));
                out.add(map("id", sent ? s(o, "otherid") : s(o, "userid"), "dept", s(other, "department"),
                        "firstchar", firstChar(s(other, "name")), "mobile", s(other, "mobile"), "name", s(other, "name"),
                        "relation", s(o, "relation"), "txpic", s(other, "txpic"), "listtype", sent ? 1 : 2));
            }
            return Reply.ok(map("objList", out));
        });
        // accept a request; a family invitation
        Server.register("APP193", r -> {
            accept(ids(r).get(0).getAsString(), ids(r).get(1).getAsString(), 0);
            return Reply.ok();
        });
        Server.register("USER_RELATION_FAM_CONFIRM", r -> {
            accept(ids(r).get(0).getAsString(), ids(r).get(1).getAsString(), 1);
            return Reply.ok();
        });
        // the user's remark on a contact
        Server.register("APP197", r -> {
            String from = ids(r).get(0).getAsString();
            String to = ids(r).get(1).getAsString();
            all("relations", o -> s(o, "userid").equals(from) && s(o, "otherid").equals(to))
                    .forEach(o -> o.addProperty("remark", str(r, "description")));
            return Reply.ok();
        });
        // ask a user (by id, or by number) to be family
        Server.register("APP195", r -> {
            String to = ids(r).get(1).getAsString();
            if (user(to) == null) {
                throw new Reply.Fail(1, "用户不存在");
            }
            relate(ids(r).get(0).getAsString(), to, 1, str(r, "relation").isEmpty() ? "家人" : str(r, "relation"), 0);
            return Reply.ok();
        });
        Server.register("INVITE_FAMILY", r -> {
            String mobile = str(r, "mobile");
            for (JsonElement e : State.data("core").getAsJsonArray("users")) {
                if (s(e.getAsJsonObject(), "mobile").equals(mobile)) {
                    relate(me(r), s(e.getAsJsonObject(), "id"), 1, str(r, "relation"), 0);
                    return Reply.ok();
                }
            }
            arr("invites").add(map("userId", me(r), "mobile", mobile, "relation", str(r, "relation"),
                    "description", str(r, "description"), "createdate", date()));
            return Reply.ok();
        });
        // which phone numbers are users, and which of them are already friends
        Server.register("APP139", r -> {
            String u = me(r);
            JsonArray no = new JsonArray();
            JsonArray reg = new JsonArray();
            JsonArray friends = new JsonArray();
            JsonElement mobiles = r.body.get("mobiles");
            for (JsonElement m : mobiles == null ? new JsonArray() : mobiles.getAsJsonArray()) {
                JsonObject other = null;
                for (JsonElement e : State.data("core").getAsJsonArray("users")) {
                    if (s(e.getAsJsonObject(), "mobile").equals(m.getAsString())) {
                        other = e.getAsJsonObject();
                    }
                }
                if (other == null) {
                    no.add(m);
                    continue;
                }
                String oid = s(other, "id");
                JsonObject node = map("id", oid, "name", s(other, "name"), "mobile", s(other, "mobile"),
                        "dept", s(other, "department"), "txpic", s(other, "txpic"));
                List<JsonObject> rel = all("relations", o -> s(o, "userid").equals(u) && s(o, "otherid").equals(oid)
                        && n(o, "state") == 1);
                if (rel.isEmpty()) {
                    reg.add(node);
                } else {
                    node.addProperty("type", n(rel.get(0), "relationtype"));
                    friends.add(node);
                }
            }
            return Reply.ok(map("noRegisterList", no, "registerList", reg, "friendList", friends));
        });
    }

    public static void register() {
        registerKnowledge();
        registerMe();
        registerFavorites();
        registerContacts();
    }
}
