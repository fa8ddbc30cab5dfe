package com.obrono.intelli.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.SmsConsts;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.zoolz_inteli_apis.UserMessage;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Converts SMS and call log rows to UserMessage records and back. The export writes one JSON array
 * of UserMessage objects joined by "," with no white space, so the records meet as "},{"; the
 * chunked importer of ObjectSerializer splits the file at that mark. The import inserts the
 * records into content://sms and CallLog.Calls, skipping rows that are already there.
 */
public class CursorToMessage {

    public static final Uri SMS_PROVIDER = Uri.parse("content://sms");
    private static final Uri THREADS_PROVIDER = Uri.parse("content://mms-sms/conversations");
    private static final Uri OBSOLETE_THREADS_PROVIDER = Uri.parse("content://mms-sms/conversations/obsolete");

    /**
     * Records are written to the file in batches of this many.
     */
    private static final int WRITE_BATCH = 100;

    public enum DataType {
        SMS, CALLLOG, BOOKMARK, SETTINGS, CALENDARS
    }

    /**
     * The chunk being imported; ObjectSerializer fills these before calling the import methods.
     */
    public ArrayList<UserMessage> lUserMessage = new ArrayList<>();
    public ArrayList<UserMessage> lUserCallLog = new ArrayList<>();
    /**
     * Index of the first record of the current chunk within the whole file, so progress counts on
     * across chunks.
     */
    public int firstIndex = 0;
    public int totalFiles = 0;

    private Context mContext;
    private ContentResolver mContentResolver;
    private G9Log mG9Log;
    private Gson mGson;
    private volatile boolean mStopped = false;
    private Cursor mSmsCursor;
    private Cursor mCallLogCursor;

    public CursorToMessage(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
        mG9Log = G9Log.getInstance(context, getClass());
        mGson = new Gson();
    }

    // ------------------------------------------------------------------ export

    /**
     * All SMS rows, oldest first; a positive limit keeps only that many.
     */
    public Cursor getSmsItemsToSync(int limit) {
        String order = SmsConsts.DATE + " ASC" + (limit > 0 ? " LIMIT " + limit : "");
        mSmsCursor = mContentResolver.query(SMS_PROVIDER, null, null, null, order);
        return mSmsCursor;
    }

    /**
     * All call log rows in _id order, so the last row holds the highest _id (CallLogsBackup uses it
     * as the call log version); a positive limit keeps only that many.
     */
    public Cursor getCallLogItemsToSync(int limit) {
        String order = CallLog.Calls._ID + " ASC" + (limit > 0 ? " LIMIT " + limit : "");
        mCallLogCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, order);
        return mCallLogCursor;
    }

    /**
     * Writes every row of the cursor (from its first row, whatever its position) as a JSON array of
     * UserMessage through the serializer, in append mode, and reports the progress out of count.
     */
    public void cursorToMessages(Cursor cursor, int count, DataType dataType, ObjectSerializer serializer, ExportedTypesListener listener) {
        if (cursor == null || !cursor.moveToFirst())
            return;

        Enumeration.FileType fileType = dataType == DataType.CALLLOG ? Enumeration.FileType.CallLog : Enumeration.FileType.Messages;
        StringBuilder batch = new StringBuilder("[");
        int written = 0;
        do {
            if (mStopped)
                break;
            try {
                UserMessage message = dataType == DataType.CALLLOG ? callLogRowToMessage(cursor) : smsRowToMessage(cursor);
                if (written > 0)
                    batch.append(",");
                batch.append(mGson.toJson(message));
                written++;
                if (listener != null)
                    listener.onExportProgress(fileType, written, count);
            } catch (Exception e) {
                mG9Log.Log("CursorToMessage :: cursorToMessages :: " + AppUtil.getErrorMessage(getClass(), e));
            }
            // A failed write is not caught per row, so the export fails instead of leaving a
            // truncated file.
            if (written > 0 && written % WRITE_BATCH == 0 && batch.length() > 0) {
                serializer.serialize(batch.toString(), dataType, true);
                batch.setLength(0);
            }
        } while (cursor.moveToNext());
        batch.append("]");
        serializer.serialize(batch.toString(), dataType, true);
    }

    private UserMessage smsRowToMessage(Cursor cursor) {
        UserMessage message = new UserMessage();
        message.setID(getString(cursor, SmsConsts.ID));
        message.setPERSON(getString(cursor, SmsConsts.PERSON));
        message.setADDRESS(getString(cursor, SmsConsts.ADDRESS));
        message.setBODY(getString(cursor, SmsConsts.BODY));
        message.setTYPE(getString(cursor, SmsConsts.TYPE));
        message.setDATE(getString(cursor, SmsConsts.DATE));
        message.setTHREADID(getString(cursor, SmsConsts.THREAD_ID));
        message.setREAD(getString(cursor, SmsConsts.READ));
        message.setSTATUS(getString(cursor, SmsConsts.STATUS));
        message.setSERVICE_CENTER(getString(cursor, SmsConsts.SERVICE_CENTER));
        message.setPROTOCOL(getString(cursor, SmsConsts.PROTOCOL));
        return message;
    }

    private UserMessage callLogRowToMessage(Cursor cursor) {
        UserMessage message = new UserMessage();
        message.setID(getString(cursor, CallLog.Calls._ID));
        message.setADDRESS(getString(cursor, CallLog.Calls.NUMBER));
        message.setTYPE(getString(cursor, CallLog.Calls.TYPE));
        message.setDATE(getString(cursor, CallLog.Calls.DATE));
        message.setDURATION(getString(cursor, CallLog.Calls.DURATION));
        message.setDISPLAYNAME(getString(cursor, CallLog.Calls.CACHED_NAME));
        message.setREAD(getString(cursor, CallLog.Calls.NEW));
        return message;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index))
            return null;
        return cursor.getString(index);
    }

    // ------------------------------------------------------------------ import

    /**
     * Imports one chunk of SMS records; firstIndex and total only shape the progress reported to the
     * service (total -1 means unknown: the chunk's end is used).
     */
    public void vImportSMS(RestoreService restoreService, ArrayList<UserMessage> messages, Bundle data, int firstIndex, int total) {
        if (messages == null)
            return;
        for (int i = 0; i < messages.size(); i++) {
            if (mStopped || (restoreService != null && restoreService.isServiceStopping))
                break;
            try {
                insertSms(messages.get(i));
            } catch (Exception e) {
                mG9Log.Log("CursorToMessage :: vImportSMS :: " + AppUtil.getErrorMessage(getClass(), e));
            }
            if (restoreService != null)
                restoreService.onImportProgress(Enumeration.FileType.Messages, firstIndex + i + 1,
                        total <= 0 ? firstIndex + messages.size() : total);
        }
    }

    /**
     * Imports a whole list with no service to report to (the object-format fallback), then refreshes
     * the threads.
     */
    public void vImportSMS(ArrayList<UserMessage> messages, Bundle data) {
        vImportSMS(null, messages, data, 0, messages == null ? 0 : messages.size());
        updateAllThreads(false);
    }

    private void insertSms(UserMessage message) {
        if (AppUtil.isNullOrEmpty(message.getADDRESS()) || AppUtil.isNullOrEmpty(message.getDATE()))
            return;
        String body = message.getBODY() == null ? "" : message.getBODY();
        String type = AppUtil.isNullOrEmpty(message.getTYPE()) ? String.valueOf(SmsConsts.MESSAGE_TYPE_INBOX) : message.getTYPE();

        if (exists(SMS_PROVIDER, SmsConsts.ADDRESS + "=? AND " + SmsConsts.DATE + "=? AND " + SmsConsts.TYPE + "=? AND "
                + SmsConsts.BODY + "=?", new String[]{message.getADDRESS(), message.getDATE(), type, body}))
            return;

        ContentValues values = new ContentValues();
        values.put(SmsConsts.ADDRESS, message.getADDRESS());
        values.put(SmsConsts.BODY, body);
        values.put(SmsConsts.TYPE, Integer.parseInt(type));
        values.put(SmsConsts.DATE, Long.parseLong(message.getDATE()));
        values.put(SmsConsts.READ, AppUtil.isNullOrEmpty(message.getREAD()) ? 1 : Integer.parseInt(message.getREAD()));
        if (!AppUtil.isNullOrEmpty(message.getSTATUS()))
            values.put(SmsConsts.STATUS, Integer.parseInt(message.getSTATUS()));
        if (!AppUtil.isNullOrEmpty(message.getSERVICECENTER()))
            values.put(SmsConsts.SERVICE_CENTER, message.getSERVICECENTER());
        if (!AppUtil.isNullOrEmpty(message.getPROTOCOL()))
            values.put(SmsConsts.PROTOCOL, Integer.parseInt(message.getPROTOCOL()));
        mContentResolver.insert(SMS_PROVIDER, values);
    }

    /**
     * Imports one chunk of call log records; see vImportSMS for firstIndex and total.
     */
    public void vImportCallLog(RestoreService restoreService, ArrayList<UserMessage> calls, int firstIndex, int total) {
        if (calls == null)
            return;
        for (int i = 0; i < calls.size(); i++) {
            if (mStopped || (restoreService != null && restoreService.isServiceStopping))
                break;
            try {
                insertCallLog(calls.get(i));
            } catch (Exception e) {
                mG9Log.Log("CursorToMessage :: vImportCallLog :: " + AppUtil.getErrorMessage(getClass(), e));
            }
            if (restoreService != null)
                restoreService.onImportProgress(Enumeration.FileType.CallLog, firstIndex + i + 1,
                        total <= 0 ? firstIndex + calls.size() : total);
        }
    }

    public void vImportCallLog(RestoreService restoreService, ArrayList<UserMessage> calls, int total) {
        vImportCallLog(restoreService, calls, 0, total);
    }

    private void insertCallLog(UserMessage call) {
        if (AppUtil.isNullOrEmpty(call.getDATE()))
            return;
        String number = call.getADDRESS() == null ? "" : call.getADDRESS();
        String type = AppUtil.isNullOrEmpty(call.getTYPE()) ? String.valueOf(CallLog.Calls.INCOMING_TYPE) : call.getTYPE();

        if (exists(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=? AND " + CallLog.Calls.DATE + "=? AND "
                + CallLog.Calls.TYPE + "=?", new String[]{number, call.getDATE(), type}))
            return;

        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, Integer.parseInt(type));
        values.put(CallLog.Calls.DATE, Long.parseLong(call.getDATE()));
        values.put(CallLog.Calls.DURATION, AppUtil.isNullOrEmpty(call.getDURATION()) ? 0L : Long.parseLong(call.getDURATION()));
        if (!AppUtil.isNullOrEmpty(call.getDISPLAYNAME()))
            values.put(CallLog.Calls.CACHED_NAME, call.getDISPLAYNAME());
        values.put(CallLog.Calls.NEW, AppUtil.isNullOrEmpty(call.getREAD()) ? 0 : Integer.parseInt(call.getREAD()));
        mContentResolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    private boolean exists(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(uri, new String[]{"_id"}, selection, selectionArgs, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            AppUtil.closeCursor(cursor);
        }
    }

    /**
     * Tells the messaging apps that the conversations changed after an import; with
     * deleteObsolete, threads left without messages are removed as well.
     */
    public void updateAllThreads(boolean deleteObsolete) {
        try {
            if (deleteObsolete)
                mContentResolver.delete(OBSOLETE_THREADS_PROVIDER, null, null);
            mContentResolver.notifyChange(SMS_PROVIDER, null);
            mContentResolver.notifyChange(THREADS_PROVIDER, null);
        } catch (Exception e) {
            mG9Log.Log("CursorToMessage :: updateAllThreads :: " + AppUtil.getErrorMessage(getClass(), e));
        }
    }

    /**
     * Stops a running export or import and closes the cursors this instance opened.
     */
    public void stopEverything() {
        mStopped = true;
        AppUtil.closeCursor(mSmsCursor);
        AppUtil.closeCursor(mCallLogCursor);
    }
}
