// Stand-in server (not the product's back end): the news part's messages — main page, news lists,
// details, comments and likes, topics, departments, search, magazines, reports and aid requests.
// Every reply is computed from State.data("news") (seeded from data/news.json); what is posted
// (comments, likes, votes, reports, aid requests) is stored there and comes back in the lists.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public final class NewsHandlers {
    private NewsHandlers() {
    }

    public static void register() {
        Server.register("APP007", r -> {
            JsonObject m = new JsonObject();
            m.add("objectList", d().getAsJsonArray("banners").deepCopy());
            m.addProperty("count", d().getAsJsonArray("banners").size());
            return Reply.ok(m);
        });
        Server.register("APP146", r -> {
            JsonObject m = new JsonObject();
            m.add("menuList", d().getAsJsonArray("menus").deepCopy());
            m.add("filterList", d().getAsJsonArray("filters").deepCopy());
            return Reply.ok(m);
        });
        // news of one category (all of them for the "recommended" tabs, ids <= 0), 20 a page
        Server.register("APP150", r -> listReply("objectList", byCategory(r.num("categoryId", 0)), r.num("index", 0)));
        Server.register("APP015", r -> listReply("objectList", byCategory(r.num("type", 0)), r.num("index", 0)));
        Server.register("APP154", r -> listReply("newsList", byCategory(r.num("categoryId", 0)), r.num("index", 0)));
        // the 部门 tab: the departments, each row opening its page (APP181)
        Server.register("APP152", r -> {
            JsonArray deps = new JsonArray();
            for (JsonElement e : d().getAsJsonArray("departments")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.remove("tabs");
                deps.add(o);
            }
            return listReply("newsList", deps, 0);
        });
        Server.register("APP153", r -> {
            JsonArray cats = new JsonArray();
            for (JsonElement c : d().getAsJsonArray("categories")) {
                JsonObject cat = c.getAsJsonObject().deepCopy();
                JsonArray news = byCategory(cat.get("id").getAsInt());
                cat.add("objectList", page(news, 0, 3));
                cat.addProperty("isMore", news.size() > 3);
                cats.add(cat);
            }
            JsonObject m = new JsonObject();
            m.addProperty("currentDate", today());
            m.add("categoryList", cats);
            return Reply.ok(m);
        });
        // a menu's columns (also the party world's tabs), with the asking user's party
        // branch and whether they lead it (may send tasks); one not yet a member is in the default branch
        Server.register("APP155", r -> {
            JsonElement cols = d().getAsJsonObject("columns").get(String.valueOf(r.num("menuId", 0)));
            JsonObject party = State.data("party");
            JsonObject member = null;
            String me = userKey(r);
            for (JsonElement e : party.getAsJsonArray("members")) {
                if (str(e.getAsJsonObject(), "userid").equals(me)) {
                    member = e.getAsJsonObject();
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("partyId", member == null ? str(party, "partyId") : str(member, "partyid"));
            m.addProperty("isCanSend", member != null && member.get("leader").getAsBoolean());
            m.add("categoryList", cols == null ? new JsonArray() : cols.deepCopy());
            return Reply.ok(m);
        });
        Server.register("APP011", r -> {
            String word = r.str("keyword") == null ? "" : r.str("keyword");
            JsonArray hits = new JsonArray();
            for (JsonElement e : d().getAsJsonArray("news")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("title").getAsString().contains(word) || str(n, "digest").contains(word)) {
                    hits.add(bare(n));
                }
            }
            return listReply("newsList", hits, r.num("index", 0));
        });
        Server.register("APP012", r -> {
            JsonArray words = new JsonArray();
            for (JsonElement w : d().getAsJsonArray("hotWords")) {
                JsonObject o = new JsonObject();
                o.add("name", w);
                words.add(o);
            }
            JsonObject m = new JsonObject();
            m.addProperty("count", String.valueOf(words.size()));
            m.add("keywordList", words);
            return Reply.ok(m);
        });
        Server.register("APP009", r -> detail(r, true));
        Server.register("APP180", r -> detail(r, false));
        Server.register("APP010", r -> {
            JsonObject n = news(objectId(r));
            synchronized (State.class) {
                if (!voted(n, "voters", userKey(r))) {
                    n.addProperty("voteCount", n.get("voteCount").getAsInt() + 1);
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("voteCount", n.get("voteCount").getAsInt());
            return Reply.ok(m);
        });
        // green / red opinion vote on a news item (opinion 1 or 2)
        Server.register("APP069", r -> {
            JsonObject n = news(objectId(r));
            synchronized (State.class) {
                if (!voted(n, "opinionVoters", userKey(r))) {
                    String k = r.num("opinion", 1) == 1 ? "greennum" : "rednum";
                    n.addProperty(k, num(n, k) + 1);
                }
            }
            return Reply.ok();
        });
        Server.register("APP008", r -> {
            JsonObject self = news(objectId(r));
            JsonArray rel = new JsonArray();
            for (JsonElement e : byCategory(num(self, "categoryID"))) {
                if (!e.getAsJsonObject().get("id").getAsString().equals(self.get("id").getAsString())) {
                    rel.add(e);
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("count", rel.size());
            m.add("newsList", rel);
            return Reply.ok(m);
        });
        Server.register("APP110", r -> {
            store("videoPlays", r.body);
            return Reply.ok();
        });
        Server.register("NEWS_DETAIL_QUIT", r -> {
            store("studyRecords", r.body);
            return Reply.ok();
        });
        Server.register("APP040", r -> {
            String target = r.str("targetId");
            JsonArray list = new JsonArray();
            JsonArray all = d().getAsJsonArray("comments");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject c = all.get(i).getAsJsonObject();
                if (c.get("targetId").getAsString().equals(target)) {
                    JsonObject o = c.deepCopy();
                    o.remove("likers");
                    o.addProperty("isLike", c.has("likers") && contains(c.getAsJsonArray("likers"), userKey(r)));
                    list.add(o);
                }
            }
            int size = r.num("pagesize", 20);
            JsonObject m = new JsonObject();
            m.addProperty("count", list.size());
            m.addProperty("currentDate", today());
            m.addProperty("isNick", false);
            m.add("objList", page(list, r.num("index", 0), size));
            return Reply.ok(m);
        });
        // a comment on an item, or (with commentId) a reply to a comment
        Server.register("APP039", r -> {
            JsonObject u = r.user();
            JsonObject m = new JsonObject();
            synchronized (State.class) {
                long id = State.nextId();
                JsonObject c = new JsonObject();
                c.addProperty("id", id);
                c.addProperty("userId", num(u, "userId") != 0 ? num(u, "userId") : num(u, "id"));
                c.addProperty("name", userName(u));
                c.addProperty("userpic", str(u, "userpic"));
                c.addProperty("content", r.str("content"));
                c.addProperty("createDate", now());
                c.add("imageUrl", r.body.has("imageUrl") ? r.body.get("imageUrl") : new JsonArray());
                m.addProperty("id", id);
                if (r.str("commentId") != null && !r.str("commentId").isEmpty()) {
                    JsonObject parent = comment(r.str("commentId"));
                    c.addProperty("replyId", r.str("replyId") == null ? parent.get("id").getAsString() : r.str("replyId"));
                    c.addProperty("targetId", r.str("targetId"));
                    c.addProperty("replyName", replyName(parent, r.str("replyId")));
                    parent.getAsJsonArray("replyList").add(c);
                    m.addProperty("floor", num(parent, "floor"));
                } else {
                    JsonObject n = target(r.str("targetId"));
                    int floor = 1;
                    for (JsonElement e : d().getAsJsonArray("comments")) {
                        if (e.getAsJsonObject().get("targetId").getAsString().equals(r.str("targetId"))) {
                            floor++;
                        }
                    }
                    c.addProperty("targetId", Long.parseLong(r.str("targetId")));
                    c.addProperty("floor", floor);
                    c.addProperty("likeNum", 0);
                    c.add("replyList", new JsonArray());
                    d().getAsJsonArray("comments").add(c);
                    if (n != null) {
                        n.addProperty("commentCount", num(n, "commentCount") + 1);
                        n.addProperty("commentcount", num(n, "commentcount") + 1);
                    }
                    m.addProperty("floor", floor);
                }
            }
            return Reply.ok(m);
        });
        // delete a comment or a reply of one's own
        Server.register("APP054", r -> {
            String id = r.str("commentId");
            synchronized (State.class) {
                JsonArray all = d().getAsJsonArray("comments");
                for (int i = 0; i < all.size(); i++) {
                    JsonObject c = all.get(i).getAsJsonObject();
                    if (c.get("id").getAsString().equals(id)) {
                        all.remove(i);
                        return Reply.ok();
                    }
                    JsonArray replies = c.getAsJsonArray("replyList");
                    for (int j = 0; j < replies.size(); j++) {
                        if (replies.get(j).getAsJsonObject().get("id").getAsString().equals(id)) {
                            replies.remove(j);
                            return Reply.ok();
                        }
                    }
                }
            }
            throw new Reply.Fail(1, "评论不存在");
        });
        Server.register("APP060", r -> {
            store("reports", r.body);
            return Reply.ok();
        });
        Server.register("COMMENT_LIKE", r -> {
            JsonObject c = comment(r.str("commentId"));
            synchronized (State.class) {
                if (!voted(c, "likers", userKey(r))) {
                    c.addProperty("likeNum", num(c, "likeNum") + 1);
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("likeNum", num(c, "likeNum"));
            return Reply.ok(m);
        });
        // topic page: its sections of news (by the topic's news id, or a department's org id)
        Server.register("APP070", r -> topic(r.str("objectId")));
        Server.register("APP151", r -> topic(r.str("orgId")));
        Server.register("APP181", r -> {
            JsonObject dep = department(r.str("objectId") != null ? r.str("objectId") : r.str("orgId"));
            synchronized (State.class) {
                dep.addProperty("pviews", num(dep, "pviews") + 1);
            }
            JsonObject m = new JsonObject();
            m.addProperty("currentDate", today());
            m.addProperty("title", str(dep, "title"));
            m.addProperty("digest", str(dep, "digest"));
            m.add("titleImage", dep.get("titleImage").deepCopy());
            m.addProperty("isshare", true);
            m.addProperty("isinnershare", true);
            m.addProperty("imageType", 2);
            m.add("objList", dep.get("tabs").deepCopy());
            return Reply.ok(m);
        });
        Server.register("APP182", r -> {
            JsonObject m = new JsonObject();
            m.addProperty("currentDate", today());
            m.add("objList", page(byCategory(r.num("categoryId", 0)), r.num("index", 0), 20));
            return Reply.ok(m);
        });
        Server.register("APP226", r -> {
            JsonObject content = new JsonObject();
            content.add("content", d().get("agreement"));
            JsonObject m = new JsonObject();
            m.add("objList", content);
            return Reply.ok(m);
        });
        Server.register("AUTO_LOGIN_LEARN", r -> {
            JsonObject m = new JsonObject();
            m.add("url", d().get("learnUrl"));
            return Reply.ok(m);
        });

        // magazines
        Server.register("GET_MAGAZINE_LIST", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : d().getAsJsonArray("magazines")) {
                list.add(magazine(e.getAsJsonObject()));
            }
            JsonObject m = new JsonObject();
            m.add("magazineList", list);
            return Reply.ok(m);
        });
        Server.register("GET_MAGAZINE_DETAIL", r -> {
            JsonObject mag = find("magazines", r.str("magazineId"));
            synchronized (State.class) {
                mag.addProperty("viewcount", num(mag, "viewcount") + 1);
            }
            JsonArray titles = new JsonArray();
            for (JsonElement e : d().getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("magazineid").getAsString().equals(mag.get("id").getAsString())) {
                    JsonObject t = new JsonObject();
                    t.add("id", a.get("id"));
                    t.add("title", a.get("title"));
                    titles.add(t);
                }
            }
            int issues = 0;
            for (JsonElement e : d().getAsJsonArray("magazines")) {
                if (str(e.getAsJsonObject(), "columnid").equals(str(mag, "columnid"))) {
                    issues++;
                }
            }
            JsonObject m = new JsonObject();
            m.add("columnId", mag.get("columnid"));
            m.add("articleList", titles);
            // "共N期": the issues of the magazine's column
            m.addProperty("totalCount", String.valueOf(issues));
            m.add("magazine", magazine(mag));
            m.add("organizer", d().get("organizer").deepCopy());
            m.addProperty("isHavePast", d().getAsJsonArray("magazines").size() > 1);
            m.addProperty("isShow", true);
            return Reply.ok(m);
        });
        Server.register("GET_MAGAZINE_CATALOG", r -> {
            JsonObject mag = find("magazines", r.str("magazineId"));
            JsonArray sections = new JsonArray();
            for (JsonElement s : mag.getAsJsonArray("catalog")) {
                JsonArray items = new JsonArray();
                int seq = 1;
                for (JsonElement id : s.getAsJsonObject().getAsJsonArray("ids")) {
                    JsonObject a = find("articles", id.getAsString());
                    JsonObject c = new JsonObject();
                    c.add("id", a.get("id"));
                    c.addProperty("sequence", String.valueOf(seq++));
                    c.add("title", a.get("title"));
                    c.add("digest", a.get("digest"));
                    c.add("titleimage", a.get("titleimage"));
                    c.addProperty("commentcount", String.valueOf(num(a, "commentcount")));
                    c.addProperty("viewcount", num(a, "viewcount"));
                    c.addProperty("votecount", String.valueOf(num(a, "votecount")));
                    items.add(c);
                }
                JsonObject section = new JsonObject();
                section.add(s.getAsJsonObject().get("name").getAsString(), items);
                sections.add(section);
            }
            JsonObject m = new JsonObject();
            m.add("catalogList", sections);
            return Reply.ok(m);
        });
        Server.register("GET_HISTORY_MAGAZINE", r -> {
            JsonObject byYear = new JsonObject();
            for (JsonElement e : d().getAsJsonArray("magazines")) {
                JsonObject mag = e.getAsJsonObject();
                if (r.str("columnId") == null || r.str("columnId").equals(str(mag, "columnid"))) {
                    String year = str(mag, "year");
                    if (!byYear.has(year)) {
                        byYear.add(year, new JsonArray());
                    }
                    JsonObject o = new JsonObject();
                    o.add("id", mag.get("id"));
                    o.add("periods", mag.get("periods"));
                    o.add("coverimage", mag.get("coverimage"));
                    byYear.getAsJsonArray(year).add(o);
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> y : byYear.entrySet()) {
                JsonObject o = new JsonObject();
                o.add(y.getKey(), y.getValue());
                list.add(o);
            }
            JsonObject m = new JsonObject();
            m.add("magazineList", list);
            return Reply.ok(m);
        });
        Server.register("ARTICLE_DETAIL", r -> {
            JsonObject a = find("articles", r.str("articleId"));
            JsonObject art = a.deepCopy();
            art.remove("voters");
            art.addProperty("targetId", a.get("id").getAsString());
            art.addProperty("isvote", a.has("voters") && contains(a.getAsJsonArray("voters"), userKey(r)) ? 1 : 0);
            art.addProperty("isview", true);
            JsonObject m = new JsonObject();
            m.add("article", art);
            return Reply.ok(m);
        });
        Server.register("ARTICLE_VOTE", r -> {
            JsonObject a = find("articles", r.str("articleId"));
            synchronized (State.class) {
                if (!voted(a, "voters", userKey(r))) {
                    a.addProperty("votecount", num(a, "votecount") + 1);
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("voteCount", num(a, "votecount"));
            return Reply.ok(m);
        });

        // reports
        Server.register("REPORT_TYPE", r -> {
            JsonObject m = new JsonObject();
            m.add("reasonList", d().getAsJsonArray("reportTypes").deepCopy());
            return Reply.ok(m);
        });
        Handler report = r -> {
            JsonObject m = new JsonObject();
            m.addProperty("id", store("reports", r.body));
            return Reply.ok(m);
        };
        Server.register("REPORT_ADD", report);
        Server.register("REPORT_HUANXIN", report);

        // aid requests
        Server.register("QUERY_APPLY_MODEL", r -> {
            JsonElement cfg = d().getAsJsonObject("applyModels").get(String.valueOf(r.num("applyType", 1)));
            JsonObject m = new JsonObject();
            m.add("configList", cfg == null ? new JsonArray() : cfg.deepCopy());
            return Reply.ok(m);
        });
        Server.register("SAVE_APPLY", r -> {
            String type = String.valueOf(r.num("applyType", 1));
            JsonObject a = new JsonObject();
            a.addProperty("user", userKey(r));
            a.addProperty("applyType", type);
            a.addProperty("typename", str(d().getAsJsonObject("applyTypeNames"), type));
            a.addProperty("checktype", 1);
            a.addProperty("createdate", now());
            a.add("list", r.body.get("list"));
            a.addProperty("id", store("applies", a));
            return Reply.ok();
        });
        Server.register("APPLY_LIST", r -> {
            String user = userKey(r);
            JsonArray list = new JsonArray();
            JsonArray all = d().getAsJsonArray("applies");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject a = all.get(i).getAsJsonObject();
                if (user.equals(str(a, "user"))) {
                    JsonObject o = new JsonObject();
                    o.add("id", a.get("id"));
                    o.add("typename", a.get("typename"));
                    o.add("checktype", a.get("checktype"));
                    o.add("createdate", a.get("createdate"));
                    list.add(o);
                }
            }
            JsonObject m = new JsonObject();
            m.add("applyList", list);
            return Reply.ok(m);
        });
        Server.register("APPLY_INFO", r -> {
            JsonObject a = find("applies", String.valueOf(r.num("applyId", 0)));
            JsonArray model = d().getAsJsonObject("applyModels").getAsJsonArray(str(a, "applyType"));
            JsonArray configs = new JsonArray();
            for (JsonElement v : a.getAsJsonArray("list")) {
                JsonObject value = v.getAsJsonObject();
                for (JsonElement c : model) {
                    if (num(c.getAsJsonObject(), "configId") == num(value, "configId")) {
                        JsonObject o = new JsonObject();
                        o.add("type", c.getAsJsonObject().get("type"));
                        o.add("name", c.getAsJsonObject().get("name"));
                        o.add("value", value.get("value"));
                        configs.add(o);
                    }
                }
            }
            JsonObject m = new JsonObject();
            m.add("checkType", a.get("checktype"));
            m.addProperty("cause", str(a, "cause"));
            m.add("configs", configs);
            return Reply.ok(m);
        });
    }

    private static JsonObject d() {
        return State.data("news");
    }

    private static JsonObject detail(Req r, boolean countView) {
        String id = objectId(r);
        JsonObject n = news(id);
        String user = userKey(r);
        synchronized (State.class) {
            if (countView) {
                n.addProperty("pviews", num(n, "pviews") + 1);
                voted(n, "viewers", user);
            }
        }
        JsonObject info = bare(n);
        info.addProperty("isView", true);
        // the detail reads the lowercase names (NewInfo.votecount, createdate)
        info.addProperty("votecount", String.valueOf(num(n, "voteCount")));
        info.addProperty("createdate", str(n, "createDate"));
        JsonObject m = new JsonObject();
        m.add("newsInfo", info);
        m.add("newsContent", n.get("content"));
        m.addProperty("currentDate", today());
        m.addProperty("isVote", n.has("voters") && contains(n.getAsJsonArray("voters"), user));
        m.addProperty("isNick", false);
        m.addProperty("isNew", true);
        // a required item is studied: the time recorded so far comes back (NEWS_DETAIL_QUIT)
        m.addProperty("isStudyNews", num(n, "isRequired") == 1);
        int studied = 0;
        if (d().has("studyRecords")) {
            for (JsonElement e : d().getAsJsonArray("studyRecords")) {
                JsonObject rec = e.getAsJsonObject();
                if (id.equals(str(rec, "objectId")) && user.equals(str(rec, "userId"))) {
                    studied = Math.max(studied, num(rec, "currentStudyTime"));
                }
            }
        }
        m.addProperty("totalStudyTime", studied);
        m.add("titleImage", n.get("titleImage").deepCopy());
        JsonArray images = new JsonArray();
        JsonArray attach = new JsonArray();
        if (n.has("attachList")) {
            for (JsonElement e : n.getAsJsonArray("attachList")) {
                images.add(e);
                JsonObject a = new JsonObject();
                a.add("url", e);
                a.addProperty("name", e.getAsString());
                a.addProperty("type", "1");
                attach.add(a);
            }
        }
        if (n.has("videoUrl")) {
            JsonObject a = new JsonObject();
            a.add("url", n.get("videoUrl"));
            a.addProperty("name", n.get("title").getAsString());
            // the detail plays attachments of type "2" (pictures are "1")
            a.addProperty("type", "2");
            a.addProperty("size", num(n, "videoSize"));
            a.addProperty("timelong", num(n, "videoTime"));
            attach.add(a);
        }
        m.add("imagesUrl", images);
        m.add("photoList", new JsonArray());
        m.add("attachList", attach);
        m.addProperty("attachCount", attach.size());
        int count = 0;
        for (JsonElement e : d().getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("targetId").getAsString().equals(id)) {
                count++;
            }
        }
        m.addProperty("count", count);
        m.add("objList", new JsonArray());
        if (n.has("greennum") || n.has("rednum")) {
            JsonObject op = new JsonObject();
            op.addProperty("id", id);
            op.addProperty("greenopinion", "赞同");
            op.addProperty("redopinion", "反对");
            op.addProperty("greennum", num(n, "greennum"));
            op.addProperty("rednum", num(n, "rednum"));
            m.add("opinion", op);
            m.addProperty("isOpinion", true);
        }
        return Reply.ok(m);
    }

    private static JsonObject topic(String id) {
        JsonObject t = d().getAsJsonObject("topics").getAsJsonObject(id);
        if (t == null) {
            throw new Reply.Fail(1, "专题不存在");
        }
        JsonArray sections = new JsonArray();
        for (JsonElement s : t.getAsJsonArray("sections")) {
            JsonArray list = new JsonArray();
            for (JsonElement nid : s.getAsJsonObject().getAsJsonArray("ids")) {
                list.add(bare(news(nid.getAsString())));
            }
            JsonObject o = new JsonObject();
            o.add("title", s.getAsJsonObject().get("title"));
            o.add("newsList", list);
            sections.add(o);
        }
        JsonArray attach = new JsonArray();
        for (JsonElement img : t.getAsJsonArray("titleImage")) {
            JsonObject a = new JsonObject();
            a.add("url", img);
            attach.add(a);
        }
        JsonObject m = new JsonObject();
        m.add("objList", sections);
        m.addProperty("currentDate", today());
        m.add("attachList", attach);
        m.addProperty("attachCount", attach.size());
        m.add("imageType", t.get("imageType"));
        m.add("titleImage", t.get("titleImage").deepCopy());
        return Reply.ok(m);
    }

    private static JsonObject listReply(String key, JsonArray all, int index) {
        JsonObject m = new JsonObject();
        m.addProperty("currentDate", today());
        m.add(key, page(all, index, 20));
        m.addProperty("count", all.size());
        return Reply.ok(m);
    }

    /** The news of a category, newest first; every news item for ids of 0 or below. */
    private static JsonArray byCategory(int categoryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : d().getAsJsonArray("news")) {
            if (categoryId <= 0 || num(e.getAsJsonObject(), "categoryID") == categoryId) {
                out.add(bare(e.getAsJsonObject()));
            }
        }
        return out;
    }

    /** A news item as the lists show it: without the stored voters and its content. */
    private static JsonObject bare(JsonObject n) {
        JsonObject o = n.deepCopy();
        o.remove("voters");
        o.remove("viewers");
        o.remove("opinionVoters");
        o.remove("content");
        int comments = 0;
        for (JsonElement e : d().getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("targetId").getAsString().equals(n.get("id").getAsString())) {
                comments++;
            }
        }
        o.addProperty("commentCount", comments);
        o.addProperty("commentNum", comments);
        return o;
    }

    private static JsonArray page(JsonArray all, int index, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(index, 0); i < all.size() && out.size() < size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static JsonObject magazine(JsonObject mag) {
        JsonObject o = mag.deepCopy();
        o.remove("catalog");
        o.remove("year");
        return o;
    }

    private static JsonObject department(String id) {
        for (JsonElement e : d().getAsJsonArray("departments")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return d().getAsJsonArray("departments").get(0).getAsJsonObject();
    }

    private static String objectId(Req r) {
        for (String k : new String[]{"objectId", "newsId", "id"}) {
            if (r.str(k) != null && !r.str(k).isEmpty()) {
                return r.str(k);
            }
        }
        throw new Reply.Fail(1, "缺少资讯编号");
    }

    private static JsonObject news(String id) {
        return find("news", id);
    }

    /** A news item or a magazine article, the things comments are made on. */
    private static JsonObject target(String id) {
        for (String list : new String[]{"news", "articles"}) {
            for (JsonElement e : d().getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject find(String list, String id) {
        for (JsonElement e : d().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Reply.Fail(1, "内容不存在");
    }

    private static JsonObject comment(String id) {
        for (JsonElement e : d().getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Reply.Fail(1, "评论不存在");
    }

    private static String replyName(JsonObject parent, String replyId) {
        if (replyId != null) {
            for (JsonElement e : parent.getAsJsonArray("replyList")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(replyId)) {
                    return str(e.getAsJsonObject(), "name");
                }
            }
        }
        return str(parent, "name");
    }

    /** Records key in the item's list; true when it was there already. */
    private static boolean voted(JsonObject item, String list, String key) {
        if (!item.has(list)) {
            item.add(list, new JsonArray());
        }
        if (contains(item.getAsJsonArray(list), key)) {
            return true;
        }
        item.getAsJsonArray(list).add(key);
        return false;
    }

    private static boolean contains(JsonArray a, String key) {
        return a.contains(new JsonPrimitive(key));
    }

    /** Stores a copy of a posted record in a list of the state, with a new id. */
    private static long store(String list, JsonObject body) {
        synchronized (State.class) {
            if (!d().has(list)) {
                d().add(list, new JsonArray());
            }
            JsonObject o = body.deepCopy();
            long id = o.has("id") ? o.get("id").getAsLong() : State.nextId();
            o.addProperty("id", id);
            o.addProperty("time", State.now());
            d().getAsJsonArray(list).add(o);
            return id;
        }
    }

    /** Who sends: the logged-in user's id, else the userId the request names. */
    private static String userKey(Req r) {
        try {
            JsonObject u = r.user();
            for (String k : new String[]{"userId", "id", "userid"}) {
                if (u.has(k)) {
                    return u.get(k).getAsString();
                }
            }
        } catch (Reply.Fail e) {
            // not logged in: fall back to the id in the request
        }
        return r.str("userId") == null ? "" : r.str("userId");
    }

    private static String userName(JsonObject u) {
        for (String k : new String[]{"nickname", "name", "username", "mobile"}) {
            if (u.has(k) && !u.get(k).isJsonNull()) {
                return u.get(k).getAsString();
            }
        }
        return "";
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        try {
            return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(State.now()));
    }

    private static String today() {
        return now();
    }
}
