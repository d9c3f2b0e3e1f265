/*
 * Stand-in for Google Maps' CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import standin.CameraChange;

public class CameraUpdateFactory {
    public static CameraChange<LatLng> zoomIn() {
        return new CameraChange<>(null, null, 1f);
    }

    public static CameraChange<LatLng> zoomOut() {
        return new CameraChange<>(null, null, -1f);
    }

    public static CameraChange<LatLng> zoomTo(float zoom) {
        return new CameraChange<>(null, zoom, 0f);
    }

    public static CameraChange<LatLng> newLatLng(LatLng latLng) {
        return new CameraChange<>(latLng, null, 0f);
    }

    /** Centres on the bounds; bounds with no points leave the camera where it is. */
    public static CameraChange<LatLng> newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraChange<>(bounds.getCenter(), null, 0f);
    }
}
