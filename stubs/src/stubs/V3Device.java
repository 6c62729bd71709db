/*
 * Stand-in for a v3 controller's local API, which the app reaches on the controller's own Wi-Fi
 * access point (Constants.V3Device.DEVICE_URL): a small HTTP server on this machine. It answers its
 * id (GET device), the networks it sees (GET netlist, in the controller's text format) and takes a
 * network's credentials (POST provisioning, answered 204). Once provisioned with a network that it
 * sees, it joins it and calls home to the cloud API stand-in, which then verifies it. While it is
 * still starting, it answers an empty id and has no network list yet (503).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class V3Device {

    private final HttpServer server;
    private final CloudApi cloud;
    private final String id;
    /** The networks the controller sees: the security digit (0 open, 1 WEP, 2 WPA) and the name. */
    public final List<String> networks = new ArrayList<>();
    /** How long the controller takes from its credentials to calling home. */
    public volatile long joinMillis = 2_000;
    /** True while the controller is still starting. */
    public volatile boolean starting;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();

    /** Starts the controller's API on 127.0.0.1 at the given port. */
    public V3Device(int port, String id, CloudApi cloud) throws IOException {
        this.id = id;
        this.cloud = cloud;
        networks.add("2HomeNet");
        networks.add("0Guest");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        radio.shutdownNow();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        switch (request) {
            case "GET /device":
                send(exchange, 200, "{\"deviceid\":\"" + (starting ? "" : id) + "\"}");
                break;
            case "GET /netlist":
                if (starting) {
                    send(exchange, 503, "Starting");
                    break;
                }
                send(exchange, 200, String.join("</@ADGssid@>", networks) + "</@ADGssid@>X");
                break;
            case "POST /provisioning":
                String ssid = null;
                for (String pair : body.split("&")) {
                    if (pair.startsWith("wifi_ssid=")) {
                        ssid = URLDecoder.decode(pair.substring("wifi_ssid=".length()), StandardCharsets.UTF_8);
                    }
                }
                boolean seen = false;
                for (String network : networks) {
                    seen |= network.substring(1).equals(ssid);
                }
                if (!seen) {
                    send(exchange, 400, "");
                    break;
                }
                String network = ssid;
                radio.schedule(() -> cloud.connect(id, network), joinMillis, TimeUnit.MILLISECONDS);
                send(exchange, 204, null);
                break;
            default:
                send(exchange, 404, "");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
