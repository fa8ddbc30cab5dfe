/*
 * Dispatches alarm broadcasts by the int in the AlarmType extra, compared with ordinals of
 * Enumeration.AlarmType. Each call first builds a notification manager, logs, and lets
 * ScheduleTimeUtil reset schedule alarms if needed. Without extras nothing more happens. The
 * auto-upload reminder shows notifications and may start a backup when the last one is two or more
 * days old. The special offer shows one of two texts for full storage and chains its 4Hours step
 * to a 20Hours alarm. Any type without its own branch marks the backup for resuming and starts the
 * backup service.
 */
package com.obrono.intelli.services;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrono.intelli.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Key of the int extra that holds the alarm type. Bundle.getInt returns 0 for a missing key,
     * which then matches whichever AlarmType has ordinal 0.
     */
    public static final String EXTRA_ALARM_TYPE = "AlarmType";

    private AccountInfoUtil mAccountInfoUtil;
    private G9NotificationManager oG9NotificationManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        oG9NotificationManager = new G9NotificationManager(context);

        G9Log mG9Log = G9Log.getInstance(context, this.getClass());
        mG9Log.Log("AlarmReceiver: onReceive was called");

        // Runs before extras are checked, so it happens on every alarm, including one that carries
        // no extras.
        ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(context);

        mAccountInfoUtil = new AccountInfoUtil(context);

        Bundle extras = intent.getExtras();

        if(extras != null) {
            mG9Log.Log("AlarmReceiver: Mamoon");
            int alarmType = extras.getInt(EXTRA_ALARM_TYPE);

            // Matching by ordinal() ties stored alarms to the declaration order of
            // Enumeration.AlarmType; reordering that enum changes which branch an already set
            // alarm takes.
            if(alarmType == Enumeration.AlarmType.AutoUploadReminder.ordinal()) {
                oG9NotificationManager.vShowNotification(Enumeration.NotificationType.AutoUploadReminder);
                // Service notifications are skipped for the AOS box home flavor. Otherwise they
                // show only when the manager returns at least one service type, and the
                // shown-before flag is set after that.
                if(!AppUtil.isAOSBoxHomeFlavor()) {
                    ArrayList<BasesServicesUtils.ServiceType> listServicesToBeShown = oG9NotificationManager.shouldShownServiceNotification();
                    if(listServicesToBeShown.size() > 0 ) {
                        oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ServiceNotification, listServicesToBeShown);
                        SharedPrefUtil.setIsServiceNotificationShownBefore(context, true);
                    }
                }

                long lastBackupDate = DBManager.getInstance(context).getLastBackupDate();
                long lastDone = System.currentTimeMillis() - lastBackupDate;
                // Integer division truncates to whole days. For example, 47 hours since the last
                // backup gives 1 and 49 hours gives 2, so the branch below needs at least two full
                // days.
                long diffInDays = lastDone / AlarmManager.INTERVAL_DAY; //divide by milli sec to get days diff
                if (diffInDays != 0 && diffInDays >= 2) {
                    // Returning here skips only the backup start; the reminder and service
                    // notifications above have already been shown.
                    if (!BackupControlUtil.isAutoUploadEnabled(context))
                        return;
                    mG9Log.Log("AlarmReceiver :: Backup didn't run from more than two days");
                    mG9Log.Log("AlarmReceiver :: is Mobile data connected = " + (AppUtil.getInternetConnectionType(context) == Enumeration.Connection.Mobile));
                    BackupControlUtil.startBackupService(context, true, this.getClass());
                    AppUtil.startJobScheduled(context, 1000, true);
                }
            }

            else if (alarmType == Enumeration.AlarmType.DailyGift.ordinal()) {
                oG9NotificationManager.vShowDailyGiftNotification();
            }
            else if (alarmType == Enumeration.AlarmType.SpecialOffer.ordinal()) {

                // Both special-offer texts need the account status to be STORAGE_FULL when the
                // alarm fires. Otherwise nothing is shown and no follow-up alarm is set.
                if (mAccountInfoUtil.getAccountStatus() == AccountStatus.STORAGE_FULL) {

                    // A special-offer alarm is expected to carry a notificationType string. 4Hours
                    // and 20Hours pick the step, and any other value shows nothing.
                    if (extras.getString("notificationType").toString().equals("4Hours")){

                        // After the 4Hours text, a follow-up SpecialOffer alarm is set from the
                        // last special-offer dialog date with a 20-hour interval and the tag
                        // 20Hours. The 20Hours branch sets no further alarm, so the chain stops
                        // there.
                        oG9NotificationManager.vShowNotification(Enumeration.NotificationType.SpecialOffer,
                                context.getResources().getString(R.string.Special_Offer_Notification_Content_4Days));

                        // set next alarm
                        ScheduleTimeUtil.setSpecialOfferAlarm(context,Enumeration.AlarmType.SpecialOffer,
                                SharedPrefUtil.getLastSpecialOfferDialogShownDate(context),
                                AlarmManager.INTERVAL_HOUR * 20, "20Hours");

                    } else if (extras.getString("notificationType").toString().equals("20Hours")){
                        oG9NotificationManager.vShowNotification(Enumeration.NotificationType.SpecialOffer,
                                context.getResources().getString(R.string.Special_Offer_Notification_Content_20Days));
                    }
                }

            } else {
                // Any other alarm type resumes the backup

                SharedPrefUtil.setResumeBackupStatus(context, true);

                // Storing the resume flag comes before the start attempt, so the flag is set even
                // if the backup service does not start.
                mG9Log.Log("AlarmReceiver: Attempting to start Backup Service ...");
                BackupControlUtil.startBackupService(context, true, this.getClass());
            }
        }
    }
}
