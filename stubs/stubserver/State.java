// Stand-in server: its state, in memory, seeded from one small JSON file a part in data/.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class State {
    private static final Map<String, JsonObject> DATA = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000);
    /** Uploaded files by path, served back by the resource hosts. */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private State() {
    }

    public static synchronized JsonObject data(String part) {
        JsonObject o = DATA.get(part);
        if (o == null) {
            File f = new File(System.getProperty("stubserver.data", "stubs/stubserver/data"), part + ".json");
            try {
                o = f.exists() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(f + ": " + e);
            }
            DATA.put(part, o);
        }
        return o;
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Forgets every change (GET /stubserver/reset, for tests): the next data() reads the seed files again. */
    public static synchronized void reset() {
        DATA.clear();
        FILES.clear();
    }
}
