/*
 * Checks that tapping the third device row updates the stored user, moves the selection mark,
 * changes the Home nickname and moves the monitor map's camera to that device. The monitor tab is
 * opened and its map taken before the list is shown, so the later checks act on that same monitor.
 */
package com.dornezo.trackcar;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.dornezo.trackcar.dbflow.AAAUserModel;
import com.google.android.gms.maps.GoogleMap;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: a tap in the device list makes that device current, and Home and Monitor follow it. */
public class DeviceListTest extends AppTestCase {
    @Test
    public void aTapMakesTheDeviceCurrentAndTheOtherTabsFollow() {
        MainActivity activity = fixture.launch();
        Fragment monitor = fixture.showTab(1);
        GoogleMap map = Fixture.googleMap(monitor);
        RecyclerView list = fixture.showTab(2).getView().findViewById(R.id.recyclerView);
        // Idling the main looper for 100 ms lets posted work run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(3, list.getChildCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_select).isSelected());

        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The choice must reach the stored user row that querySingle reads back.
        assertEquals(Fixture.PIGEON, SQLite.select().from(AAAUserModel.class).querySingle().getDeviceImei());
        assertFalse(list.getChildAt(0).findViewById(R.id.iv_select).isSelected());
        assertTrue(list.getChildAt(2).findViewById(R.id.iv_select).isSelected());
        assertEquals("Pigeon P", HomeTest.text(Fixture.tab(activity, 0), R.id.tv_nickname));

        // The monitor's car button now centres on the pigeon.
        monitor.getView().findViewById(R.id.tracking_google_car_btn).performClick();
        // The expected target is the pigeon's point after Fixture.gcj, not the raw numbers, and
        // both axes must match to within 1e-9.
        com.amap.api.maps.model.LatLng pigeon = Fixture.gcj(22.5620, 114.0820);
        assertEquals(pigeon.latitude, map.getCameraTarget().latitude, 1e-9);
        assertEquals(pigeon.longitude, map.getCameraTarget().longitude, 1e-9);
        // The monitor's message box must show the same nickname as Home.
        assertEquals("Pigeon P", HomeTest.text(monitor, R.id.tracking_google_message_content));
    }
}
