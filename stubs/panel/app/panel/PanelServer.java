/*
 * STAND-IN for the operator's panel (a sign-in and billing web service that can't be had here).
 * A small JDK com.sun.net.httpserver server answering, under /api/v1, exactly the paths the app
 * calls, from in-memory users, codes, tokens, sessions and traffic computed from the requests.
 * Announcements, contact, promo, nodes and the release manifest come from panel.json beside it.
 * It answers unpaid (tier FREE, paid nodes locked) unless a test calls setPaid; card-key
 * redeem always fails. Nodes point at 127.0.0.1 (this server's own port). A session without a
 * heartbeat for heartbeatTimeoutMs ends as "heartbeat timeout".
 */
package app.panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PanelServer {
    static final class User {
        String username, email, password, deviceKey = "", deviceModel = "";
        String uuid = UUID.randomUUID().toString();
        boolean paid;
        String expireAt = "";
        long totalBytes, todayBytes;
        LocalDate today = LocalDate.now();
    }

    static final class Session {
        User user;
        JSONObject node;
        long counter, upload, download;
        long lastBeat = System.currentTimeMillis();
        String endReason;
    }

    /** An error answer: status, error code and message. */
    static final class Refused extends Exception {
        final int status;
        final String code;

        Refused(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer server;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private String lastRange;
    /** A session whose last heartbeat (or connect) is older than this is ended as timed out. */
    public volatile long heartbeatTimeoutMs = 90_000L;

    private PanelServer(int port) throws IOException, JSONException {
        File file = new File(System.getProperty("panel.data", "stubs/panel/panel.json"));
        data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    /** Starts a panel on a free port of 127.0.0.1. */
    public static PanelServer start() throws IOException, JSONException {
        return new PanelServer(0);
    }

    public static void main(String[] args) throws Exception {
        PanelServer panel = new PanelServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("panel stand-in at " + panel.url());
    }

    /** The base URL the app's ApiClient.baseUrl is set to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to the e-mail address, or null. */
    public synchronized String lastCode(String email) {
        String code = codes.get("reset|" + email);
        return code != null ? code : codes.get("register|" + email);
    }

    /** The Range header of the last package download, or null. */
    public synchronized String lastRange() {
        return lastRange;
    }

    /** Only a test's own call makes a user paid (for 30 days) or unpaid again. */
    public synchronized void setPaid(String username, boolean paid) {
        User user = users.get(username);
        user.paid = paid;
        user.expireAt = paid ? Instant.now().plus(30, ChronoUnit.DAYS).toString() : "";
    }

    /** Only a test's own call lets a user's paid period run out (unpaid, expiry in the past). */
    public synchronized void expire(String username) {
        User user = users.get(username);
        user.paid = false;
        user.expireAt = Instant.now().minus(1, ChronoUnit.DAYS).toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            String path = exchange.getRequestURI().getPath().substring("/api/v1".length());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (path.equals("/app/download")) {
                byte[] bytes = data.getJSONObject("release").getString("package_text").getBytes(StandardCharsets.UTF_8);
                // A resumed download asks for the rest ("bytes=N-") and gets it as partial content.
                String range = exchange.getRequestHeaders().getFirst("Range");
                synchronized (this) {
                    lastRange = range;
                }
                int from = range == null ? 0 : Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
                exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes, from, bytes.length - from);
                }
                return;
            }
            synchronized (this) {
                answer = answer(exchange.getRequestMethod() + " " + path, request, auth);
            }
        } catch (Refused refused) {
            status = refused.status;
            answer = new JSONObject();
            try {
                answer.put("error", refused.code).put("message", refused.getMessage());
            } catch (JSONException ignored) {
            }
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject();
            try {
                answer.put("error", "BAD_REQUEST").put("message", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String route, JSONObject in, String auth) throws Exception {
        for (Session s : sessions.values()) {
            if (s.endReason == null && System.currentTimeMillis() - s.lastBeat > heartbeatTimeoutMs) s.endReason = "heartbeat timeout";
        }
        switch (route) {
            case "POST /auth/send-code": {
                String email = in.getString("email");
                String purpose = in.optString("purpose", "register");
                boolean known = findByEmail(email) != null;
                if (purpose.equals("register") && known) throw new Refused(409, "EMAIL_TAKEN", "该邮箱已注册");
                if (purpose.equals("reset") && !known) throw new Refused(404, "USER_NOT_FOUND", "该邮箱未注册");
                codes.put(purpose + "|" + email, String.format("%06d", random.nextInt(1000000)));
                return new JSONObject().put("ok", true).put("message", "验证码已发送");
            }
            case "POST /auth/register": {
                String email = in.getString("email");
                String password = password(in, "password");
                checkCode("register|" + email, in.optString("code"));
                String username = in.getString("username");
                if (users.containsKey(username)) throw new Refused(409, "USERNAME_TAKEN", "用户名已被占用");
                User user = new User();
                user.username = username;
                user.email = email;
                user.password = password;
                users.put(username, user);
                return issueToken(user, in.optJSONObject("device"));
            }
            case "POST /auth/login": {
                User user = users.get(in.optString("username"));
                if (user == null || !user.password.equals(in.optString("password"))) {
                    throw new Refused(401, "INVALID_CREDENTIALS", "用户名或密码错误");
                }
                JSONObject device = in.optJSONObject("device");
                if (in.has("signature")) {
                    verifySignature(in, device);
                }
                return issueToken(user, device);
            }
            case "POST /auth/reset-password": {
                String email = in.getString("email");
                String password = password(in, "new_password");
                checkCode("reset|" + email, in.optString("code"));
                User user = findByEmail(email);
                user.password = password;
                return new JSONObject().put("ok", true).put("username", user.username);
            }
            case "POST /auth/change-password": {
                User user = authorize(auth);
                if (!user.password.equals(in.optString("old_password"))) throw new Refused(400, "WRONG_PASSWORD", "原密码错误");
                if (!in.optString("new_password").equals(in.optString("confirm_password"))) {
                    throw new Refused(400, "PASSWORD_MISMATCH", "两次输入的新密码不一致");
                }
                user.password = password(in, "new_password");
                return new JSONObject().put("ok", true);
            }
            case "POST /auth/logout": {
                authorize(auth);
                tokens.remove(auth.substring("Bearer ".length()));
                return new JSONObject().put("ok", true);
            }
            case "GET /bootstrap":
                return new JSONObject().put("announcements", data.getJSONArray("announcements"))
                        .put("contact", data.getString("contact")).put("promo", data.getJSONObject("promo"));
            case "GET /me": {
                User user = authorize(auth);
                rollDay(user);
                long quota = data.getLong("quota_bytes");
                return new JSONObject().put("username", user.username).put("email", user.email)
                        .put("tier", user.paid ? "PAID" : "FREE").put("expired", expired(user)).put("expire_at", user.expireAt)
                        .put("device", new JSONObject().put("device_key", user.deviceKey).put("device_model", user.deviceModel))
                        .put("traffic", new JSONObject().put("today_bytes", user.todayBytes).put("total_bytes", user.totalBytes))
                        .put("unlimited", false).put("quota_bytes", quota)
                        .put("remain_bytes", Math.max(0L, quota - user.totalBytes))
                        .put("promo", data.getJSONObject("promo"));
            }
            case "GET /nodes": {
                User user = authorize(auth);
                JSONArray nodes = new JSONArray();
                Map<String, Integer> online = new HashMap<>();
                for (Session s : sessions.values()) {
                    if (s.endReason == null) online.merge(s.node.getString("group_name"), 1, Integer::sum);
                }
                JSONArray all = data.getJSONArray("nodes");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject node = all.getJSONObject(i);
                    online.putIfAbsent(node.getString("group_name"), 0);
                    nodes.put(new JSONObject().put("id", node.getLong("id")).put("name", node.getString("name"))
                            .put("group_name", node.getString("group_name")).put("role", node.getString("role"))
                            .put("enabled", node.optBoolean("enabled", true)).put("locked", node.getBoolean("paid") && !user.paid)
                            .put("active", liveSessionOn(user, node.getLong("id"))));
                }
                JSONArray groups = new JSONArray();
                for (Map.Entry<String, Integer> g : online.entrySet()) {
                    groups.put(new JSONObject().put("name", g.getKey()).put("online", g.getValue()));
                }
                return new JSONObject().put("nodes", nodes).put("groups", groups)
                        .put("tier", new JSONObject().put("tier", user.paid ? "PAID" : "FREE").put("expired", expired(user)))
                        .put("group", new JSONObject().put("name", user.paid ? "付费线路" : ""));
            }
            case "POST /session/connect": {
                User user = authorize(auth);
                JSONObject node = pickNode(user, in.has("node_id") ? in.getLong("node_id") : 0L);
                Session session = new Session();
                session.user = user;
                session.node = node;
                String token = newToken();
                sessions.put(token, session);
                return new JSONObject().put("session_token", token).put("node_id", node.getLong("id"))
                        .put("node_name", node.getString("name")).put("protocol", "vless")
                        .put("server", "127.0.0.1").put("port", server.getAddress().getPort())
                        .put("uuid", user.uuid).put("security", "none").put("network", "tcp");
            }
            case "POST /session/heartbeat": {
                authorize(auth);
                Session session = sessions.get(in.optString("session_token"));
                if (session == null) return new JSONObject().put("state", "stop").put("reason", "会话不存在");
                if (session.endReason != null) return new JSONObject().put("state", "stop").put("reason", session.endReason);
                session.lastBeat = System.currentTimeMillis();
                return new JSONObject().put("state", "ok");
            }
            case "POST /session/disconnect": {
                authorize(auth);
                Session session = sessions.get(in.optString("session_token"));
                if (session != null && session.endReason == null) session.endReason = "会话已断开";
                return new JSONObject().put("ok", true);
            }
            case "POST /traffic/sync": {
                authorize(auth);
                Session session = sessions.get(in.optString("session_token"));
                if (session == null || session.endReason != null) throw new Refused(404, "SESSION_NOT_FOUND", "会话不存在");
                long counter = in.getLong("counter");
                if (counter <= session.counter) throw new Refused(409, "STALE_COUNTER", "流量上报序号未递增");
                long up = in.getLong("upload_delta");
                long down = in.getLong("download_delta");
                if (up < 0 || down < 0) throw new Refused(400, "BAD_DELTA", "流量增量无效");
                session.counter = counter;
                session.upload += up;
                session.download += down;
                rollDay(session.user);
                session.user.todayBytes += up + down;
                session.user.totalBytes += up + down;
                return new JSONObject().put("ok", true).put("counter", counter)
                        .put("session_upload", session.upload).put("session_download", session.download);
            }
            case "POST /card/redeem":
                authorize(auth);
                throw new Refused(400, "INVALID_CARD", "卡密无效或已被使用");
            case "GET /app/release": {
                JSONObject release = data.getJSONObject("release");
                byte[] bytes = release.getString("package_text").getBytes(StandardCharsets.UTF_8);
                StringBuilder sha = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) sha.append(String.format("%02x", b));
                return new JSONObject().put("version_code", release.getInt("version_code"))
                        .put("version_name", release.getString("version_name"))
                        .put("release_notes", release.getString("release_notes"))
                        .put("mandatory", release.getBoolean("mandatory"))
                        .put("file_size", bytes.length).put("sha256", sha.toString())
                        .put("download_url", url() + "/app/download");
            }
            default:
                throw new Refused(404, "NOT_FOUND", "接口不存在");
        }
    }

    private User authorize(String auth) throws Refused {
        User user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring("Bearer ".length())) : null;
        if (user == null) throw new Refused(401, "UNAUTHORIZED", "登录已失效，请重新登录");
        return user;
    }

    private static String password(JSONObject in, String key) throws Refused {
        String password = in.optString(key);
        if (password.isEmpty()) throw new Refused(400, "EMPTY_PASSWORD", "密码不能为空");
        return password;
    }

    private void checkCode(String key, String code) throws Refused {
        if (code.isEmpty() || !code.equals(codes.get(key))) throw new Refused(400, "INVALID_CODE", "验证码错误或已过期");
        codes.remove(key);
    }

    private User findByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private JSONObject issueToken(User user, JSONObject device) throws JSONException {
        if (device != null) {
            user.deviceKey = device.optString("device_key");
            user.deviceModel = device.optString("device_model");
        }
        String token = newToken();
        tokens.put(token, user);
        return new JSONObject().put("access_token", token)
                .put("expires_at", Instant.now().plus(30, ChronoUnit.DAYS).toString())
                .put("user", new JSONObject().put("username", user.username));
    }

    /** Checks the signature of "login|username|device_key|timestamp" by the device's signing key. */
    private static void verifySignature(JSONObject in, JSONObject device) throws Exception {
        boolean valid = false;
        if (device != null && device.has("signing_public_key")) {
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(device.getString("signing_public_key")))));
            verifier.update(("login|" + in.optString("username") + "|" + device.optString("device_key") + "|"
                    + in.optLong("timestamp")).getBytes(StandardCharsets.UTF_8));
            valid = verifier.verify(Base64.getDecoder().decode(in.getString("signature")));
        }
        if (!valid) throw new Refused(401, "BAD_SIGNATURE", "设备签名无效");
    }

    private JSONObject pickNode(User user, long nodeId) throws Exception {
        // Without a node id a paid user gets a paid node first, a free user the first free one.
        JSONObject fallback = null;
        JSONArray all = data.getJSONArray("nodes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject node = all.getJSONObject(i);
            boolean paid = node.getBoolean("paid");
            if (nodeId > 0 && node.getLong("id") != nodeId) continue;
            if (paid && !user.paid) {
                if (nodeId > 0) throw new Refused(403, "NODE_LOCKED", "该线路仅限付费会员");
                continue;
            }
            if (nodeId > 0 || paid == user.paid) return node;
            if (fallback == null) fallback = node;
        }
        if (fallback != null) return fallback;
        throw new Refused(404, "NODE_NOT_FOUND", "节点不存在");
    }

    private boolean liveSessionOn(User user, long nodeId) throws JSONException {
        for (Session s : sessions.values()) {
            if (s.user == user && s.endReason == null && s.node.getLong("id") == nodeId) return true;
        }
        return false;
    }

    private static boolean expired(User user) {
        return !user.paid && !user.expireAt.isEmpty();
    }

    private static void rollDay(User user) {
        if (!user.today.equals(LocalDate.now())) {
            user.today = LocalDate.now();
            user.todayBytes = 0L;
        }
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
