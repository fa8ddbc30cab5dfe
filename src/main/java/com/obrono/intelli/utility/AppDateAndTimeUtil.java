/*
 * Static helpers that turn timestamps and date strings into display text, choosing patterns by
 * build flavor through AppUtil checks. Each call builds its own SimpleDateFormat, so no formatter
 * is shared between calls. Patterns without an explicit locale use the device's default locale and
 * time zone.
 */
package com.obrono.intelli.utility;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class AppDateAndTimeUtil {

    /**
     * Treats the input clock time as UTC and returns it as local time. On a UTC+2 device with no
     * daylight saving, 10:00:00 is parsed, shifted by 7,200,000 ms and shown as 12:00:00 PM.
     * Returns an empty string when the input cannot be parsed.
     */
    public static String getDateAndTimeFromString(String dateStr) {
        String fotmatedDate = "";
        // Parsing uses a 24-hour "HH", so "12:00:00" stays noon and "13:00:00"-style
        // afternoon times keep their hour.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        try {
            Date tempDate = format.parse(dateStr);
            TimeZone tz = new GregorianCalendar().getTimeZone( );
            int offset = tz.getRawOffset();
            // The offset uses the daylight state on the parsed date, not the current one, so a
            // winter date parsed in summer is shifted by the winter offset.
            if (tz.inDaylightTime(tempDate))
                offset += tz.getDSTSavings();

            long myTimeInUTC = tempDate.getTime();
            long adjustedTime = myTimeInUTC + offset;

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            // These flavors use a 24-hour, year-first pattern with the weekday name and no
            // seconds.
            if (AppUtil.isAOSFlavor() || AppUtil.isAOSBoxHomeFlavor() || AppUtil.isAOSBoxHomeTestFlavor()) {
                sdf = new SimpleDateFormat("yyyy/MM/dd(E) HH:mm");
            }
            fotmatedDate = sdf.format(adjustedTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return fotmatedDate;
    }

    public static String getFormattedDate(long dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
        // The AOS flavor returns early with both date and time; the box-home flavors get a
        // date-only, year-first pattern.
        if (AppUtil.isAOSFlavor()) {
            sdf = new SimpleDateFormat("yyyy/MM/dd(E) HH:mm");
            return sdf.format(new Date(dateTime));
        }else if (AppUtil.isAOSBoxHomeFlavor() || AppUtil.isAOSBoxHomeTestFlavor()) {
            sdf = new SimpleDateFormat("yyyy/MM/dd (E)");
        }
        return sdf.format(new Date(dateTime));
    }
    public static String getFormattedDateAndTime(long dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a");
        if (AppUtil.isAOSFlavor() || AppUtil.isAOSBoxHomeFlavor() || AppUtil.isAOSBoxHomeTestFlavor()) {
            sdf = new SimpleDateFormat("yyyy/MM/dd (E) HH:mm");
        }
       return sdf.format(new Date(dateTime));
    }

    public static int nGetTimeZone() {
        // getTimezoneOffset gives the minutes to add to local time to reach UTC, so negating it
        // yields minutes east of UTC: a UTC+5:30 device gets 330.
        int nTimeZoneGMT = new Date().getTimezoneOffset();
        return nTimeZoneGMT * -1;
    }

    public static boolean is24HourFormat(Context context){
        return DateFormat.is24HourFormat(context);
    }

    public static String formatDateOnly(long lTime) {
        Date date = new Date(lTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        StringBuilder dateBuilder = new StringBuilder();
        dateBuilder.append(calendar.get(Calendar.YEAR));
        dateBuilder.append('/');
        // Calendar months are zero-based, hence the +1. Fields are not zero-padded and a trailing
        // space is kept, so the fifth of March gives the year followed by /3/5 and a space.
        dateBuilder.append(calendar.get(Calendar.MONTH) + 1);
        dateBuilder.append('/');
        dateBuilder.append(calendar.get(Calendar.DAY_OF_MONTH));
        dateBuilder.append(' ');
       return dateBuilder.toString();
    }

}
