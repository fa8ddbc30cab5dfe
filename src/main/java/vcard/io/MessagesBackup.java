/*
 * Backs up the device's SMS messages to a file and restores them from such a file. isChanged
 * decides whether a backup is due: it passes a once-per-day gate, then builds a "version" string
 * by joining every message's date value and compares it with the last uploaded one. export
 * rebuilds the file, writes a JSON count header and then the messages through CursorToMessage, and
 * returns the file's FileInfo. Import tries a streaming parse, then a Gson list parse, then a
 * plain object deserialize. The ShouldStop flag is shared by all of these, and cleanupAndClose
 * sets it to cancel work.
 */
package vcard.io;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.CursorToMessage;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.FileUtils.FileUtility;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.ObjectSerializer;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.UserMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesBackup {

	/**
	 * Read by the version loop and by export. Once cleanupAndClose sets it, export returns null
	 * and the version loop stops early.
	 */
	public boolean ShouldStop = false;
	ContentResolver mContentResolver;
	private Context mContext;
	private G9Log mG9Log;
	private String mMessagesFilePath;
	/**
	 * Cached SMS cursor shared by getCount, isChanged and saveMessagesVersion. It is queried again
	 * only when it is null or has been closed.
	 */
	private Cursor cursorInstance;
	CursorToMessage oCursorToMessage;
	private DataStorage dataStorage;

	public MessagesBackup(Context context) {
		mContext = context;
		mG9Log = G9Log.getInstance(context, this.getClass());
		// Computed once per instance. export, getFilePath and the deletion in cleanupAndClose all
		// work on this same path.
		mMessagesFilePath = AppUtil.generateExportedTypeFileName(mContext, Enumeration.FileType.Messages);
		mContentResolver = mContext.getContentResolver();
		ShouldStop = false;
		dataStorage = new DataStorage(mContext);
	}

	private Cursor getMessagesCursor() {
		if (cursorInstance == null || cursorInstance.isClosed())
			cursorInstance = queryMessages();
		return cursorInstance;
	}

	public String getFilePath() {
		return mMessagesFilePath;
	}

	/**
	 * Returns false without reading messages when today's backup already ran. An empty current
	 * version also counts as unchanged, which happens when there are no messages or when the loop
	 * stops at the first row.
	 */
	public boolean isChanged() {
		if (!shouldRun(mContext))
			return false;
		String oldVersion = dataStorage.readLastUploadedSMSVersions();
		String currentVersion = getCurrentMessagesVersion();

		if (AppUtil.isNullOrEmpty(currentVersion)) {
			return false;
		}

		// Example: a stored "100200" against a current "100200300" after a new message arrives
		// gives true.
		return !oldVersion.equals(currentVersion);
	}

	/**
	 * True when the last SMS backup's date differs from today's date, or when the backup was
	 * started manually. A backup made yesterday gives true; one made earlier today gives true only
	 * for a manual run.
	 */
	private static boolean shouldRun(Context context) {
		return !AppDateAndTimeUtil.formatDateOnly(SharedPrefUtil.getLastSMSBackupTime(context)).equals(
				AppDateAndTimeUtil.formatDateOnly(System.currentTimeMillis()))
				|| BackupControlUtil.wasBackupRanManually(context);
	}

	public int getCount() {
		return getMessagesCursor().getCount();
	}

	private void handleMessagesExportDeletion(){
		new File(mMessagesFilePath).delete();
	}
	
	/**
	 * If the file exists, opening it in overwrite mode and writing zero bytes truncates it to
	 * empty. Otherwise the parent folders and the file are created. An IOException is only logged,
	 * so export carries on.
	 */
	private void createMessagesFile() {
		try {
			mG9Log.Log("MessagesBackup::createMessagesFile:: Creating File");
			File file = new File(mMessagesFilePath);
			if (file.exists()) {
				OutputStream os = new FileOutputStream(mMessagesFilePath, false);
				try {
					String data = "";
					os.write(data.getBytes());
				} finally {
					os.close();
				}
			} else {
				File fileDirectory = new File(file.getParent());
				if (!fileDirectory.exists()) {
					fileDirectory.mkdirs();
				}
				file.createNewFile();
			}
			mG9Log.Log("MessagesBackup::createMessagesFile:: File Created");
		} catch (IOException e) {
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			mG9Log.Log("MessagesBackup::createMessagesFile:: Exception error:" + stackTraceElements[0].toString());
			mG9Log.Log("MessagesBackup::createMessagesFile:: Exception error:" + e);
		}
	}

	private Cursor queryMessages() {
		return mContext.getContentResolver().query(CursorToMessage.SMS_PROVIDER, null, null, null, null);
	}

	/**
	 * Joins the "date" column of each row in query order with no separator; dates 1000 and 2000
	 * give "10002000". It stops early, returning a partial string, when ShouldStop is set or the
	 * backup service is not running. A row whose read throws is skipped.
	 */
	private String getCurrentMessagesVersion() {
		Cursor cursor = getMessagesCursor();
		StringBuilder version = new StringBuilder();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				if (ShouldStop || !BackupService.isServiceRunning())
					break;
				try {
					version.append(cursor.getString(cursor.getColumnIndex("date")));
				} catch (Exception e) {
				}
				// Kept outside the try so the cursor still moves on after a row whose read threw.
				cursor.moveToNext();
			}
			return version.toString();
		}

		return version.toString();
	}

	/**
	 * Writes the count header first and then the messages. The listener gets the final file length
	 * only when there are messages and the service is running. If an exception occurs, the file is
	 * deleted, but a FileInfo is still built unless the run was stopped.
	 */
	public FileInfo export(ExportedTypesListener listener) {
		FileInfo fileInfo;
		createMessagesFile();

		try {
			mG9Log.Log("vExportSMS:: Start");
			ObjectSerializer serializer = new ObjectSerializer(mContext, mMessagesFilePath);
			oCursorToMessage = new CursorToMessage(mContext);
			int count = 0;
			// Uses a separate cursor from CursorToMessage, not the cached one behind getCount.
			Cursor cursor = oCursorToMessage.getSmsItemsToSync(-1);
			if (cursor != null) {
				count = cursor.getCount();
			}
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("Count", count);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Header line such as {"Count":5} followed by "\n\r", written before any message data.
			serializer.serialize(jObject + "\n\r", CursorToMessage.DataType.SMS, true);

			mG9Log.Log("vExportSMS:: Messages Count:" + String.valueOf(count));

			if (cursor != null && cursor.getCount() > 0 && BackupService.isServiceRunning()) {
				if(!ShouldStop)
					oCursorToMessage.cursorToMessages(cursor, count, CursorToMessage.DataType.SMS, serializer, listener);
				if (listener != null)
					listener.onExportFinished(Enumeration.FileType.Messages, new File(mMessagesFilePath).length());
			}
			mG9Log.Log("vExportSMS:: End");
		} catch (Exception e) {
			mG9Log.Log("vExportSMS : Exception: " + AppUtil.getErrorMessage(this.getClass(), e));
			handleMessagesExportDeletion();
		}
		// A null return tells the caller the export was cancelled.
		if (ShouldStop)
			return null;

		fileInfo = FileUtility.generateFileInfoFromPath(mContext, mMessagesFilePath, Enumeration.FileType.Messages, false);

		return fileInfo;
	}

	/**
	 * If both parses in vImportSMS fail, falls back to deserializing the file as an ArrayList of
	 * UserMessage objects and importing those.
	 */
	public void startImporting(RestoreService restoreService, Bundle bundle, String filePath) {

		mG9Log.Log("vImportSMS:: Start");
		ObjectSerializer serializer = new ObjectSerializer(mContext, filePath);
		CursorToMessage cursorToMessage = new CursorToMessage(mContext);

		try {
			vImportSMS(restoreService, bundle, serializer, cursorToMessage);
		} catch (Exception e) {
			cursorToMessage.lUserMessage = (ArrayList<UserMessage>) serializer.deserialize(CursorToMessage.DataType.SMS);
			mG9Log.Log("vImportSMS:: SMS object Deserialized");
			mG9Log.Log("vImportSMS:: Importing SMS");
			cursorToMessage.vImportSMS(cursorToMessage.lUserMessage, bundle);
			mG9Log.Log("vImportSMS:: End");
		}
	}

	/**
	 * Tries two formats in turn. It throws a bare Exception when both fail, so that startImporting
	 * tries its third format.
	 */
	private void vImportSMS(RestoreService restoreService, Bundle bundle, ObjectSerializer serializer,
			CursorToMessage cursorToMessage) throws Exception {
		try {
			mG9Log.Log("vImportSMS:: Try String JSON Parse");
			serializer.deserializeAndImport(restoreService, bundle, cursorToMessage, mG9Log, CursorToMessage.DataType.SMS);
		} catch (Exception e) {

			mG9Log.Log("vImportSMS:: Failed String JSON Parse");
			mG9Log.Log("vImportSMS:: Try Object JSON Parse");
			try {
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// UserMessage items and not maps.
				Type foundListType = new TypeToken<ArrayList<UserMessage>>() {
				}.getType();
				String jsonString = serializer.deserialize(CursorToMessage.DataType.SMS).toString().trim();
				cursorToMessage.lUserMessage = new Gson().fromJson(jsonString, foundListType);
				mG9Log.Log("vImportSMS:: SMS JSON object Deserialized");
				mG9Log.Log("vImportSMS:: Importing SMS");
				cursorToMessage.vImportSMS(cursorToMessage.lUserMessage, bundle);
				mG9Log.Log("vImportSMS:: End");

			} catch (Exception e2) {
				mG9Log.Log("vImportSMS:: Failed Object JSON Parse");
				mG9Log.Log("vImportSMS:: Try Object Parse");
				throw new Exception();
			}
		}
	}

	/**
	 * Call after a successful upload. The next isChanged compares against this version, and
	 * shouldRun skips the rest of the day. The version is rebuilt from the cached cursor.
	 */
	public void saveMessagesVersion() {
		dataStorage.writeLastUploadedSMSVersions(getCurrentMessagesVersion());
		SharedPrefUtil.setLastSMSBackupTime(mContext, System.currentTimeMillis());
	}

	/**
	 * The flag is set first so that running loops exit. Then the converter is stopped, the cached
	 * cursor is closed, and the partial export file is deleted.
	 */
	public void cleanupAndClose(){
		ShouldStop = true;
		if(oCursorToMessage != null)
			oCursorToMessage.stopEverything();
		
		if(cursorInstance != null && !cursorInstance.isClosed())
			cursorInstance.close();
		handleMessagesExportDeletion();
	}
}
