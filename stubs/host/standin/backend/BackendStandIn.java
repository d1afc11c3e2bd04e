/*
 * Stand-in for the app's backend HTTP API (which can't be had here): a small server on a loopback port,
 * with only the endpoints the app calls. It keeps users, pass codes, tokens, devices and courses in
 * memory, seeded from stubs/host/backend-seed.json (or the file named by -Delmetra.backend.seed), and
 * computes every answer from the request and that state. Started by the tests and by the start command
 * (AppStart), which point the app's base-URL setting (elmetra.api.base) at it.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendStandIn {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static BackendStandIn running;

    private final HttpServer server;
    private final String baseUrl;
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> classes = new LinkedHashMap<>();
    private final Map<String, JsonObject> steps = new HashMap<>();
    /** access token -> {user_id, refresh_token, expire_in} */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** pass code -> {client_id, created, user_id (once approved)} */
    private final Map<String, JsonObject> codes = new LinkedHashMap<>();
    private long clockOffsetSeconds;

    /** The device id that the identity endpoint last answered (empty before any report). */
    public static volatile String answeredDeviceId = "";

    /** Starts the stand-in once per process on a free loopback port and returns its base URL (ending with "/"). */
    public static synchronized String start() throws IOException {
        if (running == null) running = new BackendStandIn();
        return running.baseUrl;
    }

    /** The phone's part: approves a pending pass code for the user (null: the first seeded user). */
    public static synchronized boolean approve(String code, String userId) {
        return running != null && running.approveCode(code, userId);
    }

    /** Approves the newest pending pass code for the first seeded user; returns it, or null when none is pending. */
    public static synchronized String approvePending() {
        return approvePending(null);
    }

    /** The same for the given user (null: the first seeded user). */
    public static synchronized String approvePending(String userId) {
        if (running == null) return null;
        String pending = null;
        for (Map.Entry<String, JsonObject> e : running.codes.entrySet()) {
            if (running.codeStatus(e.getValue()) == 0) pending = e.getKey();
        }
        return pending != null && running.approveCode(pending, userId) ? pending : null;
    }

    /** The phone's part: binds a device to the user's account (it shows in the user's equipment list). */
    public static synchronized void bindEquip(String userId, String productId, String name, String type) {
        JsonObject equip = new JsonObject();
        equip.addProperty("equipProductId", productId);
        equip.addProperty("equipName", name);
        equip.addProperty("equipProductType", type);
        equip.addProperty("coverImg", "");
        JsonObject user = running.users.get(userId);
        if (!user.has("equips")) user.add("equips", new JsonArray());
        user.getAsJsonArray("equips").add(equip);
    }

    /** Lets the stand-in's clock run ahead, so tokens and pass codes expire. */
    public static synchronized void passTime(long seconds) {
        if (running != null) running.clockOffsetSeconds += seconds;
    }

    private BackendStandIn() throws IOException {
        String seedPath = System.getProperty("elmetra.backend.seed", "stubs/host/backend-seed.json");
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement u : seed.getAsJsonArray("users")) users.put(str(u.getAsJsonObject(), "user_id"), u.getAsJsonObject());
        for (JsonElement c : seed.getAsJsonArray("classes")) classes.put(str(c.getAsJsonObject(), "id"), c.getAsJsonObject());
        for (JsonElement s : seed.getAsJsonArray("steps")) steps.put(str(s.getAsJsonObject(), "step_id"), s.getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            synchronized (BackendStandIn.class) {
                route(ex, path, q);
            }
        } catch (RuntimeException e) {
            envelope(ex, 500, "error", e.toString(), null);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        switch (path) {
            case "/token": token(ex, q); return;
            case "/passcode": newCode(ex, q); return;
            case "/passcode/status": codeStatus(ex, q); return;
            case "/passcode/approve":
                if (approveCode(q.get("code"), q.get("user_id"))) envelope(ex, 200, "ok", null, null);
                else envelope(ex, 404, "fail", "no pending pass code " + q.get("code"), null);
                return;
            case "/index/dbid": { // the device-identity server's report (its address: -Delmetra.deviceid.base)
                String id = q.getOrDefault("dbid", "");
                if (id.length() <= 5) { // a device with no id gets one made from its identifiers
                    String ids = q.get("brand") + q.get("model") + q.get("serial") + q.get("mac1") + q.get("mac2") + q.get("mac3") + q.get("random");
                    id = java.util.UUID.nameUUIDFromBytes(ids.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                }
                JsonObject device = new JsonObject();
                device.addProperty("deviceId", id);
                answeredDeviceId = id;
                device.addProperty("expireDate", String.valueOf(now() + 30 * 86400)); // the report holds 30 days
                envelope(ex, 200, "ok", null, device);
                return;
            }
            default:
        }
        if (path.startsWith("/resources/") && path.endsWith(".zip")) {
            JsonObject course = classes.get(path.substring("/resources/".length(), path.length() - 4));
            if (course == null) send(ex, 404, "text/plain", "no such course".getBytes(StandardCharsets.UTF_8));
            else sendRange(ex, zip(course.getAsJsonObject("files")));
            return;
        }
        // everything else is the signed-in user's: a valid Bearer token is needed
        JsonObject user = bearerUser(ex);
        // but the course catalogue is open to a visitor: no token and no user id
        boolean visitor = user == null && path.startsWith("/training/") && (q.get("user_id") == null || q.get("user_id").isEmpty());
        if (user == null && !visitor) {
            envelope(ex, 401, "fail", "invalid or expired token", null);
            return;
        }
        String userId = q.get("user_id");
        if (!visitor && userId != null && !userId.equals(str(user, "user_id"))) {
            envelope(ex, 403, "fail", "user_id is not the token's user", null);
            return;
        }
        switch (path) {
            case "/user/profile": {
                JsonObject profile = new JsonObject();
                profile.addProperty("nick", str(user, "nick"));
                profile.addProperty("portrait", str(user, "portrait"));
                envelope(ex, 200, "ok", null, profile);
                return;
            }
            case "/member/info":
                envelope(ex, 200, "ok", null, user.has("member") ? user.get("member") : new JsonObject());
                return;
            case "/member/items": {
                JsonObject data = new JsonObject();
                data.add("items", seed.has("memberItems") ? seed.get("memberItems") : new JsonArray());
                envelope(ex, 200, "ok", null, data);
                return;
            }
            case "/equip/list": {
                JsonObject data = new JsonObject();
                data.add("equipList", user.has("equips") ? user.get("equips") : new JsonArray());
                data.addProperty("enterJumpUrl", str(seed, "enterJumpUrl"));
                envelope(ex, 200, "ok", null, data);
                return;
            }
            case "/training/class/list": {
                JsonArray list = new JsonArray();
                for (JsonObject c : classes.values()) list.add(listItem(c));
                envelope(ex, 200, "ok", null, list);
                return;
            }
            case "/training/class/detail": {
                JsonObject c = classes.get(q.get("class_id"));
                if (c == null) envelope(ex, 404, "fail", "no such class", null);
                else envelope(ex, 200, "ok", null, detail(c));
                return;
            }
            case "/training/step/detail": {
                JsonObject s = steps.get(q.get("step_id"));
                if (s == null) envelope(ex, 404, "fail", "no such step", null);
                else envelope(ex, 200, "ok", null, s);
                return;
            }
            default:
                envelope(ex, 404, "fail", "no such endpoint " + path, null);
        }
    }

    /** POST token: Basic auth of the client, then the user is found by refresh token (or, without one, by the old access token). */
    private void token(HttpExchange ex, Map<String, String> q) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String clientId = q.getOrDefault("client_id", "");
        boolean clientOk = auth != null && auth.startsWith("Basic ")
                && new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).startsWith(clientId + ":");
        if (!clientOk || !"refresh_token".equals(q.get("grant_type"))) {
            send(ex, 401, "application/json", "{\"error\":\"invalid_client\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String refresh = q.getOrDefault("refresh_token", "");
        String old = q.getOrDefault("token", "");
        String oldAccess = null;
        for (Map.Entry<String, JsonObject> e : tokens.entrySet()) {
            if (refresh.isEmpty() ? e.getKey().equals(old) : refresh.equals(str(e.getValue(), "refresh_token"))) oldAccess = e.getKey();
        }
        if (oldAccess == null) {
            send(ex, 401, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject was = tokens.remove(oldAccess);
        send(ex, 200, "application/json", GSON.toJson(issueToken(str(was, "user_id"), false)).getBytes(StandardCharsets.UTF_8));
    }

    private void newCode(HttpExchange ex, Map<String, String> q) throws IOException {
        String code = randomHex(4).toUpperCase();
        JsonObject c = new JsonObject();
        c.addProperty("client_id", q.getOrDefault("client_id", ""));
        c.addProperty("created", now());
        codes.put(code, c);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("authUrl", baseUrl + "passcode/approve?code=" + code);
        envelope(ex, 200, "ok", null, data);
    }

    private void codeStatus(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject c = codes.get(q.getOrDefault("code", ""));
        if (c == null || !str(c, "client_id").equals(q.getOrDefault("client_id", ""))) {
            envelope(ex, 404, "fail", "unknown pass code", null);
            return;
        }
        int status = codeStatus(c);
        JsonObject data = new JsonObject();
        data.addProperty("authStatus", status);
        if (status == 1) {
            data.add("userToken", GSON.toJsonTree(issueToken(str(c, "user_id"), false)));
            codes.remove(q.get("code"));
        }
        envelope(ex, 200, "ok", null, data);
    }

    /** 0 pending, 1 approved, 2 expired. */
    private int codeStatus(JsonObject c) {
        if (c.has("user_id")) return 1;
        return now() - c.get("created").getAsLong() > Long.getLong("elmetra.backend.passCodeLifetimeSeconds", seed.get("passCodeLifetimeSeconds").getAsLong()) ? 2 : 0;
    }

    private boolean approveCode(String code, String userId) {
        JsonObject c = code == null ? null : codes.get(code);
        if (c == null || codeStatus(c) != 0) return false;
        String user = userId != null ? userId : users.keySet().iterator().next();
        if (!users.containsKey(user)) return false;
        c.addProperty("user_id", user);
        return true;
    }

    private Map<String, Object> issueToken(String userId, boolean newCreated) {
        String access = randomHex(16);
        long issued = now();
        long expires = issued + seed.get("tokenLifetimeSeconds").getAsLong();
        JsonObject t = new JsonObject();
        t.addProperty("user_id", userId);
        t.addProperty("refresh_token", randomHex(16));
        t.addProperty("expire_in", expires);
        tokens.put(access, t);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("user_id", userId);
        out.put("access_token", access);
        out.put("refresh_token", str(t, "refresh_token"));
        out.put("timestamp", issued);
        out.put("expire_in", expires);
        out.put("token_type", "bearer");
        out.put("new_created", newCreated);
        return out;
    }

    private JsonObject bearerUser(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        JsonObject t = tokens.get(auth.substring(7).trim());
        if (t == null || now() >= t.get("expire_in").getAsLong()) return null;
        return users.get(str(t, "user_id"));
    }

    private JsonObject listItem(JsonObject c) {
        JsonObject item = new JsonObject();
        for (String k : new String[]{"id", "duration", "icon_url", "label_flag", "name", "level", "images", "need_charge"}) item.add(k, c.get(k));
        return item;
    }

    private JsonObject detail(JsonObject c) {
        JsonObject d = c.getAsJsonObject("detail").deepCopy();
        d.add("class_id", c.get("id"));
        d.add("name", c.get("name"));
        d.add("level", c.get("level"));
        d.add("need_charge", c.get("need_charge"));
        d.addProperty("source_package", baseUrl + "resources/" + str(c, "id") + ".zip");
        JsonArray groups = new JsonArray();
        for (JsonElement ids : c.getAsJsonArray("step_groups")) {
            JsonArray group = new JsonArray();
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject s = steps.get(id.getAsString());
                JsonObject step = s.getAsJsonObject("play").deepCopy();
                step.add("step_id", s.get("step_id"));
                step.add("name", s.get("name"));
                group.add(step);
            }
            JsonObject g = new JsonObject();
            g.add("steps", group);
            groups.add(g);
        }
        d.add("steps_list", groups);
        return d;
    }

    private static byte[] zip(JsonObject files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> f : files.entrySet()) {
                ZipEntry entry = new ZipEntry(f.getKey());
                entry.setTime(946684800000L); // one date for every entry: the same course gives the same bytes, part by part
                zip.putNextEntry(entry);
                zip.write(f.getValue().isJsonObject() ? zip(f.getValue().getAsJsonObject()) // a folder of files: an inner zip
                        : f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void envelope(HttpExchange ex, int code, String status, String description, Object data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        if (description != null) body.addProperty("description", description);
        if (data != null) body.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A file as a file server sends it: a "Range: bytes=a-b" request gets that part (206, Content-Range). */
    private static void sendRange(HttpExchange ex, byte[] file) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        java.util.regex.Matcher m = range == null ? null : java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.matches() || Integer.parseInt(m.group(1)) >= file.length) {
            send(ex, 200, "application/zip", file);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.length - 1);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, 206, "application/zip", java.util.Arrays.copyOfRange(file, from, to + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
