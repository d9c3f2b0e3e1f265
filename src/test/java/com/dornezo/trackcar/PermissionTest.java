/*
 * Checks, once under the zh qualifier and once under the default locale, that opening the monitor
 * tab without location permissions makes the activity ask for them with request code 10003. It
 * then checks that refusing every one of them, handed back through onRequestPermissionsResult,
 * ends in the refusal toast.
 */
package com.dornezo.trackcar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Without the location permissions the monitors ask for them through MainActivity (request 10003),
 * and a refusal, handed on to them, shows no_amap_permission.
 */
public class PermissionTest extends AppTestCase {
    @Before
    public void setUp() throws Exception {
        // All three permissions are denied before each test, so the first visit to the monitor tab
        // has to ask for them rather than find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    @Config(qualifiers = "zh")
    public void aMapMonitorReportsARefusal() {
        refusalIsReported();
    }

    @Test
    public void googleMonitorReportsARefusal() {
        refusalIsReported();
    }

    private void refusalIsReported() {
        MainActivity activity = fixture.launch();
        fixture.showTab(1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(10003, request.requestCode);
        // The result array is the same length as the request and is filled with PERMISSION_DENIED,
        // so every requested permission reads as refused, just as the system would report it.
        int[] refused = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        // The toast is posted rather than shown at once, so the main looper must run before the
        // latest toast can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Location permission was refused", ShadowToast.getTextOfLatestToast());
    }
}
