/*
 * Builds and posts Android status-bar notifications for backup, restore, download, account,
 * storage and offer events, all on one high-importance, silent channel that the constructor
 * creates. Callers pass a NotificationType and loosely typed extra data to vShowNotification. Its
 * switch chooses the title, text, target intent, id, icon, progress values and alert behaviour,
 * then passes them to vCreateNotification, which wraps the intent in a PendingIntent, applies a
 * big-text or big-picture style and posts the result unless told not to. Upload thumbnails are
 * cropped and tiled by GenerateBitmap and getLargeIcon. Shared preferences record when a
 * notification or storage warning was last shown, so later calls can throttle themselves. The
 * clear methods cancel by the ids in NotificationIDs.
 */
package com.obrono.intelli.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.MainActivity;
import com.obrono.intelli.activities.RestoreProgressActivity;
import com.obrono.intelli.activities.SettingsActivity;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.NotificationActionHandler;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.UploadedMediaFilesThumbnailsGenerator;
import com.myapp.base.utils.MySharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class G9NotificationManager {

	/**
	 * Used for every resource lookup, preference access and PendingIntent for the object's whole
	 * lifetime.
	 */
	private Context mContext;
	/**
	 * Holds "LastTimeNotificationShowed". The typed, daily gift and update paths write it before
	 * building, and isShowNotification reads it to throttle upload notifications.
	 */
	private MySharedPreferences oMySharedPreferences;
	/**
	 * Creates the channel, posts and cancels. The clear methods skip the call when it is null.
	 */
	private NotificationManager oNotificationManager;


	/**
	 * Every notification built here uses this one channel id, so all of them share its importance
	 * and silent settings. Changing the id registers a separate channel rather than renaming the
	 * existing one.
	 */
	private final String NOTIFICATION_CHANNEL_ID = "GENIESOFT_NOTIFICATION_CHANNEL";
	private NotificationChannel channel;
	

	/**
	 * Needs API level 26 or later, because NotificationChannel is used without a version check.
	 * Registering the same id again on each construction updates the existing channel instead of
	 * adding a new one.
	 */
	@SuppressWarnings("rawtypes")
	public G9NotificationManager(Context context) {
		mContext = context;
		oMySharedPreferences = MySharedPreferences.getInstance(mContext);
		oNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		String name = mContext.getString(R.string.title_notifications);
		int importance = NotificationManager.IMPORTANCE_HIGH;
		channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

		// Clearing the sound and the vibration pattern and disabling vibration makes the channel
		// itself silent, even though its importance is high. Per-notification sound is requested
		// later through Notification.defaults.
		channel.setSound(null, null);
		channel.setVibrationPattern(null);
		channel.enableVibration(false);
		oNotificationManager.createNotificationChannel(channel);
	}

	/**
	 * Passes no extra data. Only types that never read additionalData are safe here.
	 */
	public void vShowNotification(Enumeration.NotificationType notificationType) {
		vShowNotification(notificationType, null);
	}

	public void vShowNotification(Enumeration.NotificationType notificationType, Object additionalData) {
		vShowNotification(notificationType, additionalData, 0);
	}

	/**
	 * An id of 0 lets the type choose; most cases below overwrite the id anyway.
	 */
	public void vShowNotification(Enumeration.NotificationType notificationType, Object additionalData, int notificationId) {
		vShowNotification(notificationType, additionalData, notificationId, true);
	}

	/**
	 * Returns the built Notification, or null when the type is throttled, suppressed by its own
	 * rules, or blocked by the user's setting without forceShow. With isNotify false it is built
	 * and returned but not posted.
	 */
	public Notification vShowNotification(Enumeration.NotificationType notificationType, Object additionalData, int notificationId, boolean isNotify) {
		// Storage-almost-full warnings are limited to one per 86,400,000 ms (24 hours). The
		// timestamp is written by those two cases below, so a warning shown at 09:00 blocks both
		// kinds until 09:00 the next day.
		if (((notificationType == Enumeration.NotificationType.ColdStorageAlmostFull || notificationType == Enumeration.NotificationType.InstantStorageAlmostFull) &&
				System.currentTimeMillis() - SharedPrefUtil.getLastTimeAlmostFullWasShown(mContext) <= 86400000)) {
			return null;
		}

		// These defaults apply to any case that does not override them. A type that reaches
		// default: ends up with an empty title and text, the primary id and the dashboard target.
		boolean autoCancel = true;

		long when = 0;
		String text = "", title = "";
		boolean sound = false, forceShow = false;
		// An id of 0 becomes the primary id, 101.
		if (notificationId == 0)
			notificationId = NotificationIDs.PrimaryNotificationId.getID();
		// Only UploadCompleted fills this map. An empty map makes vCreateNotification use the
		// big-text style.
		HashMap<NotificationMediaTypes, ArrayList<Bitmap>> thumbs = new HashMap<>();
		// SINGLE_TOP with REORDER_TO_FRONT brings an existing DashboardActivity forward instead of
		// stacking a new one.
		Intent intent = new Intent();
		intent.setClass(mContext, DashboardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// -1 means no progress bar; vCreateNotification draws one only when the max is 0 or more.
		int progressMax = -1, progressCurrent = -1;
		int icon = R.drawable.notification_logo_blue;
		int priority = NotificationCompat.PRIORITY_DEFAULT;
		boolean showProgress = false;
		NotificationsGroups groupName = null;
		// Only Download progress sets this, and it becomes a Cancel action button.
		PendingIntent cancelIntent = null;

		DataStorage dataStorage = new DataStorage(mContext);
		// Read for every type, although only QuotaExceeded uses the count.
		int count = dataStorage.getUploadPendingFilesCount();
		ArrayList<Object> params = new ArrayList<>();

		switch (notificationType) {
			case PermissionDenied: {
				text = mContext.getString(R.string.some_permissions_are_denied_status);
				title = String.format(mContext.getString(R.string.settings_permissions_dialog_title));
				notificationId = NotificationIDs.PrimaryNotificationId.getID();
				sound = true;
				break;
			}
			case QuotaExceeded: {
				title = mContext.getString(R.string.notification_StorageFullTitle);
				// Photo/video wording replaces the generic file wording as soon as one enabled
				// selection has the Photos or Video folder type. A count of 10 or more switches to
				// the format that includes the number: 25 pending files gives the count text, 9
				// gives the plain text.
				ArrayList<G9SelectionObject> selections = new ArrayList<>(new DataStorage(mContext).getCurrentDataSelections().values());
				text = mContext.getString(R.string.notification_StorageFullTitle_files_Message);
				if (count >= 10) {
					text = String.format(mContext.getString(R.string.notification_StorageFullTitle_files_count), String.valueOf(count));
				}
				for (G9SelectionObject selection : selections) {
					if ((selection.getFolderType() == Enumeration.FileType.Photos
							|| selection.getFolderType() == Enumeration.FileType.Video) && selection.getSelectionStatus()) {
						text = mContext.getString(R.string.notification_StorageFull_Photos_Message);
						if (count >= 10) {
							text = String.format(mContext.getString(R.string.notification_StorageFullTitle_Photos_count), String.valueOf(count));
						}
						break;
					}
				}
				notificationId = NotificationIDs.SecondaryNotificationId.getID();
				sound = true;
				// forceShow lets this type past the notifications-enabled check after the switch.
				forceShow = true;
				break;
			}
			case UploadCompleted: {
				sound = true;
				intent.putExtra("selected_tab_name", "DiscoverFragment");

				// A first backup (date 0), or an app opened within the last 864,000,000 ms (10
				// days), gives the normal completion text. After that window only every fifth
				// whole day past it produces a reminder, alternating between two texts.
				long lastBackup = DBManager.getInstance(mContext).getLastBackupDate();
				if (lastBackup == 0) {
					title = mContext.getResources().getString(R.string.notification_UploadCompletedTitle);
					text = mContext.getResources().getString(R.string.notification_UploadCompletedMessage);
				} else if (System.currentTimeMillis() <= SharedPrefUtil.getLastTimeAppOpened(mContext) + 864000000) {
					title = mContext.getResources().getString(R.string.notification_UploadCompletedTitle);
					text = mContext.getResources().getString(R.string.notification_UploadCompletedMessage);
				} else {
					// 10 days after last time app was opened
					int diff = (int) ((System.currentTimeMillis() - (SharedPrefUtil.getLastTimeAppOpened(mContext) + 864000000)) / 86400000);
					if (diff > 0) {
						if (diff % 5 == 0) {
							if ((diff / 5) % 2 == 0) {
								title = mContext.getResources().getString(R.string.notification_UploadReminder1Title);
								text = String.format(mContext.getString(R.string.notification_UploadReminder1Message), AppResUtil.getAppName(mContext));
							} else {
								title = mContext.getResources().getString(R.string.notification_UploadReminder2Title);
								text = String.format(mContext.getString(R.string.notification_UploadReminder2Message), AppResUtil.getAppName(mContext));
							}
						} else {
							return null;
						}
					} else {
						return null;
					}
				}

				UploadedMediaFilesThumbnailsGenerator generator = new UploadedMediaFilesThumbnailsGenerator(mContext);
				// additionalData must be a Long or null here, otherwise the cast throws
				// ClassCastException. It is passed to the generator with a limit of 3 thumbnails.
				thumbs = generator.getUploadNotificationThumbs((Long) additionalData, 3);
				// Without thumbnails the notification is dropped if any notification was recorded
				// less than a day ago. With thumbnails it always proceeds.
				if (thumbs.size() == 0 && !isShowNotification()) {
					return null;
				}
				break;
			}
			case AccountExpired: {
				sound = true;

				intent = new Intent();
				// Registration states other than StillAtInitialWizard open InitialWizardActivity;
				// only the StillAtInitialWizard state opens the dashboard.
				if (SharedPrefUtil.getUserRegistrationStatus(mContext) != Enumeration.UserRegistrationStatus.StillAtInitialWizard) {
					intent.setClass(mContext, InitialWizardActivity.class);
				} else {
					intent.setClass(mContext, DashboardActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				title = String.format(mContext.getString(R.string.nowAccountExpired));
				text = mContext.getString(R.string.upgrade_account_expired_text);
				// The secondary id is shared with the quota, suspension, restore, storage and
				// offer-style notifications, so each of these replaces whichever of them is
				// showing.
				notificationId = NotificationIDs.SecondaryNotificationId.getID();
				break;
			}
			case UserSuspended: {
				sound = true;
				intent = new Intent();
				intent.setClass(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				title = String.format(mContext.getString(R.string.nowUserSuspended));
				text = mContext.getString(R.string.user_suspended_message);
				notificationId = NotificationIDs.SecondaryNotificationId.getID();
				break;
			}
			case AccountSuspended: {
				sound = true;

				intent = new Intent();
				intent.setClass(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				title = String.format(mContext.getString(R.string.account_suspended));
				text = mContext.getString(R.string.account_suspended_message);
				notificationId = NotificationIDs.SecondaryNotificationId.getID();
				break;
			}
			case AutoUploadReminder: {

				// Fires only on whole-day multiples of 9 since the last backup. 18 days shows a
				// reminder; 0, 10 or 17 days return null.
				long lastBackup = DBManager.getInstance(mContext).getLastBackupDate();
				long diff = (System.currentTimeMillis() - lastBackup) / 86400000;
				if (diff == 0 || diff % 9 != 0) {
					return null;
				}

				if (!BackupControlUtil.isAutoUploadEnabled(mContext)) {
					// The title receives the day count, for example 18, and the tap opens
					// SettingsActivity.
					title = String.format(mContext.getResources().getString(R.string.notification_ScheduleDisabledTitle), String.valueOf(diff));
					text = mContext.getResources().getString(R.string.notification_ScheduleDisabledMessage);

					intent = new Intent();
					intent.setClass(mContext, SettingsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				} else if (DataStorage.getUploadedFilesCount(mContext) <= 0) {
					return null;
				} else {
					title = mContext.getResources().getString(R.string.notification_PendingUploadTitle);
					text = mContext.getResources().getString(R.string.notification_PendingUploadMessage);

					intent = new Intent();
					intent.setClass(mContext, SettingsActivity.class);
					intent.putExtra("openAutoUpload", true);
					intent.putExtra("backToDashboard", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				sound = true;
				break;
			}
			case MachineSuspended: {
				sound = true;
				notificationId = NotificationIDs.PrimaryNotificationId.getID();
				priority = NotificationCompat.PRIORITY_DEFAULT;
				title = String.format(mContext.getString(R.string.suspended_machine_status));
				text = mContext.getString(R.string.machine_suspended_message);
				break;
			}
			case MachineDeleted: {
				sound = true;
				notificationId = NotificationIDs.PrimaryNotificationId.getID();
				priority = NotificationCompat.PRIORITY_DEFAULT;
				title = String.format(mContext.getString(R.string.deleted_machine_status));
				text = mContext.getString(R.string.machine_deleted_dialog_message);
				break;
			}
			case CredintialsChanged: {
				sound = true;
				notificationId = NotificationIDs.PrimaryNotificationId.getID();
				priority = NotificationCompat.PRIORITY_DEFAULT;
				intent = new Intent();
				intent.setClass(mContext, MainActivity.class);
				// Unlike the other cases, this starts MainActivity in a fresh task and clears the
				// existing one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				title = String.format(mContext.getString(R.string.login_info_changed));
				text = mContext.getString(R.string.login_info_changed_message);
				break;
			}
			case SMSDelivered: {
				sound = true;
				forceShow = true;
				// A launcher intent aimed by explicit class name at a system messaging
				// conversation list. additionalData must be the message text as a String.
				intent = new Intent("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				intent.setClassName("com.android.mms", "com.android.mms.ui.ConversationList");
				title = mContext.getString(R.string.Notification_SMSRecieved_Title);
				text = (String) additionalData;
				notificationId = NotificationIDs.SmsNotificationId.getID();
				break;
			}
			case ChangeSMSApp: {
				// Keeps the default dashboard intent and uses its own id, so it never replaces
				// other notifications.
				sound = true;
				forceShow = true;
				title = mContext.getResources().getString(R.string.Notification_ChangeSMSApp_Title);
				text = String.format(mContext.getString(R.string.Notification_ChangeSMSApp_msg), AppResUtil.getAppName(mContext));
				notificationId = NotificationIDs.defaultSmsNotificationId.getID();
				break;
			}
			// params layout: index 0 is the state ("Progress", "Finished" or another), 1 is the
			// icon resource id as text, 2 the title, 3 the text. For Progress, 4 and 5 hold max
			// and current; 6 is an optional "true"/"false". A null additionalData leaves params
			// empty, and get(0) then throws IndexOutOfBoundsException.
			case Restore: {
				sound = false;
				if (additionalData != null)
					params = (ArrayList<Object>) additionalData;
				if (((String) params.get(0)).equals("Progress")) {
					progressMax = Integer.parseInt((String) params.get(4));
					progressCurrent = Integer.parseInt((String) params.get(5));
					showProgress = true;
				}
				notificationId = NotificationIDs.SecondaryNotificationId.getID();

				// using priority_max means this notification will appear as heads up notification.
				if (params.size() > 6 && Boolean.parseBoolean((String) params.get(6))) {
					priority = NotificationCompat.PRIORITY_DEFAULT;
					notificationId = NotificationIDs.ImportingNotification.getID();
				} else {
					priority = NotificationCompat.PRIORITY_MAX;
				}

				// Only "Finished" auto-cancels and plays a sound. Every other state stays pinned
				// with FLAG_NO_CLEAR, bypasses the user setting, and alerts only once, so repeated
				// progress updates on the same id stay quiet.
				autoCancel = ((String) params.get(0)).equals("Finished");
				forceShow = !autoCancel;
				sound = autoCancel;
				// The icon arrives as text and must parse as an int, otherwise
				// NumberFormatException is thrown.
				icon = Integer.parseInt((String) params.get(1));
				title = (String) params.get(2);
				text = (String) params.get(3);
				intent = new Intent();

				// The target is chosen by comparing the title with these exact resource strings.
				// Any other title opens RestoreProgressActivity.
				boolean shareMatch = title.equals(mContext.getString(R.string.preparing_for_share_title)) ||
						title.equals(mContext.getString(R.string.share_prepare_failed)) ||
						title.equals(mContext.getString(R.string.notification_share_completed));

				boolean downloadMatch = title.equals(mContext.getString(R.string.general_downloading)) ||
						title.equals(mContext.getString(R.string.notification_download_completed)) ||
						title.equals(mContext.getString(R.string.download_finished_failed_title));

				if (!shareMatch && !downloadMatch) {
					intent.setClass(mContext, RestoreProgressActivity.class);
				} else {
					if (title.equals(mContext.getString(R.string.general_downloading)) || title.equals(mContext.getString(R.string.download_finished_failed_title))) {
						intent.setClass(mContext, DashboardActivity.class);
					}
					if (title.equals(mContext.getString(R.string.notification_download_completed))) {
						try {
							if (params.size() > 4) {
								String DownloadedFilePath = ((String) params.get(4));
								MimeTypeMap myMime = MimeTypeMap.getSingleton();
								String newMimeType = "*/*";
								if (myMime.hasExtension(myMime.getFileExtensionFromUrl(DownloadedFilePath))) {
									newMimeType = myMime.getMimeTypeFromExtension(myMime.getFileExtensionFromUrl(DownloadedFilePath));
								}

								intent.setAction(Intent.ACTION_VIEW);
								File fileToOpen = new File(DownloadedFilePath);
								intent.setDataAndType(Uri.parse(DownloadedFilePath), newMimeType);
							} else {
								intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse(DataStorage.getDownloadFolder()), "resource/folder");
							}
							// Throwing here sends an unresolvable intent through the same catch
							// block as real errors, so both fall back to the dashboard.
							if (intent.resolveActivityInfo(mContext.getPackageManager(), 0) == null) {
								throw new Exception();
							}
						} catch (Exception e) {
							intent = new Intent();
							intent.setClass(mContext, DashboardActivity.class);
						}
					} else if (shareMatch) {
						intent.setClass(mContext, DashboardActivity.class);
					}
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				break;
			}
			case ExternalPermissionNeeded: {
				sound = true;

				intent = new Intent();
				intent.setClass(mContext, DashboardActivity.class);
				intent.putExtra("selected_tab_name", "DashboardFragment");
				intent.putExtra("External_Permission_needed", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				title = String.format(mContext.getString(R.string.settings_permissions_dialog_title));
				text = mContext.getString(R.string.some_permissions_are_denied_status);
				notificationId = NotificationIDs.SecondaryNotificationId.getID();
				break;
			}
			// params layout: 0 is the state, 1 the icon id, 2 the title, 3 the text. "Progress"
			// adds max, current and a job timestamp at 4, 5 and 6. "Preparing" and "Finished"
			// carry the timestamp at 4. A completed-download title may carry a file path at 5.
			case Download: {
				intent = new Intent();
				if (additionalData != null)
					params = (ArrayList<Object>) additionalData;
				if (((String) params.get(0)).equals("Progress")) {
					progressMax = Integer.parseInt((String) params.get(4));
					progressCurrent = Integer.parseInt((String) params.get(5));
					// This timestamp is used three times: as the job id in the cancel broadcast,
					// as the displayed time, and as the notification id below.
					when = Long.parseLong((String) params.get(6));
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					showProgress = true;

					Intent cancelAction = new Intent(mContext, NotificationActionHandler.class);
					// The label goes on the content intent, not on cancelAction, because
					// vCreateNotification reads "actionText" from the intent it receives.
					intent.putExtra("actionText", mContext.getString(R.string.general_Cancel));
					cancelAction.putExtra("ACTION_TYPE", "cancel_download_job");
					cancelAction.putExtra("DOWNLOAD_EXTRA_JOB_ID", String.valueOf(when));

					// Extras do not tell PendingIntents apart, so the request code comes from the
					// job timestamp and each download keeps its own cancel PendingIntent.
					cancelIntent = PendingIntent.getBroadcast(mContext,
							(int) (when % 1000000000),
							cancelAction,
							PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
					autoCancel = false;
				} else if (((String) params.get(0)).equals("Preparing")) {
					showProgress = false;
					when = Long.parseLong((String) params.get(4));
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					autoCancel = false;
				} else {
					// Any state other than the three named leaves when at 0. That 0 then becomes
					// both the notification id and the shown timestamp.
					if (((String) params.get(0)).equals("Finished")) {
						when = Long.parseLong((String) params.get(4));
					}
					autoCancel = true;
				}

				// Sound is tied to autoCancel, so only terminal states alert; sticky states get
				// FLAG_ONLY_ALERT_ONCE.
				sound = autoCancel;
				icon = Integer.parseInt((String) params.get(1));
				title = (String) params.get(2);
				text = (String) params.get(3);

				if (title.equals(mContext.getString(R.string.general_downloading)) || title.equals(mContext.getString(R.string.download_finished_failed_title))) {
					intent.setClass(mContext, DashboardActivity.class);
				}
				if (title.equals(mContext.getString(R.string.notification_download_completed))) {
					try {
						// Completed downloads share the DownloadFinished group key.
						groupName = NotificationsGroups.DownloadFinished;
						if (params.size() > 5) {
							String DownloadedFilePath = ((String) params.get(5));
							MimeTypeMap myMime = MimeTypeMap.getSingleton();
							String newMimeType = "*/*";
							if (myMime.hasExtension(myMime.getFileExtensionFromUrl(DownloadedFilePath))) {
								newMimeType = myMime.getMimeTypeFromExtension(myMime.getFileExtensionFromUrl(DownloadedFilePath));
							}

							File fileToOpen = new File(DownloadedFilePath);

							intent.setAction(Intent.ACTION_VIEW);
							// Uses the app's FileProvider Uri for the path, readable by the viewer,
							// with the MIME type derived as in the Restore case.
							intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", fileToOpen), newMimeType);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						} else {
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(DataStorage.getDownloadFolder()), "resource/folder");
						}
						if (intent.resolveActivityInfo(mContext.getPackageManager(), 0) == null) {
							throw new Exception();
						}
					} catch (Exception e) {
						intent = new Intent();
						intent.setClass(mContext, DashboardActivity.class);
					}
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// vCreateNotification reads this extra back as the notification timestamp.
				intent.putExtra("when", when);
				// The id comes from the job timestamp, so each download gets its own notification.
				// Taking it modulo 1,000,000,000 keeps it within int range: 5,000,000,123 gives id
				// 123.
				notificationId = (int) (when % 1000000000);
				break;
			}
			// params.get(0) must be a BasesServicesUtils.ServiceType; its name() is placed in the
			// text. The first-week or second-week wording depends on the shown-before flag kept in
			// SharedPrefUtil.
			case ServiceNotification: {
				if (additionalData != null)
					params = (ArrayList<Object>) additionalData;

				sound = true;
				intent = new Intent();
				intent.putExtra("show_services_dialog", 0);
				intent.setClass(mContext, DashboardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				title = String.format(mContext.getString(R.string.connect_services));
				if (SharedPrefUtil.IsServiceNotificationShownBefore(mContext))
					text = String.format(mContext.getResources().getString(R.string.connect_services_secondweek), ((BasesServicesUtils.ServiceType) params.get(0)).name());
				else
					text = String.format(mContext.getResources().getString(R.string.connect_services_firstweek), ((BasesServicesUtils.ServiceType) params.get(0)).name());
				notificationId = NotificationIDs.ServiceNotification.getID();
				break;
			}
			// params holds the title at 0 and the text at 1, both Strings.
			case SpecialOffer: {
				if (additionalData != null)
					params = (ArrayList<Object>) additionalData;

				sound = true;
				intent = new Intent();
				intent.setClass(mContext, DashboardActivity.class);
				intent.putExtra("selected_tab_name", "StoreContainerFragment");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				title = (String) params.get(0);
				text = (String) params.get(1);
				notificationId = NotificationIDs.SpecialOffer.getID();
				break;
			}
			case ColdStorageAlmostFull: {
				// When a purchase is possible, the tap opens the store tab. Otherwise it opens the
				// dashboard with a flag asking it to reset its dialog state.
				if (AppUtil.canPurchase(mContext)) {
					sound = true;
					intent = new Intent();
					intent.setClass(mContext, DashboardActivity.class);
					intent.putExtra("selected_tab_name", "StoreContainerFragment");
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					title = mContext.getString(R.string.cold_storage_almost_full);
					text = mContext.getString(R.string.notification_StorageFullPurchasedMessage);
					notificationId = NotificationIDs.SecondaryNotificationId.getID();
				} else {
					sound = true;
					intent = new Intent();
					intent.setClass(mContext, DashboardActivity.class);
					intent.putExtra("selected_tab_name", "DashboardFragment");
					intent.putExtra("should_reset_dialog_flag", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					title = mContext.getString(R.string.cold_storage_almost_full);
					text = mContext.getString(R.string.upgrade_account_expired_text);

					notificationId = NotificationIDs.SecondaryNotificationId.getID();
				}
				// Recorded before the enabled check after the switch. A warning suppressed by the
				// user setting still starts the 24-hour throttle at the top of this method.
				SharedPrefUtil.setLastTimeAlmostFullWasShown(mContext, System.currentTimeMillis());
				break;
			}
			case InstantStorageAlmostFull: {
				if (AppUtil.canPurchase(mContext)) {
					sound = true;
					intent = new Intent();
					intent.setClass(mContext, DashboardActivity.class);
					intent.putExtra("selected_tab_name", "StoreContainerFragment");
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					title = mContext.getString(R.string.instant_storage_almost_full);
					text = mContext.getString(R.string.notification_StorageFullPurchasedMessage);
					notificationId = NotificationIDs.SecondaryNotificationId.getID();
				} else {
					sound = true;
					intent = new Intent();
					intent.setClass(mContext, DashboardActivity.class);
					intent.putExtra("selected_tab_name", "DashboardFragment");
					intent.putExtra("should_reset_dialog_flag", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					title = mContext.getString(R.string.instant_storage_almost_full);
					text = mContext.getString(R.string.upgrade_account_expired_text);

					notificationId = NotificationIDs.SecondaryNotificationId.getID();
				}
				SharedPrefUtil.setLastTimeAlmostFullWasShown(mContext, System.currentTimeMillis());
				break;
			}
			// CLEAR_TOP finishes activities above an existing dashboard, rather than only bringing
			// it forward as the other cases do.
			case GCloudImportFinshed: {
				if (additionalData != null)
					params = (ArrayList<Object>) additionalData;

				sound = true;

				intent = new Intent();
				intent.setClass(mContext, DashboardActivity.class);
				intent.putExtra("selected_tab_name", "DiscoverFragment");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				title = (String) params.get(0);
				text = (String) params.get(1);
				notificationId = NotificationIDs.SecondaryNotificationId.getID();
				priority = NotificationCompat.PRIORITY_DEFAULT;
				break;
			}
			case DynamicOffer: {
				if (additionalData != null)
					params = (ArrayList<Object>) additionalData;

				sound = true;

				intent = new Intent();
				intent.setClass(mContext, DashboardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				title = (String) params.get(0);
				text = (String) params.get(1);
				notificationId = NotificationIDs.SecondaryNotificationId.getID();
				priority = NotificationCompat.PRIORITY_DEFAULT;
				break;
			}
			// Uses an Intent with no component or action, unlike every other case.
			case BlockedIPAddress:
				sound = true;
				intent = new Intent();
				title = String.format(mContext.getString(R.string.blocked_ip_address_error_title));
				text = mContext.getString(R.string.blocked_ip_address_error_msg);
				notificationId = NotificationIDs.PrimaryNotificationId.getID();
				priority = NotificationCompat.PRIORITY_DEFAULT;
				break;
			default:
				break;
		}
		// Runs after the switch, so side effects inside the cases, such as the storage timestamp,
		// happen even when the notification is then suppressed.
		if (!SharedPrefUtil.isNotificaitonsEnabled(mContext) && !forceShow)
			return null;
		// Recorded even when isNotify is false, so a build-only call still feeds the upload
		// throttle in isShowNotification.
		oMySharedPreferences.SetLongPreferences("LastTimeNotificationShowed", System.currentTimeMillis());
		// Only Restore sets PRIORITY_MAX.
		boolean isMaxPriority = priority == NotificationCompat.PRIORITY_MAX;
		// The four calls differ only in the overload used and in whether progress and the cancel
		// action are passed. Without progress, the short overload supplies -1 for both values.
		if (showProgress) {
			if (cancelIntent != null) {
				return vCreateNotification(title, text, notificationId, icon, sound, autoCancel, thumbs,
						intent, null, progressCurrent, progressMax, cancelIntent, isMaxPriority, groupName, isNotify);
			} else {
				return vCreateNotification(title, text, notificationId, icon, sound, autoCancel, thumbs,
						intent, null, progressCurrent, progressMax, null, isMaxPriority, groupName, isNotify);
			}
		} else if (cancelIntent != null) {
			return vCreateNotification(title, text, notificationId, icon, sound, autoCancel, thumbs,
					intent, null, cancelIntent, isMaxPriority, groupName, isNotify);
		} else {
			return vCreateNotification(title, text, notificationId, icon, sound, autoCancel, thumbs,
					intent, null, null, isMaxPriority, groupName, isNotify);
		}
	}

	/**
	 * Has its own enabled switch. Id 106 is shared with the update notification, so each replaces
	 * the other.
	 */
	public void vShowDailyGiftNotification() {
		if (!SharedPrefUtil.isDailyGiftNotificaitonsEnabled(mContext)) return;
		Boolean sound = true;
		int notificationId = NotificationIDs.DailyGiftNotificationId.getID();
		String title = mContext.getString(R.string.daily_bonus_title);
		String text = mContext.getString(R.string.daily_gift_notification_message);
		Intent intent = new Intent();
		intent.setClass(mContext, DashboardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		oMySharedPreferences.SetLongPreferences("LastTimeNotificationShowed", System.currentTimeMillis());
		// Passing null thumbs gives the big-text style.
		vCreateNotification(title, text, notificationId, R.drawable.notification_logo_blue, sound, true, null, intent, null, null, false, null, true);
	}

	public void vShowAppNeedsUpdateNotification() {
		Boolean sound = true;
		int notificationId = NotificationIDs.DailyGiftNotificationId.getID();//use the same notification id
		String title = mContext.getString(R.string.update_available);
		String text = mContext.getString(R.string.new_version_update_message);
		Intent intent = new Intent();
		intent.setClass(mContext, DashboardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		oMySharedPreferences.SetLongPreferences("LastTimeNotificationShowed", System.currentTimeMillis());
		vCreateNotification(title, text, notificationId, R.drawable.notification_logo_blue, sound, true, null, intent, null, null, false, null, true);
	}

	/**
	 * Checks no enabled flag and does not touch "LastTimeNotificationShowed", so it never affects
	 * the upload throttle.
	 */
	public void vShowPushNotification(String title, String text) {
		Boolean sound = true;
		int notificationId = NotificationIDs.PushNotificationID.getID();// Different Id from Others.
		Intent intent = new Intent();
		intent.setClass(mContext, DashboardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		vCreateNotification(title, text, notificationId, R.drawable.notification_logo_blue, sound, true, null, intent, null, null, false, null, true);
	}

	/**
	 * Cancels the notification whose id equals the resource id value of R.string.app_name.
	 */
	public void vRemoveNotification() {
		if (oNotificationManager != null)
			oNotificationManager.cancel(R.string.app_name);
	}

	/**
	 * Removes whichever notification currently holds the secondary id 102.
	 */
	public void clearSecondaryNotifications() {
		if (oNotificationManager != null) {
			oNotificationManager.cancel(NotificationIDs.SecondaryNotificationId.getID());
		}
	}


	/**
	 * Removes every notification this app has posted, including download progress notifications
	 * whose ids are derived from timestamps.
	 */
	public void clearAllNotification() {
		if (oNotificationManager != null) {
			oNotificationManager.cancelAll();
		}
	}

	public void clearNotification(int notificationId) {
		if (oNotificationManager != null) {
			oNotificationManager.cancel(notificationId);
		}
	}



	/**
	 * Passes -1 for both progress values, so no bar is drawn.
	 */
	@SuppressWarnings("rawtypes")
	private Notification vCreateNotification(String title, String text, int notificationId, int icon, Boolean sound, boolean autoCancel,
	                                         HashMap<NotificationMediaTypes, ArrayList<Bitmap>> thumbs, Intent intent, Class parentActivity, PendingIntent actionIntent, boolean isMaxPriority, NotificationsGroups groupName, boolean isnotify) {
		return vCreateNotification(title, text, notificationId, icon, sound, autoCancel, thumbs, intent, parentActivity, -1, -1, actionIntent, isMaxPriority, groupName, isnotify);
	}

	/**
	 * Public so that callers can build with explicit progress and choose whether to post. A null
	 * sound throws NullPointerException when the Boolean is unboxed below.
	 */
	@SuppressWarnings("rawtypes")
	public Notification vCreateNotification(String title, String text, int notificationId, int icon, Boolean sound, boolean autoCancel,
	                                         HashMap<NotificationMediaTypes, ArrayList<Bitmap>> thumbs, Intent intent, Class parentActivity, int progressCurrent, int progressMax, PendingIntent actionIntent, boolean isMaxPriority, NotificationsGroups groupName, boolean shouldNotify) {
		PendingIntent contentIntent;
		// Without a parent, the notification id is the request code, so FLAG_UPDATE_CURRENT only
		// refreshes the PendingIntent of notifications posted under that id. With a
		// parent, a back stack is built and the PendingIntent fires once.
		if (parentActivity == null) {
			contentIntent = PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
			stackBuilder.addParentStack(parentActivity);
			stackBuilder.addNextIntent(intent);
			contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
		}
		// Applies the theme from AppResUtil to the context's theme with force set, changing the
		// caller's context theme as a side effect.
		mContext.getTheme().applyStyle(AppResUtil.getAppTheme(mContext), true);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channel.getId());
		// The timestamp comes from the "when" extra when present, otherwise now. The auto-cancel
		// set here is overwritten by the flags assigned after build().
		builder.setContentTitle(title)
				.setContentText(text)
				.setWhen(intent.getLongExtra("when", System.currentTimeMillis()))
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setAutoCancel(false)
				.setContentIntent(contentIntent)
				.setSmallIcon(icon);

		// The label is read from the "actionText" extra, which only the Download progress path
		// sets.
		if (actionIntent != null)
			builder.addAction(R.drawable.ic_close_black_24dp, intent.getStringExtra("actionText"), actionIntent);

		if (progressMax >= 0) {
			builder.setProgress(progressMax, progressCurrent, false);
		}
		// Only DCIM photos, then DCIM videos with a play frame, can supply the large icon. This
		// must run before GenerateBitmap, which recycles the source bitmaps.
		Bitmap defaultLargeIcon = null;
		if (thumbs != null && thumbs.get(NotificationMediaTypes.PhotosDcim) != null) {
			defaultLargeIcon = getLargeIcon(thumbs.get(NotificationMediaTypes.PhotosDcim).get(0), false);
		} else if (thumbs != null && thumbs.get(NotificationMediaTypes.VideoDcim) != null) {
			defaultLargeIcon = getLargeIcon(thumbs.get(NotificationMediaTypes.VideoDcim).get(0), true);
		}
		if (defaultLargeIcon != null) {
			builder.setLargeIcon(defaultLargeIcon);
		}

		if (thumbs != null && !thumbs.isEmpty()) {
			// When the collage fails and returns null, no style is set at all, neither big-picture
			// nor big-text.
			Bitmap bitmap = GenerateBitmap(thumbs);
			// Clears the caller's map as well, because the same map object is used.
			thumbs.clear();
			if (bitmap != null) {
				NotificationCompat.BigPictureStyle bigPictureStyle =
						new NotificationCompat.BigPictureStyle()
								.bigPicture(bitmap)
								.setSummaryText(text);
				if (defaultLargeIcon != null) {
					bigPictureStyle.bigLargeIcon(defaultLargeIcon);
				}
				builder.setStyle(bigPictureStyle);
			}

		} else {
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
			bigTextStyle.bigText(text);
			builder.setStyle(bigTextStyle);
		}
		if (isMaxPriority) {
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
		}
		if (groupName != null) {
			builder.setGroup(groupName.name());
		}

		Notification notification = builder.build();

		// Assigning, rather than OR-ing, replaces any flags the builder set. The notification ends
		// up either auto-cancel or not clearable.
		if (autoCancel) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			notification.flags = Notification.FLAG_NO_CLEAR;
		}

		// Sound adds the default lights and sound. Silent notifications get FLAG_ONLY_ALERT_ONCE,
		// so updates posted under the same id do not alert again.
		if (sound) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
		} else
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		// With shouldNotify false the caller gets an unposted Notification.
		if (shouldNotify)
			oNotificationManager.notify(notificationId, notification);

		return notification;
	}

	// Combines up to three thumbnails into one collage, marking videos with a play frame
	private Bitmap GenerateBitmap(HashMap<NotificationMediaTypes, ArrayList<Bitmap>> thumbs) {

		// An empty map gives null, and vCreateNotification then sets no style.
		if (thumbs.size() == 0) {
			return null;
		}

		// Records the indexes in bitmaps that hold video frames, so the play frame is drawn only
		// on those tiles. The order is DCIM photos, other photos, DCIM videos, other videos; only
		// the first three entries are drawn.
		ArrayList<Integer> positions = new ArrayList<>();

		try {
			ArrayList<Bitmap> bitmaps = new ArrayList<>();
			if (thumbs.get(NotificationMediaTypes.PhotosDcim) != null) {
				for (Bitmap bitmap : thumbs.get(NotificationMediaTypes.PhotosDcim)) {
					bitmaps.add(bitmap);
				}
			}
			if (thumbs.get(NotificationMediaTypes.PhotosOthers) != null) {
				for (Bitmap bitmap : thumbs.get(NotificationMediaTypes.PhotosOthers)) {
					bitmaps.add(bitmap);
				}
			}
			if (thumbs.get(NotificationMediaTypes.VideoDcim) != null) {
				for (Bitmap bitmap : thumbs.get(NotificationMediaTypes.VideoDcim)) {
					bitmaps.add(bitmap);
					positions.add(bitmaps.size() - 1);
				}
			}

			if (thumbs.get(NotificationMediaTypes.VideoOthers) != null) {
				for (Bitmap bitmap : thumbs.get(NotificationMediaTypes.VideoOthers)) {
					bitmaps.add(bitmap);
					positions.add(bitmaps.size() - 1);
				}
			}

			// The collage is 400x200 dp, a 2:1 canvas, in RGB_565 with no alpha.
			int width = AppUtil.convertDPToPX(400, mContext), height = AppUtil.convertDPToPX(200, mContext);
			Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(finalBitmap);
			int separatorWidth = AppUtil.convertDPToPX(1, mContext);
			Drawable d = null;
			// The play-frame drawable is loaded only when at least one video is present.
			if (!positions.isEmpty()) {
				d = mContext.getResources().getDrawable(R.drawable.notification_video_frame_play);
			}
			// With one image, it is centre-cropped toward 2:1. A 2000x600 landscape gives
			// divideWidth 600*2=1200, so the source spans x 400..1600 at full height. When the
			// computed width exceeds the image, it is clamped to the image width.
			if (bitmaps.size() == 1) {
				Bitmap bitmap = bitmaps.get(0);
				int divideWidth = bitmap.getWidth(), divideHeight = bitmap.getHeight();
				if (bitmap.getWidth() >= bitmap.getHeight()) {
					divideWidth = (int) ((double) bitmap.getHeight() * ((double) (width) / height));
					if (divideWidth > bitmap.getWidth()) {
						divideWidth = bitmap.getWidth();
					}

				} else {
					// For portrait, the height is halved against the width: 600x1000 gives
					// divideHeight 300, so the source spans y 350..650.
					divideHeight = (int) ((double) bitmap.getWidth() * ((double) (height) / width));
					if (divideHeight > bitmap.getHeight()) {
						divideHeight = bitmap.getHeight();
					}
				}
				Rect src = new Rect(
						bitmap.getWidth() / 2 - divideWidth / 2,
						bitmap.getHeight() / 2 - divideHeight / 2,
						bitmap.getWidth() / 2 + divideWidth / 2,
						bitmap.getHeight() / 2 + divideHeight / 2
				);
				Rect dest = new Rect(0, 0, width, height);
				canvas.drawBitmap(bitmap, src, dest, new Paint());
				if (positions.contains(0) && d != null) {
					// The play frame is a square as tall as the tile, centred horizontally.
					d.setBounds(dest.centerX() - (dest.height() / 2), dest.top, dest.centerX() + (dest.height() / 2), dest.bottom);
					d.draw(canvas);
				}
				// Source bitmaps are recycled after drawing, so the caller must not reuse them
				// afterwards.
				bitmap.recycle();
			}
			if (bitmaps.size() == 2) {
				Bitmap firstBitmap = bitmaps.get(0), secondBitmap = bitmaps.get(1);
				// Each half is 200x200 dp, so the crop ratio (width-firstWidth)/height is 1. A
				// 1000x600 photo is cropped to 600 wide, x 200..800.
				int firstWidth = (int) (width * 0.5f);
				int divideFirstWidth = firstBitmap.getWidth(), divideFirstHeight = firstBitmap.getHeight();
				if (firstBitmap.getWidth() >= firstBitmap.getHeight()) {
					divideFirstWidth = (int) ((double) firstBitmap.getHeight() * ((double) (width - firstWidth) / height));
					if (divideFirstWidth > firstBitmap.getWidth()) {
						divideFirstWidth = firstBitmap.getWidth();
					}

				} else {
					divideFirstHeight = (int) ((double) firstBitmap.getWidth() * ((double) (height) / (width - firstWidth)));
					if (divideFirstHeight > firstBitmap.getHeight()) {
						divideFirstHeight = firstBitmap.getHeight();
					}
				}
				Rect src = new Rect(
						firstBitmap.getWidth() / 2 - divideFirstWidth / 2,
						firstBitmap.getHeight() / 2 - divideFirstHeight / 2,
						firstBitmap.getWidth() / 2 + divideFirstWidth / 2,
						firstBitmap.getHeight() / 2 + divideFirstHeight / 2
				);
				// The left tile ends one separator short of the middle.
				Rect dest = new Rect(0, 0, width - firstWidth - separatorWidth, height);
				canvas.drawBitmap(firstBitmap, src, dest, new Paint());
				if (positions.contains(0) && d != null) {
					d.setBounds(dest.centerX() - (dest.height() / 2), dest.top, dest.centerX() + (dest.height() / 2), dest.bottom);
					d.draw(canvas);
				}
				//Scale Second Bitmap
				int divideSecondWidth = secondBitmap.getWidth(), divideSecondHeight = secondBitmap.getHeight();
				if (secondBitmap.getWidth() >= secondBitmap.getHeight()) {
					divideSecondWidth = (int) ((double) secondBitmap.getHeight() * ((double) (width - firstWidth) / height));
					if (divideSecondWidth > secondBitmap.getWidth()) {
						divideSecondWidth = secondBitmap.getWidth();
					}

				} else {
					divideSecondHeight = (int) ((double) secondBitmap.getWidth() * ((double) (height) / (width - firstWidth)));
					if (divideSecondHeight > secondBitmap.getHeight()) {
						divideSecondHeight = secondBitmap.getHeight();
					}
				}
				src.set(
						secondBitmap.getWidth() / 2 - divideSecondWidth / 2,
						secondBitmap.getHeight() / 2 - divideSecondHeight / 2,
						secondBitmap.getWidth() / 2 + divideSecondWidth / 2,
						secondBitmap.getHeight() / 2 + divideSecondHeight / 2
				);
				// The right tile starts one separator past the middle, so the two tiles leave an
				// unpainted gap two separators wide between them.
				dest.set(width / 2 + separatorWidth, 0, width, height);
				canvas.drawBitmap(secondBitmap, src, dest, new Paint());
				if (positions.contains(1) && d != null) {
					d.setBounds(dest.centerX() - (dest.height() / 2), dest.top, dest.centerX() + (dest.height() / 2), dest.bottom);
					d.draw(canvas);
				}
				firstBitmap.recycle();
				secondBitmap.recycle();
			}
			// With three or more images, only the first three are used. firstWidth, 0.6*height or
			// 120 dp, is the width of the right-hand column. The left tile is about 280x200 dp,
			// cropped at a 1.4 ratio; the two stacked right tiles are about 120x100 dp, cropped at
			// 1.2.
			if (bitmaps.size() >= 3) {
				Bitmap firstBitmap = bitmaps.get(0), secondBitmap = bitmaps.get(1), thirdBitmap = bitmaps.get(2);
				int firstWidth = (int) (height * 0.6f);
				int divideFirstWidth = firstBitmap.getWidth(), divideFirstHeight = firstBitmap.getHeight();
				if (firstBitmap.getWidth() >= firstBitmap.getHeight()) {
					divideFirstWidth = (int) ((double) firstBitmap.getHeight() * ((double) (width - firstWidth) / height));
					if (divideFirstWidth > firstBitmap.getWidth()) {
						divideFirstWidth = firstBitmap.getWidth();
					}

				} else {
					divideFirstHeight = (int) ((double) firstBitmap.getWidth() * ((double) (height) / (width - firstWidth)));
					if (divideFirstHeight > firstBitmap.getHeight()) {
						divideFirstHeight = firstBitmap.getHeight();
					}
				}
				Rect src = new Rect(
						firstBitmap.getWidth() / 2 - divideFirstWidth / 2,
						firstBitmap.getHeight() / 2 - divideFirstHeight / 2,
						firstBitmap.getWidth() / 2 + divideFirstWidth / 2,
						firstBitmap.getHeight() / 2 + divideFirstHeight / 2
				);
				Rect dest = new Rect(0, 0, width - firstWidth - separatorWidth, height);
				canvas.drawBitmap(firstBitmap, src, dest, new Paint());
				if (positions.contains(0) && d != null) {
					d.setBounds(dest.centerX() - (dest.height() / 2), dest.top, dest.centerX() + (dest.height() / 2), dest.bottom);
					d.draw(canvas);
				}
				//Scale Second Bitmap
				int divideSecondWidth = secondBitmap.getWidth(), divideSecondHeight = secondBitmap.getHeight();
				if (secondBitmap.getWidth() >= secondBitmap.getHeight()) {
					// height / 2 is integer division, taken before the conversion to double.
					divideSecondWidth = (int) ((double) secondBitmap.getHeight() * ((double) (firstWidth) / (height / 2)));
					if (divideSecondWidth > secondBitmap.getWidth()) {
						divideSecondWidth = secondBitmap.getWidth();
					}

				} else {
					divideSecondHeight = (int) ((double) secondBitmap.getWidth() * ((double) (height / 2) / firstWidth));
					if (divideSecondHeight > secondBitmap.getHeight()) {
						divideSecondHeight = secondBitmap.getHeight();
					}
				}
				src.set(
						secondBitmap.getWidth() / 2 - divideSecondWidth / 2,
						secondBitmap.getHeight() / 2 - divideSecondHeight / 2,
						secondBitmap.getWidth() / 2 + divideSecondWidth / 2,
						secondBitmap.getHeight() / 2 + divideSecondHeight / 2
				);
				// The top-right tile ends a separator above the middle, and the bottom-right one
				// starts a separator below it.
				dest.set(width - firstWidth + separatorWidth, 0, width, height / 2 - separatorWidth);
				canvas.drawBitmap(secondBitmap, src, dest, new Paint());
				if (positions.contains(1) && d != null) {
					d.setBounds(dest.centerX() - (dest.height() / 2), dest.top, dest.centerX() + (dest.height() / 2), dest.bottom);
					d.draw(canvas);
				}
				//Scale Third Bitmap
				int divideThirdWidth = thirdBitmap.getWidth(), divideThirdHeight = thirdBitmap.getHeight();
				if (thirdBitmap.getWidth() >= thirdBitmap.getHeight()) {
					divideThirdWidth = (int) ((double) thirdBitmap.getHeight() * ((double) firstWidth / (height / 2)));
					if (divideThirdWidth > thirdBitmap.getWidth()) {
						divideThirdWidth = thirdBitmap.getWidth();
					}

				} else {
					divideThirdHeight = (int) ((double) thirdBitmap.getWidth() * ((double) (height / 2) / firstWidth));
					if (divideThirdHeight > thirdBitmap.getHeight()) {
						divideThirdHeight = thirdBitmap.getHeight();
					}
				}
				src.set(
						thirdBitmap.getWidth() / 2 - divideThirdWidth / 2,
						thirdBitmap.getHeight() / 2 - divideThirdHeight / 2,
						thirdBitmap.getWidth() / 2 + divideThirdWidth / 2,
						thirdBitmap.getHeight() / 2 + divideThirdHeight / 2
				);
				dest.set(width - firstWidth + separatorWidth, height / 2 + separatorWidth, width, height);
				canvas.drawBitmap(thirdBitmap, src, dest, new Paint());
				if (positions.contains(2) && d != null) {
					d.setBounds(dest.centerX() - (dest.height() / 2), dest.top, dest.centerX() + (dest.height() / 2), dest.bottom);
					d.draw(canvas);
				}

				firstBitmap.recycle();
				secondBitmap.recycle();
				thirdBitmap.recycle();
			}

			// Any exception during cropping or drawing returns null, so the caller sets no picture
			// style.
			return finalBitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True when at least 86,400,000 ms have passed since the last recorded notification. It is
	 * also true when none was ever recorded, because the value then defaults to 0.
	 */
	private boolean isShowNotification() {
		return System.currentTimeMillis() >= (oMySharedPreferences.GetLongPreferences(
				"LastTimeNotificationShowed", 0L) + 86400000);
	}

	/**
	 * Centre-crops into a 64x64 dp square. An 800x600 landscape gives divideWidth 600, so the
	 * source spans x 100..700. The source is not recycled, so GenerateBitmap can still draw it
	 * afterwards.
	 */
	private Bitmap getLargeIcon(Bitmap bitmap, boolean shouldShowFrame) {
		int width = AppUtil.convertDPToPX(64, mContext), height = AppUtil.convertDPToPX(64, mContext);
		Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(finalBitmap);
		int divideWidth = bitmap.getWidth(), divideHeight = bitmap.getHeight();
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			divideWidth = (int) ((double) bitmap.getHeight() * ((double) (width) / height));
			if (divideWidth > bitmap.getWidth()) {
				divideWidth = bitmap.getWidth();
			}

		} else {
			divideHeight = (int) ((double) bitmap.getWidth() * ((double) (height) / width));
			if (divideHeight > bitmap.getHeight()) {
				divideHeight = bitmap.getHeight();
			}
		}
		Rect src = new Rect(
				bitmap.getWidth() / 2 - divideWidth / 2,
				bitmap.getHeight() / 2 - divideHeight / 2,
				bitmap.getWidth() / 2 + divideWidth / 2,
				bitmap.getHeight() / 2 + divideHeight / 2
		);
		Rect dest = new Rect(0, 0, width, height);
		canvas.drawBitmap(bitmap, src, dest, new Paint());
		if (shouldShowFrame) {
			// The play frame covers the full icon height, centred horizontally.
			Drawable d = mContext.getResources().getDrawable(R.drawable.notification_video_frame_play);
			d.setBounds(dest.centerX() - (dest.height() / 2), dest.top, dest.centerX() + (dest.height() / 2), dest.bottom);
			d.draw(canvas);
		}
		return finalBitmap;
	}

	/**
	 * Posting with an id that is already showing replaces that notification, so all types that
	 * share an id replace one another.
	 */
	public enum NotificationIDs {
		PrimaryNotificationId(101),
		SecondaryNotificationId(102),
		defaultSmsNotificationId(103),
		SmsNotificationId(105),
		DailyGiftNotificationId(106),
		FirstScanCompleteNotificationId(110),
		ImportingNotification(111),
		ServiceNotification(112),
		PushNotificationID(107),
		SpecialOffer(113);

		int mId;

		NotificationIDs(int mId) {
			this.mId = mId;
		}

		public int getID() {
			return this.mId;
		}
	}

	// An Enumerator for all the groups supported in the notifications in the App.
	public enum NotificationsGroups {
		/**
		 * name() becomes the group key passed to setGroup.
		 */
		DownloadFinished
	}

	/**
	 * Keys of the thumbnail map. Their order in GenerateBitmap decides tile placement, and only
	 * the DCIM keys can provide the large icon.
	 */
	public enum NotificationMediaTypes {
		PhotosDcim,
		PhotosOthers,
		VideoDcim,
		VideoOthers
	}
	
	/**
	 * Returns an empty list when any of the six listed service types is already connected. On the
	 * first call it stores the current time as the shown date and clears the shown-before flag.
	 */
	public ArrayList<BasesServicesUtils.ServiceType> shouldShownServiceNotification()
	{
		ArrayList<BasesServicesUtils.ServiceType> notShownsServices = new ArrayList<>();
		ArrayList<BasesServicesUtils.ServiceType> services = new ArrayList<>();
		services.add(BasesServicesUtils.ServiceType.Facebook);
    	services.add(BasesServicesUtils.ServiceType.Instagram);
    	services.add(BasesServicesUtils.ServiceType.GoogleDrive);
    	services.add(BasesServicesUtils.ServiceType.Box);
    	services.add(BasesServicesUtils.ServiceType.DropBox);
    	services.add(BasesServicesUtils.ServiceType.OneDrive);

		if (BasesServicesUtils.isAnyServiceConnected(mContext, services))
			return notShownsServices;

		long lastShownTime = SharedPrefUtil.getLastServiceNotificationShownDate(mContext);
		if (lastShownTime == 0) {
			SharedPrefUtil.setIsServiceNotificationShownBefore(mContext, false);
			SharedPrefUtil.setLastServiceNotificationShownDate(mContext, System.currentTimeMillis());
		}
		// The chained long divisions floor to whole days, so Math.round changes nothing. 7.9 days
		// counts as 7.
		long dayCount = Math.round(((((System.currentTimeMillis() - SharedPrefUtil.getLastServiceNotificationShownDate(mContext)) / 1000) / 60) / 60) / 24);
		// Only days exactly 7 or 14 return what AppUtil.isPackageExisted reports for the services.
		// This method never moves the date, so on later days it returns empty until the date is
		// changed elsewhere.
		if (dayCount == 7 || dayCount == 14) {
			notShownsServices = AppUtil.isPackageExisted(mContext, services);
		}
		return notShownsServices;
	}
}
