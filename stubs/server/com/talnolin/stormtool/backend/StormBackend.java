package com.talnolin.stormtool.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * STAND-IN for StormTool's backend server, which can't be had here. It serves the endpoints that
 * the app's api/*.java interfaces declare, on 127.0.0.1, in the envelope the app's
 * GsonResponseBodyConverter reads ({errCode, errDescription, data}; errCode 0 is success, 4000 an
 * unknown Access-Token). Everything is kept in memory and every answer is computed from the
 * request. It also stands in for the OSS bucket and its CDN under the name localhost (an IP
 * endpoint would need the SDK's IP-with-header setting): PUT /{key} stores an object, GET serves it.
 *
 * Run on its own: java ... com.talnolin.stormtool.backend.StormBackend [port] (see README.md).
 */
public class StormBackend {

    public static final String BUCKET = "storm";
    public static final String LATEST_VERSION = "2.1.0";

    /** The answer of one endpoint: the data of a success, or an ApiError. */
    public interface Endpoint {
        Object answer(JsonObject body, User user) throws ApiError;
    }

    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class User {
        public int uid;
        public String phone;
        public transient String password;
        public String nickname;
        public String position;
        public String avatar;
        public String mail;
        public int sex = 2;
    }

    static class Token {
        String accessToken;
        String refreshToken;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Endpoints that answer without a signed-in user. */
    private final Map<String, Boolean> open = new HashMap<>();

    private final Map<String, User> usersByPhone = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, User> usersByRefresh = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> ossKeys = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private int nextUid = 1;
    private String latestVersion = LATEST_VERSION;
    private int latestType;
    private String latestContent = "";

    /** The headers of the last API request, for tests. */
    public volatile Headers lastHeaders;

    public StormBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        userEndpoints();
        new HomeEndpoints(this);
        new EquipmentEndpoints(this);
        new LutEndpoints(this);
    }

    public StormBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The OSS endpoint and CDN host. */
    public String ossHost() {
        return "localhost:" + server.getAddress().getPort();
    }

    public void on(String path, boolean needsUser, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        open.put(path, !needsUser);
    }

    /** The last verification code sent to this phone, as the SMS would carry it. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Makes a newer version the latest: type 1 forces the update. */
    public void publishVersion(String version, int type, String content) {
        latestVersion = version;
        latestType = type;
        latestContent = content;
    }

    /** The stored object under a CDN URL that an upload answered, or null. */
    public byte[] object(String url) {
        return objects.get(url.substring(("http://" + ossHost()).length()));
    }

    void putObject(String path, byte[] bytes) {
        objects.put(path, bytes);
    }

    Gson gson() {
        return gson;
    }

    private void userEndpoints() {
        on("v1/user/getCode", false, (body, user) -> {
            String phone = required(body, "phone");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS to " + phone + ": verification code " + code);
            return new JsonObject();
        });
        on("v1/user/register", false, (body, user) -> {
            String phone = required(body, "phone");
            checkCode(phone, body);
            if (usersByPhone.containsKey(phone)) {
                throw new ApiError(1002, "该手机号已注册");
            }
            User created = new User();
            synchronized (this) {
                created.uid = nextUid++;
            }
            created.phone = phone;
            created.password = required(body, "password");
            created.nickname = phone;
            usersByPhone.put(phone, created);
            return new JsonObject();
        });
        on("v1/user/resetPassword", false, (body, user) -> {
            String phone = required(body, "phone");
            checkCode(phone, body);
            User found = usersByPhone.get(phone);
            if (found == null) {
                throw new ApiError(1003, "用户不存在");
            }
            found.password = required(body, "password");
            return new JsonObject();
        });
        on("v1/user/login", false, (body, user) -> {
            User found = null;
            if (body.has("mail")) {
                String mail = body.get("mail").getAsString();
                found = usersByPhone.values().stream().filter(u -> mail.equals(u.mail)).findFirst().orElse(null);
            } else if (body.has("phone")) {
                found = usersByPhone.get(body.get("phone").getAsString());
            }
            if (found == null || !found.password.equals(required(body, "password"))) {
                throw new ApiError(1004, "账号或密码错误");
            }
            JsonObject data = new JsonObject();
            data.add("user", gson.toJsonTree(found));
            data.add("token", gson.toJsonTree(issueToken(found)));
            return data;
        });
        on("v1/user/autologin", false, (body, user) -> {
            User found = usersByRefresh.remove(required(body, "refreshToken"));
            if (found == null) {
                throw new ApiError(4000, "登录已过期，请重新登录");
            }
            usersByToken.values().removeIf(u -> u == found);
            JsonObject data = new JsonObject();
            data.add("token", gson.toJsonTree(issueToken(found)));
            return data;
        });
        on("v1/user/get", true, (body, user) -> user);
        on("v1/user/update", true, (body, user) -> {
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                switch (entry.getKey()) {
                    case "nickname": user.nickname = entry.getValue().getAsString(); break;
                    case "position": user.position = entry.getValue().getAsString(); break;
                    case "avatar": user.avatar = entry.getValue().getAsString(); break;
                    case "sex": user.sex = entry.getValue().getAsInt(); break;
                    default: throw new ApiError(1005, "不能修改 " + entry.getKey());
                }
            }
            return new JsonObject();
        });
        on("v1/user/bindMail", true, (body, user) -> {
            String mail = required(body, "mail");
            if (!mail.contains("@")) {
                throw new ApiError(1006, "邮箱格式不正确");
            }
            if (usersByPhone.values().stream().anyMatch(u -> u != user && mail.equals(u.mail))) {
                throw new ApiError(1007, "该邮箱已绑定");
            }
            user.mail = mail;
            return new JsonObject();
        });
        on("v1/utils/getLatestVersion", false, (body, user) -> {
            JsonObject data = new JsonObject();
            boolean latest = compareVersions(required(body, "version"), latestVersion) >= 0;
            data.addProperty("isLatest", latest);
            if (!latest) {
                JsonObject info = new JsonObject();
                info.addProperty("type", latestType);
                info.addProperty("downloadUrl", baseUrl() + "download/stormtool-" + latestVersion + ".apk");
                info.addProperty("content", latestContent);
                data.add("latestInfo", info);
            }
            return data;
        });
        on("v1/utils/getOSSToken", true, (body, user) -> {
            String keyId = "STS." + UUID.randomUUID().toString().replace("-", "");
            ossKeys.put(keyId, UUID.randomUUID().toString());
            JsonObject data = new JsonObject();
            data.addProperty("accessKeyId", keyId);
            data.addProperty("accessKeySecret", ossKeys.get(keyId));
            data.addProperty("securityToken", UUID.randomUUID().toString());
            data.addProperty("endPoint", "http://" + ossHost());
            data.addProperty("cdnUrl", ossHost());
            data.addProperty("bucket", BUCKET);
            return data;
        });
    }

    private Token issueToken(User user) {
        Token token = new Token();
        token.accessToken = UUID.randomUUID().toString();
        token.refreshToken = UUID.randomUUID().toString();
        usersByToken.put(token.accessToken, user);
        usersByRefresh.put(token.refreshToken, user);
        return token;
    }

    private void checkCode(String phone, JsonObject body) throws ApiError {
        String code = codes.get(phone);
        if (code == null || !code.equals(required(body, "code"))) {
            throw new ApiError(1001, "验证码错误");
        }
        codes.remove(phone);
    }

    static String required(JsonObject body, String key) throws ApiError {
        if (!body.has(key) || body.get(key).isJsonNull() || body.get(key).getAsString().isEmpty()) {
            throw new ApiError(1000, "缺少 " + key);
        }
        return body.get(key).getAsString();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod())) {
                handleObject(exchange, path, request);
                return;
            }
            lastHeaders = exchange.getRequestHeaders();
            Endpoint endpoint = endpoints.get(path.substring(1));
            if (endpoint == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            JsonObject envelope = new JsonObject();
            try {
                String text = new String(request, StandardCharsets.UTF_8);
                JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                User user = usersByToken.get(String.valueOf(exchange.getRequestHeaders().getFirst("Access-Token")));
                if (user == null && !open.get(path.substring(1))) {
                    throw new ApiError(4000, "登录已过期，请重新登录");
                }
                Object data = endpoint.answer(body, user);
                envelope.addProperty("errCode", 0);
                envelope.addProperty("errDescription", "success");
                envelope.add("data", gson.toJsonTree(data));
            } catch (ApiError e) {
                envelope.addProperty("errCode", e.code);
                envelope.addProperty("errDescription", e.getMessage());
            }
            send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The OSS bucket and its CDN: a PUT signed with an issued key stores the object, GET serves it. */
    private void handleObject(HttpExchange exchange, String path, byte[] request) throws IOException {
        if ("PUT".equals(exchange.getRequestMethod())) {
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String keyId = auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.indexOf(':')) : "";
            // Only the key id before the colon in the Authorization header is looked up here, and
            // the signature after it is never checked, whereas OSS recomputes the signature from
            // the key secret and rejects a PUT whose signature does not match; here any PUT that
            // carries an issued key id is stored.
            if (!ossKeys.containsKey(keyId)) {
                send(exchange, 403, "application/xml", "<Error><Code>InvalidAccessKeyId</Code></Error>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            objects.put(path, request);
            exchange.getResponseHeaders().add("ETag", "\"" + md5(request) + "\"");
            exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
            send(exchange, 200, "application/xml", new byte[0]);
        } else {
            byte[] object = objects.get(path);
            send(exchange, object == null ? 404 : 200, "application/octet-stream", object == null ? new byte[0] : object);
        }
    }

    void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        StormBackend backend = new StormBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("StormTool backend stand-in on " + backend.baseUrl());
    }
}
