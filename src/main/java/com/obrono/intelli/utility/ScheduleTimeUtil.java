package com.obrono.intelli.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.entities.ScheduleTime;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.AlarmType;
import com.obrono.intelli.services.AlarmReceiver;
import com.myapp.base.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The backup schedule (time of day, To time of the charging window, repeat days) and the alarms
 * of the app. Every alarm is a broadcast to AlarmReceiver carrying the AlarmType ordinal in
 * AlarmReceiver.EXTRA_ALARM_TYPE; each type has its own PendingIntent, so setting one again
 * replaces the earlier one of that type.
 */
public class ScheduleTimeUtil {

    private static final String SCHEDULE_TIME = "ScheduleTime";
    private static final String SCHEDULE_TIME_TO = "ScheduleTimeTo";
    private static final String NEXT_REMINDER_TIME = "NextAutoUploadReminderTime";

    /**
     * Defaults of the schedule time and the charging window: 22:00 to 06:00.
     */
    private static final String DEFAULT_SCHEDULE_TIME = "2200";
    private static final String DEFAULT_SCHEDULE_TIME_TO = "0600";

    private static final String EXTRA_NOTIFICATION_TYPE = "notificationType";

    /**
     * The time of a scheduled backup, which is also the From time of the charging window. Never
     * null.
     */
    public static ScheduleTime getScheduleTime(Context context) {
        return readTime(context, SCHEDULE_TIME, DEFAULT_SCHEDULE_TIME);
    }

    public static void setScheduleTime(Context context, ScheduleTime scheduleTime) {
        MySharedPreferences.getInstance(context).SetStringPreferences(SCHEDULE_TIME, scheduleTime.toString());
    }

    /**
     * The To time of the charging window. Never null.
     */
    public static ScheduleTime getScheduleTimeTo(Context context) {
        return readTime(context, SCHEDULE_TIME_TO, DEFAULT_SCHEDULE_TIME_TO);
    }

    public static void setScheduleTimeTo(Context context, ScheduleTime scheduleTime) {
        MySharedPreferences.getInstance(context).SetStringPreferences(SCHEDULE_TIME_TO, scheduleTime.toString());
    }

    private static ScheduleTime readTime(Context context, String key, String defValue) {
        String stored = MySharedPreferences.getInstance(context).GetStringPreferences(key, defValue);
        try {
            return new ScheduleTime().convertToTime(stored);
        } catch (Exception e) {
            return new ScheduleTime().convertToTime(defValue);
        }
    }

    /**
     * The repeat days as UploadRepeatDays ordinals, 0 = Sunday.
     */
    public static ArrayList<Integer> getScheduleRepeatDaysOrdinals(Context context) {
        return SharedPrefUtil.getBackupDaysListOrdinals(context);
    }

    public static boolean isEverydayRepeat(ArrayList<Integer> daysOrdinals) {
        if (daysOrdinals == null)
            return false;
        for (Enumeration.UploadRepeatDays day : Enumeration.UploadRepeatDays.values()) {
            if (!daysOrdinals.contains(day.ordinal()))
                return false;
        }
        return true;
    }

    public static boolean isNoneDaysRepeat(ArrayList<Integer> daysOrdinals) {
        return daysOrdinals == null || daysOrdinals.isEmpty();
    }

    /**
     * Milliseconds from today to the next repeat day whose schedule time is still ahead: 0 for
     * today, one day for tomorrow and so on. -1 when no repeat day is set.
     */
    public static long getNextRepeatDayInterval(Context context) {
        ArrayList<Integer> days = getScheduleRepeatDaysOrdinals(context);
        if (isNoneDaysRepeat(days))
            return -1L;

        long now = System.currentTimeMillis();
        Calendar today = todayAt(getScheduleTime(context));
        for (int offset = 0; offset <= 7; offset++) {
            Calendar candidate = (Calendar) today.clone();
            candidate.add(Calendar.DAY_OF_YEAR, offset);
            int dayOrdinal = candidate.get(Calendar.DAY_OF_WEEK) - 1; // Sunday is 1, stored as 0
            if (days.contains(dayOrdinal) && candidate.getTimeInMillis() > now)
                return offset * AlarmManager.INTERVAL_DAY;
        }
        return -1L;
    }

    /**
     * Today's schedule time moved on by dayInterval; with an interval of 0 a time already past
     * moves to tomorrow. Returns 0 when there is no next run (auto-upload off or no repeat day).
     */
    public static long getNextScheduleTime(Context context, long dayInterval) {
        if (dayInterval < 0 || !SharedPrefUtil.isAutoUploadEnabled(context))
            return 0L;

        Calendar next = todayAt(getScheduleTime(context));
        next.add(Calendar.DAY_OF_YEAR, (int) (dayInterval / AlarmManager.INTERVAL_DAY));
        long nextMillis = next.getTimeInMillis() + dayInterval % AlarmManager.INTERVAL_DAY;
        if (dayInterval == 0 && nextMillis <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
            nextMillis = next.getTimeInMillis();
        }
        return nextMillis;
    }

    private static Calendar todayAt(ScheduleTime time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
        calendar.set(Calendar.MINUTE, time.getMin());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Arms the alarms that follow from the auto-upload settings, or cancels them when
     * auto-upload is off:
     * - AutoUploadReminder once a day (AlarmReceiver starts a backup after two idle days);
     * - BackupSchedule at the next scheduled run (On_Schedule), or at the start of the charging
     *   window (On_Charging with the window on); in charging mode the charging job is queued too.
     * Each alarm fires once; AlarmReceiver calls this again, which arms the next one.
     */
    public static void resetScheduleAlarmsIfNeeded(Context context) {
        if (!SharedPrefUtil.isAutoUploadEnabled(context)) {
            cancelAlarm(context, AlarmType.BackupSchedule);
            cancelAlarm(context, AlarmType.AutoUploadReminder);
            return;
        }

        // The reminder keeps its planned time while that time is ahead, so re-arming on every
        // alarm or boot does not keep pushing it back.
        MySharedPreferences prefs = MySharedPreferences.getInstance(context);
        long nextReminder = prefs.GetLongPreferences(NEXT_REMINDER_TIME, 0L);
        if (nextReminder <= System.currentTimeMillis()) {
            nextReminder = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
            prefs.SetLongPreferences(NEXT_REMINDER_TIME, nextReminder);
        }
        setAlarm(context, AlarmType.AutoUploadReminder, nextReminder, null, false);

        long nextRun = 0L;
        if (SharedPrefUtil.getAutoUploadStatus(context) == Enumeration.AutoUploadStatus.On_Schedule) {
            nextRun = getNextScheduleTime(context, getNextRepeatDayInterval(context));
        } else {
            if (SharedPrefUtil.isUploadIntervalEnabled(context))
                nextRun = getNextScheduleTime(context, 0L);
            AppUtil.startJobScheduled(context, 1000);
        }

        if (nextRun > 0)
            setAlarm(context, AlarmType.BackupSchedule, nextRun, null, true);
        else
            cancelAlarm(context, AlarmType.BackupSchedule);
    }

    /**
     * Cancels every alarm of the app (used on sign-out).
     */
    public static void cancelScheduleAlarms(Context context) {
        for (AlarmType type : AlarmType.values())
            cancelAlarm(context, type);
    }

    /**
     * Fires once, 24 hours after baseMillis (e.g. the time the daily gift was last taken).
     */
    public static void setDailyAlarm(Context context, AlarmType type, long baseMillis) {
        setAlarm(context, type, baseMillis + AlarmManager.INTERVAL_DAY, null, false);
    }

    public static void cancelDailyAlarm(Context context, AlarmType type) {
        cancelAlarm(context, type);
    }

    /**
     * Fires once at baseMillis + intervalMillis with the extra "notificationType" = tag, which
     * AlarmReceiver reads ("4Hours", "20Hours").
     */
    public static void setSpecialOfferAlarm(Context context, AlarmType type, long baseMillis, long intervalMillis, String tag) {
        setAlarm(context, type, baseMillis + intervalMillis, tag, false);
    }

    private static PendingIntent getAlarmIntent(Context context, AlarmType type, String notificationType) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.EXTRA_ALARM_TYPE, type.ordinal());
        if (notificationType != null)
            intent.putExtra(EXTRA_NOTIFICATION_TYPE, notificationType);
        return PendingIntent.getBroadcast(context, type.ordinal(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void setAlarm(Context context, AlarmType type, long triggerAtMillis, String notificationType, boolean exact) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        PendingIntent pendingIntent = getAlarmIntent(context, type, notificationType);
        try {
            if (exact && BackupControlUtil.canScheduleExactAlarms(context))
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            else
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } catch (SecurityException e) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    private static void cancelAlarm(Context context, AlarmType type) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        PendingIntent pendingIntent = getAlarmIntent(context, type, null);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }
}
