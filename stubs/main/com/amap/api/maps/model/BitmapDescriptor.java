/*
 * Stand-in for AMap's BitmapDescriptor: the image of a marker or texture; nothing is drawn, so no
 * image is kept.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
