package com.dornezo.trackcar.utils;

import android.os.Handler;
import android.os.Message;

import com.dornezo.trackcar.bean.AAABaseResponseBean;
import com.dornezo.trackcar.bean.AAARequestBean;
import com.dornezo.trackcar.dbflow.AAAUserModel;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the tracking server, made off the main thread. Each reply goes to the handler as an
 * AAABaseResponseBean whose requestObject is the request as JSON: message 1002 for a last
 * location, 1031 for a page of track. A request that fails (no server, unreadable reply) sends the
 * message with obj null.
 */
public class CarGpsRequestUtils {
    private static final Gson GSON = new Gson();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static String serverUrl;

    /** The server address from the app's settings; the system property trackcar.server overrides it. */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void getLastLocation(AAAUserModel user, String deviceImei, Handler handler) {
        post("/api/device/lastLocation", new AAARequestBean(user.getUserId(), deviceImei), 1002, handler);
    }

    public static void getLastDeviceConfigTrack(AAAUserModel user, String deviceImei, String startTime, String endTime, long logId, int pageSize, Handler handler) {
        post("/api/device/track", new AAARequestBean(user.getUserId(), deviceImei).track(startTime, endTime, logId, pageSize), 1031, handler);
    }

    private static void post(String path, AAARequestBean request, int what, Handler handler) {
        String json = GSON.toJson(request);
        EXECUTOR.execute(() -> {
            AAABaseResponseBean reply = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("trackcar.server", serverUrl) + path).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    reply = GSON.fromJson(in, AAABaseResponseBean.class);
                }
                if (reply != null) {
                    reply.setRequestObject(json);
                }
            } catch (Exception e) {
                reply = null;
            }
            Message.obtain(handler, what, reply).sendToTarget();
        });
    }
}
