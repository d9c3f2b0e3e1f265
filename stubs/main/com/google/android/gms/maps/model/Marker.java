/*
 * Stand-in for Google Maps' Marker: a standin.MapMarker with a tag.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import standin.MapMarker;

public class Marker extends MapMarker<LatLng> {
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions options) {
        super(map, options.getPosition());
    }

    /** Nothing is drawn: the icon has no renderer to go to. */
    public void setIcon(BitmapDescriptor icon) {
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
