/*
 * Plain unit tests, with no app fixture, for AAAStringUtils' distance and heading text and for
 * PositionUtils' GCJ-02 to BD-09 conversion. The conversion is checked by a round trip through
 * CoordinateConverter.
 */
package com.dornezo.trackcar;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.dornezo.trackcar.bean.GpsBean;
import com.dornezo.trackcar.utils.AAAStringUtils;
import com.dornezo.trackcar.utils.PositionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The app's own rules of distance, direction and Baidu coordinates. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void distancesAreMetresBelowAKilometreElseKilometres() {
        // 999 stays in metres. From 1000 up the value is shown in kilometres with two decimals, so
        // 1000 gives 1.00 and 12345 rounds to 12.35.
        assertEquals("999 m", AAAStringUtils.getMapDistance(999));
        assertEquals("1.00 km", AAAStringUtils.getMapDistance(1000));
        assertEquals("12.35 km", AAAStringUtils.getMapDistance(12345));
    }

    @Test
    public void headingsNameTheNearestOfEightDirections() {
        // Each heading pairs with the label at the same index. 22.4 still gives North while 22.5
        // gives Northeast, which puts that boundary at 22.5 degrees. A null heading gives an empty
        // string.
        String[] expected = {"North", "North", "Northeast", "East", "South", "Northwest", "North", ""};
        Double[] headings = {0.0, 22.4, 22.5, 90.0, 180.0, 315.0, 359.0, null};
        for (int i = 0; i < headings.length; i++) {
            assertEquals(String.valueOf(headings[i]), expected[i], AAAStringUtils.directionDescription(RuntimeEnvironment.getApplication(), headings[i]));
        }
    }

    @Test
    public void baiduCoordinatesConvertBackToTheSamePoint() {
        GpsBean bd09 = PositionUtils.gcj02_To_Bd09(22.5400, 114.0600);
        // BD-09 lies about 0.006 degrees north-east of GCJ-02.
        assertEquals(22.5400 + 0.0060, bd09.getWgLat(), 0.002);
        assertEquals(114.0600 + 0.0065, bd09.getWgLon(), 0.002);
        // Converting the BD-09 result back must land within 1e-5 degrees of the start, which shows
        // the two formulas are close inverses.
        LatLng back = new CoordinateConverter(null).from(CoordinateConverter.CoordType.BAIDU).coord(new LatLng(bd09.getWgLat(), bd09.getWgLon())).convert();
        assertEquals(22.5400, back.latitude, 1e-5);
        assertEquals(114.0600, back.longitude, 1e-5);
    }
}
