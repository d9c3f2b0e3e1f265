package com.dornezo.trackcar.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.dornezo.trackcar.R;

import java.util.Locale;

/**
 * Track icons and the hand-off to navigation apps.
 */
public class NewMapUtils {
    /** Navigation apps in the order of the navigation sheet's buttons. */
    private static final String[] NAVI_PACKAGES = {"com.autonavi.minimap", "com.baidu.BaiduMap", "com.tencent.map", "com.google.android.apps.maps"};
    private static final String[] NAVI_URIS = {
            "androidamap://navi?sourceApplication=trackcar&lat=%1$f&lon=%2$f&dev=0&style=2",
            "baidumap://map/direction?destination=latlng:%1$f,%2$f|name:%1$f,%2$f&coord_type=bd09ll&mode=driving",
            "qqmap://map/routeplan?type=drive&tocoord=%1$f,%2$f&referer=trackcar",
            "google.navigation:q=%1$f,%2$f"};

    /** The icon of a track's start point (type 0, the only one drawn). */
    public static Bitmap getDrivingMarkerIcon(Resources resources, int type) {
        return BitmapFactory.decodeResource(resources, R.mipmap.ic_track_start);
    }

    /**
     * Opens driving navigation to the point in app index (0 Gaode, 1 Baidu, 2 Tencent, 3 Google),
     * in the coordinates that app takes; a message says so when the app is not installed.
     */
    public static void naviMap(Activity activity, double lat, double lng, int index) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, NAVI_URIS[index], lat, lng)));
        intent.setPackage(NAVI_PACKAGES[index]);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.navigation_app_missing, Toast.LENGTH_SHORT).show();
        }
    }
}
