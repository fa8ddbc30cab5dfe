/*
 * Maps each app setting or state value to a fixed preference key and exposes it through a typed
 * static getter and setter. Each call fetches the MySharedPreferences instance afresh through
 * prefs. Getters pass a fallback for a key never written: false for most flags, true for
 * auto-upload, Wi-Fi-only and the two notification switches, 0 or -1 for longs, and "" for
 * strings. Enum values go through the generic getEnum and setEnum pair, which range-checks the
 * stored ordinal on the way back, while a few keys are read or written as raw ints instead. Lists
 * are kept as string lists and converted at the boundary, and wasDailyGiftRequested computes its
 * answer from a stored time instead of returning a stored value.
 */
package com.obrono.intelli.utility;

import android.content.Context;

import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.AutoUploadStatus;
import com.obrono.intelli.enumerations.Enumeration.FirstRefresh;
import com.obrono.intelli.enumerations.Enumeration.ForceLogoutReason;
import com.obrono.intelli.enumerations.Enumeration.RestoreResult;
import com.obrono.intelli.enumerations.Enumeration.UserRegistrationStatus;
import com.myapp.base.utils.MySharedPreferences;

import java.util.ArrayList;

/**
 * The app's settings and state, one key per value, kept in MySharedPreferences so every value
 * outlives a restart of the app. All members are static and take any Context. Enums are stored by
 * ordinal, so reordering an enum changes what a stored value means.
 */
public class SharedPrefUtil {

    /**
     * The key strings are the stored names; renaming one orphans a value already saved.
     */
    private static final String USER_REGISTRATION_STATUS = "UserRegistrationStatus";
    /**
     * Every key is private, so it is read and written in this class only, through the accessors
     * below. Changing a string here moves all its accessors at once, but any value saved under the
     * old string is then left unread.
     */
    private static final String CURRENT_DEVICE_BACKUP_ACTIVATED = "IsCurrentDeviceBackupActivated";
    private static final String LOGOUT_REASON = "LogoutReason";
    private static final String APP_VERSION = "AppVersion";
    private static final String FCM_TOKEN = "FcmToken";
    private static final String TEMP_EMAIL = "TempEmail";
    private static final String PERMISSIONS_THIS_RUN = "PermissionsThisRun";
    private static final String APP_IN_BACKGROUND = "IsAppInBackground";
    private static final String CHECK_PERMISSION_ON_DASHBOARD = "CheckPermissionOnDashboard";
    private static final String FORCE_SYNC_INFO = "ShouldForceSyncInfo";
    private static final String LAST_TIME_APP_OPENED = "LastTimeAppOpened";
    private static final String LOGS_ENABLED = "LogsEnabled";

    private static final String BACKUP_RUNNING = "IsBackupRunning";
    private static final String RESUME_BACKUP = "ShouldResumeBackup";
    private static final String BACKUP_STARTUP_MANUAL = "BackupStartupModeManual";
    /**
     * Written as a raw int by setBackupStatus but read through getEnum, so both sides must agree
     * on BackupStatus ordinals.
     */
    private static final String BACKUP_STATUS = "BackupStatus";
    private static final String BACKUP_RUN_TIMESTAMP = "BackupRunTimestamp";
    private static final String BACKUP_JOB_SCHEDULER_RUNNING = "IsBackupJobSchedulerServiceRunning";
    private static final String FIRST_BACKUP_FINISHED = "FirstBackupFinished";
    /**
     * Written through setEnum but read back as a plain int by getFirstRefreshAfterBackup, so the
     * stored number is a FirstRefresh ordinal.
     */
    private static final String FIRST_REFRESH_AFTER_BACKUP = "FirstRefreshAfterBackup";
    private static final String REFRESH_DASHBOARD = "ShouldRefreshDashboard";
    private static final String FILE_MAX_SIZE_FOUND = "FileMaxSizeFound";

    private static final String AUTO_UPLOAD_ENABLED = "AutoUploadEnabled";
    private static final String AUTO_UPLOAD_STATUS = "AutoUploadStatus";
    private static final String UPLOAD_ON_WIFI_ONLY = "UploadOnWifiOnly";
    private static final String UPLOAD_INTERVAL_ENABLED = "UploadIntervalEnabled";
    private static final String MINIMUM_BATTERY_LEVEL = "MinimumBatteryLevel";
    /**
     * Holds the days as a list of decimal strings rather than ints, because the store's list
     * accessor works on strings; getBackupDaysListOrdinals parses them back.
     */
    private static final String BACKUP_DAYS = "BackupDaysListOrdinals";
    private static final String DEVICE_PLUGGED_IN = "IsDevicePluggedIn";

    private static final String LAST_CONTACT_BACKUP_TIME = "LastContactBackupTime";
    private static final String LAST_SMS_BACKUP_TIME = "LastSMSBackupTime";
    private static final String LAST_CALLOGS_BACKUP_TIME = "LastCallogsBackupTime";
    private static final String LAST_CALENDAR_BACKUP_TIME = "LastCalendarBackupTime";
    private static final String CALLOG_VERSION = "CallogVersion";

    private static final String RESUME_RESTORE_SERVICE = "ShouldResumeRestoreService";
    private static final String RESUME_RESTORE_WITH_PROGRESS = "ShouldResumeRestoreWithProgressActivity";
    private static final String RESTORE_GUID = "RestoreGUID";
    private static final String RESTORE_TARGET_DOWNLOAD_FOLDER = "RestoreTargetIsDownloadFolder";
    private static final String FINAL_RESTORE_STATUS = "FinalRestoreStatus";
    private static final String NEW_DEVICE_DB_DOWNLOADED = "NewDeviceDBDownloaded";
    private static final String CURRENT_DEFAULT_SMS_APP = "CurrentDefaultSMSApp";

    private static final String DOWNLOAD_FAVORITES_ENABLED = "DownloadFavoritesEnabled";
    private static final String FAVORITES_SIZE = "FavoritesSize";
    private static final String FAVORITES_FOLDER = "FavoritesFolder";
    private static final String FAVORITES_PATH = "FavoritesPath";
    private static final String EXTERNAL_SD_CARD_URI = "ExternalSDCardURI";

    private static final String AUTO_DELETE_ENABLED = "AutoDeleteEnabled";
    private static final String AUTO_DELETE_SHOWCASE_SHOWN = "AutoDeleteShowCaseShown";

    private static final String NOTIFICATIONS_ENABLED = "NotificationsEnabled";
    private static final String DAILY_GIFT_NOTIFICATIONS_ENABLED = "DailyGiftNotificationsEnabled";
    private static final String LAST_TIME_ALMOST_FULL_SHOWN = "LastTimeAlmostFullWasShown";
    private static final String SERVICE_NOTIFICATION_SHOWN_BEFORE = "IsServiceNotificationShownBefore";
    private static final String LAST_SERVICE_NOTIFICATION_SHOWN_DATE = "LastServiceNotificationShownDate";
    private static final String LAST_SPECIAL_OFFER_DIALOG_SHOWN_DATE = "LastSpecialOfferDialogShownDate";
    private static final String LAST_FULL_SPACE_DIALOG_SHOWN_DATE = "LastFullSpaceDialogShownDate";
    private static final String DYNAMIC_OFFER_AVAILABLE = "IsDynamicOfferAvailable";
    private static final String DYNAMIC_OFFER_TIME_PERIOD = "DynamicOfferTimePeriod";
    private static final String DYNAMIC_OFFER_LAST_SHOWN = "DynamicOfferLastShown";
    private static final String LAST_TIME_DAILY_GIFT_REQUEST = "LastTimeDailyGiftRequest";
    private static final String EASTER_EGG_CLAIMED = "EasterEggClaimed";
    private static final String REDIRECT_TO_FREE_SPACE = "ShouldRedirectToFreeSpace";

    private static final String CONNECTED_SERVICES = "ConnectedServicesList";
    /**
     * A prefix, not a full key: setLastServiceConnectedDate appends the service name, giving one
     * key per service, e.g. "LastServiceConnectedDate_" + "abc" is "LastServiceConnectedDate_abc".
     */
    private static final String LAST_SERVICE_CONNECTED_DATE = "LastServiceConnectedDate_";

    private static final String AI_TAB_HIGHLIGHTED_STATUS = "AITabHighlightedStatus";
    private static final String PHOTO_TEXT_SEARCH = "EnablePhotoTextSearch";
    private static final String SHOW_OCR_DIALOG = "ShowOCRDialog";
    private static final String HUAWEI_MSG_SHOWED = "HuaweiMsgShowed";
    private static final String HUAWEI_DONT_SHOW_AGAIN = "HuaweiDontShowAgain";

    /**
     * Default minimum battery level for a scheduled backup, in percent.
     */
    private static final int DEFAULT_MINIMUM_BATTERY_LEVEL = 20;

    /**
     * Looks the store up on every call and keeps no static field, so the class holds no Context
     * between calls; every accessor below goes through here.
     */
    private static MySharedPreferences prefs(Context context) {
        return MySharedPreferences.getInstance(context);
    }

    /**
     * Maps a stored ordinal back to its constant; an ordinal out of range gives the default.
     */
    private static <E extends Enum<E>> E getEnum(Context context, String key, E defValue) {
        // The default's ordinal is passed as the fallback, so a key never written maps straight
        // back to defValue.
        int ordinal = prefs(context).GetIntPreferences(key, defValue.ordinal());
        // getDeclaringClass rather than getClass, because a constant with its own body is an
        // anonymous subclass whose getEnumConstants returns null.
        E[] values = defValue.getDeclaringClass().getEnumConstants();
        // Guards against a number that matches no constant, such as one written raw through
        // setBackupStatus. For example, ordinal 9 read for an enum of 4 constants fails 9 >= 4 and
        // yields defValue instead of an ArrayIndexOutOfBoundsException.
        if (ordinal < 0 || ordinal >= values.length)
            return defValue;
        return values[ordinal];
    }

    /**
     * Only the ordinal is stored, so value must be non-null: a null throws NullPointerException
     * before anything is written.
     */
    private static void setEnum(Context context, String key, Enum<?> value) {
        prefs(context).SetIntPreferences(key, value.ordinal());
    }

    // ---------------------------------------------------------------- account and app

    public static UserRegistrationStatus getUserRegistrationStatus(Context context) {
        // NotLoggedIn comes back both when nothing was stored and when the stored ordinal is out
        // of range.
        return getEnum(context, USER_REGISTRATION_STATUS, UserRegistrationStatus.NotLoggedIn);
    }

    public static void setUserRegistrationStatus(Context context, UserRegistrationStatus status) {
        setEnum(context, USER_REGISTRATION_STATUS, status);
    }

    public static boolean isCurrentDeviceBackupActivated(Context context) {
        return prefs(context).GetBooleanPreferences(CURRENT_DEVICE_BACKUP_ACTIVATED, false);
    }

    public static void setIsCurrentDeviceBackupActivated(Context context, boolean activated) {
        prefs(context).SetBooleanPreferences(CURRENT_DEVICE_BACKUP_ACTIVATED, activated);
    }

    public static ForceLogoutReason getLogoutReason(Context context) {
        // NOT_SET covers both no reason saved and a stored number that matches no constant.
        return getEnum(context, LOGOUT_REASON, ForceLogoutReason.NOT_SET);
    }

    public static void setLogoutReason(Context context, ForceLogoutReason reason) {
        setEnum(context, LOGOUT_REASON, reason);
    }

    /**
     * The app version saved at the last start, or "" when none was saved yet.
     */
    public static String getAppVersion(Context context) {
        return prefs(context).GetStringPreferences(APP_VERSION, "");
    }

    public static void setAppVersion(Context context, String version) {
        prefs(context).SetStringPreferences(APP_VERSION, version);
    }

    /**
     * "" until a token has been saved.
     */
    public static String getFcmToken(Context context) {
        return prefs(context).GetStringPreferences(FCM_TOKEN, "");
    }

    public static void setFcmToken(Context context, String token) {
        prefs(context).SetStringPreferences(FCM_TOKEN, token);
    }

    public static String getTempEmail(Context context) {
        return prefs(context).GetStringPreferences(TEMP_EMAIL, "");
    }

    public static void setTempEmail(Context context, String email) {
        prefs(context).SetStringPreferences(TEMP_EMAIL, email);
    }

    /**
     * Whether the permissions were already asked during this run of the app.
     */
    public static void SET_PERMISSIONS_THIS_RUN(Context context, boolean set) {
        prefs(context).SetBooleanPreferences(PERMISSIONS_THIS_RUN, set);
    }

    public static boolean getIsAppInBackground(Context context) {
        return prefs(context).GetBooleanPreferences(APP_IN_BACKGROUND, false);
    }

    public static void setIsAppInBackground(Context context, boolean inBackground) {
        prefs(context).SetBooleanPreferences(APP_IN_BACKGROUND, inBackground);
    }

    public static boolean getCheckPermissionOnDashboard(Context context) {
        return prefs(context).GetBooleanPreferences(CHECK_PERMISSION_ON_DASHBOARD, false);
    }

    public static void setCheckPermissionOnDashboard(Context context, boolean check) {
        prefs(context).SetBooleanPreferences(CHECK_PERMISSION_ON_DASHBOARD, check);
    }

    public static boolean shouldForceSyncInfo(Context context) {
        return prefs(context).GetBooleanPreferences(FORCE_SYNC_INFO, false);
    }

    public static void setShouldForceSyncInfo(Context context, boolean force) {
        prefs(context).SetBooleanPreferences(FORCE_SYNC_INFO, force);
    }

    public static long getLastTimeAppOpened(Context context) {
        // 0 when the key was never written.
        return prefs(context).GetLongPreferences(LAST_TIME_APP_OPENED, 0L);
    }

    public static boolean areLogsEnabled(Context context) {
        // Off by default; only setLogsEnabled turns logging on.
        return prefs(context).GetBooleanPreferences(LOGS_ENABLED, false);
    }

    public static void setLogsEnabled(Context context, boolean enabled) {
        prefs(context).SetBooleanPreferences(LOGS_ENABLED, enabled);
    }

    // ---------------------------------------------------------------- backup state

    public static boolean isBackupRunning(Context context) {
        // false until setBackupRunning stores true, so a fresh store reports no backup running.
        return prefs(context).GetBooleanPreferences(BACKUP_RUNNING, false);
    }

    public static void setBackupRunning(Context context, boolean running) {
        prefs(context).SetBooleanPreferences(BACKUP_RUNNING, running);
    }

    public static boolean shouldResumeBackup(Context context) {
        return prefs(context).GetBooleanPreferences(RESUME_BACKUP, false);
    }

    public static void setResumeBackupStatus(Context context, boolean resume) {
        prefs(context).SetBooleanPreferences(RESUME_BACKUP, resume);
    }

    /**
     * true when the current backup was started manually, so the auto-upload conditions are
     * skipped.
     */
    public static boolean getBackupStartupMode(Context context) {
        return prefs(context).GetBooleanPreferences(BACKUP_STARTUP_MANUAL, false);
    }

    public static void setBackupStartupStatus(Context context, boolean isStartupModeManual) {
        prefs(context).SetBooleanPreferences(BACKUP_STARTUP_MANUAL, isStartupModeManual);
    }

    /**
     * Stored as the BackupStatus ordinal, as UIBroadcastReceiver passes it.
     */
    public static void setBackupStatus(Context context, int statusOrdinal) {
        // The int goes in unchecked. A value outside BackupStatus's range is kept as is and read
        // back by getBackupStatus as NOT_SET.
        prefs(context).SetIntPreferences(BACKUP_STATUS, statusOrdinal);
    }

    public static BackupStatus getBackupStatus(Context context) {
        // Unlike getFirstRefreshAfterBackup, this read goes through getEnum's range check.
        return getEnum(context, BACKUP_STATUS, BackupStatus.NOT_SET);
    }

    /**
     * Marks the start of a new backup run; the files uploaded in this run carry this time.
     */
    public static void setBackupTimestampNOW(Context context) {
        // Wall-clock milliseconds since the epoch from System.currentTimeMillis, so a change of
        // the device clock shifts later comparisons; getBackupRunTimestamp returns 0 before this
        // is first called.
        prefs(context).SetLongPreferences(BACKUP_RUN_TIMESTAMP, System.currentTimeMillis());
    }

    public static long getBackupRunTimestamp(Context context) {
        return prefs(context).GetLongPreferences(BACKUP_RUN_TIMESTAMP, 0L);
    }

    public static void setIsBackupJobSchedulerServiceRunning(Context context, boolean running) {
        prefs(context).SetBooleanPreferences(BACKUP_JOB_SCHEDULER_RUNNING, running);
    }

    public static void setFirstBackupFinished(Context context, boolean finished) {
        prefs(context).SetBooleanPreferences(FIRST_BACKUP_FINISHED, finished);
    }

    /**
     * Returns the FirstRefresh ordinal, as BackupService compares it.
     */
    public static int getFirstRefreshAfterBackup(Context context) {
        // Returns the stored int without a range check; with nothing stored it is
        // FirstRefresh.NotSet's ordinal.
        return prefs(context).GetIntPreferences(FIRST_REFRESH_AFTER_BACKUP, FirstRefresh.NotSet.ordinal());
    }

    public static void setFirstRefreshAfterBackup(Context context, FirstRefresh firstRefresh) {
        // Goes through setEnum, so the stored int is exactly the ordinal the raw getter hands back
        // for comparison.
        setEnum(context, FIRST_REFRESH_AFTER_BACKUP, firstRefresh);
    }

    public static boolean shouldRefreshDashboard(Context context) {
        return prefs(context).GetBooleanPreferences(REFRESH_DASHBOARD, false);
    }

    public static void setshouldRefreshDashboard(Context context, boolean refresh) {
        prefs(context).SetBooleanPreferences(REFRESH_DASHBOARD, refresh);
    }

    public static boolean isFileMaxSizeFound(Context context) {
        return prefs(context).GetBooleanPreferences(FILE_MAX_SIZE_FOUND, false);
    }

    public static void setFileMaxSizeFound(Context context, boolean found) {
        prefs(context).SetBooleanPreferences(FILE_MAX_SIZE_FOUND, found);
    }

    // ---------------------------------------------------------------- auto-upload settings

    public static boolean isAutoUploadEnabled(Context context) {
        // Defaults to true, so auto-upload counts as enabled until a false is stored.
        return prefs(context).GetBooleanPreferences(AUTO_UPLOAD_ENABLED, true);
    }

    public static void setAutoUploadenabled(Context context, boolean enabled) {
        prefs(context).SetBooleanPreferences(AUTO_UPLOAD_ENABLED, enabled);
    }

    public static AutoUploadStatus getAutoUploadStatus(Context context) {
        // On_Charging is returned both for a fresh store and for an ordinal that matches no
        // AutoUploadStatus constant.
        return getEnum(context, AUTO_UPLOAD_STATUS, AutoUploadStatus.On_Charging);
    }

    public static void setAutoUploadStatus(Context context, AutoUploadStatus status) {
        setEnum(context, AUTO_UPLOAD_STATUS, status);
    }

    public static boolean isUploadOnWifiOnly(Context context) {
        // Defaults to true: with nothing stored, uploads are limited to Wi-Fi.
        return prefs(context).GetBooleanPreferences(UPLOAD_ON_WIFI_ONLY, true);
    }

    public static void setUploadOnWifiOnly(Context context, boolean wifiOnly) {
        prefs(context).SetBooleanPreferences(UPLOAD_ON_WIFI_ONLY, wifiOnly);
    }

    /**
     * Whether the charging mode is limited to the From/To window (ScheduleTimeUtil times).
     */
    public static boolean isUploadIntervalEnabled(Context context) {
        return prefs(context).GetBooleanPreferences(UPLOAD_INTERVAL_ENABLED, false);
    }

    public static void setUploadIntervalEnabled(Context context, boolean enabled) {
        prefs(context).SetBooleanPreferences(UPLOAD_INTERVAL_ENABLED, enabled);
    }

    public static int getMinimumBatteryLevel(Context context) {
        // A stored level is returned as is, with no range check; only an absent key falls back to
        // DEFAULT_MINIMUM_BATTERY_LEVEL.
        return prefs(context).GetIntPreferences(MINIMUM_BATTERY_LEVEL, DEFAULT_MINIMUM_BATTERY_LEVEL);
    }

    public static void setMinimumBatteryLevel(Context context, int level) {
        prefs(context).SetIntPreferences(MINIMUM_BATTERY_LEVEL, level);
    }

    /**
     * The scheduled repeat days as UploadRepeatDays ordinals (0 = Sunday); every day when never
     * set.
     */
    public static ArrayList<Integer> getBackupDaysListOrdinals(Context context) {
        // Builds the fallback list of every UploadRepeatDays ordinal as a string, "0", "1" and so
        // on up to one less than the number of constants.
        ArrayList<String> allDays = new ArrayList<>();
        for (Enumeration.UploadRepeatDays day : Enumeration.UploadRepeatDays.values())
            allDays.add(String.valueOf(day.ordinal()));

        ArrayList<Integer> result = new ArrayList<>();
        // Each stored entry is trimmed before parsing, so " 3" becomes 3.
        for (String day : prefs(context).GetStringArrayPreferences(BACKUP_DAYS, allDays)) {
            try {
                // A malformed entry is dropped rather than failing the whole read, e.g. stored
                // ["2", "x", "5"] gives [2, 5].
                result.add(Integer.valueOf(day.trim()));
            } catch (NumberFormatException e) {
                // skip a malformed entry
            }
        }
        // Entries keep their stored order, and duplicates are not removed.
        return result;
    }

    public static void setBackupDaysListOrdinals(Context context, ArrayList<Integer> daysOrdinals) {
        // Converts each ordinal to a string for the list accessor. String.valueOf on a null
        // element gives "null", which the getter later skips as malformed.
        ArrayList<String> days = new ArrayList<>();
        // A null argument stores an empty list instead of throwing.
        if (daysOrdinals != null) {
            for (Integer day : daysOrdinals)
                days.add(String.valueOf(day));
        }
        prefs(context).SetStringArrayPreferences(BACKUP_DAYS, days);
    }

    public static void setIsDevicePluggedIn(Context context, boolean pluggedIn) {
        prefs(context).SetBooleanPreferences(DEVICE_PLUGGED_IN, pluggedIn);
    }

    public static boolean getIsDevicePluggedIn(Context context) {
        return prefs(context).GetBooleanPreferences(DEVICE_PLUGGED_IN, false);
    }

    // ---------------------------------------------------------------- exported types

    public static long getLastContactBackupTime(Context context) {
        // Each of these four backup times defaults to 0 when never saved, and the setters store
        // the caller's long without conversion.
        return prefs(context).GetLongPreferences(LAST_CONTACT_BACKUP_TIME, 0L);
    }

    public static void setLastContactBackupTime(Context context, long time) {
        prefs(context).SetLongPreferences(LAST_CONTACT_BACKUP_TIME, time);
    }

    public static long getLastSMSBackupTime(Context context) {
        return prefs(context).GetLongPreferences(LAST_SMS_BACKUP_TIME, 0L);
    }

    public static void setLastSMSBackupTime(Context context, long time) {
        prefs(context).SetLongPreferences(LAST_SMS_BACKUP_TIME, time);
    }

    public static long getLastCallogsBackupTime(Context context) {
        return prefs(context).GetLongPreferences(LAST_CALLOGS_BACKUP_TIME, 0L);
    }

    public static void setLastCallogsBackupTime(Context context, long time) {
        prefs(context).SetLongPreferences(LAST_CALLOGS_BACKUP_TIME, time);
    }

    public static long getLastCalendarBackupTime(Context context) {
        return prefs(context).GetLongPreferences(LAST_CALENDAR_BACKUP_TIME, 0L);
    }

    public static void setLastCalendarBackupTime(Context context, long time) {
        prefs(context).SetLongPreferences(LAST_CALENDAR_BACKUP_TIME, time);
    }

    /**
     * The call-log version of the last upload; "" (never null) when none was saved.
     */
    public static String getCallogVersion(Context context) {
        return prefs(context).GetStringPreferences(CALLOG_VERSION, "");
    }

    public static void setCallogVersion(Context context, String version) {
        // Maps null to the same "" the getter uses as its default, so a cleared version and one
        // never set read alike.
        prefs(context).SetStringPreferences(CALLOG_VERSION, version == null ? "" : version);
    }

    // ---------------------------------------------------------------- restore

    public static boolean shouldResumeRestoreService(Context context) {
        // Both restore-resume flags default to false and are independent keys, so callers must set
        // and clear each one themselves.
        return prefs(context).GetBooleanPreferences(RESUME_RESTORE_SERVICE, false);
    }

    public static void setShouldResumeRestoreService(Context context, boolean resume) {
        prefs(context).SetBooleanPreferences(RESUME_RESTORE_SERVICE, resume);
    }

    public static boolean shouldResumeRestoreWithProgressActivity(Context context) {
        return prefs(context).GetBooleanPreferences(RESUME_RESTORE_WITH_PROGRESS, false);
    }

    public static void setShouldResumeRestoreWithProgressActivity(Context context, boolean withProgress) {
        prefs(context).SetBooleanPreferences(RESUME_RESTORE_WITH_PROGRESS, withProgress);
    }

    public static void setRestoreGUID(Context context, String machineGUID) {
        // null becomes "", so getLastRestoreMachineGUID reads a cleared GUID the same as one never
        // set.
        prefs(context).SetStringPreferences(RESTORE_GUID, machineGUID == null ? "" : machineGUID);
    }

    public static String getLastRestoreMachineGUID(Context context) {
        return prefs(context).GetStringPreferences(RESTORE_GUID, "");
    }

    public static void setRestoreTargetIsDownloadFolder(Context context, boolean toDownloadFolder) {
        prefs(context).SetBooleanPreferences(RESTORE_TARGET_DOWNLOAD_FOLDER, toDownloadFolder);
    }

    public static boolean wasLastRestoreTargetDownloadFolder(Context context) {
        return prefs(context).GetBooleanPreferences(RESTORE_TARGET_DOWNLOAD_FOLDER, false);
    }

    /**
     * The outcome of the last restore; getPreviousRestoreResult reads it back.
     */
    public static void setFinalRestoreStatus(Context context, RestoreResult result) {
        setEnum(context, FINAL_RESTORE_STATUS, result);
    }

    public static RestoreResult getPreviousRestoreResult(Context context) {
        // NOT_SET when no restore result was stored or the stored ordinal matches no RestoreResult
        // constant.
        return getEnum(context, FINAL_RESTORE_STATUS, RestoreResult.NOT_SET);
    }

    /**
     * Whether the database of a replaced device was restored onto this one.
     */
    public static boolean wasNewDeviceDBDownloaded(Context context) {
        return prefs(context).GetBooleanPreferences(NEW_DEVICE_DB_DOWNLOADED, false);
    }

    public static void setNewDeviceDBDownloaded(Context context, boolean downloaded) {
        prefs(context).SetBooleanPreferences(NEW_DEVICE_DB_DOWNLOADED, downloaded);
    }

    public static String getCurrentDefaultSMSApp(Context context) {
        return prefs(context).GetStringPreferences(CURRENT_DEFAULT_SMS_APP, "");
    }

    public static void setCurrentDefaultSMSApp(Context context, String packageName) {
        // null becomes "", matching the getter's default, so no null is ever passed to the store
        // from here.
        prefs(context).SetStringPreferences(CURRENT_DEFAULT_SMS_APP, packageName == null ? "" : packageName);
    }

    // ---------------------------------------------------------------- favourites and storage

    public static boolean isDownloadFavoritesEnabled(Context context) {
        return prefs(context).GetBooleanPreferences(DOWNLOAD_FAVORITES_ENABLED, false);
    }

    public static void setDownloadFavoritesEnabled(Context context, boolean enabled) {
        prefs(context).SetBooleanPreferences(DOWNLOAD_FAVORITES_ENABLED, enabled);
    }

    /**
     * The favourites size limit in bytes; 0 means not set yet (callers then derive one).
     */
    public static long getFavoritesSize(Context context) {
        return prefs(context).GetLongPreferences(FAVORITES_SIZE, 0L);
    }

    public static void setFavoritesSize(Context context, long size) {
        prefs(context).SetLongPreferences(FAVORITES_SIZE, size);
    }

    /**
     * The favourites folder relative to its storage root; "" when not chosen yet.
     */
    public static String getFavoritesFolder(Context context) {
        return prefs(context).GetStringPreferences(FAVORITES_FOLDER, "");
    }

    public static void setFavoritesFolder(Context context, String folder) {
        prefs(context).SetStringPreferences(FAVORITES_FOLDER, folder);
    }

    /**
     * The absolute favourites path; "" when not chosen yet (DataStorage.getFavoritesPath then
     * gives the default).
     */
    public static String getFavoritesPath(Context context) {
        return prefs(context).GetStringPreferences(FAVORITES_PATH, "");
    }

    public static void setFavoritesPath(Context context, String path) {
        prefs(context).SetStringPreferences(FAVORITES_PATH, path);
    }

    /**
     * The SAF tree URI granted for the SD card, or "".
     */
    public static String getExternalSDCardURI(Context context) {
        return prefs(context).GetStringPreferences(EXTERNAL_SD_CARD_URI, "");
    }

    public static void setExternalSDCardURI(Context context, String uri) {
        prefs(context).SetStringPreferences(EXTERNAL_SD_CARD_URI, uri);
    }

    // ---------------------------------------------------------------- auto-delete

    public static boolean isAutoDeleteEnabled(Context context) {
        // Off by default; the showcase flag below is a separate key, so showing the showcase does
        // not change this setting.
        return prefs(context).GetBooleanPreferences(AUTO_DELETE_ENABLED, false);
    }

    public static void setAutoDeleteEnabled(Context context, boolean enabled) {
        prefs(context).SetBooleanPreferences(AUTO_DELETE_ENABLED, enabled);
    }

    public static boolean wasAutoDeleteShowCaseShown(Context context) {
        return prefs(context).GetBooleanPreferences(AUTO_DELETE_SHOWCASE_SHOWN, false);
    }

    public static void setAutoDeleteShowCaseShown(Context context, boolean shown) {
        prefs(context).SetBooleanPreferences(AUTO_DELETE_SHOWCASE_SHOWN, shown);
    }

    // ---------------------------------------------------------------- notifications, offers and gifts

    public static boolean isNotificaitonsEnabled(Context context) {
        // Both notification switches default to true, so notifications are on until the user turns
        // them off.
        return prefs(context).GetBooleanPreferences(NOTIFICATIONS_ENABLED, true);
    }

    public static void setNotificaitonsEnabled(Context context, boolean enabled) {
        prefs(context).SetBooleanPreferences(NOTIFICATIONS_ENABLED, enabled);
    }

    public static boolean isDailyGiftNotificaitonsEnabled(Context context) {
        return prefs(context).GetBooleanPreferences(DAILY_GIFT_NOTIFICATIONS_ENABLED, true);
    }

    public static void setDailyGiftNotificaitonsEnabled(Context context, boolean enabled) {
        prefs(context).SetBooleanPreferences(DAILY_GIFT_NOTIFICATIONS_ENABLED, enabled);
    }

    public static long getLastTimeAlmostFullWasShown(Context context) {
        return prefs(context).GetLongPreferences(LAST_TIME_ALMOST_FULL_SHOWN, 0L);
    }

    public static void setLastTimeAlmostFullWasShown(Context context, long time) {
        prefs(context).SetLongPreferences(LAST_TIME_ALMOST_FULL_SHOWN, time);
    }

    public static boolean IsServiceNotificationShownBefore(Context context) {
        return prefs(context).GetBooleanPreferences(SERVICE_NOTIFICATION_SHOWN_BEFORE, false);
    }

    public static void setIsServiceNotificationShownBefore(Context context, boolean shown) {
        prefs(context).SetBooleanPreferences(SERVICE_NOTIFICATION_SHOWN_BEFORE, shown);
    }

    public static long getLastServiceNotificationShownDate(Context context) {
        return prefs(context).GetLongPreferences(LAST_SERVICE_NOTIFICATION_SHOWN_DATE, 0L);
    }

    public static void setLastServiceNotificationShownDate(Context context, long time) {
        prefs(context).SetLongPreferences(LAST_SERVICE_NOTIFICATION_SHOWN_DATE, time);
    }

    /**
     * -1 means the special offer dialog was not shown since the storage got full.
     */
    public static long getLastSpecialOfferDialogShownDate(Context context) {
        return prefs(context).GetLongPreferences(LAST_SPECIAL_OFFER_DIALOG_SHOWN_DATE, -1L);
    }

    public static void setLastSpecialOfferDialogShownDate(Context context, long time) {
        prefs(context).SetLongPreferences(LAST_SPECIAL_OFFER_DIALOG_SHOWN_DATE, time);
    }

    /**
     * -1 means the storage-full dialog was not shown yet.
     */
    public static long getLastFullSpaceDialogShownDate(Context context) {
        return prefs(context).GetLongPreferences(LAST_FULL_SPACE_DIALOG_SHOWN_DATE, -1L);
    }

    public static void setLastFullSpaceDialogShownDate(Context context, long time) {
        prefs(context).SetLongPreferences(LAST_FULL_SPACE_DIALOG_SHOWN_DATE, time);
    }

    public static boolean isDynamicOfferAvailable(Context context) {
        // false until set; the expiry time and the last-shown time of the offer are kept under
        // separate keys and are not cleared here.
        return prefs(context).GetBooleanPreferences(DYNAMIC_OFFER_AVAILABLE, false);
    }

    public static void setisDynamicOfferAvailable(Context context, boolean available) {
        prefs(context).SetBooleanPreferences(DYNAMIC_OFFER_AVAILABLE, available);
    }

    /**
     * The time the dynamic offer expires, in milliseconds; -1 when there is none.
     */
    public static long getDynamicOfferTimePeriod(Context context) {
        return prefs(context).GetLongPreferences(DYNAMIC_OFFER_TIME_PERIOD, -1L);
    }

    public static void setDynamicOfferTimePeriod(Context context, long expiry) {
        prefs(context).SetLongPreferences(DYNAMIC_OFFER_TIME_PERIOD, expiry);
    }

    public static void setDynamicOfferLastShown(Context context, long time) {
        prefs(context).SetLongPreferences(DYNAMIC_OFFER_LAST_SHOWN, time);
    }

    /**
     * true when the daily gift was requested less than 24 hours ago.
     */
    public static boolean wasDailyGiftRequested(Context context) {
        // Reads through the public getter, so an unset time of 0 fails the last > 0 test and
        // counts as not requested.
        long last = getLastTimeGiftRequested(context);
        // The window is 24 × 60 × 60 × 1000 = 86,400,000 ms, computed in long. A request 23 hours
        // ago leaves 82,800,000 < 86,400,000, giving true; one 25 hours ago leaves 90,000,000,
        // giving false.
        return last > 0 && System.currentTimeMillis() - last < 24L * 60L * 60L * 1000L;
    }

    public static void setLastTimeDailyGiftRequest(Context context, long time) {
        prefs(context).SetLongPreferences(LAST_TIME_DAILY_GIFT_REQUEST, time);
    }

    public static long getLastTimeGiftRequested(Context context) {
        // The raw request time in milliseconds, 0 when never set; wasDailyGiftRequested builds its
        // 24-hour check on this value.
        return prefs(context).GetLongPreferences(LAST_TIME_DAILY_GIFT_REQUEST, 0L);
    }

    public static boolean isEasterEggClaimed(Context context) {
        return prefs(context).GetBooleanPreferences(EASTER_EGG_CLAIMED, false);
    }

    public static void setEasterEggClaimed(Context context, boolean claimed) {
        prefs(context).SetBooleanPreferences(EASTER_EGG_CLAIMED, claimed);
    }

    public static void setShouldRedirectToFreeSpace(Context context, boolean redirect) {
        prefs(context).SetBooleanPreferences(REDIRECT_TO_FREE_SPACE, redirect);
    }

    // ---------------------------------------------------------------- connected services

    public static ArrayList<String> getConnectedServicesList(Context context) {
        // An empty list is passed as the fallback, built anew on each call, so a store with
        // nothing saved yields an empty list.
        return prefs(context).GetStringArrayPreferences(CONNECTED_SERVICES, new ArrayList<String>());
    }

    public static void setConnectedServicesList(Context context, ArrayList<String> services) {
        // null stores an empty list, so this key is never written with null.
        prefs(context).SetStringArrayPreferences(CONNECTED_SERVICES, services == null ? new ArrayList<String>() : services);
    }

    public static void setLastServiceConnectedDate(Context context, long time, String serviceName) {
        // The service name is appended to the prefix by string concatenation, so a null name gives
        // the key suffix "null", and two services with the same name share one key.
        prefs(context).SetLongPreferences(LAST_SERVICE_CONNECTED_DATE + serviceName, time);
    }

    // ---------------------------------------------------------------- other

    /**
     * An AITabHighlightStatus ordinal; the AI tab starts highlighted until it is clicked.
     */
    public static int getAITabHighlightedStatus(Context context) {
        // Returns the raw int; with nothing stored it is Highlighted's ordinal, so the tab starts
        // highlighted on a fresh store.
        return prefs(context).GetIntPreferences(AI_TAB_HIGHLIGHTED_STATUS, Enumeration.AITabHighlightStatus.Highlighted.ordinal());
    }

    public static void setAITabHighlightedStatus(Context context, int status) {
        // Callers pass an AITabHighlightStatus ordinal, which is stored unchecked and returned
        // unchanged by the getter.
        prefs(context).SetIntPreferences(AI_TAB_HIGHLIGHTED_STATUS, status);
    }

    public static boolean isEnablePhotoTextSearch(Context context) {
        // Photo text search is off until setPhotoTextSearch stores true.
        return prefs(context).GetBooleanPreferences(PHOTO_TEXT_SEARCH, false);
    }

    public static void setPhotoTextSearch(Context context, boolean enabled) {
        prefs(context).SetBooleanPreferences(PHOTO_TEXT_SEARCH, enabled);
    }

    public static boolean wasShowOCRDialogBool(Context context) {
        return prefs(context).GetBooleanPreferences(SHOW_OCR_DIALOG, false);
    }

    public static void setShowOCRDialogBool(Context context, boolean shown) {
        prefs(context).SetBooleanPreferences(SHOW_OCR_DIALOG, shown);
    }

    public static boolean getIsHuaweiMsgShowed(Context context) {
        return prefs(context).GetBooleanPreferences(HUAWEI_MSG_SHOWED, false);
    }

    public static void setHuaweiMsgShowed(Context context, boolean showed) {
        prefs(context).SetBooleanPreferences(HUAWEI_MSG_SHOWED, showed);
    }

    /**
     * Kept under a key separate from HuaweiMsgShowed, so "message shown once" and "never show
     * again" are tracked apart; both start as false.
     */
    public static boolean getIsHuaweiDontShowAgain(Context context) {
        return prefs(context).GetBooleanPreferences(HUAWEI_DONT_SHOW_AGAIN, false);
    }

    public static void setHuaweiDontShowAgain(Context context, boolean dontShow) {
        prefs(context).SetBooleanPreferences(HUAWEI_DONT_SHOW_AGAIN, dontShow);
    }
}
