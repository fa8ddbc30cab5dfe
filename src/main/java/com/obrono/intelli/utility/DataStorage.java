package com.obrono.intelli.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.obrono.intelli.R;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DynamicOffer;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.PendingRequestObject;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.entities.SelectionObjects.Calendars;
import com.obrono.intelli.entities.SelectionObjects.Callogs;
import com.obrono.intelli.entities.SelectionObjects.Contacts;
import com.obrono.intelli.entities.SelectionObjects.Documents;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.SelectionObjects.Messages;
import com.obrono.intelli.entities.SelectionObjects.Music;
import com.obrono.intelli.entities.SelectionObjects.Photos;
import com.obrono.intelli.entities.SelectionObjects.Videos;
import com.obrono.intelli.entities.SpecialOffer;
import com.obrono.intelli.entities.UploadObjects.CalendarsUB;
import com.obrono.intelli.entities.UploadObjects.CallogsUB;
import com.obrono.intelli.entities.UploadObjects.ContactsUB;
import com.obrono.intelli.entities.UploadObjects.DocumentsUB;
import com.obrono.intelli.entities.UploadObjects.G9UploadObject;
import com.obrono.intelli.entities.UploadObjects.MessagesUB;
import com.obrono.intelli.entities.UploadObjects.MusicUB;
import com.obrono.intelli.entities.UploadObjects.PhotosUB;
import com.obrono.intelli.entities.UploadObjects.VideosUB;
import com.obrono.intelli.entities.ai.AiTags;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.purchase.PurchasedItem;
import com.google.gson.Gson;
import com.myapp.base.utils.DataStorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The app's stored data apart from the settings: the folders it uses, the tables of DBManager
 * (pending uploads, uploaded, restored and downloading files) and small object caches kept as
 * serialized files through DataStorageUtils (selections, purchases, pending requests, offers,
 * export versions, machine list).
 */
public class DataStorage {

    /**
     * File names of the object caches; renaming one loses what was stored under it.
     */
    private static final String FILE_DATA_SELECTIONS = "CurrentDataSelections";
    private static final String FILE_CONTACTS_VERSIONS = "LastUploadedContactsVersions";
    private static final String FILE_SMS_VERSIONS = "LastUploadedSMSVersions";
    private static final String FILE_PURCHASED_ITEMS = "PurchasedItems";
    private static final String FILE_PENDING_REQUESTS = "PendingRequests";
    private static final String FILE_EARNED_BONUS_SPACE = "EarnedBonusSpace";
    private static final String FILE_DYNAMIC_OFFER = "DynamicOffer";
    private static final String FILE_SPECIAL_OFFER = "SpecialOffer";
    private static final String FILE_AI_TAGS = "AiTags";
    private static final String FILE_FILE_TYPES = "FileTypes";
    private static final String FILE_MACHINE_LIST = "MachineList";

    private static final String FAVORITES_PATH_PREFIX = "<FavoritesPathPrefix>";
    private static final String FAVORITES_THUMBS_FOLDER = ".Thumbnails";

    /**
     * Object files are read and rewritten whole, so every access goes through this lock.
     */
    private static final Object sFileLock = new Object();

    private static String sInternalSdcardPath;
    private static String sExternalSdcardPath;

    private final Context mContext;
    private final DataStorageUtils mDataStorageUtils;

    public interface OnCopyListener {
        void onCopyStarted();

        void onUpdateProgress(long copiedBytes);

        void onCopySuccess();

        void onCopyFailed();
    }

    public DataStorage(Context context) {
        mContext = context.getApplicationContext();
        mDataStorageUtils = new DataStorageUtils(mContext);
    }

    // ------------------------------------------------------------------------------ object files

    private Object readObject(String key) {
        synchronized (sFileLock) {
            if (!new File(mContext.getFilesDir(), key).exists())
                return null;
            try {
                return mDataStorageUtils.readObjectFromFile(key);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private void writeObject(String key, Object object) {
        synchronized (sFileLock) {
            try {
                mDataStorageUtils.writeObjectToFile(mContext, key, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteObject(String key) {
        synchronized (sFileLock) {
            mDataStorageUtils.deleteObjectFile(key);
        }
    }

    private String readString(String key) {
        Object value = readObject(key);
        return value instanceof String ? (String) value : "";
    }

    // ------------------------------------------------------------------------------ selections

    /**
     * The data types the user chose to back up, in display order. Until a choice is saved every
     * type is listed, none selected.
     */
    @SuppressWarnings("unchecked")
    public LinkedHashMap<FileType, G9SelectionObject> getCurrentDataSelections() {
        Object stored = readObject(FILE_DATA_SELECTIONS);
        if (stored instanceof LinkedHashMap)
            return (LinkedHashMap<FileType, G9SelectionObject>) stored;

        LinkedHashMap<FileType, G9SelectionObject> selections = new LinkedHashMap<>();
        G9SelectionObject[] all = {new Photos(), new Videos(), new Contacts(), new Messages(), new Callogs(),
                new Calendars(), new Music(), new Documents()};
        for (G9SelectionObject object : all)
            selections.put(object.getFolderType(), object);
        return selections;
    }

    /**
     * Saves the user's choice (the data selections screen).
     */
    public void writeCurrentDataSelections(LinkedHashMap<FileType, G9SelectionObject> selections) {
        writeObject(FILE_DATA_SELECTIONS, selections);
    }

    /**
     * One empty upload object per selected type, in the selection order; photos and videos carry
     * the camera-only (DCIM) choice.
     */
    public LinkedHashMap<FileType, G9UploadObject> getUploadObjectsMap() {
        LinkedHashMap<FileType, G9UploadObject> result = new LinkedHashMap<>();
        for (G9SelectionObject selection : getCurrentDataSelections().values()) {
            if (!selection.getSelectionStatus())
                continue;
            G9UploadObject uploadObject;
            switch (selection.getFolderType()) {
                case Photos:
                    uploadObject = new PhotosUB().setDCIMOnly(((Photos) selection).getDCIMOnly());
                    break;
                case Video:
                    uploadObject = new VideosUB().setDCIMOnly(((Videos) selection).getDCIMOnly());
                    break;
                case Contacts:
                    uploadObject = new ContactsUB();
                    break;
                case Messages:
                    uploadObject = new MessagesUB();
                    break;
                case CallLog:
                    uploadObject = new CallogsUB();
                    break;
                case Calendars:
                    uploadObject = new CalendarsUB();
                    break;
                case Music:
                    uploadObject = new MusicUB();
                    break;
                case Documents:
                    uploadObject = new DocumentsUB();
                    break;
                default:
                    continue;
            }
            result.put(selection.getFolderType(), uploadObject);
        }
        return result;
    }

    // ------------------------------------------------------------------------------ upload tables

    public ArrayList<FileInfo> getUploadPendingFiles() {
        return DBManager.getInstance(mContext).getUploadPendingFiles();
    }

    public int getUploadPendingFilesCount() {
        return DBManager.getInstance(mContext).getUploadPendingFilesCount();
    }

    public void addUploadPendingFilesToDB(ArrayList<FileInfo> files) {
        DBManager.getInstance(mContext).addUploadPendingFiles(files);
    }

    /**
     * Saves how far the file got (its chunk offset), so a later run resumes it.
     */
    public void updatePendingFileStatus(FileInfo fileInfo) {
        DBManager.getInstance(mContext).updatePendingFile(fileInfo);
    }

    public void deleteFileFromPendingTable(String serverPathBase64) {
        DBManager.getInstance(mContext).deletePendingFile(serverPathBase64);
    }

    public void addFileToUploadedTable(FileInfo fileInfo) {
        DBManager.getInstance(mContext).addUploadedFile(fileInfo);
    }

    /**
     * Whether a file at the same local path was uploaded before.
     */
    public boolean fileExistsInUploadedFilesTable(FileInfo fileInfo) {
        return DBManager.getInstance(mContext).getUploadedFileByPath(fileInfo.getFilePath()) != null;
    }

    /**
     * Whether the file at this local path was put there by a successful restore or download.
     */
    public boolean fileExistsInRestoredFilesTable(FileInfo fileInfo) {
        return DBManager.getInstance(mContext).isFileRestored(fileInfo.getFilePath());
    }

    /**
     * null when the file was uploaded before with the same size and modification time (nothing to
     * upload); otherwise the file itself, to be uploaded again.
     */
    public FileInfo checkFileInfoAndModifyIfRequired(FileInfo fileInfo) {
        return getUploadedFileStatus(fileInfo) == Enumeration.UploadedFileStatus.Exists_Identical ? null : fileInfo;
    }

    private Enumeration.UploadedFileStatus getUploadedFileStatus(FileInfo fileInfo) {
        FileInfo uploaded = DBManager.getInstance(mContext).getUploadedFileByPath(fileInfo.getFilePath());
        if (uploaded == null)
            return Enumeration.UploadedFileStatus.DOES_NOT_EXISTS;
        if (uploaded.getFileSize() != fileInfo.getFileSize())
            return Enumeration.UploadedFileStatus.Exists_Size_Changed;
        if (uploaded.getLastDateModified() != fileInfo.getLastDateModified())
            return Enumeration.UploadedFileStatus.Exists_DateModifiedChanged;
        return Enumeration.UploadedFileStatus.Exists_Identical;
    }

    public static long getUploadedFilesCount(Context context) {
        return DBManager.getInstance(context).getUploadedFilesCount(0L);
    }

    /**
     * Files uploaded in the backup run with this timestamp (SharedPrefUtil.getBackupRunTimestamp).
     */
    public static long getUploadedFilesCount(Context context, long runTimestamp) {
        return DBManager.getInstance(context).getUploadedFilesCount(runTimestamp);
    }

    public static long getUploadedMediaFilesCount(Context context, FileType fileType) {
        return DBManager.getInstance(context).getUploadedFilesCount(fileType);
    }

    /**
     * Uploaded files of a type, camera (DCIM) files or the others, at most limit, newest upload
     * first when asked; with runTimestamp > 0 only those of that backup run.
     */
    public static ArrayList<FileInfo> getUploadedFiles(Context context, FileType fileType, boolean isDCIM, int limit, boolean newestFirst, long runTimestamp) {
        return DBManager.getInstance(context).getUploadedFiles(fileType, isDCIM, limit, newestFirst, runTimestamp);
    }

    /**
     * Uploaded photos and videos not deleted yet: what auto-delete removes.
     */
    public static ArrayList<FileInfo> getUploadedFilesForDelete(Context context) {
        return DBManager.getInstance(context).getUploadedMediaFilesNotDeleted();
    }

    /**
     * The same files as getUploadedFilesForDelete, for the estimate of the space auto-delete
     * frees.
     */
    public static ArrayList<FileInfo> getUploadedFilesToDeleteSize(Context context) {
        return DBManager.getInstance(context).getUploadedMediaFilesNotDeleted();
    }

    public static void updateUploadFileDeletedStatus(Context context, FileInfo fileInfo) {
        DBManager.getInstance(context).setUploadedFileDeleted(fileInfo.getFilePath());
    }

    // ------------------------------------------------------------------------------ downloads

    public static ArrayList<G9RestoreObject> getDownloadPendingFiles(Context context, long jobId) {
        return DBManager.getInstance(context).getDownloadPendingFiles(jobId);
    }

    public static void clearDownloadPendingFiles(Context context) {
        DBManager.getInstance(context).clearDownloadPendingFiles();
    }

    public static void clearDownloadPendingFilesForJobID(Context context, long jobId) {
        DBManager.getInstance(context).clearDownloadPendingFiles(jobId);
    }

    // ------------------------------------------------------------------------------ database file

    public static String getDBName(Context context) {
        return DBManager.DATABASE_NAME;
    }

    public static String getDBPath(Context context) {
        return context.getDatabasePath(DBManager.DATABASE_NAME).getPath();
    }

    /**
     * Closes the database so its file can be uploaded or replaced.
     */
    public static void closeDBConnection(Context context) {
        DBManager.getInstance(context).closeDBConnection();
    }

    // ------------------------------------------------------------------------------ object caches

    public String readLastUploadedContactsVersions() {
        return readString(FILE_CONTACTS_VERSIONS);
    }

    public void writeLastUploadedContactsVersions(String versions) {
        writeObject(FILE_CONTACTS_VERSIONS, versions == null ? "" : versions);
    }

    public String readLastUploadedSMSVersions() {
        return readString(FILE_SMS_VERSIONS);
    }

    public void writeLastUploadedSMSVersions(String versions) {
        writeObject(FILE_SMS_VERSIONS, versions == null ? "" : versions);
    }

    /**
     * Purchases by token; empty when none.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, PurchasedItem> readPurchasedItems() {
        Object stored = readObject(FILE_PURCHASED_ITEMS);
        return stored instanceof HashMap ? (HashMap<String, PurchasedItem>) stored : new HashMap<String, PurchasedItem>();
    }

    public void writePurchasedItems(HashMap<String, PurchasedItem> purchasedItems) {
        writeObject(FILE_PURCHASED_ITEMS, purchasedItems);
    }

    /**
     * Requests that failed and wait to be sent again (PendingRequestsManager); empty when none.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<PendingRequestObject> readPendingRequests() {
        Object stored = readObject(FILE_PENDING_REQUESTS);
        return stored instanceof ArrayList ? (ArrayList<PendingRequestObject>) stored : new ArrayList<PendingRequestObject>();
    }

    public void addPendingRequest(Context context, PendingRequestObject request) {
        synchronized (sFileLock) {
            ArrayList<PendingRequestObject> requests = readPendingRequests();
            requests.add(request);
            writeObject(FILE_PENDING_REQUESTS, requests);
        }
    }

    /**
     * Removes one stored request equal to this one (same type, body and headers). The stored list
     * is read again rather than taken from the caller's list, which the caller is still looping
     * over and which still holds the requests it removed earlier in that loop.
     */
    public void deleteSinglePendingRequest(Context context, ArrayList<PendingRequestObject> requests, PendingRequestObject request) {
        synchronized (sFileLock) {
            ArrayList<PendingRequestObject> stored = readPendingRequests();
            for (int i = 0; i < stored.size(); i++) {
                PendingRequestObject item = stored.get(i);
                if (item.getPendingRequestType() == request.getPendingRequestType()
                        && equal(item.getmRequestBody(), request.getmRequestBody())
                        && equal(item.getHeaders(), request.getHeaders())) {
                    stored.remove(i);
                    break;
                }
            }
            writeObject(FILE_PENDING_REQUESTS, stored);
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Bonus name (BonusSpaceType name) to EarnFreeSpaceUsageStatuses ordinal; empty when none.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Integer> readEarnedBonusSpace() {
        Object stored = readObject(FILE_EARNED_BONUS_SPACE);
        return stored instanceof HashMap ? (HashMap<String, Integer>) stored : new HashMap<String, Integer>();
    }

    public void addEarnedBonusSpace(Context context, String bonusName, Enumeration.EarnFreeSpaceUsageStatuses status) {
        synchronized (sFileLock) {
            HashMap<String, Integer> earned = readEarnedBonusSpace();
            earned.put(bonusName, status.ordinal());
            writeObject(FILE_EARNED_BONUS_SPACE, earned);
        }
    }

    public DynamicOffer readDynamicOfferFromCache() {
        Object stored = readObject(FILE_DYNAMIC_OFFER);
        return stored instanceof DynamicOffer ? (DynamicOffer) stored : null;
    }

    public void writeDynamicOfferToCache(DynamicOffer offer) {
        writeObject(FILE_DYNAMIC_OFFER, offer);
    }

    public void deleteDynamicOfferFromCache() {
        deleteObject(FILE_DYNAMIC_OFFER);
    }

    /**
     * SpecialOffer is not Serializable, so it is kept as its JSON text.
     */
    public void writeSpecialOfferObject(SpecialOffer offer) {
        writeObject(FILE_SPECIAL_OFFER, new Gson().toJson(offer));
    }

    public AiTags readeAiTagsFromCache() {
        Object stored = readObject(FILE_AI_TAGS);
        return stored instanceof AiTags ? (AiTags) stored : null;
    }

    /**
     * The user's extension lists per category as JSON (see UserExtensionsUtil), or "" when none
     * is stored, in which case the defaults apply.
     */
    public String sReadFileTypes() {
        return readString(FILE_FILE_TYPES);
    }

    /**
     * The user's machines by GUID, as the last user-info reply listed them; empty when none.
     */
    @SuppressWarnings("unchecked")
    public static LinkedHashMap<String, MachineRB> readMachineList(Context context) {
        Object stored = new DataStorage(context).readObject(FILE_MACHINE_LIST);
        return stored instanceof LinkedHashMap ? (LinkedHashMap<String, MachineRB>) stored : new LinkedHashMap<String, MachineRB>();
    }

    public static void writeMachineList(Context context, LinkedHashMap<String, MachineRB> machines) {
        new DataStorage(context).writeObject(FILE_MACHINE_LIST, machines);
    }

    // ------------------------------------------------------------------------------ folders

    /**
     * The app's own folder (app-specific external storage, or internal storage when there is
     * none), with its ".cache" subfolder created.
     */
    public static File getZoolzIntelliFolder(Context context) {
        File folder = context.getExternalFilesDir(null);
        if (folder == null)
            folder = context.getFilesDir();
        File cache = new File(folder, ".cache");
        if (!cache.exists())
            cache.mkdirs();
        return folder;
    }

    public static File getLogFolder(Context context) {
        File folder = new File(getZoolzIntelliFolder(context), "logs");
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }

    public static String getDownloadFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /**
     * The primary shared storage root, e.g. /storage/emulated/0.
     */
    public static String getInternalSdcardPath(Context context) {
        if (sInternalSdcardPath == null)
            sInternalSdcardPath = Environment.getExternalStorageDirectory().getPath();
        return sInternalSdcardPath;
    }

    /**
     * The root of a removable SD card, e.g. /storage/1A2B-3C4D, or "" when there is none.
     */
    public static String getExternalSdcardPath(Context context) {
        if (sExternalSdcardPath == null) {
            String path = "";
            File[] dirs = context.getExternalFilesDirs(null);
            for (int i = 1; dirs != null && i < dirs.length; i++) {
                if (dirs[i] == null)
                    continue;
                String appPath = dirs[i].getPath();
                int androidIndex = appPath.indexOf("/Android/");
                path = androidIndex > 0 ? appPath.substring(0, androidIndex) : appPath;
                break;
            }
            sExternalSdcardPath = path;
        }
        return sExternalSdcardPath;
    }

    public static String getInternalDCIMPath(Context context) {
        return getInternalSdcardPath(context) + File.separator + Environment.DIRECTORY_DCIM;
    }

    public static String getExternalDCIMPath(Context context) {
        String sdPath = getExternalSdcardPath(context);
        return AppUtil.isNullOrEmpty(sdPath) ? "" : sdPath + File.separator + Environment.DIRECTORY_DCIM;
    }

    /**
     * [0] the primary storage root, [1] the SD card root or "" (always two entries).
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(getInternalSdcardPath(context));
        paths.add(getExternalSdcardPath(context));
        return paths;
    }

    /**
     * Forgets the storage roots found so far (a card was mounted or removed).
     */
    public static void resetStoragePathes() {
        sInternalSdcardPath = null;
        sExternalSdcardPath = null;
    }

    public static boolean isDirContainNoMediaFile(File directory) {
        return directory != null && new File(directory, ".nomedia").exists();
    }

    /**
     * Free bytes on the primary storage (isInternal true) or on the SD card (0 when there is
     * none).
     */
    public static long getAvailableFreeSpace(Context context, boolean isInternal) {
        String path = isInternal ? getInternalSdcardPath(context) : getExternalSdcardPath(context);
        if (AppUtil.isNullOrEmpty(path))
            return 0L;
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    // ------------------------------------------------------------------------------ favourites

    /**
     * The favourites folder: the one the user chose, or "<primary storage>/<favourites folder
     * name>".
     */
    public static String getFavoritesPath(Context context) {
        String path = SharedPrefUtil.getFavoritesPath(context);
        if (AppUtil.isNullOrEmpty(path))
            path = getInternalSdcardPath(context) + File.separator + context.getString(R.string.zoolz_favorite_folder_name);
        return path;
    }

    public static String generateFavoriteFilePath(Context context, G9DiscoverObject object) {
        return generateFavoriteFilePath(context, object, false);
    }

    /**
     * Where the favourite's content is kept: the real path, or with asDBPath the form stored in
     * the favourites table, "file://<FavoritesPathPrefix>/<name>" (AppUtil.replaceFavoriteDBPrefix
     * turns it back into the real path).
     */
    public static String generateFavoriteFilePath(Context context, G9DiscoverObject object, boolean asDBPath) {
        String name = object.getFileName();
        if (AppUtil.isNullOrEmpty(name))
            name = String.valueOf(object.getHashID());
        if (asDBPath)
            return "file://" + FAVORITES_PATH_PREFIX + File.separator + name;
        return getFavoritesPath(context) + File.separator + name;
    }

    /**
     * Where the favourite's thumbnail is kept, in the ".Thumbnails" subfolder; with asDBPath the
     * stored form (the thumbnail field's prefix stands for that subfolder).
     */
    public static String generateFavoriteThumbFilePath(Context context, G9DiscoverObject object, boolean asDBPath) {
        String name = object.getHashID() + "_m0.jpg";
        if (asDBPath)
            return "file://" + FAVORITES_PATH_PREFIX + File.separator + name;
        return getFavoritesPath(context) + File.separator + FAVORITES_THUMBS_FOLDER + File.separator + name;
    }

    /**
     * The default favourites limit: a tenth of the free space of the primary storage (isInternal)
     * or the SD card, at least AppConstants.FAVORITES_MINIMUM_SIZE.
     */
    public static long calculateFavoritesSize(Context context, boolean isInternal) {
        long freeSpace = getAvailableFreeSpace(context, isInternal);
        return Math.max(AppConstants.FAVORITES_MINIMUM_SIZE, freeSpace / 10);
    }

    /**
     * Drops the cached discover listing of one sort order, or all when sortType is null.
     */
    public static void clearDiscoverCachedData(Context context, Enumeration.DatabaseCachingSortType sortType) {
        DBManager.getInstance(context).clearDiscoverCache(sortType);
    }
}
