/*
 * Stand-in for the cloud API that io.belvetia.service.GarageioService calls: a small HTTP server on
 * this machine. It keeps accounts, their devices, doors and events in memory, seeded from
 * stubs/seed.json, and answers from them in the reply shapes that the app's response classes read
 * (always HTTP 200 with a JSON body; success false and a message for a refused request).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudApi {

    private final HttpServer server;
    private final JsonArray accounts;
    /** Authentication token to the user id it was issued to. */
    private final Map<String, String> tokens = new HashMap<>();
    /** The email addresses that asked for a password reset, in order. */
    private final List<String> passwordResets = new ArrayList<>();

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
    public CloudApi(int port) throws IOException {
        try (Reader seed = new FileReader("stubs/seed.json", StandardCharsets.UTF_8)) {
            accounts = new JsonParser().parse(seed).getAsJsonObject().getAsJsonArray("accounts");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    public static void main(String[] args) throws IOException {
        CloudApi api = new CloudApi(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Cloud API stand-in at " + api.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JsonObject reply;
        synchronized (this) {
            reply = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), params);
        }
        reply.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String request, Map<String, String> p) {
        if (request.equals("POST /v3/Auth")) {
            return auth(p.get("email_address"), p.get("password"));
        }
        if (request.equals("POST /v3/ForgotPassword")) {
            return forgotPassword(p.get("email_address"));
        }
        JsonObject account = signedIn(p.get("user_id"), p.get("auth_token"));
        if (account == null) {
            JsonObject reply = reply(false, "Invalid authentication token.");
            reply.addProperty("code", 401);
            return reply;
        }
        switch (request) {
            case "GET /v3/Sync":
                JsonObject data = new JsonObject();
                data.add("devices", account.get("devices"));
                return reply(true, "", data);
            default:
                return reply(false, "Unknown request " + request);
        }
    }

    private JsonObject auth(String email, String password) {
        JsonObject account = account(email);
        if (account == null || !account.get("password").getAsString().equals(password)) {
            return reply(false, "The email address or password is incorrect.", new JsonArray());
        }
        String token = UUID.randomUUID().toString();
        String userId = account.get("userid").getAsString();
        tokens.put(token, userId);
        JsonObject payload = new JsonObject();
        payload.addProperty("authentication_token", token);
        JsonArray data = new JsonArray();
        data.add(payload);
        JsonObject reply = reply(true, "Logged in.", data);
        reply.addProperty("userid", userId);
        return reply;
    }

    /** Records the request; the email that would carry the link is not sent from here. */
    private JsonObject forgotPassword(String email) {
        if (account(email) == null) {
            return reply(false, "There is no account with that email address.");
        }
        passwordResets.add(email);
        return reply(true, "A link to reset your password has been sent to " + email + ".");
    }

    private JsonObject account(String email) {
        for (JsonElement account : accounts) {
            if (account.getAsJsonObject().get("email_address").getAsString().equalsIgnoreCase(email)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account whose user id and token match a token issued by Auth, else null. */
    private JsonObject signedIn(String userId, String token) {
        if (userId == null || !userId.equals(tokens.get(token))) {
            return null;
        }
        for (JsonElement account : accounts) {
            if (account.getAsJsonObject().get("userid").getAsString().equals(userId)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject reply(boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject reply(boolean success, String message, JsonElement data) {
        JsonObject reply = reply(success, message);
        reply.add("data", data);
        return reply;
    }

    /** Decodes a query string or a form-encoded body. */
    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
