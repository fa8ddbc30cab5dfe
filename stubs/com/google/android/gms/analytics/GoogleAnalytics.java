/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), whose
 * implementation part no registry here serves. Analytics is a host service that is not rebuilt:
 * hits are built and dropped, nothing is recorded or sent. Written from G9Application,
 * AnalyticsTracker and AnalyticsExceptionParser.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/** Hands out trackers. */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** The tracker configuration resource is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
