/*
 * Runs one download job on the caller's thread. It loads the job's pending items from DataStorage,
 * or takes one given item, sorts them largest first and passes each to RestoreHandler with
 * retries. RestoreHandler calls back through both listener interfaces, and those callbacks become
 * throttled notifications and are forwarded to an optional per-file listener. A receiver keyed to
 * the job ID lets other code cancel mid-run. Results are written to DBManager, then a broadcast
 * and a finish notification report the outcome before onJobFinished.
 */
package com.obrono.intelli.entities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.intelli.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.managers.RestoreHandler;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.MediaScanner;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadJob implements ExportedTypesRestoreListener,RestoreHandlerListener {

	/**
	 * As a job ID, makes startDownloading accept every object whatever its restore job date.
	 */
	public static final int RESUME_WITHOUT_JOBID = -1;
	/**
	 * Object being downloaded, read by onImportProgress; null until startDownloading reaches the
	 * first matching object.
	 */
	private G9RestoreObject mCurrentObjectInstance;
	private ArrayList<G9RestoreObject> mRestoreObjects;
	private Context mContext;
	private long mJobID;
	private RestoreHandler mRestoreHandler;
	private DownloadJobListener mListener;
	private G9Log mG9Log;
	private boolean mJobCancelled = false;
	/**
	 * Cancel action prefix; the job ID is appended, so job 42 listens for this prefix followed by
	 * 42.
	 */
	public static final String jobCancelReceiverFilter = AppUtil.getCurrentAppPackageName() + ".stopDownloadJob";
	BroadcastReceiver jobStoppedReceiver;
	/**
	 * When false, no progress or finish notification is posted, though cancel still clears the
	 * job's notification ID.
	 */
	private boolean shouldUpdateNotification;
	private MediaScanner mediaScanner;
	private boolean mIsToDownloadFolder;
	private int successCount = 0;
	private int failedCount = 0;
	/**
	 * Network-error outcomes since the last successful object; reaching 5 stops the job before the
	 * next object.
	 */
	private int failedNetworkCount = 0;
	private G9NotificationManager mNotificationManager;
	private int totalRestoreCount;
	/**
	 * One-based and advanced only on success, so with 3 objects the bar reads 1 out of 3 until the
	 * first download succeeds.
	 */
	private int mCurrentProgressCount;
	private long mCurrentProgressSize;
	private boolean showNotification = true;
	int notificationID;
	private ArrayList<String> mNotificationDataObject;
	private long lastProgressUpdateTime = 0;
	/**
	 * Per-file listener, set only by startForFile; in start it stays null and nothing is
	 * forwarded.
	 */
	RestoreHandlerListener mProgressListener;


	public DownloadJob(Context context, long jobID, boolean isToDownloadFolder, boolean shouldUpdateNotification, DownloadJobListener listener) {
		mJobID = jobID;
		mContext = context;
		mIsToDownloadFolder = isToDownloadFolder;
		this.shouldUpdateNotification = shouldUpdateNotification;
		mediaScanner = new MediaScanner(mContext);
		mRestoreObjects = new ArrayList<>();
		mListener = listener;
		mG9Log = G9Log.getInstance(mContext, getClass());
		mRestoreHandler = new RestoreHandler(mContext, this,isToDownloadFolder);
		mNotificationManager = new G9NotificationManager(mContext);
		mCurrentProgressCount = 1;
		mCurrentProgressSize = 0;
		totalRestoreCount = 0;
		this.shouldUpdateNotification  = shouldUpdateNotification;
		mCurrentObjectInstance = null;
		// Folds the job ID into int range, e.g. 1700000000123 gives 123 and -1 gives -1.
		notificationID = (int) (mJobID % 1000000000);
	}

	/**
	 * Registers the cancel receiver, then downloads on the calling thread. onJobFinished fires
	 * once, from the finally block, even when nothing was pending or an exception escaped.
	 */
	public void start() {
		jobStoppedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				cancel();
			}
		};

		// From API 33 a runtime receiver needs an export flag; not exported, so other apps cannot
		// send it the cancel action.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(jobStoppedReceiver, new IntentFilter(jobCancelReceiverFilter + String.valueOf(mJobID)), Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(jobStoppedReceiver, new IntentFilter(jobCancelReceiverFilter + String.valueOf(mJobID)));
		}

		try {
			// An exception while loading skips downloading, but the finally block still runs.
			mRestoreObjects.addAll(DataStorage.getDownloadPendingFiles(mContext, mJobID));
			totalRestoreCount = mRestoreObjects.size();
			// An empty list or a cancel during loading skips the download, and with it the
			// completion broadcast and finish notification.
			if (totalRestoreCount > 0 && !mJobCancelled)
				startDownloading(mJobID);
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			mContext.unregisterReceiver(jobStoppedReceiver);
			mG9Log.Log("Download job with ID + " +  mJobID, "Finished");
			if(mListener != null)
				mListener.onJobFinished(mJobID);
		}
	}

	/***
	 * Starts a job that has a single file to download
	 * @param o: Download file object
	 * @param listener
     */
	public void startForFile(G9RestoreObject o, RestoreHandlerListener listener) {
		mProgressListener = listener;
		jobStoppedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				cancel();
			}
		};

		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(jobStoppedReceiver, new IntentFilter(jobCancelReceiverFilter + String.valueOf(mJobID)), Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Below API 33 this path registers on the local broadcast manager, so the cancel
			// intent must be sent through it.
			LocalBroadcastManager.getInstance(mContext).registerReceiver(jobStoppedReceiver, new IntentFilter(jobCancelReceiverFilter + String.valueOf(mJobID)));
		}


		try {
			mRestoreObjects.add(o);
			totalRestoreCount = mRestoreObjects.size();
			if (totalRestoreCount > 0 && !mJobCancelled)
				startDownloading(mJobID);
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			if (Build.VERSION.SDK_INT >= 33)
				mContext.unregisterReceiver(jobStoppedReceiver);
			else
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(jobStoppedReceiver);
			mG9Log.Log("Download job with ID + " +  mJobID, "Finished");
			if(mListener != null)
				mListener.onJobFinished(mJobID);
		}
	}

	private void startDownloading(final long jobID ) {
		boolean bExitLoop = false;

		// Largest first: sizes 10, 50 and 30 are downloaded as 50, 30, 10.
		Collections.sort(mRestoreObjects, new Comparator<G9RestoreObject>() {
			@Override
			public int compare(G9RestoreObject lhs, G9RestoreObject rhs) {
				return lhs.getObjectSize() > rhs.getObjectSize() ? -1 : (lhs.getObjectSize() < rhs.getObjectSize()) ? 1 : 0;
			}
		});


		for (int i = 0; i < mRestoreObjects.size(); i++) {
			try {
				G9RestoreObject object = mRestoreObjects.get(i);
				// Checked once per object, so a cancel or the fifth network error stops the job
				// before the next object, not mid-file.
				if (mJobCancelled || bExitLoop)
					break;
				// The first object whose restore job date differs from this job ID ends the loop
				// through the else branch.
				if (object.getRestoreJobDate() == jobID || jobID == RESUME_WITHOUT_JOBID) {

					mCurrentObjectInstance = object;

					ServerResponse response;
					int attemptCount = 0;
					// Up to four calls: attemptCount reaches 1, 2, 3 after failed calls and the
					// loop exits at 4 or on success.
					do {
						if (attemptCount > 0)
							try {
								// Waits 3 seconds before each retry; an interrupt is printed and
								// the retry still runs.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						response = mRestoreHandler.manageDownloadFile(object);
						// Cancel stops retrying once a call returns; that call's response still
						// goes through the switch below.
						if (mJobCancelled)
							break;
						attemptCount++;
						if (response.getState() != ServerResponse.ResponseState.Success) {
							broadcastProgressUpdate(object, 0, object.getObjectSize(), object.getFileType(), 0, 0);
							if (mProgressListener != null)
								mProgressListener.onUpdateProgress(object, 0, object.getObjectSize(), false, object.getFileType(), 0, 0);
						}
					}
					while (response.getState() != ServerResponse.ResponseState.Success && attemptCount <= 3);

					switch (response.getState()) {
						case Success: //Downloaded file correctly
							failedNetworkCount = 0;
							mCurrentProgressCount += 1;
							mCurrentProgressSize += object.getObjectSize();
							broadcastProgressUpdate(object, 0, object.getObjectSize(), object.getFileType(), 0, 0);
							if (mProgressListener != null)
								onFinish(object);
							// Every successful object leaves the pending table; exported types get
							// no restored-file record or media scan.
							DBManager.getInstance(mContext).deleteDownloadPendingItem(object.getServerPath());
							if (!object.isExportedType()) {
								object.setRestoreResult(Enumeration.RestoreResult.RESTORE_SUCCESS);
								DBManager.getInstance(mContext).insertRestoredFiles(object);
								mediaScanner.scan(object.getLocalPath());
							}
							successCount++;
							break;
						// Falls through into the general failure handling, so a network error
						// counts in both failedNetworkCount and failedCount; the fifth since the
						// last success sets bExitLoop.
						case NetworkError:
							failedNetworkCount += 1;
							bExitLoop = failedNetworkCount >= 5;
						case ServiceError:
						case GeneralError:
							failedCount++;
							// insert the failed to restore list to db
							if (!object.isExportedType()) {
								object.setRestoreResult(Enumeration.RestoreResult.RESTORE_FAILED);
								// Failures are stored under the job ID passed in, which is -1 when
								// resuming without one.
								object.setRestoreJobDate(jobID);
								DBManager.getInstance(mContext).insertRestoredFiles(object);
							}
							if (mProgressListener != null)
								onFailed(response);
							break;
						default:
							break;
					}
				} else {
					break;
				}
			} catch (Exception e) {
				// Logged with the index; the loop continues with the next object.
				mG9Log.Log("Download job with ID + " +  mJobID, "startDownloading :: Exception while downloading File index = " + i + ", Exception = " + AppUtil.getErrorMessage(getClass(), e));
			}
		}

		Intent intent = new Intent();
		// Sent only to this app's package; isSuccess is true whenever not cancelled, even if some
		// files failed.
		if (mJobCancelled) {
			mNotificationManager.clearNotification(notificationID);
			intent.putExtra("isSuccess", false);
		} else {
			intent.putExtra("isSuccess", true);
		}
		intent.setAction("open_with_download_action");
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
		if(showNotification)
			showFinishNotification();
	}

	/**
	 * Asks RestoreHandler to stop, sets the flag the download loop checks after each call and
	 * before each object, and clears the notification.
	 */
	public void cancel() {
		mRestoreHandler.stopRestore();
		mJobCancelled = true;
		mNotificationManager.clearNotification(notificationID);
	}

	private void broadcastProgressUpdate(G9RestoreObject object, long progressRead, long progressSize, Enumeration.FileType type, int chatsProgress, int chatsMaxProgress) {
		// Only the name and progress values are used; updates after cancel are dropped so the
		// cleared notification is not posted again.
		if (!mJobCancelled) {
			updateNotification((int) progressRead, (int) progressSize, object.getDisplayName(), mCurrentProgressCount, totalRestoreCount);
		}
	}

	private void updateNotification(int progressRead, int progressMax, String objectName, int currentCount, int totalCount) {
		// Calls at 0, 200 and 400 ms post only at 0 and 400; the time is stored even when
		// shouldUpdateNotification is false.
		if (System.currentTimeMillis() - lastProgressUpdateTime > 300) {
			lastProgressUpdateTime = System.currentTimeMillis();
			if (shouldUpdateNotification) {
				String title = mContext.getString(R.string.general_downloading);
				mNotificationDataObject = new ArrayList<String>();
				// Fixed slot order: kind, icon resource ID, title, count text, maximum, progress
				// read, job ID.
				mNotificationDataObject.add(0, "Progress");
				mNotificationDataObject.add(1, String.valueOf(R.drawable.ic_cloud_download_white_24dp));
				mNotificationDataObject.add(2,title);
				mNotificationDataObject.add(3,(currentCount + " " + mContext.getString(R.string.outOF) + " " + totalCount));
				mNotificationDataObject.add(4,String.valueOf(progressMax));
				mNotificationDataObject.add(5,String.valueOf(progressRead));
				mNotificationDataObject.add(6,String.valueOf(mJobID));

				if(showNotification)
					mNotificationManager.vShowNotification(Enumeration.NotificationType.Download,mNotificationDataObject);
			}
		}
	}

	private void showFinishNotification(){
		if (shouldUpdateNotification && !mJobCancelled) {
			String title = mContext.getString(com.obrono.intelli.R.string.notification_download_completed);
			String subtitle;

			// Any failure picks the failure texts; otherwise one object shows its display name and
			// more show the count, e.g. 3.
			if (failedCount > 0) {
				subtitle = mContext.getString(com.obrono.intelli.R.string.download_finished_failed_msg);
				title = mContext.getString(com.obrono.intelli.R.string.download_finished_failed_title);
			} else {
				subtitle = mRestoreObjects.size() == 1 ? mRestoreObjects.get(0).getDisplayName() : mContext.getString(com.obrono.intelli.R.string.notification_message_downloaded_files_count, String.valueOf(mRestoreObjects.size()));
			}

			mNotificationDataObject = new ArrayList<String>();
			mNotificationDataObject.add(0, "Finished");
			mNotificationDataObject.add(1, String.valueOf(R.drawable.ic_cloud_download_white_24dp));
			mNotificationDataObject.add(2,title);
			mNotificationDataObject.add(3,subtitle);
			mNotificationDataObject.add(4,String.valueOf(mJobID));

			// The local path is added only for a single file sent to the download folder with no
			// failures.
			if (mIsToDownloadFolder && failedCount == 0 && mRestoreObjects.size() == 1) {
				mNotificationDataObject.add(5,mRestoreObjects.get(0).getLocalPath());
			}

			mNotificationManager.vShowNotification(Enumeration.NotificationType.Download,mNotificationDataObject);
		}
		// Releases a receiver registered through the local broadcast manager.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(jobStoppedReceiver);
	}

	@Override
	public void onImportProgress(Enumeration.FileType type, int current, int total) {
		// Ignores current and total: reports 0 read against the completed sizes plus this object's
		// size, e.g. 400 plus 100 gives a maximum of 500.
		updateNotification(0, (int) (mCurrentProgressSize +mCurrentObjectInstance.getObjectSize()), mCurrentObjectInstance.getDisplayName(), mCurrentProgressCount, totalRestoreCount);
	}

	@Override
	public void onUpdateProgress(G9RestoreObject object, long progressRead, long progressMax, boolean transferNotFinished, Enumeration.FileType type, int chatsProgress, int chatsMaxProgress) {
		broadcastProgressUpdate(object, progressRead, progressMax, type, chatsProgress, chatsMaxProgress);
		if(mProgressListener!=null)
			mProgressListener.onUpdateProgress(object, progressRead, progressMax, false, type, chatsProgress, chatsMaxProgress);
	}

	@Override
	public void onFinish(G9RestoreObject restoreObject) {
		if(mProgressListener!=null)
			mProgressListener.onFinish(restoreObject);
	}

	@Override
	public void onFailed(ServerResponse response) {
		if(mProgressListener!=null)
			mProgressListener.onFailed(response);
	}

	/**
	 * Takes effect only if set before start or startForFile; false hides both progress and finish
	 * notifications.
	 */
	public void setShowNotification(boolean showNotification){
		this.showNotification = showNotification;
	}

	@Override
	public void onImportStarted(Enumeration.FileType type) {

	}

	@Override
	public void onImportFinished(Enumeration.FileType type) {
	}
}
