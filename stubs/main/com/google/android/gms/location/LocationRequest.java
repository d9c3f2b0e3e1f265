/*
 * Stand-in for Google's LocationRequest: how often fixes are wanted.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval;

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /**
     * Ignored here, as are the fastest interval and priority, which Google's request keeps.
     */
    public LocationRequest setMaxWaitTime(long maxWaitTime) {
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
