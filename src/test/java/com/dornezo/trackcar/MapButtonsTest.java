/*
 * Drives the camera buttons of the monitor and tracking screens on both map kinds. The
 * zh-qualified tests expect AMap's map-type constant, and the default ones expect Google's.
 * Buttons are found by id name, so one scenario covers both id prefixes. Every reading of camera
 * target, zoom, map type and info window goes to the AMap when the screen has one, and otherwise
 * to the Google map. Expected points are the fixture's newest positions converted with
 * Fixture.gcj, and framing is checked against the midpoint of their bounding box.
 */
package com.dornezo.trackcar;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.dornezo.trackcar.dbflow.AAADeviceModel;
import com.google.android.gms.maps.GoogleMap;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map buttons of every map screen: the phone view centres on the phone at zoom 17 and opens
 * its window, the distance view frames the devices and the phone, map type toggles, zoom steps;
 * and the same views without a phone fix or while head pictures load.
 */
public class MapButtonsTest extends AppTestCase {
    /**
     * The phone position the fixture simulates, in the coordinates the map screens use.
     */
    private static final LatLng PHONE_GCJ = Fixture.gcj(Fixture.PHONE_LAT, Fixture.PHONE_LNG);
    /**
     * CAR's newest log is its 25th sample, i = 24: 22.5400 + 24 × 0.001 = 22.5640 and 114.0600 +
     * 0.024 = 114.0840, with stepsAgo 31 − 24 = 7, the smallest among its logs.
     */
    private static final LatLng CAR = Fixture.gcj(22.5640, 114.0840);
    /**
     * CAR2's newer log, with stepsAgo 4 rather than 5.
     */
    private static final LatLng CAR2 = Fixture.gcj(22.5510, 114.0710);
    /**
     * The pigeon's newer log, with stepsAgo 2 rather than 3.
     */
    private static final LatLng PIGEON = Fixture.gcj(22.5620, 114.0820);
    @Test
    @Config(qualifiers = "zh")
    public void aMapMonitorButtons() {
        fixture.launch();
        // The monitor's distance view frames all three devices plus the phone.
        buttonsMoveTheCamera(fixture.showTab(1), false, PHONE_GCJ, center(CAR, CAR2, PIGEON, PHONE_GCJ), AMap.MAP_TYPE_SATELLITE);
    }

    @Test
    public void googleMonitorButtons() {
        fixture.launch();
        buttonsMoveTheCamera(fixture.showTab(1), true, PHONE_GCJ, center(CAR, CAR2, PIGEON, PHONE_GCJ), GoogleMap.MAP_TYPE_HYBRID);
    }

    @Test
    @Config(qualifiers = "zh")
    public void aMapTrackingButtons() throws Exception {
        // The tracking page for the current car frames only that car and the phone.
        buttonsMoveTheCamera(TrackingTest.openTracking(fixture.launch()), false, PHONE_GCJ, center(CAR, PHONE_GCJ), AMap.MAP_TYPE_SATELLITE);
    }

    @Test
    public void googleTrackingButtons() throws Exception {
        buttonsMoveTheCamera(TrackingTest.openTracking(fixture.launch()), true, PHONE_GCJ, center(CAR, PHONE_GCJ), GoogleMap.MAP_TYPE_HYBRID);
    }

    /** A failed phone fix (location off) stays off the AMap screens: no (0, 0) in frame or distance. */
    @Test
    @Config(qualifiers = "zh")
    public void aMapScreensLeaveOutAFailedPhoneFix() throws Exception {
        Fixture.locationOff();
        MainActivity activity = fixture.launch();
        Fragment monitor = fixture.showTab(1);
        // With location off, the distance view must frame the devices alone; a (0, 0) phone point
        // would drag the midpoint far away.
        click(monitor, "tracking_distance_btn");
        LatLng devices = center(CAR, CAR2, PIGEON);
        assertEquals(devices.latitude, target(monitor).latitude, 1e-9);
        assertEquals(devices.longitude, target(monitor).longitude, 1e-9);
        fixture.showTab(0);
        Fragment page = TrackingTest.openTracking(activity);
        // The tracking page's distance text stays empty when there is no phone position to measure
        // from.
        assertEquals("", HomeTest.text(page, R.id.tracking_distance_display));
    }

    /** The Google monitor opens when neither a device nor the phone has a fix. */
    @Test
    public void googleMonitorOpensWithNoFixAtAll() {
        Fixture.locationOff();
        // Clears every saved device's last position, so no device has a position either.
        for (AAADeviceModel model : SQLite.select().from(AAADeviceModel.class).queryList()) {
            model.setLastLatitude(null);
            model.setLastLongitude(null);
            model.save();
        }
        MainActivity activity = fixture.launch();
        activity.findViewById(R.id.tab_monitor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment monitor = Fixture.tab(activity, 1);
        // Blocks until the Google map callback arrives, up to idleUntil's 20 s timeout.
        Fixture.googleMap(monitor);
        assertTrue(HomeTest.text(monitor, R.id.tracking_google_count_down_text).matches("Refresh in \\d+ s"));
    }

    /** Without a phone fix the Google tracking page's distance view frames the car and measures nothing. */
    @Test
    public void googleTrackingDistanceWithoutAPhoneFix() throws Exception {
        Fixture.locationOff();
        Fragment page = TrackingTest.openTracking(fixture.launch());
        click(page, "tracking_google_distance_btn");
        // With no phone position, the distance text keeps its placeholder.
        assertEquals("Measuring…", HomeTest.text(page, R.id.tracking_google_distence_text));
        // Exact equality holds because target rebuilds the Google LatLng as an AMap LatLng with
        // the same doubles.
        assertEquals(CAR, target(page));
    }

    /** A position report comes before the current car's head picture: the car view still works. */
    @Test
    public void googleMonitorCarButtonWhileHeadPicturesLoad() throws Exception {
        fixture.slowHeadPictures();
        fixture.launch();
        Fragment monitor = fixture.showTab(1);
        // settle gives about a second for position replies to arrive while the head picture
        // requests stay open.
        Fixture.settle();
        click(monitor, "tracking_google_car_btn");
        assertEquals(CAR, target(monitor));
        assertEquals(17f, zoom(monitor), 0f);
    }

    private static void buttonsMoveTheCamera(Fragment screen, boolean google, LatLng phone, LatLng both, int otherMapType) {
        String prefix = google ? "tracking_google_" : "tracking_";
        click(screen, prefix + "mobile_btn");
        // The phone button centres the camera on the phone at zoom 17 and opens its info window.
        assertEquals(phone, target(screen));
        assertEquals(17f, zoom(screen), 0f);
        assertEquals("My location", window(screen));
        click(screen, prefix + "distance_btn");
        // Compared with a 1e-9 tolerance, since the expected midpoint is a computed double.
        assertEquals(both.latitude, target(screen).latitude, 1e-9);
        assertEquals(both.longitude, target(screen).longitude, 1e-9);
        // The first press selects the button and switches to the other map type. The second press
        // deselects it and restores type 1, the normal map in both libraries.
        View mapType = click(screen, prefix + "map_type_btn");
        assertTrue(mapType.isSelected());
        assertEquals(otherMapType, mapType(screen));
        click(screen, prefix + "map_type_btn");
        assertFalse(mapType.isSelected());
        assertEquals(1, mapType(screen));
        click(screen, prefix + "zoom_in_btn");
        click(screen, prefix + "zoom_in_btn");
        click(screen, prefix + "zoom_out_btn");
        // Zooming in twice and out once is a net single step up, so the zoom must land at 18.
        assertEquals(18f, zoom(screen), 0f);
    }

    private static View click(Fragment screen, String idName) {
        // getIdentifier turns the name into the app's resource id. A name with no such id gives 0,
        // no view matches it, and performClick then throws a NullPointerException.
        View button = screen.getView().findViewById(screen.getResources().getIdentifier(idName, "id", "com.dornezo.trackcar"));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    private static LatLng center(LatLng... points) {
        // The extremes start inverted, so the first point sets all four; with no points the result
        // is (0, 0). The result is the bounding box midpoint, not the mean: latitudes 22.55 and
        // 22.56 give 22.555 whatever points lie between them.
        double south = 90, north = -90, west = 180, east = -180;
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        return new LatLng((south + north) / 2, (west + east) / 2);
    }

    private static LatLng target(Fragment screen) {
        AMap aMap = Fixture.aMap(screen);
        if (aMap != null) {
            // The AMap is tried first; googleMap is reached only when the screen has no AMap view.
            return aMap.getCameraTarget();
        }
        // Rebuilt as an AMap LatLng so the assertions compare values of one type.
        com.google.android.gms.maps.model.LatLng target = Fixture.googleMap(screen).getCameraTarget();
        return new LatLng(target.latitude, target.longitude);
    }

    private static float zoom(Fragment screen) {
        AMap aMap = Fixture.aMap(screen);
        return aMap != null ? aMap.getCameraZoom() : Fixture.googleMap(screen).getCameraZoom();
    }

    private static int mapType(Fragment screen) {
        AMap aMap = Fixture.aMap(screen);
        return aMap != null ? aMap.getMapType() : Fixture.googleMap(screen).getMapType();
    }

    private static String window(Fragment screen) {
        AMap aMap = Fixture.aMap(screen);
        // The shown info window must be a TextView; its text is the window's whole content.
        View window = aMap != null ? aMap.getInfoWindow() : Fixture.googleMap(screen).getInfoWindow();
        return ((TextView) window).getText().toString();
    }
}
