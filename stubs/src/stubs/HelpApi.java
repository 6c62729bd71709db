/*
 * Stand-in for the help API that the help component calls (com.melvinia.beacon.internal.data.remote
 * .BeaconUiApiService): a small HTTP server on this machine. Any beacon id gets the same config, with
 * Docs and messaging on and chat off, three agents, the suggested articles and links, the articles
 * themselves and search over them; article ratings are kept in memory by install id, and an
 * article says whether that install has rated it.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HelpApi {

    private final HttpServer server;
    /** The articles by id: name, url, preview and text. */
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    /** Ratings: install id and article id to whether it helped, in the order given. */
    public final Map<String, Boolean> feedback = new LinkedHashMap<>();

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
    public HelpApi(int port) throws IOException {
        article("door-wont-close", "My door won't close", "Check the sensor's alignment and the path under the door.",
                "<p>If the door stops or reverses, check the path under it and the sensor's alignment.</p>"
                        + "<p>See <a href=\"https://help.belvetia.example/article/wifi-tips\">Wi-Fi tips</a> or the "
                        + "<a href=\"https://www.example.com/manual\">manual</a>.</p>");
        article("wifi-tips", "Wi-Fi tips", "Keep the controller within reach of your router.",
                "<p>Keep the controller within reach of your router, on the 2.4 GHz band.</p>");
        article("add-a-user", "Share a door", "Invite others to open your doors.",
                "<p>Open the door's settings, then Users, and invite them by email.</p>");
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

    public static void main(String[] args) throws IOException {
        System.out.println("Help API stand-in at " + new HelpApi(args.length > 0 ? Integer.parseInt(args[0]) : 8093).url());
    }

    private void article(String id, String name, String preview, String text) {
        JsonObject article = new JsonObject();
        article.addProperty("id", id);
        article.addProperty("name", name);
        article.addProperty("url", "https://help.belvetia.example/article/" + id);
        article.addProperty("preview", preview);
        article.addProperty("text", text);
        articles.put(id, article);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] path = exchange.getRequestURI().getPath().split("/");
        Object reply;
        synchronized (this) {
            reply = answer(exchange.getRequestMethod(), path, query, body);
        }
        byte[] bytes = reply instanceof Integer ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply instanceof Integer ? (Integer) reply : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A reply: a JSON body, or a status with no body. Paths are /v1/beacons/{beaconId}/... */
    private Object answer(String method, String[] path, Map<String, String> query, String body) {
        if (path.length < 4 || !path[2].equals("beacons")) return 404;
        String beaconId = path[3];
        String route = method + " " + String.join("/", List.of(path).subList(4, path.length));
        switch (route) {
            case "GET ": return config(beaconId);
            case "GET agents": return items(agent("Alice Ford", "AF"), agent("Ben Stone", "BS"), agent("Cora Irving", "CI"));
            case "GET suggestions": return suggestions();
            case "GET conversations/count": return JsonParser.parseString("{\"count\":0}");
            case "POST customer": return JsonParser.parseString("{\"status\":\"UPDATED\"}");
            case "GET search": return search(query.getOrDefault("query", ""));
            default:
        }
        if (path.length >= 6 && path[4].equals("articles") && articles.containsKey(path[5])) {
            if (method.equals("GET") && path.length == 6) return details(path[5], query.get("sessionId"));
            if (method.equals("POST") && path.length == 7 && path[6].equals("feedback")) {
                feedback.put(query.get("installId") + "/" + path[5],
                        JsonParser.parseString(body).getAsJsonObject().get("helpful").getAsBoolean());
                return 204;
            }
        }
        return 404;
    }

    private JsonObject config(String beaconId) {
        return JsonParser.parseString("{\"id\":\"" + beaconId + "\",\"companyName\":\"Belvetia\","
                + "\"display\":{\"color\":\"#32a8d9\",\"focusMode\":\"NEUTRAL\"},\"docsEnabled\":true,\"messagingEnabled\":true,"
                + "\"messaging\":{\"authType\":\"basic\",\"chatEnabled\":false,\"contactForm\":{\"showName\":true,"
                + "\"showSubject\":true,\"allowAttachments\":true,\"customFieldsEnabled\":false}},"
                + "\"docsConfig\":{\"baseDocsUrl\":\"https://help.belvetia.example/\"},\"labels\":{}}").getAsJsonObject();
    }

    private JsonObject agent(String name, String initials) {
        JsonObject agent = new JsonObject();
        agent.addProperty("name", name);
        agent.addProperty("initials", initials);
        return agent;
    }

    private JsonObject items(JsonObject... items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        JsonObject reply = new JsonObject();
        reply.add("items", array);
        return reply;
    }

    private JsonObject suggestions() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject article : articles.values()) {
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("type", "article");
            JsonObject fields = article.deepCopy();
            fields.remove("text");
            suggestion.add("suggestion", fields);
            items.add(suggestion);
        }
        items.add(JsonParser.parseString("{\"type\":\"link\",\"suggestion\":{\"text\":\"Belvetia's website\","
                + "\"url\":\"https://www.belvetia.example/\"}}").getAsJsonObject());
        return items(items.toArray(new JsonObject[0]));
    }

    private JsonObject search(String words) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject article : articles.values()) {
            if (article.toString().toLowerCase().contains(words.toLowerCase())) {
                JsonObject hit = article.deepCopy();
                hit.remove("text");
                hits.add(hit);
            }
        }
        return items(hits.toArray(new JsonObject[0]));
    }

    /** The article with the others as related ones, and whether this install has rated it. */
    private JsonObject details(String id, String installId) {
        JsonObject details = articles.get(id).deepCopy();
        JsonArray related = new JsonArray();
        for (JsonObject other : articles.values()) {
            if (!other.get("id").getAsString().equals(id)) {
                JsonObject link = other.deepCopy();
                link.remove("text");
                related.add(link);
            }
        }
        details.add("related", related);
        details.addProperty("deviceHasLeftFeedback", feedback.containsKey(installId + "/" + id));
        return details;
    }
}
