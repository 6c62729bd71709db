/*
 * Stand-in for the help API that the help component calls (com.melvinia.beacon.internal.data.remote
 * .BeaconUiApiService, and the chat's ChatApiService): a small HTTP server on this machine. Any beacon
 * id gets the same config, with Docs, messaging and chat on, three agents, the suggested articles and links, the articles
 * themselves and search over them; article ratings are kept in memory by install id, and an
 * article says whether that install has rated it. Conversations are kept in memory by the email
 * in the Authorization header, with their threads, uploaded attachments, replies and read marks;
 * owner@example.com starts with one conversation that has an unread reply with an attachment.
 * Live chats are kept in memory too, by the chat session token that an install is given
 * (chat/token): a chat's events (the customer's messages and attachments, and the agent's
 * replies), its assigned agent, whether the agent or the customer is typing, and its end. The
 * agent is played through /desk/chats/... (and the same public methods): assign an agent, reply
 * with text or a file, type, and end the chat (by the agent, or for inactivity). Push tokens and
 * conversation subscriptions are kept by install id; the agent's replies and a chat's end are
 * pushed to the device the chat was started on, and the team's replies to a conversation
 * (teamReplies) to its subscribers, through the push delivery given to pushTo.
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
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class HelpApi {

    private HttpServer server;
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
    /** The agents: name, initials and chat user id. */
    private static final String[][] AGENTS = {{"Alice Ford", "AF", "201"}, {"Ben Stone", "BS", "202"}, {"Cora Irving", "CI", "203"}};
    /** Chat session tokens by install id, in the order given. */
    public final Map<String, String> chatTokens = new LinkedHashMap<>();
    /** Chats by id, in the order started: beacon id, token, subject, customer, agent, typing, end and events. */
    public final Map<String, JsonObject> chats = new LinkedHashMap<>();
    /** Push tokens by install id, as registered. */
    public final Map<String, String> pushTokens = new HashMap<>();
    /** The installs subscribed to each conversation's replies. */
    public final Map<String, Set<String>> subscribers = new HashMap<>();
    /** Where pushes go: each has the device's token, a title, a body and the data the app reads. */
    private Consumer<JsonObject> pushes = push -> { };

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

    /** Serves again on the same port after stop(), with the state it had: as a server back after an outage. */
    public void restart() throws IOException {
        int port = server.getAddress().getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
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
            Object chat = path.length > 1 && path[1].equals("desk") ? desk(exchange.getRequestMethod(), path, sent)
                    : path.length >= 5 && path[2].equals("beacons") && path[4].startsWith("chat") ? chat(exchange.getRequestMethod(), path, query, sent, auth)
                    : null;
            reply = chat != null ? chat
                    : path.length == 5 && path[4].equals("attachments") ? new Created(upload(new String(sent, StandardCharsets.ISO_8859_1)))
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
            case "GET agents": return items(agent(AGENTS[0][0], AGENTS[0][1]), agent(AGENTS[1][0], AGENTS[1][1]), agent(AGENTS[2][0], AGENTS[2][1]));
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
        if (method.equals("POST") && path.length == 7 && path[4].equals("devices") && path[6].equals("push")) {
            pushTokens.put(path[5], JsonParser.parseString(body).getAsJsonObject().get("token").getAsString());
            return 200;
        }
        JsonObject conversation = path.length >= 6 && path[4].equals("conversations") ? conversations.get(path[5]) : null;
        if (conversation == null || !conversation.get("email").getAsString().equals(email)) return 404;
        String tail = method + " " + String.join("/", List.of(path).subList(6, path.length));
        if (tail.equals("GET ")) return conversation;
        if (tail.equals("GET threads")) return threads(path[5]);
        if (tail.equals("POST subscribe")) {
            subscribers.computeIfAbsent(path[5], id -> new HashSet<>()).add(JsonParser.parseString(body).getAsJsonObject().get("installId").getAsString());
            return 200;
        }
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
        Object[] file = filePart(multipart);
        return attachment((String) file[0], (byte[]) file[1]).get("id").getAsString();
    }

    /** The file name and bytes of the one file of a multipart body. */
    private static Object[] filePart(String multipart) {
        String boundary = multipart.substring(0, multipart.indexOf("\r\n"));
        String filename = multipart.replaceAll("(?s).*?filename=\"([^\"]*)\".*", "$1");
        int start = multipart.indexOf("\r\n\r\n") + 4;
        byte[] bytes = multipart.substring(start, multipart.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
        return new Object[] {filename, bytes};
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
                + "\"messaging\":{\"authType\":\"basic\",\"chatEnabled\":true,\"contactForm\":{\"showName\":true,"
                + "\"showSubject\":true,\"allowAttachments\":true,\"customFieldsEnabled\":true},"
                + "\"chat\":{\"ratingsEnabled\":true,\"emailTranscriptEnabled\":true}},"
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

    private static JsonObject items(JsonArray array) {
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
    // Live chat: the customer's side, under /v1/beacons/{beaconId}/chat... with "Bearer <token>".

    /** A chat route's reply, or null for a route that is not the chat's. "chat" is the token's latest chat. */
    private Object chat(String method, String[] path, Map<String, String> query, byte[] sent, String auth) {
        String beaconId = path[3];
        String route = method + " " + String.join("/", List.of(path).subList(4, path.length));
        if (route.equals("GET chat/token")) {
            String installId = query.getOrDefault("installId", "");
            if (installId.isEmpty()) return 400;
            JsonObject token = new JsonObject();
            token.addProperty("token", chatTokens.computeIfAbsent(installId, id -> "chat-" + UUID.randomUUID()));
            return token;
        }
        if (method.equals("GET") && path.length == 8 && path[4].equals("chats") && path[6].equals("attachments")) {
            JsonObject chat = chats.get(path[5]);
            return chat != null && chat.getAsJsonArray("files").contains(new com.google.gson.JsonPrimitive(path[7])) ? attachments.get(path[7])[1] : 404;
        }
        if (!route.equals("POST chats") && !path[4].equals("chat") || path.length == 7 && path[5].equals("token")) return null;
        String token = auth == null || !auth.startsWith("Bearer ") ? "" : auth.substring("Bearer ".length());
        if (!chatTokens.containsValue(token)) return 401;
        if (route.equals("POST chats")) return startChat(beaconId, token, JsonParser.parseString(new String(sent, StandardCharsets.UTF_8)).getAsJsonObject());
        JsonObject chat = null;
        for (JsonObject c : chats.values()) if (c.get("token").getAsString().equals(token)) chat = c;
        if (chat == null) return 404;
        switch (route) {
            case "GET chat": return envelope(chat);
            case "GET chat/events": return items(chat.getAsJsonArray("events"));
            case "POST chat/events": return customerMessage(chat, JsonParser.parseString(new String(sent, StandardCharsets.UTF_8)).getAsJsonObject());
            case "POST chat/attachments":
                if (chat.has("endReason")) return 409;
                Object[] file = filePart(new String(sent, StandardCharsets.ISO_8859_1));
                return chatEvent(chat, String.valueOf(nextId++), "message", "", chat.getAsJsonObject("customer"), chatFile(chat, (String) file[0], (byte[]) file[1]));
            case "POST chat/closed":
                chat.addProperty("beaconClosed", true);
                return 204;
            case "POST chat/typing":
                chat.addProperty("customerTyping", JsonParser.parseString(new String(sent, StandardCharsets.UTF_8)).getAsJsonObject().get("typing").getAsBoolean());
                return 204;
            case "POST chat/end":
                if (!chat.has("endReason")) end(chat, "customer");
                return envelope(chat);
            default:
        }
        if (method.equals("GET") && path.length == 7 && path[5].equals("events")) {
            for (var event : chat.getAsJsonArray("events")) {
                if (event.getAsJsonObject().get("id").getAsString().equals(path[6])) return event;
            }
            return 404;
        }
        return 404;
    }

    private JsonObject startChat(String beaconId, String token, JsonObject form) {
        String id = form.has("id") && !form.get("id").getAsString().isEmpty() ? form.get("id").getAsString() : String.valueOf(nextId++);
        if (chats.containsKey(id)) return envelope(chats.get(id));
        String email = form.has("email") ? form.get("email").getAsString() : "";
        String name = form.has("name") && !form.get("name").isJsonNull() && !form.get("name").getAsString().isBlank() ? form.get("name").getAsString() : email;
        JsonObject chat = new JsonObject();
        chat.addProperty("id", id);
        chat.addProperty("beaconId", beaconId);
        chat.addProperty("token", token);
        chat.addProperty("subject", form.has("subject") ? form.get("subject").getAsString() : "");
        chat.addProperty("email", email);
        chat.add("customer", user(1000 + List.copyOf(chatTokens.values()).indexOf(token), "customer", name));
        chat.addProperty("agentTyping", false);
        chat.addProperty("customerTyping", false);
        chat.addProperty("beaconClosed", false);
        chat.addProperty("createdAt", java.time.Instant.now().toString());
        for (String key : new String[] {"deviceId", "timeline", "sessionAttributes"}) if (form.has(key)) chat.add(key, form.get(key));
        chat.add("events", new JsonArray());
        chat.add("files", new JsonArray());
        chats.put(id, chat);
        return envelope(chat);
    }

    /** The customer's message under the id it was sent with; sent again, the same event comes back. */
    private Object customerMessage(JsonObject chat, JsonObject message) {
        if (!message.has("id") || message.get("id").getAsString().isEmpty()) return 400;
        for (var event : chat.getAsJsonArray("events")) {
            if (event.getAsJsonObject().get("id").getAsString().equals(message.get("id").getAsString())) return event;
        }
        if (chat.has("endReason")) return 409;
        String text = message.has("body") && !message.get("body").isJsonNull() ? message.get("body").getAsString() : "";
        return chatEvent(chat, message.get("id").getAsString(), "message", text, chat.getAsJsonObject("customer"), new JsonArray());
    }

    /** What the customer's app is told of a chat. */
    private static JsonObject envelope(JsonObject chat) {
        JsonObject envelope = new JsonObject();
        for (String key : new String[] {"id", "subject", "customer", "assignedAgent", "agentTyping", "endReason", "createdAt"}) {
            if (chat.has(key)) envelope.add(key, chat.get(key));
        }
        return envelope;
    }

    private static JsonObject user(long id, String authorType, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("authorType", authorType);
        user.addProperty("displayName", name);
        StringBuilder initials = new StringBuilder();
        for (String word : name.split("[\\s@.]+")) if (!word.isEmpty() && initials.length() < 2) initials.append(Character.toUpperCase(word.charAt(0)));
        user.addProperty("initials", initials.toString());
        return user;
    }

    private JsonObject chatEvent(JsonObject chat, String id, String type, String body, JsonObject user, JsonArray files) {
        JsonObject event = new JsonObject();
        event.addProperty("id", id);
        event.addProperty("type", type);
        event.addProperty("body", body);
        if (user != null) event.add("user", user);
        event.add("attachments", files);
        event.add("unfurledMedia", new JsonArray());
        event.addProperty("createdAt", java.time.Instant.now().toString());
        chat.getAsJsonArray("events").add(event);
        return event;
    }

    /** A file of the chat, served back for download at its url (an image is its own thumbnail). */
    private JsonArray chatFile(JsonObject chat, String filename, byte[] bytes) {
        String id = attachment(filename, bytes).get("id").getAsString();
        chat.getAsJsonArray("files").add(id);
        String type = URLConnection.guessContentTypeFromName(filename);
        String url = url() + "v1/beacons/" + chat.get("beaconId").getAsString() + "/chats/" + chat.get("id").getAsString() + "/attachments/" + id;
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("name", filename);
        file.addProperty("url", url);
        file.addProperty("size", bytes.length);
        file.addProperty("type", type == null ? "application/octet-stream" : type);
        JsonObject thumbnail = new JsonObject();
        if (type != null && type.startsWith("image/")) thumbnail.addProperty("url", url);
        file.add("thumbnail", thumbnail);
        JsonArray files = new JsonArray();
        files.add(file);
        return files;
    }

    /** Ends the chat (reason customer, agent or inactivity); the app writes its own line item for it. */
    private void end(JsonObject chat, String reason) {
        chat.addProperty("endReason", reason);
        chat.addProperty("agentTyping", false);
        if (reason.equals("agent")) chatPush(chat, "chatEnded", "The chat has ended.");
        if (reason.equals("inactivity")) chatPush(chat, "inactivity", "The chat was closed as nobody wrote for a while.");
    }

    /** Sends pushes to the given push delivery from now on. */
    public synchronized void pushTo(Consumer<JsonObject> delivery) {
        pushes = delivery;
    }

    /** What the reader gives of the records, read under the lock the server thread writes them under. */
    public synchronized <T> T locked(Supplier<T> reader) {
        return reader.get();
    }

    private void push(String token, String title, String body, Map<String, String> data) {
        if (token == null || token.isEmpty()) return;
        JsonObject push = new JsonObject();
        push.addProperty("token", token);
        push.addProperty("title", title);
        push.addProperty("body", body);
        JsonObject fields = new JsonObject();
        data.forEach(fields::addProperty);
        push.add("data", fields);
        pushes.accept(push);
    }

    /** A chat's push to the device it was started on. */
    private void chatPush(JsonObject chat, String type, String body) {
        JsonObject agent = chat.getAsJsonObject("assignedAgent");
        String agentName = agent == null ? "" : agent.get("displayName").getAsString();
        String token = chat.has("deviceId") ? chat.get("deviceId").getAsString() : "";
        push(token, agentName, body, Map.of("beacon", "chat", "type", type, "chatId", chat.get("id").getAsString(), "body", body, "agentName", agentName));
    }

    /** A reply from the team (Alice Ford) to a conversation, pushed to the installs subscribed to it. */
    public synchronized void teamReplies(String conversationId, String text) {
        thread(conversationId, false, text, new JsonArray());
        String subject = conversations.get(conversationId).get("subject").getAsString();
        for (String installId : subscribers.getOrDefault(conversationId, Set.of())) {
            push(pushTokens.get(installId), subject, text, Map.of("beacon", "conversation", "conversationId", conversationId,
                    "title", subject, "body", text, "agentName", "Alice Ford"));
        }
    }

    // Live chat: the agent's side, under /desk/chats, and the same as public methods for tests.

    /** A desk route's reply: GET chats, chats/latest, chats/{id}; POST chats/{id}/assign, replies, typing, end. */
    private Object desk(String method, String[] path, byte[] sent) {
        if (path.length < 3 || !path[2].equals("chats")) return 404;
        if (method.equals("GET") && path.length == 3) {
            JsonArray all = new JsonArray();
            for (JsonObject chat : chats.values()) all.add(deskView(chat));
            return items(all);
        }
        String chatId = path.length > 3 && path[3].equals("latest") ? latestChatId() : path.length > 3 ? path[3] : null;
        JsonObject chat = chatId == null ? null : chats.get(chatId);
        if (chat == null) return 404;
        if (method.equals("GET") && path.length == 4) return deskView(chat);
        if (!method.equals("POST") || path.length != 5) return 404;
        String text = new String(sent, StandardCharsets.UTF_8);
        if (path[4].equals("replies") && text.startsWith("--")) {
            Object[] file = filePart(new String(sent, StandardCharsets.ISO_8859_1));
            return agentFile(chat, (String) file[0], (byte[]) file[1]);
        }
        JsonObject form = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        switch (path[4]) {
            case "assign": return assign(chat, form.has("agent") ? form.get("agent").getAsString() : AGENTS[0][0]);
            case "replies": return form.has("text") ? agentText(chat, form.get("text").getAsString()) : 400;
            case "typing": return typing(chat, !form.has("typing") || form.get("typing").getAsBoolean());
            case "end": return endBy(chat, form.has("reason") ? form.get("reason").getAsString() : "agent");
            default: return 404;
        }
    }

    private static JsonObject deskView(JsonObject chat) {
        JsonObject view = envelope(chat);
        for (String key : new String[] {"email", "customerTyping", "beaconClosed", "events"}) view.add(key, chat.get(key).deepCopy());
        return view;
    }

    private Object assign(JsonObject chat, String agentName) {
        if (chat.has("endReason")) return 409;
        for (String[] agent : AGENTS) {
            if (agent[0].equals(agentName)) {
                chat.add("assignedAgent", user(Long.parseLong(agent[2]), "agent", agent[0]));
                chat.addProperty("agentTyping", false);
                return envelope(chat);
            }
        }
        return 404;
    }

    private Object agentText(JsonObject chat, String text) {
        if (chat.has("endReason") || !chat.has("assignedAgent")) return 409;
        chat.addProperty("agentTyping", false);
        chatPush(chat, "agentReply", text);
        return chatEvent(chat, String.valueOf(nextId++), "message", text, chat.getAsJsonObject("assignedAgent"), new JsonArray());
    }

    private Object agentFile(JsonObject chat, String filename, byte[] bytes) {
        if (chat.has("endReason") || !chat.has("assignedAgent")) return 409;
        chat.addProperty("agentTyping", false);
        chatPush(chat, "agentReply", filename);
        return chatEvent(chat, String.valueOf(nextId++), "message", "", chat.getAsJsonObject("assignedAgent"), chatFile(chat, filename, bytes));
    }

    private Object typing(JsonObject chat, boolean typing) {
        if (chat.has("endReason") || !chat.has("assignedAgent")) return 409;
        chat.addProperty("agentTyping", typing);
        return envelope(chat);
    }

    private Object endBy(JsonObject chat, String reason) {
        if (!reason.equals("agent") && !reason.equals("inactivity")) return 400;
        if (chat.has("endReason") || reason.equals("agent") && !chat.has("assignedAgent")) return 409;
        end(chat, reason);
        return envelope(chat);
    }

    /** The id of the chat started last, or null when none was. */
    public synchronized String latestChatId() {
        String latest = null;
        for (String id : chats.keySet()) latest = id;
        return latest;
    }

    /** The chat as the desk sees it: its envelope, the customer's email, whether the customer is typing, whether the app was closed, and its events. */
    public synchronized JsonObject deskChat(String chatId) {
        return deskView(found(chats.get(chatId)));
    }

    /** Assigns the agent of that name (Alice Ford, Ben Stone or Cora Irving) to the chat. */
    public synchronized void assignAgent(String chatId, String agentName) {
        found(assign(found(chats.get(chatId)), agentName));
    }

    /** The assigned agent's text reply; it stops the agent typing. */
    public synchronized JsonObject agentReplies(String chatId, String text) {
        return found(agentText(found(chats.get(chatId)), text));
    }

    /** The assigned agent's reply with a file (an image by its name, e.g. "photo.png"). */
    public synchronized JsonObject agentSendsAttachment(String chatId, String filename, byte[] bytes) {
        return found(agentFile(found(chats.get(chatId)), filename, bytes));
    }

    /** Sets the assigned agent typing, or not. */
    public synchronized void agentTyping(String chatId, boolean typing) {
        found(typing(found(chats.get(chatId)), typing));
    }

    /** The assigned agent ends the chat. */
    public synchronized void agentEndsChat(String chatId) {
        found(endBy(found(chats.get(chatId)), "agent"));
    }

    /** The chat is closed for inactivity. */
    public synchronized void endForInactivity(String chatId) {
        found(endBy(found(chats.get(chatId)), "inactivity"));
    }

    /** The reply, or an IllegalStateException for a status: no such chat or agent (404), not now (409). */
    private static JsonObject found(Object reply) {
        if (reply == null) throw new IllegalStateException("404: no such chat");
        if (reply instanceof Integer) throw new IllegalStateException(reply + ": " + (((Integer) reply) == 409 ? "the chat has ended or has no agent" : "not found"));
        return (JsonObject) reply;
    }
}
