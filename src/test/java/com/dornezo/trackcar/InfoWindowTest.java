package com.dornezo.trackcar;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.dornezo.trackcar.dbflow.AAADeviceModel;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowGeocoder;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Info windows on every map screen: a car's status, engine and clamped voltage; a pigeon's text,
 * with the point number on the tracking pages; and, on the AMap screens, a marker tap that shows
 * the device and its reverse-geocoded address, also while head pictures load or when the search fails.
 */
public class InfoWindowTest extends AppTestCase {
    private static final com.amap.api.maps.model.LatLng CAR_AT = Fixture.gcj(22.5640, 114.0840);

    @Test
    @Config(qualifiers = "zh")
    public void aMapMonitorInfoWindowsAndMarkerTap() throws Exception {
        fixture.launch();
        Fragment monitor = fixture.showTab(1);
        monitorWindowsShowStatusEngineAndVoltage(monitor);
        // The tap on the car's marker asked the geocoder, which here knows no address.
        Fixture.idleUntil(() -> HomeTest.text(monitor, R.id.message_content).equals("Car A:address not found"));
    }

    @Test
    public void googleMonitorInfoWindows() throws Exception {
        fixture.launch();
        monitorWindowsShowStatusEngineAndVoltage(fixture.showTab(1));
    }

    @Test
    @Config(qualifiers = "zh")
    public void aMapTrackingNumbersThePigeonsPoints() throws Exception {
        trackingNumbersThePigeonsPoints();
    }

    @Test
    public void googleTrackingNumbersThePigeonsPoints() throws Exception {
        trackingNumbersThePigeonsPoints();
    }

    private void monitorWindowsShowStatusEngineAndVoltage(Fragment monitor) {
        assertEquals("Status: Moving\nEngine: On\nBattery: 100.0%\nGPS time: 12:00\nSpeed: 36.5 km/h\nHeading: East\nName: Car A\nIMEI: "
                + Fixture.CAR + "\nWeather: Sunny", window(monitor, device(1, true, 1L, 1, "137.5")));
        String still = window(monitor, device(1, true, 0L, 0, "null"));
        assertTrue(still, still.startsWith("Status: Still\nEngine: Off\nBattery: 0.0%"));
        String offline = window(monitor, device(1, false, 1L, 1, "-3"));
        assertTrue(offline, offline.startsWith("Status: Offline\nEngine: Off\nBattery: 0.0%"));
        String pigeon = window(monitor, device(2, true, 1L, 1, "55"));
        assertTrue(pigeon, pigeon.startsWith("IMEI: " + Fixture.CAR + "\nStatus: Online\nBattery: 55.0%"));
    }

    private void trackingNumbersThePigeonsPoints() throws Exception {
        fixture.saveLogin(Fixture.PIGEON);
        MainActivity activity = fixture.launch();
        Fragment page = TrackingTest.openTracking(activity);
        Fixture.idleUntil(() -> !MonitorTest.polylines(page).isEmpty());
        // The start point is point 1; the device's own marker counts the points loaded.
        assertTrue(tap(page, Fixture.gcj(22.5600, 114.0800)).endsWith("\nPoint: 1"));
        assertTrue(tap(page, Fixture.gcj(22.5620, 114.0820)).endsWith("\nPoint: 2"));
    }

    /**
     * A tap on a device's marker while its head picture loads, and before any reply of the tracking
     * server, shows the device, on both AMap screens.
     */
    @Test
    @Config(qualifiers = "zh")
    public void aMapMarkerTapsWhileHeadPicturesLoad() throws Exception {
        fixture.slowHeadPictures();
        fixture.slowTrackingServer();
        MainActivity activity = fixture.launch();
        activity.findViewById(R.id.tab_monitor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment monitor = Fixture.tab(activity, 1);
        tap(monitor, CAR_AT);
        assertTrue(HomeTest.text(monitor, R.id.message_content).startsWith("Car A"));
        activity.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fixture.tab(activity, 0).getView().findViewById(R.id.first).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
        tap(page, CAR_AT);
        assertTrue(HomeTest.text(page, R.id.tracking_message_box).startsWith("Car A"));
    }

    /** A failed address search leaves the device's name shown, on both AMap screens. */
    @Test
    @Config(qualifiers = "zh")
    public void aMapAddressSearchFailureKeepsTheName() throws Exception {
        ShadowGeocoder.setIsPresent(false);
        MainActivity activity = fixture.launch();
        Fragment monitor = fixture.showTab(1);
        tap(monitor, CAR_AT);
        Fixture.settle();
        assertEquals("Car A", HomeTest.text(monitor, R.id.message_content));
        fixture.showTab(0);
        Fragment page = TrackingTest.openTracking(activity);
        page.getView().findViewById(R.id.tracking_car_btn).performClick();
        Fixture.settle();
        assertEquals("Car A", HomeTest.text(page, R.id.tracking_message_box));
    }

    private static AAADeviceModel device(int type, boolean online, Long motion, Integer engine, String voltage) {
        AAADeviceModel model = new AAADeviceModel();
        model.setDeviceImei(Fixture.CAR);
        model.setDeviceName("Car A");
        model.setDeviceType(type);
        model.setOnlineStatus(online);
        model.setLastMotionStatus(motion);
        model.setEngineStatus(engine);
        model.setLastDeviceVol(voltage);
        model.setLastGpsTime("12:00");
        model.setLastSpeed(36.5);
        model.setHeading(90.0);
        model.setWeather("Sunny");
        return model;
    }

    /** The info window of the car's live marker when it carries the given device. */
    private static String window(Fragment monitor, AAADeviceModel model) {
        AMap aMap = Fixture.aMap(monitor);
        com.amap.api.maps.model.LatLng at = Fixture.gcj(22.5640, 114.0840);
        if (aMap != null) {
            for (com.amap.api.maps.model.Marker marker : aMap.getMapScreenMarkers()) {
                if (marker.getPosition().equals(at) && marker.getObject() != null) {
                    marker.setObject(model);
                    aMap.clickMarker(marker);
                }
            }
            return ((TextView) aMap.getInfoWindow()).getText().toString();
        }
        GoogleMap map = Fixture.googleMap(monitor);
        for (com.google.android.gms.maps.model.Marker marker : map.getMarkers()) {
            if (marker.getPosition().latitude == at.latitude && marker.getPosition().longitude == at.longitude && marker.getTag() != null) {
                marker.setTag(model);
                marker.showInfoWindow();
            }
        }
        return ((TextView) map.getInfoWindow()).getText().toString();
    }

    /** Taps the last marker at a position and returns its info window's text. */
    private static String tap(Fragment page, com.amap.api.maps.model.LatLng at) {
        AMap aMap = Fixture.aMap(page);
        if (aMap != null) {
            for (com.amap.api.maps.model.Marker marker : aMap.getMapScreenMarkers()) {
                if (marker.getPosition().equals(at)) {
                    aMap.clickMarker(marker);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            return ((TextView) aMap.getInfoWindow()).getText().toString();
        }
        GoogleMap map = Fixture.googleMap(page);
        for (com.google.android.gms.maps.model.Marker marker : map.getMarkers()) {
            if (marker.getPosition().latitude == at.latitude && marker.getPosition().longitude == at.longitude) {
                map.clickMarker(marker);
            }
        }
        return ((TextView) map.getInfoWindow()).getText().toString();
    }
}
