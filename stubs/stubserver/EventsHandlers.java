// Stand-in server (not the product's back end): the events part's messages — activity details and
// joining (sign-up, vote, questionnaire, exam, online photos), results and statistics, the points
// shop, its orders and points ledger, payment orders, the shake lottery, the union home and the
// suggestion box. Every reply is computed from State.data("events") (seeded from data/events.json);
// what is joined, voted, answered, bought or posted is stored there and comes back in the lists.
// Comments on activities are the news handlers' (APP040/APP039/APP054/APP060, by targetId).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class EventsHandlers {
    private EventsHandlers() {
    }

    public static void register() {
        registerSign();
        // ---- activity detail and joining ----
        Server.register("APP216", r -> {
            JsonObject a = activity(r.str("activityId"));
            String me = userKey(r);
            JsonObject m = new JsonObject();
            JsonObject info = a.getAsJsonObject("info").deepCopy();
            JsonArray members = members(a);
            info.addProperty("participant", members.size());
            m.add("activityInfo", info);
            m.addProperty("currentDate", now());
            boolean joined = member(a, me) != null;
            int type = num(info, "typeid");
            m.addProperty("isJoin", joined);
            m.addProperty("isVote", contains(arr(a, "likers"), me));
            // a joined activity of types 1, 2, 3 and 5 can't be joined again; votes and exams can
            m.addProperty("isCan", !joined || type == 4 || type == 6);
            m.addProperty("reason", joined ? "已参加" : "");
            m.addProperty("count", members.size());
            m.addProperty("joincount", member(a, me) == null ? 0 : num(member(a, me), "times"));
            JsonArray users = new JsonArray();
            for (JsonElement e : members) {
                JsonObject u = new JsonObject();
                u.addProperty("userid", num(e.getAsJsonObject(), "userid"));
                u.addProperty("name", str(e.getAsJsonObject(), "name"));
                u.addProperty("txpic", str(e.getAsJsonObject(), "txpic"));
                users.add(u);
            }
            m.add("userInfos", users);
            for (String k : new String[]{"topicList", "fieldList", "titleImage", "newsList"}) {
                m.add(k, a.has(k) ? publicTopics(k, a.get(k)) : new JsonArray());
            }
            if (m.getAsJsonArray("titleImage").size() == 0 && !str(info, "titleimage").isEmpty()) {
                // the activity's title picture, which the logo and the share card read from this list
                m.getAsJsonArray("titleImage").add(str(info, "titleimage"));
            }
            m.addProperty("lotteryUrl", str(a, "lotteryUrl"));
            m.addProperty("isRelatedNews", false);
            m.addProperty("isLearnedOfRelatedNews", true);
            return Reply.ok(m);
        });
        // participants (objList, newest first) and, for exams, the ranking (userRankInfos)
        Server.register("APP042", r -> {
            JsonObject a = activity(r.str("activityId"));
            JsonArray list = new JsonArray();
            JsonArray all = members(a);
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject mb = all.get(i).getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", str(mb, "userid"));
                o.addProperty("userid", str(mb, "userid"));
                o.addProperty("name", str(mb, "name"));
                o.addProperty("txpic", str(mb, "txpic"));
                o.addProperty("createdate", str(mb, "createdate"));
                o.addProperty("score", String.valueOf(num(mb, "score")));
                list.add(o);
            }
            JsonArray rank = new JsonArray();
            for (JsonElement e : list) {
                rank.add(e.deepCopy());
            }
            sortByScore(rank);
            for (int i = 0; i < rank.size(); i++) {
                rank.get(i).getAsJsonObject().addProperty("rank", i + 1);
            }
            JsonObject m = new JsonObject();
            m.addProperty("count", list.size());
            m.addProperty("currentDate", now());
            m.add("objList", page(list, r.num("index", 0), r.num("pagesize", 20)));
            m.add("userRankInfos", rank);
            return Reply.ok(m);
        });
        Server.register("APP017", r -> {
            JsonObject a = activity(r.str("activityId"));
            synchronized (State.class) {
                if (!contains(arr(a, "likers"), userKey(r))) {
                    arr(a, "likers").add(userKey(r));
                    JsonObject info = a.getAsJsonObject("info");
                    info.addProperty("votecount", num(info, "votecount") + 1);
                }
            }
            return Reply.ok();
        });
        Server.register("APP018", EventsHandlers::join);
        Server.register("APP019", r -> {
            JsonObject a = activity(r.str("activityId"));
            String me = userKey(r);
            synchronized (State.class) {
                JsonArray all = members(a);
                for (int i = 0; i < all.size(); i++) {
                    if (str(all.get(i).getAsJsonObject(), "userid").equals(me)) {
                        all.remove(i);
                        return Reply.ok();
                    }
                }
            }
            throw new Reply.Fail(1, "您还没有参加该活动");
        });
        // vote results: every option with its count, a page of 10 from the offset "index"
        Server.register("APP030", r -> {
            JsonObject a = activity(r.str("activityId"));
            JsonObject mine = member(a, userKey(r));
            Set<String> chosen = new HashSet<>();
            if (mine != null && mine.has("answerList")) {
                for (JsonElement e : mine.getAsJsonArray("answerList")) {
                    chosen.add(str(e.getAsJsonObject(), "optionId"));
                }
            }
            JsonArray options = new JsonArray();
            JsonArray myOption = new JsonArray();
            JsonArray topics = new JsonArray();
            int votes = 0;
            for (JsonElement t : arr(a, "topicList")) {
                JsonObject topic = t.getAsJsonObject().deepCopy();
                for (JsonElement o : arr(topic, "optionList")) {
                    JsonObject op = o.getAsJsonObject();
                    int n = count(a, str(op, "id"));
                    op.addProperty("selectcount", n);
                    op.addProperty("selectCount", n);
                    op.addProperty("isselect", chosen.contains(str(op, "id")));
                    op.remove("isanswer");
                    votes += n;
                    options.add(op);
                    if (chosen.contains(str(op, "id"))) {
                        myOption.add(op);
                    }
                }
                topics.add(topic);
            }
            JsonObject m = new JsonObject();
            m.addProperty("voteCount", votes);
            m.addProperty("isVote", mine != null);
            m.add("optionList", page(options, r.num("index", 0), 10));
            m.add("myOption", r.num("index", 0) == 0 ? myOption : new JsonArray());
            m.add("topicList", topics);
            return Reply.ok(m);
        });
        // exam questions without the answers
        Server.register("APP016", r -> {
            JsonObject a = activity(r.str("activityId"));
            JsonObject m = new JsonObject();
            m.add("activityInfo", a.getAsJsonObject("info").deepCopy());
            JsonArray topics = new JsonArray();
            for (JsonElement t : arr(a, "topicList")) {
                topics.add(examTopic(t.getAsJsonObject(), null, false));
            }
            m.add("topiclist", topics);
            m.addProperty("currentDate", now());
            return Reply.ok(m);
        });
        Server.register("APP045", r -> examResult(r, r.str("activityId"), null));
        // the analysis of the asked questions, of all when none is asked
        Server.register("GET_ANWSER_PARSE", r -> {
            Set<String> ids = new HashSet<>();
            if (r.body.has("questionId")) {
                for (JsonElement e : r.body.getAsJsonArray("questionId")) {
                    ids.add(e.getAsString());
                }
            }
            return examResult(r, r.str("objectId"), ids.isEmpty() ? null : ids);
        });
        // per department: participation (APP047, APP225 as raw "statistics") and exam averages (APP046)
        Server.register("APP047", r -> Reply.ok(statistics(activity(r.str("activityId")))));
        Server.register("APP225", r -> Reply.ok(statistics(activity(r.str("activityId")))));
        Server.register("APP046", r -> Reply.ok(statistics(activity(r.str("activityId")))));
        // the sign-up entries the user submitted, as a JSON text
        Server.register("APP048", r -> {
            JsonObject mine = member(activity(r.str("activityId")), userKey(r));
            JsonObject m = new JsonObject();
            m.addProperty("userinfolist", mine != null && mine.has("userInfoList") ? mine.get("userInfoList").toString() : "");
            return Reply.ok(m);
        });

        // ---- points shop ----
        Server.register("GET_SHOP_GOODS_LIST", r -> {
            JsonObject m = new JsonObject();
            m.add("obj", d().getAsJsonArray("goods").deepCopy());
            m.addProperty("total", points(userKey(r)));
            m.addProperty("prepare", false);
            return Reply.ok(m);
        });
        Server.register("GET_SHOP_ORDER_LIST", r -> {
            JsonArray list = new JsonArray();
            JsonArray all = d().getAsJsonArray("orders");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject o = all.get(i).getAsJsonObject();
                if (str(o, "userid").equals(userKey(r))) {
                    list.add(o.deepCopy());
                }
            }
            JsonObject m = new JsonObject();
            m.add("objList", list);
            return Reply.ok(m);
        });
        // points ledger: APP106 income, APP107 expenses, 20 a page from the offset "index"
        Server.register("APP106", r -> ledger(r, true));
        Server.register("APP107", r -> ledger(r, false));
        // the order to pay, sealed the way the app opens it (its AESOperator)
        Server.register("ORDER_PAY", r -> {
            JsonObject order = find("orders", "orderid", r.str("orderId"));
            String info = "out_trade_no=" + str(order, "orderid") + "&subject=" + str(order, "goodname")
                    + "&total_amount=" + str(order, "amount");
            JsonObject m = new JsonObject();
            m.addProperty("result", Aes.encrypt(info));
            return Reply.ok(m);
        });
        Server.register("ALIPAY_RESULT_CHECK", r -> {
            JsonObject res = r.body.has("alipayResult") && r.body.get("alipayResult").isJsonObject()
                    ? r.body.getAsJsonObject("alipayResult") : new JsonObject();
            JsonObject order = find("orders", "orderid", str(res, "out_trade_no"));
            synchronized (State.class) {
                order.addProperty("statedesc", "已支付");
            }
            return Reply.ok();
        });
        // shake lottery: one draw a user, stored with the prize
        Server.register("APP303", r -> {
            String me = userKey(r);
            JsonObject m = new JsonObject();
            synchronized (State.class) {
                JsonObject draw = null;
                for (JsonElement e : d().getAsJsonArray("draws")) {
                    if (str(e.getAsJsonObject(), "userId").equals(me)) {
                        draw = e.getAsJsonObject();
                    }
                }
                if (draw == null) {
                    JsonArray prizes = d().getAsJsonArray("prizes");
                    draw = r.body.deepCopy();
                    draw.addProperty("userId", me);
                    draw.addProperty("prize", prizes.get(d().getAsJsonArray("draws").size() % prizes.size()).getAsString());
                    d().getAsJsonArray("draws").add(draw);
                }
                m.addProperty("point", str(draw, "prize"));
            }
            return Reply.ok(m);
        });

        // ---- union home ----
        Server.register("GET_UNION_BANNER", r -> {
            JsonObject m = new JsonObject();
            m.add("objectList", d().getAsJsonArray("unionBanners").deepCopy());
            m.addProperty("count", d().getAsJsonArray("unionBanners").size());
            return Reply.ok(m);
        });
        Server.register("GET_UNION_MENU", r -> {
            JsonObject m = new JsonObject();
            m.add("unionMenuList", d().getAsJsonArray("unionMenus").deepCopy());
            return Reply.ok(m);
        });
        Server.register("GET_UNION_NEW_NEWS", r -> {
            int index = r.num("index", 0);
            JsonObject m = new JsonObject();
            m.addProperty("currentDate", now());
            m.addProperty("index", index);
            // the union's news, and its activities (objectType 2, seeded by id) as the activity rows read them
            JsonArray list = new JsonArray();
            for (JsonElement e : d().getAsJsonArray("unionNews")) {
                JsonObject n = e.getAsJsonObject();
                list.add(num(n, "objectType") == 2 ? activityRow(activity(str(n, "id"))) : n);
            }
            m.add("objectList", page(list, index, 20));
            return Reply.ok(m);
        });
        // the union member tree (State.data("events").unions): a unit with its leaders and sub-units
        // (names sealed, as the tree opens them), or for a unit without sub-units its members;
        // without unionId the nearest unit above the user's own that has sub-units
        Server.register("GET_UNION_INFO", r -> {
            String id = r.str("unionId");
            JsonObject u;
            if (id == null || id.isEmpty()) {
                u = d().getAsJsonArray("unions").get(0).getAsJsonObject();
                for (JsonElement e : d().getAsJsonArray("unions")) {
                    if (unionMember(e.getAsJsonObject(), userKey(r)) != null) {
                        u = e.getAsJsonObject();
                    }
                }
                while (subUnions(str(u, "id")).size() == 0 && !str(u, "parent").isEmpty()) {
                    u = find("unions", "id", str(u, "parent"));
                }
            } else {
                u = find("unions", "id", id);
            }
            JsonObject m = new JsonObject();
            m.addProperty("id", str(u, "id"));
            m.addProperty("name", str(u, "name"));
            m.addProperty("parent", str(u, "parent"));
            m.addProperty("total", String.valueOf(unionPeople(u, new HashSet<>())));
            m.addProperty("isdepleader", false);
            JsonArray list = new JsonArray();
            java.util.List<JsonObject> subs = subUnions(str(u, "id"));
            for (JsonElement e : arr(u, "members")) {
                JsonObject p = e.getAsJsonObject();
                if (subs.isEmpty() || p.has("leader") && p.get("leader").getAsBoolean()) {
                    JsonObject o = unionPerson(p, u);
                    o.addProperty("haschild", false);
                    o.addProperty("isdepleader", !subs.isEmpty());
                    if (!subs.isEmpty()) {
                        o.addProperty("name", Aes.encrypt(str(p, "name")));
                    }
                    list.add(o);
                }
            }
            for (JsonObject s : subs) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(s, "id"));
                o.addProperty("name", Aes.encrypt(str(s, "name")));
                o.addProperty("parent", str(u, "id"));
                o.addProperty("total", String.valueOf(unionPeople(s, new HashSet<>())));
                o.addProperty("haschild", !subUnions(str(s, "id")).isEmpty());
                o.addProperty("isdepleader", false);
                list.add(o);
            }
            m.add("objList", list);
            return Reply.ok(m);
        });
        // union members whose name holds the text, each once
        Server.register("UNIONQUERY", r -> {
            String text = r.str("name") == null ? "" : r.str("name");
            Set<String> seen = new HashSet<>();
            JsonArray list = new JsonArray();
            for (JsonElement e : d().getAsJsonArray("unions")) {
                for (JsonElement p : arr(e.getAsJsonObject(), "members")) {
                    if (str(p.getAsJsonObject(), "name").contains(text) && seen.add(str(p.getAsJsonObject(), "userid"))) {
                        list.add(unionPerson(p.getAsJsonObject(), e.getAsJsonObject()));
                    }
                }
            }
            JsonObject m = new JsonObject();
            m.add("objList", list);
            return Reply.ok(m);
        });

        // ---- suggestion box ----
        Server.register("SEND_ADVICE", r -> {
            JsonObject u = r.user();
            JsonObject s = new JsonObject();
            synchronized (State.class) {
                s.addProperty("id", String.valueOf(State.nextId()));
                s.addProperty("userid", userKey(r));
                s.addProperty("user", userName(u));
                s.addProperty("txpic", str(u, "txpic"));
                s.addProperty("content", r.str("content"));
                s.add("imageurl", r.body.has("imageUrl") ? r.body.get("imageUrl").deepCopy() : new JsonArray());
                s.addProperty("advicetype", String.valueOf(r.num("adviceType", 0)));
                s.addProperty("type", r.num("adviceType", 0));
                s.addProperty("createdate", now());
                s.addProperty("read", 0);
                d().getAsJsonArray("advices").add(s);
            }
            return Reply.ok();
        });
        // one's own suggestions, or (chairman) everyone's, replied or not; 20 from the offset "index"
        Server.register("GET_ADVICE_LIST", r -> advices(r, true));
        Server.register("GET_ADVICE_FOR_PR", r -> advices(r, false));
        Server.register("GET_ADVICE_DETAIL", r -> {
            JsonObject s = find("advices", "id", r.str("adviceId"));
            synchronized (State.class) {
                if (!str(s, "userid").equals(userKey(r)) || !str(s, "replyid").isEmpty()) {
                    s.addProperty("read", 1);
                }
            }
            JsonObject m = new JsonObject();
            m.add("adviceDetail", s.deepCopy());
            return Reply.ok(m);
        });
        Server.register("REPLY_ADVICE", r -> {
            JsonObject u = r.user();
            JsonObject s = find("advices", "id", r.str("adviceId"));
            synchronized (State.class) {
                s.addProperty("replyid", userKey(r));
                s.addProperty("replier", userName(u));
                s.addProperty("replycontent", r.str("content"));
                s.addProperty("replytime", now());
                s.addProperty("read", 0);
            }
            return Reply.ok();
        });
    }

    /**
     * Sign-in: the records are State.data("events").signs, {userid, name, txpic, groupid, createdate,
     * position}, seeded there and added to by the sign message itself (SIGN_HUANXIN).
     */
    private static void registerSign() {
        Server.register("GET_SIGN_MONTH", r -> {
            JsonObject u = userOrNull(r);
            String me = userKey(r);
            String month = now().substring(0, 7);
            Set<String> days = new HashSet<>();
            for (JsonObject sg : signs(me, null, month)) {
                days.add(str(sg, "createdate").substring(0, 10));
            }
            int today = Integer.parseInt(now().substring(8, 10));
            JsonObject m = new JsonObject();
            m.addProperty("name", u == null ? "" : userName(u));
            m.addProperty("txPic", u == null ? "" : str(u, "txpic"));
            m.addProperty("signNum", days.size());
            m.addProperty("unSignNum", Math.max(today - days.size(), 0));
            m.addProperty("date", month);
            return Reply.ok(m);
        });
        Server.register("GET_SIGN_WEEK", r -> {
            String me = userKey(r);
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTimeInMillis(State.now());
            c.setFirstDayOfWeek(java.util.Calendar.MONDAY);
            int week = c.get(java.util.Calendar.WEEK_OF_YEAR);
            c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            JsonArray weekList = new JsonArray();
            JsonArray signList = new JsonArray();
            for (int i = 0; i < 7; i++) {
                String d = day.format(c.getTime());
                weekList.add(d);
                for (JsonObject sg : signs(me, null, d)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("createdate", str(sg, "createdate"));
                    signList.add(o);
                    break;
                }
                c.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
            JsonObject u = userOrNull(r);
            JsonObject m = new JsonObject();
            m.addProperty("txPic", u == null ? "" : str(u, "txpic"));
            m.addProperty("signPic", d().getAsJsonObject("signPics").has(me) ? d().getAsJsonObject("signPics").get(me).getAsString() : "");
            m.addProperty("week", week);
            m.add("weekList", weekList);
            m.add("signList", signList);
            return Reply.ok(m);
        });
        Server.register("GET_SIGN_MONTH_DETAIL", r -> {
            String me = userKey(r);
            String date = r.str("createDate") == null || r.str("createDate").isEmpty() ? now().substring(0, 10) : r.str("createDate");
            JsonArray signDays = new JsonArray();
            Set<String> seen = new HashSet<>();
            for (JsonObject sg : signs(me, null, date.substring(0, 7))) {
                if (seen.add(str(sg, "createdate").substring(0, 10))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("signdate", str(sg, "createdate").substring(0, 10));
                    signDays.add(o);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject sg : signs(me, null, date.length() >= 10 ? date.substring(0, 10) : date)) {
                JsonObject o = new JsonObject();
                o.addProperty("createdate", str(sg, "createdate"));
                o.addProperty("position", str(sg, "position"));
                list.add(o);
            }
            JsonObject u = userOrNull(r);
            JsonObject m = new JsonObject();
            m.addProperty("name", u == null ? "" : userName(u));
            m.addProperty("txPic", u == null ? "" : str(u, "txpic"));
            m.addProperty("date", date);
            m.add("signList", signDays);
            m.add("list", list);
            return Reply.ok(m);
        });
        Server.register("SET_SIGN_PIC", r -> {
            synchronized (State.class) {
                d().getAsJsonObject("signPics").addProperty(userKey(r), r.str("signPic"));
            }
            return Reply.ok();
        });
        // one day's first sign-in of each member of a group, earliest first
        Server.register("SORT_SIGN_HUANXIN", r -> {
            String me = userKey(r);
            JsonArray rank = new JsonArray();
            JsonObject personal = null;
            for (JsonObject sg : firstSigns(r)) {
                JsonObject p = sg.deepCopy();
                p.addProperty("ranking", rank.size() + 1);
                p.addProperty("signpic", d().getAsJsonObject("signPics").has(str(sg, "userid"))
                        ? d().getAsJsonObject("signPics").get(str(sg, "userid")).getAsString() : "");
                rank.add(p);
                if (str(sg, "userid").equals(me)) {
                    personal = p;
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("memberCount", groupMembers(r.str("groupId")).size());
            m.add("randings", rank);
            if (personal != null) {
                m.add("personal", personal);
            }
            m.add("groupInfo", signGroupsOf(r, "groupid"));
            return Reply.ok(m);
        });
        Server.register("STATISTICS_SIGN_HUANXIN", r -> {
            JsonObject m = signStatistics(r);
            JsonArray groups = signGroupsOf(r, "id");
            for (JsonElement e : groups) {
                JsonObject g = e.getAsJsonObject();
                JsonObject one = signStatistics(withGroup(r, str(g, "id")));
                g.addProperty("signnum", String.valueOf(one.getAsJsonArray("signList").size()));
                g.addProperty("total", String.valueOf(one.get("total").getAsInt()));
            }
            m.add("groupInfo", groups);
            return Reply.ok(m);
        });
        Server.register("STATISTICS_HIS_SIGN_HUANXIN", r -> Reply.ok(signStatistics(r)));
        // sign-ins as a CSV file on the resource host: a group's of the month (type 1) or all of them
        // (type 4), the user's own of the day (type 2, the day screen) or of the month (type 3, my sign-in)
        Server.register("EXPORT_SIGN_HUANXIN", r -> {
            int type = r.num("type", 1);
            int len = type == 2 ? 10 : type == 1 || type == 3 ? 7 : 0;
            String date = r.str("createDate") == null ? "" : r.str("createDate");
            String prefix = date.length() >= len ? date.substring(0, len) : "";
            StringBuilder csv = new StringBuilder("姓名,签到时间,地点\n");
            for (JsonObject sg : signs(type == 2 || type == 3 ? userKey(r) : null, r.str("groupId"), prefix)) {
                csv.append(str(sg, "name")).append(',').append(str(sg, "createdate")).append(',').append(str(sg, "position")).append('\n');
            }
            byte[] bytes = csv.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            String name = "sign_" + State.nextId() + ".csv";
            State.FILES.put("/export/" + name, bytes);
            JsonObject m = new JsonObject();
            m.addProperty("fileUrl", "export/" + name);
            m.addProperty("fileSize", String.valueOf(bytes.length));
            m.addProperty("fileName", name);
            return Reply.ok(m);
        });
    }

    private static JsonObject signStatistics(Req r) {
        JsonArray signed = new JsonArray();
        Set<String> done = new HashSet<>();
        for (JsonObject sg : firstSigns(r)) {
            JsonObject o = sg.deepCopy();
            o.addProperty("userid", num(sg, "userid"));
            signed.add(o);
            done.add(str(sg, "userid"));
        }
        JsonArray unsigned = new JsonArray();
        JsonArray group = groupMembers(r.str("groupId"));
        for (JsonElement e : group) {
            JsonObject u = e.getAsJsonObject();
            if (!done.contains(str(u, "userid"))) {
                JsonObject o = u.deepCopy();
                o.addProperty("userid", num(u, "userid"));
                unsigned.add(o);
            }
        }
        JsonObject m = new JsonObject();
        m.add("signList", signed);
        m.add("unSignList", unsigned);
        m.addProperty("total", Math.max(group.size(), signed.size()));
        return m;
    }

    /**
     * The request's group, or without one every sign group of the user (seeded member or signed in
     * it), as {idKey, name}; the name is the circle's where the circle data holds that group.
     */
    private static JsonArray signGroupsOf(Req r, String idKey) {
        Set<String> ids = new java.util.LinkedHashSet<>();
        if (r.str("groupId") != null && !r.str("groupId").isEmpty()) {
            ids.add(r.str("groupId"));
        } else {
            for (Map.Entry<String, JsonElement> e : d().getAsJsonObject("signGroups").entrySet()) {
                for (JsonElement u : e.getValue().getAsJsonArray()) {
                    if (str(u.getAsJsonObject(), "userid").equals(userKey(r))) {
                        ids.add(e.getKey());
                    }
                }
            }
            for (JsonObject sg : signs(userKey(r), null, "")) {
                ids.add(str(sg, "groupid"));
            }
        }
        JsonArray groups = new JsonArray();
        for (String id : ids) {
            JsonObject g = new JsonObject();
            g.addProperty(idKey, id);
            String name = "";
            for (JsonElement c : arr(State.data("circle"), "groups")) {
                if (str(c.getAsJsonObject(), "id").equals(id)) {
                    name = str(c.getAsJsonObject(), "name");
                }
            }
            g.addProperty("name", name);
            groups.add(g);
        }
        return groups;
    }

    /** A copy of the request that asks about one group. */
    private static Req withGroup(Req r, String group) {
        JsonObject body = r.body.deepCopy();
        body.addProperty("groupId", group);
        return new Req(r.msgId, body, r.path, r.token);
    }

    /** The first sign-in of each member of the group on the request's day, earliest first. */
    private static java.util.List<JsonObject> firstSigns(Req r) {
        String date = r.str("createDate") == null || r.str("createDate").length() < 10 ? now().substring(0, 10) : r.str("createDate").substring(0, 10);
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        Set<String> seen = new HashSet<>();
        java.util.List<JsonObject> day = signs(null, r.str("groupId"), date);
        day.sort((a, b) -> str(a, "createdate").compareTo(str(b, "createdate")));
        for (JsonObject sg : day) {
            if (seen.add(str(sg, "userid"))) {
                list.add(sg);
            }
        }
        return list;
    }

    /** Sign records, optionally of one user, one group and a date prefix ("yyyy-MM" or "yyyy-MM-dd"). */
    private static java.util.List<JsonObject> signs(String user, String group, String datePrefix) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : d().getAsJsonArray("signs")) {
            JsonObject sg = e.getAsJsonObject();
            if ((user == null || str(sg, "userid").equals(user)) && (group == null || group.isEmpty() || str(sg, "groupid").equals(group))
                    && str(sg, "createdate").startsWith(datePrefix == null ? "" : datePrefix)) {
                list.add(sg);
            }
        }
        return list;
    }

    /** Members of a group as the sign lists show them: those who ever signed in it, plus the seeded ones. */
    private static JsonArray groupMembers(String group) {
        JsonArray list = new JsonArray();
        Set<String> seen = new HashSet<>();
        JsonObject seeded = d().getAsJsonObject("signGroups");
        JsonArray members = group != null && seeded.has(group) ? seeded.getAsJsonArray(group) : new JsonArray();
        for (JsonElement e : members) {
            if (seen.add(str(e.getAsJsonObject(), "userid"))) {
                list.add(e.getAsJsonObject());
            }
        }
        for (JsonObject sg : signs(null, group, "")) {
            if (seen.add(str(sg, "userid"))) {
                JsonObject u = new JsonObject();
                u.addProperty("userid", str(sg, "userid"));
                u.addProperty("name", str(sg, "name"));
                u.addProperty("txpic", str(sg, "txpic"));
                list.add(u);
            }
        }
        return list;
    }

    /** APP018: join, sign up (userInfoList), vote / answer (answerList) or post a photo (picName). */
    private static JsonObject join(Req r) {
        JsonObject a = activity(r.str("activityId"));
        String me = userKey(r);
        JsonObject u = userOrNull(r);
        synchronized (State.class) {
            JsonObject mb = member(a, me);
            if (mb == null) {
                mb = new JsonObject();
                mb.addProperty("userid", me);
                mb.addProperty("name", u == null ? me : userName(u));
                mb.addProperty("txpic", u == null ? "" : str(u, "txpic"));
                mb.addProperty("department", u != null && !str(u, "department").isEmpty() ? str(u, "department")
                        : r.str("department") == null ? "" : r.str("department"));
                members(a).add(mb);
            }
            mb.addProperty("createdate", now());
            mb.addProperty("times", num(mb, "times") + 1);
            for (String k : new String[]{"userInfoList", "answerList"}) {
                if (r.body.has(k)) {
                    mb.add(k, r.body.get(k).deepCopy());
                }
            }
            if (r.body.has("picName")) {
                JsonObject pic = new JsonObject();
                pic.addProperty("picName", r.str("picName"));
                pic.addProperty("picDesc", r.str("picDesc"));
                pic.addProperty("title", r.str("title"));
                arr(mb, "pictures").add(pic);
            }
            if (r.body.has("answerList") && a.getAsJsonObject("info").get("typeid").getAsInt() == 6) {
                int score = 0;
                for (JsonElement t : arr(a, "topicList")) {
                    JsonObject topic = t.getAsJsonObject();
                    if (answers(topic).equals(chosen(mb, str(topic, "id")))) {
                        score += num(topic, "topicScore");
                    }
                }
                mb.addProperty("score", score);
                mb.addProperty("examDate", r.num("examDate", 0));
            }
        }
        return Reply.ok();
    }

    private static JsonObject examResult(Req r, String activityId, Set<String> only) {
        JsonObject a = activity(activityId);
        JsonObject mb = member(a, userKey(r));
        JsonObject m = new JsonObject();
        m.add("activityInfo", a.getAsJsonObject("info").deepCopy());
        JsonArray topics = new JsonArray();
        for (JsonElement t : arr(a, "topicList")) {
            if (only == null || only.contains(str(t.getAsJsonObject(), "id"))) {
                topics.add(examTopic(t.getAsJsonObject(), mb, true));
            }
        }
        m.add("topiclist", topics);
        m.addProperty("score", mb == null ? 0 : num(mb, "score"));
        m.addProperty("isEnd", mb == null ? 0 : 1);
        m.addProperty("currentDate", now());
        m.addProperty("examDate", mb == null ? "0" : String.valueOf(num(mb, "examDate")));
        return Reply.ok(m);
    }

    /** One exam topic in the shape of Response045.Topic; with the answers and the user's own when asked. */
    private static JsonObject examTopic(JsonObject topic, JsonObject mb, boolean withAnswers) {
        JsonObject t = new JsonObject();
        t.add("id", topic.get("id"));
        t.add("type", topic.get("type"));
        t.add("title", topic.get("title"));
        t.addProperty("topicScore", num(topic, "topicScore"));
        JsonArray options = new JsonArray();
        JsonArray answer = new JsonArray();
        JsonArray mine = new JsonArray();
        StringBuilder show = new StringBuilder();
        StringBuilder showMine = new StringBuilder();
        Set<String> chosen = mb == null ? new HashSet<>() : chosen(mb, str(topic, "id"));
        char letter = 'A';
        for (JsonElement e : arr(topic, "optionList")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject op = new JsonObject();
            op.add("id", o.get("id"));
            op.add("content", o.get("content"));
            if (withAnswers) {
                op.addProperty("isanswer", str(o, "isanswer"));
                if ("1".equals(str(o, "isanswer"))) {
                    answer.add(o.get("id"));
                    show.append(letter);
                }
                if (chosen.contains(str(o, "id"))) {
                    mine.add(o.get("id"));
                    showMine.append(letter);
                }
            }
            letter++;
            options.add(op);
        }
        t.add("options", options);
        if (withAnswers) {
            t.add("answer", answer);
            t.add("useranswer", mine);
            t.addProperty("showanswer", show.toString());
            t.addProperty("showuseranswer", showMine.toString());
            t.addProperty("anserParse", str(topic, "anserParse"));
            t.addProperty("score", mb != null && answers(topic).equals(chosen) ? num(topic, "topicScore") : 0);
        }
        return t;
    }

    /** Per department: members who joined, all users of it, the share and the average exam score. */
    private static JsonObject statistics(JsonObject a) {
        Map<String, int[]> byDept = new LinkedHashMap<>();
        JsonArray users = State.data("core").getAsJsonArray("users");
        if (users != null) {
            for (JsonElement e : users) {
                String dep = str(e.getAsJsonObject(), "department");
                byDept.computeIfAbsent(dep.isEmpty() ? "其他" : dep, k -> new int[3])[1]++;
            }
        }
        for (JsonElement e : members(a)) {
            String dep = str(e.getAsJsonObject(), "department");
            int[] c = byDept.computeIfAbsent(dep.isEmpty() ? "其他" : dep, k -> new int[3]);
            c[0]++;
            c[2] += num(e.getAsJsonObject(), "score");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, int[]> en : byDept.entrySet()) {
            int[] c = en.getValue();
            int total = Math.max(c[1], c[0]);
            JsonObject s = new JsonObject();
            s.addProperty("department", en.getKey());
            s.addProperty("joinNum", c[0]);
            s.addProperty("totalNum", total);
            s.addProperty("joinPecent", total == 0 ? 0 : Math.round(c[0] * 1000.0 / total) / 1000.0);
            s.addProperty("avgScore", c[0] == 0 ? 0 : Math.round(c[2] * 10.0 / c[0]) / 10.0);
            list.add(s);
        }
        JsonObject m = new JsonObject();
        m.add("statistics", list);
        return m;
    }

    private static java.util.List<JsonObject> subUnions(String id) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : d().getAsJsonArray("unions")) {
            if (str(e.getAsJsonObject(), "parent").equals(id)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** How many people a unit and its sub-units hold, each once. */
    private static int unionPeople(JsonObject u, Set<String> seen) {
        for (JsonElement e : arr(u, "members")) {
            seen.add(str(e.getAsJsonObject(), "userid"));
        }
        for (JsonObject s : subUnions(str(u, "id"))) {
            unionPeople(s, seen);
        }
        return seen.size();
    }

    private static JsonObject unionMember(JsonObject u, String user) {
        for (JsonElement e : arr(u, "members")) {
            if (str(e.getAsJsonObject(), "userid").equals(user)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A member in the shape of Response073.UserInfo (also read as a tree node). */
    private static JsonObject unionPerson(JsonObject p, JsonObject unit) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(p, "userid"));
        o.addProperty("name", str(p, "name"));
        o.addProperty("email", str(p, "email"));
        o.addProperty("txpic", str(p, "txpic"));
        o.addProperty("postname", str(p, "postname"));
        o.addProperty("department", str(unit, "name"));
        o.addProperty("parent", str(unit, "id"));
        return o;
    }

    private static JsonObject ledger(Req r, boolean income) {
        JsonArray list = new JsonArray();
        JsonArray all = d().getAsJsonArray("points");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject p = all.get(i).getAsJsonObject();
            if (str(p, "userid").equals(userKey(r)) && (num(p, "point") >= 0) == income) {
                JsonObject o = p.deepCopy();
                o.addProperty("point", String.valueOf(Math.abs(num(p, "point"))));
                list.add(o);
            }
        }
        JsonObject m = new JsonObject();
        m.add("objList", page(list, r.num("index", 0), r.num("pagesize", 20)));
        return Reply.ok(m);
    }

    private static JsonObject advices(Req r, boolean mineOnly) {
        boolean replied = r.body.has("isReplyed") && r.body.get("isReplyed").getAsBoolean();
        JsonArray list = new JsonArray();
        JsonArray all = d().getAsJsonArray("advices");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject s = all.get(i).getAsJsonObject();
            if (mineOnly ? str(s, "userid").equals(userKey(r)) : replied != str(s, "replyid").isEmpty()) {
                list.add(s.deepCopy());
            }
        }
        JsonObject m = new JsonObject();
        m.add("adviceList", page(list, r.num("index", 0), 20));
        return Reply.ok(m);
    }

    private static int points(String user) {
        int total = 0;
        for (JsonElement e : d().getAsJsonArray("points")) {
            if (str(e.getAsJsonObject(), "userid").equals(user)) {
                total += num(e.getAsJsonObject(), "point");
            }
        }
        return total;
    }

    /** The topic list as the detail shows it: exam answers stay on the server. */
    private static JsonElement publicTopics(String key, JsonElement v) {
        JsonElement c = v.deepCopy();
        if ("topicList".equals(key)) {
            for (JsonElement t : c.getAsJsonArray()) {
                for (JsonElement o : arr(t.getAsJsonObject(), "optionList")) {
                    o.getAsJsonObject().remove("isanswer");
                }
            }
        }
        return c;
    }

    private static Set<String> answers(JsonObject topic) {
        Set<String> s = new HashSet<>();
        for (JsonElement e : arr(topic, "optionList")) {
            if ("1".equals(str(e.getAsJsonObject(), "isanswer"))) {
                s.add(str(e.getAsJsonObject(), "id"));
            }
        }
        return s;
    }

    private static Set<String> chosen(JsonObject mb, String topicId) {
        Set<String> s = new HashSet<>();
        for (JsonElement e : arr(mb, "answerList")) {
            if (str(e.getAsJsonObject(), "topicId").equals(topicId)) {
                s.add(str(e.getAsJsonObject(), "optionId"));
            }
        }
        return s;
    }

    /** How many members chose an option. */
    private static int count(JsonObject a, String optionId) {
        int n = 0;
        for (JsonElement e : members(a)) {
            for (JsonElement ans : arr(e.getAsJsonObject(), "answerList")) {
                if (str(ans.getAsJsonObject(), "optionId").equals(optionId)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void sortByScore(JsonArray a) {
        for (int i = 1; i < a.size(); i++) {
            for (int j = i; j > 0 && num(a.get(j - 1).getAsJsonObject(), "score") < num(a.get(j).getAsJsonObject(), "score"); j--) {
                JsonElement t = a.get(j);
                a.set(j, a.get(j - 1));
                a.set(j - 1, t);
            }
        }
    }

    private static JsonObject d() {
        return State.data("events");
    }

    /** An activity as the info lists' activity rows read it (NewInfo, objectType 2). */
    private static JsonObject activityRow(JsonObject a) {
        JsonObject i = a.getAsJsonObject("info");
        JsonObject o = new JsonObject();
        o.addProperty("objectType", 2);
        o.addProperty("id", str(i, "id"));
        o.addProperty("type", num(i, "typeid"));
        o.addProperty("title", str(i, "name"));
        o.addProperty("address", str(i, "address"));
        o.addProperty("createDate", str(i, "createdate"));
        o.addProperty("endTime", str(i, "endtime"));
        JsonArray img = new JsonArray();
        img.add(str(i, "titleimage"));
        o.add("titleImage", img);
        o.addProperty("participant", members(a).size());
        return o;
    }

    private static JsonObject activity(String id) {
        for (JsonElement e : d().getAsJsonArray("activities")) {
            if (str(e.getAsJsonObject().getAsJsonObject("info"), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Reply.Fail(1, "活动不存在");
    }

    private static JsonArray members(JsonObject a) {
        return arr(a, "members");
    }

    private static JsonObject member(JsonObject a, String user) {
        for (JsonElement e : members(a)) {
            if (str(e.getAsJsonObject(), "userid").equals(user)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject find(String list, String key, String id) {
        for (JsonElement e : d().getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Reply.Fail(1, "记录不存在");
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    private static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(s)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray page(JsonArray all, int index, int size) {
        JsonArray p = new JsonArray();
        for (int i = Math.max(index, 0); i < all.size() && p.size() < size; i++) {
            p.add(all.get(i).deepCopy());
        }
        return p;
    }

    private static JsonObject userOrNull(Req r) {
        try {
            return r.user();
        } catch (Reply.Fail e) {
            return null;
        }
    }

    /** Who sends: the logged-in user's id, else the userId the request names. */
    private static String userKey(Req r) {
        JsonObject u = userOrNull(r);
        if (u != null) {
            for (String k : new String[]{"userId", "id", "userid"}) {
                if (u.has(k)) {
                    return u.get(k).getAsString();
                }
            }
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
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(State.now()));
    }
}
