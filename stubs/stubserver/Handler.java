// Stand-in server (not the product's back end): one message handler, keyed by msgId.
package stubserver;

import com.google.gson.JsonObject;

public interface Handler {
    JsonObject handle(Req r) throws Exception;
}
