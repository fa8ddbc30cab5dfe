package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SharedPrefUtil;

public class AppUpdateReceiver extends BroadcastReceiver {

    private final String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        G9Log mG9Log = G9Log.getInstance(context, this.getClass());
        mG9Log.Log(TAG, " :: onReceive was called :: ");

        // Only ACTION_MY_PACKAGE_REPLACED is handled; any other action is logged and ignored.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // MY_PACKAGE_REPLACED is sent only to the replaced app and carries no data; a
            // "package:" data URI, when present, holds the bare package name.
            String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : context.getPackageName();
            // Make sure package in intent is our app package
            if (packageName.equals(context.getPackageName())) {
                // Run job to check for changes between package version in shared preferences and current version
                AppUtil.startJobScheduled(context, 1000, true);
                mG9Log.Log(TAG, "Last saved version of app :: " + SharedPrefUtil.getAppVersion(context));
                mG9Log.Log(TAG, "new  version of app :: 3.0.9.8.10");
                // Push device id is refreshed after every update of this app.
                AppUtil.updatePushDeviceID(context, false);
            }
        }
    }

}
