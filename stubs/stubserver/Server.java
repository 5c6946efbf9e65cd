// Stand-in server: the app's back end can't be had, so this small one answers it from the state
// in State. It listens on the ports of the hosts that Servers / CommonServer name (a hosts file
// given to the JVM, -Djdk.net.hosts.file=stubs/stubserver/hosts, points them at 127.0.0.1): the
// API and IM hosts over TLS with the key whose certificate is the app's certificate asset, the
// resource hosts over plain HTTP (uploads are stored and served back).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {
    static final int[] TLS_PORTS = {19444, 48082};
    static final int[] PLAIN_PORTS = {80, 8060, 8070};
    static final String[] PARTS = {"Core", "News", "Events", "Party", "People", "Circle", "Im"};

    private static final Map<String, Handler> HANDLERS = new HashMap<>();
    private static final List<HttpServer> RUNNING = new ArrayList<>();

    private Server() {
    }

    /**
     * Registers a handler for a msgId, for "path#msgId" where two areas give one msgId to different
     * messages, or for a URL path where the body carries no msgId.
     */
    public static void register(String key, Handler h) {
        if (HANDLERS.put(key, h) != null) {
            throw new IllegalStateException("two handlers for " + key);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening on " + java.util.Arrays.toString(TLS_PORTS)
                + " (TLS) and " + java.util.Arrays.toString(PLAIN_PORTS));
    }

    public static synchronized void start() throws Exception {
        if (!RUNNING.isEmpty()) {
            return;
        }
        HANDLERS.clear();
        for (String p : PARTS) {
            try {
                Class.forName("stubserver." + p + "Handlers").getMethod("register").invoke(null);
            } catch (ClassNotFoundException e) {
                System.err.println("stand-in server: no handlers for " + p);
            }
        }
        SSLContext tls = SSLContext.getInstance("TLS");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "stubserver".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore",
                "stubs/stubserver/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        tls.init(kmf.getKeyManagers(), null, null);
        for (int port : TLS_PORTS) {
            HttpsServer s = HttpsServer.create();
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            run(s, port);
        }
        for (int port : PLAIN_PORTS) {
            run(HttpServer.create(), port);
        }
    }

    public static synchronized void stop() {
        for (HttpServer s : RUNNING) {
            s.stop(0);
        }
        RUNNING.clear();
    }

    /**
     * Serves on the port. 48082 lies in the range the system hands to outgoing connections, so a
     * connection of the app's that went out from it holds it for up to a minute after it closed
     * (TIME_WAIT): the bind waits for the port.
     */
    private static void run(HttpServer s, int port) throws Exception {
        for (int tries = 1; ; tries++) {
            try {
                s.bind(new InetSocketAddress("127.0.0.1", port), 0);
                break;
            } catch (BindException e) {
                if (tries == 90) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        s.createContext("/", Server::exchange);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        RUNNING.add(s);
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] in = readAll(ex.getRequestBody());
            if (path.equals("/stubserver/reset")) {
                State.reset();
                send(ex, 200, "text/plain", new byte[0]);
            } else if (path.endsWith(".do") || path.startsWith("/youqu-ms-im/") || path.startsWith("/app/")) {
                send(ex, 200, "application/json;charset=utf-8",
                        answer(ex, path, method, in).toString().getBytes(StandardCharsets.UTF_8));
            } else if ("PUT".equals(method) || "POST".equals(method)) {
                State.FILES.put(path, in);
                send(ex, 200, "text/plain", new byte[0]);
            } else {
                // OSS's image service (x-oss-process=image/resize...) answers with the stored picture
                // its x_oss_image_url names.
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                String image = String.valueOf(q.get("x-oss-process")).startsWith("image/resize") ? q.get("x_oss_image_url") : null;
                String p = image == null ? path : java.net.URI.create(image).getPath();
                // An uploaded file, else a seeded one under data/files.
                java.io.File seed = new java.io.File(System.getProperty("stubserver.data", "stubs/stubserver/data"), "files" + p);
                byte[] file = State.FILES.containsKey(p) || p.contains("..") || !seed.isFile() ? State.FILES.get(p)
                        : java.nio.file.Files.readAllBytes(seed.toPath());
                send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static JsonObject answer(HttpExchange ex, String path, String method, byte[] in) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String raw = new String(in, StandardCharsets.UTF_8);
        JsonObject body;
        if (type.contains("json")) {
            body = parse(raw);
        } else {
            Map<String, String> form = form("GET".equals(method) ? ex.getRequestURI().getRawQuery() : raw);
            body = parse(form.get("text"));
        }
        JsonElement id = body.get("msgId");
        String msgId = id == null || id.isJsonNull() ? null : id.getAsString();
        // A msgId that two areas use for different messages is registered as "path#msgId".
        Handler h = msgId == null ? null : HANDLERS.getOrDefault(path + "#" + msgId, HANDLERS.get(msgId));
        if (h == null) {
            h = HANDLERS.get(path);
        }
        if (h == null) {
            return Reply.fail(1, "unknown message " + (msgId == null ? path : msgId));
        }
        Req r = new Req(msgId, body, path, ex.getRequestHeaders().getFirst("YQ-Token"));
        try {
            synchronized (State.class) {
                return h.handle(r);
            }
        } catch (Reply.Fail f) {
            return Reply.fail(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.fail(1, String.valueOf(e));
        }
    }

    private static JsonObject parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) {
            return m;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
