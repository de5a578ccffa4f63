/*
 * Stand-in for the app's own server (not rebuilt): an in-memory HTTP server on the JDK's
 * com.sun.net.httpserver, seeded from stubs/server/seed.json. Each module's endpoints live in a
 * *Routes class beside this one and do the real work on the seeded data.
 */
package com.norrovel.dating.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** One endpoint: answers a request with an object sent as JSON, or HTML text. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A refusal: the status and the message the app shows. */
    public static class ApiError extends RuntimeException {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        final String token;

        Request(String method, String path, String token) {
            this.method = method;
            this.path = path;
            this.token = token;
        }

        public String param(String name) {
            String value = params.get(name);
            if (value == null) throw new ApiError(400, "Missing " + name);
            return value;
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null ? fallback : value;
        }

        /** The signed-in user, or a 401. */
        public JSONObject user() {
            String id = token == null ? null : tokens.get(token);
            if (id == null) throw new ApiError(401, "Please sign in again.");
            return userById(id);
        }
    }

    private static ApiServer running;

    public JSONObject db;
    public final String baseUrl;
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    /** Chat accounts set since the seed, put back by reset; kept where each test's class loader finds them. */
    @SuppressWarnings("unchecked")
    private final Set<String> chatAccounts = (Set<String>) System.getProperties()
            .computeIfAbsent("norrovel.server.chatAccounts", key -> ConcurrentHashMap.newKeySet());
    private final HttpServer server;

    /** Starts the server on the port of the app's api_base_url, or returns the one running. */
    public static synchronized ApiServer start(String baseUrl) throws IOException {
        if (running != null) return running;
        Object previous = System.getProperties().get("norrovel.server.stop");
        if (previous instanceof Runnable) ((Runnable) previous).run();
        running = new ApiServer(baseUrl);
        System.getProperties().put("norrovel.server.stop", new Runnable() {
            @Override
            public void run() {
                running.server.stop(0);
            }
        });
        return running;
    }

    private ApiServer(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        reset();
        SettingsRoutes.register(this);
        ProfileRoutes.register(this);
        MomentsRoutes.register(this);
        PaymentRoutes.register(this);
        MessageRoutes.register(this);
        route("GET", "files", new Route() {
            @Override
            public Object handle(Request request) {
                return files.get(request.param("name"));
            }
        });
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(baseUrl).getPort()), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Reloads the seed, forgetting every change and sign-in, also the seed users' chat passwords. */
    public synchronized ApiServer reset() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            db = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        for (String username : new ArrayList<>(chatAccounts)) {
            for (Object user : table("users")) {
                if (username.equals(((JSONObject) user).getString("username"))) chatAccount(username, ((JSONObject) user).getString("password"));
            }
        }
        chatAccounts.clear();
        tokens.clear();
        files.clear();
        return this;
    }

    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    public JSONArray table(String name) {
        JSONArray table = db.getJSONArray(name);
        if (table == null) db.put(name, table = new JSONArray());
        return table;
    }

    public JSONObject userById(String id) {
        for (Object user : table("users")) {
            if (id.equals(((JSONObject) user).getString("usr_id"))) return (JSONObject) user;
        }
        throw new ApiError(404, "This member is no longer available.");
    }

    public JSONObject userByName(String username) {
        for (Object user : table("users")) {
            if (username.equals(((JSONObject) user).getString("username"))) return (JSONObject) user;
        }
        throw new ApiError(404, "This member is no longer available.");
    }

    public String signIn(JSONObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("usr_id"));
        return token;
    }

    /**
     * Keeps the chat server (Prosody of stubs/xmpp, as its start script registers the seed) in step
     * with a member's account: registers <username>__<xmpp_web_name>, or sets its password.
     */
    public void chatAccount(String username, String password) throws IOException {
        prosodyctl("register", username, password);
    }

    /** Removes a member's chat account, as after a rename; reset registers a seed user's again. */
    public void dropChatAccount(String username) throws IOException {
        prosodyctl("deluser", username, null);
    }

    private void prosodyctl(String command, String username, String password) throws IOException {
        String config = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")), StandardCharsets.UTF_8);
        String user = username + "__" + configValue(config, "xmpp_web_name"), host = configValue(config, "xmpp_service_name");
        ProcessBuilder prosodyctl = new ProcessBuilder("prosodyctl", "--config", "stubs/xmpp/prosody.cfg.lua", command);
        prosodyctl.command().addAll(password == null ? Arrays.asList(user + "@" + host) : Arrays.asList(user, host, password));
        prosodyctl.environment().put("NORROVEL_XMPP_DIR", Paths.get("stubs/xmpp").toAbsolutePath().toString());
        try {
            if (prosodyctl.inheritIO().start().waitFor() != 0) throw new IOException("prosodyctl " + command + " failed");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        chatAccounts.add(username);
    }

    private static String configValue(String config, String name) {
        Matcher value = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]*)<").matcher(config);
        if (!value.find()) throw new IllegalStateException("No " + name + " in config.xml");
        return value.group(1);
    }

    /** Keeps the bytes and returns the URL that serves them back. */
    public String store(byte[] bytes) {
        String name = UUID.randomUUID() + ".jpg";
        files.put(name, bytes);
        return baseUrl + "files?name=" + name;
    }

    public static JSONObject ok() {
        return new JSONObject();
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().replaceAll("^/+|/+$", "");
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders().getFirst("token"));
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            parseQuery(uri.getRawQuery(), request.params);
            byte[] input = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(input, contentType.substring(contentType.indexOf("boundary=") + 9), request);
            } else {
                parseQuery(new String(input, StandardCharsets.UTF_8), request.params);
            }
            Route route = routes.get(request.method + " " + path);
            if (route == null) throw new ApiError(404, "No such endpoint: " + path);
            Object answer;
            synchronized (this) {
                answer = route.handle(request);
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "image/jpeg";
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            JSONObject error = new JSONObject();
            error.put("errmsg", e.getMessage());
            body = error.toJSONString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = ("{\"errmsg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body: file parts go to files, the others to params. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
