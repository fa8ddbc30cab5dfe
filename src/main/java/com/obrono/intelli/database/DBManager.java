/*
 * Android's SQLiteOpenHelper backs a single shared instance, which opens the database lazily
 * through db() and keeps it open until closeDBConnection. Each write method locks the instance;
 * the favourite update methods get that lock through updateFavorite. Reads are not locked and run
 * through small cursor helpers that log failures and return 0, an empty or partial list, or null.
 * Enums are stored as ordinals, so reordering an enum's constants changes what existing rows mean.
 * Whole objects go in as Java-serialized blobs, and a row whose blob will not read back is
 * skipped. Table creation is idempotent and re-run on every writable open.
 */
package com.obrono.intelli.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.DownloadStatus;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.utils.BaseUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store, one file (DATABASE_NAME) holding every table. The same file is uploaded
 * to the server after each backup and restored onto a replacing device (DataStorage.getDBPath,
 * closeDBConnection). One instance per process; closeDBConnection drops it so the next
 * getInstance opens the file again, e.g. after it was replaced.
 * Tables:
 * - pending_uploads: files found by the scanner and not uploaded yet, with their chunk offset;
 * - uploaded_files: files uploaded, with the upload time and the backup run they belong to;
 * - restored_files: files written by a restore or download, with the result;
 * - pending_restore / pending_downloads: the objects of a restore or download job still to do;
 * - favorites: favourite files kept offline, with their disk paths and download state;
 * - discover_cache: discover listings per sort order;
 * - file_extras: local extras of a server file (the rotation).
 * Restore, download, favourite and cached discover objects are kept whole as serialized blobs
 * next to the columns the queries use.
 */
public class DBManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "zoolzInteli.db";
    /**
     * onUpgrade only re-runs onCreate, which adds missing tables; raising this number does not
     * change the columns of existing tables.
     */
    private static final int DATABASE_VERSION = 1;

    // pending_uploads and uploaded_files share these columns
    private static final String TABLE_PENDING_UPLOADS = "pending_uploads";
    private static final String TABLE_UPLOADED_FILES = "uploaded_files";
    /**
     * Primary key of both file tables, so each server path has at most one pending and one
     * uploaded row; inserts replace on conflict.
     */
    private static final String COL_SERVER_PATH_BASE64 = "server_path_base64";
    private static final String COL_SERVER_PATH = "server_path";
    private static final String COL_FILE_PATH = "file_path";
    private static final String COL_FILE_NAME = "file_name";
    private static final String COL_PARENT_DIRECTORY = "parent_directory";
    private static final String COL_FILE_GUID = "file_guid";
    private static final String COL_FILE_TYPE = "file_type";
    private static final String COL_FILE_SIZE = "file_size";
    private static final String COL_LAST_MODIFIED = "last_modified";
    private static final String COL_FILE_FLAGS = "file_flags";
    private static final String COL_ANDROID_FLAGS = "android_flags";
    private static final String COL_CHUNK_OFFSET = "chunk_offset";
    private static final String COL_IS_PRIORITY = "is_priority";
    private static final String COL_UPLOAD_DATE = "upload_date";
    private static final String COL_UPLOAD_JOB_DATE = "upload_job_date";
    private static final String COL_IS_DELETED = "is_deleted";

    private static final String TABLE_RESTORED_FILES = "restored_files";
    private static final String COL_LOCAL_PATH = "local_path";
    private static final String COL_RESTORE_RESULT = "restore_result";
    private static final String COL_RESTORE_JOB_DATE = "restore_job_date";
    private static final String COL_RESTORE_DATE = "restore_date";

    private static final String TABLE_PENDING_RESTORE = "pending_restore";
    private static final String TABLE_PENDING_DOWNLOADS = "pending_downloads";
    /**
     * AUTOINCREMENT id that gives the queue order of pending restore and download rows.
     */
    private static final String COL_ID = "_id";
    /**
     * Groups pending_downloads rows by the job that queued them, so several download jobs can
     * share one table.
     */
    private static final String COL_JOB_ID = "job_id";
    private static final String COL_OVERWRITE = "overwrite";
    private static final String COL_OBJECT = "object";

    private static final String TABLE_FAVORITES = "favorites";
    private static final String COL_HASH_ID = "hash_id";
    /**
     * Public column names, passed by callers as the column argument of getFavFileUrl.
     */
    public static final String COL_FILE_CONTENT_DISK_URL = "fileContentDiskUrl";
    public static final String COL_THUMB_DISK_URL = "thumbDiskUrl";
    public static final String COL_PARENT_PATH = "parentPath";
    public static final String COL_TRANSCODED_VIDEO_SD_URL = "TranscodedVideoSdURL";
    public static final String COL_TRANSCODED_AUDIO_URL = "TranscodedAudioURL";
    private static final String COL_DOWNLOAD_URL = "downloadURL";
    private static final String COL_DOWNLOAD_STATUS = "download_status";
    private static final String COL_TRANSCODED_SIZE = "transcoded_size";
    private static final String COL_MEDIUM_THUMB_SIZE = "medium_thumb_size";
    private static final String COL_LAST_TIME_OPENED = "last_time_opened";

    private static final String TABLE_DISCOVER_CACHE = "discover_cache";
    private static final String COL_SORT_TYPE = "sort_type";
    /**
     * Listing order within a sort order's cache; new items get the next number after the current
     * maximum.
     */
    private static final String COL_POSITION = "position";

    private static final String TABLE_FILE_EXTRAS = "file_extras";
    private static final String COL_EXTRA_TYPE = "extra_type";
    private static final String COL_VALUE = "value";

    /**
     * The tables clearAllDBTables empties; a new table must be listed here to be emptied as well.
     */
    private static final String[] ALL_TABLES = {TABLE_PENDING_UPLOADS, TABLE_UPLOADED_FILES, TABLE_RESTORED_FILES,
            TABLE_PENDING_RESTORE, TABLE_PENDING_DOWNLOADS, TABLE_FAVORITES, TABLE_DISCOVER_CACHE, TABLE_FILE_EXTRAS};

    /**
     * Guarded by the class lock: getInstance is static synchronized, and closeDBConnection
     * synchronizes on DBManager.class.
     */
    private static DBManager sInstance;
    /**
     * Last download job id handed out. It lives only in memory, so it starts again at 0 in each
     * new process.
     */
    private static long sLastJobId = 0;

    private final Context mContext;

    /**
     * Holds the application context, not the caller's, so the static instance does not keep an
     * activity alive.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new DBManager(context.getApplicationContext());
        return sInstance;
    }

    private DBManager(Context context) {
        // A null cursor factory gives the platform's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Needed by the favourite path helpers and by the backup run time stamp read in
        // addUploadedFile.
        mContext = context;
        // No write-ahead log: every commit lands in the database file itself, which is what gets
        // uploaded and restored.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns shared by pending_uploads and uploaded_files; uploaded_files adds three more,
        // and fileInfoFromCursor checks for those three.
        String fileColumns = COL_SERVER_PATH_BASE64 + " TEXT PRIMARY KEY, "
                + COL_SERVER_PATH + " TEXT, "
                + COL_FILE_PATH + " TEXT, "
                + COL_FILE_NAME + " TEXT, "
                + COL_PARENT_DIRECTORY + " TEXT, "
                + COL_FILE_GUID + " TEXT, "
                + COL_FILE_TYPE + " INTEGER, "
                + COL_FILE_SIZE + " INTEGER, "
                + COL_LAST_MODIFIED + " INTEGER, "
                + COL_FILE_FLAGS + " INTEGER, "
                + COL_ANDROID_FLAGS + " INTEGER, "
                + COL_CHUNK_OFFSET + " INTEGER DEFAULT 0, "
                + COL_IS_PRIORITY + " INTEGER DEFAULT 0";
        // IF NOT EXISTS lets onCreate run again from onOpen and onUpgrade without failing on
        // tables already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_UPLOADS + " (" + fileColumns + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_UPLOADED_FILES + " (" + fileColumns + ", "
                + COL_UPLOAD_DATE + " INTEGER, "
                + COL_UPLOAD_JOB_DATE + " INTEGER, "
                + COL_IS_DELETED + " INTEGER DEFAULT 0)");
        // Index on the local path, which getUploadedFileByPath and setUploadedFileDeleted search
        // by.
        db.execSQL("CREATE INDEX IF NOT EXISTS uploaded_files_path ON " + TABLE_UPLOADED_FILES + " (" + COL_FILE_PATH + ")");

        // Keyed by local path, so a second restore to the same path replaces the earlier record.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RESTORED_FILES + " ("
                + COL_LOCAL_PATH + " TEXT PRIMARY KEY, "
                + COL_SERVER_PATH + " TEXT, "
                + COL_FILE_TYPE + " INTEGER, "
                + COL_FILE_SIZE + " INTEGER, "
                + COL_LAST_MODIFIED + " INTEGER, "
                + COL_RESTORE_RESULT + " INTEGER, "
                + COL_RESTORE_JOB_DATE + " INTEGER, "
                + COL_RESTORE_DATE + " INTEGER)");

        // Shared by both job queues: the columns the deletes and queries use, plus the whole
        // object as a blob.
        String jobColumns = COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SERVER_PATH + " TEXT, "
                + COL_FILE_TYPE + " INTEGER, "
                + COL_FILE_SIZE + " INTEGER, "
                + COL_OVERWRITE + " INTEGER, "
                + COL_OBJECT + " BLOB";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_RESTORE + " (" + jobColumns + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_DOWNLOADS + " (" + jobColumns + ", " + COL_JOB_ID + " INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITES + " ("
                + COL_HASH_ID + " TEXT PRIMARY KEY, "
                + COL_FILE_TYPE + " INTEGER, "
                + COL_FILE_CONTENT_DISK_URL + " TEXT, "
                + COL_THUMB_DISK_URL + " TEXT, "
                + COL_PARENT_PATH + " TEXT, "
                + COL_TRANSCODED_VIDEO_SD_URL + " TEXT, "
                + COL_TRANSCODED_AUDIO_URL + " TEXT, "
                + COL_DOWNLOAD_URL + " TEXT, "
                + COL_DOWNLOAD_STATUS + " INTEGER DEFAULT 0, "
                + COL_TRANSCODED_SIZE + " INTEGER DEFAULT 0, "
                + COL_MEDIUM_THUMB_SIZE + " INTEGER DEFAULT 0, "
                + COL_LAST_TIME_OPENED + " INTEGER DEFAULT 0, "
                + COL_OBJECT + " BLOB)");

        // The same item can be cached once per sort order, since the key is the pair (sort_type,
        // hash_id).
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DISCOVER_CACHE + " ("
                + COL_SORT_TYPE + " INTEGER, "
                + COL_POSITION + " INTEGER, "
                + COL_HASH_ID + " TEXT, "
                + COL_OBJECT + " BLOB, "
                + "PRIMARY KEY (" + COL_SORT_TYPE + ", " + COL_HASH_ID + "))");

        // At most one value per file and extra type.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FILE_EXTRAS + " ("
                + COL_HASH_ID + " TEXT, "
                + COL_EXTRA_TYPE + " INTEGER, "
                + COL_VALUE + " TEXT, "
                + "PRIMARY KEY (" + COL_HASH_ID + ", " + COL_EXTRA_TYPE + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * A restored database from another device may lack a table; creating missing ones on every
     * open keeps the queries working.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // onCreate runs DDL, which a read-only database would reject.
        if (!db.isReadOnly())
            onCreate(db);
    }

    /**
     * getWritableDatabase opens the file on the first call and returns the same open database
     * after that; after close() the next call opens it again.
     */
    private SQLiteDatabase db() {
        return getWritableDatabase();
    }

    // ------------------------------------------------------------------------------ helpers

    private static byte[] toBlob(Serializable object) {
        // The object and everything it references must be Serializable; on any failure the result
        // is null, the row is stored with a null blob, and the readers later skip it.
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.flush();
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            BaseUtils.closeRes(out);
        }
    }

    /**
     * Returns null for a null blob or one that fails to deserialize, so callers test the result
     * with instanceof before using it.
     */
    private static Object fromBlob(byte[] blob) {
        if (blob == null)
            return null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(blob));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            BaseUtils.closeRes(in);
        }
    }

    private static FileType fileTypeOf(int ordinal) {
        FileType[] values = FileType.values();
        // An ordinal outside the enum, for example -1 or values.length, maps to Unknown instead of
        // throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : FileType.Unknown;
    }

    /**
     * Reads the first column of the first row. It returns 0 when there is no row, when the value
     * is NULL (MAX or SUM over no rows) or when the query fails.
     */
    private long queryLong(String sql, String... args) {
        Cursor c = null;
        try {
            c = db().rawQuery(sql, args);
            if (c.moveToFirst() && !c.isNull(0))
                return c.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtil.closeCursor(c);
        }
        return 0L;
    }

    // ------------------------------------------------------------------------------ uploads

    private ContentValues fileInfoValues(FileInfo fileInfo) {
        ContentValues values = new ContentValues();
        values.put(COL_SERVER_PATH_BASE64, fileInfo.getServerPathBase64());
        values.put(COL_SERVER_PATH, fileInfo.getServerPath());
        values.put(COL_FILE_PATH, fileInfo.getFilePath());
        values.put(COL_FILE_NAME, fileInfo.getFileName());
        values.put(COL_PARENT_DIRECTORY, fileInfo.getFileParentDirectory());
        // Reading the GUID assigns it if still empty, so the stored row and the object agree and a
        // resumed upload goes on with the same GUID.
        values.put(COL_FILE_GUID, fileInfo.getFileGUID());
        // A missing type is stored as Unknown's ordinal, since ContentValues takes the int
        // directly.
        values.put(COL_FILE_TYPE, fileInfo.getFileType() == null ? FileType.Unknown.ordinal() : fileInfo.getFileType().ordinal());
        values.put(COL_FILE_SIZE, fileInfo.getFileSize());
        values.put(COL_LAST_MODIFIED, fileInfo.getLastDateModified());
        values.put(COL_FILE_FLAGS, fileInfo.getFileFlags());
        values.put(COL_ANDROID_FLAGS, fileInfo.getFileAndroidFlags());
        // Saved offset of the next chunk to send, which lets a later run resume the upload
        // partway.
        values.put(COL_CHUNK_OFFSET, fileInfo.getCurrentChunkOffset());
        values.put(COL_IS_PRIORITY, fileInfo.isPriorityFile() ? 1 : 0);
        return values;
    }

    /**
     * Reads rows of both file tables. The upload columns are read only when present:
     * getColumnIndex returns -1 for pending_uploads rows.
     */
    private static FileInfo fileInfoFromCursor(Cursor c) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setServerPathBase64(c.getString(c.getColumnIndexOrThrow(COL_SERVER_PATH_BASE64)));
        // A NULL server path comes back as "", so callers get a non-null string.
        fileInfo.setServerPath(nonNull(c.getString(c.getColumnIndexOrThrow(COL_SERVER_PATH))));
        fileInfo.setFilePath(c.getString(c.getColumnIndexOrThrow(COL_FILE_PATH)));
        fileInfo.setFileName(c.getString(c.getColumnIndexOrThrow(COL_FILE_NAME)));
        fileInfo.setFileParentDirectory(c.getString(c.getColumnIndexOrThrow(COL_PARENT_DIRECTORY)));
        fileInfo.setFileGUID(c.getString(c.getColumnIndexOrThrow(COL_FILE_GUID)));
        fileInfo.setFileType(fileTypeOf(c.getInt(c.getColumnIndexOrThrow(COL_FILE_TYPE))));
        fileInfo.setFileSize(c.getLong(c.getColumnIndexOrThrow(COL_FILE_SIZE)));
        fileInfo.setLastDateModified(c.getLong(c.getColumnIndexOrThrow(COL_LAST_MODIFIED)));
        fileInfo.setFileFlags(c.getLong(c.getColumnIndexOrThrow(COL_FILE_FLAGS)));
        fileInfo.setFileAndroidFlags(c.getLong(c.getColumnIndexOrThrow(COL_ANDROID_FLAGS)));
        fileInfo.setCurrentChunkOffset(c.getInt(c.getColumnIndexOrThrow(COL_CHUNK_OFFSET)));
        fileInfo.setPriorityFile(c.getInt(c.getColumnIndexOrThrow(COL_IS_PRIORITY)) == 1);
        int uploadDate = c.getColumnIndex(COL_UPLOAD_DATE);
        if (uploadDate >= 0) {
            fileInfo.setUploadDate(c.getLong(uploadDate));
            fileInfo.setUploadJobDate(c.getLong(c.getColumnIndexOrThrow(COL_UPLOAD_JOB_DATE)));
            fileInfo.setisDeleted(c.getInt(c.getColumnIndexOrThrow(COL_IS_DELETED)) == 1);
        }
        return fileInfo;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Failures are logged and the rows read before the failure are returned, so the list may be
     * partial rather than empty.
     */
    private ArrayList<FileInfo> queryFileInfos(String sql, String... args) {
        ArrayList<FileInfo> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = db().rawQuery(sql, args);
            while (c.moveToNext())
                result.add(fileInfoFromCursor(c));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtil.closeCursor(c);
        }
        return result;
    }

    /**
     * Adds scanned files to the pending table; a file already pending is replaced.
     */
    public synchronized void addUploadPendingFiles(List<FileInfo> files) {
        // A null or empty list returns at once, without opening a transaction.
        if (files == null || files.isEmpty())
            return;
        SQLiteDatabase db = db();
        // All inserts commit together. If an exception escapes the loop, setTransactionSuccessful
        // is never reached and endTransaction rolls back the whole batch.
        db.beginTransaction();
        try {
            for (FileInfo fileInfo : files)
                db.insertWithOnConflict(TABLE_PENDING_UPLOADS, null, fileInfoValues(fileInfo), SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The pending files, priority files first, then in the order they were found.
     */
    public ArrayList<FileInfo> getUploadPendingFiles() {
        // Priority rows (1) come before others (0); within each group rowid keeps insertion order.
        return queryFileInfos("SELECT * FROM " + TABLE_PENDING_UPLOADS + " ORDER BY " + COL_IS_PRIORITY + " DESC, rowid");
    }

    public int getUploadPendingFilesCount() {
        // A count above Integer.MAX_VALUE would not fit this int cast.
        return (int) queryLong("SELECT COUNT(*) FROM " + TABLE_PENDING_UPLOADS);
    }

    /**
     * Stores the progress of a pending file (chunk offset, GUID, priority) so a later run resumes
     * it.
     */
    public synchronized void updatePendingFile(FileInfo fileInfo) {
        // Only these three columns change; the other columns of the row keep the values from when
        // it was added.
        ContentValues values = new ContentValues();
        values.put(COL_CHUNK_OFFSET, fileInfo.getCurrentChunkOffset());
        values.put(COL_FILE_GUID, fileInfo.getFileGUID());
        values.put(COL_IS_PRIORITY, fileInfo.isPriorityFile() ? 1 : 0);
        // If no pending row has this key, update changes nothing and no error is raised.
        db().update(TABLE_PENDING_UPLOADS, values, COL_SERVER_PATH_BASE64 + " = ?", new String[]{fileInfo.getServerPathBase64()});
    }

    public synchronized void deletePendingFile(String serverPathBase64) {
        // Android rejects a null bind argument, so a null key becomes "", which matches nothing
        // unless a row has an empty key.
        db().delete(TABLE_PENDING_UPLOADS, COL_SERVER_PATH_BASE64 + " = ?", new String[]{nonNull(serverPathBase64)});
    }

    /**
     * Records an uploaded file, stamped with the upload time and the current backup run
     * (SharedPrefUtil.getBackupRunTimestamp). A file uploaded before is replaced.
     */
    public synchronized void addUploadedFile(FileInfo fileInfo) {
        ContentValues values = fileInfoValues(fileInfo);
        // The upload is complete, so no resume offset is kept.
        values.put(COL_CHUNK_OFFSET, 0);
        values.put(COL_UPLOAD_DATE, System.currentTimeMillis());
        // The run time stamp lets getUploadedFilesCount(long) and getUploadedFiles(...,
        // runTimestamp) pick out the files of a single backup run.
        values.put(COL_UPLOAD_JOB_DATE, SharedPrefUtil.getBackupRunTimestamp(mContext));
        values.put(COL_IS_DELETED, 0);
        // Replacing clears the deleted mark, so a file uploaded again counts as present.
        db().insertWithOnConflict(TABLE_UPLOADED_FILES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The uploaded row of the file at this local path, or null.
     */
    public FileInfo getUploadedFileByPath(String filePath) {
        // Several server paths can share one local path, so the newest upload wins.
        ArrayList<FileInfo> list = queryFileInfos("SELECT * FROM " + TABLE_UPLOADED_FILES + " WHERE " + COL_FILE_PATH
                + " = ? ORDER BY " + COL_UPLOAD_DATE + " DESC LIMIT 1", nonNull(filePath));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The uploaded files of a type, not deleted, newest first, skipping the first offset rows.
     * The caller closes the cursor.
     */
    public Cursor getUploadedFiles(FileType fileType, int offset) {
        // SQLite needs a LIMIT before OFFSET; -1 means no limit. With offset 20 the 20 newest rows
        // are skipped.
        return db().rawQuery("SELECT * FROM " + TABLE_UPLOADED_FILES + " WHERE " + COL_FILE_TYPE + " = ? AND "
                        + COL_IS_DELETED + " = 0 ORDER BY " + COL_UPLOAD_DATE + " DESC LIMIT -1 OFFSET ?",
                new String[]{String.valueOf(fileType.ordinal()), String.valueOf(Math.max(0, offset))});
    }

    /**
     * Number of uploaded files; with runTimestamp > 0 only those of that backup run.
     */
    public long getUploadedFilesCount(long runTimestamp) {
        // These counts include rows marked deleted, unlike the listing queries.
        if (runTimestamp > 0)
            return queryLong("SELECT COUNT(*) FROM " + TABLE_UPLOADED_FILES + " WHERE " + COL_UPLOAD_JOB_DATE + " = ?",
                    String.valueOf(runTimestamp));
        return queryLong("SELECT COUNT(*) FROM " + TABLE_UPLOADED_FILES);
    }

    public long getUploadedFilesCount(FileType fileType) {
        return queryLong("SELECT COUNT(*) FROM " + TABLE_UPLOADED_FILES + " WHERE " + COL_FILE_TYPE + " = ?",
                String.valueOf(fileType.ordinal()));
    }

    /**
     * Uploaded files of a type split by the DCIM flag (FileAndroidFlags bit 1), newest or oldest
     * first, at most limit rows (limit <= 0: all); with runTimestamp > 0 only that backup run.
     */
    public ArrayList<FileInfo> getUploadedFiles(FileType fileType, boolean isDCIM, int limit, boolean newestFirst, long runTimestamp) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM " + TABLE_UPLOADED_FILES + " WHERE " + COL_FILE_TYPE + " = ? AND "
                + COL_IS_DELETED + " = 0 AND (" + COL_ANDROID_FLAGS + " & 1) = " + (isDCIM ? "1" : "0"));
        args.add(String.valueOf(fileType.ordinal()));
        if (runTimestamp > 0) {
            sql.append(" AND ").append(COL_UPLOAD_JOB_DATE).append(" = ?");
            args.add(String.valueOf(runTimestamp));
        }
        sql.append(" ORDER BY ").append(COL_UPLOAD_DATE).append(newestFirst ? " DESC" : " ASC");
        sql.append(" LIMIT ?");
        // A limit of 0 or below becomes -1, SQLite's no-limit value.
        args.add(String.valueOf(limit > 0 ? limit : -1));
        return queryFileInfos(sql.toString(), args.toArray(new String[0]));
    }

    /**
     * Uploaded photos and videos still on the device (not marked deleted), oldest upload first.
     */
    public ArrayList<FileInfo> getUploadedMediaFilesNotDeleted() {
        // Both type ordinals are bound as strings; SQLite compares them with the INTEGER column as
        // numbers because of the column's affinity.
        return queryFileInfos("SELECT * FROM " + TABLE_UPLOADED_FILES + " WHERE " + COL_IS_DELETED + " = 0 AND "
                        + COL_FILE_TYPE + " IN (?, ?) ORDER BY " + COL_UPLOAD_DATE,
                String.valueOf(FileType.Photos.ordinal()), String.valueOf(FileType.Video.ordinal()));
    }

    public synchronized void setUploadedFileDeleted(String filePath) {
        ContentValues values = new ContentValues();
        values.put(COL_IS_DELETED, 1);
        // Marks every uploaded row with this local path, not only the newest.
        db().update(TABLE_UPLOADED_FILES, values, COL_FILE_PATH + " = ?", new String[]{nonNull(filePath)});
    }

    /**
     * Time of the last upload, 0 when nothing was ever uploaded.
     */
    public long getLastBackupDate() {
        // MAX over an empty table is NULL, which queryLong turns into 0.
        return queryLong("SELECT MAX(" + COL_UPLOAD_DATE + ") FROM " + TABLE_UPLOADED_FILES);
    }

    // ------------------------------------------------------------------------------ restored files

    /**
     * Records the outcome of a restored or downloaded object, keyed by its local path.
     */
    public synchronized void insertRestoredFiles(G9RestoreObject object) {
        ContentValues values = new ContentValues();
        // The local path is the key; a null path becomes "", so all objects without a path share
        // one row.
        values.put(COL_LOCAL_PATH, nonNull(object.getLocalPath()));
        values.put(COL_SERVER_PATH, object.getServerPath());
        values.put(COL_FILE_TYPE, object.getFileType() == null ? FileType.Unknown.ordinal() : object.getFileType().ordinal());
        values.put(COL_FILE_SIZE, object.getObjectSize());
        values.put(COL_LAST_MODIFIED, object.getModificationDate());
        // A missing result is stored as NOT_SET, which isFileRestored never counts as a success.
        values.put(COL_RESTORE_RESULT, object.getRestoreResult() == null ? Enumeration.RestoreResult.NOT_SET.ordinal() : object.getRestoreResult().ordinal());
        values.put(COL_RESTORE_JOB_DATE, object.getRestoreJobDate());
        values.put(COL_RESTORE_DATE, System.currentTimeMillis());
        db().insertWithOnConflict(TABLE_RESTORED_FILES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Whether the file at this local path was written by a successful restore or download.
     */
    public boolean isFileRestored(String localPath) {
        return queryLong("SELECT COUNT(*) FROM " + TABLE_RESTORED_FILES + " WHERE " + COL_LOCAL_PATH + " = ? AND "
                        + COL_RESTORE_RESULT + " = ?", nonNull(localPath),
                String.valueOf(Enumeration.RestoreResult.RESTORE_SUCCESS.ordinal())) > 0;
    }

    // ------------------------------------------------------------------------------ pending restore

    public synchronized void clearRestorePendingFiles() {
        db().delete(TABLE_PENDING_RESTORE, null, null);
    }

    /**
     * The server path column is what the per-item deletes match on. A failed serialization stores
     * a null blob, and that row is then skipped when read.
     */
    private ContentValues jobValues(G9RestoreObject object, boolean overwrite) {
        ContentValues values = new ContentValues();
        values.put(COL_SERVER_PATH, object.getServerPath());
        values.put(COL_FILE_TYPE, object.getFileType() == null ? FileType.Unknown.ordinal() : object.getFileType().ordinal());
        values.put(COL_FILE_SIZE, object.getObjectSize());
        values.put(COL_OVERWRITE, overwrite ? 1 : 0);
        values.put(COL_OBJECT, toBlob(object));
        return values;
    }

    /**
     * Queues the objects of a restore; RestoreService reads them back with getRestorePendingFiles.
     */
    public synchronized void insertPendingRestoreFiles(List<G9RestoreObject> objects, boolean overwrite) {
        // A null list is a no-op; an empty one opens and commits an empty transaction.
        if (objects == null)
            return;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (G9RestoreObject object : objects)
                db.insert(TABLE_PENDING_RESTORE, null, jobValues(object, overwrite));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rows whose blob does not deserialize to a G9RestoreObject are dropped from the result.
     */
    private ArrayList<G9RestoreObject> queryRestoreObjects(String sql, String... args) {
        ArrayList<G9RestoreObject> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = db().rawQuery(sql, args);
            while (c.moveToNext()) {
                Object object = fromBlob(c.getBlob(c.getColumnIndexOrThrow(COL_OBJECT)));
                if (object instanceof G9RestoreObject)
                    result.add((G9RestoreObject) object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtil.closeCursor(c);
        }
        return result;
    }

    /**
     * The objects of the current restore still to be restored, in the order they were queued.
     */
    public ArrayList<G9RestoreObject> getRestorePendingFiles() {
        return queryRestoreObjects("SELECT " + COL_OBJECT + " FROM " + TABLE_PENDING_RESTORE + " ORDER BY " + COL_ID);
    }

    public synchronized void deleteRestorePendingItem(String serverPath) {
        // Removes every queued restore row with this server path, duplicates included.
        db().delete(TABLE_PENDING_RESTORE, COL_SERVER_PATH + " = ?", new String[]{nonNull(serverPath)});
    }

    // ------------------------------------------------------------------------------ pending downloads

    /**
     * Queues the objects of a download job and returns the new job's id (a time stamp, unique in
     * this process).
     */
    public synchronized long insertPendingDownloadeFiles(List<G9RestoreObject> objects, boolean overwrite) {
        // Ids come from the clock but are kept strictly increasing. Two jobs in the same
        // millisecond, say 1000, get 1000 and 1001, and a third then gets 1002.
        long jobId = System.currentTimeMillis();
        if (jobId <= sLastJobId)
            jobId = sLastJobId + 1;
        sLastJobId = jobId;

        // With a null list a job id is still made and returned, but the job has no rows.
        if (objects != null) {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                for (G9RestoreObject object : objects) {
                    // DownloadJob downloads only the objects whose job date is its job's id
                    object.setRestoreJobDate(jobId);
                    ContentValues values = jobValues(object, overwrite);
                    values.put(COL_JOB_ID, jobId);
                    db.insert(TABLE_PENDING_DOWNLOADS, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return jobId;
    }

    public ArrayList<G9RestoreObject> getDownloadPendingFiles(long jobId) {
        // Only the rows of this job, in the order they were queued.
        return queryRestoreObjects("SELECT " + COL_OBJECT + " FROM " + TABLE_PENDING_DOWNLOADS + " WHERE " + COL_JOB_ID
                + " = ? ORDER BY " + COL_ID, String.valueOf(jobId));
    }

    public synchronized void deleteDownloadPendingItem(String serverPath) {
        // Matches on server path across every job, so the item is removed from each job that
        // queued it.
        db().delete(TABLE_PENDING_DOWNLOADS, COL_SERVER_PATH + " = ?", new String[]{nonNull(serverPath)});
    }

    public synchronized void clearDownloadPendingFiles() {
        db().delete(TABLE_PENDING_DOWNLOADS, null, null);
    }

    public synchronized void clearDownloadPendingFiles(long jobId) {
        db().delete(TABLE_PENDING_DOWNLOADS, COL_JOB_ID + " = ?", new String[]{String.valueOf(jobId)});
    }

    // ------------------------------------------------------------------------------ favourites

    /**
     * Adds a favourite (or refreshes its object and server URLs, keeping its download state). The
     * disk URLs are stored with the "<FavoritesPathPrefix>" placeholder, so moving the favourites
     * folder needs no update here.
     */
    public synchronized void insertOrUpdateFavorite(G9DiscoverObject object) {
        // The hash id is stored as its string form; the readers build the same string to look it
        // up.
        String hashId = String.valueOf(object.getHashID());
        ContentValues values = new ContentValues();
        values.put(COL_FILE_TYPE, object.getFileTypeEnum() == null ? FileType.Unknown.ordinal() : object.getFileTypeEnum().ordinal());
        values.put(COL_FILE_CONTENT_DISK_URL, DataStorage.generateFavoriteFilePath(mContext, object, true));
        values.put(COL_THUMB_DISK_URL, DataStorage.generateFavoriteThumbFilePath(mContext, object, true));
        values.put(COL_PARENT_PATH, object.getParentPath());
        values.put(COL_TRANSCODED_VIDEO_SD_URL, object.getTranscodedVideoSdURL());
        values.put(COL_TRANSCODED_AUDIO_URL, object.getTranscodedAudioURL());
        values.put(COL_DOWNLOAD_URL, object.getDownloadURL());
        values.put(COL_OBJECT, toBlob(object));
        SQLiteDatabase db = db();
        // Updating first keeps download_status, the sizes and the last-opened time of an existing
        // favourite. Only when no row matched is a new one inserted, with the key and
        // NotDownloadedYet.
        if (db.update(TABLE_FAVORITES, values, COL_HASH_ID + " = ?", new String[]{hashId}) == 0) {
            values.put(COL_HASH_ID, hashId);
            values.put(COL_DOWNLOAD_STATUS, DownloadStatus.NotDownloadedYet.ordinal());
            db.insert(TABLE_FAVORITES, null, values);
        }
    }

    public synchronized void deleteFavorite(String hashId) {
        db().delete(TABLE_FAVORITES, COL_HASH_ID + " = ?", new String[]{nonNull(hashId)});
    }

    /**
     * The sizes and the last-opened time live only in columns, so they are copied onto the
     * deserialized object over whatever it held when it was stored.
     */
    private G9DiscoverObject favoriteFromCursor(Cursor c) {
        Object object = fromBlob(c.getBlob(c.getColumnIndexOrThrow(COL_OBJECT)));
        if (!(object instanceof G9DiscoverObject))
            return null;
        G9DiscoverObject discoverObject = (G9DiscoverObject) object;
        discoverObject.setTranscodedeSize(c.getLong(c.getColumnIndexOrThrow(COL_TRANSCODED_SIZE)));
        discoverObject.setMediumThumbSize(c.getLong(c.getColumnIndexOrThrow(COL_MEDIUM_THUMB_SIZE)));
        discoverObject.setLastTimeOpenedInFavorites(c.getLong(c.getColumnIndexOrThrow(COL_LAST_TIME_OPENED)));
        return discoverObject;
    }

    private List<G9DiscoverObject> queryFavorites(String sql, String... args) {
        List<G9DiscoverObject> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = db().rawQuery(sql, args);
            while (c.moveToNext()) {
                G9DiscoverObject object = favoriteFromCursor(c);
                if (object != null)
                    result.add(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtil.closeCursor(c);
        }
        return result;
    }

    /**
     * The favourites whose type matches the filter (All: every one).
     */
    public List<G9DiscoverObject> getAllFromFavoritesTable(Enumeration.FileTypeFlags filter) {
        // Filtering runs in Java on the deserialized object's type, since the filter's categories
        // do not map one to one onto stored ordinals.
        List<G9DiscoverObject> all = queryFavorites("SELECT * FROM " + TABLE_FAVORITES + " ORDER BY rowid");
        if (filter == null || filter == Enumeration.FileTypeFlags.All)
            return all;
        List<G9DiscoverObject> result = new ArrayList<>();
        for (G9DiscoverObject object : all) {
            FileType type = object.getFileTypeEnum();
            boolean matches;
            switch (filter) {
                case Documents:
                    matches = type == FileType.Documents;
                    break;
                case Photos:
                    matches = type == FileType.Photos;
                    break;
                case Videos:
                    matches = type == FileType.Video;
                    break;
                case Audio:
                    matches = type == FileType.Music;
                    break;
                case OCR:
                    matches = type == FileType.OCR;
                    break;
                case Folders:
                    matches = type == FileType.FOLDER;
                    break;
                case All_No_Folders:
                    matches = type != FileType.FOLDER;
                    break;
                // Any other filter keeps only the types outside the six named ones, for example
                // Unknown.
                default:
                    matches = type != FileType.Documents && type != FileType.Photos && type != FileType.Video
                            && type != FileType.Music && type != FileType.OCR && type != FileType.FOLDER;
                    break;
            }
            if (matches)
                result.add(object);
        }
        return result;
    }

    /**
     * NotDownloadedYet for an unknown hash id.
     */
    public DownloadStatus getFavoriteFileDownloadStatus(String hashId) {
        Cursor c = null;
        try {
            c = db().rawQuery("SELECT " + COL_DOWNLOAD_STATUS + " FROM " + TABLE_FAVORITES + " WHERE " + COL_HASH_ID + " = ?",
                    new String[]{nonNull(hashId)});
            if (c.moveToFirst()) {
                int ordinal = c.getInt(0);
                DownloadStatus[] values = DownloadStatus.values();
                // A stored ordinal outside DownloadStatus falls through to NotDownloadedYet.
                if (ordinal >= 0 && ordinal < values.length)
                    return values[ordinal];
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtil.closeCursor(c);
        }
        return DownloadStatus.NotDownloadedYet;
    }

    /**
     * The four public update methods are not synchronized themselves; they take the instance lock
     * here.
     */
    private synchronized void updateFavorite(String hashId, ContentValues values) {
        db().update(TABLE_FAVORITES, values, COL_HASH_ID + " = ?", new String[]{nonNull(hashId)});
    }

    public void updateFavItemDownloadStatus(String hashId, DownloadStatus status) {
        ContentValues values = new ContentValues();
        values.put(COL_DOWNLOAD_STATUS, status.ordinal());
        updateFavorite(hashId, values);
    }

    public void updateFavItemMediumThumbSize(String hashId, long size) {
        ContentValues values = new ContentValues();
        values.put(COL_MEDIUM_THUMB_SIZE, size);
        updateFavorite(hashId, values);
    }

    public void updateFavItemTranscodedSize(String hashId, long size) {
        ContentValues values = new ContentValues();
        values.put(COL_TRANSCODED_SIZE, size);
        updateFavorite(hashId, values);
    }

    public void updateLastTimeFavItemOpened(String hashId) {
        ContentValues values = new ContentValues();
        values.put(COL_LAST_TIME_OPENED, System.currentTimeMillis());
        updateFavorite(hashId, values);
    }

    /**
     * Bytes of the favourite files on disk (downloaded ones).
     */
    public long getDownloadedFavoritesSize() {
        // Sums transcoded_size over rows marked Downloaded; with none, SUM is NULL and the result
        // is 0.
        return queryLong("SELECT SUM(" + COL_TRANSCODED_SIZE + ") FROM " + TABLE_FAVORITES + " WHERE " + COL_DOWNLOAD_STATUS + " = ?",
                String.valueOf(DownloadStatus.Downloaded.ordinal()));
    }

    public long getFavoritesThumbsSize() {
        // Counts thumbnail sizes of all favourites, whatever their download state.
        return queryLong("SELECT SUM(" + COL_MEDIUM_THUMB_SIZE + ") FROM " + TABLE_FAVORITES);
    }

    /**
     * The favourite with its on-disk locations in the URL fields ("file://" paths under the
     * favourites folder: medium thumb; large thumb for photos, transcoded video or audio for
     * video and music) and the URL to download its content in the download URL. null when the
     * hash id is not a favourite.
     */
    public G9DiscoverObject getFavDiskUrlAndDownloadUrl(long hashId) {
        Cursor c = null;
        try {
            // Looked up with String.valueOf of the long, which matches the string form
            // insertOrUpdateFavorite stores.
            c = db().rawQuery("SELECT * FROM " + TABLE_FAVORITES + " WHERE " + COL_HASH_ID + " = ?", new String[]{String.valueOf(hashId)});
            if (!c.moveToFirst())
                return null;
            G9DiscoverObject object = favoriteFromCursor(c);
            if (object == null)
                return null;
            String contentDiskUrl = AppUtil.replaceFavoriteDBPrefix(mContext, nonNull(c.getString(c.getColumnIndexOrThrow(COL_FILE_CONTENT_DISK_URL))), false);
            String thumbDiskUrl = AppUtil.replaceFavoriteDBPrefix(mContext, nonNull(c.getString(c.getColumnIndexOrThrow(COL_THUMB_DISK_URL))), true);
            String videoUrl = c.getString(c.getColumnIndexOrThrow(COL_TRANSCODED_VIDEO_SD_URL));
            String audioUrl = c.getString(c.getColumnIndexOrThrow(COL_TRANSCODED_AUDIO_URL));
            String downloadUrl = c.getString(c.getColumnIndexOrThrow(COL_DOWNLOAD_URL));

            object.setMeduimThumbURL(thumbDiskUrl);
            FileType type = object.getFileTypeEnum() == null ? FileType.Unknown : object.getFileTypeEnum();
            switch (type) {
                case Photos:
                    object.setLargeThumbURL(contentDiskUrl);
                    break;
                case Video:
                    object.setTranscodedVideoSdURL(contentDiskUrl);
                    // For video and music the download URL becomes the stored transcoded URL, not
                    // the download_url column.
                    downloadUrl = videoUrl;
                    break;
                case Music:
                    object.setTranscodedAudioURL(contentDiskUrl);
                    downloadUrl = audioUrl;
                    break;
                default:
                    // Other types get the content path as a local file path, without the file
                    // prefix.
                    object.setFileLocalPath(AppUtil.removeFilePrefix(contentDiskUrl));
                    break;
            }
            object.setDownloadURL(downloadUrl);
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            AppUtil.closeCursor(c);
        }
    }

    /**
     * The stored value of one favourites column for this item, e.g. "fileContentDiskUrl" (with
     * the "<FavoritesPathPrefix>" placeholder), "parentPath" or "TranscodedVideoSdURL"; "" when
     * unknown.
     */
    public String getFavFileUrl(G9DiscoverObject object, String column) {
        // The column name is pasted into the SQL text, not bound, so only these six names are
        // accepted; any other returns "".
        if (!COL_FILE_CONTENT_DISK_URL.equals(column) && !COL_THUMB_DISK_URL.equals(column) && !COL_PARENT_PATH.equals(column)
                && !COL_TRANSCODED_VIDEO_SD_URL.equals(column) && !COL_TRANSCODED_AUDIO_URL.equals(column) && !COL_DOWNLOAD_URL.equals(column))
            return "";
        Cursor c = null;
        try {
            c = db().rawQuery("SELECT " + column + " FROM " + TABLE_FAVORITES + " WHERE " + COL_HASH_ID + " = ?",
                    new String[]{String.valueOf(object.getHashID())});
            if (c.moveToFirst())
                return nonNull(c.getString(0));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtil.closeCursor(c);
        }
        return "";
    }

    /**
     * Downloaded favourites, least recently opened first (the order they are evicted in).
     */
    public List<G9DiscoverObject> getFavoritesByLastTimeOpened() {
        return queryFavorites("SELECT * FROM " + TABLE_FAVORITES + " WHERE " + COL_DOWNLOAD_STATUS + " = ? ORDER BY "
                + COL_LAST_TIME_OPENED + " ASC", String.valueOf(DownloadStatus.Downloaded.ordinal()));
    }

    /**
     * The hash id of the favourite stored under this disk URL (content or thumbnail, in the
     * "<FavoritesPathPrefix>" form), or "".
     */
    public String getHashIdByPath(String dbPath) {
        Cursor c = null;
        try {
            // One disk path can be either a content file or a thumbnail, so both columns are
            // searched; the first match wins.
            c = db().rawQuery("SELECT " + COL_HASH_ID + " FROM " + TABLE_FAVORITES + " WHERE " + COL_FILE_CONTENT_DISK_URL
                    + " = ? OR " + COL_THUMB_DISK_URL + " = ?", new String[]{nonNull(dbPath), nonNull(dbPath)});
            if (c.moveToFirst())
                return nonNull(c.getString(0));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtil.closeCursor(c);
        }
        return "";
    }

    // ------------------------------------------------------------------------------ discover cache

    /**
     * Adds a page of a listing to the cache of that sort order, after the rows already cached;
     * an item already cached gets its object refreshed in place. Header rows are not cached.
     */
    public synchronized void bulkInsertOrUpdateDiscoverCache(Enumeration.DatabaseCachingSortType sortType, List<? extends G9DiscoverObject> objects) {
        if (sortType == null || objects == null)
            return;
        String sort = String.valueOf(sortType.ordinal());
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Runs inside the transaction on the same database. With no cached rows MAX is NULL,
            // so numbering starts at 1; with 50 rows cached, a page of 20 new items takes
            // positions 51 to 70.
            long position = queryLong("SELECT MAX(" + COL_POSITION + ") FROM " + TABLE_DISCOVER_CACHE + " WHERE " + COL_SORT_TYPE + " = ?", sort);
            for (G9DiscoverObject object : objects) {
                // Skipped rows use up no position, so positions stay consecutive.
                if (object == null || object instanceof G9DiscoverHeaderObject)
                    continue;
                String hashId = String.valueOf(object.getHashID());
                ContentValues values = new ContentValues();
                values.put(COL_OBJECT, toBlob(object));
                // An item already cached for this sort order keeps its position and gets only a
                // new blob.
                if (db.update(TABLE_DISCOVER_CACHE, values, COL_SORT_TYPE + " = ? AND " + COL_HASH_ID + " = ?", new String[]{sort, hashId}) == 0) {
                    values.put(COL_SORT_TYPE, sortType.ordinal());
                    values.put(COL_HASH_ID, hashId);
                    values.put(COL_POSITION, ++position);
                    db.insert(TABLE_DISCOVER_CACHE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rows from..from+limit of the cached listing for this sort order, in listing order; read
     * each with parseCachedDiscoverObject. null when the sort order has no cache. The caller
     * closes the cursor.
     */
    public Cursor getCachedDiscoverCursor(Enumeration.SortType sortType, int from, int limit) {
        // Sort orders with no caching counterpart map to null, and the method returns null for
        // them.
        Enumeration.DatabaseCachingSortType cachingSortType = sortType == null ? null : AppUtil.getCachingSortType(sortType);
        if (cachingSortType == null)
            return null;
        // A limit of 0 or below becomes -1 (all rows), and a negative start becomes 0.
        return db().rawQuery("SELECT " + COL_OBJECT + " FROM " + TABLE_DISCOVER_CACHE + " WHERE " + COL_SORT_TYPE + " = ? ORDER BY "
                        + COL_POSITION + " LIMIT ? OFFSET ?",
                new String[]{String.valueOf(cachingSortType.ordinal()), String.valueOf(limit > 0 ? limit : -1), String.valueOf(Math.max(0, from))});
    }

    public G9DiscoverObject parseCachedDiscoverObject(Cursor cursor) {
        // Returns null when the blob does not deserialize.
        return (G9DiscoverObject) fromBlob(cursor.getBlob(cursor.getColumnIndexOrThrow(COL_OBJECT)));
    }

    /**
     * Drops the cached listing of one sort order, or of all when sortType is null.
     */
    public synchronized void clearDiscoverCache(Enumeration.DatabaseCachingSortType sortType) {
        if (sortType == null)
            db().delete(TABLE_DISCOVER_CACHE, null, null);
        else
            db().delete(TABLE_DISCOVER_CACHE, COL_SORT_TYPE + " = ?", new String[]{String.valueOf(sortType.ordinal())});
    }

    // ------------------------------------------------------------------------------ file extras

    /**
     * Applies the local extras kept for this file (the rotation) to the object and returns it.
     */
    public G9DiscoverObject applyFileExtras(G9DiscoverObject object) {
        if (object == null)
            return null;
        Cursor c = null;
        try {
            c = db().rawQuery("SELECT " + COL_EXTRA_TYPE + ", " + COL_VALUE + " FROM " + TABLE_FILE_EXTRAS + " WHERE " + COL_HASH_ID + " = ?",
                    new String[]{String.valueOf(object.getHashID())});
            while (c.moveToNext()) {
                // Only the Rotation extra is applied; rows of other extra types are read and
                // ignored.
                if (c.getInt(0) == Enumeration.ExtrasTypes.Rotation.ordinal()) {
                    try {
                        object.setRotation(Integer.valueOf(c.getString(1)));
                    } catch (NumberFormatException e) {
                        // keep the object's rotation
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtil.closeCursor(c);
        }
        return object;
    }

    // ------------------------------------------------------------------------------ housekeeping

    /**
     * Empties every table (a device activated afresh starts with no history).
     */
    public synchronized void clearAllDBTables() {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // One transaction, so the tables are emptied together or, if a delete throws, none is.
            for (String table : ALL_TABLES)
                db.delete(table, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Closes the database file and drops the instance, so the file may be replaced; the next
     * getInstance opens it again.
     */
    public void closeDBConnection() {
        // Uses the same lock as getInstance, which waits until the instance is closed and dropped
        // and then opens a fresh one.
        synchronized (DBManager.class) {
            close();
            // The instance is dropped only if it is still the current one, so closing an older
            // instance leaves a newer one in place.
            if (sInstance == this)
                sInstance = null;
        }
    }
}
