/*
 * Stand-in for AMap's UiSettings: with no renderer there are no gestures or controls to switch, so
 * the settings are accepted and have nothing to act on.
 */
package com.amap.api.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomPosition(int position) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
