/*
 * Runs one drawer scenario twice, once under the zh resource qualifier and once under the default
 * configuration, against the monitor tab that the shared fixture launches. The scenario opens the
 * drawer through the title bar and toggles device rows. It then closes the drawer with cancel and
 * later with confirm, checking row selection and what the map draws after each. Clicks go through
 * a helper that idles the main looper. The drawer's slide is stepped by hand, because it only
 * advances when computeScroll is called and simulated time passes.
 */
package com.dornezo.trackcar;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The monitors' drawer, on both maps: the current device cannot be hidden, cancel puts the choice
 * back, and confirm redraws only the chosen devices.
 */
public class DrawerTest extends AppTestCase {
    @Test
    @Config(qualifiers = "zh")
    public void aMapMonitorDrawerChoosesTheShownDevices() throws Exception {
        drawerChoosesTheShownDevices();
    }

    @Test
    public void googleMonitorDrawerChoosesTheShownDevices() throws Exception {
        drawerChoosesTheShownDevices();
    }

    private void drawerChoosesTheShownDevices() throws Exception {
        fixture.launch();
        // showTab(1) returns only after the map holds three polylines, so the counts below start
        // from a fully drawn map.
        Fragment monitor = fixture.showTab(1);
        DrawerLayout drawer = monitor.getView().findViewById(R.id.drawer_layout);
        RecyclerView rows = monitor.getView().findViewById(R.id.recyclerView);

        openDrawer(monitor, drawer);
        rows.getChildAt(0).performClick();
        // Row 0 holds the current device, since the login was saved with CAR; a click on it only
        // shows this toast and leaves it selected.
        assertEquals("The current device cannot be hidden", ShadowToast.getTextOfLatestToast());
        assertTrue(rows.getChildAt(0).findViewById(R.id.iv_select).isSelected());
        // Clicking the select icon of row 1 deselects it, but only inside the drawer until
        // confirm.
        click(rows.getChildAt(1).findViewById(R.id.iv_select));
        assertFalse(rows.getChildAt(1).findViewById(R.id.iv_select).isSelected());
        click(monitor.getView().findViewById(R.id.cancel));
        // Cancel closes the drawer; settleDrawer fails the test unless the drawer ends fully
        // closed.
        settleDrawer(drawer, false);
        // Cancel put row 1's selection back, and the map still shows all three history lines, so
        // nothing was redrawn.
        assertTrue(rows.getChildAt(1).findViewById(R.id.iv_select).isSelected());
        assertEquals(3, MonitorTest.polylines(monitor).size());

        openDrawer(monitor, drawer);
        // This time the whole row is clicked rather than its icon; both routes toggle the
        // selection.
        rows.getChildAt(1).performClick();
        click(monitor.getView().findViewById(R.id.confirm));
        settleDrawer(drawer, false);
        assertFalse(rows.getChildAt(1).findViewById(R.id.iv_select).isSelected());
        // Only the car and the pigeon are drawn again: their history lines and live markers.
        assertEquals("[2, 25]", MonitorTest.sizesOf(MonitorTest.polylines(monitor)));
        // The deselected device, CAR2, has no live marker after confirm, while the pigeon keeps
        // one.
        assertEquals(0, MonitorTest.markersOf(monitor, Fixture.CAR2));
        assertEquals(1, MonitorTest.markersOf(monitor, Fixture.PIGEON));
    }

    /** The title bar's action opens the drawer. */
    private static void openDrawer(Fragment monitor, DrawerLayout drawer) {
        // The title bar is the first child of the fragment's root view, and its action is the
        // bar's last child; a change in either layout order breaks this lookup.
        ViewGroup titleBar = (ViewGroup) ((ViewGroup) monitor.getView()).getChildAt(0);
        click(titleBar.getChildAt(titleBar.getChildCount() - 1));
        settleDrawer(drawer, true);
    }

    /** Runs the drawer's slide until it is open or closed. */
    private static void settleDrawer(DrawerLayout drawer, boolean open) {
        // At most 100 steps of 16 ms, about 1.6 s of looper time. Each computeScroll advances the
        // drawer's settle by one frame, and the loop stops early once the drawer reaches the
        // wanted state. The assertion after the loop fails the test if it never does.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.END) != open; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(open, drawer.isDrawerOpen(Gravity.END));
    }

    private static void click(android.view.View view) {
        view.performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
