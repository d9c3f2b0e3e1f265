package com.dornezo.trackcar;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.amap.api.maps.model.LatLng;
import com.dornezo.trackcar.bean.AAABaseResponseBean;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history replies on every map screen: paging goes on after a full page and ends on code 1
 * (no rows left), drawing all 40 positions of the car; -88 and a failed request show
 * request_unkonow_prompt, any other code request_error_tips; a page opened while the server is
 * down shows the failure.
 */
public class ReplyCodeTest extends AppTestCase {
    private static final String FAILED = "The request failed, please try again";
    private static final String ERROR = "The server could not answer the request";
    @Before
    public void setUp() throws Exception {
        for (int i = 25; i < 40; i++) {
            fixture.addLog(Fixture.CAR, 22.5400 + i * 0.001, 114.0600 + i * 0.001, 1);
        }
        fixture.saveLogin(Fixture.CAR);
    }

    @Test
    @Config(qualifiers = "zh")
    public void aMapMonitorReplies() throws Exception {
        fixture.launch();
        repliesShowTheirMessages(fixture.showTab(1), 40);
    }

    @Test
    public void googleMonitorReplies() throws Exception {
        fixture.launch();
        repliesShowTheirMessages(fixture.showTab(1), 40);
    }

    @Test
    @Config(qualifiers = "zh")
    public void aMapTrackingReplies() throws Exception {
        // Three batches: 20 rows, 20 more joined to them, and the empty last page's join point.
        repliesShowTheirMessages(TrackingTest.openTracking(fixture.launch()), 20 + 21 + 1);
    }

    @Test
    public void googleTrackingRepliesAndAStoppedServer() throws Exception {
        MainActivity activity = fixture.launch();
        repliesShowTheirMessages(TrackingTest.openTracking(activity), 40);
        activity.getSupportFragmentManager().popBackStack();
        fixture.server.close();
        ShadowToast.reset();
        TrackingTest.openTracking(activity);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }

    private void repliesShowTheirMessages(Fragment screen, int carPoints) throws Exception {
        LatLng carStart = Fixture.gcj(22.5400, 114.0600);
        Fixture.idleUntil(() -> points(MonitorTest.polylines(screen), carStart) == carPoints);
        reply(screen, "{\"code\":-88}");
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        reply(screen, "{\"code\":-1}");
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        reply(screen, null);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }

    /** The points of the lines from the first line that starts at start on. */
    private static int points(List<List<LatLng>> newestFirst, LatLng start) {
        int points = 0;
        boolean car = false;
        for (int i = newestFirst.size() - 1; i >= 0; i--) {
            car |= !newestFirst.get(i).isEmpty() && newestFirst.get(i).get(0).equals(start);
            points += car && newestFirst.get(i).size() != 2 ? newestFirst.get(i).size() : 0;
        }
        return points;
    }

    /** Hands the screen a history reply, as CarGpsRequestUtils does. */
    private static void reply(Fragment screen, String json) throws Exception {
        ShadowToast.reset();
        Field field = screen.getClass().getDeclaredField("mHandler");
        field.setAccessible(true);
        AAABaseResponseBean reply = json == null ? null : new Gson().fromJson(json, AAABaseResponseBean.class);
        ((Handler) field.get(screen)).obtainMessage(1031, reply).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.shownToastCount() > 0);
    }
}
