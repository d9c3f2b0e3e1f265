/*
 * Checks runtime permissions and asks only for those not yet granted. If none are missing, the
 * callback runs at once. Otherwise the request goes out and no callback runs here;
 * isPermissionRequestSuccess later judges the grant results.
 */
package com.dornezo.trackcar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: the activity asks for the missing ones, and its answer comes back through
 * onRequestPermissionsResult with the same request code.
 */
public class PermissionUtils {
    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }

    /**
     * The context is cast to Activity only when something is missing, so a plain Context works
     * only if all permissions are held. An empty array leaves nothing missing, so the callback
     * runs.
     */
    public static void checkAndRequestMorePermissions(Context context, String[] permissions, int requestCode, PermissionRequestSuccessCallBack callBack) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callBack.onHasPermission();
        } else {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), requestCode);
        }
    }

    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        // An empty result counts as failure, so the loop below never passes vacuously.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
