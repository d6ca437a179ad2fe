/*
 * Stand-in for the app's server, which commands meters and locks and so is not rebuilt. It answers
 * on this machine only (127.0.0.1) the requests the app sends: /api.ashx?Method=...&apikey=..., the
 * push URL /getui/getuiApi.ashx and the payment URLs. Each Method answers {"result":200,"value":...}
 * (plus the further keys an Answer names) in the shape the app's response classes read; errors use
 * codes utils/ErrorCodeUtils knows (5015 carries the server's own text). A payment URL whose answer
 * the app hands to the Alipay SDK as it is answers that order string alone. Its state is the seed
 * tables in data/seed (one JSON array a table), kept in memory: adds, edits and deletes change it
 * so that the next read shows them. It computes no tariffs, bills or readings beyond what it
 * stores, and no payment ever completes.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    /** Code ErrorCodeUtils shows with the server's own text. */
    public static final int ERR_TEXT = 5015;

    /** One api.ashx Method: returns the value of a 200 answer or throws ApiError. */
    public interface Method {
        Object call(Request request) throws ApiError;
    }

    public static class ApiError extends Exception {
        final int code;
        final Object value;

        public ApiError(int code, Object value) {
            super(String.valueOf(value));
            this.code = code;
            this.value = value;
        }
    }

    /** A Method's value with more keys beside result and value in the answer (a pay order's "oth"). */
    public static class Answer {
        final Object value;
        final JSONObject keys = new JSONObject(true);

        public Answer(Object value) {
            this.value = value;
        }

        public Answer with(String key, Object keyValue) {
            keys.put(key, keyValue);
            return this;
        }
    }

    /** What a Method sees: the JSON body and, past login, the logged-in account. */
    public static class Request {
        public final JSONObject body;
        public final JSONObject account;
        public final Map<String, String> query;

        Request(JSONObject body, JSONObject account, Map<String, String> query) {
            this.body = body;
            this.account = account;
            this.query = query;
        }
    }

    private final HttpServer http;
    /** The tables read so far, each loaded from its seed file when first used. */
    public final JSONObject db = new JSONObject(true);
    private final Map<String, Method> methods = new HashMap<>();
    private final Map<String, Method> open = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** Every request seen, "Method body", so a test can read what the app sent. */
    public final List<String> log = new ArrayList<>();

    public StubServer(int port) throws IOException {
        Methods.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A Method that needs a valid apikey. */
    public void method(String name, Method method) {
        if (methods.put(name, method) != null) {
            throw new IllegalStateException("Method registered twice: " + name);
        }
    }

    /** A Method or path answered without an apikey (login, the push and payment URLs). */
    public void openMethod(String name, Method method) {
        if (open.put(name, method) != null) {
            throw new IllegalStateException("Method registered twice: " + name);
        }
    }

    /** Back to the seed data, with no session and an empty log. */
    public synchronized void reset() {
        db.clear();
        sessions.clear();
        log.clear();
    }

    /** Starts a session for the account and returns its apikey. */
    public synchronized String newSession(JSONObject account) {
        String apikey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(apikey, account);
        return apikey;
    }

    public synchronized void endSessions(JSONObject account) {
        sessions.values().removeIf(a -> a == account);
    }

    /** The seed rows of a table (data/seed/NAME.json), or none. */
    static JSONArray loadSeed(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed/" + name + ".json")) {
            if (in == null) {
                return new JSONArray();
            }
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), JSONArray.class, Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String name = path.endsWith("/api.ashx") ? query.get("Method")
                : query.containsKey("api") ? path + "?api=" + query.get("api") : path;
        JSONObject answer = new JSONObject(true);
        String orderString = null;
        synchronized (this) {
            log.add(name + " " + body);
            try {
                Object value;
                Method method = open.get(name);
                JSONObject parsed = body.trim().startsWith("{") ? JSON.parseObject(body, Feature.OrderedField) : new JSONObject();
                if (method != null) {
                    value = method.call(new Request(parsed, null, query));
                    if (value instanceof String) {
                        orderString = (String) value;
                    }
                } else {
                    method = methods.get(name);
                    if (method == null) {
                        throw new ApiError(ERR_TEXT, "unknown Method " + name);
                    }
                    JSONObject account = sessions.get(query.get("apikey"));
                    if (account == null) {
                        throw new ApiError(ERR_TEXT, "apikey invalid, please log in again");
                    }
                    value = method.call(new Request(parsed, account, query));
                }
                answer.put("result", 200);
                if (value instanceof Answer) {
                    answer.put("value", ((Answer) value).value);
                    answer.putAll(((Answer) value).keys);
                } else {
                    answer.put("value", value);
                }
            } catch (ApiError e) {
                answer.put("result", e.code);
                answer.put("value", e.value);
            }
        }
        byte[] out = (orderString != null ? orderString : answer.toJSONString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", orderString != null ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The rows of a table, as changed so far. */
    public synchronized JSONArray table(String name) {
        JSONArray rows = db.getJSONArray(name);
        if (rows == null) {
            rows = loadSeed(name);
            db.put(name, rows);
        }
        return rows;
    }

    /** The next free integer key of a table. */
    public int nextId(String table, String key) {
        int max = 0;
        for (Object row : table(table)) {
            Integer id = ((JSONObject) row).getInteger(key);
            if (id != null && id > max) {
                max = id;
            }
        }
        return max + 1;
    }

    /** Runs the stand-in alone: java stubserver.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + server.baseUrl());
    }
}
