// Stand-in for the app's server (the service behind net/Urls, which cannot be had here): a real
// HTTP server on the loopback address that checks each request as the app signs it, keeps its
// data in memory (seeded from stubs/server/seed.json) and answers in the app's envelopes.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlanex.android.zuoyejun.utils.RequestSigner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Start: {@code mvn -q -B compile exec:java -Dexec.mainClass=server.Server -Dexec.args=8080}
 * (optional second argument: the seed file). The app's base address is then
 * http://127.0.0.1:PORT/shev and its update info http://127.0.0.1:PORT/android/update/update.json.
 */
public class Server {

    public static final String CONTEXT = "/shev";
    public static final String UPDATE_PATH = "/android/update/update.json";

    /** Answered as the result code with a message. */
    public static class ApiError extends RuntimeException {
        public final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One page of a GET list; page numbers start at 0 as the app counts them. */
    public static class Page {
        public final List<?> values;
        public final long total;
        public final int pageNumber;
        public final int pageSize;

        public Page(List<?> all, Integer pageNumber, Integer pageSize) {
            this.pageNumber = pageNumber == null || pageNumber < 0 ? 0 : pageNumber;
            this.pageSize = pageSize == null || pageSize <= 0 ? 20 : pageSize;
            this.total = all.size();
            int from = Math.min(all.size(), this.pageNumber * this.pageSize);
            int to = Math.min(all.size(), from + this.pageSize);
            this.values = new ArrayList<Object>(all.subList(from, to));
        }
    }

    /** What a handler sees of a request. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JsonObject body;
        public final List<Part> files;
        public Store.User user;

        Call(String method, String path, Map<String, String> query, JsonObject body, List<Part> files) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.files = files;
        }

        /** A field of the query (GET, multipart) or of the JSON body (POST), as text. */
        public String str(String name) {
            if (body != null) {
                JsonElement e = body.get(name);
                if (e == null || e.isJsonNull()) {
                    return null;
                }
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            String v = query.get(name);
            return v == null || v.equals("null") ? null : v;
        }

        public String need(String name) {
            String v = str(name);
            if (v == null || v.isEmpty()) {
                throw new ApiError("Invalid.Parameter", "missing " + name);
            }
            return v;
        }

        public Integer integer(String name) {
            String v = str(name);
            if (v == null || v.isEmpty()) {
                return null;
            }
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError("Invalid.Parameter", name + " is not a number");
            }
        }

        public Long longValue(String name) {
            String v = str(name);
            if (v == null || v.isEmpty()) {
                return null;
            }
            try {
                return (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError("Invalid.Parameter", name + " is not a number");
            }
        }

        /** A list field: a JSON array in a POST, a "[a, b]" or "a,b" text in a GET. */
        public List<String> list(String name) {
            List<String> out = new ArrayList<String>();
            if (body != null) {
                JsonElement e = body.get(name);
                if (e != null && e.isJsonArray()) {
                    for (JsonElement x : e.getAsJsonArray()) {
                        out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
                    }
                } else if (e != null && e.isJsonPrimitive()) {
                    out.add(e.getAsString());
                }
                return out;
            }
            String v = str(name);
            if (v != null) {
                v = v.trim();
                if (v.startsWith("[") && v.endsWith("]")) {
                    v = v.substring(1, v.length() - 1);
                }
                for (String s : v.split(",")) {
                    if (!s.trim().isEmpty()) {
                        out.add(s.trim());
                    }
                }
            }
            return out;
        }

        public JsonArray array(String name) {
            JsonElement e = body == null ? null : body.get(name);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }
    }

    /** A file of a multipart upload. */
    public static class Part {
        public String field;
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    final Store store;
    final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final HttpServer http;
    private String baseUrl;

    public Server(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
        new Accounts(this).register();
        new Homework(this).register();
    }

    public static Server start(int port, String seedPath) throws IOException {
        Server server = new Server(Store.load(seedPath), port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app is given (Urls.defaultUrl). */
    public String baseUrl() {
        return baseUrl;
    }

    public String updateInfoUrl() {
        return "http://127.0.0.1:" + port() + UPDATE_PATH;
    }

    public Store store() {
        return store;
    }

    void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : null;
        Server server = start(port, seed);
        System.out.println("App server stand-in at " + server.baseUrl() + " (update info " + server.updateInfoUrl() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ transport

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.equals(UPDATE_PATH)) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(store.appUpdate).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith(CONTEXT + "/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            path = URLDecoder.decode(path.substring(CONTEXT.length()), "UTF-8");
            if (path.startsWith(Accounts.FILE_PATH) || path.startsWith(Accounts.KP_FILE_PATH)) {
                Store.Upload file = path.startsWith(Accounts.FILE_PATH)
                        ? store.uploads.get(path.substring(Accounts.FILE_PATH.length()).split("/")[0])
                        : store.kpFile(path.substring(Accounts.KP_FILE_PATH.length()));
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.contentType, file.data);
                }
                return;
            }
            String method = ex.getRequestMethod().toUpperCase();
            boolean get = method.equals("GET");
            JsonObject envelope = new JsonObject();
            try {
                Call call = read(ex, method, path);
                Handler handler = handlers.get(path);
                if (handler == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                check(call);
                Object result;
                synchronized (store) {
                    result = handler.handle(call);
                }
                envelope.addProperty("result", "success");
                envelope.add("message", JsonNull.INSTANCE);
                envelope.add("payload", get ? pagePayload(result) : gson.toJsonTree(result));
            } catch (ApiError e) {
                envelope.addProperty("result", e.code);
                envelope.addProperty("message", e.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject pagePayload(Object result) {
        if (result == null) {
            // An answer without values (the app reads it as JsonNull).
            JsonObject payload = new JsonObject();
            payload.addProperty("totalCount", 0);
            payload.add("values", JsonNull.INSTANCE);
            return payload;
        }
        List<?> all = result instanceof List ? (List<?>) result : Collections.singletonList(result);
        Page page = result instanceof Page ? (Page) result : new Page(all, 0, Math.max(1, all.size()));
        JsonObject payload = new JsonObject();
        long start = (long) page.pageNumber * page.pageSize;
        payload.addProperty("totalCount", page.total);
        payload.addProperty("pageNumber", page.pageNumber);
        payload.addProperty("pageSize", page.pageSize);
        payload.addProperty("pageTotal", page.total == 0 ? 0 : (page.total + page.pageSize - 1) / page.pageSize);
        payload.addProperty("startCount", start);
        payload.addProperty("endCount", start + page.values.size() - 1);
        payload.add("values", gson.toJsonTree(page.values));
        return payload;
    }

    private Call read(HttpExchange ex, String method, String path) throws IOException {
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        byte[] raw = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (method.equals("POST") && type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            List<Part> files = new ArrayList<Part>();
            Multipart.parse(raw, type, query, files);
            return new Call(method, path, query, null, files);
        }
        if (method.equals("POST") && type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            query.putAll(parseForm(new String(raw, StandardCharsets.UTF_8)));
            return new Call(method, path, query, null, new ArrayList<Part>());
        }
        if (method.equals("POST")) {
            JsonElement body;
            try {
                body = raw.length == 0 ? new JsonObject() : new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new ApiError("Invalid.Request", "body is not JSON");
            }
            if (!body.isJsonObject()) {
                throw new ApiError("Invalid.Request", "body is not a JSON object");
            }
            return new Call(method, path, query, body.getAsJsonObject(), new ArrayList<Part>());
        }
        return new Call(method, path, query, null, new ArrayList<Part>());
    }

    // ------------------------------------------------------------------ checks

    private static final java.util.Set<String> SIGN_IN = new java.util.HashSet<String>(java.util.Arrays.asList(
            "/application/getApplicationByAccessKey", "/user/authenticate", "/user/authorize"));

    /** The app key, the sign over the path after the base address, and the long ticket. */
    private void check(Call call) {
        Map<String, Object> fields = new HashMap<String, Object>();
        String sign;
        if (call.body != null) {
            for (Map.Entry<String, JsonElement> e : call.body.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonNull()) {
                    continue;
                }
                // Only plain values take part in a POST sign; lists and objects do not.
                fields.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v);
            }
            Object s = fields.remove("sign");
            sign = s instanceof String ? (String) s : null;
        } else {
            fields.putAll(call.query);
            sign = (String) fields.remove("sign");
            // The app sends a missing ticket as the text "null" but leaves it out of the sign.
            if ("null".equals(fields.get("longTicket"))) {
                fields.remove("longTicket");
            }
        }
        if (!store.application.accessKey.equals(call.str("appAccessKey"))) {
            throw new ApiError("Invalid.AppAccessKey", "unknown application");
        }
        if (sign == null || !(sign.equals(sign(call.method, call.path, fields))
                || call.body == null && (sign.equals(sign(call.method, call.path, localForm(fields, "cascadeTypes", "departmentType")))
                || sign.equals(sign(call.method, call.path, localForm(fields, "departmentType")))))) {
            throw new ApiError("Invalid.Signature", "signature does not match");
        }
        if (!SIGN_IN.contains(call.path)) {
            String ticket = call.str("longTicket");
            Store.User user = ticket == null ? null : store.userByTicket(ticket);
            if (user == null) {
                throw new ApiError("Invalid.LongTicket", "the long ticket is unknown or expired");
            }
            call.user = user;
        }
    }

    /**
     * A GET's cascadeTypes/departmentType are signed before the app turns them into T1/T2/T3; a
     * model may hold its cascadeTypes in the T form already (then only departmentType was local).
     */
    private static Map<String, Object> localForm(Map<String, Object> fields, String... keys) {
        Map<String, Object> out = new HashMap<String, Object>(fields);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (java.util.Arrays.asList(keys).contains(e.getKey())) {
                out.put(e.getKey(), Store.toLocalTypes(String.valueOf(e.getValue())));
            }
        }
        return out;
    }

    /** The sign as the app computes it (its own RequestSigner, with the app's secret key). */
    static String sign(String method, String path, Map<String, Object> fields) {
        return RequestSigner.signRequest(method, path, fields);
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    static JsonPrimitive text(String s) {
        return new JsonPrimitive(s);
    }
}
