/*
 * Backs up and restores SMS, call-log and calendar data as text files, and reads back serialized
 * objects for the other data types. serialize writes a string to the file, and deserialize returns
 * the first Java-serialized object in it. deserializeAndImport streams a JSON array file in
 * chunks, cuts each chunk at object boundaries and hands a well-formed sub-array to the importer
 * for its data type. Calendar import turns rows tagged with a table name into content-provider
 * inserts. It records new ids in CalendarsInfo and EventsInfo so that later rows can link to them,
 * which means calendars must come before their events, and events before their reminders and
 * attendees. Calendar exports shaped as an object with calendars and events lists are first
 * converted into that same flat row array.
 */
package com.obrono.intelli.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.UserMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vcard.io.iosCalendar.AlarmObject;
import vcard.io.iosCalendar.CalendarObject;
import vcard.io.iosCalendar.EventObject;

public class ObjectSerializer
{
    private final String TAG = "ObjectSerializer";
    /**
     * Each of these five path fields is set to the same constructor argument, so the data type
     * only picks which field is read; every type uses the same file.
     */
    private String SMS_FILE_NAME;
    private String LOG_FILE_NAME;
    private String BOOKMARK_FILE_NAME;
    private String SETTINGS_FILE_NAME;
    private String CALENDARS_FILE_NAME;
    private G9Log mG9Log;
    private Context mContext;
    /**
     * Chunk size for streamed SMS and call-log imports, 200 * 1024 = 204800 bytes; it also sets
     * how many reads a file is expected to take.
     */
    private int max_buffer_size = 200 * 1024;//200KB

    /**
     * These hold column names of the calendars table, not data values. They start empty and are
     * filled only by ColumnsDependOnVersion, which vImportCalendars calls before building any
     * ContentValues.
     */
    private String CalendarDisplayName = "";
    private String CalendarColor = "";
    private String CalendarAccessLevel = "";
    private String CalendarTimezone = "";
    /**
     * Locals in vImportCalendars share these names but hold account values; the selection there
     * reaches this field through this.CalendarAccountName.
     */
    private String CalendarAccountName = "";
    private String CalendarAccountType = "";
    /**
     * CalendarsInfo maps a calendar _id from the backup to [new calendar id, account name, account
     * type]. Readers take these by index: get(0), get(1) and get(2).
     */
    private HashMap<String,ArrayList<String>> CalendarsInfo ;
    /**
     * EventsInfo maps an event _id from the backup to [new event id, account name of its
     * calendar]. Reminders and attendees use get(0) as their event id, and the attendee check
     * compares against get(1).
     */
    private HashMap<String , ArrayList<String> > EventsInfo ;
    private int totalCalendarCount = 0;
    /**
     * Running counts of calendar rows seen and rows processed, across every chunk of one import.
     * deserializeAndImport resets both, and vImportCalendars uses them for progress when the file
     * carries no count header.
     */
    private int totalCalenders = 0;
    private int totalRestoredCalenders = 0;

    public ObjectSerializer(Context context, String FileName)
    {
        SMS_FILE_NAME = FileName;
        LOG_FILE_NAME = FileName;
        BOOKMARK_FILE_NAME = FileName;
        SETTINGS_FILE_NAME = FileName;
        CALENDARS_FILE_NAME= FileName ;
        mContext = context;

        // The logger is bound to this class and is used by every method that has no G9Log passed
        // in.
        mG9Log = G9Log.getInstance(mContext, getClass());
    }

    /**
     * Opens the file for the given type as an ObjectInputStream and returns the first object read.
     * Any failure is logged and yields null, including a type not listed here: inn then stays null
     * and readObject throws.
     */
    public Object deserialize(CursorToMessage.DataType dataType)
    {
        ObjectInputStream inn = null;
        try
        {
            if (dataType == CursorToMessage.DataType.SMS)
            {
                inn = new ObjectInputStream(new FileInputStream(SMS_FILE_NAME));
            }
            else if (dataType == CursorToMessage.DataType.CALLLOG)
            {
                inn = new ObjectInputStream(new FileInputStream(LOG_FILE_NAME));
            }
            else if (dataType == CursorToMessage.DataType.BOOKMARK)
            {
                inn = new ObjectInputStream(new FileInputStream(BOOKMARK_FILE_NAME));
            }
            else if (dataType == CursorToMessage.DataType.SETTINGS)
            {
                inn = new ObjectInputStream(new FileInputStream(SETTINGS_FILE_NAME));
            }
            else if (dataType == CursorToMessage.DataType.CALENDARS)
            {
                inn = new ObjectInputStream(new FileInputStream(CALENDARS_FILE_NAME));
            }
            Object object = inn.readObject();
            return object;
        }
        catch (Exception e)
        {
            mG9Log.Log("ObjectSerializer :: deserialize :: Exception when deserialize object :: " + e.getMessage());
            return null;
        }
        finally
        {
            AppUtil.closeRes(inn);
        }
    }

    /**
     * Imports an SMS, call-log or calendar JSON file into the device in chunks. It stops early
     * when the restore service is stopping. It always returns null; the imported rows and counters
     * live in cursorToMessage and the service. Any failure is logged and rethrown wrapped in a new
     * Exception.
     */
    public String deserializeAndImport(RestoreService restoreService, Bundle data, CursorToMessage cursorToMessage, G9Log Log, CursorToMessage.DataType dataType) throws Exception
    {
        FileInputStream inn = null;
        try
        {
            int bytesAvailable = 0;

            if (dataType == CursorToMessage.DataType.SMS)
            {
                inn = new FileInputStream(SMS_FILE_NAME);
                long length = new File(SMS_FILE_NAME).length();
                bytesAvailable = (int) length;
            }
            else if (dataType == CursorToMessage.DataType.CALLLOG)
            {
                inn = new FileInputStream(LOG_FILE_NAME);
                long length = new File(LOG_FILE_NAME).length();
                bytesAvailable = (int) length;
            }
            else if (dataType == CursorToMessage.DataType.CALENDARS)
            {
                inn = new FileInputStream(CALENDARS_FILE_NAME);
                long length = new File(CALENDARS_FILE_NAME).length();
                bytesAvailable = (int) length;
                // Fresh maps for each calendar import, so ids mapped in an earlier run cannot link
                // rows of this one.
                CalendarsInfo = new HashMap<>();
                EventsInfo = new HashMap<>() ;
            }

            int bufferSize;
            int totalread;
            if(dataType == CursorToMessage.DataType.CALENDARS){
                // calendars are read in one piece
                bufferSize = bytesAvailable;
                // With totalread at 1, the single read is both the first and the last chunk, so a
                // complete array takes the whole-file branch below.
                totalread = 1;
            }else{
                // Example: a 500000-byte file reads 204800 bytes first, and totalread =
                // ceil(500000 / 204800) = ceil(2.44) = 3 chunks.
                bufferSize = (int) Math.min(max_buffer_size, bytesAvailable);
                totalread = (int) Math.ceil((double) bytesAvailable / max_buffer_size);
            }

            // An empty file gives a zero-length buffer; reading into it returns 0, so the loop
            // body never runs.
            byte[] buffer = new byte[bufferSize];
            int bufferSizeRead = inn.read(buffer);
            int count = 0;
            // -1 means no count header was found; importers get it as their total, and
            // vImportCalendars then falls back to its running count.
            int TotalSMSCount = -1;
            totalCalenders = 0 ; totalRestoredCalenders = 0 ;
            String remainingPart = "";
            // Holds trailing bytes of a UTF-8 character that was split by the chunk boundary. They
            // are prepended to the next chunk so that no character is decoded in two halves.
            byte[] pendingBytes = new byte[0];

            while (bufferSizeRead > 0 && !restoreService.isServiceStopping)
            {
                count++;

                byte[] chunk = new byte[pendingBytes.length + buffer.length];
                System.arraycopy(pendingBytes, 0, chunk, 0, pendingBytes.length);
                System.arraycopy(buffer, 0, chunk, pendingBytes.length, buffer.length);
                // Example: if the chunk ends with the first two bytes of a three-byte character,
                // completeLength is two less than the chunk length. Those two bytes move to
                // pendingBytes.
                int completeLength = completeUtf8Length(chunk);
                pendingBytes = Arrays.copyOfRange(chunk, completeLength, chunk.length);
                // Decoded with the platform default charset, which is UTF-8 on Android, matching
                // the cut made by completeUtf8Length.
                String def = new String(chunk, 0, completeLength);
                String tempKey= "" ;
                // A chunk that begins with a {"Count"...} or {"Count:"...} object carries the
                // total record count. The check runs on every chunk.
                if(def.startsWith("{\"Count\"")){
                    tempKey = "Count" ;
                } else if(def.startsWith("{\"Count:\"")){
                    tempKey = "Count:" ;
                }
                if(!AppUtil.isNullOrEmpty(tempKey))
                {
                    // The header is the text up to the first '}'. It is removed together with a
                    // following "\n\r". For example, {"Count":42}\n\r[{...}] leaves [{...}] and
                    // sets TotalSMSCount to 42; with any other separator the replace finds nothing
                    // and the header text stays in def.
                    String CountLve = def.substring(0 , def.indexOf("}") + 1) ;
                    def = def.replace(CountLve+"\n\r","") ;
                    JSONObject jsonObject = new JSONObject(CountLve);
                    jsonObject.get(tempKey);
                    TotalSMSCount = Integer.parseInt(jsonObject.get(tempKey).toString()) ;
                }

                // The leftover from the previous chunk starts with "},{" and holds the start of an
                // object that was cut off, so the text continues where the last chunk stopped.
                String s = remainingPart + def;

                // Whole-file case: a first chunk that is also the last and holds both brackets is
                // imported as it stands, and the loop ends. This is always the path for calendars.
                if (count == 1 && s.contains("[{") && count == totalread && s.contains("}]"))
                {

                    if (dataType == CursorToMessage.DataType.SMS)
                    {
                        vImportMessages(restoreService , data, cursorToMessage, Log, dataType, s , TotalSMSCount);
                    }
                    else if (dataType == CursorToMessage.DataType.CALLLOG)
                    {
                        vImportCallLog(restoreService , cursorToMessage, Log, dataType, s , TotalSMSCount);
                    }else if (dataType == CursorToMessage.DataType.CALENDARS)
                    {
                        vImportCalendars(restoreService, s , TotalSMSCount);
                    }
                    break;
                }

                // First of several chunks: cut at the last "},{" and close the array. Example: s =
                // [{a},{b},{c gives temp = [{a},{b}] and remainingPart = },{c.
                if (count == 1 && s.contains("[{"))
                {
                    int offset = s.lastIndexOf("},{");
                    String temp = s.substring(0, offset) + "}]";
                    remainingPart = s.substring(offset);
                    if (dataType == CursorToMessage.DataType.SMS)
                    {
                        vImportMessages(restoreService, data, cursorToMessage, Log, dataType, temp , TotalSMSCount);
                    }
                    else if (dataType == CursorToMessage.DataType.CALLLOG)
                    {
                        vImportCallLog(restoreService , cursorToMessage, Log, dataType, temp , TotalSMSCount);
                    }
                    else if (dataType == CursorToMessage.DataType.CALENDARS)
                    {
                        vImportCalendars(restoreService, temp , TotalSMSCount);
                    }
                }
                else if (!(count == 1 && s.contains("[{")) && !(count == totalread && s.contains("}]")))
                {
                    int offset = s.lastIndexOf("},{");
                    String st = "[{" + s.substring("},{".length(), offset) + "}]";
                    remainingPart = s.substring(offset);
                    if (dataType == CursorToMessage.DataType.SMS)
                    {
                        vImportMessages(restoreService, data, cursorToMessage, Log, dataType, st , TotalSMSCount);
                    }
                    else if (dataType == CursorToMessage.DataType.CALLLOG)
                    {
                        vImportCallLog(restoreService , cursorToMessage, Log, dataType, st , TotalSMSCount);
                    }
                    else if (dataType == CursorToMessage.DataType.CALENDARS)
                    {
                        vImportCalendars(restoreService ,  st , TotalSMSCount);
                    }
                }
                else if (count == totalread && s.contains("}]"))
                {
                    int offset = "},{".length();
                    String st = "[{" + s.substring(offset);
                    if (dataType == CursorToMessage.DataType.SMS)
                    {
                        vImportMessages(restoreService, data, cursorToMessage, Log, dataType, st , TotalSMSCount);
                    }
                    else if (dataType == CursorToMessage.DataType.CALLLOG)
                    {
                        vImportCallLog(restoreService , cursorToMessage, Log, dataType, st , TotalSMSCount);
                    }
                    else if (dataType == CursorToMessage.DataType.CALENDARS)
                    {
                        vImportCalendars(restoreService , st , TotalSMSCount);
                    }
                    break;
                }
                // Next read size comes from available(), capped at 200 KB. At end of file it is 0,
                // so the zero-length read returns 0 and the loop ends.
                bufferSize = (int) Math.min(max_buffer_size, inn.available());
                buffer = new byte[bufferSize];
                bufferSizeRead = inn.read(buffer);
            }

            if (dataType == CursorToMessage.DataType.SMS)
            {
                Log.Log("CursorToMEssage::vImportSMS:: Updating Threads");
                // Runs once after every chunk has been imported, and also after a stop request, so
                // threads reflect whatever was written.
                cursorToMessage.updateAllThreads(false);

                Log.Log("vImportSMS:: End");
            }
            else if (dataType == CursorToMessage.DataType.CALLLOG)
            {
                Log.Log("vImportCallLog:: End");
            }
            else if (dataType == CursorToMessage.DataType.CALENDARS)
            {
                // Emptying the maps releases the id mappings once all calendar rows are done.
                CalendarsInfo.clear() ;
                EventsInfo.clear() ;
                Log.Log("deserializeAndImport :: vImportCalendar :: End");
            }
        }
        catch (Exception e)
        {
            Log.Log("ObjectSerializer :: deserializeAndImport :: Exception when deserialize string json :: " + e.getMessage());
            // The finally block still closes the input stream before the wrapped exception reaches
            // the caller.
            throw new Exception(e);
        }
        finally
        {
            AppUtil.closeRes(inn);
        }
        return null;
    }

    /**
     * Parses one chunk into UserMessage records and imports them as call-log entries. The current
     * firstIndex is their starting position, and firstIndex then advances by the chunk size so the
     * next chunk continues the numbering.
     */
    private void vImportCallLog(RestoreService restoreService, CursorToMessage cursorToMessage, G9Log Log, CursorToMessage.DataType dataType, String s , int TotalCount)
    {
        Type listType = new TypeToken<ArrayList<UserMessage>>()
        {
        }.getType();
        Gson gson = new Gson();
        cursorToMessage.lUserCallLog = gson.fromJson(s.trim(), listType);
        // totalFiles grows by this chunk's size plus the current firstIndex, and the first log
        // line below uses totalFiles - 1 as its upper bound.
        cursorToMessage.totalFiles += cursorToMessage.lUserCallLog.size() + cursorToMessage.firstIndex;

        Log.Log("vImportCallLog:: CallLog String Json Deserialized From " + cursorToMessage.firstIndex + " to " + (cursorToMessage.totalFiles - 1));
        Log.Log("vImportCallLog:: Importing CallLog From " + cursorToMessage.firstIndex + " to " + ((cursorToMessage.lUserCallLog.size() - 1) + cursorToMessage.firstIndex));

        cursorToMessage.vImportCallLog(restoreService , cursorToMessage.lUserCallLog, cursorToMessage.firstIndex , TotalCount);

        // Must come after the import call: vImportCallLog above received the old firstIndex as
        // this chunk's offset.
        cursorToMessage.firstIndex += cursorToMessage.lUserCallLog.size();
    }

    /**
     * Same chunk flow as vImportCallLog, but for SMS. It parses through a lenient JsonReader and
     * passes the restore Bundle and the header count (or -1) to vImportSMS.
     */
    private void vImportMessages(RestoreService restoreService, Bundle data, CursorToMessage cursorToMessage, G9Log Log, CursorToMessage.DataType dataType, String s , int count)
    {
        Type listType = new TypeToken<ArrayList<UserMessage>>()
        {
        }.getType();
        Gson gson = new Gson();

        JsonReader jsonReader = new JsonReader(new StringReader(s.trim()));
        jsonReader.setLenient(true);
        cursorToMessage.lUserMessage = gson.fromJson(jsonReader,listType) ;

        Log.Log("vImportSMS:: SMS String Json Deserialized  From " + cursorToMessage.firstIndex + " to " + ((cursorToMessage.lUserMessage.size() - 1) + cursorToMessage.firstIndex));
        Log.Log("vImportSMS:: Importing SMS  From " + cursorToMessage.firstIndex + " to " + ((cursorToMessage.lUserMessage.size() - 1) + cursorToMessage.firstIndex));

        cursorToMessage.vImportSMS(restoreService , cursorToMessage.lUserMessage, data, cursorToMessage.firstIndex, count);

        // Advanced only after vImportSMS, so that call sees this chunk's starting index.
        cursorToMessage.firstIndex += cursorToMessage.lUserMessage.size();
    }

    /**
     * Imports one JSON array of calendar-provider rows. Each row names its table in Calender_Table
     * and is dispatched on that value, and progress is reported per row. onImportFinished is
     * called once per call, even after a failure.
     */
    public void vImportCalendars (RestoreService restoreService , String CalendarList ,int TotalCount)
    {
        mG9Log.Log("ObjectSerializer :: vImportCalendars:: Start");

        // Column names must be set before FillCalendarContentValue uses them as keys.
        ColumnsDependOnVersion() ;
        ContentResolver contentResolver = mContext.getContentResolver();

        try
        {
            JSONArray calendarsJsonArray = null;

            try
            {
                calendarsJsonArray = new JSONArray(CalendarList);
            }
            catch (JSONException e)
            {
                // Input that is not a JSON array, such as an object holding calendars and events
                // lists, is converted to the flat row array first.
                calendarsJsonArray = new JSONArray(convertIosToAndroidJson(CalendarList));
            }

            totalCalenders += calendarsJsonArray.length();
            for (int position = 0; position < calendarsJsonArray.length() && !restoreService.isServiceStopping; position++)
            {
                totalRestoredCalenders++;

                String calendar_id;
                String CalendarAccountName;
                String CalendarAccountType;
                ContentValues values = new ContentValues();
                // Progress total is the header count when present; otherwise it is the number of
                // rows seen so far in all chunks.
                restoreService.onImportProgress(Enumeration.FileType.Calendars, totalRestoredCalenders, TotalCount == -1 ? totalCalenders : TotalCount);

                JSONObject jsonObjectc = calendarsJsonArray.getJSONObject(position);
                String CalenderTableKey = (String) jsonObjectc.get("Calender_Table");
                Log.d("kljaslgjklasjg", "" + (String) jsonObjectc.get("Calender_Table"));
                Log.d("kljaslgjklasjg_title", "" + jsonObjectc);

                Log.d("kljaslgjklasjg_position", "" + position);
                String uri_cals = "content://com.android.calendar/" + CalenderTableKey;

                // Calendars are matched by account name, plus name when given. An existing match
                // is reused; otherwise the row is inserted through a sync-adapter URI for its
                // account.
                if (CalenderTableKey.equals("calendars"))
                {
                    StringBuilder builder = new StringBuilder();
                    ArrayList<String> selectionArgs = new ArrayList<>();
                    if (jsonObjectc.has("account_name"))
                    {
                        CalendarAccountName = jsonObjectc.getString("account_name");
                        CalendarAccountType = jsonObjectc.getString("account_type");

                        builder.append(this.CalendarAccountName + "=?");
                        selectionArgs.add(jsonObjectc.getString("account_name"));
                    }
                    else
                    {
                        // Rows without account_name use the _sync_account keys. The query still
                        // filters on the account-name column.
                        CalendarAccountName = jsonObjectc.getString("_sync_account");
                        CalendarAccountType = jsonObjectc.getString("_sync_account_type");

                        builder.append(this.CalendarAccountName + "=?");
                        selectionArgs.add(jsonObjectc.getString("_sync_account"));
                    }

                    if (jsonObjectc.has("name"))
                    {
                        builder.append(" AND name=?");
                        selectionArgs.add(jsonObjectc.getString("name"));
                    }

                    Cursor cursor = contentResolver.query(Uri.parse(uri_cals), new String[]{CalendarContract.Calendars._ID}, builder.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null);

                    if (cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        calendar_id = cursor.getLong(0) + "";
                    }
                    else
                    {
                        try
                        {
                            values = FillCalendarContentValue(jsonObjectc, CalenderTableKey);

                            Uri builtUri = AppUtil.CalendarUriAsSyncAdapter(Uri.parse(uri_cals), CalendarAccountName, CalendarAccountType);

                            Uri uriResult = contentResolver.insert(builtUri, values);
                            calendar_id = String.valueOf(ContentUris.parseId(uriResult));
                        }
                        catch (Exception e)
                        {
                            // "-1" marks a failed insert. Such a calendar gets no CalendarsInfo
                            // entry, so its events are inserted without a calendar id.
                            calendar_id = "-1";
                            mG9Log.Log("ObjectSerializer : vImportCalendars : Exception =" + AppUtil.getErrorMessage(getClass(), e));
                        }

                    }
                    if (!calendar_id.equals("-1"))
                    {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(calendar_id);
                        list.add(CalendarAccountName);
                        list.add(CalendarAccountType);

                        // Keyed by the backup's _id, which later event rows reference through
                        // their calendar_id.
                        CalendarsInfo.put(jsonObjectc.getString("_id"), list);

                        mG9Log.Log("ObjectSerializer : vImportCalendars : CalendarsInfo : Key=" + jsonObjectc.getString("_id") + " : Value=" + list);
                    }

                    AppUtil.closeRes(cursor);
                }
                else if (CalenderTableKey.equals("events"))
                {
                    // Selection clauses are added from non-empty dtstart, dtend, title and
                    // eventLocation. The first clause has no leading AND, so the selection relies
                    // on dtstart being present.
                    StringBuilder builder = new StringBuilder();
                    ArrayList<String> list = new ArrayList<>();

                    if (jsonObjectc.has("dtstart") && !TextUtils.isEmpty(jsonObjectc.getString("dtstart")))
                    {
                        builder.append("dtstart=?");
                        list.add(jsonObjectc.getString("dtstart"));
                    }
                    if (jsonObjectc.has("dtend") && !TextUtils.isEmpty(jsonObjectc.getString("dtend")))
                    {
                        builder.append(" AND dtend=?");
                        list.add(jsonObjectc.getString("dtend"));
                    }
                    if (jsonObjectc.has("title") && !TextUtils.isEmpty(jsonObjectc.getString("title")))
                    {
                        builder.append(" AND title=?");
                        list.add(jsonObjectc.getString("title"));
                    }
                    if (jsonObjectc.has("eventLocation") && !TextUtils.isEmpty(jsonObjectc.getString("eventLocation")))
                    {
                        builder.append(" AND eventLocation=?");
                        list.add(jsonObjectc.getString("eventLocation"));
                    }

                    Cursor cursor = contentResolver.query(Uri.parse(uri_cals), new String[]{CalendarContract.Events._ID}, builder.toString(), list.toArray(new String[list.size()]), null);
                    try
                    {

                    // A matching event is deleted and then re-inserted, so restoring twice
                    // replaces the event instead of duplicating it. Only the first match is
                    // removed.
                    if (cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        String event_id = cursor.getLong(0) + "";

                        ArrayList<String> list0 = CalendarsInfo.get(jsonObjectc.optString("calendar_id"));

                        // The delete goes through the sync-adapter URI of the event's calendar
                        // account when that calendar was mapped, and through the plain events URI
                        // otherwise.
                        Uri builtUri = list0 != null ? AppUtil.CalendarUriAsSyncAdapter(Uri.parse(uri_cals), list0.get(1), list0.get(2)) : Uri.parse(uri_cals);

                        contentResolver.delete(builtUri, CalendarContract.Events._ID + " =" + event_id, null);
                    }
                    values.clear();

                    try
                    {
                        values = FillCalendarContentValue(jsonObjectc, CalenderTableKey);

                        Uri uriResult = contentResolver.insert(Uri.parse(uri_cals), values);
                        long resultID = ContentUris.parseId(uriResult);

                        // When the event's calendar is not in CalendarsInfo, list2 is null and get
                        // throws. The event is already inserted by then, but it gets no EventsInfo
                        // entry, so its reminders and attendees cannot link to it.
                        ArrayList<String> list2 = CalendarsInfo.get(jsonObjectc.get("calendar_id"));

                        ArrayList<String> list1 = new ArrayList<String>();
                        list1.add(String.valueOf(resultID));
                        list1.add(list2.get(1));
                        EventsInfo.put(jsonObjectc.getString("_id"), list1);
                    }
                    catch (Exception e)
                    {
                        mG9Log.Log("ObjectSerializer : vImportCalendars : Exception =" + AppUtil.getErrorMessage(getClass(), e));
                    }

                    }
                    finally
                    {
                        AppUtil.closeRes(cursor);
                    }
                }
                else if (CalenderTableKey.equals("attendees"))
                {
                    values.clear();
                    try
                    {
                        // Attendees whose email equals the account name stored for their event are
                        // not inserted. Unmapped events also count as a match, because the check
                        // returns true on any lookup failure.
                        if (!CheckIfAttendeeIsMyEmail(jsonObjectc.getString("event_id"), jsonObjectc.getString("attendeeEmail")))
                        {
                            values = FillCalendarContentValue(jsonObjectc, CalenderTableKey);

                            contentResolver.insert(Uri.parse(uri_cals), values);
                        }
                    }
                    catch (Exception e)
                    {
                        mG9Log.Log("ObjectSerializer::vImportCalendars:: " + AppUtil.getErrorMessage(getClass(), e));
                    }
                }
                else
                {
                    // Any other table, such as reminders, is inserted as filled. Table names that
                    // FillCalendarContentValue does not handle give empty ContentValues.
                    try
                    {
                        values.clear();
                        values = FillCalendarContentValue(jsonObjectc , CalenderTableKey);
                        contentResolver.insert(Uri.parse(uri_cals), values);
                    }
                    catch (Exception e)
                    {
                        mG9Log.Log("ObjectSerializer : vImportCalendars : Exception =" + AppUtil.getErrorMessage(getClass(), e));
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A parse error or provider failure outside the inner try blocks skips the remaining
            // rows of this array.
            mG9Log.Log("ObjectSerializer::vImportCalendars::" + AppUtil.getErrorMessage(getClass(), e));
        }

        restoreService.onImportFinished(Enumeration.FileType.Calendars);
    }

    /**
     * Copies CalendarContract column names into the fields used as ContentValues keys.
     */
    public void  ColumnsDependOnVersion()
    {
        CalendarDisplayName = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
        CalendarColor = CalendarContract.Calendars.CALENDAR_COLOR;
        CalendarAccessLevel = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
        CalendarTimezone = CalendarContract.Calendars.CALENDAR_TIME_ZONE;
        CalendarAccountName = CalendarContract.Calendars.ACCOUNT_NAME;
        CalendarAccountType = CalendarContract.Calendars.ACCOUNT_TYPE;
    }

    /**
     * Builds the ContentValues for one row of the named table. Numeric fields are read as strings
     * and parsed with Integer.valueOf or Long.valueOf. On any exception the error is logged and
     * the values built so far are returned, so a bad field drops every later field of that row.
     */
    public ContentValues FillCalendarContentValue(JSONObject jsonObject , String tableName)
    {
        ContentValues contentValuesAfter = new ContentValues();
        UserInfoUtil userInfoUtil = new UserInfoUtil(mContext) ;
        try
        {
            if (tableName.equals("calendars"))
            {
                // Two source layouts are supported: rows with account_name and calendar_* keys,
                // and rows with _sync_account and shorter keys.
                if (jsonObject.has("account_name"))
                {
                    if(jsonObject.getString("account_name").contains("jdoe")) {
                        Log.d("aksjj", "hi");
                    }
                    contentValuesAfter.put(CalendarAccountName, jsonObject.getString("account_name"));
                    if (jsonObject.has("account_type"))
                    {
                        contentValuesAfter.put(CalendarAccountType,
                                jsonObject.getString("account_type"));
                    }
                    if (jsonObject.has("calendar_displayName"))
                    {
                        contentValuesAfter.put(CalendarDisplayName,
                                jsonObject.getString("calendar_displayName"));
                        // The display name is also written to "name", but the name handling below
                        // overwrites it with the name key, or with an empty value when that key is
                        // absent.
                        contentValuesAfter.put("name",
                                jsonObject.getString("calendar_displayName"));

                    }
                    if (jsonObject.has("calendar_color"))
                    {
                        // Colors are stored as decimal integer strings, for example the values
                        // that convertIosToAndroidJson produces with Color.parseColor.
                        contentValuesAfter.put(CalendarColor,
                                Integer.valueOf(jsonObject.getString("calendar_color")));
                    }
                    if (jsonObject.has("calendar_access_level"))
                    {
                        contentValuesAfter.put(CalendarAccessLevel, Integer.valueOf(jsonObject.getString("calendar_access_level")));
                    }
                    if (jsonObject.has("calendar_timezone"))
                    {
                        contentValuesAfter.put(CalendarTimezone,
                                jsonObject.getString("calendar_timezone"));
                    }else
                    {
                        contentValuesAfter.put(CalendarTimezone,
                                "");
                    }
                    if (jsonObject.has("ownerAccount"))
                    {
                        contentValuesAfter.put(CalendarContract.Calendars.OWNER_ACCOUNT, jsonObject.getString("ownerAccount"));
                    }

                }
                else
                {
                    if (jsonObject.has("_sync_account"))
                    {
                        contentValuesAfter.put(CalendarAccountName,
                                jsonObject.getString("_sync_account"));
                    }
                    if (jsonObject.has("_sync_account_type"))
                    {
                        contentValuesAfter.put(CalendarAccountType,
                                jsonObject.getString("_sync_account_type"));
                    }
                    if (jsonObject.has("displayName"))
                    {
                        contentValuesAfter.put(CalendarDisplayName,
                                jsonObject.getString("displayName"));
                    }
                    if (jsonObject.has("color"))
                    {
                        contentValuesAfter.put(CalendarColor,
                                Integer.valueOf(jsonObject.getString("color")));
                    }
                    if (jsonObject.has("access_level"))
                    {
                        contentValuesAfter.put(CalendarAccessLevel, Integer.valueOf(jsonObject.getString("access_level")));
                    }
                    if (jsonObject.has("timezone"))
                    {
                        contentValuesAfter.put(CalendarTimezone,
                                jsonObject.getString("timezone"));
                    }else
                    {
                        contentValuesAfter.put(CalendarTimezone,
                                "");
                    }
                }
                if (jsonObject.has("sync_events"))
                {
                    contentValuesAfter.put("sync_events",
                            Integer.valueOf(jsonObject.getString("sync_events")));
                }else{
                    // Without sync_events the column receives an empty string rather than a
                    // number.
                    contentValuesAfter.put("sync_events","");
                }
                if (jsonObject.has("visible"))
                {
                    contentValuesAfter.put("visible",
                            Integer.valueOf(jsonObject.getString("visible")));
                }
                if (jsonObject.has("name"))
                {
                    contentValuesAfter.put("name",
                            jsonObject.getString("name"));
                }else{
                    contentValuesAfter.put("name","");
                }
                if (jsonObject.has("ownerAccount"))
                {
                    contentValuesAfter.put(CalendarContract.Calendars.OWNER_ACCOUNT, jsonObject.getString("ownerAccount"));
                }
                else
                {
                    // Without an ownerAccount key, the owner falls back to the user email held by
                    // UserInfoUtil.
                    contentValuesAfter.put(CalendarContract.Calendars.OWNER_ACCOUNT, userInfoUtil.getUsrEmail()) ;
                }
            }
            else if (tableName.equals("events"))
            {
                // The backup calendar_id is translated through CalendarsInfo to the new calendar
                // id. The title is written only when that mapping exists.
                if (jsonObject.has("calendar_id") && CalendarsInfo.get(jsonObject.getString("calendar_id")) != null && !CalendarsInfo.get(jsonObject.getString("calendar_id")).isEmpty())
                {
                    contentValuesAfter.put(CalendarContract.Events.CALENDAR_ID,
                            Long.valueOf(CalendarsInfo.get(jsonObject.getString("calendar_id")).get(0)));
                    if (jsonObject.has("title"))
                    {
                        contentValuesAfter.put(CalendarContract.Events.TITLE,
                                jsonObject.getString("title"));
                    }
                }
                if (jsonObject.has("description"))
                {
                    contentValuesAfter.put(CalendarContract.Events.DESCRIPTION,
                            jsonObject.getString("description"));
                }
                if (jsonObject.has("eventLocation"))
                {
                    contentValuesAfter.put(CalendarContract.Events.EVENT_LOCATION,
                            jsonObject.getString("eventLocation"));
                }
                if (jsonObject.has("eventTimezone"))
                {
                    contentValuesAfter.put(CalendarContract.Events.EVENT_TIMEZONE,
                            jsonObject.getString("eventTimezone"));
                }
                if (jsonObject.has("allDay"))
                {
                    contentValuesAfter.put(CalendarContract.Events.ALL_DAY,
                            Integer.valueOf(jsonObject.getString("allDay")));
                }
                if (jsonObject.has("dtstart"))
                {
                    contentValuesAfter.put(CalendarContract.Events.DTSTART,
                            Long.valueOf(jsonObject.getString("dtstart")));
                }
                // dtend is written only when it parses to a positive value, so "0" or an empty
                // string leaves the column unset.
                if (jsonObject.has("dtend") && !TextUtils.isEmpty(jsonObject.getString("dtend")) && Long.valueOf(jsonObject.getString("dtend")) > 0)
                {
                    contentValuesAfter.put(CalendarContract.Events.DTEND,
                            Long.valueOf(jsonObject.getString("dtend")));
                }
                if (jsonObject.has("duration"))
                {
                    contentValuesAfter.put(CalendarContract.Events.DURATION,
                            jsonObject.getString("duration"));
                }
                if (jsonObject.has("deleted"))
                {
                    contentValuesAfter.put(CalendarContract.Events.DELETED,
                            Integer.valueOf(jsonObject.getString("deleted")));
                }
                if (jsonObject.has("exdate") && jsonObject.getString("exdate").length() > 0)
                {
                    contentValuesAfter.put(CalendarContract.Events.EXDATE,
                            jsonObject.getString("exdate"));
                }
                if (jsonObject.has("exrule") && jsonObject.getString("exrule").length() > 0)
                {
                    contentValuesAfter.put(CalendarContract.Events.EXRULE,
                            jsonObject.getString("exrule"));
                }
                if (jsonObject.has("rdate") && jsonObject.getString("rdate").length() > 0)
                {
                    contentValuesAfter.put(CalendarContract.Events.RDATE,
                            jsonObject.getString("rdate"));
                }
                if (jsonObject.has("rrule") && jsonObject.getString("rrule").length() > 0)
                {
                    contentValuesAfter.put(CalendarContract.Events.RRULE,
                            jsonObject.getString("rrule"));
                }
                if (jsonObject.has("hasAlarm"))
                {
                    contentValuesAfter.put(CalendarContract.Events.HAS_ALARM,
                            Integer.valueOf(jsonObject.getString("hasAlarm")));
                }
                if (jsonObject.has("eventStatus"))
                {
                    contentValuesAfter.put(CalendarContract.Events.STATUS,
                            Integer.valueOf(jsonObject.getString("eventStatus")));
                }
                if (jsonObject.has("selfAttendeeStatus"))
                {
                    contentValuesAfter.put(CalendarContract.Events.SELF_ATTENDEE_STATUS,
                            Integer.valueOf(jsonObject.getString("selfAttendeeStatus")));
                }
                if (jsonObject.has("organizer"))
                {
                    contentValuesAfter.put(CalendarContract.Events.ORGANIZER,
                            jsonObject.getString("organizer"));
                }
                if (jsonObject.has("hasAttendeeData"))
                {
                    contentValuesAfter.put(CalendarContract.Events.HAS_ATTENDEE_DATA,
                            Integer.valueOf(jsonObject.getString("hasAttendeeData")));
                }
                // Access level and availability are written only as a pair; either one alone is
                // ignored.
                if (jsonObject.has("accessLevel") && jsonObject.has("availability"))
                {

                    contentValuesAfter.put(CalendarContract.Events.ACCESS_LEVEL,
                            jsonObject.getString("accessLevel"));
                    contentValuesAfter.put(CalendarContract.Events.AVAILABILITY,
                            jsonObject.getString("availability"));
                }

            }
            else if (tableName.equals("reminders"))
            {


                // The backup event_id is translated to the new event id through EventsInfo;
                // unmapped reminders get no event id.
                if (jsonObject.has("event_id") && EventsInfo.get(jsonObject.getString("event_id")) != null && !EventsInfo.get(jsonObject.getString("event_id")).isEmpty())
                {
                    contentValuesAfter.put(CalendarContract.Reminders.EVENT_ID,
                            Long.valueOf(EventsInfo.get(jsonObject.getString("event_id")).get(0)));
                }
                if (jsonObject.has("method"))
                {
                    contentValuesAfter.put(CalendarContract.Reminders.METHOD,
                            Integer.valueOf(jsonObject.getString("method")));
                }
                if (jsonObject.has("minutes"))
                {
                    contentValuesAfter.put(CalendarContract.Reminders.MINUTES,
                            Integer.valueOf(jsonObject.getString("minutes")));
                }

            }
            else if (tableName.equals("attendees"))
            {

                if (jsonObject.has("event_id") && EventsInfo.get(jsonObject.getString("event_id")) != null && !EventsInfo.get(jsonObject.getString("event_id")).isEmpty())
                {
                    contentValuesAfter.put(CalendarContract.Attendees.EVENT_ID,
                            Long.valueOf(EventsInfo.get(jsonObject.getString("event_id")).get(0)));
                }
                if (jsonObject.has("attendeeEmail"))
                {
                    contentValuesAfter.put(CalendarContract.Attendees.ATTENDEE_EMAIL,
                            jsonObject.getString("attendeeEmail"));
                }
                if (jsonObject.has("attendeeName"))
                {
                    contentValuesAfter.put(CalendarContract.Attendees.ATTENDEE_NAME,
                            jsonObject.getString("attendeeName"));
                }
                if (jsonObject.has("attendeeRelationship"))
                {
                    contentValuesAfter.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
                            Integer.valueOf(jsonObject.getString("attendeeRelationship")));
                }
                if (jsonObject.has("attendeeStatus"))
                {
                    contentValuesAfter.put(CalendarContract.Attendees.ATTENDEE_STATUS,
                            Integer.valueOf(jsonObject.getString("attendeeStatus")));
                }
                // Every restored attendee gets type 0, whatever the source row holds.
                contentValuesAfter.put(CalendarContract.Attendees.ATTENDEE_TYPE,
                        Integer.valueOf(0));
            }
        }
        catch (Exception e)
        {
            mG9Log.Log("ObjectSerializer : FillCalendarContentValue : " + AppUtil.getErrorMessage(getClass(), e));
        }
        return contentValuesAfter;
    }

    /**
     * Converts an object with calendars and events arrays into the flat row array that
     * vImportCalendars expects. Calendars come first, then events, then alarms, so ids are mapped
     * before they are referenced. On an exception the stack trace is printed and whatever text was
     * appended is returned; if that is not a valid array, the caller's outer catch ends the
     * import.
     */
    private String convertIosToAndroidJson(String calendarsJsonArray)
    {
        StringBuilder sb = new StringBuilder();

        try
        {
            GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            Gson gson = builder.create();

            JSONObject jsonObject = new JSONObject(calendarsJsonArray);
            ArrayList<CalendarObject> iosCalendarsList = gson.fromJson(jsonObject.getJSONArray("calendars").toString(), new TypeToken<List<CalendarObject>>() {}.getType());
            ArrayList<EventObject> iosEventsList = gson.fromJson(jsonObject.getJSONArray("events").toString(), new TypeToken<List<EventObject>>() {}.getType());
            ArrayList<AlarmObject> iosAlarmsList = new ArrayList<>();

            String accountEmail = getAccountEmail();

            for (int i = 0; i < iosCalendarsList.size(); i++)
            {
                CalendarObject calendarObject = iosCalendarsList.get(i);
                // The display name serves as the calendar's _id. Events below use their calendar
                // title as calendar_id, so linking needs those titles to match display names, and
                // two calendars with the same name share one CalendarsInfo key.
                calendarObject.set_id(calendarObject.getCalendar_displayName());
                calendarObject.setName(calendarObject.getCalendar_displayName());
                // Color.parseColor accepts forms such as #RRGGBB and throws
                // IllegalArgumentException on text it does not know. The resulting int is stored
                // as a decimal string.
                calendarObject.setCalendar_color("" + Color.parseColor(calendarObject.getCalendar_color()));
                calendarObject.setAccount_name(accountEmail);
                // Every converted calendar is owned by the first Google account email, which may
                // be null when no such account exists.
                calendarObject.setAccount_type("LOCAL");
                calendarObject.setOwnerAccount(accountEmail);

                iosCalendarsList.set(i, calendarObject);
            }

            for (int j = 0; j < iosEventsList.size(); j++)
            {
                EventObject eventObject = iosEventsList.get(j);

                eventObject.setCalendar_id(eventObject.getCalendarTitle());
                // The event _id is the start time in seconds, taken before the conversion below.
                // Two events starting at the same second share one EventsInfo key.
                eventObject.set_id(String.valueOf(eventObject.getDtstart()));

                // Seconds become milliseconds; for example 1700000000 becomes 1700000000000.
                eventObject.setDtstart((eventObject.getDtstart() * 1000));
                eventObject.setDtend((eventObject.getDtend() * 1000));

                eventObject.setHasAlarm(eventObject.isHasAlarmIos() ? "1" : "0");
                eventObject.setHasAttendeeData(eventObject.isHasAttendeesIos() ? "1" : "0");

                // All-day events get UTC as their timezone, availability "0", and start and end
                // snapped by prepareTimeForAllDayFormat.
                if (eventObject.getAllDayIos())
                {
                    eventObject.setAllDayAndroid("1");
                    eventObject.setEventTimezone("UTC");
                    eventObject.setAvailability("0");

                    eventObject.setDtstart(prepareTimeForAllDayFormat(eventObject.getDtstart()));
                    eventObject.setDtend(prepareTimeForAllDayFormat(eventObject.getDtend()));
                }
                else
                {
                    eventObject.setAllDayAndroid("0");
                }

                if (eventObject.getAlarms() != null)
                {
                    for (AlarmObject item : eventObject.getAlarms())
                    {
                        // The alarm points at the event's _id, which is the key vImportCalendars
                        // stores in EventsInfo for that event.
                        item.setEvent_id(eventObject.get_id());

                        // The magnitude is divided by 60 and rounded up, and the sign is inverted.
                        // For example, 900 becomes -15 and -900 becomes 15; 0 stays 0.
                        Boolean isNegative = item.getMinutes() > 0;
                        item.setMinutes((int) Math.ceil(Math.abs(item.getMinutes()) / 60d));
                        if (isNegative) item.setMinutes(item.getMinutes() * (-1));

                        iosAlarmsList.add(item);
                    }
                }

                iosEventsList.set(j, eventObject);
            }

            // Commas go only between items. For example, one calendar, one event and no alarms
            // give [c,e].
            sb.append("[");

            for (int i = 0; i < iosCalendarsList.size(); i++)
            {
                sb.append(gson.toJson(iosCalendarsList.get(i)));

                if (i == iosCalendarsList.size() - 1)
                {
                    if (iosEventsList.size() > 0) sb.append(",");
                }
                else
                {
                    sb.append(",");
                }
            }

            for (int i = 0; i < iosEventsList.size(); i++)
            {
                sb.append(gson.toJson(iosEventsList.get(i)));

                if (i == iosEventsList.size() - 1)
                {
                    if (iosAlarmsList.size() > 0) sb.append(",");
                }
                else
                {
                    sb.append(",");
                }
            }

            for (int i = 0; i < iosAlarmsList.size(); i++)
            {
                sb.append(gson.toJson(iosAlarmsList.get(i)));
                if (i != iosAlarmsList.size() - 1) sb.append(",");
            }

            sb.append("]");

            // Requests a collection after the temporary lists are no longer needed; the VM may
            // ignore it.
            System.gc();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Returns the name of the first device account that is an email address and has type
     * com.google, or null when none matches.
     */
    private String getAccountEmail()
    {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(mContext).getAccounts();
        for (Account account : accounts)
        {
            if (emailPattern.matcher(account.name).matches())
            {
                if (account.type.equals("com.google"))
                {
                    return account.name;
                }
            }
        }
        return null;
    }

    /**
     * Truncates the time to midnight UTC and adds one day. For example, 37800000 ms (10:30 UTC)
     * becomes 86400000, the next midnight.
     */
    private long prepareTimeForAllDayFormat(long dateInMilliseconds)
    {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        time.setTimeInMillis(dateInMilliseconds);
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.DAY_OF_MONTH, 1);
        return time.getTimeInMillis();
    }

    /**
     * Returns how many leading bytes end on a complete UTF-8 character. It steps back over at most
     * three continuation bytes (10xxxxxx) to the lead byte and reads the sequence length from it.
     * If fewer bytes than that length are present, it cuts before the lead byte. Example: a chunk
     * ending E2 82 needs three bytes but has two, so it returns the index of E2.
     */
    private int completeUtf8Length(byte[] bytes)
    {
        int i = bytes.length - 1;
        int back = 0;
        while (i >= 0 && back < 3 && (bytes[i] & 0xC0) == 0x80)
        {
            i--;
            back++;
        }
        // When every byte is a continuation byte there is no lead to judge by, so the whole array
        // counts as complete.
        if (i < 0) return bytes.length;
        int lead = bytes[i] & 0xFF;
        int needed = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
        return (bytes.length - i) < needed ? i : bytes.length;
    }

    /**
     * Returns false only when the event is mapped and its stored account name differs from the
     * attendee email. A match, a missing key or any other exception all give true, which makes the
     * caller skip the attendee.
     */
    private boolean CheckIfAttendeeIsMyEmail(String key, String attendeeEmail)
    {
        try
        {
            if (!EventsInfo.get(key).get(1).equals(attendeeEmail)) return false;
        }
        catch (Exception e)
        {
            mG9Log.Log("ObjectSerializer : CheckIfAttendeeIsMyEmail : " + AppUtil.getErrorMessage(getClass(), e));
        }

        return true;
    }

    /**
     * Writes the string bytes in the platform default charset to the file, appending or
     * overwriting. Only SMS, CALLLOG and CALENDARS open a stream; any other type leaves out null,
     * so write throws and the failure is rethrown as a RuntimeException.
     */
    public void serialize(String data, CursorToMessage.DataType dataType, boolean append)
    {
        OutputStream out = null;
        try
        {
            if (dataType == CursorToMessage.DataType.SMS)
            {
                out = new FileOutputStream(SMS_FILE_NAME, append);
            }
            else if (dataType == CursorToMessage.DataType.CALLLOG)
            {
                out = new FileOutputStream(LOG_FILE_NAME, append);
            }
            else if (dataType == CursorToMessage.DataType.CALENDARS)
            {
                out = new FileOutputStream(CALENDARS_FILE_NAME, append);
            }

            out.write(data.getBytes());
            out.close();
        }
        catch (Exception e)
        {
            // write failures are reported to the caller
            mG9Log.Log("ObjectSerializer :: serialize :: Exception when writing data :: " + e.getMessage());
            throw new RuntimeException(e);
        }
        finally
        {
            AppUtil.closeRes(out);
        }
    }
}
