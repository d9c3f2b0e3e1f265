/*
 * Stand-in for Google Maps' CameraUpdate: a change of the camera's target and zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final float zoomBy;

    CameraUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    void applyTo(GoogleMap map) {
        if (target != null) {
            map.target = target;
        }
        map.zoom = (zoom != null ? zoom : map.zoom) + zoomBy;
    }
}
