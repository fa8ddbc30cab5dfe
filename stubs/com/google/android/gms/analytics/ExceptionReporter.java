/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), whose
 * implementation part no registry here serves. Analytics is a host service that is not rebuilt:
 * hits are built and dropped, nothing is recorded or sent. Written from G9Application,
 * AnalyticsTracker and AnalyticsExceptionParser.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * An uncaught-exception handler that describes the exception with its parser (which may log it)
 * and then hands it on to the handler it replaced; no hit is sent.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mOriginalHandler;
    private ExceptionParser mExceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        mOriginalHandler = originalHandler;
    }

    public void setExceptionParser(ExceptionParser exceptionParser) {
        mExceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (mExceptionParser != null) {
            try {
                mExceptionParser.getDescription(thread != null ? thread.getName() : null, throwable);
            } catch (RuntimeException ignored) {
            }
        }
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
