package com.dornezo.trackcar;

import android.support.v4.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.dornezo.trackcar.dbflow.AAADeviceModel;
import com.google.android.gms.maps.GoogleMap;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 4, on both maps: every device's marker at its converted last position, today's history drawn
 * after paging, and a polled new position that moves the marker and adds one segment; an unchanged
 * position adds none, and the current device's new position is saved.
 */
public class MonitorTest extends AppTestCase {
    @Test
    @Config(qualifiers = "zh")
    public void aMapMonitorDrawsDevicesAndFollowsANewPosition() throws Exception {
        drawsDevicesAndFollowsANewPosition(R.id.message_content, R.id.tv_count_down);
    }

    @Test
    public void googleMonitorDrawsDevicesAndFollowsANewPosition() throws Exception {
        drawsDevicesAndFollowsANewPosition(R.id.tracking_google_message_content, R.id.tracking_google_count_down_text);
    }

    private void drawsDevicesAndFollowsANewPosition(int messageId, int countDownId) throws Exception {
        fixture.launch();
        Fragment monitor = fixture.showTab(1);
        assertEquals("IMEI: " + Fixture.CAR + ",Name: Car A", HomeTest.text(monitor, messageId));
        assertTrue(HomeTest.text(monitor, countDownId).matches("Refresh in \\d+ s"));
        assertEquals(1, markersAt(monitor, Fixture.CAR, Fixture.gcj(22.5640, 114.0840)));
        assertEquals(1, markersAt(monitor, Fixture.CAR2, Fixture.gcj(22.5510, 114.0710)));
        assertEquals(1, markersAt(monitor, Fixture.PIGEON, Fixture.gcj(22.5620, 114.0820)));
        // The car's 25 positions came in two pages and make one line from its first position.
        assertEquals("[2, 2, 25]", sizesOf(polylines(monitor)));
        for (List<LatLng> line : polylines(monitor)) {
            assertTrue(line.size() < 25 || line.get(0).equals(Fixture.gcj(22.5400, 114.0600)));
        }

        fixture.addLog(Fixture.CAR, 22.6000, 114.1000, 0);
        Fixture.idleUntil(() -> polylines(monitor).size() == 4);
        assertEquals(1, markersAt(monitor, Fixture.CAR, Fixture.gcj(22.6000, 114.1000)));
        List<LatLng> segment = polylines(monitor).get(0);
        assertEquals(Collections.singletonList(Fixture.gcj(22.6000, 114.1000)), segment.subList(1, 2));
        assertEquals(Fixture.gcj(22.5640, 114.0840), segment.get(0));
        AAADeviceModel saved = SQLite.select().from(AAADeviceModel.class).querySingle();
        assertEquals(22.6000, saved.getLastLatitude(), 1e-9);
        // The other devices' unchanged positions added no segment.
        Fixture.settle();
        assertEquals(4, polylines(monitor).size());
    }

    /** The live marker of a device: its marker at its last position. */
    static int markersOf(Fragment monitor, String imei) {
        AAADeviceModel device = null;
        for (AAADeviceModel model : SQLite.select().from(AAADeviceModel.class).queryList()) {
            device = model.getDeviceImei().equals(imei) ? model : device;
        }
        return markersAt(monitor, imei, Fixture.gcj(device.getLastLatitude(), device.getLastLongitude()));
    }

    /** The markers of a device at a position (AMap or Google). */
    private static int markersAt(Fragment monitor, String imei, LatLng at) {
        int count = 0;
        AMap aMap = Fixture.aMap(monitor);
        if (aMap != null) {
            for (com.amap.api.maps.model.Marker marker : aMap.getMapScreenMarkers()) {
                count += marker.getObject() != null && ((AAADeviceModel) marker.getObject()).getDeviceImei().equals(imei) && marker.getPosition().equals(at) ? 1 : 0;
            }
            return count;
        }
        for (com.google.android.gms.maps.model.Marker marker : Fixture.googleMap(monitor).getMarkers()) {
            count += marker.getTag() != null && ((AAADeviceModel) marker.getTag()).getDeviceImei().equals(imei) && same(marker.getPosition(), at) ? 1 : 0;
        }
        return count;
    }

    /** The map's polylines as AMap points, the newest first. */
    static List<List<LatLng>> polylines(Fragment screen) {
        List<List<LatLng>> lines = new ArrayList<>();
        AMap aMap = Fixture.aMap(screen);
        if (aMap != null) {
            for (com.amap.api.maps.model.PolylineOptions line : aMap.getPolylines()) {
                lines.add(0, line.getPoints());
            }
            return lines;
        }
        GoogleMap map = Fixture.googleMap(screen);
        for (com.google.android.gms.maps.model.PolylineOptions line : map.getPolylines()) {
            List<LatLng> points = new ArrayList<>();
            for (com.google.android.gms.maps.model.LatLng point : line.getPoints()) {
                points.add(new LatLng(point.latitude, point.longitude));
            }
            lines.add(0, points);
        }
        return lines;
    }

    /** The lines' numbers of points, smallest first, with lines of no points left out. */
    static String sizesOf(List<List<LatLng>> lines) {
        List<Integer> sizes = new ArrayList<>();
        for (List<LatLng> line : lines) {
            if (!line.isEmpty()) {
                sizes.add(line.size());
            }
        }
        Collections.sort(sizes);
        return sizes.toString();
    }

    private static boolean same(com.google.android.gms.maps.model.LatLng a, LatLng b) {
        return a.latitude == b.latitude && a.longitude == b.longitude;
    }
}
