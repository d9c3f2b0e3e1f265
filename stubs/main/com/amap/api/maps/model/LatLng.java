/*
 * Stand-in for AMap's LatLng (GCJ-02 degrees).
 */
package com.amap.api.maps.model;

import java.util.Objects;

public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Kept as given; AMap's constructor clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude);
    }
}
