package com.obrono.intelli.utility;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public class VersionUtil {

    private VersionUtil() {
    }

    /**
     * True when the device runs the given API level or a later one, e.g. 19 for KitKat.
     */
    public static boolean isAtLeastVersion(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }
}
