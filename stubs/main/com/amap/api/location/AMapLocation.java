/*
 * Stand-in for AMap's AMapLocation: a fix of the phone, as android.location.Location.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}
