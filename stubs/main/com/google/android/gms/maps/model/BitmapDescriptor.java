/*
 * Stand-in for Google Maps' BitmapDescriptor: the image of a marker or texture; nothing is drawn, so no
 * image is kept.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
