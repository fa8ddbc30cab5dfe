/*
 * Stands in for the phone's contacts, messages, call log and calendar providers in Robolectric
 * tests. install builds one provider per SCHEMA row, and each provider keeps its own in-memory
 * SQLite database. The provider serves query, insert, update and delete by turning a URI into a
 * table name and an optional _id condition. The static helpers write rows through a
 * ContentResolver, so every write passes through these providers. perform turns a runner action
 * string into one of those helpers, and list and rows read everything back as one summary line per
 * kind of data.
 */
package com.obrono.intelli.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The phone's own data, which Robolectric has no providers for: contacts (com.android.contacts),
 * messages (sms, mms-sms), the call log (call_log) and calendars (com.android.calendar), each an
 * SQLite database with the tables and columns that the app's queries and inserts name. A URI's first
 * path segment is the table (content://sms has the one table), a numeric second segment the row.
 * {@link #install} registers them (the runner at its start; tests may too); the static helpers put
 * and list rows as the phone's own apps would.
 */
public class PhoneData extends ContentProvider {

    /**
     * Built in the static block below, which sits above SCHEMA, so the block runs first; if SCHEMA
     * came before the block, it would read null here.
     */
    private static final String DATA_COLUMNS;

    static {
        // The four fixed columns, then data1 to data14 as TEXT and data15 as the only BLOB: 19
        // columns in all, with _id added by onCreate.
        StringBuilder data = new StringBuilder("raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
        for (int i = 1; i <= 14; i++) data.append(", data").append(i).append(" TEXT");
        DATA_COLUMNS = data.append(", data15 BLOB").toString();
    }

    /** authority, then table and its columns (each table also has _id) */
    private static final String[][] SCHEMA = {
            {ContactsContract.AUTHORITY,
                    "raw_contacts", "contact_id INTEGER, account_type TEXT, account_name TEXT, version INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0",
                    "data", DATA_COLUMNS},
            {"sms", "sms", "thread_id INTEGER, address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                    + " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER DEFAULT 1, subject TEXT, body TEXT, service_center TEXT, protocol INTEGER"},
            {"mms-sms", "conversations", "date INTEGER, message_count INTEGER, snippet TEXT"},
            {CallLog.AUTHORITY, "calls", "number TEXT, type INTEGER, date INTEGER, duration INTEGER DEFAULT 0, name TEXT, new INTEGER DEFAULT 1"},
            {CalendarContract.AUTHORITY,
                    "calendars", "account_name TEXT, account_type TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER,"
                    + " calendar_timezone TEXT, ownerAccount TEXT, name TEXT, visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 1",
                    "events", "calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT, eventTimezone TEXT, allDay INTEGER DEFAULT 0,"
                    + " dtstart INTEGER, dtend INTEGER, duration TEXT, deleted INTEGER DEFAULT 0, exdate TEXT, exrule TEXT, rdate TEXT, rrule TEXT,"
                    + " hasAlarm INTEGER DEFAULT 0, eventStatus INTEGER, selfAttendeeStatus INTEGER DEFAULT 0, organizer TEXT,"
                    + " hasAttendeeData INTEGER DEFAULT 0, accessLevel INTEGER DEFAULT 0, availability INTEGER DEFAULT 0",
                    "reminders", "event_id INTEGER, method INTEGER DEFAULT 0, minutes INTEGER DEFAULT -1",
                    "attendees", "event_id INTEGER, attendeeEmail TEXT, attendeeName TEXT, attendeeRelationship INTEGER DEFAULT 0, attendeeStatus INTEGER DEFAULT 0"},
    };

    /**
     * One SCHEMA row: index 0 is the authority, followed by pairs of table name and column
     * definitions.
     */
    private final String[] tables;
    /**
     * Set in onCreate; each provider owns its database, so tables of different authorities never
     * share one.
     */
    private SQLiteDatabase db;

    /**
     * Private, so instances come only from install.
     */
    private PhoneData(String[] tables) {
        this.tables = tables;
    }

    /** Registers the four providers with the phone's content resolver. */
    public static void install(Context context) {
        // Each SCHEMA row becomes its own provider, registered under the authority at index 0.
        for (String[] schema : SCHEMA) {
            PhoneData provider = new PhoneData(schema);
            ProviderInfo info = new ProviderInfo();
            info.authority = schema[0];
            // attachInfo stores the context and calls onCreate, so the database exists before the
            // provider is registered, and getContext works in insert.
            provider.attachInfo(context, info);
            // After this, resolver calls for this authority reach this instance.
            ShadowContentResolver.registerProviderInternal(schema[0], provider);
        }
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so its rows last only as long as this provider.
        db = SQLiteDatabase.create(null);
        // Steps over the name and column pairs; for the calendar row, i takes 1, 3, 5 and 7
        // (calendars, events, reminders, attendees).
        for (int i = 1; i < tables.length; i += 2) {
            // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, so ids start at 1 and
            // only grow.
            db.execSQL("CREATE TABLE " + tables[i] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + tables[i + 1] + ")");
        }
        return true;
    }

    private String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? tables[1] : segments.get(0);
    }

    /**
     * For a numeric second segment, adds an _id condition: calls/12 with "type=?" becomes "_id=12
     * AND (type=?)", and with a null or empty selection becomes "_id=12".
     */
    private static String selection(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        // A missing or non-numeric second segment leaves the caller's selection as it is.
        if (segments.size() < 2 || !segments.get(1).matches("\\d+")) return selection;
        String id = "_id=" + segments.get(1);
        // The parentheses keep an OR in the caller's selection inside the id restriction.
        return selection == null || selection.isEmpty() ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Projection and sort order go to SQLite unchanged; a null projection returns every
        // column.
        return db.query(table(uri), projection, selection(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("sms") && !values.containsKey("thread_id")) {
            // one conversation per address, as the messaging provider keeps it
            long thread = android.database.DatabaseUtils.longForQuery(db,
                    "SELECT COALESCE((SELECT thread_id FROM sms WHERE address=?), (SELECT COALESCE(MAX(thread_id), 0) + 1 FROM sms))",
                    new String[]{String.valueOf(values.getAsString("address"))});
            // Reuses the thread of an earlier message from the same address, or else takes one
            // more than the highest thread, starting at 1 when the table is empty: the first
            // address gets 1, a second address 2, and a repeat of the first 1 again.
            values.put("thread_id", thread);
        }
        // SQLiteDatabase.insert returns -1 when the row can't be written, and that value then
        // becomes the id of the returned URI.
        long id = db.insert(table, null, values);
        // Makes each raw contact its own contact, with contact_id equal to its own _id.
        if (table.equals("raw_contacts")) db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=?", new Object[]{id});
        // Lets observers registered with the resolver for this URI see the insert; update and
        // delete send no notification.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The same _id narrowing applies as in query, and the result is the number of rows
        // changed.
        return db.update(table(uri), values, selection(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri), where = selection(uri, selection);
        if (table.equals("raw_contacts")) {
            // a contact's data goes with it
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where) + ")", args);
        }
        // The data delete above has to come first: once these raw_contacts rows are gone, its
        // subquery would match nothing. The same args serve both statements because both use the
        // same where text. The count returned covers raw_contacts rows only.
        return db.delete(table, where, args);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports a null MIME type.
        return null;
    }

    // ---- what the phone's own apps put there ----

    /** A contact of the phone (no account), with a mobile number and an optional e-mail address. */
    public static void contact(ContentResolver resolver, String name, String phone, String email) {
        ContentValues v = new ContentValues();
        // A null account type marks a contact kept on the phone itself, with no account.
        v.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, v));
        // Splits at the first space only: "Ann Lee Smith" gives the given name Ann and the family
        // name "Lee Smith", while "Ann" alone gives a null family name.
        String[] names = name.split(" ", 2);
        resolver.insert(ContactsContract.Data.CONTENT_URI, data(raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name,
                StructuredName.GIVEN_NAME, names[0], StructuredName.FAMILY_NAME, names.length > 1 ? names[1] : null));
        // The type constant goes in as its decimal string, matching the TEXT data columns.
        resolver.insert(ContactsContract.Data.CONTENT_URI, data(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone,
                Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE)));
        // An e-mail row is written only when an address is given.
        if (email != null) {
            resolver.insert(ContactsContract.Data.CONTENT_URI, data(raw, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email,
                    Email.TYPE, String.valueOf(Email.TYPE_HOME)));
        }
    }

    /**
     * Takes column and value in pairs: ("display name column", name, "given name column", first)
     * puts two columns. An odd count fails with an index error at i + 1, and a null value is
     * stored as NULL.
     */
    private static ContentValues data(long raw, String mimeType, String... columnsAndValues) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, mimeType);
        for (int i = 0; i < columnsAndValues.length; i += 2) v.put(columnsAndValues[i], columnsAndValues[i + 1]);
        return v;
    }

    /** A received text message, read. */
    public static void sms(ContentResolver resolver, String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        // Leaves thread_id out, so insert assigns the per-address thread.
        v.put("type", 1);
        v.put("date", date);
        v.put("read", 1);
        // The empty path makes table() pick the sms table.
        resolver.insert(Uri.parse("content://sms"), v);
    }

    /** A call of that type (CallLog.Calls.INCOMING_TYPE, ...), a minute long unless missed. */
    public static void call(ContentResolver resolver, String number, int type, long date) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        // Duration is in seconds, as in CallLog: 60 for every type except MISSED_TYPE, which gets
        // 0.
        v.put(CallLog.Calls.DURATION, type == CallLog.Calls.MISSED_TYPE ? 0 : 60);
        // Overrides the table default of 1, so the call doesn't count as new.
        v.put(CallLog.Calls.NEW, 0);
        resolver.insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** An hour's event in the phone's own calendar (made with the first event). */
    public static void event(ContentResolver resolver, String title, long start) {
        long calendar;
        try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            // -1 means no calendar exists yet; real ids start at 1, so it never matches a row.
            calendar = c.moveToFirst() ? c.getLong(0) : -1;
        }
        // The first event creates a local calendar owned by the phone, in the default time zone;
        // later events reuse the first calendar the query returns.
        if (calendar < 0) {
            ContentValues v = new ContentValues();
            v.put(CalendarContract.Calendars.ACCOUNT_NAME, "Phone");
            v.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            v.put(CalendarContract.Calendars.NAME, "Phone");
            v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Phone");
            v.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            v.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
            calendar = ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, v));
        }
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendar);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, start);
        // 3,600,000 ms is one hour.
        v.put(CalendarContract.Events.DTEND, start + 3_600_000L);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        resolver.insert(CalendarContract.Events.CONTENT_URI, v);
    }

    /**
     * The runner's actions on the phone's data: contact NAME PHONE [EMAIL], sms ADDRESS TEXT,
     * call NUMBER incoming|outgoing|missed|rejected, event TITLE yyyy-MM-dd, phonedata (lists it all),
     * remove [contacts|sms|calls|events].
     */
    static void perform(ContentResolver resolver, String action, String arg) throws Exception {
        // An empty arg gives one empty word, so last is 0.
        String[] words = arg.split("\\s+");
        int last = words.length - 1;
        switch (action) {
            case "contact": {
                // A last word with @ is the e-mail, the word before it the phone, and all earlier
                // words the name: with the words Ann, Lee, 555 and an e-mail word, phone is 2 and
                // the name is "Ann Lee".
                boolean email = words[last].contains("@");
                int phone = email ? last - 1 : last;
                contact(resolver, String.join(" ", java.util.Arrays.copyOfRange(words, 0, phone)), words[phone], email ? words[last] : null);
                break;
            }
            case "sms":
                // Takes the body from the raw arg after the first word, so its inner spacing stays
                // as typed: "555 see  you" gives "see  you".
                sms(resolver, words[0], arg.substring(words[0].length()).trim(), System.currentTimeMillis());
                break;
            case "call":
                // The empty string at index 0 lines the words up with CallLog types 1 to 5
                // (incoming to rejected); an unknown word gives -1. Only the first and last words
                // are read.
                call(resolver, words[0], java.util.Arrays.asList("", "incoming", "outgoing", "missed", "voicemail", "rejected")
                        .indexOf(words[last]), System.currentTimeMillis());
                break;
            case "event":
                // DAY parses midnight in the default time zone, and adding 10 hours starts the
                // event at 10:00; every word except the last forms the title.
                event(resolver, String.join(" ", java.util.Arrays.copyOfRange(words, 0, last)), DAY.parse(words[last]).getTime() + 10 * 3_600_000L);
                break;
            case "remove":
                // Gets the whole raw arg, so an empty one removes everything.
                remove(resolver, arg);
                break;
        }
        // Handled outside the switch; an action matching neither the switch nor this test does
        // nothing.
        if (action.equals("phonedata")) for (String line : list(resolver)) System.out.println("   (phone " + line + ")");
    }

    /**
     * Both formatters are shared static instances and use the default time zone.
     */
    private static final java.text.SimpleDateFormat DAY = new java.text.SimpleDateFormat("yyyy-MM-dd");
    private static final java.text.SimpleDateFormat TIME = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");

    /** What the phone's contacts, messages, call log and calendar apps show, one line each. */
    public static List<String> list(ContentResolver resolver) {
        List<String> contacts = new ArrayList<>();
        // In _id order, each raw contact becomes the data1 values of its data rows joined by ", ",
        // such as the name, the number and then the e-mail.
        try (Cursor raw = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, null, null, "_id ASC")) {
            while (raw.moveToNext()) contacts.add(rows(resolver, ContactsContract.Data.CONTENT_URI, "raw_contact_id=" + raw.getLong(0), ", ", "data1"));
        }
        List<String> lines = new ArrayList<>();
        // Gives "none" when there are no raw contacts.
        lines.add("contacts: " + (contacts.isEmpty() ? "none" : String.join("; ", contacts)));
        lines.add("messages: " + rows(resolver, Uri.parse("content://sms"), null, "; ", "address", "body", "date"));
        lines.add("calls: " + rows(resolver, CallLog.Calls.CONTENT_URI, null, "; ", "number", "type", "duration", "date"));
        lines.add("events: " + rows(resolver, CalendarContract.Events.CONTENT_URI, null, "; ", "title", "dtstart"));
        return lines;
    }

    /**
     * Uses columns as the projection, so cursor index i matches columns[i]. Only date and dtstart
     * are read as milliseconds and formatted with TIME; every other column is read as a string.
     * Values join with spaces, rows join with the separator, and no rows gives "none".
     */
    private static String rows(ContentResolver resolver, Uri uri, String selection, String separator, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(uri, columns, selection, null, "_id ASC")) {
            while (c.moveToNext()) {
                List<String> values = new ArrayList<>();
                for (int i = 0; i < columns.length; i++) {
                    values.add(columns[i].equals("date") || columns[i].equals("dtstart")
                            ? TIME.format(new java.util.Date(c.getLong(i))) : c.getString(i));
                }
                rows.add(String.join(" ", values));
            }
        }
        return rows.isEmpty() ? "none" : String.join(separator, rows);
    }

    /** Removes the contacts, messages, calls or events (all when none is named) from the phone. */
    public static void remove(ContentResolver resolver, String what) {
        // An empty what clears all four kinds, and an unrecognised word clears nothing. Removing
        // contacts goes through delete, which also clears their data rows; removing events leaves
        // calendars, reminders and attendees in place.
        if (what.isEmpty() || what.equals("contacts")) resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        if (what.isEmpty() || what.equals("sms")) resolver.delete(Uri.parse("content://sms"), null, null);
        if (what.isEmpty() || what.equals("calls")) resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
        if (what.isEmpty() || what.equals("events")) resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
    }
}
