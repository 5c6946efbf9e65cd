// Stand-in server: replies shaped like the app's BaseResponse (code, message, resultMap).
package stubserver;

import com.google.gson.JsonObject;

public final class Reply {
    private Reply() {
    }

    public static JsonObject ok() {
        return fail(0, "success");
    }

    public static JsonObject ok(JsonObject resultMap) {
        JsonObject o = ok();
        o.add("resultMap", resultMap);
        return o;
    }

    public static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** Thrown by a handler to answer with an error code. */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
