// Stand-in for the app's API server (not the real server): it does the server's work in memory from what it is
// sent, over HTTP (com.sun.net.httpserver, any path, JSON or multipart POST) and MQTT (an in-JVM moquette broker).
//
// Use: StubServer s = StubServer.start(); System.setProperty("pipi.server", s.httpUrl());
//      System.setProperty("pipi.mqtt", s.mqttUrl()); ... s.lastSmsCode("13800000009"); s.stop();
// Seed logins (stubs/server/seed.json, area code +86):
//      coach           13800000001 / coach123     (王教练, id 1001)
//      student         13800000002 / student123   (小李, id 1002)
//      student         13800000003 / student456   (小张, id 1003)
//      customer service 13800000000 / secy123      (PiPi小秘书, id 1000)
// SMS codes are not sent anywhere: each is printed as "[sms] to <mobile>: <code>" and kept for lastSmsCode.
// MQTT topics: pipi/user/<id> (a user's own), pipi/class/<id>, pipi/group/<id>, pipi/consultation/<id>.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** One request: path, the "system" and "postdata" parts, uploaded files, the caller's state. */
    static class Req {
        String path;
        JsonObject system = new JsonObject(), post = new JsonObject();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>(), fileTypes = new HashMap<>();
        State st;

        String session() {
            return State.s(system, "session");
        }

        /** The logged-in user, or -401 as PiPiManager.handleResult reads it. */
        State.User me() {
            String id = st.sessions.get(session());
            if (id == null) {
                throw new State.ApiError(-401, "登录已失效，请重新登录");
            }
            return st.users.get(id);
        }

        String p(String key) {
            return State.s(post, key);
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A handler's answer that is the whole body, for the few endpoints that read top-level keys. */
    static class Whole {
        final JsonObject body;

        Whole(JsonObject body) {
            this.body = body;
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private State st;
    private Broker broker;
    private String base;

    public static StubServer start() {
        StubServer s = new StubServer();
        try {
            s.run();
            return s;
        } catch (Exception e) {
            s.stop();
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    private void run() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        st = new State(base, files, fileTypes);
        synchronized (st) {
            st.seed(JsonParser.parseString(readSeed()).getAsJsonObject());
        }
        AccountApi.register(routes);
        MallApi.register(routes);
        ClassApi.register(routes);
        ChatApi.register(routes);
        broker = new Broker(st);
        broker.start();
        st.broker = broker;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pipi-stub-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    public String httpUrl() {
        return base;
    }

    public String mqttUrl() {
        return "tcp://127.0.0.1:" + broker.port;
    }

    /** The last SMS code sent to this mobile (without area code), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (st) {
            return st.lastSms.get(mobile);
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        if (broker != null) {
            broker.stop();
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("HTTP  " + s.httpUrl());
        System.out.println("MQTT  " + s.mqttUrl());
        System.out.println("Seed logins: 13800000001/coach123, 13800000002/student123, 13800000003/student456, 13800000000/secy123 (+86)");
        Thread.currentThread().join();
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    private static String readSeed() throws Exception {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in != null) {
            try (InputStream i = in) {
                return new String(i.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        File f = new File("stubs/server/seed.json");
        java.security.CodeSource code = StubServer.class.getProtectionDomain().getCodeSource();
        // else walk up from where the classes are (target/test-classes) to the project
        File dir = f.isFile() || code == null ? null : new File(code.getLocation().toURI());
        while (!f.isFile() && dir != null) {
            f = new File(dir, "stubs/server/seed.json");
            dir = dir.getParentFile();
        }
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // ---------- HTTP ----------

    private void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                JsonObject answer = api(path, ex.getRequestHeaders().getFirst("Content-Type"), body);
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
                send(ex, 200, fileTypes.get(path.substring(6)), files.get(path.substring(6)));
            } else {
                String page;
                synchronized (st) {
                    page = Pages.page(st, path, base + ex.getRequestURI().toString().substring(1), query(ex.getRequestURI().getRawQuery()));
                }
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client went away
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    JsonObject api(String path, String contentType, byte[] body) {
        Req r = new Req();
        r.path = path;
        r.st = st;
        JsonObject whole;
        List<String[]> out;
        synchronized (st) {
            try {
                readBody(r, contentType == null ? "" : contentType, body);
                Handler h = routes.get(path);
                if (h == null) {
                    throw new State.ApiError(404, "没有这个接口: " + path);
                }
                Object data = h.handle(r);
                if (data instanceof Whole) {
                    whole = ((Whole) data).body;
                } else {
                    whole = State.o("code", 0, "msg", "", "data", data);
                }
            } catch (State.ApiError e) {
                whole = State.o("code", e.code, "msg", e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                whole = State.o("code", 500, "msg", "服务器错误: " + e);
            }
            out = new ArrayList<>(st.outbox);
            st.outbox.clear();
        }
        for (String[] m : out) {
            broker.publish(m[0], m[1]);
        }
        return whole;
    }

    /** JSON text, a form with field "raw", or multipart (field "raw" plus file parts, as loopj sends them). */
    private static void readBody(Req r, String contentType, byte[] body) {
        String raw;
        if (contentType.toLowerCase().startsWith("multipart/")) {
            raw = multipart(r, contentType, body);
        } else if (contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            raw = query(new String(body, StandardCharsets.UTF_8)).getOrDefault("raw", "");
        } else {
            raw = new String(body, StandardCharsets.UTF_8);
        }
        if (raw.trim().isEmpty()) {
            return;
        }
        JsonElement e;
        try {
            e = JsonParser.parseString(raw);
        } catch (Exception bad) {
            throw new State.ApiError(400, "数据异常");
        }
        if (e.isJsonObject()) {
            r.system = State.ob(e.getAsJsonObject(), "system");
            r.post = State.ob(e.getAsJsonObject(), "postdata");
        }
    }

    private static String multipart(Req r, String contentType, byte[] body) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String raw = "";
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;                                          // closing boundary
            }
            start += 2;                                         // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int end = next - 2;                                 // CRLF before the next boundary
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
            String name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            String fileName = headers.matches("(?is).*filename=\"[^\"]*\".*") ? headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1") : null;
            String type = headers.matches("(?is).*content-type:\\s*[^\\r\\n]+.*") ? headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1").trim() : "";
            if (fileName == null) {
                if (name.equals("raw")) {
                    raw = new String(content, StandardCharsets.UTF_8);
                }
            } else {
                r.files.put(name, content);
                r.fileNames.put(name, fileName);
                r.fileTypes.put(name, type);
            }
            pos = next;
        }
        return raw;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }
}
