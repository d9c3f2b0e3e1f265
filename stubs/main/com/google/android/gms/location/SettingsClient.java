/*
 * Stand-in for Google's SettingsClient: asks Android's LocationManager whether a provider is on.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public boolean checkLocationSettings(LocationSettingsRequest request) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
