/*
 * Stand-in for AMap's AMapLocation: a fix of the phone, as android.location.Location, with AMap's
 * error code (0 for a fix; a failed location has a code and no position).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
