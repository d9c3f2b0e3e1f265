/*
 * Helpers for the Google screens that hand their work to other code. Distance goes through AMap's
 * line-distance call, and navigation goes unchanged to NewMapUtils.
 */
package com.dornezo.trackcar.utils;

import android.app.Activity;

import com.amap.api.maps.AMapUtils;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map helpers for the Google screens.
 */
public class MapUtils {
    /** Great-circle distance in metres. */
    public static double getDistance(LatLng from, LatLng to) {
        // Each Google LatLng is copied into an AMap LatLng with the same numbers, and no
        // coordinate conversion happens here.
        return AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(from.latitude, from.longitude),
                new com.amap.api.maps.model.LatLng(to.latitude, to.longitude));
    }

    public static void naviMap(Activity activity, double lat, double lng, int index) {
        NewMapUtils.naviMap(activity, lat, lng, index);
    }
}
