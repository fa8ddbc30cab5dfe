/*
 * Tests PermissionUtil under Robolectric in two cases. In the first, a permission set that nothing
 * has granted is requested from the activity, the denial is replayed by hand through
 * onRequestPermissionsResult, and the test checks that it reaches the listener exactly once. In
 * the second, a set that is already granted is reported to the listener at once, with no answer to
 * wait for. RecordingListener counts the callbacks so each test can check which outcome fired and
 * how often.
 */
package com.obrono.intelli.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    /**
     * Counts each callback rather than setting a flag, so a test can tell a single delivery from a
     * repeated one.
     */
    private static class RecordingListener implements PermissionUtil.onPermissionResultListener {
        int granted;
        int denied;

        @Override
        public void onPermissionGranted() {
            granted++;
        }

        @Override
        public void onPermissionDenied() {
            denied++;
        }
    }

    @Test
    public void deniedPermissionIsReportedAsDenied() {
        // setup() takes the activity through create, start and resume, so it is ready to issue a
        // permission request.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionUtil permissionUtil = new PermissionUtil(activity);
        RecordingListener listener = new RecordingListener();

        // Nothing has granted the SMS set here, so it starts ungranted and grantPermission has to
        // ask for it.
        assertFalse(permissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.SMS_PERMISSION));
        permissionUtil.grantPermission(activity, true, listener, PermissionUtil.GPermissions.SMS_PERMISSION);

        // The shadow records the request instead of showing a dialog, and its code and names are
        // replayed below as the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_SMS));
        // The results hold one entry per requested name, and every entry is denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // A true result means PermissionUtil accepted the request code as the one it is waiting
        // for.
        assertTrue(permissionUtil.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results));

        assertEquals(1, listener.denied);
        assertEquals(0, listener.granted);
        // A denied answer adds no grant, so the set still reads as not granted.
        assertFalse(permissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.SMS_PERMISSION));
        // the answer is delivered once; a repeated result is not ours any more
        assertFalse(permissionUtil.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results));
        // The repeated answer did not reach the listener a second time.
        assertEquals(1, listener.denied);
    }

    @Test
    public void grantedPermissionIsReportedAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both call-log names are granted before PermissionUtil is built, so the check below sees
        // the whole set granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        PermissionUtil permissionUtil = new PermissionUtil(activity);
        RecordingListener listener = new RecordingListener();

        assertTrue(permissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.CALL_LOG_PERMISSION));
        // The granted count is checked straight after this call, with no result replayed, so the
        // listener hears the outcome synchronously.
        permissionUtil.grantPermission(activity, false, listener, PermissionUtil.GPermissions.CALL_LOG_PERMISSION);

        assertEquals(1, listener.granted);
        assertEquals(0, listener.denied);
    }
}
