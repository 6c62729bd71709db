/*
 * Stand-in for the BlinkUp cloud that com.drarevel.blinkup.ImpController calls: a small HTTP server
 * on this machine. It issues enrol tokens in plans and answers their status, keeping them in
 * memory. It plays the controller in front of the flashing screen too: once a token is issued, that
 * controller (if one is set) reads the flash, joins the network, claims the token with its id and
 * calls home to the cloud API stand-in. A token that nobody claims expires.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BlinkUpCloud {

    private final HttpServer server;
    private final CloudApi cloud;
    /** Token id to its state: token_id, plan_id, created_at, and once claimed claimed_at and device_id. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final ScheduledExecutorService devices = Executors.newSingleThreadScheduledExecutor();
    /** The id of the controller in front of the screen, or null when no controller reads the flash. */
    public volatile String controller;
    /** How long the controller takes from the flash to claiming the token. */
    public volatile long claimMillis = 2_000;
    /** How long a token stays unclaimed before it expires. */
    public volatile long tokenLifetimeMillis = 60_000;

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
    public BlinkUpCloud(int port, CloudApi cloud) throws IOException {
        this.cloud = cloud;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/enrollment/tokens", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        devices.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply;
        synchronized (this) {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                status = 401;
                reply = new JsonObject();
            } else if (exchange.getRequestMethod().equals("POST")) {
                reply = issue(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                reply = status(path.substring(path.lastIndexOf('/') + 1));
                status = reply == null ? 404 : 200;
            }
        }
        byte[] body = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A new token, in the plan asked for or in a new one. */
    private JsonObject issue(String request) {
        JsonObject body = new JsonParser().parse(request.isEmpty() ? "{}" : request).getAsJsonObject();
        JsonObject token = new JsonObject();
        token.addProperty("token_id", UUID.randomUUID().toString());
        token.addProperty("plan_id", body.has("plan_id") ? body.get("plan_id").getAsString() : UUID.randomUUID().toString());
        token.addProperty("created_at", String.valueOf(System.currentTimeMillis()));
        tokens.put(token.get("token_id").getAsString(), token);
        String reader = controller;
        if (reader != null) {
            devices.schedule(() -> claim(token.get("token_id").getAsString(), reader), claimMillis, TimeUnit.MILLISECONDS);
        }
        JsonObject reply = new JsonObject();
        reply.add("token_id", token.get("token_id"));
        reply.add("plan_id", token.get("plan_id"));
        return reply;
    }

    /** The controller claims the token it read and calls home. */
    private synchronized void claim(String tokenId, String deviceId) {
        JsonObject token = tokens.get(tokenId);
        token.addProperty("claimed_at", String.valueOf(System.currentTimeMillis()));
        token.addProperty("device_id", deviceId);
        token.addProperty("agent_url", url() + "agents/" + deviceId);
        cloud.connect(deviceId, null);
    }

    private JsonObject status(String tokenId) {
        JsonObject token = tokens.get(tokenId);
        if (token == null) {
            return null;
        }
        JsonObject status = token.deepCopy();
        if (token.has("device_id")) {
            status.addProperty("status", "claimed");
        } else if (System.currentTimeMillis() - token.get("created_at").getAsLong() > tokenLifetimeMillis) {
            status.addProperty("status", "error");
            JsonObject error = new JsonObject();
            error.addProperty("code", "TokenExpired");
            error.addProperty("message", "The token expired before a device claimed it.");
            status.add("error", error);
        } else {
            status.addProperty("status", "unclaimed");
        }
        return status;
    }
}
