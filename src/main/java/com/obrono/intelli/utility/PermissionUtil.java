package com.obrono.intelli.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.rey.material.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Checks and asks for the runtime permissions each kind of data needs. The activity that asks must
 * hand its onRequestPermissionsResult to the same PermissionUtil (BaseFragmentActivity does this
 * for its mPermissionUtil), and the listener then hears exactly one of onPermissionGranted or
 * onPermissionDenied.
 */
public class PermissionUtil {

    /**
     * Request codes handed to the system; each request takes the next one in this range.
     */
    private static final int REQUEST_CODE_BASE = 7100;
    private static final int REQUEST_CODE_RANGE = 100;

    /**
     * The permission groups the app asks for. getPermissions gives the Android permissions for the
     * running API level. From Android 11 storage is "all files access", a special access granted in
     * the system settings rather than a runtime permission, so it has no runtime strings there.
     */
    public enum GPermissions {
        STORAGE_PERMISSION,
        /**
         * Contacts, plus the calendar, whose export is started only when this permission is
         * granted (ExportedDataScannerManager).
         */
        CONTACTS_PERMISSION,
        SMS_PERMISSION,
        CALL_LOG_PERMISSION,
        /**
         * Accounts and calendar, which a calendar restore needs to write events into an account.
         */
        ACCOUNT_PERMISSION,
        PHONE_STATE;

        public String[] getPermissions() {
            switch (this) {
                case STORAGE_PERMISSION:
                    if (needsAllFilesAccess())
                        return new String[0];
                    return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                case CONTACTS_PERMISSION:
                    return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
                case SMS_PERMISSION:
                    return new String[]{Manifest.permission.READ_SMS};
                case CALL_LOG_PERMISSION:
                    return new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
                case ACCOUNT_PERMISSION:
                    return new String[]{Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
                case PHONE_STATE:
                    return new String[]{Manifest.permission.READ_PHONE_STATE};
                default:
                    return new String[0];
            }
        }
    }

    /**
     * Outcome of grantPermission; also used by DocumentPikerUtil for the SD card access it asks.
     */
    public interface onPermissionResultListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * One grantPermission call waiting for the system's answer.
     */
    private static class PendingRequest {
        Activity activity;
        boolean offerSettings;
        onPermissionResultListener listener;
        ArrayList<GPermissions> permissions;
    }

    private final Context mContext;
    private final HashMap<Integer, PendingRequest> mPendingRequests = new HashMap<>();
    private int mNextRequest = 0;

    public PermissionUtil(Context context) {
        mContext = context;
    }

    /**
     * True from Android 11 on, where storage means all files access.
     */
    private static boolean needsAllFilesAccess() {
        return VersionUtil.isAtLeastVersion(Build.VERSION_CODES.R);
    }

    // ---------------------------------------------------------------- checks

    /**
     * True when every given group is granted; no groups at all count as granted.
     */
    public boolean checkIfAllPermissionsGranted(GPermissions... permissions) {
        if (permissions == null)
            return true;
        return checkIfAllPermissionsGranted(new ArrayList<>(Arrays.asList(permissions)));
    }

    public boolean checkIfAllPermissionsGranted(ArrayList<GPermissions> permissions) {
        if (permissions == null)
            return true;
        if (permissions.contains(GPermissions.STORAGE_PERMISSION) && needsAllFilesAccess()
                && !Environment.isExternalStorageManager())
            return false;
        return getMissingPermissions(permissions).length == 0;
    }

    /**
     * The Android permissions of the given groups that are not granted, without duplicates.
     */
    private String[] getMissingPermissions(ArrayList<GPermissions> permissions) {
        LinkedHashSet<String> missing = new LinkedHashSet<>();
        for (GPermissions permission : permissions) {
            if (permission == null)
                continue;
            for (String name : permission.getPermissions()) {
                if (ContextCompat.checkSelfPermission(mContext, name) != PackageManager.PERMISSION_GRANTED)
                    missing.add(name);
            }
        }
        return missing.toArray(new String[0]);
    }

    // ---------------------------------------------------------------- requests

    public void grantPermission(Activity activity, boolean offerSettingsIfBlocked,
                                onPermissionResultListener listener, GPermissions... permissions) {
        ArrayList<GPermissions> list = new ArrayList<>();
        if (permissions != null)
            list.addAll(Arrays.asList(permissions));
        grantPermission(activity, offerSettingsIfBlocked, listener, list);
    }

    /**
     * Asks for every given group that is not granted yet, runtime permissions first and then, from
     * Android 11 on, all files access in the system settings. When everything is granted already,
     * onPermissionGranted is called at once. When offerSettingsIfBlocked is true and the system
     * will no longer show its dialog for a denied permission ("don't ask again"), a dialog offers
     * the app's settings page before onPermissionDenied is called.
     */
    public void grantPermission(Activity activity, boolean offerSettingsIfBlocked,
                                onPermissionResultListener listener, ArrayList<GPermissions> permissions) {
        if (activity == null)
            return;

        PendingRequest request = new PendingRequest();
        request.activity = activity;
        request.offerSettings = offerSettingsIfBlocked;
        request.listener = listener;
        request.permissions = permissions == null ? new ArrayList<GPermissions>() : new ArrayList<>(permissions);

        String[] missing = getMissingPermissions(request.permissions);
        if (missing.length == 0) {
            continueWithAllFilesAccess(request);
            return;
        }

        int requestCode = REQUEST_CODE_BASE + mNextRequest;
        mNextRequest = (mNextRequest + 1) % REQUEST_CODE_RANGE;
        mPendingRequests.put(requestCode, request);
        ActivityCompat.requestPermissions(activity, missing, requestCode);
    }

    /**
     * The activity's onRequestPermissionsResult, handed on. Returns false for request codes that
     * this PermissionUtil did not ask for.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request = mPendingRequests.remove(requestCode);
        if (request == null)
            return false;

        // An empty result means the request was interrupted; that counts as denied.
        boolean allGranted = permissions != null && grantResults != null && grantResults.length > 0
                && grantResults.length == permissions.length;
        boolean blocked = false;
        if (allGranted) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(request.activity, permissions[i]))
                        blocked = true;
                }
            }
        }

        if (allGranted) {
            continueWithAllFilesAccess(request);
        } else if (blocked && request.offerSettings && request.activity instanceof BaseFragmentActivity) {
            offerAppSettings(request);
        } else {
            reportDenied(request);
        }
        return true;
    }

    /**
     * Runtime permissions are granted here; storage on Android 11 and later still needs all files
     * access, which the user grants on a settings page. Its answer is read when the activity
     * resumes after that page.
     */
    private void continueWithAllFilesAccess(final PendingRequest request) {
        if (!request.permissions.contains(GPermissions.STORAGE_PERMISSION) || !needsAllFilesAccess()
                || Environment.isExternalStorageManager()) {
            reportGranted(request);
            return;
        }

        final Application application = request.activity.getApplication();
        final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            // Set once the asking screen has paused for the settings page.
            private boolean mLeft;

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity != request.activity || !mLeft)
                    return;
                application.unregisterActivityLifecycleCallbacks(this);
                if (Environment.isExternalStorageManager())
                    reportGranted(request);
                else
                    reportDenied(request);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The asking screen is gone, so nobody is left to tell.
                if (activity == request.activity)
                    application.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == request.activity)
                    mLeft = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        };

        Uri packageUri = Uri.parse("package:" + request.activity.getPackageName());
        application.registerActivityLifecycleCallbacks(callbacks);
        try {
            request.activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri));
        } catch (ActivityNotFoundException e) {
            try {
                // Some devices have only the list of all apps for this access.
                request.activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            } catch (ActivityNotFoundException e2) {
                application.unregisterActivityLifecycleCallbacks(callbacks);
                reportDenied(request);
            }
        }
    }

    /**
     * Offers the app's settings page, where a blocked permission can still be granted. The request
     * is reported as denied whichever button is pressed; the caller checks again later.
     */
    private void offerAppSettings(final PendingRequest request) {
        final BaseFragmentActivity activity = (BaseFragmentActivity) request.activity;
        activity.ShowDialog(
                activity.getString(R.string.settings_permissions_dialog_title),
                activity.getString(R.string.some_permissions_are_denied_status),
                activity.getString(R.string.settings_title),
                activity.getString(R.string.general_Cancel),
                new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment fragment) {
                        super.onPositiveClickListener(fragment);
                        fragment.dismiss();
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // no settings screen to open; the denial below still goes out
                        }
                        reportDenied(request);
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment fragment) {
                        super.onNegativeClickListener(fragment);
                        fragment.dismiss();
                        reportDenied(request);
                    }
                },
                false);
    }

    private void reportGranted(PendingRequest request) {
        if (request.listener != null)
            request.listener.onPermissionGranted();
    }

    private void reportDenied(PendingRequest request) {
        if (request.listener != null)
            request.listener.onPermissionDenied();
    }
}
