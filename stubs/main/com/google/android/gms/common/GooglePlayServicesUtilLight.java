/*
 * Stand-in for Google Play services' availability check: the stand-ins in this folder provide the
 * services, so they are available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtilLight {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
