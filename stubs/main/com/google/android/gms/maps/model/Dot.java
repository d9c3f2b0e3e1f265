/*
 * Stand-in for Google Maps' Dot pattern item.
 */
package com.google.android.gms.maps.model;

public class Dot extends PatternItem {
}
