/*
 * Stand-in for AMap's location client: hands on to Android's LocationManager and answers the
 * listener once, on the main thread, with the phone's position (the last known fix at once, else
 * the next one a provider reports), converted from GPS to GCJ-02 as AMap's location SDK answers.
 * With no fix and no provider on, it answers a failure, as AMap does: error code 13 and no position.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class AMapLocationClient {
    private static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stopLocation();
            if (listener != null) {
                LatLng gcj = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                        .coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
                AMapLocation fix = new AMapLocation(location);
                fix.setLatitude(gcj.latitude);
                fix.setLongitude(gcj.longitude);
                listener.onLocationChanged(fix);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    mainHandler.post(() -> fixListener.onLocationChanged(last));
                    return;
                }
            }
            boolean on = false;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    on = true;
                    locationManager.requestLocationUpdates(provider, 0L, 0f, fixListener, Looper.getMainLooper());
                }
            }
            if (!on) {
                AMapLocation failure = new AMapLocation(new Location(LocationManager.NETWORK_PROVIDER));
                failure.setErrorCode(ERROR_CODE_FAILURE_NOWIFIANDAP);
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onLocationChanged(failure);
                    }
                });
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(fixListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
