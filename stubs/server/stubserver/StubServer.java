// Replacement for the app's server: a small HTTP server on 127.0.0.1 with its own store, for tests and the start.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server the app talks to. {@link #start()} starts a fresh one on a free port with a fresh store loaded
 * from stubserver/data.json; tests point Constant.SERVER_ADDRESS at {@link #baseUrl()} and read or drive the
 * store through the accessors below. Every path answers GET and POST alike.
 */
public class StubServer {

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final Store store = new Store();
    private final Api api = new Api(store);
    private HttpServer server;
    private int port;

    /** Starts a new server on 127.0.0.1 and a free port, with a fresh store. */
    public static StubServer start() {
        StubServer s = new StubServer();
        s.listen(0);
        return s;
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** true: closes the listener, so every request fails to connect; false: listens again on the same port. */
    public void setDown(boolean down) {
        if (down) {
            stop();
        } else if (server == null) {
            listen(port);
        }
    }

    /** The last SMS code made for the phone, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            Object[] c = store.codes.get(phone);
            return c == null ? null : (String) c[0];
        }
    }

    /**
     * What users created, oldest first: kind "user", "viewing", "order", "demand", "quality", "sell", "repair",
     * "fav" or "message". The maps are the store's own (keys as sent in JSON, plus "userId").
     */
    public List<Map<String, Object>> records(String kind) {
        synchronized (store) {
            return new ArrayList<>(store.list(kind));
        }
    }

    public void setOrderState(long orderId, int state) {
        synchronized (store) {
            for (Map<String, Object> o : store.list("order")) {
                if (o.get("order_id").equals(orderId)) {
                    o.put("order_state", state);
                }
            }
        }
    }

    /** Runs the action while every request waits for its answer, as on a slow network. */
    public void whileAnswersWait(Runnable action) {
        synchronized (store) {
            action.run();
        }
    }

    /** Makes checkVer offer this version to apps with an older version. */
    public void setLatestVersion(String versionNum, String description, String url) {
        synchronized (store) {
            store.latestVersion = new String[]{versionNum, description, url};
        }
    }

    private void listen(int p) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        Api.Resp r;
        try {
            Api.Req q = new Api.Req();
            q.path = ex.getRequestURI().getPath().trim();
            if (q.path.startsWith("/wyc_app/")) {
                q.path = q.path.substring("/wyc_app".length());
            }
            parseForm(ex.getRequestURI().getRawQuery(), q.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, q);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), q.p);
            }
            for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String c : cookies.split(";")) {
                    if (c.trim().startsWith("JSESSIONID=")) {
                        q.cookie = c.trim().substring("JSESSIONID=".length());
                    }
                }
            }
            synchronized (store) {
                r = api.handle(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Api.Resp(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static void parseForm(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts go to params (UTF-8), file parts to files. */
    private static void parseMultipart(byte[] body, String type, Api.Req q) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            Matcher m = NAME.matcher(head);
            if (!m.find()) {
                continue;
            }
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                q.files.put(m.group(1), bytes);
            } else {
                q.p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
