package com.obrono.intelli.utility;

import com.google.android.gms.analytics.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class AnalyticsExceptionParser implements ExceptionParser {
private static Logger logger;

    /**
     * Parse the {@code Throwable}'s stack trace and produce a string representation.  This method
     * never returns null.
     */
    @Override
    public String getDescription(String threadName, Throwable throwable) {

        // The thread name goes first so reports from different threads can be told apart; the
        // result is never null.
        return "Thread: " + threadName
                + ", Exception: "
                + getStackTrace(throwable);
    }

    /**
     * Gets stack trace from a Throwable as a String.
     *
     * @param throwable to get the stack trace from.
     */
    public String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer, true);
        // The writer is created with autoflush, so the buffer holds the whole trace once
        // printStackTrace returns.
        throwable.printStackTrace(printWriter);

        String exStack = writer.getBuffer().toString();

        log(exStack, this.getClass());

        return exStack;
    }

    /**
     * The logger is created lazily from the first caller's class and then reused. Logging failures
     * are swallowed so parsing a crash report can never throw.
     */
    private static void log(String logMessage, java.lang.Class<?> p) {

        try {
            if (logger == null) logger = org.apache.log4j.Logger.getLogger(p);
            logger.info("AnalyticsExceptionParser : @@ExceptionStack= " + logMessage);
        } catch (Exception ignored) {
        }
    }
}
