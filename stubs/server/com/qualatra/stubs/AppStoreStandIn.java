/*
 * Stand-in for the app-store backend: the catalog service (/appstorewsapi/...), the device service
 * (userDevice/bind and unbind, deviceApp/reset, the seat-state report deviceApp/upAppDetailInfo,
 * mobileApp/gets), the feedback service (/appstoreapi/feedBack/addFeedBackInfo) and the file hosts that
 * serve the APKs and images. One small HTTP server on 127.0.0.1, routed by path only (the app rewrites
 * every request's scheme and host to the URL in the system property appstore.server). The catalog comes
 * from stubs/data/appstore/catalog.json; APK bytes and solid-colour PNGs are made at start (while apkHold is
 * set, an APK body comes slowly after its first 16 KB until it is counted down, as over a slow network).
 * A seat-state report is stored and published as a push message to /MGT/Obox/{apiKey}/pub on the MQTT
 * broker named by the system property push.broker (skipped when that is unset).
 */
package com.qualatra.stubs;

import com.ellaza.android.guid.HashUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class AppStoreStandIn {

    /** One catalog app, as tests pick it. */
    public static final class App {
        public final String appId, appVersionId, packageName, name, apkUrl, md5;
        public final int versionCode;

        App(String appId, String appVersionId, String packageName, String name, int versionCode, String apkUrl, String md5) {
            this.appId = appId;
            this.appVersionId = appVersionId;
            this.packageName = packageName;
            this.name = name;
            this.versionCode = versionCode;
            this.apkUrl = apkUrl;
            this.md5 = md5;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String[] REPORT_KEYS = {"userId", "deviceId", "appId", "appVersionId", "versionNo",
            "packageName", "seat", "operator", "status", "progress"};

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(daemon("appstore-http"));
    private final ExecutorService pushQueue = Executors.newSingleThreadExecutor(daemon("appstore-push"));
    private final String base;
    private final String pushApiKey;
    private final JsonObject store;
    private final List<JsonObject> categories = new ArrayList<>(), apps = new ArrayList<>(),
            banners = new ArrayList<>(), comments = new ArrayList<>();
    /** Served files by path (/apk/..., /img/...), and the md5 of each APK. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> md5s = new HashMap<>();

    private final Map<String, Integer> downloads = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final List<String> unbound = new ArrayList<>();
    private final List<Map<String, String>> resets = new ArrayList<>();
    private final List<String> feedbackTexts = new ArrayList<>();
    private final List<byte[]> feedbackLogs = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    /** user|appId|seat -> {status, progress, versionNo}, least recently reported first. */
    private final LinkedHashMap<String, Map<String, String>> seatStates = new LinkedHashMap<>();
    private final AtomicLong messageIds = new AtomicLong();
    private MqttClient mqtt;
    /** A slow network, for tests: while set and not counted down, APK bodies trickle after their first 16 KB. */
    public volatile CountDownLatch apkHold;
    /** A late reply, for tests: while set and not counted down, update checks (checkexistlist) are not answered. */
    public volatile CountDownLatch checkHold;
    private String mqttBroker;

    private AppStoreStandIn(String pushApiKey) throws Exception {
        this.pushApiKey = pushApiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonObject catalog;
        try (InputStream in = AppStoreStandIn.class.getResourceAsStream("/appstore/catalog.json")) {
            catalog = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        store = catalog.getAsJsonObject("store");
        addAll(categories, catalog.getAsJsonArray("categories"));
        addAll(apps, catalog.getAsJsonArray("apps"));
        addAll(banners, catalog.getAsJsonArray("banners"));
        addAll(comments, catalog.getAsJsonArray("comments"));
        makeApk(store);
        for (JsonObject app : apps) {
            makeApk(app);
            String id = str(app, "app_id");
            int rgb = Integer.parseInt(str(app, "color").substring(1), 16);
            files.put("/img/icon_" + id + ".png", png(96, 96, rgb));
            for (int i = 1; i <= app.get("shots").getAsInt(); i++) {
                files.put("/img/shot_" + id + "_" + i + ".png", png(320, 180, rgb));
            }
        }
        for (JsonObject b : banners) {
            files.put("/img/banner_" + str(b, "order_position") + ".png",
                    png(640, 200, Integer.parseInt(str(b, "color").substring(1), 16)));
        }
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static AppStoreStandIn start(String pushApiKey) throws Exception {
        AppStoreStandIn s = new AppStoreStandIn(pushApiKey);
        s.server.start();
        System.setProperty("appstore.server", s.base);
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        pushQueue.shutdown();
        try {
            pushQueue.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        closeMqtt();
        if (base.equals(System.getProperty("appstore.server"))) {
            System.clearProperty("appstore.server");
        }
    }

    // ---- state for tests ----

    public synchronized List<App> apps() {
        List<App> list = new ArrayList<>();
        for (JsonObject a : apps) {
            list.add(new App(str(a, "app_id"), str(a, "app_v_id"), str(a, "package_name"), str(a, "name"),
                    a.get("version_no").getAsInt(), base + apkPath(a), md5s.get(apkPath(a))));
        }
        return list;
    }

    /** The app's maker publishes its next version: from now on the catalog offers that one. */
    public synchronized void publishNextVersion(String packageName) throws Exception {
        for (JsonObject a : apps) {
            if (str(a, "package_name").equals(packageName)) {
                a.addProperty("version_no", a.get("version_no").getAsInt() + 1);
                makeApk(a);
            }
        }
    }

    /** recorddown calls counted for this app. */
    public synchronized int downloadCount(String appId) {
        Integer n = downloads.get(appId);
        return n == null ? 0 : n;
    }

    public synchronized List<String> boundDeviceIds() {
        return new ArrayList<>(devices.keySet());
    }

    public synchronized List<String> unboundDeviceIds() {
        return new ArrayList<>(unbound);
    }

    /** deviceApp/reset calls, each {userId, seat}. */
    public synchronized List<Map<String, String>> resets() {
        return new ArrayList<>(resets);
    }

    public synchronized List<String> feedbackTexts() {
        return new ArrayList<>(feedbackTexts);
    }

    public synchronized List<byte[]> feedbackLogs() {
        return new ArrayList<>(feedbackLogs);
    }

    /** Seat-state reports received, each with the ten body keys as strings. */
    public synchronized List<Map<String, String>> seatReports() {
        return new ArrayList<>(reports);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] file = files.get(path);
            if (file != null) {
                serveFile(ex, path, file);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            Map<String, String> q = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), q);
            }
            String name = path.replaceFirst("^/appstore(ws)?api", "");
            CountDownLatch hold = name.startsWith("/checkexistlist/") ? checkHold : null;
            if (hold != null) {
                hold.await();
            }
            JsonObject reply;
            synchronized (this) {
                if (name.startsWith("/checkexistlist/")) {
                    reply = checkExistList(q);
                } else if (name.startsWith("/feedBack/addFeedBackInfo")) {
                    reply = feedback(type, body);
                } else if (name.startsWith("/userDevice/") || name.startsWith("/deviceApp/")
                        || name.startsWith("/mobileApp/")) {
                    reply = device(name, jsonBody(body));
                } else {
                    reply = catalog(name, q);
                }
            }
            if (reply == null) {
                send(ex, 404, result(404, "no such path: " + path, JsonNull.INSTANCE));
            } else {
                send(ex, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, result(500, String.valueOf(e), JsonNull.INSTANCE));
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject catalog(String name, Map<String, String> q) {
        String seat = q.get("seat");
        switch (name) {
            case "/bannerlist": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject b : banners) {
                    if (onSeat(b, seat)) list.add(b);
                }
                Collections.sort(list, Comparator.comparingInt(b -> b.get("order_position").getAsInt()));
                JsonArray data = new JsonArray();
                for (JsonObject b : list) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", b.get("type").getAsInt());
                    o.addProperty("click_url", str(b, "click_url"));
                    o.addProperty("image_path", base + "/img/banner_" + str(b, "order_position") + ".png");
                    o.addProperty("name", str(b, "name"));
                    o.addProperty("order_position", b.get("order_position").getAsInt());
                    data.add(o);
                }
                return result(200, "", data);
            }
            case "/categorylist": {
                JsonArray data = new JsonArray();
                for (JsonObject c : categories) {
                    JsonArray list = new JsonArray();
                    for (JsonObject a : apps) {
                        if (str(c, "id").equals(str(a, "category")) && onSeat(a, seat)) {
                            JsonObject o = new JsonObject();
                            o.addProperty("app_id", str(a, "app_id"));
                            o.addProperty("app_v_id", str(a, "app_v_id"));
                            o.addProperty("app_name", str(a, "name"));
                            o.addProperty("icon_path", base + "/img/icon_" + str(a, "app_id") + ".png");
                            o.addProperty("description", str(a, "description"));
                            o.addProperty("official_flag", a.get("official_flag").getAsInt());
                            list.add(o);
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(c, "id"));
                    o.addProperty("name", str(c, "name"));
                    o.add("apps", list);
                    data.add(o);
                }
                return result(200, "", data);
            }
            case "/billboard": {
                // history: by all downloads; week: by downloads counted since start, then by newest update
                List<JsonObject> his = new ArrayList<>(apps), week = new ArrayList<>(apps);
                Collections.sort(his, Comparator.comparingInt((JsonObject a) -> -downloadTotal(a)));
                Collections.sort(week, Comparator.comparingInt((JsonObject a) -> -downloadCount(str(a, "app_id")))
                        .thenComparing((JsonObject a) -> str(a, "update_time"), Comparator.reverseOrder()));
                JsonObject data = new JsonObject();
                data.add("hisbillboard", items(his, false));
                data.add("weekbillboard", items(week, false));
                return result(200, "", data);
            }
            case "/applist": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : apps) {
                    if (onSeat(a, seat)) list.add(a);
                }
                int index = Math.max(1, intParam(q, "p_index", 1)), per = Math.max(1, intParam(q, "p_p_num", 20));
                int from = Math.min(list.size(), (index - 1) * per), to = Math.min(list.size(), from + per);
                JsonObject data = new JsonObject();
                data.addProperty("t_num", list.size());
                data.addProperty("p_d_num", to - from);
                data.add("p_data", items(list.subList(from, to), false));
                return result(200, "", data);
            }
            case "/appdetail": {
                JsonObject a = app(q.get("id"));
                return a == null ? result(404, "应用不存在", JsonNull.INSTANCE) : result(200, "", item(a, false));
            }
            case "/getcomments": {
                if (app(q.get("app_id")) == null) return result(404, "应用不存在", JsonNull.INSTANCE);
                List<JsonObject> list = commentsOf(q.get("app_id"));
                Collections.sort(list, Comparator.comparing((JsonObject c) -> str(c, "comment_time")).reversed());
                int index = Math.max(1, intParam(q, "p_index", 1)), per = Math.max(1, intParam(q, "p_p_num", 20));
                int from = Math.min(list.size(), (index - 1) * per), to = Math.min(list.size(), from + per);
                JsonArray page = new JsonArray();
                for (JsonObject c : list.subList(from, to)) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"id", "user_id", "user_name", "comment_con", "comment_time"}) {
                        o.addProperty(k, str(c, k));
                    }
                    o.addProperty("comment_score", c.get("comment_score").getAsInt());
                    page.add(o);
                }
                JsonObject data = new JsonObject();
                data.addProperty("t_num", list.size());
                data.addProperty("p_d_num", to - from);
                data.add("p_data", page);
                return result(200, "", data);
            }
            case "/recorddown": {
                String id = q.get("app_id");
                if (app(id) == null) return result(404, "应用不存在", JsonNull.INSTANCE);
                downloads.put(id, downloadCount(id) + 1);
                return result(200, "", JsonNull.INSTANCE);
            }
            case "/search": {
                String key = q.get("s_key") == null ? "" : q.get("s_key").trim().toLowerCase();
                List<JsonObject> hits = new ArrayList<>();
                for (JsonObject a : apps) {
                    if (!key.isEmpty() && str(a, "name").toLowerCase().contains(key)) hits.add(a);
                }
                return hits.isEmpty() ? result(404, "没有找到相关应用", new JsonArray()) : result(200, "", items(hits, true));
            }
            case "/searchinit": {
                List<JsonObject> hot = new ArrayList<>(apps);
                Collections.sort(hot, Comparator.comparingInt((JsonObject a) -> -downloadTotal(a)));
                JsonArray list = new JsonArray();
                for (JsonObject a : hot.subList(0, Math.min(4, hot.size()))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("app_id", str(a, "app_id"));
                    o.addProperty("app_v_id", str(a, "app_v_id"));
                    o.addProperty("app_name", str(a, "name"));
                    o.addProperty("official_flag", a.get("official_flag").getAsInt());
                    list.add(o);
                }
                JsonObject data = new JsonObject();
                data.add("hot_apps", list);
                return result(200, "", data);
            }
            case "/checksys": {
                // a newer store when the version sent is older; data null means up to date
                String pkg = q.get("package_name");
                if (pkg != null && !pkg.equals(str(store, "package_name"))) return result(404, "应用不存在", JsonNull.INSTANCE);
                if (intParam(q, "version_no", 0) >= store.get("version_no").getAsInt()) {
                    return result(200, "", JsonNull.INSTANCE);
                }
                JsonObject data = new JsonObject();
                data.addProperty("version_name", str(store, "version_name"));
                data.addProperty("version_no", store.get("version_no").getAsInt());
                data.addProperty("apk_path", base + apkPath(store));
                data.addProperty("md5", md5s.get(apkPath(store)));
                data.addProperty("size", mb(store));
                data.addProperty("update_desc", str(store, "update_desc"));
                return result(200, "", data);
            }
            default:
                return null;
        }
    }

    /** The current catalog entry of each package sent; the app keeps those newer than its own version. */
    private JsonObject checkExistList(Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        String names = q.get("package_name");
        for (String pkg : (names == null ? "" : names).split(",")) {
            for (JsonObject a : apps) {
                if (!pkg.trim().isEmpty() && str(a, "package_name").equalsIgnoreCase(pkg.trim()) && !list.contains(a)) {
                    list.add(a);
                }
            }
        }
        return result(200, "", items(list, true));
    }

    private JsonObject device(String name, JsonObject b) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        switch (name) {
            case "/userDevice/bind":
                devices.put(str(b, "deviceId") == null ? "" : str(b, "deviceId"), b);
                return reply;
            case "/userDevice/unbind":
                devices.remove(str(b, "deviceId"));
                unbound.add(str(b, "deviceId"));
                return reply;
            case "/deviceApp/reset": {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("userId", str(b, "userId"));
                r.put("seat", str(b, "seat"));
                resets.add(r);
                String prefix = r.get("userId") + "|", suffix = "|" + r.get("seat");
                seatStates.keySet().removeIf(k -> k.startsWith(prefix) && k.endsWith(suffix));
                return reply;
            }
            case "/deviceApp/upAppDetailInfo":
                seatReport(b);
                return reply;
            case "/mobileApp/gets": {
                // the apps in the seat states of the device's user and seat
                JsonArray data = new JsonArray();
                JsonObject d = devices.get(str(b, "deviceId"));
                if (d != null) {
                    for (Map.Entry<String, Map<String, String>> e : seatStates.entrySet()) {
                        String[] k = e.getKey().split("\\|");
                        JsonObject a = app(k[1]);
                        if (a != null && k[0].equals(str(d, "userId")) && k[2].equals(str(d, "seat"))) {
                            JsonObject o = new JsonObject();
                            o.addProperty("appId", k[1]);
                            o.addProperty("appVersionId", str(a, "app_v_id"));
                            o.addProperty("appVersionNo", e.getValue().get("versionNo"));
                            o.addProperty("progress", e.getValue().get("progress"));
                            data.add(o);
                        }
                    }
                }
                reply.add("data", data);
                return reply;
            }
            default:
                return null;
        }
    }

    private void seatReport(JsonObject b) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : REPORT_KEYS) {
            r.put(k, str(b, k));
        }
        reports.add(r);
        Map<String, String> state = new LinkedHashMap<>();
        state.put("status", r.get("status"));
        state.put("progress", r.get("progress"));
        state.put("versionNo", r.get("versionNo"));
        String key = r.get("userId") + "|" + r.get("appId") + "|" + r.get("seat");
        seatStates.remove(key);
        seatStates.put(key, state);

        JsonObject params = new JsonObject();
        params.addProperty("pacageName", "com.qualatra.appstore");
        params.addProperty("appId", r.get("appId"));
        params.addProperty("appVersionId", r.get("appVersionId"));
        params.addProperty("status", toInt(r.get("status"), 0));
        params.addProperty("seat", toInt(r.get("seat"), 0));
        params.addProperty("operator", toInt(r.get("operator"), 0));
        JsonObject msg = new JsonObject();
        msg.addProperty("type", 2);
        msg.addProperty("messageId", "appstore-" + messageIds.incrementAndGet());
        msg.addProperty("title", "应用状态");
        msg.addProperty("message", r.get("packageName") + " 座位" + r.get("seat") + " 状态" + r.get("status"));
        msg.add("params", params);
        publish(GSON.toJson(msg));
    }

    private void publish(final String payload) {
        final String broker = System.getProperty("push.broker");
        if (broker == null || broker.isEmpty()) {
            return;
        }
        pushQueue.execute(() -> {
            try {
                if (mqtt == null || !broker.equals(mqttBroker) || !mqtt.isConnected()) {
                    closeMqtt();
                    MqttClient c = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
                    MqttConnectOptions o = new MqttConnectOptions();
                    o.setCleanSession(true);
                    o.setConnectionTimeout(5);
                    c.connect(o);
                    mqtt = c;
                    mqttBroker = broker;
                }
                mqtt.publish("/MGT/Obox/" + pushApiKey + "/pub", payload.getBytes(StandardCharsets.UTF_8), 2, false);
            } catch (Exception e) {
                System.err.println("AppStoreStandIn: push to " + broker + " failed: " + e);
                closeMqtt();
            }
        });
    }

    private void closeMqtt() {
        MqttClient c = mqtt;
        mqtt = null;
        if (c == null) return;
        try {
            if (c.isConnected()) c.disconnect(1000);
            c.close();
        } catch (Exception ignored) {
        }
    }

    /** Stores the feedBackJson text and the logFile part of a multipart form. */
    private JsonObject feedback(String type, byte[] body) {
        int at = type.indexOf("boundary=");
        if (at < 0) return result(400, "不是multipart请求", JsonNull.INSTANCE);
        byte[] delim = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        String text = null;
        byte[] log = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;   // past the delimiter and its CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start > body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            if (head.contains("name=\"feedBackJson\"")) {
                text = new String(content, StandardCharsets.UTF_8);
            } else if (head.contains("name=\"logFile\"")) {
                log = content;
            }
            pos = next;
        }
        if (text == null) return result(400, "缺少feedBackJson", JsonNull.INSTANCE);
        feedbackTexts.add(text);
        if (log != null) feedbackLogs.add(log);
        return result(200, "", JsonNull.INSTANCE);
    }

    private void serveFile(HttpExchange ex, String path, byte[] file) throws IOException {
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = file.length - 1, code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", 2);
            from = Integer.parseInt(se[0].trim());
            if (se.length > 1 && !se[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(se[1].trim()));
            if (from >= file.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        ex.sendResponseHeaders(code, to - from + 1);
        CountDownLatch hold = path.endsWith(".apk") ? apkHold : null;
        try (OutputStream out = ex.getResponseBody()) {
            int at = from, n = 16384;
            // while held: 16 KB, then 256 bytes every 100 ms
            while (hold != null && at <= to && !hold.await(at == from ? 0 : 100, TimeUnit.MILLISECONDS)) {
                int len = Math.min(n, to + 1 - at);
                out.write(file, at, len);
                out.flush();
                at += len;
                n = 256;
            }
            out.write(file, at, to + 1 - at);
        } catch (IOException | InterruptedException ignored) {
            // the client read only the headers (the first, length-only GET)
        }
    }

    private static void send(HttpExchange ex, int code, JsonObject reply) throws IOException {
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- catalog helpers ----

    private JsonArray items(List<JsonObject> list, boolean numericSize) {
        JsonArray arr = new JsonArray();
        for (JsonObject a : list) {
            arr.add(item(a, numericSize));
        }
        return arr;
    }

    /**
     * One app with the keys of every reader: AppInfoBean (size "0.12MB", shown as is), the older screens'
     * app_name and c_key, and the org.json parsers' version_id and byteSize (their size is a number of MB).
     */
    private JsonObject item(JsonObject a, boolean numericSize) {
        String id = str(a, "app_id");
        JsonObject c = category(str(a, "category"));
        JsonObject o = new JsonObject();
        o.addProperty("app_id", id);
        o.addProperty("app_v_id", str(a, "app_v_id"));
        o.addProperty("version_id", str(a, "app_v_id"));
        o.addProperty("name", str(a, "name"));
        o.addProperty("app_name", str(a, "name"));
        o.addProperty("icon_path", base + "/img/icon_" + id + ".png");
        o.addProperty("package_name", str(a, "package_name"));
        o.addProperty("version_no", a.get("version_no").getAsInt());
        o.addProperty("version_name", str(a, "version_name"));
        o.addProperty("size", numericSize ? mb(a) : mb(a) + "MB");
        o.addProperty("byteSize", files.get(apkPath(a)).length);
        o.addProperty("download_c", downloadTotal(a));
        List<JsonObject> cs = commentsOf(id);
        int sum = 0;
        for (JsonObject cm : cs) {
            sum += cm.get("comment_score").getAsInt();
        }
        o.addProperty("score_avg", cs.isEmpty() ? 0 : Math.round((float) sum / cs.size()));
        o.addProperty("comments_c", cs.size());
        o.addProperty("brief_desc", str(a, "brief_desc"));
        o.addProperty("description", str(a, "description"));
        o.addProperty("update_desc", str(a, "update_desc"));
        o.addProperty("update_time", str(a, "update_time"));
        o.addProperty("developer", str(a, "developer"));
        o.addProperty("official_flag", a.get("official_flag").getAsInt());
        StringBuilder shots = new StringBuilder();
        for (int i = 1; i <= a.get("shots").getAsInt(); i++) {
            shots.append(i > 1 ? "," : "").append(base).append("/img/shot_").append(id).append('_').append(i).append(".png");
        }
        o.addProperty("image_path", shots.toString());
        o.addProperty("apk_path", base + apkPath(a));
        o.addProperty("md5", md5s.get(apkPath(a)));
        o.addProperty("c_id", str(c, "id"));
        o.addProperty("c_name", str(c, "name"));
        o.addProperty("c_key", str(c, "c_key"));
        JsonObject avail = new JsonObject();
        avail.addProperty("foreseatAvailable", onSeat(a, "1") ? 1 : 0);
        o.add("app", avail);
        JsonObject fore = seatJson(id, "1"), back = seatJson(id, "2");
        if (fore != null) o.add("foreseat", fore);
        if (back != null) o.add("backseat", back);
        return o;
    }

    /** The latest state reported for this app and seat (any user), or null. */
    private JsonObject seatJson(String appId, String seat) {
        Map<String, String> last = null;
        for (Map.Entry<String, Map<String, String>> e : seatStates.entrySet()) {
            if (e.getKey().endsWith("|" + appId + "|" + seat)) last = e.getValue();
        }
        if (last == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("status", toInt(last.get("status"), 0));
        o.addProperty("progress", toInt(last.get("progress"), 0));
        o.addProperty("versionNo", last.get("versionNo"));
        return o;
    }

    private JsonObject app(String appId) {
        for (JsonObject a : apps) {
            if (str(a, "app_id").equals(appId)) return a;
        }
        return null;
    }

    private JsonObject category(String id) {
        for (JsonObject c : categories) {
            if (str(c, "id").equals(id)) return c;
        }
        return new JsonObject();
    }

    private List<JsonObject> commentsOf(String appId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments) {
            if (str(c, "app_id").equals(appId)) list.add(c);
        }
        return list;
    }

    private int downloadTotal(JsonObject a) {
        return a.get("download_c").getAsInt() + downloadCount(str(a, "app_id"));
    }

    private static boolean onSeat(JsonObject o, String seat) {
        if (seat == null || seat.isEmpty()) return true;
        for (JsonElement s : o.getAsJsonArray("seats")) {
            if (s.getAsString().equals(seat)) return true;
        }
        return false;
    }

    private static String apkPath(JsonObject a) {
        return "/apk/" + str(a, "package_name") + "-" + a.get("version_no").getAsInt() + ".apk";
    }

    private String mb(JsonObject a) {
        return String.format(java.util.Locale.US, "%.2f", files.get(apkPath(a)).length / 1048576.0);
    }

    /** Deterministic bytes standing for the APK, and their md5. */
    private void makeApk(JsonObject a) throws Exception {
        byte[] bytes = new byte[a.get("size_kb").getAsInt() * 1024];
        new Random(apkPath(a).hashCode()).nextBytes(bytes);
        files.put(apkPath(a), bytes);
        md5s.put(apkPath(a), HashUtils.toHex(MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- small helpers ----

    private static JsonObject result(int status, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    /** A value as text, numbers and strings alike; null when missing. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int toInt(String s, int def) {
        try {
            return s == null ? def : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        return toInt(q.get(key), def);
    }

    private static JsonObject jsonBody(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void addAll(List<JsonObject> into, JsonArray arr) {
        for (JsonElement e : arr) {
            into.add(e.getAsJsonObject());
        }
    }

    private static java.util.concurrent.ThreadFactory daemon(final String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }
}
