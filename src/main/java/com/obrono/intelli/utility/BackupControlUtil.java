/*
 * Decides whether the backup service may start, starts or stops it, and evaluates the user's
 * auto-upload rules. startBackupService passes through shouldStartBackup, which checks login,
 * account type, device activation, running services and connectivity. When asked, it then calls
 * areAutoUploadConditionsMet, which combines a network-type check with one of three schedule
 * modes: charging with an optional time interval, a scheduled day with a ±15 minute window, or
 * battery/charging only. A stored manual-start flag, set by setBackupStartupMode and cleared by
 * cleanUpAfterBackupFinish, makes areAutoUploadConditionsMet return true before any setting is
 * read. Stopping is done by broadcast, and reportStatus sends a status report on its own thread.
 */
package com.obrono.intelli.utility;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.intelli.entities.ScheduleTime;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.PendingRequestsManager;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.StatusReport_API;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Has only static methods and no fields, so each call reads its state again from the Context,
 * SharedPrefUtil and the services' static isServiceRunning flags instead of caching anything
 * between calls.
 */
public class BackupControlUtil {

    /**
     * Handles the startup of backup service
     * @param shouldCheckBackupSettings if this parameter is set true BackupControlUtil will take in account the upload schedule settings
     * if set to false it will ignore user settings
     */
    public static boolean startBackupService(Context context, boolean shouldCheckBackupSettings, Class callerClass){
        G9Log log = G9Log.getInstance(context, BackupControlUtil.class);
        
        // Get caller file information for easier debugging
        String callerClassName = callerClass != null ? callerClass.getSimpleName() : "Unknown";
        String callerFullName = callerClass != null ? callerClass.getName() : "Unknown";
        
        log.Log("=== BACKUP SERVICE START REQUEST ===");
        log.Log("Called from Class: " + callerClassName);
        log.Log("Called from Full Class Name: " + callerFullName);
        log.Log("Check Upload Settings: " + shouldCheckBackupSettings);
        log.Log("Context: " + (context != null ? context.getClass().getSimpleName() : "null"));
        
        // Get stack trace for additional context
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            log.Log("Call Stack Trace:");
            // Skips stack indexes 0 to 2 and logs at most the next five frames, numbered from 1,
            // so index 3 is logged as 1 and index 7 as 5. A shorter stack just logs fewer lines,
            // and the catch stops a logging problem from blocking the start decision.
            for (int i = 3; i < Math.min(stackTrace.length, 8); i++) { // Skip first 3 elements
                StackTraceElement element = stackTrace[i];
                log.Log("  " + (i-2) + ". " + element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber());
            }
        } catch (Exception e) {
            log.Log("Error getting stack trace: " + e.getMessage());
        }
        
        log.Log("=== END BACKUP SERVICE START REQUEST ===");
        
        // All gating happens in shouldStartBackup. serviceStarted starts false, so a refused start
        // and every exception path below both return false.
        boolean shouldProceedWithBackup = shouldStartBackup(context, shouldCheckBackupSettings);
        boolean serviceStarted = false;
        
        if(shouldProceedWithBackup){
            log.Log("startBackupService backup: Starting Backup Service ...");
            // Pending requests are handled only when the start is allowed, and before the service
            // is launched.
            new PendingRequestsManager(context).handlePendingRequests();

            try {
                // On API 34 and higher, a failed startForegroundService is caught and retried with
                // startService. Below 34 no fallback is tried, and the exception goes to the outer
                // catch, which leaves serviceStarted false. An exception from the fallback
                // startService also lands in the outer catch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // For Android 14 (API 34) and higher, try to start foreground service
                    // but handle the case where it's not possible
                    try {
                        context.startForegroundService(new Intent(context, BackupService.class));
                        log.Log("Successfully started foreground service on Android 14+");
                    } catch (Exception e) {
                        log.Log("Cannot start foreground service on Android 14+, falling back to regular service: " + e.getMessage());
                        // Fall back to regular service
                        context.startService(new Intent(context, BackupService.class));
                    }
                } else {
                    context.startForegroundService(new Intent(context, BackupService.class));
                }
                // Reached only when one of the start calls returned without throwing. True
                // therefore means a start was requested, not that the service is already running.
                serviceStarted = true;
            } catch (Exception e) {
                log.Log("Error starting backup service: " + e.getMessage());
            }
            log.Log("=== BACKUP SERVICE STARTED SUCCESSFULLY ===");
        } else {
            log.Log("startBackupService backup service will exit without starting the service, shouldProceedWithBackup returned FALSE");
            // Every refused start, whatever check failed, calls forceAuthUserCalled on the
            // UIBroadcastReceiver instance, so callers that pass true for the settings check can
            // trigger it whenever auto-upload rules are not met.
            UIBroadcastReceiver.getInstance(context).forceAuthUserCalled(context);
            log.Log("=== BACKUP SERVICE START FAILED - CONDITIONS NOT MET ===");
        }
        
        // Enhanced return value logging
        log.Log("=== BACKUP SERVICE START RESULT ===");
        log.Log("Final Result - Backup Started: " + serviceStarted);
        log.Log("Called from: " + callerClassName);
        log.Log("=== END BACKUP SERVICE START RESULT ===");
        
        // Callers get false both when conditions were not met and when starting the service threw,
        // and cannot tell these apart from the return value.
        return serviceStarted;
    }

    /**
     * Handles the stopping of backup service
     */
    public static void stopBackupService(Context context, Class objCallerClass){
        Log.d("stopBackupService","stopBackupService: " + objCallerClass.getCanonicalName() );
        
        G9Log log = G9Log.getInstance(context, BackupControlUtil.class);
        
        // Get caller file information for easier debugging
        String callerClassName = objCallerClass != null ? objCallerClass.getSimpleName() : "Unknown";
        // The caller names are logged the same way as in startBackupService, using the same
        // five-frame stack excerpt below.
        String callerFullName = objCallerClass != null ? objCallerClass.getName() : "Unknown";
        
        log.Log("=== BACKUP SERVICE STOP REQUEST ===");
        log.Log("Stop requested from Class: " + callerClassName);
        log.Log("Stop requested from Full Class Name: " + callerFullName);
        log.Log("Context: " + (context != null ? context.getClass().getSimpleName() : "null"));
        
        // Get stack trace for additional context
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            log.Log("Stop Call Stack Trace:");
            for (int i = 3; i < Math.min(stackTrace.length, 8); i++) { // Skip first 3 elements
                StackTraceElement element = stackTrace[i];
                log.Log("  " + (i-2) + ". " + element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber());
            }
        } catch (Exception e) {
            log.Log("Error getting stop stack trace: " + e.getMessage());
        }
        
        // A stop is sent only when BackupService reports it is running. Otherwise the request is
        // logged and dropped, so nothing is queued to stop a service that starts later.
        if(BackupService.isServiceRunning()){
            log.Log("stopBackupService was called by " + objCallerClass.getName() + " ...");
            log.Log("=== BACKUP SERVICE STOPPING ===");
            // The same stop action goes out twice: once as a system broadcast restricted to this
            // app's package by setPackage, and once through LocalBroadcastManager. A receiver
            // registered in either way therefore gets it.
            context.sendBroadcast(new Intent(BackupService.STOP_BACKUP_SERVICE_BROADCAST).setPackage(context.getPackageName()));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BackupService.STOP_BACKUP_SERVICE_BROADCAST));
            log.Log("=== BACKUP SERVICE STOP COMMANDS SENT ===");
        } else {
            log.Log("stopBackupService was called by " + objCallerClass.getName() + ", but service is not running");
            log.Log("=== BACKUP SERVICE STOP REQUEST IGNORED - SERVICE NOT RUNNING ===");
        }
        
        log.Log("=== END BACKUP SERVICE STOP REQUEST ===");
    }

    /**
     * Check's if there is any reason to proceed with starting a new backup process
     */
    private static boolean shouldStartBackup(Context context, boolean returnCheckBackupSettings){
        G9Log log = G9Log.getInstance(context, BackupControlUtil.class);
        UserInfoUtil userInfoUtil = new UserInfoUtil(context);

        log.Log("=== CHECKING BACKUP START CONDITIONS ===");
        log.Log("Check Upload Settings: " + returnCheckBackupSettings);

        if(AppUtil.isLoggedInUser(context) == false) {
            log.Log("shouldProceedWithBackup: No reason to start a backup, the user is not yet logged in ... ");
            log.Log("=== BACKUP START BLOCKED: USER NOT LOGGED IN ===");
            return false;
        }

        if(userInfoUtil.getIsSearchOnly()) {
            log.Log("shouldProceedWithBackup: Error Starting Backup: User is Search Only");
            log.Log("=== BACKUP START BLOCKED: USER IS SEARCH ONLY ===");
            return false;
        }

        if (!SharedPrefUtil.isCurrentDeviceBackupActivated(context)) {
            log.Log("shouldProceedWithBackup: Error Starting Backup: Device is not Activated");
            log.Log("=== BACKUP START BLOCKED: DEVICE NOT ACTIVATED ===");
            return false;
        }

        // Refusing while BackupService already runs keeps a second start request from launching
        // the service again.
        if(BackupService.isServiceRunning()) {
            log.Log("shouldProceedWithBackup: Backup service is already running, no need to start new service");
            log.Log("=== BACKUP START BLOCKED: SERVICE ALREADY RUNNING ===");
            return false;
        }

        // Backup waits while a restore is running. Nothing here retries, so a later call has to
        // start it.
        if(RestoreService.isServiceRunning()) {
            log.Log("shouldProceedWithBackup: Restore service is running, we can't start backup until it is finished");
            log.Log("=== BACKUP START BLOCKED: RESTORE SERVICE RUNNING ===");
            return false;
        }

        if(AppUtil.isInternetConnectionsAvailble(context) == false) {
            log.Log("shouldProceedWithBackup: Error Starting Backup: There is no internet connection");
            log.Log("=== BACKUP START BLOCKED: NO INTERNET CONNECTION ===");
            return false;
        }

        log.Log("=== BASIC CONDITIONS MET, CHECKING UPLOAD SETTINGS ===");
        boolean shouldProceedWithBackup;

        // With false, all auto-upload rules are skipped, including Wi-Fi-only, schedule and
        // battery. Only the basic checks above decide.
        if(returnCheckBackupSettings){
            shouldProceedWithBackup = areAutoUploadConditionsMet(context);
            log.Log("shouldProceedWithBackup returned a result of : " + shouldProceedWithBackup);
            if(shouldProceedWithBackup == false){
                log.Log("=== BACKUP START BLOCKED: AUTO UPLOAD CONDITIONS NOT MET ===");
            }
        } else {
            shouldProceedWithBackup = true;
        }

        if(shouldProceedWithBackup) {
            log.Log("=== ALL BACKUP START CONDITIONS MET ===");
        }

        return shouldProceedWithBackup;
    }

    /**
     *
     * @returns true If there is nothing stoping us to comence the upload
     *
     * AutoUploadControl
     */
    public static boolean areAutoUploadConditionsMet(Context context) {
        G9Log log = G9Log.getInstance(context, BackupControlUtil.class);
        log.Log("=== CHECKING AUTO UPLOAD CONDITIONS ===");

        // Manual backup = always allow
        if (wasBackupRanManually(context)) {
            log.Log("shouldProceedWithBackup: Backup was ran manually by the user, its UNSTOPPABLE! OMG!!!");
            log.Log("=== AUTO UPLOAD CONDITIONS MET: MANUAL BACKUP ===");
            return true;
        }

        // isAutoUploadEnabled also needs exact-alarm permission on Android 12 and higher. Without
        // it, auto upload counts as disabled even when the preference is on.
        if (!isAutoUploadEnabled(context)) {
            log.Log("Auto upload is not enabled");
            log.Log("=== AUTO UPLOAD CONDITIONS NOT MET: AUTO UPLOAD DISABLED ===");
            return false;
        }

        // ========= 1) NETWORK CHECK (WI‑FI ONLY) WITH DETAILED LOGGING =========
        Enumeration.Connection connectionType = AppUtil.getInternetConnectionType(context);
        boolean uploadWifiOnly = uploadOnWifiOnly(context);
        boolean networkOk;

        log.Log("[BACKUP_NETWORK] ========================================");
        log.Log("[BACKUP_NETWORK] Network Check Starting");
        log.Log("[BACKUP_NETWORK] Connection Type: " + connectionType);
        log.Log("[BACKUP_NETWORK] User Setting - WiFi Only: " + uploadWifiOnly);

        if (connectionType == Enumeration.Connection.NotConnected) {
            // No connection yet: allow, so the retry mechanism can take over
            networkOk = true;
            log.Log("[BACKUP_NETWORK] Decision: ALLOWED (No Connection - Will Retry)");
            log.Log("[BACKUP_NETWORK] Reason: No internet connection, allowing for retry mechanism");
        } else if (uploadWifiOnly) {
            // With Wi-Fi-only set, any connected type other than WiFi blocks. For example, a
            // Mobile connection with uploadWifiOnly true gives networkOk false, while the same
            // connection with the setting off gives true.
            if (connectionType != Enumeration.Connection.WiFi) {
                networkOk = false;
                log.Log("[BACKUP_NETWORK] Decision: BLOCKED");
                log.Log("[BACKUP_NETWORK] Reason: On Mobile data but user setting requires WiFi only");
            } else {
                networkOk = true;
                log.Log("[BACKUP_NETWORK] Decision: ALLOWED");
                log.Log("[BACKUP_NETWORK] Reason: On WiFi and user setting requires WiFi only");
            }
        } else {
            // Any connection allowed (WiFi or mobile)
            networkOk = true;
            log.Log("[BACKUP_NETWORK] Decision: ALLOWED");
            log.Log("[BACKUP_NETWORK] Reason: User setting allows any connection (WiFi or Mobile)");
        }
        log.Log("[BACKUP_NETWORK] ========================================");

        // ========= 2) SCHEDULE / BATTERY / CHARGING LOGIC =========
        Enumeration.AutoUploadStatus autoUploadStatus = getAutoUploadStatus(context);
        boolean autoUploadConditionsAreMet;

        // Add comprehensive debugging for schedule settings
        log.Log("=== SCHEDULE DEBUG: === STARTING UPLOAD CONDITIONS CHECK ===");
        log.Log("=== SCHEDULE DEBUG: Current System Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE", Locale.US).format(new Date()));
        log.Log("=== SCHEDULE DEBUG: Auto upload status = " + autoUploadStatus);
        
        // Get and log scheduled times for debugging
        try {
            ScheduleTime scheduleTime = ScheduleTimeUtil.getScheduleTime(context);
            ScheduleTime scheduleTimeTo = ScheduleTimeUtil.getScheduleTimeTo(context);
            log.Log("=== SCHEDULE DEBUG: Scheduled FROM time = " + (scheduleTime != null ? scheduleTime.toString() : "NULL"));
            log.Log("=== SCHEDULE DEBUG: Scheduled TO time = " + (scheduleTimeTo != null ? scheduleTimeTo.toString() : "NULL"));
        } catch (Exception e) {
            log.Log("=== SCHEDULE DEBUG: Error getting scheduled times: " + e.getMessage());
        }

        // The battery level, minimum and plug state are read once here and shared by every
        // schedule branch below. They are not read again inside any branch.
        float currentBatteryLevel = AppUtil.getBatteryLevel(context);
        int minimumBatteryLevel = getMinimumBatteryLevel(context);
        boolean isPluggedIn = AppUtil.isDevicePluggedIn(context);
        
        log.Log("=== SCHEDULE DEBUG: Battery Level = " + currentBatteryLevel + "%");
        log.Log("=== SCHEDULE DEBUG: Minimum Battery Level = " + minimumBatteryLevel + "%");
        log.Log("=== SCHEDULE DEBUG: Device Plugged In = " + isPluggedIn);
        log.Log("=== SCHEDULE DEBUG: Battery Condition Met = " + (currentBatteryLevel > minimumBatteryLevel));
        
        // The comparison is strict. With a level of 20 and a minimum of 20 the battery is not
        // good, and 21 passes. The float level is compared against the int minimum.
        boolean isBatteryLevelGood = currentBatteryLevel > minimumBatteryLevel;

        log.Log("shouldProceedWithBackup: Auto upload status = " + autoUploadStatus);

        // In charging mode the device must be plugged in, and the battery level is not checked at
        // all. The time interval is applied only when the interval preference is on, and is tested
        // by isCurrentTimeWithinUploadIntervalTime against the FROM/TO range.
        if (autoUploadStatus == Enumeration.AutoUploadStatus.On_Charging) {
            log.Log("=== SCHEDULE DEBUG: ENTERING On_Charging PATH ===");
            log.Log("shouldProceedWithBackup: Is device Plugged in = " + isPluggedIn);
            if (isPluggedIn) {
                log.Log("=== SCHEDULE DEBUG: Device is plugged in, checking interval settings");
                if (SharedPrefUtil.isUploadIntervalEnabled(context)) {
                    log.Log("=== SCHEDULE DEBUG: Upload interval is ENABLED - will check time validation");
                    boolean isWithinScheduleTime = isCurrentTimeWithinUploadIntervalTime(context);
                    log.Log("=== SCHEDULE DEBUG: Time validation result = " + isWithinScheduleTime);
                    if (isWithinScheduleTime) {
                        log.Log("shouldProceedWithBackup: Device is Plugged In, and time within schedule Time");
                        log.Log("=== SCHEDULE DEBUG: CONDITIONS MET - On_Charging with valid time");
                        autoUploadConditionsAreMet = true;
                    } else {
                        log.Log("=== SCHEDULE DEBUG: CONDITIONS NOT MET - On_Charging but time not within schedule");
                        autoUploadConditionsAreMet = false;
                    }
                } else {
                    log.Log("=== SCHEDULE DEBUG: Upload interval is DISABLED - no time check needed");
                    log.Log("shouldProceedWithBackup: Device is Plugged In");
                    log.Log("=== SCHEDULE DEBUG: CONDITIONS MET - On_Charging without time restriction");
                    autoUploadConditionsAreMet = true;
                }
            } else {
                log.Log("=== SCHEDULE DEBUG: CONDITIONS NOT MET - On_Charging but device not plugged in");
                autoUploadConditionsAreMet = false;
            }
        } else {
            log.Log("=== SCHEDULE DEBUG: ENTERING ELSE PATH (On_Schedule or other) ===");
            log.Log("=== SCHEDULE DEBUG: *** POTENTIAL BUG AREA *** - This path may not validate schedule time!");
            log.Log("=== SCHEDULE DEBUG: Current status is: " + autoUploadStatus);

            // On_Schedule: check the scheduled day, then apply a \u00b115 minute window around the scheduled time
            if (autoUploadStatus == Enumeration.AutoUploadStatus.On_Schedule) {
                log.Log("=== SCHEDULE DEBUG: Status is On_Schedule - APPLYING PROPER TIME AND DAY VALIDATION (FIXED!)");
                
                // First check if today is a scheduled day
                boolean isScheduledDay = false;
                try {
                    java.util.Calendar calendar = java.util.Calendar.getInstance();
                    int currentDayOfWeek = calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1; // Calendar.DAY_OF_WEEK is 1-7 (Sunday=1), convert to 0-6 (Sunday=0)
                    // The stored repeat days are expected as ordinals 0 to 6 with Sunday as 0, so
                    // they match the converted value. For example, Wednesday has DAY_OF_WEEK 4,
                    // which becomes 3. contains boxes the int into an Integer, so the match is by
                    // value.
                    java.util.ArrayList<Integer> scheduledDays = ScheduleTimeUtil.getScheduleRepeatDaysOrdinals(context);
                    
                    log.Log("=== SCHEDULE DEBUG: === DAY VALIDATION (NOW APPLIED) ===");
                    log.Log("=== SCHEDULE DEBUG: Current day of week = " + currentDayOfWeek + " (0=Sunday, 1=Monday, ... 6=Saturday)");
                    log.Log("=== SCHEDULE DEBUG: Scheduled days = " + (scheduledDays != null ? scheduledDays.toString() : "NULL"));
                    
                    // A null day list is handled like a list without today, so the backup is
                    // blocked rather than allowed.
                    if (scheduledDays != null && scheduledDays.contains(currentDayOfWeek)) {
                        isScheduledDay = true;
                        log.Log("=== SCHEDULE DEBUG: TODAY IS A SCHEDULED DAY - proceeding to time check");
                    } else {
                        isScheduledDay = false;
                        log.Log("=== SCHEDULE DEBUG: TODAY IS NOT A SCHEDULED DAY - blocking backup");
                    }
                } catch (Exception e) {
                    log.Log("=== SCHEDULE DEBUG: Error in day validation: " + e.getMessage());
                    isScheduledDay = false;
                }
                
                // Only check time if today is a scheduled day
                boolean isWithinTimeWindow = false;
                if (isScheduledDay) {
                    try {
                        log.Log("=== SCHEDULE DEBUG: === TIME VALIDATION WITH \u00b115 MIN WINDOW ===");
                        
                        // Get current time in minutes
                        java.util.Calendar cal = java.util.Calendar.getInstance();
                        int currentHour = cal.get(java.util.Calendar.HOUR_OF_DAY);
                        int currentMinute = cal.get(java.util.Calendar.MINUTE);
                        // Minutes since midnight, for example 14:05 gives 14 * 60 + 5 = 845.
                        int currentTimeMinutes = currentHour * 60 + currentMinute;
                        
                        // Get scheduled time configured by user
                        ScheduleTime scheduleTime = ScheduleTimeUtil.getScheduleTime(context);
                        // Only the FROM schedule time is used for this window, and the TO time is
                        // ignored in this mode. A null ScheduleTime throws inside the try and is
                        // caught below as outside the window.
                        int scheduledTimeMinutes = scheduleTime.getHour() * 60 + scheduleTime.getMin();
                        
                        // Calculate time difference
                        int timeDifference = Math.abs(currentTimeMinutes - scheduledTimeMinutes);
                        // Takes the shorter way around midnight. At current 23:55 (1435) and
                        // scheduled 00:05 (5), the raw difference is 1430, and 1440 − 1430 gives
                        // 10, so it is inside the window.
                        timeDifference = Math.min(timeDifference, 24 * 60 - timeDifference);
                        
                        log.Log("=== SCHEDULE DEBUG: Current time = " + String.format(Locale.US, "%02d:%02d", currentHour, currentMinute) + " (" + currentTimeMinutes + " minutes)");
                        log.Log("=== SCHEDULE DEBUG: Scheduled time = " + scheduleTime.toString() + " (" + scheduledTimeMinutes + " minutes)");
                        log.Log("=== SCHEDULE DEBUG: Time difference = " + timeDifference + " minutes");
                        log.Log("=== SCHEDULE DEBUG: Allowed window = \u00b115 minutes");
                        
                        // Allow \u00b115 minute window
                        if (timeDifference <= 15) {
                            isWithinTimeWindow = true;
                            log.Log("=== SCHEDULE DEBUG: TIME IS WITHIN \u00b115 MINUTE WINDOW - backup allowed");
                        } else {
                            isWithinTimeWindow = false;
                            log.Log("=== SCHEDULE DEBUG: TIME IS OUTSIDE \u00b115 MINUTE WINDOW - backup blocked");
                        }
                    } catch (Exception e) {
                        log.Log("=== SCHEDULE DEBUG: Error in time validation: " + e.getMessage());
                        isWithinTimeWindow = false;
                    }
                } else {
                    log.Log("=== SCHEDULE DEBUG: Skipping time validation - today is not a scheduled day");
                }
                
                log.Log("=== SCHEDULE DEBUG: Day validation result = " + isScheduledDay);
                log.Log("=== SCHEDULE DEBUG: Time validation result = " + isWithinTimeWindow);
                log.Log("=== SCHEDULE DEBUG: Combined validation (day AND time) = " + (isScheduledDay && isWithinTimeWindow));
                
                // Both day and time must be valid
                if (isScheduledDay && isWithinTimeWindow) {
                    log.Log("=== SCHEDULE DEBUG: SCHEDULE CONDITIONS MET - day and time valid");
                    // Still need to check battery level and device power status for scheduled backups
                    if (isBatteryLevelGood || isPluggedIn) {
                        log.Log("=== SCHEDULE DEBUG: BATTERY/CHARGING CONDITIONS ALSO MET - backup allowed");
                        autoUploadConditionsAreMet = true;
                    } else {
                        log.Log("=== SCHEDULE DEBUG: BATTERY/CHARGING CONDITIONS NOT MET - backup blocked");
                        autoUploadConditionsAreMet = false;
                    }
                } else {
                    log.Log("=== SCHEDULE DEBUG: SCHEDULE CONDITIONS NOT MET - backup blocked");
                    autoUploadConditionsAreMet = false;
                }
            } else {
                log.Log("=== SCHEDULE DEBUG: Status is neither On_Charging nor On_Schedule - using battery/charging logic only");
                log.Log("=== SCHEDULE DEBUG: Checking battery condition: " + currentBatteryLevel + " > " + minimumBatteryLevel + " = " + isBatteryLevelGood);
                log.Log("=== SCHEDULE DEBUG: Checking charging condition: " + isPluggedIn);
                autoUploadConditionsAreMet = isBatteryLevelGood || isPluggedIn;
                
                if (autoUploadConditionsAreMet) {
                    log.Log("=== SCHEDULE DEBUG: CONDITIONS MET - Battery OK OR device plugged in");
                } else {
                    log.Log("=== SCHEDULE DEBUG: CONDITIONS NOT MET - Battery low AND device not plugged in");
                }
            }
        }

        log.Log("=== SCHEDULE DEBUG: Final autoUploadConditionsAreMet = " + autoUploadConditionsAreMet);
        log.Log("=== SCHEDULE DEBUG: === ENDING UPLOAD CONDITIONS CHECK ===");

        // ========= 3) FINAL DECISION (NETWORK + SCHEDULE) =========
        boolean decision = networkOk && autoUploadConditionsAreMet;

        log.Log("shouldProceedWithBackup returned a result of : " + decision);
        if (decision) {
            log.Log("=== AUTO UPLOAD CONDITIONS MET: ALL CONDITIONS SATISFIED ===");
        } else {
            log.Log("=== AUTO UPLOAD CONDITIONS NOT MET: SOME CONDITIONS FAILED ===");
            log.Log("Connection Status Check: " + networkOk);
            log.Log("Auto Upload Conditions Are Met: " + autoUploadConditionsAreMet);
        }

        return decision;
    }
    
    /**
     * Checks if current time is within scheduled upload time ranges (on charge status).
     * @param context application context
     * @return true if current time is within scheduled time range, false if not
     */
    public static boolean isCurrentTimeWithinUploadIntervalTime(Context context){
        G9Log log = G9Log.getInstance(context, BackupControlUtil.class);
        
        log.Log("=== TIME VALIDATION DEBUG: === STARTING TIME VALIDATION ===");

        ScheduleTime currentTime = new ScheduleTime();
        ScheduleTime scheduledTimeFrom = ScheduleTimeUtil.getScheduleTime(context);
        ScheduleTime scheduledTimeTo = ScheduleTimeUtil.getScheduleTimeTo(context);
        
        log.Log("=== TIME VALIDATION DEBUG: Current time = " + currentTime.toString());
        log.Log("=== TIME VALIDATION DEBUG: Schedule FROM time = " + (scheduledTimeFrom != null ? scheduledTimeFrom.toString() : "NULL"));
        log.Log("=== TIME VALIDATION DEBUG: Schedule TO time = " + (scheduledTimeTo != null ? scheduledTimeTo.toString() : "NULL"));
        
        // If either bound is null, no comparison is made, and the method falls through to return
        // false.
        if(scheduledTimeFrom != null && scheduledTimeTo != null) {
            // Compare current time with scheduled FROM and TO times
            int currentVsFrom = currentTime.compareTo(scheduledTimeFrom);
            int currentVsTo = currentTime.compareTo(scheduledTimeTo);
            int fromVsTo = scheduledTimeFrom.compareTo(scheduledTimeTo);
            
            log.Log("=== TIME VALIDATION DEBUG: Current vs FROM comparison = " + currentVsFrom + " (>=0 means current time is at or after FROM)");
            log.Log("=== TIME VALIDATION DEBUG: Current vs TO comparison = " + currentVsTo + " (<0 means current time is before TO)");
            log.Log("=== TIME VALIDATION DEBUG: FROM vs TO comparison = " + fromVsTo + " (>0 means FROM is after TO - overnight schedule)");

            // FROM after TO means the range crosses midnight, so either side is enough. With
            // 22:00–06:00, 23:00 passes by condition1, 05:00 passes by condition2, and 12:00 fails
            // both.
            if(fromVsTo == 1){
                // Overnight schedule logic (e.g., 22:00 - 06:00)
                log.Log("=== TIME VALIDATION DEBUG: OVERNIGHT SCHEDULE DETECTED (FROM time > TO time)");
                boolean condition1 = (currentVsFrom >= 0);
                boolean condition2 = (currentVsTo == -1);
                log.Log("=== TIME VALIDATION DEBUG: Condition 1 (current >= FROM): " + condition1);
                log.Log("=== TIME VALIDATION DEBUG: Condition 2 (current < TO): " + condition2);
                
                boolean result = condition1 || condition2;
                log.Log("=== TIME VALIDATION DEBUG: OVERNIGHT result = " + condition1 + " || " + condition2 + " = " + result);
                log.Log("=== TIME VALIDATION DEBUG: FINAL RESULT = " + result);
                log.Log("=== TIME VALIDATION DEBUG: === ENDING TIME VALIDATION ===");
                return result;
            } else {
                // Normal schedule logic (e.g., 08:00 - 20:00)
                log.Log("=== TIME VALIDATION DEBUG: NORMAL SCHEDULE (FROM time <= TO time)");
                // FROM is inclusive and TO is exclusive. With 08:00–20:00, 08:00 passes and 20:00
                // fails because its comparison to TO is 0, not −1. When FROM equals TO this branch
                // runs, and no time can be both at least FROM and before it, so the result is
                // always false.
                boolean condition1 = (currentVsFrom >= 0);
                boolean condition2 = (currentVsTo == -1);
                log.Log("=== TIME VALIDATION DEBUG: Condition 1 (current >= FROM): " + condition1);
                log.Log("=== TIME VALIDATION DEBUG: Condition 2 (current < TO): " + condition2);
                
                boolean result = condition1 && condition2;
                log.Log("=== TIME VALIDATION DEBUG: NORMAL result = " + condition1 + " && " + condition2 + " = " + result);
                log.Log("=== TIME VALIDATION DEBUG: FINAL RESULT = " + result);
                log.Log("=== TIME VALIDATION DEBUG: === ENDING TIME VALIDATION ===");
                return result;
            }
        }
        
        log.Log("=== TIME VALIDATION DEBUG: ERROR - Schedule times are NULL, returning false");
        return false;
    }

    public static boolean isAutoUploadEnabled(Context context){
        // Both the stored auto-upload preference and the exact-alarm permission must hold.
        return SharedPrefUtil.isAutoUploadEnabled(context) && canScheduleExactAlarms(context);
    }

    public static boolean canScheduleExactAlarms(Context context) {
        // Before Android 12, or when the AlarmManager service is not returned, exact alarms are
        // treated as allowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                return alarmManager.canScheduleExactAlarms();
            }
        }
        return true;
    }

    public static Enumeration.AutoUploadStatus getAutoUploadStatus(Context context){
        return SharedPrefUtil.getAutoUploadStatus(context);
    }

    /**
     * Resumes backup service if a resume is pending, otherwise only handles pending requests
     * @return always false
     */
    public static boolean resumeBackupServiceIfPause(Context context) {
        G9Log log = G9Log.getInstance(context, BackupControlUtil.class);
        
        log.Log("=== BACKUP SERVICE RESUME REQUEST ===");
        log.Log("Resume requested from Context: " + (context != null ? context.getClass().getSimpleName() : "null"));
        
        // Get stack trace for additional context
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            log.Log("Resume Call Stack Trace:");
            for (int i = 3; i < Math.min(stackTrace.length, 8); i++) {
                StackTraceElement element = stackTrace[i];
                log.Log("  " + (i-2) + ". " + element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber());
            }
        } catch (Exception e) {
            log.Log("Error getting resume stack trace: " + e.getMessage());
        }
        
        try {
            // When a resume is pending, startBackupService runs with the settings check on. That
            // call already handles pending requests when it proceeds; if it refuses, pending
            // requests are not handled on this path.
            if(shouldResumeBackup(context)){
                log.Log("Resume conditions met, starting backup service...");
                // The caller reported to startBackupService is the context's runtime class. Its
                // boolean result is ignored here.
                startBackupService(context, true, context.getClass());
            } else {
                log.Log("Resume conditions not met, handling pending requests only...");
                new PendingRequestsManager(context).handlePendingRequests();
            }
        } catch (Exception e) {
            log.Log("Error Resuming Backup: ",""+e.getMessage());
        }
        
        log.Log("=== END BACKUP SERVICE RESUME REQUEST ===");
        return false;
    }

    public static boolean isBackupRunning(Context context){
        return SharedPrefUtil.isBackupRunning(context);
    }

    public static boolean shouldResumeBackup(Context context) {
        return SharedPrefUtil.shouldResumeBackup(context);
    }
    
    public static boolean uploadOnWifiOnly(Context context) {
        return SharedPrefUtil.isUploadOnWifiOnly(context);
    }
    
    public static boolean isUploadIntervalEnabled(Context context) {
        // The interval setting counts only in charging mode. Under any other status this returns
        // false whatever the stored preference says, which matches how areAutoUploadConditionsMet
        // reads it only inside the On_Charging branch.
        if(getAutoUploadStatus(context) == Enumeration.AutoUploadStatus.On_Charging){
            return SharedPrefUtil.isUploadIntervalEnabled(context);
        } else {
            return false;
        }
    }

    public static boolean wasBackupRanManually(Context context){
        // The stored startup mode is the manual flag: true makes areAutoUploadConditionsMet skip
        // every auto-upload rule.
        return SharedPrefUtil.getBackupStartupMode(context);
    }

    public static void setBackupStartupMode(Context context, boolean isStartupModeManual) {
        G9Log log = G9Log.getInstance(context, BackupControlUtil.class);
        // The old value is read only so the log can show whether this call changes anything. The
        // write below happens either way.
        boolean oldValue = SharedPrefUtil.getBackupStartupMode(context);
        
        log.Log("[MANUAL_FLAG] ========================================");
        log.Log("[MANUAL_FLAG] setBackupStartupMode called");
        log.Log("[MANUAL_FLAG] Previous value: " + oldValue);
        log.Log("[MANUAL_FLAG] New value: " + isStartupModeManual);
        log.Log("[MANUAL_FLAG] Change: " + (oldValue != isStartupModeManual ? "YES" : "NO (same value)"));
        
        // Log stack trace to see who's calling this method
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Index 3 is logged as the direct caller, and the chain joins indexes 3 to 6, at most
            // four frames, with " -> " between entries but not after the last.
            if (stackTrace.length > 3) {
                StackTraceElement caller = stackTrace[3];
                log.Log("[MANUAL_FLAG] Called from: " + caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
            }
            StringBuilder callStack = new StringBuilder("[MANUAL_FLAG] Call stack: ");
            int end = Math.min(stackTrace.length, 7);
            for (int i = 3; i < end; i++) {
                callStack.append(stackTrace[i].getClassName()).append(".").append(stackTrace[i].getMethodName())
                        .append(":").append(stackTrace[i].getLineNumber());
                if (i < end - 1) {
                    callStack.append(" -> ");
                }
            }
            log.Log(callStack.toString());
        } catch (Exception e) {
            log.Log("[MANUAL_FLAG] Error getting caller info: " + e.getMessage());
        }
        log.Log("[MANUAL_FLAG] ========================================");
        
        // The write is outside the try, so a failure while collecting caller details still lets
        // the flag be stored.
        SharedPrefUtil.setBackupStartupStatus(context, isStartupModeManual);
    }

    public static void cleanUpAfterBackupFinish(Context context){
        // Clearing the manual flag means the next start that checks settings goes through the full
        // network, schedule and battery rules again.
        setBackupStartupMode(context, false);
    }

    public static int getMinimumBatteryLevel(Context context) {
        return SharedPrefUtil.getMinimumBatteryLevel(context);
    }


    /**
     * Fire-and-forget: the report is built and sent on a new plain thread, and this method returns
     * at once. The caller gets no result, no completion signal and no error.
     */
    public static void reportStatus(final Context mContext, final Enumeration.ReportStatusType mStatus, final int mFileCount, final long mTotalSize, final int mPendingCount) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                StatusReport_API sr = new StatusReport_API(mContext);
                sr.setHeaderParameters(mStatus, mFileCount, mTotalSize, mPendingCount);
                // The synchronous HTTP client is selected so that sendRequest runs the request on
                // this background thread rather than handing it off again.
                sr.useSyncHTTPClient();
                sr.sendRequest();
            }
        })).start();
    }
}
