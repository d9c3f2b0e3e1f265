/*
 * Gives MovementTrack fluent setters typed to Google Maps classes, each returning this for
 * chaining when a Google screen builds a device's track; unlike the AMap track it holds no path
 * texture.
 */
package com.dornezo.trackcar.bean;

import com.dornezo.trackcar.dbflow.AAADeviceModel;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A device's live movement on the Google screens.
 */
public class GoogleMapMovementTrack extends MovementTrack<LatLng, Marker, BitmapDescriptor> {

    public GoogleMapMovementTrack marker(Marker marker) {
        this.marker = marker;
        return this;
    }

    public GoogleMapMovementTrack deviceModel(AAADeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public GoogleMapMovementTrack lastLatLgn(LatLng latLng) {
        // Sets only the last position; the passed positions are untouched, so a point meant to be
        // drawn must also go through updateLatLngs.
        lastLatLng = latLng;
        return this;
    }

    /** Starts the passed positions with the first one. */
    public GoogleMapMovementTrack initLatLngs(LatLng latLng) {
        latLngs.clear();
        latLngs.add(latLng);
        return this;
    }

    public GoogleMapMovementTrack initColor() {
        // Uses the palette counter shared with AMap tracks; with eight colours, the cycle repeats
        // after every eight calls across all tracks.
        takeNextColor();
        return this;
    }

    public GoogleMapMovementTrack bitmapDescriptor(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
        return this;
    }

    public LatLng getLastLatLng() {
        return lastLatLng;
    }

    public void setLastLatLng(LatLng latLng) {
        lastLatLng = latLng;
    }
}
