/*
 * Opens the tracking page from Home's first tile on both maps. It waits for the history polylines,
 * checks the distance text between the car and the phone, then taps navigation and the app's
 * button in the sheet and reads the Intent that was started. openTracking is also used by
 * ReplyCodeTest. CAR_AT is the expected destination in both navigation checks.
 */
package com.dornezo.trackcar;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dornezo.trackcar.bean.GpsBean;
import com.dornezo.trackcar.ui.fragment.AAATrackingFragment;
import com.dornezo.trackcar.ui.fragment.AAATrackingGoogleFragment;
import com.dornezo.trackcar.utils.AAAStringUtils;
import com.dornezo.trackcar.utils.PositionUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5, on both maps: the tracking page draws the device's history, shows the distance to the
 * phone, and hands navigation to the chosen map app in the coordinates that app takes.
 */
public class TrackingTest extends AppTestCase {
    /**
     * This is the car's last position converted to GCJ-02, the same point MonitorTest expects the
     * CAR marker to sit at.
     */
    private static final LatLng CAR_AT = Fixture.gcj(22.5640, 114.0840);
    @Test
    @Config(qualifiers = "zh")
    public void aMapTrackingDrawsHistoryDistanceAndNavigatesWithBaidu() throws Exception {
        MainActivity activity = fixture.launch();
        Fragment page = openTracking(activity);
        assertTrue(page instanceof AAATrackingFragment);
        // Two pages of history, the second joined to the first.
        Fixture.idleUntil(() -> MonitorTest.polylines(page).size() == 2);
        List<List<LatLng>> lines = MonitorTest.polylines(page);
        // polylines lists the newest line first. The first page gives 20 points. The second page's
        // 5 points are drawn as a new line of 6 whose first point repeats index 19 of the older
        // line, which is what joins the two.
        assertEquals(6, lines.get(0).size());
        assertEquals(20, lines.get(1).size());
        assertEquals(lines.get(1).get(19), lines.get(0).get(0));
        // The phone's fix reaches the Gaode page in GCJ-02, like the car's: 5.15 km apart.
        Fixture.idleUntil(() -> HomeTest.text(page, R.id.tracking_distance_display).equals("Distance: 5.15 km"));

        Intent navigation = navigate(activity, page, R.id.tracking_locus_btn, "Baidu Maps");
        // Baidu navigation takes BD-09, so CAR_AT is converted with gcj02_To_Bd09. It is formatted
        // with %f (six decimals) in an English locale, so the decimal sign is a dot and the text
        // matches the Intent's data.
        GpsBean bd09 = PositionUtils.gcj02_To_Bd09(CAR_AT.latitude, CAR_AT.longitude);
        assertEquals("com.baidu.BaiduMap", navigation.getPackage());
        assertTrue(navigation.getDataString().contains(String.format(Locale.ENGLISH, "%f,%f", bd09.getWgLat(), bd09.getWgLon())));
    }

    @Test
    public void googleTrackingDrawsHistoryDistanceAndNavigatesWithGoogle() throws Exception {
        MainActivity activity = fixture.launch();
        Fragment page = openTracking(activity);
        assertTrue(page instanceof AAATrackingGoogleFragment);
        Fixture.idleUntil(() -> MonitorTest.polylines(page).size() == 1);
        // The Google page draws all 25 history positions as a single line, with no paging join.
        assertEquals(25, MonitorTest.polylines(page).get(0).size());

        page.getView().findViewById(R.id.tracking_google_distance_btn).performClick();
        // The expected text is rebuilt from CAR_AT and the phone's fix converted to GCJ-02 rather
        // than written as a fixed string. The cast to long drops the fraction of a metre before
        // getMapDistance formats it.
        String distance = AAAStringUtils.getMapDistance((long) AMapUtils.calculateLineDistance(CAR_AT, Fixture.gcj(Fixture.PHONE_LAT, Fixture.PHONE_LNG)));
        assertEquals("Distance: " + distance, HomeTest.text(page, R.id.tracking_google_distence_text));

        Intent navigation = navigate(activity, page, R.id.tracking_google_locus_btn, "Google Maps");
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
        // Google navigation gets the GCJ-02 point as it is, with no BD-09 step, in the
        // google.navigation:q= form.
        assertEquals(String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", CAR_AT.latitude, CAR_AT.longitude), navigation.getDataString());
    }

    /** Opens the tracking page from Home's first tile and waits for the device's position. */
    static Fragment openTracking(MainActivity activity) throws InterruptedException {
        // settle runs pending work so that the fragment transaction started by the tile has
        // committed before page_container is read. Otherwise Home could still be the fragment
        // found there.
        Fixture.tab(activity, 0).getView().findViewById(R.id.first).performClick();
        Fixture.settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    /** Taps the navigation button, then the app's button in the sheet; returns the Intent sent. */
    private static Intent navigate(MainActivity activity, Fragment page, int naviButton, String app) {
        // The first idle lets pending page work finish before the tap. The sheet that the tap
        // opens is only in the view tree after the next idle.
        shadowOf(Looper.getMainLooper()).idle();
        page.getView().findViewById(naviButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        findButton(content, app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the app's button has been tapped the sheet must be gone, so a second search for
        // that button has to come back empty.
        assertEquals(null, findButton(content, app));
        // getNextStartedActivity gives the Intent the activity launched for the map app, or null
        // if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals text exactly. It returns
     * the first match in child order, or null when there is none.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
