// Stand-in server: one request as the app sends it (form field "text" or a JSON body).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Req {
    public final String msgId;
    public final JsonObject body;
    public final String path;
    public final String token;

    public Req(String msgId, JsonObject body, String path, String token) {
        this.msgId = msgId;
        this.body = body;
        this.path = path;
        this.token = token;
    }

    public String str(String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public int num(String key, int def) {
        String s = str(key);
        try {
            return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The user whose token came with the request: code 9 when a later login replaced that token,
     * code 8 (token expired) when no user has it, code 1 when the request carries none.
     */
    public JsonObject user() {
        if (token == null || token.isEmpty()) {
            throw new Reply.Fail(1, "未登录");
        }
        synchronized (State.class) {
            JsonArray users = State.data("core").getAsJsonArray("users");
            if (users != null) {
                for (JsonElement u : users) {
                    JsonElement t = u.getAsJsonObject().get("usertoken");
                    if (t != null && token.equals(t.getAsString())) {
                        return u.getAsJsonObject();
                    }
                }
            }
            // A token that a later login of the same user replaced: logged in elsewhere.
            JsonObject replaced = State.data("core").getAsJsonObject("replacedTokens");
            if (replaced != null && replaced.has(token)) {
                throw new Reply.Fail(9, "login by other");
            }
        }
        throw new Reply.Fail(8, "登录已过期，请重新登录");
    }
}
