/*
 * Stand-in for AMap's PolylineOptions: the points of a drawn line.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng latLng : latLngs) {
            points.add(latLng);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** Nothing is drawn: the colour has no renderer to go to. */
    public PolylineOptions color(int color) {
        return this;
    }

    /** Nothing is drawn: the texture has no renderer to go to. */
    public PolylineOptions setCustomTexture(BitmapDescriptor customTexture) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }
}
