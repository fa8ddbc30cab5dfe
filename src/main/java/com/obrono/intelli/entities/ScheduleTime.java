/*
 * Holds a time of day as hour and minute, with no date. It supports ordering, display in the
 * device's 12- or 24-hour style, and a compact four-digit text form that `toString` writes and
 * `convertToTime` reads back.
 */
package com.obrono.intelli.entities;

import android.content.Context;

import com.obrono.intelli.utility.AppDateAndTimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ScheduleTime {
    private int hour, min;

    /**
     * Takes the current hour, on the 0–23 scale, and the current minute from the default calendar.
     */
    public ScheduleTime () {
        Calendar c = Calendar.getInstance();
        this.hour = c.get(Calendar.HOUR_OF_DAY);
        this.min = c.get(Calendar.MINUTE);
    }

    public ScheduleTime (int hour, int min) {
        this.hour = hour;
        this.min = min;
    }

    public int getHour () {
        return  this.hour;
    }

    public int getMin () {
        return this.min;
    }

    public ScheduleTime setHour (int hourOfDay) {
        this.hour = hourOfDay;
        return this;
    }

    public ScheduleTime setMin (int minOfHour) {
        this.min = minOfHour;
        return this;
    }

    /**
     * Compares the hour first and the minute only when the hours are equal. For example, 9:30
     * against 9:45 gives -1, and 10:00 against 9:59 gives 1. A null argument throws.
     */
    public int compareTo (ScheduleTime anotherCalendar) {
        if (anotherCalendar == null) {
            throw new NullPointerException("anotherCalendar == null");
        }
        int anotherHour = anotherCalendar.getHour();
        int anotherMin = anotherCalendar.getMin();

        // compare the hour
        if (this.hour > anotherHour) return 1;
        if (this.hour < anotherHour) return -1;

        // compare the min
        if (this.hour == anotherHour) {
            if (this.min > anotherMin) return 1;
            if (this.min < anotherMin) return -1;
        }

        return 0;
    }

    /**
     * Puts the hour and minute into today's calendar and formats them with Locale.US, so AM/PM is
     * always in English. For example, 14:05 shows as "14:05" in 24-hour mode or "02:05 PM"
     * otherwise.
     */
    public String getSimpleDateFormat (Context context) {
        String timePattern;

        if (AppDateAndTimeUtil.is24HourFormat(context)) {
            timePattern = "HH:mm";
        } else {
            timePattern = "hh:mm a";
        }

        DateFormat formatter = new SimpleDateFormat(timePattern, Locale.US);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);

        return formatter.format(c.getTime());
    }

    @Override
    public String toString() {
        StringBuilder whereAmIBuilder = new StringBuilder();

        // Each part is padded to two digits, so 7:05 becomes "0705". `convertToTime` depends on
        // this fixed layout.
        if (hour < 10) {
            whereAmIBuilder.append("0");
        }

        whereAmIBuilder.append(hour);

        if (min < 10) {
            whereAmIBuilder.append("0");
        }

        whereAmIBuilder.append(min);
        return whereAmIBuilder.toString();
    }

    /**
     * Reads the `toString` layout back into this instance: the first two characters are the hour
     * and the rest are the minutes, so "0705" gives 7 and 5. Text shorter than two characters, or
     * text that is not numeric, throws.
     */
    public ScheduleTime convertToTime (String time) {
        this.hour = Integer.valueOf(time.substring(0, 2));
        this.min = Integer.valueOf(time.substring(2));

        return this;
    }


}
