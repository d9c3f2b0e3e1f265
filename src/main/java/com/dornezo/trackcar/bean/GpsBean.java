/*
 * Holds an immutable latitude and longitude pair; both fields are final primitives, so neither can
 * be null or change.
 */
package com.dornezo.trackcar.bean;

/**
 * A converted coordinate pair.
 */
public class GpsBean {
    private final double wgLat;
    private final double wgLon;

    public GpsBean(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }
}
