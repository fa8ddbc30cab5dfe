package vcard.io;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.CursorToMessage;
import com.obrono.intelli.utility.FileUtils.FileUtility;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.ObjectSerializer;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.utils.MySharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs up the device calendars to a single export file, in the shape that
 * ObjectSerializer.deserializeAndImport(CALENDARS) reads back: a {"Count":n} header line ending in
 * "\n\r", then one JSON array whose objects carry "Calender_Table" (calendars, events, reminders,
 * attendees) and the provider's column names, every value as a string. Calendars come first, then
 * events, reminders and attendees, because the importer maps each row to the ids of the rows
 * before it. Like the other exported types it runs at most once per calendar day unless started
 * manually, and only when the calendar data changed since the last backup.
 */
public class CalendarBackup {

	private static final String CALENDAR_VERSION_KEY = "LastUploadedCalendarVersion";
	private static final String TABLE_KEY = "Calender_Table";

	private static final String[] CALENDAR_COLUMNS = {
			CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE,
			CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_COLOR,
			CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CALENDAR_TIME_ZONE,
			CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.NAME, CalendarContract.Calendars.VISIBLE,
			CalendarContract.Calendars.SYNC_EVENTS};

	private static final String[] EVENT_COLUMNS = {
			CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE,
			CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION, CalendarContract.Events.EVENT_TIMEZONE,
			CalendarContract.Events.ALL_DAY, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
			CalendarContract.Events.DURATION, CalendarContract.Events.DELETED, CalendarContract.Events.EXDATE,
			CalendarContract.Events.EXRULE, CalendarContract.Events.RDATE, CalendarContract.Events.RRULE,
			CalendarContract.Events.HAS_ALARM, CalendarContract.Events.STATUS, CalendarContract.Events.SELF_ATTENDEE_STATUS,
			CalendarContract.Events.ORGANIZER, CalendarContract.Events.HAS_ATTENDEE_DATA, CalendarContract.Events.ACCESS_LEVEL,
			CalendarContract.Events.AVAILABILITY};

	private static final String[] REMINDER_COLUMNS = {
			CalendarContract.Reminders._ID, CalendarContract.Reminders.EVENT_ID, CalendarContract.Reminders.METHOD,
			CalendarContract.Reminders.MINUTES};

	private static final String[] ATTENDEE_COLUMNS = {
			CalendarContract.Attendees._ID, CalendarContract.Attendees.EVENT_ID, CalendarContract.Attendees.ATTENDEE_EMAIL,
			CalendarContract.Attendees.ATTENDEE_NAME, CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
			CalendarContract.Attendees.ATTENDEE_STATUS};

	private Context mContext;
	private G9Log mG9Log;
	private String mCalendarFilePath;
	private boolean ShouldStop = false;
	private Cursor mEventsCursor;

	public CalendarBackup(Context context) {
		mContext = context;
		mG9Log = G9Log.getInstance(mContext, getClass());
		mCalendarFilePath = AppUtil.generateExportedTypeFileName(mContext, Enumeration.FileType.Calendars);
	}

	public String getFilePath() {
		return mCalendarFilePath;
	}

	/**
	 * Number of events (not deleted) on the device; 0 without calendar access.
	 */
	public int getCount() {
		Cursor cursor = getEventsCursor();
		return cursor == null ? 0 : cursor.getCount();
	}

	/**
	 * True when a backup is due today (or was started manually), there are events, and either no
	 * calendar backup was recorded yet (time 0, as device activation resets it) or the events
	 * changed since the one recorded by saveCalendarVersion.
	 */
	public boolean isChanged() {
		if (!shouldRun(mContext))
			return false;
		String currentVersion = getCurrentCalendarVersion();
		if (AppUtil.isNullOrEmpty(currentVersion))
			return false;
		if (SharedPrefUtil.getLastCalendarBackupTime(mContext) == 0L)
			return true;
		return !MySharedPreferences.getInstance(mContext).GetStringPreferences(CALENDAR_VERSION_KEY, "").equals(currentVersion);
	}

	private static boolean shouldRun(Context context) {
		return !AppDateAndTimeUtil.formatDateOnly(SharedPrefUtil.getLastCalendarBackupTime(context)).equals(
				AppDateAndTimeUtil.formatDateOnly(System.currentTimeMillis()))
				|| BackupControlUtil.wasBackupRanManually(context);
	}

	/**
	 * Writes the export file. Returns its info, or null when stopped or when the export failed (the
	 * partial file is then deleted).
	 */
	public FileInfo export(ExportedTypesListener listener) {
		createCalendarFile();
		Cursor calendars = null;
		Cursor events = null;
		Cursor reminders = null;
		Cursor attendees = null;
		try {
			mG9Log.Log("exportCalendar:: Start");
			ObjectSerializer serializer = new ObjectSerializer(mContext, mCalendarFilePath);

			calendars = query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_COLUMNS, null);
			events = query(CalendarContract.Events.CONTENT_URI, EVENT_COLUMNS, CalendarContract.Events.DELETED + "=0");
			reminders = query(CalendarContract.Reminders.CONTENT_URI, REMINDER_COLUMNS, null);
			attendees = query(CalendarContract.Attendees.CONTENT_URI, ATTENDEE_COLUMNS, null);

			int total = count(calendars) + count(events) + count(reminders) + count(attendees);
			JSONObject header = new JSONObject();
			try {
				header.put("Count", total);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			serializer.serialize(header + "\n\r", CursorToMessage.DataType.CALENDARS, true);

			StringBuilder rows = new StringBuilder("[");
			int[] written = {0};
			appendRows(rows, calendars, "calendars", written, total, listener);
			appendRows(rows, events, "events", written, total, listener);
			appendRows(rows, reminders, "reminders", written, total, listener);
			appendRows(rows, attendees, "attendees", written, total, listener);
			rows.append("]");

			if (!ShouldStop)
				serializer.serialize(rows.toString(), CursorToMessage.DataType.CALENDARS, true);

			if (listener != null)
				listener.onExportFinished(Enumeration.FileType.Calendars, new File(mCalendarFilePath).length());
			mG9Log.Log("exportCalendar:: End");
		} catch (Exception e) {
			mG9Log.Log("exportCalendar : Exception : " + AppUtil.getErrorMessage(getClass(), e));
			handleCalendarExportDeletion();
			return null;
		} finally {
			AppUtil.closeCursor(calendars);
			AppUtil.closeCursor(events);
			AppUtil.closeCursor(reminders);
			AppUtil.closeCursor(attendees);
		}

		if (ShouldStop)
			return null;
		return FileUtility.generateFileInfoFromPath(mContext, mCalendarFilePath, Enumeration.FileType.Calendars, false);
	}

	private void appendRows(StringBuilder rows, Cursor cursor, String table, int[] written, int total, ExportedTypesListener listener)
			throws JSONException {
		if (cursor == null || !cursor.moveToFirst())
			return;
		do {
			if (ShouldStop)
				return;
			JSONObject row = new JSONObject();
			row.put(TABLE_KEY, table);
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				if (!cursor.isNull(i))
					row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			if (written[0] > 0)
				rows.append(",");
			rows.append(row.toString());
			written[0]++;
			if (listener != null)
				listener.onExportProgress(Enumeration.FileType.Calendars, written[0], total);
		} while (cursor.moveToNext());
	}

	private Cursor query(Uri uri, String[] projection, String selection) {
		try {
			return mContext.getContentResolver().query(uri, projection, selection, null, "_id ASC");
		} catch (Exception e) {
			// no calendar permission or no calendar provider
			mG9Log.Log("CalendarBackup :: query " + uri + " : " + AppUtil.getErrorMessage(getClass(), e));
			return null;
		}
	}

	private static int count(Cursor cursor) {
		return cursor == null ? 0 : cursor.getCount();
	}

	private Cursor getEventsCursor() {
		if (mEventsCursor == null || mEventsCursor.isClosed())
			mEventsCursor = query(CalendarContract.Events.CONTENT_URI, EVENT_COLUMNS, CalendarContract.Events.DELETED + "=0");
		return mEventsCursor;
	}

	/**
	 * The events' ids, times, titles and recurrence rules folded into one hash, with the event
	 * count in front; "" when there are no events.
	 */
	private String getCurrentCalendarVersion() {
		Cursor cursor = getEventsCursor();
		if (cursor == null || cursor.getCount() == 0)
			return "";
		long hash = 17;
		if (cursor.moveToFirst()) {
			do {
				String row = cursor.getString(cursor.getColumnIndex(CalendarContract.Events._ID)) + "|"
						+ cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTSTART)) + "|"
						+ cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTEND)) + "|"
						+ cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)) + "|"
						+ cursor.getString(cursor.getColumnIndex(CalendarContract.Events.RRULE));
				hash = hash * 31 + row.hashCode();
			} while (cursor.moveToNext());
		}
		return cursor.getCount() + ":" + hash;
	}

	/**
	 * Call only after a successful upload: records the current calendar version and marks today as
	 * done.
	 */
	public void saveCalendarVersion() {
		MySharedPreferences.getInstance(mContext).SetStringPreferences(CALENDAR_VERSION_KEY, getCurrentCalendarVersion());
		SharedPrefUtil.setLastCalendarBackupTime(mContext, System.currentTimeMillis());
	}

	/**
	 * Stops a running export, closes the cursor and deletes the export file.
	 */
	public void cleanupAndClose() {
		ShouldStop = true;
		AppUtil.closeCursor(mEventsCursor);
		handleCalendarExportDeletion();
	}

	private void handleCalendarExportDeletion() {
		new File(mCalendarFilePath).delete();
	}

	/**
	 * Creates the export file, or empties it when it already exists, since every write appends.
	 */
	private void createCalendarFile() {
		FileOutputStream stream = null;
		try {
			File file = new File(mCalendarFilePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			stream = new FileOutputStream(file, false);
		} catch (IOException e) {
			mG9Log.Log("CalendarBackup::createCalendarFile:: " + e);
		} finally {
			AppUtil.closeRes(stream);
		}
	}
}
