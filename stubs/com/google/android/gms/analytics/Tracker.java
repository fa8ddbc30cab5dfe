/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), whose
 * implementation part no registry here serves. Analytics is a host service that is not rebuilt:
 * hits are built and dropped, nothing is recorded or sent. Written from G9Application,
 * AnalyticsTracker and AnalyticsExceptionParser.
 */
package com.google.android.gms.analytics;

import java.util.Map;

/** Takes hits and drops them. */
public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
    }
}
