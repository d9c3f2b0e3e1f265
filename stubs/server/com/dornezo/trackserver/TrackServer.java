/*
 * Stand-in for the tracking server, which cannot be had here (test class path only). A plain JDK
 * HTTP server on a loopback port that keeps users, devices and position logs in a JSON data file,
 * read again on every request, so that a run adds a position the way a tracker would: by adding a
 * log to the file (addLog).
 *
 * Data file: {"users":[{"userId":1,"devices":["imei",...]}],
 *             "devices":[{"deviceImei":..,"deviceName":..,"deviceType":..,"headPic":..}],
 *             "logs":[{"logId":..,"deviceImei":..,"lat":..,"lng":..,"gpsTime":"yyyy-MM-dd HH:mm:ss",...}]}
 *
 * POST /api/device/lastLocation {userId, deviceImei}: code 0 and the device with its last* fields
 * from its newest log; -1 when the device is not that user's.
 * POST /api/device/track {userId, deviceImei, startTime, endTime, logId, pageSize}: code 0 and
 * data.list = the device's logs with a GPS time inside the window and a logId above the given one,
 * oldest first, at most pageSize; code 1 and an empty list when none are left; -1 for a device that
 * is not the user's; -88 when a parameter is missing or malformed.
 */
package com.dornezo.trackserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

public class TrackServer implements Closeable {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new Gson();
    private static final String[][] LAST_FIELDS = {{"lat", "lastLatitude"}, {"lng", "lastLongitude"}, {"gpsTime", "lastGpsTime"},
            {"speed", "lastSpeed"}, {"heading", "heading"}, {"motionStatus", "lastMotionStatus"}, {"deviceVol", "lastDeviceVol"},
            {"accStatus", "engineStatus"}, {"onlineStatus", "onlineStatus"}, {"locationType", "lastLocationType"},
            {"weather", "weather"}, {"logTime", "lastLocationTime"}, {"odometer", "odometer"}};

    private final Path dataFile;
    private final HttpServer server;

    public TrackServer(Path dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/device/lastLocation", exchange -> answer(exchange, this::lastLocation));
        server.createContext("/api/device/track", exchange -> answer(exchange, this::track));
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Appends a log to the data file, as a tracker reporting a position. */
    public synchronized void addLog(JsonObject log) throws IOException {
        JsonObject data = read();
        data.getAsJsonArray("logs").add(log);
        Files.write(dataFile, GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JsonObject read() throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), JsonObject.class);
    }

    private void answer(HttpExchange exchange, Function<JsonObject, JsonObject> handler) throws IOException {
        JsonObject reply;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = GSON.fromJson(in, JsonObject.class);
            reply = handler.apply(request == null ? new JsonObject() : request);
        } catch (RuntimeException e) {
            reply = reply(-88, null);
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject lastLocation(JsonObject request) {
        JsonObject data = readUnchecked();
        String imei = request.get("deviceImei").getAsString();
        if (!ownsDevice(data, request.get("userId").getAsLong(), imei)) {
            return reply(-1, null);
        }
        JsonObject device = find(data.getAsJsonArray("devices"), "deviceImei", imei).deepCopy();
        List<JsonObject> logs = logsOf(data, imei);
        if (!logs.isEmpty()) {
            JsonObject newest = logs.get(logs.size() - 1);
            for (String[] field : LAST_FIELDS) {
                if (newest.has(field[0])) {
                    device.add(field[1], newest.get(field[0]));
                }
            }
        }
        return reply(0, device);
    }

    private JsonObject track(JsonObject request) {
        JsonObject data = readUnchecked();
        long userId = request.get("userId").getAsLong();
        String imei = request.get("deviceImei").getAsString();
        LocalDateTime start = LocalDateTime.parse(request.get("startTime").getAsString(), TIME);
        LocalDateTime end = LocalDateTime.parse(request.get("endTime").getAsString(), TIME);
        long after = request.get("logId").getAsLong();
        int pageSize = request.get("pageSize").getAsInt();
        if (pageSize <= 0) {
            throw new IllegalArgumentException("pageSize");
        }
        if (!ownsDevice(data, userId, imei)) {
            return reply(-1, null);
        }
        JsonArray page = new JsonArray();
        for (JsonObject log : logsOf(data, imei)) {
            LocalDateTime time = LocalDateTime.parse(log.get("gpsTime").getAsString(), TIME);
            if (page.size() < pageSize && log.get("logId").getAsLong() > after && !time.isBefore(start) && !time.isAfter(end)) {
                page.add(log);
            }
        }
        JsonObject list = new JsonObject();
        list.add("list", page);
        return reply(page.size() == 0 ? 1 : 0, list);
    }

    private JsonObject readUnchecked() {
        try {
            return read();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean ownsDevice(JsonObject data, long userId, String imei) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsLong() == userId) {
                return user.getAsJsonObject().getAsJsonArray("devices").contains(GSON.toJsonTree(imei));
            }
        }
        return false;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no " + key + " " + value);
    }

    /** The device's logs, oldest (lowest logId) first. */
    private static List<JsonObject> logsOf(JsonObject data, String imei) {
        List<JsonObject> logs = new ArrayList<>();
        for (JsonElement log : data.getAsJsonArray("logs")) {
            if (log.getAsJsonObject().get("deviceImei").getAsString().equals(imei)) {
                logs.add(log.getAsJsonObject());
            }
        }
        logs.sort(Comparator.comparingLong(log -> log.get("logId").getAsLong()));
        return logs;
    }

    private static JsonObject reply(int code, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.add("data", data);
        return reply;
    }
}
