/*
 * Checks that when scheduled auto-upload is on and a single repeat day is set, the next backup
 * falls on that day at the stored hour and minute. The settings are written through SharedPrefUtil
 * and ScheduleTimeUtil first. getNextRepeatDayInterval then feeds getNextScheduleTime, and its
 * millisecond result is read back through a Calendar.
 */
package com.obrono.intelli.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obrono.intelli.entities.ScheduleTime;
import com.obrono.intelli.enumerations.Enumeration.AutoUploadStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTimeUtilTest {

    @Test
    public void scheduledBackupIsNextOnTheNextRepeatDay() {
        Context context = RuntimeEnvironment.getApplication();
        // Tomorrow is used rather than today, so the expected day does not depend on the current
        // time of day.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        SharedPrefUtil.setAutoUploadenabled(context, true);
        SharedPrefUtil.setAutoUploadStatus(context, AutoUploadStatus.On_Schedule);
        // only tomorrow's weekday (0 = Sunday), at 03:30
        SharedPrefUtil.setBackupDaysListOrdinals(context, new ArrayList<>(Collections.singletonList(tomorrow.get(Calendar.DAY_OF_WEEK) - 1)));
        ScheduleTimeUtil.setScheduleTime(context, new ScheduleTime(3, 30));

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(ScheduleTimeUtil.getNextScheduleTime(context, ScheduleTimeUtil.getNextRepeatDayInterval(context)));
        // Both sides come from Calendar, so across a year change the check still compares day 1
        // with day 1.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(3, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
    }
}
