/*
 * Backs up the device's raw contacts into a vCard file and restores contacts from such a file. One
 * raw-contacts cursor, filtered to drop the listed account types, is created lazily and shared by
 * getCount, export and the version fingerprint used by isChanged and saveContactsVersion. Export
 * and import both open the local sync table through DatabaseHelper and hand three compiled
 * statements to Contact. On export, the text Contact builds for each row is buffered and appended
 * to the file; on import, Contact reads each vCard from a reader and adds it. The ShouldStop flag,
 * set by cleanupAndClose, ends either loop at its next check.
 */
package vcard.io;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract.RawContacts;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.ExportedTypesRestoreListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.FileUtils.FileUtility;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsBackup {
    private static final String SYNCDATA_TABLE_NAME = "sync";
    private static final String PERSONID = "person";
    private static final String SYNCID = "syncid";
    /**
     * Each entry becomes a NOT like '%entry%' clause, so any account type that merely contains an
     * entry is excluded. The array is public and not final, so changes made before the cursor is
     * first queried change which rows are read.
     */
    public static String[] ExcludedAccounts = new String[]{
            "com.facebook.auth.login",
            "com.hotmail.Z7.eas",
            "com.whatsapp",
            "com.twitter.android.auth.login",
            "com.sonyericsson.facebook.account",
            "com.viber.voip.account",
            "com.skype.contacts.sync",
            "com.dropbox.android.account",
            "com.yahoo.mobile.client.share.sync",
            "com.voxer.account",
            "com.linkedin.android",
            "com.sgiggle.production.account",
            "org.mots.haxsync.account"
    };
    private Context mContext;
    private String mContactsFilePath;
    /**
     * Opens the sync table that maps person ids to sync ids; export and import each get their own
     * writable handle from it.
     */
    private DatabaseHelper mOpenHelper;
    // variable tells import/export thread to exit cleanly
    boolean ShouldStop;
    /**
     * Shared by getCount, getCurrentContactsVersion and export. Each of the latter two moves it to
     * the first row before reading, because the position left by an earlier caller carries over.
     */
    private Cursor cursorInstance;
    private DataStorage dataStorage;
    private G9Log mG9Log;
    /**
     * Only the field initializer sets this to zero, so it keeps counting across export calls on
     * the same instance, which also shifts the every-100 flush points.
     */
    private int mExportedContactsCount = 0;
    ContentResolver mContentResolver;

    /**
     * Constructs {@code ContactsBackup} with the given context.
     * <p/>
     * The generated contacts backup file path is taken from
     * {@code AppUtil.generateExportedTypeFileName}.
     * </p>
     *
     * @param mContext the context object
     */
    public ContactsBackup(Context mContext) {
        this.mContext = mContext;
        mOpenHelper = new DatabaseHelper(this.mContext);
        mG9Log = G9Log.getInstance(this.mContext, getClass());
        // The output path is fixed here, so export, getFilePath and the deletion in
        // cleanupAndClose all use this one path.
        mContactsFilePath = AppUtil.generateExportedTypeFileName(this.mContext, Enumeration.FileType.Contacts);
        mContentResolver = this.mContext.getContentResolver();
        ShouldStop = false;
        dataStorage = new DataStorage(mContext);
    }

    private Cursor getContactsCursor() {
        // Queries again only when there is no cursor yet or it has been closed, for example by
        // cleanupAndClose; otherwise the same cursor is returned with its current position.
        if (cursorInstance == null || cursorInstance.isClosed()) {
            cursorInstance = queryContacts();
        }
        return cursorInstance;
    }

    /**
     * Return the generated contacts backup file
     *
     * @return path of the generated file
     */
    public String getFilePath() {
        return mContactsFilePath;
    }

    public boolean isChanged() {
        // Returns false without querying when a backup already ran today, unless a manual run was
        // flagged.
        if (!shouldRun(mContext)) {
            return false;
        }
        final String lastVersions = dataStorage.readLastUploadedContactsVersions();
        final String currentContactsVersion = getCurrentContactsVersion();
        if (AppUtil.isNullOrEmpty(currentContactsVersion)) {
            return false;
        }
        // The fingerprint is every row's VERSION joined together. For example, versions 3 and 12
        // give "312"; editing the second contact so it becomes 13 gives "313", which differs, so
        // the result is true. An empty current string (no rows) always counts as unchanged.
        return !lastVersions.equals(currentContactsVersion);
    }

    /**
     * check the contacts backup interval, this checks whether a backup is needed
     *
     * @param context Application context
     * @return true is need to backup , false otherwise
     */
    private static boolean shouldRun(Context context) {
        String formattedCurrentDate = AppDateAndTimeUtil.formatDateOnly(System.currentTimeMillis());
        String formattedContactsBackupDate = AppDateAndTimeUtil.formatDateOnly(SharedPrefUtil.getLastContactBackupTime(context));
        // Only calendar dates are compared, so a backup at 23:59 and a check at 00:01 the next day
        // count as different days and the check passes. Within the same day, it passes only after
        // a manual run.
        return !formattedContactsBackupDate.equals(formattedCurrentDate) || BackupControlUtil.wasBackupRanManually(context);
    }

    /**
     * Returns the number of contacts about to be exported, excluding
     * contacts of the excluded account types.
     *
     * @return number of contacts
     */
    public int getCount() {
        // Uses the same filtered cursor as export, so this equals the total passed to
        // onExportProgress.
        return getContactsCursor().getCount();
    }

    enum Action {
        IDLE, IMPORT, EXPORT
    }

    /**
     * exports contacts to Vcard format file (intelli backup)
     *
     * @param typesListener listener notified of the export progress
     * @return info of the exported file, or null if the export was stopped
     */
    public FileInfo export(ExportedTypesListener typesListener) {
        // The file must start empty, because every later write opens it in append mode.
        createContactsFile();

        // Open database for read/write
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        SQLiteStatement selectStatement = database.compileStatement("SELECT syncid FROM " + SYNCDATA_TABLE_NAME + " WHERE " + PERSONID + "=?");
        SQLiteStatement selectContactIdStatement = database.compileStatement("SELECT " + PERSONID + " FROM " + SYNCDATA_TABLE_NAME + " WHERE " + SYNCID + "=?");
        // This is a plain INSERT, unlike the INSERT OR REPLACE used on import.
        SQLiteStatement insertStatement = database.compileStatement("INSERT INTO  " + SYNCDATA_TABLE_NAME + " (" + PERSONID + "," + SYNCID + ") VALUES (?,?)");
        Contact contact = new Contact(mContext, selectStatement, selectContactIdStatement, insertStatement);

        mG9Log.Log("vExportContact:: Start Exporting Contacts");

        Cursor Contactscursor = getContactsCursor();
        Contactscursor.moveToFirst();

        StringBuilder mVcards = new StringBuilder();
        FileOutputStream mFileOutputStream = null;
        try {
            // Each pass handles one raw-contact row. A null vCard adds nothing and does not raise
            // the count.
            do {
                if (ShouldStop) {
                    break;
                }
                try {
                    StringBuilder vcardData = contact.populate(Contactscursor, mContentResolver);
                    if (vcardData != null) {
                        mVcards.append(vcardData);
                        mExportedContactsCount += 1;
                    }
                    if (typesListener != null) {
                        // The count covers only non-null vCards and is measured against all rows.
                        // If rows are skipped, the final count stays below the total.
                        typesListener.onExportProgress(Enumeration.FileType.Contacts, mExportedContactsCount, Contactscursor.getCount());
                    }
                    // The size is measured in encoded bytes of the default charset, not in
                    // characters.
                    int vcardBufferSize = mVcards.toString().getBytes().length;
                    // flush to file every 1 MB of data or every 100 contacts
                    if (vcardBufferSize >= 1048576 || mExportedContactsCount % 100 == 0) {
                        if (vcardBufferSize >= 1048576 || mExportedContactsCount % 100 == 0) {
                            mG9Log.Log("vExportContact:: Vcard Added");
                            // Each flush opens the file in append mode and closes it afterwards,
                            // so no stream stays open between flushes.
                            mFileOutputStream = new FileOutputStream(mContactsFilePath, true);
                            mFileOutputStream.write(mVcards.toString().getBytes());
                            mG9Log.Log("vExportContact:: Writing Vcard to File");
                            mVcards.setLength(0);
                            mG9Log.Log("vExportContact:: Contact No.(" + String.valueOf(mExportedContactsCount) + ") has been Exported");
                        }
                        AppUtil.closeRes(mFileOutputStream);
                    }
                } catch (Exception ex) {
                    if (mFileOutputStream == null) {
                        mG9Log.Log("vExportContact:: Exception error:(mFileOutputStream) object is Null ");
                    }
                    StackTraceElement[] stackElements = ex.getStackTrace();
                    mG9Log.Log("vExportContact:: Exception error:" + stackElements[0].toString());
                    mG9Log.Log("vExportContact:: Exception error:" + ex);
                    AppUtil.closeRes(mFileOutputStream);
                }
            } while (!ShouldStop && Contactscursor.moveToNext());
            database.close();
            // Writes what is left below the flush thresholds. With 237 contacts, for example,
            // flushes happen at 100 and 200, and the last 37 are written here.
            if (mVcards.toString().getBytes().length > 0) {
                mG9Log.Log("vExportContact:: Vcard Added");
                mFileOutputStream = new FileOutputStream(mContactsFilePath, true);
                mFileOutputStream.write(mVcards.toString().getBytes());
                mG9Log.Log("vExportContact:: Writing Vcard to File");
                mVcards.setLength(0);
                AppUtil.closeRes(mFileOutputStream);
            }
            mG9Log.Log("vExportContact:: End");
        } catch (Exception ex) {
            mG9Log.Log("vExportContact : Exception : " + AppUtil.getErrorMessage(getClass(), ex));
            handleContactsExportDeletion();
        }

        mG9Log.Log("vExportContact:: End");
        if (typesListener != null) {
            File contactsFile = new File(mContactsFilePath);
            // Called even after a stop or a failure. Once the file has been deleted, File.length
            // gives 0.
            typesListener.onExportFinished(Enumeration.FileType.Contacts, contactsFile.length());
        }
        if (ShouldStop) {
            // A stopped export returns null instead of file info.
            return null;
        }
        return FileUtility.generateFileInfoFromPath(mContext, mContactsFilePath, Enumeration.FileType.Contacts, false);
    }

    public void startImporting(ExportedTypesRestoreListener typesListener, String contactsPath) {

        // Both readers read the same file. The first only counts vCards for the progress total,
        // and the second feeds the parser.
        BufferedReader testBuffer = null;
        BufferedReader buffer = null;
        try {
            mG9Log.Log("vImportContact:: Start");
            testBuffer = new BufferedReader(new FileReader(contactsPath));
            buffer = new BufferedReader(new FileReader(contactsPath));
            int totalVcardCount = 0;
            String testString;
            try {
                Boolean morelines = true;
                // A line counts only when the whole line is BEGIN:VCARD, in any letter case.
                // Leading or trailing spaces stop it from matching.
                Pattern p = Pattern.compile("BEGIN:VCARD", Pattern.CASE_INSENSITIVE);
                while (morelines) {
                    testString = testBuffer.readLine();
                    if (testString != null) {

                        Matcher m = p.matcher(testString);

                        if (m.matches()) {
                            totalVcardCount++;
                        }
                    } else {
                        morelines = false;
                    }
                }
            } catch (IOException e) {
                // stop counting on a read error
            }
            mG9Log.Log("vImportContact:: Total Contacts to Import:" + String.valueOf(totalVcardCount));
            // Import the exported contacts file
            // Open database for read/write
            SQLiteDatabase database = mOpenHelper.getWritableDatabase();
            SQLiteStatement selectStatement = database.compileStatement("SELECT syncid FROM " + SYNCDATA_TABLE_NAME + " WHERE " + PERSONID + "=?");
            SQLiteStatement selectPersonStatement = database.compileStatement("SELECT " + PERSONID + " FROM " + SYNCDATA_TABLE_NAME + " WHERE " + SYNCID + "=?");
            // OR REPLACE lets a restored mapping overwrite an existing row that has the same
            // person or sync id, since both columns are unique, instead of failing.
            SQLiteStatement insertStatement = database.compileStatement("INSERT OR REPLACE INTO  " + SYNCDATA_TABLE_NAME + " (" + PERSONID + "," + SYNCID + ") VALUES (?,?)");
            Contact contact = new Contact(mContext, selectStatement, selectPersonStatement, insertStatement);
            mG9Log.Log("vImportContact:: Start Importing Contacts ");
            long LastImportedVcount = 0;
            int importedVcount = 0;
            do {
                try {
                    // The loop keeps going while parseVCard returns a positive value. If
                    // parseVCard throws, the loop ends without adding a contact.
                    LastImportedVcount = contact.parseVCard(buffer);
                } catch (Exception ex) {
                    LastImportedVcount = -1;
                    StackTraceElement[] stackElements = ex.getStackTrace();
                    mG9Log.Log("vImportContact:: Exception error:" + stackElements[0].toString());
                    mG9Log.Log("vImportContact:: Exception error:" + ex);
                }
                try {
                    // A result of zero still adds the contact but then ends the loop. The -1 set
                    // on an exception adds nothing.
                    if (LastImportedVcount >= 0) {
                        contact.addContact(mContext, 0, false);
                        importedVcount += 1;
                    }
                    mG9Log.Log("vImportContact::Contact Number (" + String.valueOf(importedVcount) + ") has been Imported");
                    if (typesListener != null) {
                        // Progress is reported as the imported count, out of the counted
                        // vCards.
                        typesListener.onImportProgress(Enumeration.FileType.Contacts, importedVcount, totalVcardCount);
                    }
                } catch (Exception ex) {
                    StackTraceElement[] stackElements = ex.getStackTrace();
                    mG9Log.Log("vImportContact:: Exception error:" + stackElements[0].toString());
                    mG9Log.Log("vImportContact:: Exception error:" + ex);
                }
            } while ((LastImportedVcount > 0) && (!ShouldStop));
            database.close();

        } catch (Exception ex) {
            StackTraceElement[] stackElements = ex.getStackTrace();
            mG9Log.Log("vImportContact:: Exception error:" + stackElements[0].toString());
            mG9Log.Log("vImportContact:: Exception error:" + ex);
        } finally {
            AppUtil.closeRes(testBuffer);
            AppUtil.closeRes(buffer);
        }
        if (typesListener != null) {
            typesListener.onImportFinished(Enumeration.FileType.Contacts);
        }
        mG9Log.Log("vImportContact:: End");
    }

    private void handleContactsExportDeletion() {
        File contactsExportFile = new File(mContactsFilePath);
        // The result of delete is ignored, so a missing file is not an error.
        contactsExportFile.delete();
    }

    /**
     * Creates the backup file, or empties it if it already exists
     */
    private void createContactsFile() {
        File contactsFile;
        try {
            mG9Log.Log("vExportContact::vCreateFile:: Creating File");

            contactsFile = new File(mContactsFilePath);
            if (contactsFile.exists()) {
                // An existing file is truncated by opening it without append and writing zero
                // bytes.
                FileOutputStream truncatingStream = new FileOutputStream(mContactsFilePath, false);
                truncatingStream.write(("").getBytes());
                AppUtil.closeRes(truncatingStream);
            } else {
                File parent = new File(contactsFile.getParent());

                if (!parent.exists()) {
                    // Missing parent directories must exist first, because createNewFile throws an
                    // IOException without them.
                    parent.mkdirs();
                }

                contactsFile.createNewFile();
            }
            mG9Log.Log("vExportContact::vCreateFile:: File Created");
        } catch (IOException ex) {
            StackTraceElement[] stackElements = ex.getStackTrace();
            mG9Log.Log("vExportContact::vCreateFile:: Exception error:" + stackElements[0].toString());
            mG9Log.Log("vExportContact::vCreateFile:: Exception error:" + ex);
        }
    }

    private Cursor queryContacts() {
        // No sort order is given, so the version fingerprint follows the provider's row order.
        String contactProjection[] = new String[]{RawContacts.CONTACT_ID, RawContacts.ACCOUNT_TYPE, RawContacts.VERSION, RawContacts.ACCOUNT_NAME, RawContacts._ID};
        return mContentResolver.query(RawContacts.CONTENT_URI, contactProjection, generateContactsQuery(), null, null);
    }

    private String generateContactsQuery() {
        final StringBuilder contactsQueryBuilder = new StringBuilder();
        // Keeps a row whose account type avoids every excluded entry, is NULL, or is empty. The
        // NULL test is needed because NOT like on NULL yields NULL, which the filter treats as
        // false, so local contacts with no account would otherwise be dropped.
        contactsQueryBuilder
                .append(generateNOTLikeQueryPart())
                .append(" OR ")
                .append(RawContacts.ACCOUNT_TYPE)
                .append(" IS NULL OR ")
                .append(RawContacts.ACCOUNT_TYPE).append(" = ''");
        return contactsQueryBuilder.toString();
    }

    private String generateNOTLikeQueryPart() {
        final StringBuilder stringBuilder = new StringBuilder();
        // Adds one clause per entry, joined with AND, and leaves the trailing AND off the last.
        // With two entries a and b, this gives " account_type NOT like '%a%' AND account_type NOT
        // like '%b%'".
        for (int i = 0; i < ExcludedAccounts.length; i++) {
            if (i == ExcludedAccounts.length - 1) {
                stringBuilder
                        .append(" ")
                        .append(RawContacts.ACCOUNT_TYPE)
                        .append(" NOT like '%")
                        .append(ExcludedAccounts[i])
                        .append("%'");
            } else {
                stringBuilder
                        .append(" ")
                        .append(RawContacts.ACCOUNT_TYPE)
                        .append(" NOT like '%")
                        .append(ExcludedAccounts[i])
                        .append("%' AND");
            }
        }
        return stringBuilder.toString();
    }

    private String getCurrentContactsVersion() {
        final StringBuilder stringBuilder = new StringBuilder();
        final Cursor contactsCursor = getContactsCursor();
        if (contactsCursor != null && contactsCursor.getCount() > 0) {
            contactsCursor.moveToFirst();
            // The loop also stops as soon as BackupService.isServiceRunning() returns false, which
            // leaves a shorter string. The values are joined without separators.
            for (int i = 0; i < contactsCursor.getCount() && BackupService.isServiceRunning(); i++) {
                stringBuilder.append(contactsCursor.getString(contactsCursor.getColumnIndex(RawContacts.VERSION)));
                contactsCursor.moveToNext();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Saves the current contacts versions as the last uploaded ones and
     * records the time of this contacts backup
     *
     * @see DataStorage#readLastUploadedContactsVersions()
     */
    public void saveContactsVersion() {
        // Stores the fingerprint together with the current time. For the rest of the day,
        // isChanged then returns false unless a manual run is flagged.
        dataStorage.writeLastUploadedContactsVersions(getCurrentContactsVersion());
        SharedPrefUtil.setLastContactBackupTime(mContext, System.currentTimeMillis());
    }

    /**
     * Stop the backup progress, close the cursor and delete the export file
     */
    public void cleanupAndClose() {
        // Setting the flag first lets a running export or import loop exit at its next check.
        // Closing the cursor makes the next getContactsCursor call query again.
        ShouldStop = true;
        if (cursorInstance != null && cursorInstance.isClosed() == false) {
            cursorInstance.close();
        }
        handleContactsExportDeletion();
    }
}
