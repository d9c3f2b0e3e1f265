/*
 * Gives MovementTrack fluent setters typed to AMap classes, each returning this, so a screen can
 * build a track in one chain such as
 * marker(...).deviceModel(...).latLng(...).initLatLng(...).initColor(). latLng and setLatLng both
 * overwrite only the last position, while initLatLng resets the passed positions.
 */
package com.dornezo.trackcar.bean;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dornezo.trackcar.dbflow.AAADeviceModel;

/**
 * A device's live movement on the AMap screens, with the arrow texture its path is drawn with.
 */
public class AMapMovementTrack extends MovementTrack<LatLng, Marker, BitmapDescriptor> {
    /**
     * Kept apart from the inherited bitmapDescriptor, the marker icon, so the path and the marker
     * can use different images.
     */
    private BitmapDescriptor customTexture;

    public AMapMovementTrack marker(Marker marker) {
        this.marker = marker;
        return this;
    }

    public AMapMovementTrack deviceModel(AAADeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public AMapMovementTrack latLng(LatLng latLng) {
        lastLatLng = latLng;
        return this;
    }

    /** Starts the passed positions with the first one. */
    public AMapMovementTrack initLatLng(LatLng latLng) {
        // Clearing first lets a track be restarted without keeping its old path.
        latLngs.clear();
        latLngs.add(latLng);
        return this;
    }

    public AMapMovementTrack initColor() {
        // Advances the palette counter shared by every track, AMap or Google, so calling this
        // twice on one track skips a colour.
        takeNextColor();
        return this;
    }

    public AMapMovementTrack bitmapDescriptor(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
        return this;
    }

    public LatLng getLatLng() {
        return lastLatLng;
    }

    public void setLatLng(LatLng latLng) {
        lastLatLng = latLng;
    }

    public BitmapDescriptor getCustomTexture() {
        return customTexture;
    }

    public void setCustomTexture(BitmapDescriptor customTexture) {
        this.customTexture = customTexture;
    }
}
