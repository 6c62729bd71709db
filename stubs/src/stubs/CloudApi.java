/*
 * Stand-in for the cloud API that io.belvetia.service.GarageioService calls: a small HTTP server on
 * this machine. It keeps accounts, their devices, doors and events in memory, seeded from
 * stubs/seed.json, and answers from them in the reply shapes that the app's response classes read
 * (always HTTP 200 with a JSON body; success false and a message for a refused request). It plays
 * the controllers too: a door told to move reports its new state after it has travelled, and the
 * state changes and failures that controllers report go out as pushes to the tag "g_" and the user
 * id, to the devices subscribed to it.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Each HTTP request is answered under this object's lock, and every public method that reads or
 * changes the in-memory data is synchronized too. So test code, the scheduled door moves and the
 * server's request threads never change the JSON trees at the same time.
 */
public class CloudApi {

    private final HttpServer server;
    /**
     * The seeded account objects. Sign-in, registration, settings and password changes all read
     * and write these same objects, so changes last only as long as this server runs.
     */
    private final JsonArray accounts;
    /** Every controller, with its owner's user id and, on each door, the users it is shared with. */
    private final JsonArray devices;
    /** The firmware that controllers are brought up to. */
    private static final String FIRMWARE = "1.2.0";
    /** Authentication token to the user id it was issued to. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Authentication token to the time it expires, in milliseconds. */
    private final Map<String, Long> expiries = new HashMap<>();
    /** The door events that controllers reported, oldest first. */
    private final JsonArray events = new JsonArray();
    /** Push subscriptions: tag to the devices that receive its pushes. */
    private final Map<String, List<Consumer<JsonObject>>> subscriptions = new HashMap<>();
    /**
     * One thread runs the scheduled door moves, so two moves that fall due together run one after
     * the other, in order of their due time.
     */
    private final ScheduledExecutorService controllers = Executors.newSingleThreadScheduledExecutor();
    /** How long a door takes to open or close before its controller reports the new state. */
    public volatile long doorTravelMillis = 12_000;
    /** Each door's alert and auto-close settings, by door id, made on first use. */
    private final Map<String, JsonObject> doorSettings = new HashMap<>();
    /** Invitations to addresses with no account yet: id, email_address and door_id. */
    private final JsonArray invites;
    /**
     * The highest invitation id handed out so far. The next invitation takes this plus one, so
     * seeded ids are never reused.
     */
    private int lastInvite;
    /** The email addresses that asked for a password reset, in order. */
    private final List<String> passwordResets = new ArrayList<>();

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
    public CloudApi(int port) throws IOException {
        // The seed path is relative to the working directory, so the server has to be started from
        // the directory that holds stubs/seed.json.
        try (Reader seed = new FileReader("stubs/seed.json", StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(seed).getAsJsonObject();
            // The arrays are taken from the parsed tree itself, not copied. Every change made
            // while serving lives in memory only, and the seed file is never written back.
            accounts = data.getAsJsonArray("accounts");
            devices = data.getAsJsonArray("devices");
            invites = data.getAsJsonArray("invites");
            // With no seeded invitations the count starts at 5000, so the first new invitation
            // gets the id "5001".
            lastInvite = invites.asList().stream().mapToInt(invite -> invite.getAsJsonObject().get("id").getAsInt()).max().orElse(5000);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A single context catches every path. Routing happens in answer(), by the method and path
        // joined with a space, such as "POST /v3/Toggle".
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        // shutdownNow drops door moves that are still waiting, so a door that was told to move but
        // has not arrived keeps its old state.
        controllers.shutdownNow();
    }

    public synchronized String doorState(String doorId) {
        // Reads the live door object, so the state changes only when the scheduled moveDoor runs,
        // about doorTravelMillis after a toggle.
        return door(doorId).get("state").getAsString();
    }

    /** The state that the last toggle of the door asked for, or null. */
    public synchronized String lastToggle(String doorId) {
        String state = null;
        // Events are kept oldest first, so the last match wins. That is the most recent toggle
        // request for the door, whether or not its controller answered.
        for (JsonElement event : events) {
            if (event.getAsJsonObject().get("door_id").getAsString().equals(doorId)) {
                state = event.getAsJsonObject().get("door_state").getAsString();
            }
        }
        return state;
    }

    /** Sends the pushes for this tag to the device from now on. */
    public synchronized void subscribe(String tag, Consumer<JsonObject> device) {
        // A tag may have several devices, and each subscribe adds one more. Subscribing the same
        // device twice makes it receive each push twice.
        subscriptions.computeIfAbsent(tag, t -> new ArrayList<>()).add(device);
    }

    /** A controller reports that its door now stands in this state, as after the wall button. */
    public synchronized void moveDoor(String doorId, String state) {
        JsonObject door = door(doorId);
        // This writes the stored door object, so later syncs and doorState see the new state.
        door.addProperty("state", state);
        // Stored as Unix seconds in a string, the same form used for last_toggled in addDoor.
        door.addProperty("last_toggled", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject data = new JsonObject();
        data.addProperty("door_id", doorId);
        data.addProperty("door_state", state);
        // The title joins the door name and the lowercased state. A door named "Main" moving to
        // "OPEN" gives "Main is open".
        push(doorId, door.get("name").getAsString() + " is " + state.toLowerCase(), data);
    }

    /** A controller reports a failure of its door, such as "OBSTRUCTION DETECTED". */
    public synchronized void reportFailure(String doorId, String failure) {
        // Unlike moveDoor, the data carries only the door id and no door_state, and the stored
        // door is left unchanged.
        JsonObject data = new JsonObject();
        data.addProperty("door_id", doorId);
        push(doorId, failure, data);
    }

    /** Pushes to the door's owner and the users it is shared with. */
    private void push(String doorId, String title, JsonObject data) {
        JsonObject push = new JsonObject();
        push.addProperty("title", title);
        push.addProperty("body", door(doorId).get("name").getAsString());
        push.add("data", data);
        // The owner is listed first and the shared users after, in the order they were added to
        // shared_with.
        List<String> users = new ArrayList<>();
        users.add(device(doorId).get("owner").getAsString());
        door(doorId).getAsJsonArray("shared_with").forEach(user -> users.add(user.getAsString()));
        for (String user : users) {
            // Tags take the form "g_" plus the user id. A user with no subscription gets nothing.
            // Each device's accept is called on the current thread while this object's lock is
            // held.
            subscriptions.getOrDefault("g_" + user, new ArrayList<>()).forEach(device -> device.accept(push));
        }
    }

    public synchronized List<String> passwordResets() {
        // A copy, so callers can read it while requests keep adding to the list.
        return new ArrayList<>(passwordResets);
    }

    public static void main(String[] args) throws IOException {
        CloudApi api = new CloudApi(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Cloud API stand-in at " + api.url());
        System.out.println("BlinkUp cloud stand-in at " + new BlinkUpCloud(8092, api).url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Query parameters are read first and form-body parameters after, so a body value replaces
        // a query value with the same name.
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JsonObject reply;
        // Only the routing and data access run under the lock. Reading the body and writing the
        // reply happen outside it.
        synchronized (this) {
            reply = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), params);
        }
        // Every reply gets a timestamp in Unix seconds, whichever branch built it.
        reply.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The status is 200 even for refusals and failed sign-ins. Clients have to read success,
        // and for some failures code, from the JSON body.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String request, Map<String, String> p) {
        // These four requests need no sign-in and are checked before the token test below.
        if (request.equals("POST /v3/Auth")) {
            return auth(p.get("email_address"), p.get("password"));
        }
        if (request.equals("POST /v3/ForgotPassword")) {
            return forgotPassword(p.get("email_address"));
        }
        if (request.equals("POST /v3/RegisterUser")) {
            return registerUser(p);
        }
        if (request.equals("POST /v4/RegistrationVerification")) {
            JsonObject device = deviceByCode(p.getOrDefault("id", ""));
            // The check passes only when validate is "device" and the controller is known by its
            // code and active. Until connect() has run for that code, verification fails.
            if (!"device".equals(p.get("validate")) || device == null || !device.get("active").getAsBoolean()) {
                return reply(false, "The controller has not called home yet.");
            }
            JsonObject reply = reply(true, "The controller is on line.");
            reply.addProperty("code", 200);
            return reply;
        }
        // Some requests name the user and token as requesting_user_id and
        // requesting_user_auth_token. These lines copy them to the usual names unless those are
        // already given.
        p.putIfAbsent("user_id", p.get("requesting_user_id"));
        p.putIfAbsent("auth_token", p.get("requesting_user_auth_token"));
        // Failed sign-in answers with success false and code 401 inside the body, not as the HTTP
        // status.
        JsonObject account = signedIn(p.get("user_id"), p.get("auth_token"));
        if (account == null) {
            JsonObject reply = reply(false, "Invalid authentication token.");
            reply.addProperty("code", 401);
            return reply;
        }
        String userId = account.get("userid").getAsString();
        switch (request) {
            case "GET /v3/Sync":
                JsonObject data = new JsonObject();
                data.add("devices", devicesOf(userId));
                return reply(true, "", data);
            case "POST /v3/Toggle":
                return toggle(account, p.get("door_id"), p.get("door_state"), p.get("channel"));
            case "GET /v3/UserSettings":
                JsonArray settings = new JsonArray();
                settings.add(account.get("settings"));
                return reply(true, "", settings);
            case "POST /v3/UserSettings":
                JsonObject saved = account.getAsJsonObject("settings");
                // This flag is written on every save: a request that leaves it out turns the alert
                // off, because parseBoolean of null is false.
                saved.addProperty("door_open_alert_notification_enabled", Boolean.parseBoolean(p.get("door_open_alert_notification_enabled")));
                // The other three settings change only when the request carries them.
                for (String key : new String[] {"door_open_alert_notification_tone", "time_zone", "pin_code"}) {
                    if (p.containsKey(key)) {
                        saved.addProperty(key, p.get(key));
                    }
                }
                return reply(true, "Settings saved.");
            case "POST /v3/UpdatePassword":
                // The current password is checked before the new ones. A wrong current password is
                // reported even when the new pair would not match either.
                if (!account.get("password").getAsString().equals(p.get("current_password"))) {
                    return reply(false, "The current password is incorrect.");
                }
                // An empty or missing new password counts as not matching, so it can never be set.
                if (p.getOrDefault("new_password", "").isEmpty() || !p.get("new_password").equals(p.get("confirm_new_password"))) {
                    return reply(false, "The new passwords don't match.");
                }
                account.addProperty("password", p.get("new_password"));
                return reply(true, "Your password was changed.");
            case "POST /v3/RegisterBlackbox":
                return registerBlackbox(userId, p.get("device_code"));
            case "POST /v3/AddDoor":
                return addDoor(userId, p);
            case "POST /v3/DeviceSettings":
                return deviceSettings(userId, p);
            case "GET /v3/DeviceSettings":
            // DeviceSettings, DeviceStatus and UpdateDoor all need a controller the user owns,
            // found by its code in device_id. ownedDevice branches on the request to tell them
            // apart.
            case "GET /v3/DeviceStatus":
            case "POST /v3/UpdateDoor":
                return ownedDevice(request, userId, p);
            case "GET /v3/ToggleHistory":
                return history(userId, p.get("door_id"), p.get("start_date"), p.get("end_date"));
            case "GET /v4/DoorSettings":
            case "POST /v4/DoorSettings":
                // GET reads the settings and POST saves them. Shared users may do both, not only
                // the owner.
                return doorSettings(userId, p, request.startsWith("POST"));
            default:
                // Any request not matched above is treated as an owner-only door request. Unknown
                // paths end there as a refusal naming the request.
                return ownersRequest(request, userId, p);
        }
    }

    /**
     * A controller that has joined a network calls home: the cloud knows it from now on, by its
     * code, until a user registers it.
     */
    public synchronized void connect(String blackboxCode, String ssid) {
        // A controller calling home for the first time gets a new record. Its id is its code, it
        // has no owner and no doors, and registered is false until registerBlackbox claims it.
        if (deviceByCode(blackboxCode) == null) {
            JsonObject device = new JsonObject();
            device.addProperty("id", blackboxCode);
            device.addProperty("blackbox_code", blackboxCode);
            device.addProperty("owner", "");
            device.addProperty("active", true);
            device.addProperty("registered", false);
            device.addProperty("number_of_entities_controlled", 0);
            device.addProperty("firmware_version", "1.0.0");
            // A controller that has just joined sits near its router.
            device.addProperty("rssi", "-50 dBm");
            device.addProperty("last_contact", String.valueOf(System.currentTimeMillis() / 1000));
            device.add("doors", new JsonArray());
            devices.add(device);
        }
        // This runs for new and known controllers alike. A null network name is stored as an empty
        // string, and a controller that was off line is marked on line again.
        deviceByCode(blackboxCode).addProperty("ssid", ssid == null ? "" : ssid);
        deviceByCode(blackboxCode).addProperty("active", true);
    }

    private JsonObject deviceByCode(String blackboxCode) {
        for (JsonElement device : devices) {
            // Codes are compared exactly, including case.
            if (device.getAsJsonObject().get("blackbox_code").getAsString().equals(blackboxCode)) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    /** Creates an account; the invitations to its address become shared doors. */
    private JsonObject registerUser(Map<String, String> p) {
        // Blank or missing fields are rejected first, then the address form, then duplicate
        // accounts, then the password confirmation.
        for (String key : new String[] {"first_name", "last_name", "email_address", "password"}) {
            if (p.getOrDefault(key, "").trim().isEmpty()) {
                return reply(false, "Please fill in every field.");
            }
        }
        String email = p.get("email_address");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply(false, "Please enter a valid email address.");
        }
        if (account(email) != null) {
            return reply(false, "An account with that email address already exists.");
        }
        if (!p.get("password").equals(p.get("password_confirm"))) {
            return reply(false, "The passwords don't match.");
        }
        JsonObject account = new JsonObject();
        // User ids are counted from the number of accounts. With three accounts the new one gets
        // "1004".
        account.addProperty("userid", String.valueOf(1000 + accounts.size() + 1));
        for (String key : new String[] {"email_address", "password", "first_name", "last_name"}) {
            account.addProperty(key, p.get(key));
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("door_open_alert_notification_enabled", true);
        settings.addProperty("door_open_alert_notification_tone", "door_open_2");
        settings.addProperty("time_zone", "America/New_York");
        settings.addProperty("pin_code", "");
        account.add("settings", settings);
        accounts.add(account);
        // The loop walks a copy of the invitations so that removing a matched one does not disturb
        // it. Matching ignores case, and each matched door gains the new user in shared_with.
        for (JsonElement invite : invites.asList().toArray(new JsonElement[0])) {
            if (invite.getAsJsonObject().get("email_address").getAsString().equalsIgnoreCase(email)) {
                door(invite.getAsJsonObject().get("door_id").getAsString()).getAsJsonArray("shared_with").add(account.get("userid"));
                invites.remove(invite);
            }
        }
        JsonObject user = new JsonObject();
        user.add("id", account.get("userid"));
        for (String key : new String[] {"email_address", "first_name", "last_name"}) {
            user.add(key, account.get(key));
        }
        JsonArray data = new JsonArray();
        data.add(user);
        // The user is returned with its id under "id", not "userid", inside a one-element data
        // array.
        return reply(true, "Your account was created.", data);
    }

    /** The controller with this code, on line and not yet registered, joins the user's account. */
    private JsonObject registerBlackbox(String userId, String code) {
        JsonObject device = deviceByCode(code);
        // A controller is refused when it is unknown or already owned by someone else. Registering
        // one the user already owns succeeds again.
        if (device == null || !device.get("owner").getAsString().isEmpty() && !device.get("owner").getAsString().equals(userId)) {
            return reply(false, "No controller with the code " + code + " is on line.");
        }
        device.addProperty("owner", userId);
        device.addProperty("registered", true);
        JsonArray data = new JsonArray();
        data.add(device);
        return reply(true, "The controller was registered.", data);
    }

    /**
     * Saves the controller's door-open alert delay. A controller whose firmware is behind updates
     * itself as it takes its settings.
     */
    private JsonObject deviceSettings(String userId, Map<String, String> p) {
        JsonObject device = deviceByCode(p.getOrDefault("device_id", ""));
        if (device == null || !device.get("owner").getAsString().equals(userId)) {
            return reply(false, "The controller was not found.");
        }
        // The delay must be an integer string, because Integer.parseInt is applied to it.
        device.addProperty("time_before_door_open_alert", Integer.parseInt(p.get("time_before_door_open_alert")));
        // Any version other than FIRMWARE counts as behind. The stored version jumps straight to
        // FIRMWARE, and the message says an update is running.
        if (!FIRMWARE.equals(device.get("firmware_version").getAsString())) {
            device.addProperty("firmware_version", FIRMWARE);
            return reply(true, "Settings saved. The device is updating to firmware " + FIRMWARE + ".");
        }
        return reply(true, "Settings saved.");
    }

    /** A controller's settings and status, and the sensor of one of its doors. */
    private JsonObject ownedDevice(String request, String userId, Map<String, String> p) {
        JsonObject device = deviceByCode(p.getOrDefault("device_id", ""));
        if (device == null || !device.get("owner").getAsString().equals(userId)) {
            return reply(false, "The controller was not found.");
        }
        JsonObject data = new JsonObject();
        data.add("device_id", device.get("id"));
        if (request.equals("GET /v3/DeviceSettings")) {
            data.add("time_before_door_open_alert", device.get("time_before_door_open_alert"));
            // The settings count as pushed to the controller when it is on line. The time of its
            // last contact is reported as the time they were pushed.
            data.addProperty("pushed_to_blackbox", device.get("active").getAsBoolean());
            data.add("last_pushed_to_blackbox", device.get("last_contact"));
        } else if (request.equals("GET /v3/DeviceStatus")) {
            if (!device.get("active").getAsBoolean()) {
                return reply(false, "The controller is off line.");
            }
            data.addProperty("connected", true);
            data.addProperty("suspended", false);
            data.add("ssid", device.get("ssid"));
            data.add("rssi", device.get("rssi"));
            data.add("firmware_version", device.get("firmware_version"));
        } else {
            JsonObject door = door(p.get("door_id"));
            // The door must belong to this same controller, which is checked by comparing the
            // stored objects, not their codes. A door id from another controller is refused even
            // if the user owns that controller too.
            if (door == null || device(p.get("door_id")) != device) {
                return reply(false, "The door was not found.");
            }
            door.addProperty("bluetooth_sensor", Boolean.parseBoolean(p.get("bluetooth_sensor")));
            door.addProperty("bluetooth_sensor_mac_address", p.get("bluetooth_sensor_mac_address"));
            // Attaching a sensor sets its battery to full, and so does detaching one.
            door.addProperty("bluetooth_sensor_battery_level", 100);
            return reply(true, "The door's sensor was updated.");
        }
        JsonArray list = new JsonArray();
        list.add(data);
        return reply(true, "", list);
    }

    private JsonObject addDoor(String userId, Map<String, String> p) {
        JsonObject device = deviceByCode(p.get("device_id"));
        if (device == null || !device.get("owner").getAsString().equals(userId)) {
            return reply(false, "The controller was not found.");
        }
        for (JsonElement door : device.getAsJsonArray("doors")) {
            // Positions are compared as strings with each door's entity_number. The number stored
            // as 2 matches a position given as "2".
            if (door.getAsJsonObject().get("entity_number").getAsString().equals(p.get("position"))) {
                return reply(false, "The door number selected is already in use.");
            }
        }
        if (p.getOrDefault("name", "").trim().isEmpty()) {
            return reply(false, "The door needs a name.");
        }
        JsonObject door = new JsonObject();
        // Door ids come from the number of doors on all controllers together. With four doors in
        // all, the new door gets "3104".
        door.addProperty("id", String.valueOf(3100 + devices.asList().stream().mapToInt(d -> d.getAsJsonObject().getAsJsonArray("doors").size()).sum()));
        door.addProperty("name", p.get("name"));
        door.addProperty("state", "CLOSED");
        door.addProperty("sensor", true);
        door.addProperty("light", false);
        door.addProperty("active", true);
        door.addProperty("entity_number", Integer.parseInt(p.get("position")));
        door.addProperty("last_toggled", String.valueOf(System.currentTimeMillis() / 1000));
        door.addProperty("bluetooth_sensor", Boolean.parseBoolean(p.get("bluetooth_sensor")));
        // A door added with a Bluetooth sensor starts with a full battery, and one without starts
        // at zero.
        door.addProperty("bluetooth_sensor_battery_level", Boolean.parseBoolean(p.get("bluetooth_sensor")) ? 100 : 0);
        door.addProperty("bluetooth_sensor_mac_address", p.get("bluetooth_sensor_mac_address"));
        door.add("shared_with", new JsonArray());
        device.getAsJsonArray("doors").add(door);
        device.addProperty("number_of_entities_controlled", device.getAsJsonArray("doors").size());
        return reply(true, "The door was added.");
    }

    /** The requests that only the owner of the door may make. */
    private JsonObject ownersRequest(String request, String userId, Map<String, String> p) {
        String doorId = p.get("door_id");
        // Removal and invitation requests may name the door in array-style keys. Any such key
        // replaces door_id, and when several are given, HashMap order decides which one wins.
        for (String key : p.keySet()) {
            if (key.startsWith("doors_to_remove[") || key.startsWith("invited_to[")) {
                doorId = p.get(key);
            }
        }
        if (request.equals("POST /v3/RevokePendingDoorInvite")) {
            // The revoke request names an invitation, not a door. The door comes from the matching
            // invitation, and with no match it stays null, so door(null) below refuses the
            // request.
            doorId = null;
            for (JsonElement invite : invites) {
                if (invite.getAsJsonObject().get("id").getAsString().equals(p.get("invite_id"))) {
                    doorId = invite.getAsJsonObject().get("door_id").getAsString();
                }
            }
        }
        JsonObject door = door(doorId);
        // Only the controller's owner may go on. Shared users get the same "not found" reply as
        // for a missing door.
        if (door == null || !device(doorId).get("owner").getAsString().equals(userId)) {
            return reply(false, "The door was not found.");
        }
        switch (request) {
            case "POST /v3/UpdateDoorName":
                if (p.getOrDefault("door_name", "").trim().isEmpty()) {
                    return reply(false, "The door needs a name.");
                }
                door.addProperty("name", p.get("door_name"));
                return reply(true, "The door was renamed.");
            case "GET /v3/UsersHavingAccessToDoor":
                JsonArray users = new JsonArray();
                for (JsonElement id : door.getAsJsonArray("shared_with")) {
                    JsonObject account = accountById(id.getAsString());
                    JsonObject user = new JsonObject();
                    user.addProperty("id", id.getAsString());
                    for (String key : new String[] {"email_address", "first_name", "last_name"}) {
                        user.add(key, account.get(key));
                    }
                    user.addProperty("access_level", "Shared");
                    users.add(user);
                }
                // Pending invitations follow the shared accounts. Each is a copy carrying its id,
                // address and door, with empty names, and without the access_level that the
                // accounts get.
                for (JsonElement invite : invites) {
                    if (invite.getAsJsonObject().get("door_id").getAsString().equals(doorId)) {
                        JsonObject user = invite.getAsJsonObject().deepCopy();
                        user.addProperty("first_name", "");
                        user.addProperty("last_name", "");
                        users.add(user);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("users", users);
                return reply(true, "", data);
            case "POST /v3/RemoveUserFromDoor":
                // The removal compares by JSON value, so the user id string has to match a stored
                // id exactly.
                if (!door.getAsJsonArray("shared_with").remove(new JsonPrimitive(p.get("user_id_to_remove")))) {
                    return reply(false, "That user has no access to the door.");
                }
                return reply(true, "The user was removed.");
            case "POST /v3/RevokePendingDoorInvite":
                invites.remove(invites.asList().stream()
                        .filter(invite -> invite.getAsJsonObject().get("id").getAsString().equals(p.get("invite_id"))).findFirst().get());
                return reply(true, "The invitation was revoked.");
            case "POST /v3/InviteUser":
                return invite(device(doorId).get("owner").getAsString(), door, p.get("invited_email_address"));
            default:
                return reply(false, "Unknown request " + request);
        }
    }

    /**
     * Shares the door with the account that has this address at once, or keeps an invitation for an
     * address with no account yet.
     */
    private JsonObject invite(String ownerId, JsonObject door, String email) {
        // The same address pattern as registration: one "@" and a dot after it, and no spaces.
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply(false, "Please enter a valid email address.");
        }
        JsonObject account = account(email);
        String doorId = door.get("id").getAsString();
        boolean invited = invites.asList().stream().anyMatch(invite -> invite.getAsJsonObject().get("door_id").getAsString().equals(doorId)
                && invite.getAsJsonObject().get("email_address").getAsString().equalsIgnoreCase(email));
        // An invitation is refused for an address already invited to this door (ignoring case),
        // for the owner, and for an account that already shares the door.
        if (invited || account != null && (account.get("userid").getAsString().equals(ownerId)
                || door.getAsJsonArray("shared_with").contains(account.get("userid")))) {
            return reply(false, email + " already has access to this door.");
        }
        // An address that already has an account is shared the door at once; only unknown
        // addresses get a pending invitation.
        if (account != null) {
            door.getAsJsonArray("shared_with").add(account.get("userid"));
            return reply(true, "The door is shared with " + email + ".");
        }
        JsonObject invite = new JsonObject();
        invite.addProperty("id", String.valueOf(++lastInvite));
        invite.addProperty("email_address", email);
        invite.addProperty("door_id", doorId);
        invites.add(invite);
        return reply(true, "An invitation was sent to " + email + ".");
    }

    /** The door's events between the two days (yyyy-MM-dd, the time of day is not read), newest first. */
    private JsonObject history(String userId, String doorId, String start, String end) {
        if (!hasAccess(userId, doorId)) {
            return reply(false, "The door was not found.");
        }
        JsonArray list = new JsonArray();
        for (JsonElement event : events) {
            // Event times are Unix seconds, and dividing by 86400 gives the UTC day, so 90000
            // seconds is epoch day 1. The yyyy-MM-dd strings compare as text in date order, and
            // both ends of the range are included.
            String day = LocalDate.ofEpochDay(event.getAsJsonObject().get("toggle_date_time").getAsLong() / 86400).toString();
            if (event.getAsJsonObject().get("door_id").getAsString().equals(doorId)
                    && day.compareTo(start.substring(0, 10)) >= 0 && day.compareTo(end.substring(0, 10)) <= 0) {
                list.add(event);
            }
        }
        JsonArray newestFirst = new JsonArray();
        // Matches are gathered oldest first, because events is kept that way, and then reversed.
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("toggle_events", newestFirst);
        return reply(true, "", data);
    }

    /** Reads or saves a door's settings; every alert is on and auto-close is off until saved. */
    private JsonObject doorSettings(String userId, Map<String, String> p, boolean save) {
        String doorId = p.get("door_id");
        if (!hasAccess(userId, doorId)) {
            return reply(false, "The door was not found.");
        }
        // Settings are created on first use, whether the request reads or saves them, and are kept
        // per door id for as long as the server runs.
        JsonObject settings = doorSettings.computeIfAbsent(doorId, id -> {
            JsonObject initial = new JsonObject();
            for (String alert : new String[] {"opened", "closed", "shared_user_activation", "stopped", "partially_opened"}) {
                initial.addProperty("door_" + alert + "_notification_enabled", true);
            }
            initial.addProperty("door_toggle_notification_tone", "door_open_2");
            initial.addProperty("door_auto_close_enabled", false);
            initial.addProperty("door_auto_close_delay", 1);
            initial.addProperty("door_id", id);
            return initial;
        });
        if (!save) {
            JsonArray data = new JsonArray();
            data.add(settings);
            return reply(true, "", data);
        }
        // The app sends the shared-user flag without the door_ prefix, so it is copied to the
        // stored key's name before the loop.
        p.put("door_shared_user_activation_notification_enabled", p.get("shared_user_activation_notification_enabled"));
        // Only keys already present can be saved, and door_id is never overwritten. Each value
        // keeps its stored type: "5" for door_auto_close_delay becomes the number 5, and "true"
        // for a flag becomes a boolean.
        for (String key : settings.keySet()) {
            String value = p.get(key);
            if (value != null && !key.equals("door_id")) {
                JsonPrimitive old = settings.getAsJsonPrimitive(key);
                settings.add(key, old.isBoolean() ? new JsonPrimitive(Boolean.parseBoolean(value))
                        : old.isNumber() ? new JsonPrimitive(Integer.parseInt(value)) : new JsonPrimitive(value));
            }
        }
        return reply(true, "The door settings were saved.");
    }

    private boolean hasAccess(String userId, String doorId) {
        JsonObject door = door(doorId);
        // Access means owning the controller or being listed in the door's shared_with. An unknown
        // door gives false.
        return door != null && (device(doorId).get("owner").getAsString().equals(userId)
                || door.getAsJsonArray("shared_with").contains(new JsonPrimitive(userId)));
    }

    private JsonObject auth(String email, String password) {
        JsonObject account = account(email);
        if (account == null || !account.get("password").getAsString().equals(password)) {
            // A wrong password and an unknown address give the same message, and the data is an
            // empty array rather than no data.
            return reply(false, "The email address or password is incorrect.", new JsonArray());
        }
        String token = UUID.randomUUID().toString();
        String userId = account.get("userid").getAsString();
        // A token lasts one day. expiration_date is sent in seconds, while expiries keeps
        // milliseconds for signedIn.
        long expiry = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
        tokens.put(token, userId);
        expiries.put(token, expiry);
        JsonObject payload = new JsonObject();
        payload.addProperty("authentication_token", token);
        payload.addProperty("expiration_date", String.valueOf(expiry / 1000));
        JsonArray data = new JsonArray();
        data.add(payload);
        JsonObject reply = reply(true, "Logged in.", data);
        // The user id is sent at the top level of the reply, next to data.
        reply.addProperty("userid", userId);
        return reply;
    }

    /**
     * Tells the door's controller to move it: an offline controller doesn't answer; otherwise the
     * door reports its new state after it has travelled, and the request is recorded as an event.
     */
    private JsonObject toggle(JsonObject account, String doorId, String state, String channel) {
        JsonObject door = door(doorId);
        String userId = account.get("userid").getAsString();
        // The same owner-or-shared test as hasAccess, written out here because the account is
        // already at hand.
        if (door == null || !(device(doorId).get("owner").getAsString().equals(userId)
                || door.getAsJsonArray("shared_with").contains(new JsonPrimitive(userId)))) {
            return reply(false, "The door was not found.");
        }
        boolean online = device(doorId).get("active").getAsBoolean();
        JsonObject event = new JsonObject();
        event.addProperty("door_id", doorId);
        event.addProperty("door_state", state);
        event.addProperty("toggle_date_time", String.valueOf(System.currentTimeMillis() / 1000));
        event.addProperty("channel", channel);
        event.addProperty("door_name", door.get("name").getAsString());
        // The event is recorded before the on-line check, so a toggle the controller misses still
        // appears in the history, with was_success false.
        event.addProperty("was_success", online);
        JsonObject user = new JsonObject();
        for (String key : new String[] {"email_address", "first_name", "last_name"}) {
            user.add(key, account.get(key));
        }
        user.addProperty("id", userId);
        JsonArray users = new JsonArray();
        users.add(user);
        event.add("user", users);
        events.add(event);
        if (!online) {
            return reply(false, "Sorry, your controller didn't respond. Wait a few seconds and try again.");
        }
        // The stored door stays in its old state until moveDoor runs on the controllers thread,
        // which has to take this object's lock first.
        controllers.schedule(() -> moveDoor(doorId, state), doorTravelMillis, TimeUnit.MILLISECONDS);
        return reply(true, "The door is moving.");
    }

    /** The devices the user owns, and those with doors shared with the user (those doors alone). */
    private JsonArray devicesOf(String userId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : devices) {
            // Each controller is deep-copied, so user_relationship and the owner's names are
            // written only into the reply, never into the stored data.
            JsonObject device = element.getAsJsonObject().deepCopy();
            boolean owner = device.get("owner").getAsString().equals(userId);
            JsonArray doors = new JsonArray();
            for (JsonElement door : device.getAsJsonArray("doors")) {
                if (owner || door.getAsJsonObject().getAsJsonArray("shared_with").contains(new JsonPrimitive(userId))) {
                    door.getAsJsonObject().addProperty("user_relationship", owner ? "Owner" : "Shared");
                    doors.add(door);
                }
            }
            // A controller appears when the user owns it or has at least one door shared from it.
            // In the second case only the shared doors are listed.
            if (owner || doors.size() > 0) {
                JsonObject ownerAccount = accountById(device.get("owner").getAsString());
                device.add("owner_first_name", ownerAccount.get("first_name"));
                device.add("owner_last_name", ownerAccount.get("last_name"));
                device.add("doors", doors);
                list.add(device);
            }
        }
        return list;
    }

    private JsonObject device(String doorId) {
        // A linear search across all doors of all controllers. A null id matches none, so it gives
        // null.
        for (JsonElement device : devices) {
            for (JsonElement door : device.getAsJsonObject().getAsJsonArray("doors")) {
                if (door.getAsJsonObject().get("id").getAsString().equals(doorId)) {
                    return device.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject door(String doorId) {
        // Finds the controller first and then searches only its doors. An unknown id gives null.
        JsonObject device = device(doorId);
        if (device == null) {
            return null;
        }
        for (JsonElement door : device.getAsJsonArray("doors")) {
            if (door.getAsJsonObject().get("id").getAsString().equals(doorId)) {
                return door.getAsJsonObject();
            }
        }
        return null;
    }

    /** Records the request; the email that would carry the link is not sent from here. */
    private JsonObject forgotPassword(String email) {
        // Only the request is recorded, in passwordResets; no link or token is made.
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

    /** The account whose user id and token match an unexpired token issued by Auth, else null. */
    private JsonObject signedIn(String userId, String token) {
        // The expiry is read only after the token is known to belong to this user. An unknown
        // token fails the equality test first and never reaches the expiries lookup.
        if (userId == null || !userId.equals(tokens.get(token)) || expiries.get(token) < System.currentTimeMillis()) {
            return null;
        }
        return accountById(userId);
    }

    private JsonObject accountById(String userId) {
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
            // A pair without "=" gives its key an empty value. Keys and values are URL-decoded as
            // UTF-8, and a later pair with the same key replaces an earlier one.
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
