/*
 * Checks the automatic starts and stops of the backup against the user's settings. setUp puts the
 * device in a state where a backup could run: signed in, activated, on Wi-Fi, battery at 90
 * percent and unplugged, automatic mode. Each test then changes one setting and sends the alarm or
 * broadcast Android would send. It idles the main looper so the receivers run, and then counts the
 * backup starts queued or the stop broadcasts sent. The counting helpers consume what they count,
 * so each count covers only the step just before it.
 */
package com.obrono.intelli.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.entities.ScheduleTime;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * What starts a backup without the user: the schedule's alarm and the charger being plugged in,
 * as Android delivers them to AlarmReceiver and PowerConnectedReceiver, each only when the
 * automatic backup settings say so.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTriggersTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Field instance = MySharedPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the preference singleton so the settings below go into this test's application.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Allows exact alarms so the schedule's alarm can be set on Android versions that restrict
        // them.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // A signed-in user whose phone is activated for backup, on Wi-Fi, battery full.
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.LoggedIn);
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(app, true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is active, which meets the Wi-Fi-only setting below.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sticky, so a later registerReceiver with a null receiver still returns it; level 90 of
        // scale 100 is 90 percent, and plugged 0 means not charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        SharedPrefUtil.setUploadOnWifiOnly(app, true);
        // false selects the automatic startup mode, as opposed to the manual mode of "back up
        // now".
        BackupControlUtil.setBackupStartupMode(app, false);
    }

    /** The backup services started since the last call (other services the start may ask for are skipped). */
    private int backupStarts() {
        int count = 0;
        Intent started;
        // Drains the queue of started services; starts without a component are not counted.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && BackupService.class.getName().equals(started.getComponent().getClassName())) count++;
        }
        return count;
    }

    /** The schedule as the settings' schedule dialog saves it, and the alarms that follow from it. */
    private void schedule(boolean autoUpload, int minutesFromNow) {
        // Only hour and minute are saved, so the day rolls over by itself: 23:10 plus 180 minutes
        // gives 02:10.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        ScheduleTimeUtil.setScheduleTime(app, new ScheduleTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        ArrayList<Integer> everyDay = new ArrayList<>();
        // Every day's ordinal is added, so the day of the week never blocks a backup.
        for (Enumeration.UploadRepeatDays day : Enumeration.UploadRepeatDays.values()) everyDay.add(day.ordinal());
        SharedPrefUtil.setBackupDaysListOrdinals(app, everyDay);
        SharedPrefUtil.setAutoUploadStatus(app, Enumeration.AutoUploadStatus.On_Schedule);
        SharedPrefUtil.setAutoUploadenabled(app, autoUpload);
        // Sets or clears the alarms from the settings just saved.
        ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(app);
        // Any start caused by resetting the alarms is thrown away, so later counts cover only the
        // fired alarm.
        backupStarts();
    }

    /** Fires the schedule's alarm (the one that comes first) as the system would at its time. */
    private void fireScheduleAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm gives the earliest alarm without removing it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("no alarm is set for the schedule", alarm);
        alarms.fireAlarm(alarm);
        // Delivering the alarm's broadcast needs the main looper to run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleAlarmStartsTheBackupOnlyAtTheScheduledTime() {
        schedule(true, 0);
        fireScheduleAlarm();
        assertEquals("the scheduled alarm at its time must start the backup", 1, backupStarts());

        // Three hours off the schedule (the alarm woke the phone early), no backup.
        schedule(true, 180);
        fireScheduleAlarm();
        assertEquals("a backup started three hours off its schedule", 0, backupStarts());

        // With the automatic backup off there is no schedule alarm at all.
        schedule(false, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Disabling automatic upload must clear the schedule alarms, so none may be pending.
        assertNull("an alarm is left set with the automatic backup off", alarms.peekNextScheduledAlarm());
    }

    @Test
    public void powerConnectionStartsTheBackupOnlyWhenChargingModeIsOn() {
        SharedPrefUtil.setAutoUploadStatus(app, Enumeration.AutoUploadStatus.On_Charging);
        // Charging is the chosen trigger but automatic upload is off, so plugging in must start
        // nothing.
        SharedPrefUtil.setAutoUploadenabled(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the charger started a backup with the automatic backup off", 0, backupStarts());

        SharedPrefUtil.setAutoUploadenabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the charger must start the backup in charging mode", 1, backupStarts());
    }

    /** The stop broadcasts sent since the last call. */
    private int backupStops() {
        int count = 0;
        // Counts stop broadcasts among every broadcast sent so far, then clears the list so the
        // next call counts only new ones.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (BackupService.STOP_BACKUP_SERVICE_BROADCAST.equals(sent.getAction())) count++;
        }
        shadowOf(app).clearBroadcastIntents();
        return count;
    }

    @Test
    public void mobileDataStopsARunningBackupOnlyWhenItIsLimitedToWiFi() {
        // Both the saved flag and the service's static flag say a backup is running, as the
        // receiver checks them.
        SharedPrefUtil.setBackupRunning(app, true);
        BackupService.setServiceRunning(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is now mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        try {
            SharedPrefUtil.setUploadOnWifiOnly(app, false);
            // Throws away stop broadcasts sent before this point.
            backupStops();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("mobile data stopped a backup that may use it", 0, backupStops());

            SharedPrefUtil.setUploadOnWifiOnly(app, true);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("mobile data must stop a backup limited to Wi-Fi", 1, backupStops());
        } finally {
            // The running flag is static and would outlive this test, so it is reset even when an
            // assertion fails.
            BackupService.setServiceRunning(false);
        }
    }
}
