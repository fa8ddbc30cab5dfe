/*
 * Runs one backup pass as a foreground service. onCreate promotes the service to the foreground.
 * onStartCommand takes a partial wake lock, loads the upload map from DataStorage and wires
 * ScannerManager, DedupManager and UploadManager to this service as their listener, then a worker
 * thread reports the start, syncs user flags and starts the scan. The scanner's finish leads to
 * onScanFinished, which calls startDedupAndUpload and then onUploadFinished; every branch of
 * onUploadFinished ends in stopSelf, and onDestroy releases resources and reports the final status
 * on a background thread. Upload and export callbacks update the static maps under a static
 * read-write lock, and the static getBackupObjectsMap reads a UI snapshot from them under the read
 * lock.
 */
package com.obrono.intelli.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.intelli.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.BackupServiceControls;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.entities.G9UIObject;
import com.obrono.intelli.entities.ScannerManagerStatus;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.UploadObjects.G9UploadObject;
import com.obrono.intelli.entities.UploadObjects.PhotosUB;
import com.obrono.intelli.entities.UploadObjects.VideosUB;
import com.obrono.intelli.entities.UploadStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.DedupManager;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.managers.ScannerManager;
import com.obrono.intelli.managers.UploadManager;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.PendingTransactions;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetUserFlags_API;
import com.obrono.intelli.zoolz_inteli_apis.UpdateBackupDate_Api;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The four interfaces let the scanner, upload and export code call back into this service, so all
 * status changes for the run pass through the callbacks below.
 */
public class BackupService extends Service implements ScannerManagerStatus, UploadStatus, BackupServiceControls, ExportedTypesListener {
	private DataStorage mDataStorage;
	private PowerManager.WakeLock wakeLock;
	private DedupManager mDedupManager;
	private UserInfoUtil mUserInfoUtil;
	private G9Log mG9Log;
	/**
	 * Set only by forceStopBackupService; startDedupAndUpload checks it so a scan that finishes
	 * after a stop request goes straight to onUploadFinished instead of uploading.
	 */
	private boolean isServiceStopping = false;
	/**
	 * Set only by the stop broadcast; onDestroy copies it so the resume flag is cleared even when
	 * files are still pending.
	 */
	private boolean forceStopped = false;
    private G9NotificationManager mNotificationManager;

	/**
	 * Static so getBackupObjectsMap can read it without an instance; guarded by rwl and set to
	 * null in onDestroy, so every reader must handle null.
	 */
	static LinkedHashMap<Enumeration.FileType, G9UploadObject> mObjectsToUploadMap;
	/**
	 * Keyed by the same FileType as mObjectsToUploadMap; each entry is filled in
	 * handleOnStartCommand and refreshed in getBackupObjectsMap.
	 */
	static LinkedHashMap<Enumeration.FileType, G9UIObject> mUIObjects;
	private ScannerManager scannerManager;
	/**
	 * One lock shared by all instances and by the static reader, guarding both static maps.
	 */
	private static ReadWriteLock rwl = new ReentrantReadWriteLock();
    /**
     * Set in onCategoryUploadStarted and sent as the category in every per-file broadcast; until
     * the first category starts, those broadcasts carry NotSet.
     */
    private Enumeration.FileType mCurrentlyUploadingCategory = Enumeration.FileType.NotSet;
	private UploadManager mUploadManager;
	/**
	 * Both actions are prefixed with the app package name; the stop action is matched by
	 * serviceStoppedReceiver.
	 */
	public static final String STOP_BACKUP_SERVICE_BROADCAST = AppUtil.getCurrentAppPackageName() + ".stopBackupService";
	public static final String FIRST_BACKUP_FINISHED_BROADCAST = AppUtil.getCurrentAppPackageName() + ".FirstBackupFinished";
	/**
	 * Set on the start worker thread when no photo has ever been uploaded; onDestroy uses it to
	 * decide whether to send FIRST_BACKUP_FINISHED_BROADCAST.
	 */
	private boolean isFirstBackupPhotosEver = false;
	/**
	 * True from onStartCommand until onDestroy; read through isServiceRunning.
	 */
	public static boolean IsRunning;
	private static final int mId = 166;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding returns no binder.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Promotion happens in onCreate so the foreground notification is posted before
		// onStartCommand starts any work.
		promoteToForegroundIfPossible();
	}

	/**
	 * Also creates the storage, logger and user-info helpers before the try block, so they exist
	 * even when promotion fails; onStartCommand and onDestroy rely on them.
	 */
	private void promoteToForegroundIfPossible() {
		mDataStorage = new DataStorage(BackupService.this);
		mG9Log = G9Log.getInstance(BackupService.this, this.getClass());
		mUserInfoUtil = new UserInfoUtil(BackupService.this);

		try {
			NotificationChannel notificationChannel = new NotificationChannel(
					"GENIESOFT_BACKUP_NOTIFICATION_CHANNEL",
					getString(R.string.title_notifications),
					NotificationManager.IMPORTANCE_HIGH
			);
			// Clearing the channel sound keeps the high-importance backup notification silent.
			notificationChannel.setSound(null, null);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
			
			// Built on the same channel id created above; without that channel the notification
			// would have no channel to post to.
			Notification notification = new NotificationCompat.Builder(this, "GENIESOFT_BACKUP_NOTIFICATION_CHANNEL")
					.setSmallIcon(R.drawable.notification_logo_blue)
					.setContentTitle(getString(R.string.foreground_backup_service_notification_title))
					.setContentText(getString(R.string.foreground_backup_service_notification_message))
					.build();
			
			// From API 29 the service declares the data-sync foreground type through the
			// three-argument overload; older versions use the two-argument form. Both use
			// notification id 1.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				startForeground(1, notification,
						ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
			} else {
				startForeground(1, notification);
			}
			
			mG9Log.Log("BackupService promoted to foreground successfully");
		} catch (Exception e) {
			mG9Log.Log("Could not promote BackupService to foreground: " + e.getMessage());
			mG9Log.Log("Service will continue running in background mode");
		}

		mG9Log.Log("BackupService::onCreate");
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Removing the task only invalidates the app-open ad and does not stop the backup; the
		// cast is guarded because the application may be another class.
		if (getApplication() instanceof G9Application) {
			((G9Application) getApplication()).invalidateAppOpenAd();
		}
		super.onTaskRemoved(rootIntent);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The running and resume flags are set before any setup, so other code sees a backup as
		// running from this point on.
		setServiceRunning(true);
		SharedPrefUtil.setBackupRunning(BackupService.this, true);
		SharedPrefUtil.setResumeBackupStatus(BackupService.this, true);

		// On API 33+ the system receiver is registered as not exported, so only this app's
		// broadcasts reach it; older versions use LocalBroadcastManager, so the sender must use
		// the matching mechanism. onDestroy unregisters through the same branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(serviceStoppedReceiver, new IntentFilter(STOP_BACKUP_SERVICE_BROADCAST), Context.RECEIVER_NOT_EXPORTED);
		} else {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
			broadcastManager.registerReceiver(serviceStoppedReceiver, new IntentFilter(STOP_BACKUP_SERVICE_BROADCAST));
		}
		
		mNotificationManager = new G9NotificationManager(this);
		
		// A partial wake lock with no timeout keeps the CPU running until onDestroy releases it.
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BackupService");
		wakeLock.acquire();

		// The map is reloaded on every start. photosOnly is true only when a Photos entry exists
		// and its PhotosUB has the DCIM-only flag, and videosOnly works the same way for Video;
		// the casts require those entries to be of those classes.
		mObjectsToUploadMap = mDataStorage.getUploadObjectsMap();
		boolean photosOnly = mObjectsToUploadMap.keySet().contains(Enumeration.FileType.Photos)
				&& ((PhotosUB) mObjectsToUploadMap.get(Enumeration.FileType.Photos)).getDCIMOnly();
		boolean videosOnly = mObjectsToUploadMap.keySet().contains(Enumeration.FileType.Video)
				&& ((VideosUB) mObjectsToUploadMap.get(Enumeration.FileType.Video)).getDCIMOnly();


		// The scanner receives the shared map and this service as both status and export listener,
		// so its updates land in the callbacks below.
		scannerManager = new ScannerManager(BackupService.this, this, mObjectsToUploadMap, true, photosOnly, videosOnly, this);

		mDedupManager = new DedupManager(BackupService.this, this);
		// The uploader gets the scanner's exported listener, which links uploading to the
		// scanner's export handling.
		mUploadManager = new UploadManager(BackupService.this, this, mDedupManager, scannerManager.getExportedScannerListener());
		// Recreated empty so handleOnStartCommand starts from a clean set of UI entries.
		mUIObjects = new LinkedHashMap<Enumeration.FileType, G9UIObject>();

		handleOnStartCommand();

		// START_STICKY lets the system restart the service after killing it; the intent is never
		// read, so a null intent on restart is harmless.
		return START_STICKY;
	}



    public static void setServiceRunning(boolean running) {
        IsRunning = running;
    }

    public static boolean isServiceRunning() {
        return IsRunning;
    }

    /**
     * Builds the UI entries on the calling thread, then moves the network and database work to a
     * worker thread.
     */
    private void handleOnStartCommand() {
		// With no map, no worker starts, so nothing on this path reaches onUploadFinished or
		// stopSelf.
		if (mObjectsToUploadMap == null)
			return;

		// One UI entry per upload object, keyed by folder type; two objects with the same type
		// would leave only the last one.
		for (G9UploadObject obj : mObjectsToUploadMap.values()) {
			G9UIObject uiObject = new G9UIObject(obj.getFolderType());

			uiObject.setImageResId(obj.getDrawableResID());
			uiObject.setObjectOrder(obj.getSortOrder());
			uiObject.setProgressPercentage(obj.getProgressPercentage());
			uiObject.setObjectStatus(obj.getCurrentStatus());
			uiObject.setStatusStringText(obj.getCurrentStatusString(BackupService.this));
			uiObject.setObjectName(getString(obj.getNameResID()));

			mUIObjects.put(obj.getFolderType(), uiObject);
		}


		// Synchronous HTTP requests run here, and Android forbids network calls on the main
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mG9Log.Log("BackupService:: handleStart ::Start");

				// The token request is asynchronous and its result is only logged, so the start
				// sequence doesn't wait for it.
				initializeFirebaseTokenInService();

				// Zero uploaded photos means this is the first photo backup, for example on a
				// fresh install.
				long photoCount = DataStorage.getUploadedMediaFilesCount(BackupService.this, Enumeration.FileType.Photos);
                if (photoCount == 0) {
                    isFirstBackupPhotosEver = true;
                }

				UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(BackupService.this, BackupStatus.BACKUP_STARTED, null);
				PendingTransactions pendingTransactions = new PendingTransactions(BackupService.this);
				// Pending transactions are handled before the user flags are fetched and before
				// any new files are scanned.
				pendingTransactions.HandlePendingTransactions();

				//Get User Flags in order to take up to date CanUpload flag
				GetUserFlags_API getUserFlagsApi = new GetUserFlags_API(BackupService.this);
				// The synchronous client makes the flags, including CanUpload, arrive before the
				// scan starts.
				getUserFlagsApi.useSyncHTTPClient();
				getUserFlagsApi.setCanStartBackup(false);
				getUserFlagsApi.sendRequest();

				ArrayList<FileInfo> uploadingFilesList = mDataStorage.getUploadPendingFiles();


                // Sums the sizes of all upload objects; for example, objects of 2000 and 500 bytes
                // give 2500.
                long totalUploadSize = 0;
				if (mObjectsToUploadMap != null) {
                    for (G9UploadObject obj : mObjectsToUploadMap.values()) {
                        totalUploadSize = totalUploadSize +  obj.getObjectSize();
                    }
                }
				// An empty pending list means a fresh run and is reported as BackupStarted; with,
				// say, 3 files left from an earlier run, BackupResumed is reported with 3 as both
				// counts.
				if (uploadingFilesList.size() == 0) {
                    BackupControlUtil.reportStatus(BackupService.this, Enumeration.ReportStatusType.BackupStarted, uploadingFilesList.size(), totalUploadSize, uploadingFilesList.size());
                } else {
                    BackupControlUtil.reportStatus(BackupService.this, Enumeration.ReportStatusType.BackupResumed, uploadingFilesList.size(), totalUploadSize, uploadingFilesList.size());
                }

				// When an update is mandatory, the scan is skipped, a notification asks for the
				// update, and onUploadFinished ends the service.
				if (!mUserInfoUtil.getIsMandatoryUpdate()) {
					scannerManager.startScan(true);
				} else {
                    mNotificationManager.vShowAppNeedsUpdateNotification();
                    onUploadFinished();
                }
			}
		}).start();
	}

	/**
	 * Sets forceStopped before stopping, so onDestroy clears the resume flag even if files remain.
	 */
	BroadcastReceiver serviceStoppedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			forceStopped = true;
			forceStopBackupService();
		}
	};

	/**
	 * Only asks the scanner, dedup and upload managers to stop and never calls stopSelf; the
	 * service ends when the run reaches onUploadFinished.
	 */
	public void forceStopBackupService() {
		// Set first, so a scan that finishes during the stop request skips the upload.
		isServiceStopping = true;
		mG9Log.Log("--0Backup Service","Stop Service Requested");
		// No null check, so this requires onStartCommand to have created the scanner.
		scannerManager.stopScanner();

		if (mDedupManager != null) {
            mG9Log.Log("--0Backup Service","Requesting DedupManager Stop");
			mDedupManager.stopDedupe();
		}

		if (mUploadManager != null) {
            mG9Log.Log("--0Backup Service","Requesting UploadManager Stop");
			mUploadManager.stopUploading();
		}

	}

	@Override
	public void stopService() {
	}

	/**
	 * Scanner manager started scanning.
	 */
	@Override
	public void onScanStarted() {
		// The scanner callbacks only forward their state to the UI broadcaster.
		UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(this, BackupStatus.SCANNER_STARTED, null);
	}

	@Override
	public void onScanUpdate(LinkedHashMap updatedMap) {
		UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(this, BackupStatus.SCANNER_UPDATED, null);
	}

	/**
	 * initial scanning has finished and we try to start auto-upload.
	 */
	@Override
	public void onScanFinished(LinkedHashMap uploadingOBJs) {
		// Under the write lock, categories with a count of 0 or less become NO_CHANGE and the rest
		// PRE_UPLOAD; for example, Photos with 12 files becomes PRE_UPLOAD and a type with 0
		// becomes NO_CHANGE.
		try {
			UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(this, BackupStatus.SCANNER_FINISHED, null);
			rwl.writeLock().lock();
			if (mObjectsToUploadMap != null) {
				for (G9UploadObject object : mObjectsToUploadMap.values()) {
					if (object.getObjectCount() <= 0) {
						object.setCurrentStatus(Enumeration.UploadObjectStatus.NO_CHANGE);
					} else {
						object.setCurrentStatus(Enumeration.UploadObjectStatus.PRE_UPLOAD);
						object.getObjectSize();
					}
				}
			}
		} finally {
			// The upload starts after the lock is released, so readers are not blocked for the
			// whole upload; because it sits in finally, it also runs if the status loop throws.
			rwl.writeLock().unlock();
			startDedupAndUpload(uploadingOBJs);
		}
	}

	/**
	 * Sorts and prioritizes the pending files, then uploads them if the
	 * auto-upload conditions are met.
	 *
	 * @param uploadingOBJs the uploading objects
	 * */
	private void startDedupAndUpload(LinkedHashMap<Enumeration.FileType, G9UploadObject> uploadingOBJs) {
	    // Even when uploading is skipped, onUploadFinished still runs the finishing steps and
	    // stops the service.
	    if (isServiceStopping || !BackupControlUtil.areAutoUploadConditionsMet(this)) {
            onUploadFinished();
            return;
        }

		// Sorting comes first, so the priority flags below land on the newest pending photos.
		sortUploadMap(uploadingOBJs);
        setPriorityFlagIfNeeded(uploadingOBJs);


		// onUploadFinished follows as soon as uploadFilesWithoutDedup returns and stops the
		// service, so that call has to finish its work before returning; once onDestroy has nulled
		// the manager, the upload is skipped.
		onUploadStarted();

		if (mUploadManager != null) {
			mUploadManager.uploadFilesWithoutDedup(uploadingOBJs);
		}
		onUploadFinished();
	}

    /**
     * While fewer than 20 photos have been uploaded, marks the first pending
     * photos as priority files until that number is reached.
     */
    private void setPriorityFlagIfNeeded(LinkedHashMap<Enumeration.FileType, G9UploadObject> uploadingOBJs) {
        // Uses the cursor's row count as the number of uploaded photos. Example: 15 uploaded and
        // 40 pending flags the first 5; 15 uploaded and 3 pending flags all 3; 20 or more flags
        // none.
        G9UploadObject photosObj = uploadingOBJs.get(Enumeration.FileType.Photos);
        if (photosObj != null) {
            Cursor uploadedPhotos = DBManager.getInstance(this).getUploadedFiles(Enumeration.FileType.Photos, 0);
            if (uploadedPhotos != null) {
                int count = uploadedPhotos.getCount();
                if (count < 20) {
                    ArrayList<FileInfo> pendingFiles = photosObj.getPendingFileList();
                    int filesSetWithPriority = Math.min(20 - count, pendingFiles.size());
                    for (int i = 0; i < filesSetWithPriority; i++) {
                        pendingFiles.get(i).setPriorityFile(true);
                    }
                }
                // The cursor is closed whether or not any file was flagged.
                uploadedPhotos.close();
            }
        }
    }

	// Sort each object pending file list, newest first
	private static void sortUploadMap(LinkedHashMap<Enumeration.FileType, G9UploadObject> uploadingOBJs) {
		if (uploadingOBJs == null)
			return;
		for (G9UploadObject uploadObj : uploadingOBJs.values()) {
            Collections.sort(uploadObj.getPendingFileList(), new Comparator<FileInfo>() {
                public int compare(FileInfo lhs, FileInfo rhs) {

                    if (lhs == null || rhs == null)
                        return 0;

                    if (lhs.getLastDateModified() < rhs.getLastDateModified())
                        return 1;
                    else if (lhs.getLastDateModified() > rhs.getLastDateModified())
                        return -1;

                    return 0;
                }

            });
        }
	}

	@Override
	public void onDestroy() {
		// Logging is guarded because the logger is only set once onCreate has run.
		if (mG9Log != null) {
			mG9Log.Log("[SERVICE_LIFECYCLE] onDestroy() called");
			mG9Log.Log("[SERVICE_LIFECYCLE] Thread: " + Thread.currentThread().getName());
			mG9Log.Log("[SERVICE_LIFECYCLE] Manual backup flag BEFORE cleanup: " + BackupControlUtil.wasBackupRanManually(this));
			mG9Log.Log("[SERVICE_LIFECYCLE] isBackupRunning BEFORE cleanup: " + SharedPrefUtil.isBackupRunning(this));
			mG9Log.Log("[SERVICE_LIFECYCLE] forceStopped: " + forceStopped);
			mG9Log.Log("[SERVICE_LIFECYCLE] Connection type: " + AppUtil.getInternetConnectionType(this));
		}
		
		try {
			// Passing true also removes the foreground notification.
			stopForeground(true);
		} catch (Exception e) {
			if (mG9Log != null) {
				mG9Log.Log("Error stopping foreground: " + e.getMessage());
			}
		}
		
		// Mirrors the registration branch; the exception is swallowed because unregistering a
		// receiver that was never registered throws, for example when onStartCommand never ran.
		try {
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                unregisterReceiver(serviceStoppedReceiver);
            } else {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceStoppedReceiver);
            }
        } catch (Exception e) {
		    //do nothing
        }
		
		// Releasing a wake lock that isn't held throws, so release happens only while it is held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		
		// Cleared on the main thread right away, so isServiceRunning reports false before the
		// slower cleanup finishes.
		SharedPrefUtil.setBackupRunning(this, false);
		setServiceRunning(false);
		
		// Reset manual backup flag on main thread before the background cleanup
		try {
			// The manual-run flag is reset here, before the background thread starts, so that
			// thread and later starts read it as already reset.
			BackupControlUtil.cleanUpAfterBackupFinish(this);
			
			if (mG9Log != null) {
				mG9Log.Log("[SERVICE_LIFECYCLE] Manual backup flag reset on main thread (BGMD-11893 fix)");
			}
		} catch (Exception e) {
			if (mG9Log != null) {
				mG9Log.Log("[SERVICE_LIFECYCLE] Error resetting manual flag on main thread: " + e.getMessage());
			}
		}
		
		if (mG9Log != null) {
			mG9Log.Log("--0BackupService:  ", "-- Service Stopped --");
		}
		
		// Fields are copied into finals because they are nulled below and the background thread
		// outlives this call; the map copy is shallow, so the upload objects themselves are
		// shared.
		final Context context = getApplicationContext();
		final DataStorage dataStorage = mDataStorage;
        final LinkedHashMap<Enumeration.FileType, G9UploadObject> uploadMapSnapshot =
            mObjectsToUploadMap != null ? new LinkedHashMap<>(mObjectsToUploadMap) : null;
		final boolean isFirstBackup = isFirstBackupPhotosEver;
		final boolean forceStopped = this.forceStopped;
		final UploadManager uploadManager = mUploadManager;
        final G9NotificationManager notificationManager = mNotificationManager;
		final long timestamp = SharedPrefUtil.getBackupRunTimestamp(this);
		
		// The static maps are cleared under the write lock so a concurrent getBackupObjectsMap
		// never sees one map cleared and the other not; if locking throws, they are cleared
		// anyway.
		try {
			if (rwl != null) {
				rwl.writeLock().lock();
				try {
					mObjectsToUploadMap = null;
					mUIObjects = null;
				} finally {
					rwl.writeLock().unlock();
				}
			} else {
				mObjectsToUploadMap = null;
				mUIObjects = null;
			}
		} catch (Exception e) {
			mObjectsToUploadMap = null;
			mUIObjects = null;
		}
		// Nulling the managers makes a later startDedupAndUpload or onUploadFinished on another
		// thread skip them.
		mDedupManager = null;
		mUploadManager = null;
		
		// The final reporting does database and network work, so it runs off the main thread using
		// only the captured values.
		new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final G9Log bgLog = G9Log.getInstance(context, BackupService.class);
                    bgLog.Log("[SERVICE_LIFECYCLE] Background cleanup thread started");
                    bgLog.Log("[SERVICE_LIFECYCLE] Manual backup flag (should be false): " + BackupControlUtil.wasBackupRanManually(context));

                    UIBroadcastReceiver.getInstance(context).sendBackupStatus(context, BackupStatus.SERVICE_STOPPED);

                    SharedPrefUtil.setshouldRefreshDashboard(context, true);

                    // The resume flag stays true (set in onStartCommand) only when files remain
                    // and the stop wasn't forced, which makes the next start report BackupResumed.
                    if (dataStorage != null && (dataStorage.getUploadPendingFiles().size() == 0 || forceStopped)) {
                        SharedPrefUtil.setResumeBackupStatus(context, false);
                    }

                    // Totals come from the per-file finish callback; for example, two photos of
                    // 2000 and 3000 bytes give 5000 bytes and 2 items.
                    long totalBytesUploaded = 0;
                    int totalItemsUploaded = 0;
                    if (uploadMapSnapshot != null) {
                        for (G9UploadObject obj : uploadMapSnapshot.values()) {
                            totalBytesUploaded += obj.getCategoryProgress();
                            totalItemsUploaded += obj.getUploadedCount();
                        }
                    }

                    if (notificationManager != null) {
                        PermissionUtil permissionUtil = new PermissionUtil(context);
                        if (dataStorage != null) {
                            ArrayList<PermissionUtil.GPermissions> permissionsList = new ArrayList<PermissionUtil.GPermissions>();
                            LinkedHashMap<Enumeration.FileType, G9SelectionObject> allSelectedObjects = dataStorage.getCurrentDataSelections();
                            if (allSelectedObjects != null) {
                                for (G9SelectionObject selObj : allSelectedObjects.values()) {
                                    if (selObj.getSelectionStatus()) {
                                        permissionsList.addAll(selObj.getObjectPermissions());
                                    }
                                }
                            }

                            // A missing permission for any selected type, or missing storage
                            // permission, takes precedence; UploadCompleted is shown only when
                            // files were uploaded since the run timestamp and nothing is pending.
                            if (!permissionUtil.checkIfAllPermissionsGranted(permissionsList) ||
                                !permissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
                                notificationManager.vShowNotification(Enumeration.NotificationType.PermissionDenied, null);
                            } else if (DataStorage.getUploadedFilesCount(context, timestamp) > 0 &&
                                       dataStorage.getUploadPendingFilesCount() == 0) {
                                notificationManager.vShowNotification(Enumeration.NotificationType.UploadCompleted, timestamp);
                            }
                        }
                    }

                    // With nothing pending, BackupStopped is reported, and
                    // FIRST_BACKUP_FINISHED_BROADCAST is sent if this run began with no photos
                    // uploaded and now has some; with files still pending, BackupPaused is
                    // reported instead.
                    if (dataStorage != null && dataStorage.getUploadPendingFiles().size() == 0) {
                        long uploadedPhotosCount = DataStorage.getUploadedMediaFilesCount(context, Enumeration.FileType.Photos);
                        if (uploadedPhotosCount > 0 && isFirstBackup) {
                            SharedPrefUtil.setFirstBackupFinished(context, true);
                            Intent intentFirstBackupFinished = new Intent(FIRST_BACKUP_FINISHED_BROADCAST);
                            // Setting the package limits the broadcast to this app's own
                            // receivers.
                            intentFirstBackupFinished.setPackage(context.getPackageName());
                            context.sendBroadcast(intentFirstBackupFinished);
                        }
                        BackupControlUtil.reportStatus(context, Enumeration.ReportStatusType.BackupStopped, totalItemsUploaded, totalBytesUploaded, dataStorage.getUploadPendingFiles().size());
                    } else if (dataStorage != null) {
                        BackupControlUtil.reportStatus(context, Enumeration.ReportStatusType.BackupPaused, totalItemsUploaded, totalBytesUploaded, dataStorage.getUploadPendingFiles().size());
                    }

                    // The exported types are cleaned up last, after the status reports have been
                    // sent.
                    if (uploadManager != null) {
                        uploadManager.cleanupAndCloseExportedTypes();
                    }
                } catch (Exception e) {
                    // Ignore final cleanup errors in background thread.
                }
            }
        }).start();
		
		// Called after the cleanup thread has started; that thread does not depend on the service
		// instance.
		super.onDestroy();
	}

	@Override
	public void onUploadStarted() {
        UIBroadcastReceiver.getInstance(this).sendBackupStatus(this, BackupStatus.UPLOAD_STARTED, null);
	}

	@Override
	public void onUploadFinished() {
		// Pauses the calling thread for 100 ms before the finish broadcast; an interrupt only cuts
		// the pause short.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		UIBroadcastReceiver.getInstance(this).sendBackupStatus(this, BackupStatus.BACKUP_FINISHED);

		// The first-refresh flag moves only from NotSet to True and is never overwritten here once
		// set.
		if (SharedPrefUtil.getFirstRefreshAfterBackup(this) == Enumeration.FirstRefresh.NotSet.ordinal())
			SharedPrefUtil.setFirstRefreshAfterBackup(this, Enumeration.FirstRefresh.True);

		// Auto-delete is started on every finish, including skipped and mandatory-update runs.
		AutoDeleteService.startAutoDelete(this);
		mG9Log.Log("--0BackupService:  ", "-- Upload Complete --");
		// When online, stopSelf is called only inside the user-info callbacks, so the service
		// stays up until that response arrives; when offline, it stops at once.
		if (AppUtil.isInternetConnectionsAvailble(BackupService.this)) {
			if (mUploadManager != null) {
				mUploadManager.uploadDataBaseFile();
			}

			UpdateBackupDate_Api updateBackupDate_Api = new UpdateBackupDate_Api(BackupService.this);
			updateBackupDate_Api.setHeaderParameters();
			updateBackupDate_Api.useSyncHTTPClient();
			// The synchronous client makes the backup-date update finish before user info is
			// requested.
			updateBackupDate_Api.sendRequest();

			AppUtil.sGetUserInfo(BackupService.this, true, true, new ResponseListener() {
				@Override
				public void onSuccessResponse(ServerResponse responseDetails) {
					// Shows the cold-storage notification only when the refreshed account status
					// is COLD_STORAGE_ALMOST_FULL.
					if (new AccountInfoUtil(BackupService.this).getAccountStatus() != AccountStatus.INSTANT_STORAGE_ALMOST_FULL) {
						if (new AccountInfoUtil(BackupService.this).getAccountStatus() == AccountStatus.COLD_STORAGE_ALMOST_FULL) {
							mNotificationManager.vShowNotification(Enumeration.NotificationType.ColdStorageAlmostFull);
						}
					}


					stopForeground(true);
					BackupService.this.stopSelf();
				}

				@Override
				public void onFailedResponse(ServerResponse responseData) {
					// A failed request also stops the service, so the run never waits on the
					// server.
					stopForeground(true);
					BackupService.this.stopSelf();
					super.onFailedResponse(responseData);
				}
			});
		} else {
			stopForeground(true);
			BackupService.this.stopSelf();
		}

	}

    /**
     * Applies the same rule as onDestroy's notification block, but reads the live fields and the
     * run timestamp directly.
     */
    private void showFinishNotification() {
        if (mNotificationManager != null && mDataStorage != null) {
            PermissionUtil permissionUtil = new PermissionUtil(this);
            if (!permissionUtil.checkIfAllPermissionsGranted(this.getSelectedTypesPermissions()) || !permissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
                mNotificationManager.vShowNotification(Enumeration.NotificationType.PermissionDenied, null);
            } else if (DataStorage.getUploadedFilesCount(this, SharedPrefUtil.getBackupRunTimestamp(this)) > 0 && mDataStorage.getUploadPendingFilesCount() == 0) {
                mNotificationManager.vShowNotification(Enumeration.NotificationType.UploadCompleted, SharedPrefUtil.getBackupRunTimestamp(this));
            }
        }
    }

    /**
     * Collects the permissions of every selected type, keeping duplicates; it returns an empty
     * list when there is no storage or nothing is selected.
     */
    private ArrayList<PermissionUtil.GPermissions> getSelectedTypesPermissions() {
        ArrayList<PermissionUtil.GPermissions> permissionsList = new ArrayList<PermissionUtil.GPermissions>();
        if (mDataStorage != null) {
            LinkedHashMap<Enumeration.FileType, G9SelectionObject> allSelectedObjects = mDataStorage.getCurrentDataSelections();
            if (allSelectedObjects != null) {
                for (G9SelectionObject selObject : allSelectedObjects.values()) {
                    if (selObject.getSelectionStatus()) {
                        ArrayList<PermissionUtil.GPermissions> objectPermissionsList = selObject.getObjectPermissions();
                        permissionsList.addAll(objectPermissionsList);
                    }
                }
            }
        }

        return permissionsList;
    }


	@Override
	public void onCategoryUploadStarted(Enumeration.FileType type) {
		try {
			//get write lock
			rwl.writeLock().lock();
			if (mObjectsToUploadMap != null) {
				G9UploadObject obj = mObjectsToUploadMap.get(type);
				if (obj != null) {
					// Stored for the per-file callbacks; if the type has no entry, the previous
					// category is kept and is the one broadcast.
					mCurrentlyUploadingCategory = obj.getFolderType();
					obj.setCurrentStatus(Enumeration.UploadObjectStatus.BEING_UPLOADED);
				}
			}
		} finally {
			//release write lock
			rwl.writeLock().unlock();
			UIBroadcastReceiver.getInstance(this).sendBackupStatus(this, BackupStatus.UPLOAD_CATEGORY_STARTED, mCurrentlyUploadingCategory);
		}
	}

	@Override
	public void onCategoryUploadFinished(Enumeration.FileType type) {
		try {
			//get write lock
			rwl.writeLock().lock();
			G9UploadObject obj = mObjectsToUploadMap.get(type);
			if (obj != null) {
				// The broadcast below sends mCurrentlyUploadingCategory rather than the type
				// passed in.
				obj.setCurrentStatus(Enumeration.UploadObjectStatus.UPLOAD_FINISHED);
			}
		} finally {
			//release write lock
			rwl.writeLock().unlock();
			UIBroadcastReceiver.getInstance(this).sendBackupStatus(this, BackupStatus.UPLOAD_CATEGORY_FINISHED, mCurrentlyUploadingCategory);
		}


	}

	@Override
	public void onSingleFileUploadStarted(String filePath, Enumeration.FileType type, long filesize) {
        // Takes the text after the last slash, so "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path with
        // no slash is returned whole.
        String name = filePath.substring(filePath.lastIndexOf("/") + 1);

        try {
            //get write lock
            rwl.writeLock().lock();
            if (mObjectsToUploadMap != null) {
                G9UploadObject obj = mObjectsToUploadMap.get(type);
                if (obj != null) {
                    // The uploaded count goes up when a file finishes uploading, not when it
                    // starts.
                    obj.setFileProgress(0);
                    obj.setCurrentStatus(Enumeration.UploadObjectStatus.BEING_UPLOADED);
                    mG9Log.Log("Upload Started for File: " + filePath);
                }

            }
        } finally {
            //release write lock
            rwl.writeLock().unlock();
            UIBroadcastReceiver.getInstance(this).sendBackupStatus(this, BackupStatus.UPLOAD_FILE_STARTED, mCurrentlyUploadingCategory, name, 0);
        }
    }

    @Override
    public void onSingleFileUploadProgress(String filePath, Enumeration.FileType type, long currentBytes, long totalBytes) {
        String name = filePath.substring(filePath.lastIndexOf("/") + 1);
        long percentage = 0;

        try {
            //get write lock
            rwl.writeLock().lock();
            if (mObjectsToUploadMap != null) {
                G9UploadObject obj = mObjectsToUploadMap.get(type);
                if (obj != null) {
                    obj.setFileProgress(currentBytes);
                    obj.setCurrentStatus(Enumeration.UploadObjectStatus.BEING_UPLOADED);
                    // Integer percentage of the current file; for example, 512 of 2048 bytes gives
                    // 25.
                    percentage = (currentBytes * 100) / totalBytes;
                }
            }

        } finally {
            //release write lock
            rwl.writeLock().unlock();
            UIBroadcastReceiver.getInstance(this).sendBackupStatus(this, BackupStatus.UPLOAD_FILE_UPDATED, mCurrentlyUploadingCategory, name, percentage);
        }

    }

    @Override
    public void onSingleFileUploadFinished(String filePath, Enumeration.FileType type, long filesize) {
        String name = filePath.substring(filePath.lastIndexOf("/") + 1);

        try {
            //get write lock
            rwl.writeLock().lock();
            if (mObjectsToUploadMap != null) {
                G9UploadObject obj = mObjectsToUploadMap.get(type);
                if (obj != null) {
                    // Category bytes and the uploaded count grow only when a file finishes; for
                    // example, 3000 plus a 1000-byte file gives 4000. onDestroy reports these
                    // totals.
                    obj.setCategoryProgress(obj.getCategoryProgress() + filesize);
                    obj.setUploadedCount(obj.getUploadedCount() + 1);
                    obj.setFileProgress(0);
                    obj.setCurrentStatus(Enumeration.UploadObjectStatus.BEING_UPLOADED);
                    mG9Log.Log("Upload Finished for File: " + filePath + " Total Size is " + obj.getObjectSize());
                }
            }
        } finally {
            //release write lock
            rwl.writeLock().unlock();
            // The finished file is always sent as 100 percent.
            UIBroadcastReceiver.getInstance(this).sendBackupStatus(this, BackupStatus.UPLOAD_FILE_UPDATED, mCurrentlyUploadingCategory, name, 100);
        }

    }

	@Override
	public void onExportStarted(Enumeration.FileType type) {
		try {
			rwl.writeLock().lock();
			if (mObjectsToUploadMap != null) {
				G9UploadObject obj = mObjectsToUploadMap.get(type);
				if (obj != null) {
					// The export callbacks move a category from PRE_EXPORTING to BEING_EXPORTED to
					// FINISHED_EXPORTING, and each one sends UPLOAD_PROGRESS with the type.
					obj.setFolderType(type);
					obj.setFileProgress(0);
					obj.setCurrentStatus(Enumeration.UploadObjectStatus.PRE_EXPORTING);
				}
			}
		} finally {
			rwl.writeLock().unlock();
			UIBroadcastReceiver.getInstance(this).sendBackupStatus(this, BackupStatus.UPLOAD_PROGRESS, type);
		}
	}

	@Override
	public void onExportProgress(Enumeration.FileType type, int percentage, int count) {
		try {
			rwl.writeLock().lock();
			if (mObjectsToUploadMap != null) {
				G9UploadObject obj = mObjectsToUploadMap.get(type);
				if (obj != null) {
					obj.setFolderType(type);
					obj.setExportProgress(percentage);
					obj.setCurrentStatus(Enumeration.UploadObjectStatus.BEING_EXPORTED);
					// The count from export progress replaces the object's count, which
					// onScanFinished later uses to choose NO_CHANGE or PRE_UPLOAD.
					obj.setObjectCount(count);
				}
			}
		} finally {
			rwl.writeLock().unlock();
			UIBroadcastReceiver.getInstance(this).sendBackupStatus(this, BackupStatus.UPLOAD_PROGRESS, type);
		}
	}

	@Override
	public void onExportFinished(Enumeration.FileType type, long totalSize) {
		try {
			rwl.writeLock().lock();
			if (mObjectsToUploadMap != null) {
				G9UploadObject obj = mObjectsToUploadMap.get(type);
				if (obj != null) {
					obj.setFolderType(type);
					// The exported total size replaces the object's size, which feeds the size in
					// the start report and the UI.
					obj.setObjectSize(totalSize);
					obj.setCurrentStatus(Enumeration.UploadObjectStatus.FINISHED_EXPORTING);
				}
			}
		} finally {
			rwl.writeLock().unlock();
			UIBroadcastReceiver.getInstance(this).sendBackupStatus(this, BackupStatus.UPLOAD_PROGRESS, type);
		}
	}

	/**
	 * Copies the current upload state into the matching UI entries and returns them in insertion
	 * order; the list is new, but the entries are shared, and it is empty when no run is active.
	 */
	public static ArrayList<G9UIObject> getBackupObjectsMap(Context context) {
		try {
			rwl.readLock().lock();
			if (mObjectsToUploadMap != null && mUIObjects != null) {
				for (G9UploadObject obj : mObjectsToUploadMap.values()) {
					G9UIObject uiObj = mUIObjects.get(obj.getFolderType());
					if (uiObj != null) {
						uiObj.setImageResId(obj.getDrawableResID());
						uiObj.setObjectOrder(obj.getSortOrder());
						uiObj.setProgressPercentage(obj.getProgressPercentage());
						uiObj.setObjectStatus(obj.getCurrentStatus());
						uiObj.setStatusStringText(obj.getCurrentStatusString(context));
						uiObj.setObjectName(context.getString(obj.getNameResID()));
						uiObj.setObjectBackupFinished(obj.isUploadObjectBackupFinished());
					}
				}
			}
		} finally {
			rwl.readLock().unlock();
			// The field is read once into a local, so a concurrent onDestroy nulling it after the
			// unlock can't cause a null dereference between the check and the use.
			LinkedHashMap<Enumeration.FileType, G9UIObject> uiObjects = mUIObjects;
			return uiObjects != null ? new ArrayList<G9UIObject>(uiObjects.values()) : new ArrayList<G9UIObject>();
		}
	}
	
	private void initializeFirebaseTokenInService() {
		try {
			// First check if Firebase is initialized
			try {
				// FirebaseApp.getInstance throws IllegalStateException when the default app isn't
				// initialized, which sends control to the initialization branch.
				FirebaseApp.getInstance();
			} catch (IllegalStateException e) {
				// If Firebase is not initialized, try to initialize it
				if (FirebaseApp.initializeApp(this) == null) {
					Log.e("Firebase", "Failed to initialize Firebase in BackupService");
					mG9Log.Log("BackupService:: Firebase initialization failed");
					return;
				}
			}
			
			// The token arrives asynchronously, and only its success or failure is logged; the
			// token value is not stored here.
			FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w("FCM", "Fetching FCM registration token failed in BackupService", task.getException());
							mG9Log.Log("BackupService:: Failed to get Firebase token");
							return;
						}
						
						mG9Log.Log("BackupService:: Google device Token received");
						Log.d("FCM", "FCM Registration Token received in BackupService");
					}
				});
		} catch (Exception e) {
			Log.e("Firebase", "Error initializing Firebase token in BackupService: " + e.getMessage(), e);
			mG9Log.Log("BackupService:: Exception during Firebase token initialization: " + e.getMessage());
		}
	}
}
