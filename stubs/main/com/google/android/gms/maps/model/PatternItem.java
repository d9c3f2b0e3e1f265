/*
 * Stand-in for Google Maps' PatternItem: one element of a stroke pattern; nothing is drawn, so
 * its length is not kept.
 */
package com.google.android.gms.maps.model;

public class PatternItem {
}
