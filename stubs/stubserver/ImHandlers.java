// Stand-in server: the IM part's messages (user info for IM ids, group members, server-side chat
// history, recall). Group membership is the EaseMob stand-in's (com.hyphenate, in this process),
// as the real back end asks the IM cloud; history and recalls are kept in data/im.json's state.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public final class ImHandlers {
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

    /** EmUser records (userId, userName, userPic, jobStatus) of the core users with these ids. */
    private static JsonObject users(List<String> ids, int from, int count) {
        JsonArray out = new JsonArray();
        synchronized (State.class) {
            JsonArray users = State.data("core").getAsJsonArray("users");
            for (int i = from; i < ids.size() && i < from + count; i++) {
                for (JsonElement e : users) {
                    JsonObject u = e.getAsJsonObject();
                    if (ids.get(i).equals(u.get("id").getAsString())) {
                        JsonObject o = new JsonObject();
                        o.addProperty("userId", u.get("id").getAsString());
                        o.addProperty("userName", u.has("name") ? u.get("name").getAsString() : "");
                        o.addProperty("userPic", u.has("txpic") ? u.get("txpic").getAsString() : "");
                        o.addProperty("jobStatus", u.has("jobstatus") ? u.get("jobstatus").getAsInt() : 0);
                        out.add(o);
                    }
                }
            }
        }
        JsonObject map = new JsonObject();
        map.add("userInfo", out);
        return Reply.ok(map);
    }
}
