/*
 * Backs up the device call log to a file and restores it from one. A single cursor from
 * CursorToMessage is cached and shared by the count, the version check and the export. The version
 * is the _id of the last cursor row, and isChanged compares it with the value stored in shared
 * preferences. export writes a {"Count":n} header line and then the rows through an
 * ObjectSerializer, and saveCallLogsVersion records the version and time afterwards.
 * cleanupAndClose sets the stop flag that export and import check, closes the cursor and deletes
 * the export file.
 */
package vcard.io;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.CursorToMessage;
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
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogsBackup {

	private G9Log mG9Log;
	private Context mContext;

	private String mCallLogsFilePath;

	/**
	 * Cached query result, reopened lazily when null or closed, so a call after cleanupAndClose
	 * queries again.
	 */
	private Cursor cursorInstance;

	CursorToMessage oCursorToMessage = null;
	/**
	 * Set to true only by cleanupAndClose; once set, export skips writing rows and returns null,
	 * and import skips its first parse attempt.
	 */
	boolean ShouldStop = false;

	public CallLogsBackup(Context context) {

		mContext = context;

		mG9Log = G9Log.getInstance(mContext, getClass());

		// Fixed at construction; every write, size check and deletion in this class uses this one
		// path.
		mCallLogsFilePath = AppUtil.generateExportedTypeFileName(mContext, Enumeration.FileType.CallLog);

		oCursorToMessage = new CursorToMessage(mContext);

		ShouldStop = false;
	}

	private android.database.Cursor getCallLogsCursor() {
		if (cursorInstance == null || cursorInstance.isClosed())
			cursorInstance = queryCallLogs();
		return cursorInstance;
	}

	public String getFilePath() {
		return mCallLogsFilePath;
	}

	public boolean isChanged() {

		// The daily gate runs first, so a run already done today returns false without ever
		// querying the call log.
		if (!shouldRun(mContext))
			return false;

		String callogVersionInSharedPref = SharedPrefUtil.getCallogVersion(mContext);
		String currentCallLogVersion = getCurrentCallLogsVersion();

		// An empty call log yields a null version, which is reported as unchanged.
		if (AppUtil.isNullOrEmpty(currentCallLogVersion))
			return false;

		// Any difference counts as a change, not only a larger id; for example, stored "120" and
		// current "118" after deletions still returns true.
		return !callogVersionInSharedPref.equals(currentCallLogVersion);
	}

	private static boolean shouldRun(Context context) {
		// Returns false if it was already done today, unless the backup was started manually
		return !AppDateAndTimeUtil.formatDateOnly(SharedPrefUtil.getLastCallogsBackupTime(context)).equals(
				AppDateAndTimeUtil.formatDateOnly(System.currentTimeMillis()))
				|| BackupControlUtil.wasBackupRanManually(context);
	}

	public int getCount() {
		return getCallLogsCursor().getCount();
	}

	private void handleCallLogsExportDeletion() {
		File callLogFile = new File(mCallLogsFilePath);
		callLogFile.delete();
	}

	private void createCallLogsFile() {
		try {
			mG9Log.Log("MessagesBackup::createCallLogsFile:: Creating File");
			File File = new File(mCallLogsFilePath);
			// An existing file is opened without append and written with nothing, which truncates
			// it so export never adds to an old backup.
			if (File.exists()) {
				FileOutputStream oStream = new FileOutputStream(mCallLogsFilePath, false);
				oStream.write("".getBytes());
				oStream.close();
			} else {
				// Parent folders are created first because createNewFile fails with an IOException
				// when the folder is missing.
				File oFolder = new File(File.getParent());
				if (!oFolder.exists())
					oFolder.mkdirs();
				File.createNewFile();
			}
			mG9Log.Log("MessagesBackup::createMessagesFile:: File Created");
		} catch (IOException e) {
			StackTraceElement[] oStackTrace = e.getStackTrace();
			mG9Log.Log("MessagesBackup::createMessagesFile:: Exception error:" + oStackTrace[0].toString());
			mG9Log.Log("MessagesBackup::createMessagesFile:: Exception error:" + e);
		}
	}

	private android.database.Cursor queryCallLogs() {
		return oCursorToMessage.getCallLogItemsToSync(-1);
	}

	private String getCurrentCallLogsVersion() {
		String versionCode = null;
		android.database.Cursor cursor = getCallLogsCursor();
		if (cursor != null && cursor.getCount() > 0) {
			// The version is the _id of the last row, so it depends on the row order returned by
			// getCallLogItemsToSync.
			cursor.moveToLast();
			versionCode = cursor.getString(cursor.getColumnIndex("_id"));
		}
		return versionCode;
	}

	@SuppressWarnings("resource")
	public FileInfo export(ExportedTypesListener listener) {

		// The file is emptied before writing so the header and rows start at the beginning.
		createCallLogsFile();
		Cursor cursor = getCallLogsCursor();

		try {
			// Rewinds the shared cursor, which getCurrentCallLogsVersion may have left on the last
			// row.
			cursor.moveToFirst();

			mG9Log.Log("exportCallLog:: Start");
			ObjectSerializer oSerializer = new ObjectSerializer(mContext, mCallLogsFilePath);
			int RecordCount = getCount();
			mG9Log.Log("exportCallLog:: CallLog Count: " + String.valueOf(RecordCount));

			JSONObject jo = new JSONObject();
			try {
				jo.put("Count", RecordCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The header is followed by "\n\r"; the import strips the header together with this
			// exact pair.
			oSerializer.serialize(jo + "\n\r", CursorToMessage.DataType.CALLLOG, true);

			// The stop flag is checked only once here; a stop during cursorToMessages reaches the
			// converter through stopEverything.
			if (ShouldStop) {
				// do nothing
			} else
				oCursorToMessage.cursorToMessages(cursor, getCallLogsCursor().getCount(), CursorToMessage.DataType.CALLLOG,
						oSerializer, listener);

			if (listener != null)
				listener.onExportFinished(Enumeration.FileType.CallLog, new File(mCallLogsFilePath).length());

			mG9Log.Log("exportCallLog:: End");
		} catch (Exception e) {
			mG9Log.Log("exportCallLog : Exception : " + AppUtil.getErrorMessage(getClass(), e));
			handleCallLogsExportDeletion();
		}

		// null tells the caller the export was cancelled.
		if (ShouldStop)
			return null;
		else
			return FileUtility.generateFileInfoFromPath(mContext, mCallLogsFilePath, Enumeration.FileType.CallLog, false);
	}

	public void startImporting(RestoreService service, Bundle bundle, String filePath) {
		mG9Log.Log("vImportCallLog:: Start");
		ObjectSerializer oObjectSerializer = new ObjectSerializer(mContext, filePath);
		CursorToMessage oCursorToMessage = new CursorToMessage(mContext);

		try {
			// The structured import is tried first; on failure the catch deserializes the whole
			// file into a UserMessage list and imports it with the list size as the count.
			vImportCallLog(service, oObjectSerializer, oCursorToMessage, bundle);

		} catch (Exception ex) {

			oCursorToMessage.lUserCallLog = (ArrayList<UserMessage>) oObjectSerializer
					.deserialize(CursorToMessage.DataType.CALLLOG);
			mG9Log.Log("vImportCallLog:: CallLog object Deserialized");
			mG9Log.Log("vImportCallLog:: Importing CallLog");
			oCursorToMessage.vImportCallLog(service, oCursorToMessage.lUserCallLog, oCursorToMessage.lUserCallLog.size());
			mG9Log.Log("vImportCallLog:: End");
		}
	}

	private void vImportCallLog(RestoreService service, ObjectSerializer oObjectSerializer, CursorToMessage oCursorToMessage,
			Bundle bundle) throws Exception {

		int lNumberOfMessages = 0;

		try {
			mG9Log.Log("vImportCallLog:: Try String JSON Parse");

			// When stopped, nothing is imported and no exception is thrown, so neither fallback
			// runs.
			if (!ShouldStop)
				oObjectSerializer.deserializeAndImport(service, bundle, oCursorToMessage, mG9Log,
						CursorToMessage.DataType.CALLLOG);

		} catch (Exception ex) {
			mG9Log.Log("vImportCallLog:: Failed String JSON Parse");

			mG9Log.Log("vImportCallLog:: Try Object JSON Parse");

			try {
				String SerializedObject;
				String CountString;
				Type listType = new TypeToken<ArrayList<UserMessage>>() {
				}.getType();
				Gson gson = new Gson();

				SerializedObject = oObjectSerializer.deserialize(CursorToMessage.DataType.CALLLOG).toString();

				// The export writes a {"Count":n} header line before the call log entries
				if (SerializedObject.startsWith("{\"Count\"")) {
					// The header ends at the first "}"; for example, {"Count":3} followed by
					// "\n\r" is removed, leaving only the JSON array for Gson and a count of 3.
					CountString = SerializedObject.substring(0,
							SerializedObject.indexOf("}") + 1);
					SerializedObject = SerializedObject.replace(CountString + "\n\r", "");
					JSONObject jsonObject = new JSONObject(CountString);
					String Count = jsonObject.get("Count").toString();
					lNumberOfMessages = Integer.parseInt(Count);
				} else {
					// Without a header the count is taken from the parsed list below.
					lNumberOfMessages = -1;
				}

				oCursorToMessage.lUserCallLog = gson.fromJson(SerializedObject.trim(), listType);
				// -1 marks a missing header; a parsed list of 5 entries then gives a count of 5.
				if (lNumberOfMessages < 0 && oCursorToMessage.lUserCallLog != null)
					lNumberOfMessages = oCursorToMessage.lUserCallLog.size();

				mG9Log.Log("vImportCallLog:: CallLog object Deserialized");

				mG9Log.Log("vImportCallLog:: Importing CallLog");

				oCursorToMessage.vImportCallLog(service, oCursorToMessage.lUserCallLog, lNumberOfMessages);

				mG9Log.Log("vImportCallLog:: End");

			} catch (Exception ex2) {
				mG9Log.Log("vImportCallLog:: Failed Object JSON Parse");
				mG9Log.Log("vImportCallLog:: Try Object Parse");
				// Throwing hands control to the fallback in startImporting.
				throw new Exception();
			}

		}
	}

	public void saveCallLogsVersion() {
		// If the cursor was closed this queries again, so the saved id reflects the call log at
		// the moment of saving.
		String currentCallLogVersion = getCurrentCallLogsVersion();
		SharedPrefUtil.setCallogVersion(mContext, currentCallLogVersion);
		SharedPrefUtil.setLastCallogsBackupTime(mContext, System.currentTimeMillis());
	}

	public void cleanupAndClose() {
		// The flag is set before anything is closed so that a running export or import sees the
		// stop.
		ShouldStop = true;

		if (oCursorToMessage != null)
			oCursorToMessage.stopEverything();

		if (cursorInstance != null && !cursorInstance.isClosed())
			cursorInstance.close();

		// Deletes the export file, including a finished one.
		handleCallLogsExportDeletion();
	}
}
