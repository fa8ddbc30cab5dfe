/*
 * Runs a queued restore on a worker thread. onStartCommand copies the intent extras and the
 * one-shot static flags into fields, takes a partial wake lock and starts runRestore. runRestore
 * takes the list from loadObjectsToRestore, passes each object through downloadWithRetries, then
 * the database, import or plain-file branch, and ends in finishRestore. The progress fields are
 * written both by that loop and by the RestoreHandler and importer callbacks, and each change goes
 * through updateStatus, which snapshots them with publishStats, broadcasts and refreshes the
 * throttled notification. Stopping is cooperative: isServiceStopping is set and every loop checks
 * it between steps.
 */
package com.obrono.intelli.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.obrono.intelli.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.ExportedTypesRestoreListener;
import com.obrono.intelli.entities.RestoreHandlerListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.managers.RestoreHandler;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.CursorToMessage;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.MediaScanner;
import com.obrono.intelli.utility.ObjectSerializer;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.ServerResponse;

import java.io.File;
import java.util.ArrayList;

import vcard.io.CallLogsBackup;
import vcard.io.ContactsBackup;
import vcard.io.MessagesBackup;

/**
 * Foreground service that runs the restore queued by RestoreUtility.startRestore: it reads the
 * pending-restore rows of DBManager (only the selected objects are restored; a selected folder
 * stands for every file under it), downloads each object through RestoreHandler (exported types
 * first), imports contacts, SMS, call log and calendars into their providers, records each file
 * in the restored-files table and scans new media.
 * <p/>
 * Progress is kept in the positional list of getProgressStats, announced through
 * UIBroadcastReceiver and shown in the "Restore" notification. The outcome is stored with
 * SharedPrefUtil.setFinalRestoreStatus before the final broadcast. The restore of a machine's
 * database (a system file) closes this app's database, writes the downloaded file in its place
 * and sets SharedPrefUtil.setNewDeviceDBDownloaded.
 * <p/>
 * While it runs, the resume preferences (machine, target folder) are set, so an interrupted
 * restore is resumed by RestoreUtility.resumeIfNeeded; they are cleared when the restore ends,
 * except after a network failure, which leaves the rest queued for a later resume.
 */
public class RestoreService extends Service implements ExportedTypesRestoreListener, RestoreHandlerListener {

    /**
     * Intent extra keys written by startService; onStartCommand reads the machine and
     * target-folder keys.
     */
    private static final String MACHINE_GUID_KEY = "MachineGUID";
    private static final String IS_DOWNLOAD_FOLDER_KEY = "IsDownloadFolder";
    private static final String SHOW_PROGRESS_ACTIVITY_KEY = "ShowProgressActivity";
    private static final String CHANNEL_ID = "RESTORE_NOTIFICATION_CHANNEL";
    /**
     * Id of the foreground notification posted in onCreate, separate from the progress
     * notifications of G9NotificationManager.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 5;
    /**
     * Minimum gap in milliseconds between two unforced progress notifications.
     */
    private static final long NOTIFICATION_INTERVAL = 500;
    /**
     * Pause in milliseconds before each retry and between connectivity checks; with
     * OFFLINE_WAIT_LIMIT of 300000 ms that is at most 100 checks per wait.
     */
    private static final long RETRY_DELAY = 3000;
    /**
     * How long the restore waits for a lost connection before giving the object up.
     */
    private static final long OFFLINE_WAIT_LIMIT = 5 * 60 * 1000;
    /**
     * Attempts per object, the first one immediate, so one object is retried at most three times.
     */
    private static final int MAX_ATTEMPTS = 4;
    /**
     * Consecutive objects that end in NetworkError before the whole restore stops; a successful
     * object resets the count, so failures separated by a success never add up.
     */
    private static final int MAX_NETWORK_FAILURES = 5;

    /**
     * Set in onStartCommand, cleared by finishRestore (unless superseded) and by onDestroy.
     */
    private static volatile boolean isRunning = false;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance;
     * StopService and finishRestore read it.
     */
    private static volatile RestoreService sInstance;
    /**
     * The two static flags are copied into fields when a restore starts, so a change made during a
     * run only affects the next one.
     */
    private static boolean sShowNotifications = true;
    private static boolean sPreparingForShare = false;
    /**
     * Only ever replaced by a new list under the class lock, never changed in place.
     */
    private static ArrayList<String> sProgressStats = new ArrayList<>();

    /**
     * Read by the importers (ObjectSerializer, CursorToMessage) to stop early.
     */
    public volatile boolean isServiceStopping = false;

    private G9Log mG9Log;
    private PowerManager.WakeLock mWakeLock;
    private Thread mWorker;
    private RestoreHandler mRestoreHandler;
    private G9NotificationManager mNotificationManager;
    private MediaScanner mMediaScanner;
    /**
     * Per-run copies of the intent extras and the static flags, set in onStartCommand before the
     * worker starts.
     */
    private String mMachineGUID;
    private boolean mIsToDownloadFolder;
    private boolean mShowNotifications;
    private boolean mPreparingForShare;

    // progress
    private G9RestoreObject mCurrentObject;
    /**
     * Bytes of the objects already handled, failed ones included, so the bar reaches the end even
     * when files fail.
     */
    private long mCompletedBytes;
    private long mCurrentFileSize;
    /**
     * Bytes of the object now downloading; reset to 0 for every new object and after each failed
     * attempt.
     */
    private long mCurrentFileBytes;
    /**
     * Sum of the queued sizes, which grows when a download reports the size of an object queued
     * with size 0.
     */
    private long mTotalBytes;
    /**
     * Objects handled so far; publishStats and the notification show this plus one as the number
     * of the file in progress.
     */
    private int mCompletedCount;
    private int mTotalCount;
    /**
     * Nonzero only while an import reports progress; a positive total switches the notification to
     * the importing form.
     */
    private int mImportCount;
    private int mImportTotal;
    private Enumeration.RestoreStatus mStatus = Enumeration.RestoreStatus.RESTORE_STARTED;
    private Enumeration.FileType mFileType = Enumeration.FileType.NotSet;
    /**
     * Set once messages were imported, so finishRestore reports the Messages type and calls
     * AppUtil.ReturnDefaultSMSApp.
     */
    private boolean mMessagesImported = false;
    private long mLastNotificationTime = 0;

    // ------------------------------------------------------------------ static helpers

    public static void startService(Context context, String machineGUID, boolean isDownloadFolder, boolean showProgressActivity) {
        Intent intent = new Intent(context, RestoreService.class);
        intent.putExtra(MACHINE_GUID_KEY, machineGUID);
        intent.putExtra(IS_DOWNLOAD_FOLDER_KEY, isDownloadFolder);
        intent.putExtra(SHOW_PROGRESS_ACTIVITY_KEY, showProgressActivity);
        // From Android O a background start must go through startForegroundService, which obliges
        // the service to call startForeground soon; onCreate does that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /**
     * Cancels the running restore (what is left is not resumed) and stops the service.
     */
    public static void StopService(Context context) {
        // Read once into a local because onDestroy can set the volatile field to null between the
        // check and the call.
        RestoreService service = sInstance;
        if (service != null)
            service.stopRestore();
        // Setting isServiceStopping first makes finishRestore treat the run as cancelled, so it
        // clears the queue instead of keeping it for a resume.
        context.stopService(new Intent(context, RestoreService.class));
    }

    public static boolean isServiceRunning() {
        return isRunning;
    }

    /**
     * The next restore shows no notifications (the background database restore of the wizard);
     * reset when that restore ends.
     */
    public static void doNotShowNotifications() {
        sShowNotifications = false;
    }

    /**
     * The next restore prepares files for sharing, which changes the notification titles; reset
     * when that restore ends.
     */
    public static void setPreparigForShare(boolean preparingForShare) {
        sPreparingForShare = preparingForShare;
    }

    /**
     * Positional progress: current file name, bytes of finished files, current file size, current
     * file bytes, total bytes, number of the file in progress, total files, imported records,
     * records to import, RestoreStatus ordinal, FileType ordinal. Empty before a restore starts.
     */
    public static ArrayList<String> getProgressStats() {
        // Hands out a copy, so a caller can neither change the shared list nor see it swapped
        // mid-read.
        synchronized (RestoreService.class) {
            return new ArrayList<>(sProgressStats);
        }
    }

    // ------------------------------------------------------------------ service

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before onStartCommand runs, so StopService can reach the instance as soon as it
        // exists.
        sInstance = this;
        mG9Log = G9Log.getInstance(this, getClass());
        mNotificationManager = new G9NotificationManager(this);
        mMediaScanner = new MediaScanner(this);
        // A failure to go foreground is only logged; the service still handles its start command.
        try {
            startInForeground();
        } catch (Exception e) {
            mG9Log.Log("RestoreService :: onCreate :: " + AppUtil.getErrorMessage(getClass(), e));
        }
    }

    private void startInForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.title_notifications),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // The channel is silent because unforced progress updates can arrive every half
            // second.
            channel.setSound(null, null);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.foreground_restore_service_notification_title))
                .setContentText(getString(R.string.foreground_restore_service_notification_message))
                .setSmallIcon(R.drawable.notification_logo_blue)
                .setSound(null)
                .build();
        // From Android Q the foreground start names the data-sync type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(FOREGROUND_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        else
            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }

    @SuppressLint("WakelockTimeout")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no machine or target to restore, so the service ends at once.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (mWorker != null && mWorker.isAlive()) {
            // The running restore reads the queue once; rows queued meanwhile stay for a resume.
            mG9Log.Log("RestoreService :: onStartCommand :: a restore is already running");
            return START_NOT_STICKY;
        }

        isRunning = true;
        // Cleared because a cancel of an earlier run on this same instance must not stop the new
        // one.
        isServiceStopping = false;
        mMachineGUID = intent.getStringExtra(MACHINE_GUID_KEY);
        if (AppUtil.isNullOrEmpty(mMachineGUID))
            mMachineGUID = new MachineInfoUtil(this).getMchGUID();
        mIsToDownloadFolder = intent.getBooleanExtra(IS_DOWNLOAD_FOLDER_KEY, false);
        mShowNotifications = sShowNotifications;
        mPreparingForShare = sPreparingForShare;

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // One wake lock per instance, reused across runs; it has no timeout and is released only
        // in onDestroy, which stopSelf in finishRestore leads to.
        if (mWakeLock == null)
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RestoreService");
        if (!mWakeLock.isHeld())
            mWakeLock.acquire();

        // A new handler per run, with this service as its progress listener.
        mRestoreHandler = new RestoreHandler(this, this, mIsToDownloadFolder);
        mRestoreHandler.setMachineGUID(mMachineGUID);

        // onStartCommand runs on the main thread, so the downloads and imports run on their own
        // thread.
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                runRestore();
            }
        }, "RestoreService");
        mWorker.start();
        // The system does not restart the service on its own; the resume preferences set in
        // runRestore let RestoreUtility.resumeIfNeeded continue instead.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The flag is set before the handler is stopped, so the worker loops see the cancel as
        // soon as the current download returns.
        isServiceStopping = true;
        if (mRestoreHandler != null)
            mRestoreHandler.stopRestore();
        isRunning = false;
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        stopForeground(true);
        if (sInstance == this)
            sInstance = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopRestore() {
        isServiceStopping = true;
        if (mRestoreHandler != null)
            mRestoreHandler.stopRestore();
    }

    // ------------------------------------------------------------------ restore

    private void runRestore() {
        Context context = this;
        int successCount = 0;
        int failedCount = 0;
        int networkFailures = 0;
        boolean networkAbort = false;
        boolean systemFileOnly = true;
        boolean systemFileRestored = false;

        // Written before any work, so a restore cut off by a process kill still has its machine
        // and target recorded for a resume.
        SharedPrefUtil.setShouldResumeRestoreService(context, true);
        SharedPrefUtil.setRestoreGUID(context, mMachineGUID);
        SharedPrefUtil.setRestoreTargetIsDownloadFolder(context, mIsToDownloadFolder);

        try {
            updateStatus(Enumeration.RestoreStatus.RESTORE_STARTED, true);

            ArrayList<G9RestoreObject> objects = loadObjectsToRestore();
            // A folder that could not be listed counts as a network abort with one failure and no
            // objects, so finishRestore reports RESTORE_NETWORK and keeps the queue for a resume
            // unless the run was cancelled.
            if (objects == null) {
                networkAbort = true;
                failedCount++;
                objects = new ArrayList<>();
            }
            mTotalCount = objects.size();
            // Negative sizes count as 0; the database file, queued with size 0, gets its real size
            // added in onUpdateProgress.
            for (G9RestoreObject object : objects)
                mTotalBytes += Math.max(0, object.getObjectSize());
            BackupControlUtil.reportStatus(context, Enumeration.ReportStatusType.RestoreStarted, mTotalCount, mTotalBytes, mTotalCount);

            for (int i = 0; i < objects.size() && !isServiceStopping && !networkAbort; i++) {
                G9RestoreObject object = objects.get(i);
                if (!object.isSystemFile())
                    systemFileOnly = false;
                // Resets the per-object progress before the first attempt, so the notification
                // names the right file.
                startObject(object);

                ServerResponse response = downloadWithRetries(object);
                // A cancel during the download leaves the object uncounted and breaks before any
                // database row is written.
                if (isServiceStopping)
                    break;

                if (response.getState() == ServerResponse.ResponseState.Success) {
                    // Only consecutive network failures count toward MAX_NETWORK_FAILURES.
                    networkFailures = 0;
                    boolean restored = true;
                    if (object.isSystemFile()) {
                        finishDatabaseRestore();
                        systemFileRestored = true;
                    } else if (object.isExportedType()) {
                        // An import can still fail after a good download; that counts as a
                        // failure, yet the pending row below is removed, so a resume does not
                        // fetch it again.
                        restored = importExportedType(object);
                    } else {
                        object.setRestoreResult(Enumeration.RestoreResult.RESTORE_SUCCESS);
                        DBManager.getInstance(context).insertRestoredFiles(object);
                        mMediaScanner.scan(object.getLocalPath());
                    }
                    if (restored)
                        successCount++;
                    else
                        failedCount++;
                    // The pending row goes only after a successful download; failed objects stay
                    // queued until finishRestore decides whether to keep the queue.
                    DBManager.getInstance(context).deleteRestorePendingItem(object.getServerPath());
                } else {
                    failedCount++;
                    if (response.getState() == ServerResponse.ResponseState.NetworkError) {
                        networkFailures++;
                        // E.g. five objects in a row ending in NetworkError set networkAbort on
                        // the fifth, which ends the loop.
                        networkAbort = networkFailures >= MAX_NETWORK_FAILURES;
                    }
                    // Only plain files get a RESTORE_FAILED row; a failed export or database
                    // leaves no record in the restored-files table.
                    if (!object.isExportedType() && !object.isSystemFile()) {
                        object.setRestoreResult(Enumeration.RestoreResult.RESTORE_FAILED);
                        DBManager.getInstance(context).insertRestoredFiles(object);
                    }
                }
                // Failed objects add their bytes too, so the completed share keeps moving toward
                // the total.
                mCompletedBytes += Math.max(0, object.getObjectSize());
                mCompletedCount++;
                mCurrentFileBytes = 0;
            }
        } catch (Exception e) {
            // Any exception ends the loop and counts as one more failure; finishRestore still runs
            // below.
            mG9Log.Log("RestoreService :: runRestore :: " + AppUtil.getErrorMessage(getClass(), e));
            failedCount++;
        }

        // An empty list is never a system-file-only restore, since systemFileOnly starts true and
        // no object turned it off.
        finishRestore(successCount, failedCount, networkAbort, systemFileOnly && mTotalCount > 0, systemFileRestored);
    }

    /**
     * The selected pending objects, folders replaced by their files, exported types first; null
     * when the files of a folder could not be listed.
     */
    private ArrayList<G9RestoreObject> loadObjectsToRestore() {
        ArrayList<G9RestoreObject> pending = DBManager.getInstance(this).getRestorePendingFiles();
        ArrayList<G9RestoreObject> objects = new ArrayList<>();
        for (G9RestoreObject object : pending) {
            if (isServiceStopping)
                break;
            // Unselected rows are skipped but left in the table; finishRestore clears them with
            // the rest.
            if (!object.getIsSelected())
                continue;
            // A system file is never expanded, even when its type is FOLDER.
            if (object.getFileType() == Enumeration.FileType.FOLDER && !object.isSystemFile()) {
                ArrayList<G9RestoreObject> files = mRestoreHandler.expandFolder(object);
                // One folder that cannot be listed drops the whole list, not just that folder.
                if (files == null)
                    return null;
                objects.addAll(files);
            } else {
                objects.add(object);
            }
        }
        RestoreHandler.sortForRestore(objects);
        return objects;
    }

    /**
     * Up to four attempts, three seconds apart. While the phone is offline the restore shows
     * RETRYING and waits for the connection (up to five minutes) before the next attempt.
     */
    private ServerResponse downloadWithRetries(G9RestoreObject object) {
        if (object.isSystemFile())
            DataStorage.closeDBConnection(this);
        // Exported types of every version and every machine's database share one target each, so a
        // part file left there may belong to another file; other files resume from their part file.
        if (object.isSystemFile() || object.isExportedType())
            mRestoreHandler.discardPartialDownload(object);

        ServerResponse response = null;
        // Attempt 0 runs at once; each later one waits RETRY_DELAY and then for a connection.
        // Offline all the time, one object can wait three times 3 s plus 300 s before its attempts
        // run out.
        for (int attempt = 0; attempt < MAX_ATTEMPTS && !isServiceStopping; attempt++) {
            if (attempt > 0) {
                sleep(RETRY_DELAY);
                waitForConnection();
                if (isServiceStopping)
                    break;
            }
            // Forced, so every attempt is announced and notified without throttling.
            updateStatus(Enumeration.RestoreStatus.RESTORE_PROGRESS_UPDATE, true);
            response = mRestoreHandler.manageDownloadFile(object);
            if (response.getState() == ServerResponse.ResponseState.Success)
                break;
            mG9Log.Log("RestoreService :: download failed (" + response.getState() + ") : " + object.getServerPath()
                    + " : " + response.getErrorMsg());
            // The bytes of a failed attempt no longer count toward the progress.
            mCurrentFileBytes = 0;
        }
        // Null only when a stop came before the first attempt; runRestore then breaks on
        // isServiceStopping before reading the state.
        if (response == null)
            response = new ServerResponse().setState(ServerResponse.ResponseState.GeneralError);
        return response;
    }

    private void waitForConnection() {
        long waited = 0;
        while (!isServiceStopping && !AppUtil.isInternetConnectionsAvailble(this) && waited < OFFLINE_WAIT_LIMIT) {
            // Unforced, so the RETRYING broadcast repeats each poll while the notification stays
            // throttled.
            updateStatus(Enumeration.RestoreStatus.RETRYING, false);
            sleep(RETRY_DELAY);
            // When the limit is reached the next attempt is made even if the phone is still
            // offline.
            waited += RETRY_DELAY;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt status is set again so later code on this thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The downloaded database now sits at DataStorage.getDBPath; the journal files of the old one
     * are removed so SQLite does not apply them to the new file.
     */
    private void finishDatabaseRestore() {
        String dbPath = DataStorage.getDBPath(this);
        new File(dbPath + "-wal").delete();
        new File(dbPath + "-shm").delete();
        new File(dbPath + "-journal").delete();
        // Set only after the new database file downloaded successfully.
        SharedPrefUtil.setNewDeviceDBDownloaded(this, true);
    }

    /**
     * Imports the downloaded export file into its provider, then deletes the file.
     */
    private boolean importExportedType(G9RestoreObject object) {
        String path = object.getLocalPath();
        Bundle bundle = new Bundle();
        // Cleared so figures from an earlier import do not show before the first progress call.
        mImportCount = 0;
        mImportTotal = 0;
        try {
            switch (object.getFileType()) {
                case Contacts:
                    new ContactsBackup(this).startImporting(this, path);
                    break;
                case Messages:
                    new MessagesBackup(this).startImporting(this, bundle, path);
                    mMessagesImported = true;
                    break;
                case CallLog:
                    new CallLogsBackup(this).startImporting(this, bundle, path);
                    break;
                case Calendars:
                    new ObjectSerializer(this, path).deserializeAndImport(this, bundle, new CursorToMessage(this), mG9Log,
                            CursorToMessage.DataType.CALENDARS);
                    break;
                // An exported type with no importer counts as a failed restore; the finally block
                // still deletes its file.
                default:
                    return false;
            }
            return true;
        } catch (Exception e) {
            mG9Log.Log("RestoreService :: importExportedType :: " + AppUtil.getErrorMessage(getClass(), e));
            return false;
        } finally {
            // Runs on success, failure and the default case alike: the export file is deleted, the
            // counts reset so the notification goes back to the download form, and the importing
            // notification is removed.
            new File(path).delete();
            mImportCount = 0;
            mImportTotal = 0;
            mNotificationManager.clearNotification(G9NotificationManager.NotificationIDs.ImportingNotification.getID());
        }
    }

    private void finishRestore(int successCount, int failedCount, boolean networkAbort, boolean systemFileOnly, boolean systemFileRestored) {
        Context context = this;
        // Read once, before the cleanup below, so every step judges the same cancel state.
        boolean cancelled = isServiceStopping;
        // a later restore already runs in a new instance of this service; its queue and state stay
        boolean superseded = sInstance != null && sInstance != this;

        Enumeration.RestoreResult result;
        // A restore of only the database reports the system results; otherwise e.g. two of five
        // objects failing gives RESTORE_NETWORK when the run was aborted for the network and
        // RESTORE_FAILED when it was not.
        if (systemFileOnly)
            result = systemFileRestored ? Enumeration.RestoreResult.SYSTEM_RESTORE_SUCCESS : Enumeration.RestoreResult.SYSTEM_RESTIRE_FAILED;
        else if (failedCount == 0)
            result = Enumeration.RestoreResult.RESTORE_SUCCESS;
        else if (networkAbort)
            result = Enumeration.RestoreResult.RESTORE_NETWORK;
        else
            result = Enumeration.RestoreResult.RESTORE_FAILED;

        // A cancel clears the queue even when network failures ended the run; a superseded run
        // clears nothing, because the queue now belongs to the newer run.
        if (networkAbort && !cancelled) {
            // the rest stays queued; RestoreUtility.resumeIfNeeded picks it up later
            SharedPrefUtil.setShouldResumeRestoreService(context, true);
        } else if (!superseded) {
            try {
                DBManager.getInstance(context).clearRestorePendingFiles();
            } catch (Exception e) {
                mG9Log.Log("RestoreService :: finishRestore :: " + AppUtil.getErrorMessage(getClass(), e));
            }
            RestoreUtility.handleRestoreFinishedCleanup(context);
        }

        // A cancelled restore leaves the stored final status of the previous one.
        if (!cancelled)
            SharedPrefUtil.setFinalRestoreStatus(context, result);

        mCurrentFileBytes = 0;
        // Marks every object handled, so the position shown is the last file: with 7 objects
        // min(8, 7) is 7, and with none it is min(1, 1) = 1.
        mCompletedCount = mTotalCount;
        if (mMessagesImported)
            mFileType = Enumeration.FileType.Messages;
        mStatus = Enumeration.RestoreStatus.RESTORE_FINISHED;
        // A superseded run does not overwrite the newer run's progress list.
        if (!superseded)
            publishStats();

        // Reported for every ending, cancelled and superseded included.
        BackupControlUtil.reportStatus(context, Enumeration.ReportStatusType.RestoreCompleted, successCount, mCompletedBytes, failedCount);

        // A cancel removes the secondary notification and posts no finish notice.
        if (cancelled) {
            mNotificationManager.clearNotification(G9NotificationManager.NotificationIDs.SecondaryNotificationId.getID());
        } else if (mShowNotifications) {
            showFinishNotification(result);
        }
        mNotificationManager.clearNotification(G9NotificationManager.NotificationIDs.ImportingNotification.getID());

        if (mMessagesImported)
            AppUtil.ReturnDefaultSMSApp(context);

        // The one-shot flags and the running state belong to the newer run when this one is
        // superseded, so only the current run resets them and sends the final broadcast.
        if (!superseded) {
            sShowNotifications = true;
            sPreparingForShare = false;
            isRunning = false;
            UIBroadcastReceiver.getInstance(context).sendBroadcastToUIForRestore(context, Enumeration.RestoreStatus.RESTORE_FINISHED,
                    successCount, failedCount, mTotalCount, mCompletedBytes);
        }

        stopForeground(true);
        stopSelf();
    }

    // ------------------------------------------------------------------ progress

    private void startObject(G9RestoreObject object) {
        mCurrentObject = object;
        mCurrentFileSize = Math.max(0, object.getObjectSize());
        mCurrentFileBytes = 0;
        // A null file type becomes NotSet so publishStats can always take its ordinal.
        mFileType = object.getFileType() == null ? Enumeration.FileType.NotSet : object.getFileType();
    }

    private void updateStatus(Enumeration.RestoreStatus status, boolean force) {
        mStatus = status;
        publishStats();
        // A forced update sends the plain broadcast; otherwise the broadcast also carries the
        // total bytes.
        if (force)
            UIBroadcastReceiver.getInstance(this).sendBroadcastToUIForRestore(this, status);
        else
            UIBroadcastReceiver.getInstance(this).sendBroadcastToUIForRestore(this, status, mTotalBytes, false);
        updateNotification(force);
    }

    private void publishStats() {
        ArrayList<String> stats = new ArrayList<>();
        stats.add(mCurrentObject == null ? "" : mCurrentObject.getObjectName());
        stats.add(String.valueOf(mCompletedBytes));
        stats.add(String.valueOf(mCurrentFileSize));
        stats.add(String.valueOf(mCurrentFileBytes));
        stats.add(String.valueOf(mTotalBytes));
        // The 1-based number of the file in progress, clamped to the total: with 2 of 5 handled it
        // shows 3, after all 5 it shows 5, with no objects 1.
        stats.add(String.valueOf(Math.min(mCompletedCount + 1, Math.max(mTotalCount, 1))));
        stats.add(String.valueOf(mTotalCount));
        stats.add(String.valueOf(mImportCount));
        stats.add(String.valueOf(mImportTotal));
        stats.add(String.valueOf(mStatus.ordinal()));
        stats.add(String.valueOf(mFileType.ordinal()));
        // Swapped under the same lock getProgressStats copies under, so a reader never gets a
        // half-built list.
        synchronized (RestoreService.class) {
            sProgressStats = stats;
        }
    }

    /**
     * The "Restore" progress notification, at most every half second unless forced: "x of y" with
     * the transferred part of all bytes; while importing, a second notification with the records.
     */
    private void updateNotification(boolean force) {
        if (!mShowNotifications || isServiceStopping)
            return;
        long now = System.currentTimeMillis();
        if (!force && now - mLastNotificationTime < NOTIFICATION_INTERVAL)
            return;
        mLastNotificationTime = now;

        // A positive import total shows the record count instead of the file count.
        boolean importing = mImportTotal > 0;
        String title = mPreparingForShare ? getString(R.string.preparing_for_share_title)
                : importing ? getString(R.string.general_importing) : getString(R.string.general_restoring);
        String text;
        long max;
        long current;
        if (importing) {
            text = mImportCount + " " + getString(R.string.outOF) + " " + mImportTotal;
            max = mImportTotal;
            current = mImportCount;
        } else {
            text = Math.min(mCompletedCount + 1, Math.max(mTotalCount, 1)) + " " + getString(R.string.outOF) + " " + mTotalCount;
            // scaled to percent so large byte counts fit the int progress bar
            max = 100;
            // E.g. 50 MB handled plus 30 MB of the current file out of 200 MB gives 80 * 100 / 200
            // = 40; min caps the value at 100 if transferred bytes run past the total.
            current = mTotalBytes > 0 ? Math.min(100, (mCompletedBytes + mCurrentFileBytes) * 100 / mTotalBytes) : 0;
        }

        // Positional entries: kind, icon resource id as text, title, text, maximum, current value
        // and whether an import is running.
        ArrayList<String> data = new ArrayList<>();
        data.add("Progress");
        data.add(String.valueOf(R.drawable.ic_cloud_download_white_24dp));
        data.add(title);
        data.add(text);
        data.add(String.valueOf(max));
        data.add(String.valueOf(current));
        data.add(String.valueOf(importing));
        try {
            mNotificationManager.vShowNotification(Enumeration.NotificationType.Restore, data);
        } catch (Exception e) {
            mG9Log.Log("RestoreService :: updateNotification :: " + e.getMessage());
        }
    }

    private void showFinishNotification(Enumeration.RestoreResult result) {
        // A successful database-only restore counts as success too; when preparing for share the
        // text stays empty.
        boolean success = result == Enumeration.RestoreResult.RESTORE_SUCCESS || result == Enumeration.RestoreResult.SYSTEM_RESTORE_SUCCESS;
        String title;
        String text;
        if (mPreparingForShare) {
            title = getString(success ? R.string.notification_share_completed : R.string.share_prepare_failed);
            text = "";
        } else if (success) {
            title = getString(R.string.restore_finished_success_title);
            text = getString(R.string.restore_finished_success_msg);
        } else {
            title = getString(R.string.restore_finished_failed_title);
            // Network aborts get their own failure text; every other failure gets the generic one.
            text = getString(result == Enumeration.RestoreResult.RESTORE_NETWORK ? R.string.restore_finished_failed_network_msg
                    : R.string.restore_finished_failed_msg);
        }
        ArrayList<String> data = new ArrayList<>();
        data.add("Finished");
        data.add(String.valueOf(R.drawable.ic_cloud_download_white_24dp));
        data.add(title);
        data.add(text);
        try {
            mNotificationManager.vShowNotification(Enumeration.NotificationType.Restore, data);
        } catch (Exception e) {
            mG9Log.Log("RestoreService :: showFinishNotification :: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------ listeners

    @Override
    public void onUpdateProgress(G9RestoreObject object, long transfered, long fileSize, boolean newObject, Enumeration.FileType fileType,
                                 int completedCount, int totalFilesCount) {
        // Negative byte counts are clamped to 0; the count and object arguments of the call are
        // not used.
        mCurrentFileBytes = Math.max(0, transfered);
        if (fileSize > 0 && mCurrentFileSize <= 0) {
            // a size learned from the download (the database file is queued with size 0)
            mCurrentFileSize = fileSize;
            mTotalBytes += fileSize;
            object.setObjectSize(fileSize);
        }
        updateStatus(Enumeration.RestoreStatus.RESTORE_PROGRESS_UPDATE, false);
    }

    /**
     * Failures and completion are handled from the response downloadWithRetries returns, so these
     * callbacks do nothing.
     */
    @Override
    public void onFailed(ServerResponse serverObject) {
    }

    @Override
    public void onFinish(G9RestoreObject object) {
    }

    @Override
    public void onImportStarted(Enumeration.FileType type) {
        // Only the type changes; the counts arrive with the first onImportProgress call.
        mFileType = type;
    }

    /**
     * Called by the importers for every record (ContactsBackup, CursorToMessage, ObjectSerializer).
     */
    @Override
    public void onImportProgress(Enumeration.FileType type, int current, int total) {
        mFileType = type;
        mImportTotal = Math.max(total, 0);
        // Negative values become 0 and the count never exceeds the total: current 12 with total 10
        // shows 10, and a negative total gives 0, which the notification treats as not importing.
        mImportCount = Math.min(Math.max(current, 0), mImportTotal);
        updateStatus(Enumeration.RestoreStatus.RESTORE_PROGRESS_UPDATE, false);
    }

    @Override
    public void onImportFinished(Enumeration.FileType type) {
        mImportCount = 0;
        mImportTotal = 0;
        // Publishes the cleared counts without a broadcast or a notification update.
        publishStats();
    }
}
