/*
 * Carries backup, restore, dashboard, connection and forced-auth updates from background work to
 * one UI listener, using broadcasts on a single action built from the app's package name. Sender
 * methods put a process-type extra and payload extras into an intent and pass it to the private
 * sendBroadcast. That method throttles non-forced sends, saves any backup status to shared
 * preferences, and sends the intent both within the package and through LocalBroadcastManager.
 * onReceive reads the process type back and calls the matching UIBroadcastReceiverStatus method.
 * The singleton must be started with a listener before it can dispatch, and the registration flag
 * and throttle timestamp are static and shared.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.G9UIObject;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration.Connection;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.enumerations.Enumeration.RestoreStatus;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.util.ArrayList;

public class UIBroadcastReceiver extends BroadcastReceiver {

    /**
     * Non-final and computed once at class load from the current package name; every sender and
     * the IntentFilter in start use it, so both sides see the same value.
     */
    public static String UPDATE_UI_BROADCAST_ACTION = AppUtil.getCurrentAppPackageName() + ".UpdateUI";
    public static String EXTRA_STATUS_TYPE = "EXTRA_STATUS_TYPE";
    public static String EXTRA_PROCESS_TYPE = "EXTRA_PROCESS_TYPE";
    /**
     * onReceive compares process-type values with equals, so each sender stores these exact
     * strings under EXTRA_PROCESS_TYPE.
     */
    public static String EXTRA_BACKUP_PROCESS = "EXTRA_BACKUP_PROCESS";
    private static final String EXTRA_CONNECTION_STATUS = "EXTRA_CONNECTION_STATUS";
    private final String EXTRA_CURRENT_FILE_UPLOADING = "EXTRA_CURRENT_FILE_UPLOADING";
    private final String EXTRA_CATEGORY_TYPE_SCANNING = "EXTRA_CATEGORY_TYPE_SCANNING";
    private final String EXTRA_NUMBER_OF_SCANNED_FILES = "EXTRA_NUMBER_OF_SCANNED_FILES";
    private final String EXTRA_NUMBER_OF_UPLOADED_FILES = "EXTRA_NUMBER_OF_UPLOADED_FILE";
    private final String EXTRA_UPLOAD_FILE_TYPES = "EXTRA_UPLOAD_FILE_TYPES";
    private final String EXTRA_RESTORE_TOTAL_PROGRESS = "EXTRA_RESTORE_TOTAL_PROGRESS";
    private final String EXTRA_RESTORE_FILE_PROGRESS = "EXTRA_RESTORE_FILE_PROGRESS";
    private final String EXTRA_RESTORE_FILE_TOTAL_SIZE = "EXTRA_RESTORE_FILE_TOTAL_SIZE";

    private final String EXTRA_RESTORE_TOTAL_SIZE = "EXTRA_RESTORE_TOTAL_SIZE";
    private final String EXTRA_RESTORE_SUCCESS_COUNT = "EXTRA_RESTORE_SUCCESS_COUNT";
    private final String EXTRA_RESTORE_FAILED_COUNT = "EXTRA_RESTORE_FAILED_COUNT";
    private final String EXTRA_RESTORE_STATUS = "EXTRA_RESTORE_STATUS";
    private final String EXTRA_RESTORE_FILE_NAME = "EXTRA_RESTORE_FILE_NAME";
    private final String EXTRA_RESTORE_TOTAL_COUNT = "EXTRA_RESTORE_TOTAL_COUNT";
    private final String EXTRA_RESTORE_REACHED_COUNT = "EXTRA_RESTORE_REACHED_COUNT";
    private final String EXTRA_RESTORE_PROCESS = "EXTRA_RESTORE_PROCESS";
    private final String EXTRA_IMPORT_TOTAL_PROGRESS = "EXTRA_IMPORT_TOTAL_PROGRESS";
    private final String EXTRA_IMPORT_INCREMENT_PROGRESS_BY = "EXTRA_IMPORT_INCREMENT_PROGRESS_BY";
    private final String EXTRA_IMPORT_FOLDER_TYPE = "EXTRA_IMPORT_FOLDER_TYPE";

    private final String EXTRA_RESTORE_FILE_RETRY_COUNT = "EXTRA_RESTORE_FILE_RETRY_COUNT";
    private final String EXTRA_CURRENT_CATEGORY_TYPE = "EXTRA_CURRENT_CATEGORY_TYPE";
    private final String EXTRA_SIZE_OF_SCANNED_FILES = "EXTRA_SIZE_OF_SCANNED_FILES";

    private static final String EXTRA_DASHBOARD_STATUS = "EXTRA_DASHBOARD_STATUS";

    private static UIBroadcastReceiver instance;
    /**
     * Static, so it tracks registration for the class rather than one object; start and stop use
     * it so each registers or unregisters at most once.
     */
    private static boolean sIsReceiverRunning;
    private Context mContext;
    /**
     * Replaced on every start call; start must have run before a broadcast arrives for anything to
     * be dispatched.
     */
    private UIBroadcastReceiverStatus mOnUiBroadcastReceiverUpdated;

    private final String EXTRA_CURRENT_FILE_NAME = "EXTRA_CURRENT_FILE_NAME";
    private final String EXTRA_CONNECTION_TYPE = "EXTRA_CONNECTION_TYPE";
    private final String EXTRA_CURRENT_FILE_PROGRESS = "EXTRA_CURRENT_FILE_PROGRESS";
    private final String EXTRA_FORCE_SYNC = "EXTRA_FORCE_SYNC";

    static G9Log oLog;
    /**
     * Time in milliseconds of the last broadcast actually sent, forced or not, shared by all sends
     * for the throttle in sendBroadcast.
     */
    static long lastBroadcastTime = 0;

    /**
     * Lazily creates the single instance; the context from the first call is kept, and later
     * contexts are ignored.
     */
    public static synchronized UIBroadcastReceiver getInstance(Context context) {
        if (null == instance) {
            instance = new UIBroadcastReceiver(context);
        }
        return instance;
    }

    private UIBroadcastReceiver(Context context) {
        this.mContext = context;
        oLog = G9Log.getInstance(context, this.getClass());
    }

    /**
     * Always swaps in the new listener but registers only when not already running, so a second
     * call just changes the callback. On API 33 and above the receiver is registered as not
     * exported; any exception is printed and swallowed.
     */
    public void start(UIBroadcastReceiverStatus onUiBroadcastReceiverUpdated) {
        try {
            mOnUiBroadcastReceiverUpdated = onUiBroadcastReceiverUpdated;
            if (!sIsReceiverRunning) {
                sIsReceiverRunning = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(this, new IntentFilter(UPDATE_UI_BROADCAST_ACTION),
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContext.registerReceiver(this, new IntentFilter(UPDATE_UI_BROADCAST_ACTION));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared before unregistering, so if unregisterReceiver throws, the flag still
     * reads stopped.
     */
    public void stop() {
        try {
            if (sIsReceiverRunning) {
                sIsReceiverRunning = false;
                mContext.unregisterReceiver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null || intent.getExtras() == null)
                return;

            // A force-sync intent carries no process type, so it is handled first and returns
            // before the process-type checks.
            if (intent.hasExtra(EXTRA_FORCE_SYNC)) {
                mOnUiBroadcastReceiverUpdated.OnForceAuthUserCalled();
                return;
            }
            // Each branch re-reads EXTRA_PROCESS_TYPE and compares it to one of four strings; an
            // intent without that extra throws on equals and ends in the catch, dispatching
            // nothing.
            if (intent.getSerializableExtra(EXTRA_PROCESS_TYPE).equals(EXTRA_BACKUP_PROCESS)) {
                BackupStatus backupStatus = (BackupStatus) intent.getSerializableExtra(EXTRA_STATUS_TYPE);

                FileType fileType = null;
                String fileName = null;
                // -1 means no file progress and stays when the sender left the extra out.
                long filePercentageProgress = -1;

                if (intent.hasExtra(EXTRA_CURRENT_CATEGORY_TYPE))
                    fileType = (FileType) intent.getSerializableExtra(EXTRA_CURRENT_CATEGORY_TYPE);
                if (intent.hasExtra(EXTRA_CURRENT_FILE_NAME))
                    fileName = (String) intent.getSerializableExtra(EXTRA_CURRENT_FILE_NAME);
                if (intent.hasExtra(EXTRA_CURRENT_FILE_PROGRESS))
                    filePercentageProgress = (Long) intent.getSerializableExtra(EXTRA_CURRENT_FILE_PROGRESS);

                mOnUiBroadcastReceiverUpdated.OnBackupStatusUpdate(backupStatus, fileType, fileName, filePercentageProgress);

            } else if (intent.getSerializableExtra(EXTRA_PROCESS_TYPE).equals(EXTRA_RESTORE_PROCESS)) {

                // Restore intents are told apart by their extras: no total size (status-only
                // overload) or a total size without a success count (progress overload) both mean
                // a progress update; a total size plus a success count means final stats.
                if (!intent.hasExtra(EXTRA_RESTORE_TOTAL_SIZE)) {
                    mOnUiBroadcastReceiverUpdated.OnRestoreProgressUpdate();
                } else {
                    if (intent.hasExtra(EXTRA_RESTORE_SUCCESS_COUNT)) {

                        int successCount = (Integer) intent.getSerializableExtra(EXTRA_RESTORE_SUCCESS_COUNT);
                        int failedCount = (Integer) intent.getSerializableExtra(EXTRA_RESTORE_FAILED_COUNT);

                        int totalCount = (Integer) intent.getSerializableExtra(EXTRA_RESTORE_TOTAL_COUNT);
                        long totalAmountInBytes = (Long) intent.getSerializableExtra(EXTRA_RESTORE_TOTAL_SIZE);
                        mOnUiBroadcastReceiverUpdated.OnRestoreSendStats(successCount, failedCount, totalCount, totalAmountInBytes);

                    } else {
                        mOnUiBroadcastReceiverUpdated.OnRestoreProgressUpdate();
                    }
                }

            } else if (intent.getSerializableExtra(EXTRA_PROCESS_TYPE).equals(EXTRA_DASHBOARD_STATUS)) {
                mOnUiBroadcastReceiverUpdated.OnDashboardStatusUpdate();

            } else if (intent.getSerializableExtra(EXTRA_PROCESS_TYPE).equals(EXTRA_CONNECTION_STATUS)) {
                // The sender put the enum ordinal as an int; it comes back boxed, is turned into a
                // string and parsed, so ordinal 2 becomes "2" and then 2.
                mOnUiBroadcastReceiverUpdated.onChangeConnectivityType(
                        Integer.parseInt(intent.getSerializableExtra(EXTRA_CONNECTION_TYPE).toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendDashboardStatus() {
        final Intent intent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        intent.putExtra(EXTRA_PROCESS_TYPE, EXTRA_DASHBOARD_STATUS);
        sendBroadcast(mContext, intent, true);
    }

    /**
     * Convenience overloads pass no file and -1 progress, so only the status, and the category if
     * given, reach the UI.
     */
    public void sendBackupStatus(Context context, BackupStatus status) {
        sendBackupStatus(context, status, null, null, -1);
    }

    public void sendBackupStatus(Context context, BackupStatus status, FileType fileType) {
        sendBackupStatus(context, status, fileType, null, -1);
    }

    public void sendBackupStatus(Context context, BackupStatus status, FileType fileType, String message, long filePercentage) {
        final Intent intent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        intent.putExtra(EXTRA_PROCESS_TYPE, EXTRA_BACKUP_PROCESS);
        intent.putExtra(EXTRA_STATUS_TYPE, status);

        String fileName = null;
        if (fileType != null) {
            // For exported types the file name becomes the category's enum name, and the progress
            // comes from the matching entry in the backup objects map, cast to long; with no
            // matching entry both stay unset and neither extra is added.
            if (AppUtil.isExportedType(fileType)) {
                // exported types report the category progress instead of a file
                filePercentage = -1;
                ArrayList<G9UIObject> backupObjects = BackupService.getBackupObjectsMap(context);
                for (int i = 0; i < backupObjects.size(); i++) {
                    if (backupObjects.get(i).getType() == fileType) {
                        fileName = fileType.name();
                        filePercentage = (long) backupObjects.get(i).getProgressPercentage();
                        break;
                    }
                }
            } else {
                if (message == null)
                    message = null;
                fileName = message;
            }
        } else {
            // Without a category, any passed percentage is discarded.
            filePercentage = -1;
        }

        if (fileType != null)
            intent.putExtra(EXTRA_CURRENT_CATEGORY_TYPE, fileType);
        if (fileName != null)
            intent.putExtra(EXTRA_CURRENT_FILE_NAME, fileName);
        // -1 is the marker for leaving the extra out, matching the default the receiver starts
        // from.
        if (filePercentage != -1)
            intent.putExtra(EXTRA_CURRENT_FILE_PROGRESS, filePercentage);

        // These statuses bypass the throttle so they are never dropped; any other status can be
        // dropped if it comes within 300 ms of the previous send.
        boolean forceSend = status == BackupStatus.SCANNER_FINISHED || status == BackupStatus.BACKUP_STARTED ||
                status == BackupStatus.BACKUP_FINISHED || status == BackupStatus.UPLOAD_STARTED ||
                status == BackupStatus.SERVICE_STOPPED;
        sendBroadcast(context, intent, forceSend);
    }

    public void notifyConnectionStatusChanged(Connection connectionStauts) {

        final Intent intent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        intent.putExtra(EXTRA_PROCESS_TYPE, EXTRA_CONNECTION_STATUS);
        // Sends the ordinal rather than the enum, and the receiver rebuilds an int from it.
        intent.putExtra(EXTRA_CONNECTION_TYPE, connectionStauts.ordinal());
        sendBroadcast(mContext, intent, true);
    }

    public void sendBroadcastToUIForRestore(Context context, RestoreStatus restoreStatus, long totalAmount, boolean forceSend) {

        final Intent intent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        intent.putExtra(EXTRA_PROCESS_TYPE, EXTRA_RESTORE_PROCESS);
        // Carries a total size but no success count, so onReceive reports it as a progress update,
        // not stats; it skips the throttle when forced or when the restore has finished.
        intent.putExtra(EXTRA_RESTORE_TOTAL_SIZE, totalAmount);

        sendBroadcast(context, intent, forceSend || restoreStatus == RestoreStatus.RESTORE_FINISHED);
    }

    public void sendBroadcastToUIForRestore(Context context, RestoreStatus restoreStatus, int successCount, int failedCount,
                                            int totalCount, long totalAmountInBytes) {
        final Intent intent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        intent.putExtra(EXTRA_PROCESS_TYPE, EXTRA_RESTORE_PROCESS);
        // onReceive unboxes all four counts and the total size once the success count is present,
        // so each of them must be set here.
        intent.putExtra(EXTRA_RESTORE_STATUS, restoreStatus);

        intent.putExtra(EXTRA_RESTORE_TOTAL_COUNT, totalCount);
        intent.putExtra(EXTRA_RESTORE_TOTAL_SIZE, totalAmountInBytes);
        intent.putExtra(EXTRA_RESTORE_SUCCESS_COUNT, successCount);
        intent.putExtra(EXTRA_RESTORE_FAILED_COUNT, failedCount);

        sendBroadcast(context, intent, true);
    }

    /**
     * With no total size, onReceive treats this as a progress update.
     */
    public void sendBroadcastToUIForRestore(Context context, RestoreStatus restoreStatus) {
        final Intent intent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        intent.putExtra(EXTRA_PROCESS_TYPE, EXTRA_RESTORE_PROCESS);
        intent.putExtra(EXTRA_RESTORE_STATUS, restoreStatus);

        sendBroadcast(context, intent, true);
    }

    public void forceAuthUserCalled(Context context) {
        final Intent intent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        // The value is not read; onReceive only checks that the extra exists.
        intent.putExtra(EXTRA_FORCE_SYNC, "true");
        sendBroadcast(context, intent, true);
    }

    private void sendBroadcast(Context context, Intent intent, boolean forceSend) {
        // non-forced broadcasts are throttled to one per 300 ms
        if (forceSend || System.currentTimeMillis() - lastBroadcastTime >= 300) {
            // Forced sends also reset the timestamp, so a non-forced send at 1200 ms after a
            // forced one at 1000 ms is dropped, while one at 1300 ms goes out; dropped intents are
            // not queued.
            lastBroadcastTime = System.currentTimeMillis();
            // Only intents that are actually sent reach shared preferences, so a throttled status
            // is not persisted; the status ordinal is what gets stored.
            if (intent.hasExtra(EXTRA_STATUS_TYPE))
                SharedPrefUtil.setBackupStatus(context, ((BackupStatus) intent.getSerializableExtra(EXTRA_STATUS_TYPE)).ordinal());

            // Limits the app-wide broadcast to this app's package before it is sent.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            // BackupSchedulerService listens for SERVICE_STOPPED through LocalBroadcastManager.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

}
