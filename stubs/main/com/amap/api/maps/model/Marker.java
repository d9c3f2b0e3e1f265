/*
 * Stand-in for AMap's Marker: a standin.MapMarker with the options it was added with and an object.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import standin.MapMarker;

public class Marker extends MapMarker<LatLng> {
    private final MarkerOptions options;
    private Object object;

    public Marker(AMap map, MarkerOptions options) {
        super(map, options.getPosition());
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    /** Nothing is drawn: the icon has no renderer to go to. */
    public void setIcon(BitmapDescriptor icon) {
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
