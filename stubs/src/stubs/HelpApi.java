/*
 * Stand-in for the help API that the help component calls (com.melvinia.beacon.internal.data.remote
 * .BeaconUiApiService): a small HTTP server on this machine. Any beacon id gets the same config, with
 * Docs and messaging on and chat off, three agents, the suggested articles and links, the articles
 * themselves and search over them; article ratings are kept in memory by install id, and an
 * article says whether that install has rated it. Conversations are kept in memory by the email
 * in the Authorization header, with their threads, uploaded attachments, replies and read marks;
 * owner@example.com starts with one conversation that has an unread reply with an attachment.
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
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HelpApi {

    private final HttpServer server;
    /** The articles by id: name, url, preview and text. */
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    /** Ratings: install id and article id to whether it helped, in the order given. */
    public final Map<String, Boolean> feedback = new LinkedHashMap<>();
    /** Conversations by id: email, subject and threads. */
    public final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    /** Uploaded attachments by id: file name and bytes. */
    public final Map<String, Object[]> attachments = new LinkedHashMap<>();
    /** Read marks: conversation id and thread id. */
    public final Set<String> read = new HashSet<>();
    private int nextId = 100;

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
        String seeded = conversation("owner@example.com", "Door stuck half way", "My door stops half way down.", new JsonArray());
        JsonArray manual = new JsonArray();
        manual.add(attachment("door-manual.pdf", "%PDF-1.4 Belvetia door manual".getBytes(StandardCharsets.ISO_8859_1)));
        thread(seeded, false, "Please check the sensors as the <a href=\"https://help.belvetia.example/article/door-wont-close\">article</a> shows; the manual is attached.", manual);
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
        byte[] sent = exchange.getRequestBody().readAllBytes();
        String body = new String(sent, StandardCharsets.UTF_8);
        String[] path = exchange.getRequestURI().getPath().split("/");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        email = auth == null ? "" : auth.replaceAll(".*Email=([^,]*).*", "$1");
        Object reply;
        synchronized (this) {
            reply = path.length == 5 && path[4].equals("attachments") ? new Created(upload(new String(sent, StandardCharsets.ISO_8859_1)))
                    : answer(exchange.getRequestMethod(), path, query, body);
        }
        if (reply instanceof Created) exchange.getResponseHeaders().set("Resource-Id", ((Created) reply).id);
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply : reply instanceof Integer || reply instanceof Created ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(reply instanceof Integer ? (Integer) reply : reply instanceof Created ? 201 : 200, bytes.length == 0 ? -1 : bytes.length);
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
            case "GET conversations/count": return JsonParser.parseString("{\"count\":" + mine().size() + "}");
            case "GET conversations": return conversationList();
            case "GET custom-fields": return JsonParser.parseString("{\"items\":[{\"id\":1,\"name\":\"Door model\",\"required\":false}]}");
            case "POST conversations": return newConversation(JsonParser.parseString(body).getAsJsonObject());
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
        JsonObject conversation = path.length >= 6 && path[4].equals("conversations") ? conversations.get(path[5]) : null;
        if (conversation == null || !conversation.get("email").getAsString().equals(email)) return 404;
        String tail = method + " " + String.join("/", List.of(path).subList(6, path.length));
        if (tail.equals("GET ")) return conversation;
        if (tail.equals("GET threads")) return threads(path[5]);
        if (tail.equals("POST subscribe")) return 200;
        if (tail.equals("POST reply")) {
            JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
            thread(path[5], true, reply.get("message").getAsString(), attachmentsOf(reply));
            return 201;
        }
        if (method.equals("PUT") && path.length == 9 && path[6].equals("threads") && path[8].equals("read")) {
            read.add(path[5] + "/" + path[7]);
            return 204;
        }
        if (method.equals("GET") && path.length == 8 && path[6].equals("attachments") && attachments.containsKey(path[7])) {
            return attachments.get(path[7])[1];
        }
        return 404;
    }

    /** The email of the request being answered. */
    private String email = "";

    private record Created(String id) { }

    private List<JsonObject> mine() {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject conversation : conversations.values()) {
            if (conversation.get("email").getAsString().equals(email)) mine.add(conversation);
        }
        return mine;
    }

    private String conversation(String email, String subject, String message, JsonArray files) {
        String id = String.valueOf(nextId++);
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", id);
        conversation.addProperty("email", email);
        conversation.addProperty("subject", subject);
        conversation.add("threads", new JsonArray());
        conversations.put(id, conversation);
        thread(id, true, message, files);
        return id;
    }

    /** A thread of the user's own (owner) or a reply from the team, unread until marked. */
    public void thread(String conversationId, boolean owner, String body, JsonArray files) {
        JsonObject thread = new JsonObject();
        thread.addProperty("id", String.valueOf(nextId++));
        thread.addProperty("body", body);
        thread.addProperty("createdAt", java.time.Instant.now().toString());
        thread.addProperty("isOwner", owner);
        if (!owner) thread.add("agent", agent("Alice Ford", "AF"));
        thread.add("attachments", files);
        conversations.get(conversationId).getAsJsonArray("threads").add(thread);
        if (owner) read.add(conversationId + "/" + thread.get("id").getAsString());
    }

    private JsonObject attachment(String filename, byte[] bytes) {
        String id = String.valueOf(nextId++);
        attachments.put(id, new Object[] {filename, bytes});
        JsonObject attachment = new JsonObject();
        attachment.addProperty("id", id);
        attachment.addProperty("filename", filename);
        return attachment;
    }

    private JsonArray attachmentsOf(JsonObject message) {
        JsonArray files = new JsonArray();
        for (var id : message.getAsJsonArray("attachments")) {
            files.add(JsonParser.parseString("{\"id\":\"" + id.getAsString() + "\",\"filename\":\""
                    + attachments.get(id.getAsString())[0] + "\"}"));
        }
        return files;
    }

    /** The one file of a multipart upload, kept by a new id. */
    private String upload(String multipart) {
        String boundary = multipart.substring(0, multipart.indexOf("\r\n"));
        String filename = multipart.replaceAll("(?s).*?filename=\"([^\"]*)\".*", "$1");
        int start = multipart.indexOf("\r\n\r\n") + 4;
        byte[] bytes = multipart.substring(start, multipart.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
        return attachment(filename, bytes).get("id").getAsString();
    }

    private Created newConversation(JsonObject form) {
        String from = email.isEmpty() ? form.get("email").getAsString() : email;
        return new Created(conversation(from, form.get("subject").getAsString(), form.get("message").getAsString(), attachmentsOf(form)));
    }

    private JsonObject conversationList() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject conversation : mine()) {
            JsonArray threads = conversation.getAsJsonArray("threads");
            JsonObject preview = new JsonObject();
            preview.addProperty("id", conversation.get("id").getAsString());
            preview.addProperty("subject", conversation.get("subject").getAsString());
            preview.addProperty("preview", threads.get(threads.size() - 1).getAsJsonObject().get("body").getAsString());
            preview.addProperty("threadCount", threads.size());
            items.add(preview);
        }
        JsonObject reply = items(items.toArray(new JsonObject[0]));
        reply.add("paging", JsonParser.parseString("{\"hasMore\":false}"));
        return reply;
    }

    private JsonObject threads(String conversationId) {
        JsonArray threads = conversations.get(conversationId).getAsJsonArray("threads").deepCopy();
        for (var thread : threads) {
            JsonObject t = thread.getAsJsonObject();
            t.addProperty("isRead", read.contains(conversationId + "/" + t.get("id").getAsString()));
        }
        JsonObject reply = new JsonObject();
        reply.add("items", threads);
        return reply;
    }

    private JsonObject config(String beaconId) {
        return JsonParser.parseString("{\"id\":\"" + beaconId + "\",\"companyName\":\"Belvetia\","
                + "\"display\":{\"color\":\"#32a8d9\",\"focusMode\":\"NEUTRAL\"},\"docsEnabled\":true,\"messagingEnabled\":true,"
                + "\"messaging\":{\"authType\":\"basic\",\"chatEnabled\":false,\"contactForm\":{\"showName\":true,"
                + "\"showSubject\":true,\"allowAttachments\":true,\"customFieldsEnabled\":true}},"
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
