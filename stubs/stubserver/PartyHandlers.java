// Stand-in server: the party part's messages (party-member world, office tasks, receipts, party
// structure and members, dues, study notes), answered from the state seeded by data/party.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class PartyHandlers {
    private PartyHandlers() {
    }

    private static JsonObject d() {
        return State.data("party");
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
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : arr(list)) {
            if (value != null && value.equals(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    private static String date() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(State.now()));
    }

    private static String uid(Req r) {
        String u = r.str("userId");
        return u == null ? r.str("userid") : u;
    }

    /** The member record of the asking user; a user not seeded yet joins the default branch. */
    private static JsonObject me(Req r) {
        String u = uid(r);
        JsonObject m = find("members", "userid", u);
        if (m == null) {
            m = new JsonObject();
            m.addProperty("userid", u);
            String name = null;
            try {
                name = s(r.user(), "name");
            } catch (Reply.Fail e) {
                name = null;
            }
            m.addProperty("name", name == null || name.isEmpty() ? "党员" + u : name);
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

    private static JsonObject taskItem(JsonObject t, String userId) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"taskid", "taskname", "tasktopic", "tasktype", "content", "createdate", "enddate",
                "userid", "username", "typeid", "isneedreceipt", "status", "type"}) {
            if (t.has(k)) {
                o.add(k, t.get(k));
            }
        }
        int members = t.getAsJsonArray("receivers").size();
        int finished = t.getAsJsonArray("finished").size();
        o.addProperty("membercount", members);
        o.addProperty("finishedcount", finished);
        o.addProperty("replycount", t.getAsJsonArray("receipts").size());
        o.addProperty("attachcount", t.has("attachList") ? t.getAsJsonArray("attachList").size() : 0);
        o.addProperty("completepercent", members == 0 ? "0" : String.valueOf(finished * 100 / members));
        o.addProperty("completestate", has(t.getAsJsonArray("finished"), userId) ? "1" : "0");
        o.addProperty("issender", userId.equals(s(t, "userid")));
        o.addProperty("usertaskid", s(t, "taskid") + "_" + userId);
        o.addProperty("isoutofdate", s(t, "enddate").compareTo(date()) < 0);
        return o;
    }

    private static JsonObject map(String key, JsonElement v) {
        JsonObject o = new JsonObject();
        o.add(key, v);
        return o;
    }

    private static JsonObject task(Req r) {
        JsonObject t = find("tasks", "taskid", r.str("taskId"));
        if (t == null) {
            throw new Reply.Fail(1, "任务不存在");
        }
        return t;
    }

    public static void register() {
        // party-1: the world's tabs, the user's right and levels
        Server.register("APP155", new Handler() {
            public JsonObject handle(Req r) {
                JsonObject m = me(r);
                JsonObject o = new JsonObject();
                o.addProperty("isCanSend", m.get("leader").getAsBoolean());
                o.addProperty("partyId", s(m, "partyid"));
                o.add("categoryList", arr("categories"));
                return Reply.ok(o);
            }
        });
        Server.register("GET_USER_RIGHT", new Handler() {
            public JsonObject handle(Req r) {
                JsonObject o = new JsonObject();
                o.addProperty("isNew", me(r).get("leader").getAsBoolean() ? 1 : 0);
                return Reply.ok(o);
            }
        });
        Server.register("GET_USER_LEVEL", new Handler() {
            public JsonObject handle(Req r) {
                JsonObject m = me(r);
                JsonObject party = find("parties", "id", s(m, "partyid"));
                JsonObject p = new JsonObject();
                p.addProperty("partyid", s(m, "partyid"));
                p.addProperty("postname", s(m, "postname"));
                p.addProperty("level", s(m, "level"));
                p.addProperty("totalName", s(m, "postname"));
                p.addProperty("fullname", party == null ? "" : s(party, "fullname"));
                p.addProperty("twoLevelName", party == null ? "" : s(party, "name"));
                p.addProperty("name", s(m, "postname"));
                p.addProperty("id", Integer.parseInt(s(m, "level").isEmpty() ? "3" : s(m, "level")));
                JsonArray a = new JsonArray();
                a.add(p);
                return Reply.ok(map("postInfo", a));
            }
        });
        // party-3/4: office tasks the user sent or received, newest first, paged by createDate
        Server.register("TASK_LIST", new Handler() {
            public JsonObject handle(Req r) {
                String u = uid(r);
                String kw = r.str("keyword");
                String before = r.str("createDate");
                JsonArray list = new JsonArray();
                JsonArray tasks = arr("tasks");
                for (int i = tasks.size() - 1; i >= 0; i--) {
                    JsonObject t = tasks.get(i).getAsJsonObject();
                    boolean mine = u.equals(s(t, "userid")) || has(t.getAsJsonArray("receivers"), u);
                    if (!mine || (kw != null && !kw.isEmpty() && !s(t, "taskname").contains(kw))
                            || (before != null && !before.isEmpty() && s(t, "createdate").compareTo(before) >= 0)) {
                        continue;
                    }
                    list.add(taskItem(t, u));
                }
                JsonObject o = map("taskList", list);
                o.add("remindList", new JsonArray());
                return Reply.ok(o);
            }
        });
        // party-5
        Server.register("DELETE_TASK", new Handler() {
            public JsonObject handle(Req r) {
                JsonArray ids = r.body.getAsJsonArray("taskIds");
                JsonArray tasks = arr("tasks");
                for (int i = tasks.size() - 1; i >= 0 && ids != null; i--) {
                    if (has(ids, s(tasks.get(i).getAsJsonObject(), "taskid"))) {
                        tasks.remove(i);
                    }
                }
                return Reply.ok();
            }
        });
        // party-6
        Server.register("TASK_DETAIL", new Handler() {
            public JsonObject handle(Req r) {
                JsonObject t = task(r);
                JsonObject o = map("task", taskItem(t, uid(r)));
                o.add("attachList", t.has("attachList") ? t.get("attachList") : new JsonArray());
                JsonArray recs = new JsonArray();
                JsonArray names = new JsonArray();
                for (JsonElement e : t.getAsJsonArray("receivers")) {
                    JsonObject rc = new JsonObject();
                    rc.addProperty("name", memberName(e.getAsString()));
                    recs.add(rc);
                    names.add(memberName(e.getAsString()));
                }
                o.add("receiverList", recs);
                o.add("receiver", names);
                return Reply.ok(o);
            }
        });
        Server.register("RECEIPT_LIST", new Handler() {
            public JsonObject handle(Req r) {
                return Reply.ok(map("receiptList", task(r).getAsJsonArray("receipts")));
            }
        });
        Server.register("TASK_RECEIPT", new Handler() {
            public JsonObject handle(Req r) {
                JsonObject t = task(r);
                String u = uid(r);
                JsonObject rc = new JsonObject();
                rc.addProperty("replyid", "R" + State.nextId());
                rc.addProperty("userid", u);
                rc.addProperty("username", memberName(u));
                rc.addProperty("replycontent", r.str("content"));
                rc.addProperty("createdate", date());
                rc.addProperty("level", "");
                JsonArray att = r.body.getAsJsonArray("taskAttachList");
                rc.addProperty("attachcount", att == null ? 0 : att.size());
                rc.add("attachList", att == null ? new JsonArray() : att);
                t.getAsJsonArray("receipts").add(rc);
                if (!has(t.getAsJsonArray("finished"), u)) {
                    t.getAsJsonArray("finished").add(u);
                }
                return Reply.ok();
            }
        });
        Server.register("STOP_TASK", new Handler() {
            public JsonObject handle(Req r) {
                task(r).addProperty("status", 1);
                return Reply.ok();
            }
        });
        // party-7: who finished the task
        Server.register("TASK_COMPLETION_NEW", new Handler() {
            public JsonObject handle(Req r) {
                JsonObject t = task(r);
                JsonArray list = new JsonArray();
                int done = 0;
                for (JsonElement e : t.getAsJsonArray("receivers")) {
                    boolean f = has(t.getAsJsonArray("finished"), e.getAsString());
                    done += f ? 1 : 0;
                    JsonObject m = new JsonObject();
                    m.addProperty("id", e.getAsString());
                    m.addProperty("name", memberName(e.getAsString()));
                    m.addProperty("haschild", false);
                    m.addProperty("total", 1);
                    m.addProperty("number", f ? 1 : 0);
                    // queryType 1 asks for the finished members, else the unfinished ones
                    if (f == (r.num("queryType", 0) == 1)) {
                        list.add(m);
                    }
                }
                JsonObject o = map("list", list);
                o.addProperty("total", t.getAsJsonArray("receivers").size());
                o.addProperty("number", done);
                o.addProperty("hasChild", false);
                return Reply.ok(o);
            }
        });
        Server.register("TASK_REMIND", new Handler() {
            public JsonObject handle(Req r) {
                task(r);
                return Reply.ok();
            }
        });
        // party-9/10: task types and topics, send or modify
        Server.register("TASK_TYPE_LIST", new Handler() {
            public JsonObject handle(Req r) {
                return Reply.ok(map("typeList", arr("taskTypes")));
            }
        });
        Server.register("TASK_TOPIC_LIST", new Handler() {
            public JsonObject handle(Req r) {
                return Reply.ok(map("topicList", arr("taskTopics")));
            }
        });
        Handler send = new Handler() {
            public JsonObject handle(Req r) {
                String u = uid(r);
                JsonObject t = "MODIFY_TASK".equals(r.msgId) ? task(r) : new JsonObject();
                if (!t.has("taskid")) {
                    t.addProperty("taskid", "T" + State.nextId());
                    t.addProperty("createdate", date());
                    t.addProperty("userid", u);
                    t.addProperty("username", memberName(u));
                    t.addProperty("status", 0);
                    t.add("finished", new JsonArray());
                    t.add("receipts", new JsonArray());
                    arr("tasks").add(t);
                }
                t.addProperty("taskname", r.str("name"));
                t.addProperty("content", r.str("content"));
                t.addProperty("enddate", r.str("endDate"));
                t.addProperty("typeid", r.num("typeId", 0));
                t.addProperty("type", r.num("type", 3));
                JsonObject type = find("taskTypes", "id", r.str("typeId"));
                JsonObject topic = find("taskTopics", "id", r.str("topicId"));
                t.addProperty("tasktype", type == null ? "" : s(type, "name"));
                t.addProperty("tasktopic", topic == null ? "" : s(topic, "name"));
                t.addProperty("isneedreceipt", "true".equals(r.str("isNeedReceipt")) || "1".equals(r.str("isNeedReceipt")));
                JsonArray att = r.body.getAsJsonArray("taskAttachList");
                t.add("attachList", att == null ? new JsonArray() : att);
                JsonArray recv = new JsonArray();
                JsonArray list = r.body.getAsJsonArray("receiverList");
                if (list != null) {
                    for (JsonElement e : list) {
                        JsonObject o = e.getAsJsonObject();
                        String id = o.has("userid") ? s(o, "userid") : s(o, "id");
                        if (!id.isEmpty() && !has(recv, id)) {
                            recv.add(id);
                        }
                    }
                }
                t.add("receivers", recv);
                return Reply.ok();
            }
        };
        Server.register("SEND_TASK", send);
        Server.register("MODIFY_TASK", send);
        // party-36..39: my membership, structure, members
        Server.register("QRY_MEM_PARTY_INFO", new Handler() {
            public JsonObject handle(Req r) {
                JsonObject m = me(r);
                JsonObject party = find("parties", "id", s(m, "partyid"));
                JsonObject o = new JsonObject();
                o.addProperty("id", s(m, "userid"));
                o.addProperty("partyid", s(m, "partyid"));
                o.addProperty("fullname", party == null ? "" : s(party, "fullname"));
                o.addProperty("orgname", party == null ? "" : s(party, "name"));
                o.addProperty("postname", s(m, "postname"));
                o.addProperty("joindate", s(m, "joindate"));
                o.addProperty("leader", m.get("leader").getAsBoolean());
                o.addProperty("state", 1);
                o.addProperty("partypoint", 0);
                boolean unpaid = false;
                for (JsonElement e : arr("fees")) {
                    JsonObject f = e.getAsJsonObject();
                    unpaid |= s(f, "userid").equals(s(m, "userid")) && !f.get("ispay").getAsBoolean();
                }
                o.addProperty("ispay", !unpaid);
                o.addProperty("applyrecord", false);
                JsonArray posts = new JsonArray();
                JsonObject p = new JsonObject();
                p.addProperty("fullname", party == null ? "" : s(party, "fullname"));
                p.addProperty("postname", s(m, "postname"));
                posts.add(p);
                o.add("postlist", posts);
                return Reply.ok(map("obj", o));
            }
        });
        Server.register("QRY_PARTY_INFO", new Handler() {
            public JsonObject handle(Req r) {
                String pid = r.str("partyId");
                if (pid == null || pid.isEmpty()) {
                    pid = r.str("id");
                }
                JsonObject root = null;
                JsonArray kids = new JsonArray();
                for (JsonElement e : arr("parties")) {
                    JsonObject p = e.getAsJsonObject();
                    if (pid == null || pid.isEmpty() ? s(p, "pid").isEmpty() : s(p, "id").equals(pid)) {
                        root = node(p);
                    }
                }
                if (root != null) {
                    for (JsonElement e : arr("parties")) {
                        if (s(e.getAsJsonObject(), "pid").equals(s(root, "id"))) {
                            kids.add(node(e.getAsJsonObject()));
                        }
                    }
                }
                JsonObject o = map("obj", kids);
                o.add("root", root);
                return Reply.ok(o);
            }
        });
        Handler members = new Handler() {
            public JsonObject handle(Req r) {
                String pid = r.str("partyId");
                String name = r.str("name");
                boolean leaders = "QRY_PARTY_LEADER".equals(r.msgId);
                JsonArray list = new JsonArray();
                for (JsonElement e : arr("members")) {
                    JsonObject m = e.getAsJsonObject();
                    boolean inParty = pid == null || pid.isEmpty() || s(m, "partyid").equals(pid)
                            || "true".equals(r.str("isQryAll"));
                    boolean byName = name == null || name.isEmpty()
                            || ("QRY_MEM_BY_POST".equals(r.msgId) ? s(m, "postname") : s(m, "name")).contains(name);
                    if (inParty && byName && (!leaders || m.get("leader").getAsBoolean())) {
                        JsonObject party = find("parties", "id", s(m, "partyid"));
                        JsonObject b = new JsonObject();
                        b.addProperty("id", s(m, "userid"));
                        b.addProperty("userid", s(m, "userid"));
                        b.addProperty("name", s(m, "name"));
                        b.addProperty("postname", s(m, "postname"));
                        b.addProperty("partyid", s(m, "partyid"));
                        b.addProperty("fullname", party == null ? "" : s(party, "fullname"));
                        list.add(b);
                    }
                }
                JsonObject party = find("parties", "id", pid);
                JsonObject o = map("obj", list);
                o.addProperty("fullname", party == null ? "" : s(party, "fullname"));
                return Reply.ok(o);
            }
        };
        Server.register("QRY_PARTY_MEM_INFO", members);
        Server.register("QRY_PARTY_LEADER", members);
        Server.register("QRY_MEM_BY_NAME", members);
        Server.register("QRY_MEM_BY_POST", members);
        Server.register("PARTY_BUILDING_REMIND_AMOUNT", new Handler() {
            public JsonObject handle(Req r) {
                int unpaid = 0;
                for (JsonElement e : arr("fees")) {
                    JsonObject f = e.getAsJsonObject();
                    unpaid += s(f, "userid").equals(uid(r)) && !f.get("ispay").getAsBoolean() ? 1 : 0;
                }
                JsonObject o = new JsonObject();
                o.addProperty("unpayNum", unpaid);
                o.addProperty("unexamedNum", 0);
                o.addProperty("unlearnedNum", 0);
                return Reply.ok(o);
            }
        });
        // party-46/49: dues bill, order, cancel, pay methods
        Server.register("GET_PARTY_FEE_INFO", new Handler() {
            public JsonObject handle(Req r) {
                String u = uid(r);
                JsonArray should = new JsonArray();
                JsonArray fees = new JsonArray();
                double sum = 0;
                for (JsonElement e : arr("fees")) {
                    JsonObject f = e.getAsJsonObject();
                    if (!s(f, "userid").equals(u)) {
                        continue;
                    }
                    fees.add(f);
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
                JsonObject year = new JsonObject();
                year.add("2024", fees);
                JsonArray feeList = new JsonArray();
                feeList.add(year);
                JsonObject o = new JsonObject();
                o.addProperty("activityId", 0);
                o.addProperty("receiveSide", memberName(u));
                o.add("feeList", feeList);
                o.add("shouldPayList", should);
                o.addProperty("shouldPayMoney", sum);
                return Reply.ok(o);
            }
        });
        Server.register("CREATE_ORDER", new Handler() {
            public JsonObject handle(Req r) {
                JsonObject order = new JsonObject();
                order.addProperty("orderId", "O" + State.nextId());
                order.addProperty("userid", uid(r));
                order.addProperty("totalPrice", r.str("totalPrice"));
                order.addProperty("state", "unpaid");
                arr("orders").add(order);
                return Reply.ok(map("orderId", order.get("orderId")));
            }
        });
        Server.register("CANCLE_ORDER", new Handler() {
            public JsonObject handle(Req r) {
                JsonObject o = find("orders", "orderId", r.str("id"));
                if (o == null) {
                    throw new Reply.Fail(1, "订单不存在");
                }
                o.addProperty("state", "cancelled");
                return Reply.ok();
            }
        });
        // party-45: study notes of the user
        Server.register("LEARNIN_NOTE_LIST_USERID", new Handler() {
            public JsonObject handle(Req r) {
                JsonArray list = new JsonArray();
                JsonArray notes = arr("notes");
                for (int i = notes.size() - 1; i >= 0; i--) {
                    if (s(notes.get(i).getAsJsonObject(), "userid").equals(uid(r))) {
                        list.add(notes.get(i));
                    }
                }
                return Reply.ok(map("reasonList", list));
            }
        });
        Handler note = new Handler() {
            public JsonObject handle(Req r) {
                JsonObject n = find("notes", "noteId", r.str("noteId"));
                if ("1".equals(r.str("dele")) || "true".equals(r.str("dele"))) {
                    if (n != null) {
                        arr("notes").remove(n);
                    }
                    return Reply.ok();
                }
                if (n == null) {
                    n = new JsonObject();
                    n.addProperty("noteId", "N" + State.nextId());
                    n.addProperty("userid", uid(r));
                    n.addProperty("newsId", r.str("newsId"));
                    n.addProperty("create_date", date());
                    arr("notes").add(n);
                }
                n.addProperty("notecontent", r.str("notecontent"));
                n.addProperty("last_update_date", date());
                JsonArray att = r.body.getAsJsonArray("noteAttachList");
                n.add("noteAttachList", att == null ? new JsonArray() : att);
                return Reply.ok();
            }
        };
        Server.register("SET_LEARNIN_NOTE", note);
        Server.register("LEARNIN_NOTE_UPDATE", note);
    }

    private static JsonObject node(JsonObject p) {
        JsonObject n = new JsonObject();
        n.addProperty("id", s(p, "id"));
        n.addProperty("name", s(p, "name"));
        boolean child = false;
        for (JsonElement e : arr("parties")) {
            child |= s(e.getAsJsonObject(), "pid").equals(s(p, "id"));
        }
        n.addProperty("haschild", child);
        n.addProperty("leader", false);
        return n;
    }
}
