package com.dornezo.trackcar.bean;

import android.graphics.Color;

import com.dornezo.trackcar.dbflow.AAADeviceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What a map screen keeps of one device's live movement: its marker and icon, its last position,
 * the positions passed since the screen opened, its device model and the one before the last
 * update, and the colour its path is drawn in. The AMap and Google tracks name their setters after
 * their own map's types.
 */
public abstract class MovementTrack<L, M, B> {
    private static final int[] COLORS = {
            Color.rgb(33, 150, 243), Color.rgb(233, 30, 99), Color.rgb(76, 175, 80), Color.rgb(255, 152, 0),
            Color.rgb(156, 39, 176), Color.rgb(0, 150, 136), Color.rgb(121, 85, 72), Color.rgb(63, 81, 181)};
    private static int nextColor = 0;

    protected M marker;
    protected B bitmapDescriptor;
    protected L lastLatLng;
    protected final List<L> latLngs = new ArrayList<>();
    protected AAADeviceModel deviceModel;
    private AAADeviceModel previousDeviceModel;
    protected int color = COLORS[0];

    /** Takes the next colour of the palette, so that tracks drawn together differ. */
    protected void takeNextColor() {
        color = COLORS[nextColor++ % COLORS.length];
    }

    public M getMarker() {
        return marker;
    }

    public void setMarker(M marker) {
        this.marker = marker;
    }

    public B getBitmapDescriptor() {
        return bitmapDescriptor;
    }

    public void setBitmapDescriptor(B bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
    }

    public List<L> getLatLngs() {
        return latLngs;
    }

    public void updateLatLngs(L latLng) {
        latLngs.add(latLng);
    }

    public AAADeviceModel getDeviceModel() {
        return deviceModel;
    }

    public AAADeviceModel getPreviousDeviceModel() {
        return previousDeviceModel;
    }

    public void updateDeviceModel(AAADeviceModel deviceModel) {
        previousDeviceModel = this.deviceModel;
        this.deviceModel = deviceModel;
    }

    public int getColor() {
        return color;
    }
}
