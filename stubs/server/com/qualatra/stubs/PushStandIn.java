/*
 * Stands in for the push servers of the push client library (com.qualatra.android.push):
 *  - the push HTTP API, http://api.pushservice.example/push/mqtt/{ctrl}/{act} (HttpClient, PushApi): a small
 *    server on the JDK's com.sun.net.httpserver that keeps devices, tags and message statuses in memory;
 *  - the MQTT broker, tcp://broker.example (PushManager): moquette run in-process.
 * Both listen on 127.0.0.1 on ephemeral ports; start() points the app at them through the system properties
 * push.server (host:port/push) and push.broker (tcp://host:port).
 */
package com.qualatra.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class PushStandIn {
    // codes as the client's PushConstants names them
    private static final int OK = 200;
    private static final int PARAM_EMPTY = 2001;
    private static final int DATA_NOT_EXIST = 3000;
    private static final int DATA_ALREADY_EXIST = 3001;

    private HttpServer http;
    private Server broker;
    private String serverSetting;
    private String brokerSetting;

    /** apiKey + "/" + clientId -> device fields */
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    /** apiKey -> tagName -> device ids that carry it */
    private final Map<String, Map<String, Set<String>>> tags = new HashMap<>();
    /** messageId -> statuses reported, in order */
    private final Map<String, List<String>> statuses = new HashMap<>();
    /** MQTT client id -> topic filters it subscribed */
    private final Map<String, Set<String>> subscriptions = new HashMap<>();

    private PushStandIn() {
    }

    public static PushStandIn start() throws Exception {
        PushStandIn standIn = new PushStandIn();
        standIn.startHttp();
        try {
            standIn.startBroker();
        } catch (Exception e) {
            standIn.http.stop(0);
            throw e;
        }
        return standIn;
    }

    public void stop() {
        http.stop(0);
        broker.stopServer();
        if (serverSetting.equals(System.getProperty("push.server"))) {
            System.clearProperty("push.server");
        }
        if (brokerSetting.equals(System.getProperty("push.broker"))) {
            System.clearProperty("push.broker");
        }
    }

    /** The fields the API holds for a device (a copy), or null when it holds none. */
    public synchronized Map<String, String> device(String apiKey, String clientId) {
        Map<String, String> device = devices.get(apiKey + "/" + clientId);
        return device == null ? null : new HashMap<>(device);
    }

    /** Statuses reported for a message through updateStatus, in order ("0" arrived, "1" clicked, ...). */
    public synchronized List<String> statuses(String messageId) {
        List<String> list = statuses.get(messageId);
        return list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
    }

    /** Topic filters the broker saw an MQTT client subscribe. */
    public synchronized Set<String> subscriptions(String clientId) {
        Set<String> set = subscriptions.get(clientId);
        return set == null ? Collections.<String>emptySet() : new LinkedHashSet<>(set);
    }

    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/push/mqtt/", this::handle);
        http.start();
        serverSetting = "127.0.0.1:" + http.getAddress().getPort() + "/push";
        System.setProperty("push.server", serverSetting);
    }

    private void startBroker() throws IOException {
        Properties props = new Properties();
        props.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        // a free port chosen here: moquette records the port of a "0" bind only later, in a plain HashMap
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        props.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(port));
        props.setProperty(IConfig.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        props.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        props.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        props.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "push-stand-in";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                synchronized (PushStandIn.this) {
                    subscriptions.computeIfAbsent(msg.getClientID(), k -> new LinkedHashSet<>()).add(msg.getTopicFilter());
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }));
        brokerSetting = "tcp://127.0.0.1:" + port;
        System.setProperty("push.broker", brokerSetting);
    }

    /**
     * /push/mqtt/{ctrl}/{act}, where ctrl is e.g. "device/api"; a POST carries a flat JSON body, a GET (updateStatus,
     * which answers only a GET) its parameters in the query.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String call = exchange.getRequestURI().getPath().substring("/push/mqtt/".length());
            boolean get = "GET".equals(exchange.getRequestMethod());
            if (get != "pushMsg/api/updateStatus".equals(call)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> body = parse(new String(AppStoreStandIn.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (get) {
                AppStoreStandIn.parseForm(exchange.getRequestURI().getRawQuery(), body);
            }
            JsonObject reply = call(call, body);
            byte[] bytes = (reply == null ? "{\"code\":404}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject call(String call, Map<String, String> body) {
        String apiKey = body.get("apiKey");
        if (isEmpty(apiKey)) {
            return code(PARAM_EMPTY);
        }
        switch (call) {
            case "device/api/checkExist": {
                String clientId = body.get("clientId");
                if (isEmpty(clientId)) {
                    return code(PARAM_EMPTY);
                }
                return code(devices.containsKey(apiKey + "/" + clientId) ? DATA_ALREADY_EXIST : DATA_NOT_EXIST);
            }
            case "device/api/registerDevice":
            case "device/api/updateDevice": {
                String clientId = body.get("clientId");
                if (isEmpty(clientId)) {
                    return code(PARAM_EMPTY);
                }
                devices.computeIfAbsent(apiKey + "/" + clientId, k -> new HashMap<>()).putAll(body);
                return code(OK);
            }
            case "tags/api/setTagName":
            case "tags/api/unSetTagName": {
                String tagName = body.get("tagName");
                String deviceId = body.get("deviceId");
                if (isEmpty(tagName) || isEmpty(deviceId)) {
                    return code(PARAM_EMPTY);
                }
                Map<String, Set<String>> byName = tags.computeIfAbsent(apiKey, k -> new LinkedHashMap<>());
                if (call.endsWith("/setTagName")) {
                    byName.computeIfAbsent(tagName, k -> new LinkedHashSet<>()).add(deviceId);
                } else if (byName.containsKey(tagName)) {
                    byName.get(tagName).remove(deviceId);
                    if (byName.get(tagName).isEmpty()) {
                        byName.remove(tagName);
                    }
                } else {
                    return code(DATA_NOT_EXIST);
                }
                return code(OK);
            }
            case "tags/api/getTagList": {
                int pageIndex = Math.max(1, toInt(body.get("pageIndex"), 1));
                int pageSize = Math.max(1, toInt(body.get("pageSize"), 100));
                List<String> names = new ArrayList<>(tags.getOrDefault(apiKey, Collections.<String, Set<String>>emptyMap()).keySet());
                JsonArray list = new JsonArray();
                for (int i = (pageIndex - 1) * pageSize; i < names.size() && i < pageIndex * pageSize; i++) {
                    JsonObject tag = new JsonObject();
                    tag.addProperty("tagName", names.get(i));
                    list.add(tag);
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", names.size());
                data.add("list", list);
                JsonObject reply = code(OK);
                reply.add("data", data);
                return reply;
            }
            case "pushMsg/api/updateStatus": {
                String messageId = body.get("messageId");
                if (isEmpty(messageId) || isEmpty(body.get("status"))) {
                    return code(PARAM_EMPTY);
                }
                statuses.computeIfAbsent(messageId, k -> new ArrayList<>()).add(body.get("status"));
                return code(OK);
            }
            default:
                return null;
        }
    }

    private static JsonObject code(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (!text.trim().isEmpty()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    map.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
