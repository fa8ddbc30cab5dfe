/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), whose
 * implementation part no registry here serves. Analytics is a host service that is not rebuilt:
 * hits are built and dropped, nothing is recorded or sent. Written from G9Application,
 * AnalyticsTracker and AnalyticsExceptionParser.
 */
package com.google.android.gms.analytics;

/** Turns an uncaught exception into the description of an exception hit. */
public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
