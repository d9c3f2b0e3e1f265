/*
 * Stand-in for AMap's reverse-geocoding web service: hands on to android.location.Geocoder off the
 * main thread and answers onRegeocodeSearched on the main thread with the query and the address
 * lines joined (1000 = success, as AMap reports it). Without a geocoder service, as with no network,
 * the search fails (1800) and the result has no address.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final int SUCCESS = 1000;
    private static final int FAILED = 1800;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Geocoder geocoder;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            StringBuilder text = new StringBuilder();
            int code = SUCCESS;
            try {
                if (!Geocoder.isPresent()) {
                    throw new IOException("Service not Available");
                }
                List<Address> found = geocoder.getFromLocation(query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
                        text.append(found.get(0).getAddressLine(i));
                    }
                }
            } catch (Exception e) {
                code = FAILED;
            }
            RegeocodeResult result = new RegeocodeResult(query, code == SUCCESS ? new RegeocodeAddress(text.toString()) : null);
            int rCode = code;
            main.post(() -> {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, rCode);
                }
            });
        }).start();
    }
}
