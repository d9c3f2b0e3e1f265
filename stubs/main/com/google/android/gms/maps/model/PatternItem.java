/*
 * Stand-in for Google Maps' PatternItem: one element of a stroke pattern.
 */
package com.google.android.gms.maps.model;

public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
