package com.dornezo.trackcar;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import com.dornezo.trackcar.dbflow.AAADeviceModel;
import com.dornezo.trackcar.dbflow.AAAUserModel;
import com.dornezo.trackserver.TrackServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a run stands on: the tracking server stand-in with today's sample data (a user with two cars
 * and a pigeon; the first car has 25 positions today so that its history pages), that user and
 * those devices saved as the login would (with their last positions), the location permissions granted and a phone position.
 */
public class Fixture implements Closeable {
    public static final String CAR = "860000000000001";
    public static final String CAR2 = "860000000000002";
    public static final String PIGEON = "860000000000003";
    public static final double PHONE_LAT = 22.5300;
    public static final double PHONE_LNG = 114.0500;

    public final Path dataFile;
    public final TrackServer server;
    private ActivityController<MainActivity> controller;
    private long nextLogId = 1;
    private ServerSocket slowServer;

    public Fixture() throws Exception {
        JsonObject data = new JsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("userId", 1);
        JsonArray imeis = new JsonArray();
        JsonArray devices = new JsonArray();
        String[][] sample = {{CAR, "Car A", "1"}, {CAR2, "", "1"}, {PIGEON, "Pigeon P", "2"}};
        for (String[] device : sample) {
            imeis.add(device[0]);
            JsonObject model = new JsonObject();
            model.addProperty("deviceImei", device[0]);
            model.addProperty("deviceName", device[1]);
            model.addProperty("deviceType", Integer.parseInt(device[2]));
            devices.add(model);
        }
        user.add("devices", imeis);
        JsonArray users = new JsonArray();
        users.add(user);
        data.add("users", users);
        data.add("devices", devices);
        data.add("logs", new JsonArray());
        dataFile = Files.createTempFile("trackcar", ".json");
        Files.write(dataFile, new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
        server = new TrackServer(dataFile, 0);
        System.setProperty("trackcar.server", server.getUrl());
        for (int i = 0; i < 25; i++) {
            addLog(CAR, 22.5400 + i * 0.001, 114.0600 + i * 0.001, 31 - i);
        }
        addLog(CAR2, 22.5500, 114.0700, 5);
        addLog(CAR2, 22.5510, 114.0710, 4);
        addLog(PIGEON, 22.5600, 114.0800, 3);
        addLog(PIGEON, 22.5620, 114.0820, 2);
        saveLogin(CAR);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(PHONE_LAT);
        phone.setLongitude(PHONE_LNG);
        phone.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
    }

    /**
     * A tracker reports a position, stepsAgo steps before now; a step is a minute, or less just
     * after midnight, so that every sample position is today's.
     */
    public void addLog(String imei, double lat, double lng, int stepsAgo) throws Exception {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long now = System.currentTimeMillis();
        long step = Math.min(60000, (now - midnight.getTimeInMillis()) / 40);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - stepsAgo * step));
        JsonObject log = new JsonObject();
        log.addProperty("logId", nextLogId++);
        log.addProperty("deviceImei", imei);
        log.addProperty("lat", lat);
        log.addProperty("lng", lng);
        log.addProperty("gpsTime", time);
        log.addProperty("logTime", time);
        log.addProperty("speed", 36.5);
        log.addProperty("heading", 90);
        log.addProperty("motionStatus", 1);
        log.addProperty("deviceVol", "87.5");
        log.addProperty("accStatus", 1);
        log.addProperty("onlineStatus", true);
        log.addProperty("locationType", 1);
        log.addProperty("weather", "Sunny");
        server.addLog(log);
    }

    /** The user and the user's devices, with their last positions, as the login saves them. */
    public void saveLogin(String currentImei) throws Exception {
        Gson gson = new Gson();
        for (String imei : new String[]{CAR, CAR2, PIGEON}) {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/api/device/lastLocation").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(("{\"userId\":1,\"deviceImei\":\"" + imei + "\"}").getBytes(StandardCharsets.UTF_8));
            JsonObject reply = gson.fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
            gson.fromJson(reply.get("data"), AAADeviceModel.class).save();
        }
        AAAUserModel user = new AAAUserModel();
        user.setUserId(1L);
        user.setDeviceImei(currentImei);
        user.save();
    }

    /** The phone has no fix: location is off and none is known. */
    public static void locationOff() {
        ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        manager.setLocationEnabled(false);
    }

    /**
     * Every device gets a head picture on a server that sends its reply's header a line at a time
     * and never ends it, so the pictures are still loading until the fixture closes.
     */
    public void slowHeadPictures() throws Exception {
        slowServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = slowServer.accept();
                    new Thread(() -> {
                        try (Socket open = client; OutputStream out = open.getOutputStream()) {
                            out.write("HTTP/1.1 200 OK\r\n".getBytes(StandardCharsets.US_ASCII));
                            while (!slowServer.isClosed()) {
                                out.write("X-Wait: 1\r\n".getBytes(StandardCharsets.US_ASCII));
                                Thread.sleep(200);
                            }
                        } catch (Exception e) {
                            // The picture load went away.
                        }
                    }).start();
                }
            } catch (IOException closed) {
                // The fixture closed.
            }
        }).start();
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement device : data.getAsJsonArray("devices")) {
            device.getAsJsonObject().addProperty("headPic", "http://127.0.0.1:" + slowServer.getLocalPort() + "/head.png");
        }
        Files.write(dataFile, new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
        saveLogin(CAR);
    }

    /** After slowHeadPictures: the tracking server is as slow, so no reply comes either. */
    public void slowTrackingServer() {
        System.setProperty("trackcar.server", "http://127.0.0.1:" + slowServer.getLocalPort());
    }

    /** Runs the main looper, with short sleeps for replies from other threads, until done is true. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A GPS position as the map screens place it (GCJ-02). */
    public static com.amap.api.maps.model.LatLng gcj(double lat, double lng) {
        return new CoordinateConverter(null).from(CoordinateConverter.CoordType.GPS).coord(new com.amap.api.maps.model.LatLng(lat, lng)).convert();
    }

    /** Starts MainActivity, as the launcher does. */
    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Shows a tab and waits until its map, if any, has drawn every device's history. */
    public Fragment showTab(int index) {
        MainActivity activity = controller.get();
        activity.findViewById(new int[]{R.id.tab_home, R.id.tab_monitor, R.id.tab_devices}[index]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = tab(activity, index);
        if (index == 1) {
            idleUntil(() -> mapCounts(fragment)[1] == 3);
        }
        return fragment;
    }

    public static Fragment tab(FragmentActivity activity, int index) {
        return activity.getSupportFragmentManager().findFragmentByTag("tab" + index);
    }

    /** The AMap of a screen's MapView, or null. */
    public static AMap aMap(Fragment fragment) {
        View mapView = fragment.getView().findViewById(R.id.map_view);
        mapView = mapView != null ? mapView : fragment.getView().findViewById(R.id.map);
        return mapView == null ? null : ((MapView) mapView).getMap();
    }

    /** The GoogleMap of a screen's SupportMapFragment, or null. */
    public static GoogleMap googleMap(Fragment fragment) {
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.tracking_google_map);
        if (mapFragment == null) {
            return null;
        }
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        idleUntil(() -> map[0] != null);
        return map[0];
    }

    /** Markers and polylines on a screen's map, or null for a screen without one. */
    public static int[] mapCounts(Fragment fragment) {
        AMap aMap = aMap(fragment);
        if (aMap != null) {
            return new int[]{aMap.getMapScreenMarkers().size(), aMap.getPolylines().size()};
        }
        GoogleMap googleMap = googleMap(fragment);
        return googleMap == null ? null : new int[]{googleMap.getMarkers().size(), googleMap.getPolylines().size()};
    }

    /** Lets replies from other threads and the callbacks they start arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Override
    public void close() {
        if (slowServer != null) {
            // The slow loads fail now, and the screens take their failures before they close.
            try {
                slowServer.close();
                settle();
            } catch (IOException | InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the last clicks posted: ButterKnife's debouncing re-enables clicks that way.
        shadowOf(Looper.getMainLooper()).idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.close();
        System.clearProperty("trackcar.server");
    }
}
