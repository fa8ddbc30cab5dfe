/*
 * Reports media files by querying MediaStore's external files table once per selected type,
 * filtered by media type and by mime types derived from the user's extensions, leaving out paths
 * containing the app's folder name and optionally keeping only DCIM paths. calculateMediaInfo
 * queries Photos, Video, Music and Documents in that order, skips the remaining types once a stop
 * is requested, and signals the end of the media scan in a finally block. Each row with a non-zero
 * size is reported as one item with its size and path.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.ScannerStatus;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.enumerations.Enumeration.ScannerType;
import com.obrono.intelli.enumerations.Enumeration.UploadObjectStatus;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.MimiTypeUtil;
import com.obrono.intelli.utility.SQLUtil;
import com.obrono.intelli.utility.UserExtensionsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaScannerNormalManager {
    G9Log mG9Log;
    private Context mContext;
    private ScannerStatus mScannerStatus;
    private Set<FileType> mSelectedTypes;
    private boolean isScannerStopped = false;
    /**
     * Set through setIsDCIMObly before scanning; they only change the Photos and Video queries.
     */
    private boolean isPhotosDCIMOnly = false;
    private boolean isVideosDCIMOnly = false;
    int mCount;
    long mSize;
    public MediaScannerNormalManager(Context context, ScannerStatus scannerStatus, Set<FileType> selectedTypes) {
        mContext = context;
        mScannerStatus = scannerStatus;
        mSelectedTypes = selectedTypes;
        this.mG9Log = G9Log.getInstance(context,this.getClass());
    }

    public void setIsDCIMObly(boolean photosOnly, boolean videosOnly) {
        this.isPhotosDCIMOnly = photosOnly;
        this.isVideosDCIMOnly = videosOnly;
    }

    /**
     * The flag is checked only before each type starts, so a type whose rows are already being
     * read runs to its end.
     */
    public void stopScanner() {
        this.mG9Log.Log("--0Normal Scanner", " Stop Request Received");
        this.isScannerStopped = true;
    }

    public void calculateMediaInfo() {
        try {
            if (mSelectedTypes.contains(FileType.Photos) && !isScannerStopped) {
                this.scanFiles(FileType.Photos, this.isPhotosDCIMOnly);
            }
            if (mSelectedTypes.contains(FileType.Video) && !isScannerStopped) {
                this.scanFiles(FileType.Video, this.isVideosDCIMOnly);
            }
            if (mSelectedTypes.contains(FileType.Music) && !isScannerStopped) {
                this.scanFiles(FileType.Music);
            }
            if (mSelectedTypes.contains(FileType.Documents) && !isScannerStopped) {
                this.scanFiles(FileType.Documents);
            }
        } finally {
            // Sent even when a type's scan throws or the scan is stopped early.
            this.mScannerStatus.onScannerFinished(ScannerType.MEDIA);
        }
    }

    private void scanFiles(FileType fileType) {
        this.scanFiles(fileType, false);
    }

    /**
     * Marks the type BEING_SCANNED, reads every row of the query and reports rows with non-zero
     * size; any exception is printed and swallowed, so SCAN_FINISHED below is still sent.
     */
    private void scanFiles(FileType fileType, boolean DCIMOnly) {
        Cursor cursor = null;
        try {
            this.mScannerStatus.onUpdateFolderTypeStatus(fileType,
                    UploadObjectStatus.BEING_SCANNED);
            cursor = this.query(fileType, DCIMOnly);
            // moveToFirst is false for an empty result, so no rows are reported.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String data = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    long size = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.MediaColumns.SIZE));
                    long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                    if (size != 0)
                        mScannerStatus.onScannerUpdate(fileType, 1, size, data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) cursor.close();
        }
        mScannerStatus.onUpdateFolderTypeStatus(fileType, UploadObjectStatus.SCAN_FINISHED);

    }

    private int getCount(FileType fileType) {
        return this.getCount(fileType, false);
    }

    /**
     * Uses the count projection, so the single result column is the row count; an empty or failing
     * query yields 0.
     */
    private int getCount(FileType fileType, boolean DCIMOnly) {
        try {
            Cursor cursor = this.query(fileType, DCIMOnly, true, false);
            if (AppUtil.isCursorEmpty(cursor)) return 0;
            return cursor.getInt(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    private Long getSize(FileType fileType) {
        return this.getSize(fileType, false);
    }

    /**
     * Uses the sum(_size) projection; an empty or failing query yields 0.
     */
    private Long getSize(FileType fileType, boolean DCIMOnly) {
        try {
            Cursor cursor = this.query(fileType, DCIMOnly, false, true);
            if (AppUtil.isCursorEmpty(cursor)) return 0l;
            return cursor.getLong(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0l;
    }

    private Cursor query(FileType fileType) {
        return this.query(fileType, false);
    }

    private Cursor query(FileType fileType, boolean DCIMOnly) {
        return this.query(fileType, DCIMOnly, false, false);
    }

    /**
     * Builds "media_type=? AND _data NOT LIKE ? AND mime_type" plus the clause getINStatement
     * makes from the mime types, and for DCIM adds "AND _data LIKE ?". Example for Photos with
     * DCIMOnly: args are the image media type, "%" + folder name + "%", and "%DCIM%". The args
     * fill placeholders in order, so both lists must keep this order.
     */
    private Cursor query(FileType fileType, boolean DCIMOnly, boolean count, boolean totalSize) {
        // Queries the "external" volume of the files table, which covers every media kind.
        Uri externalContent = MediaStore.Files.getContentUri("external");
        int mediaType = this.getMediaType(fileType);
        ArrayList<String> extensions = this.getMediaExtensions(fileType);
        // count wins over totalSize when both are true.
        String[] COLUMNS_TO_RETURN = this.getProjection(count, totalSize);
        List<String> mimeTypesSet = MimiTypeUtil.getMimiTypes(extensions);
        String SELECTION = MediaStore.Files.FileColumns.MIME_TYPE
                + SQLUtil.getINStatement(mimeTypesSet);
        StringBuilder sbSelection = new StringBuilder();
        sbSelection.append(MediaStore.Files.FileColumns.MEDIA_TYPE
                + "=? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?  AND ");
        sbSelection.append(SELECTION);
        if (DCIMOnly) {
            sbSelection.append(" AND " + MediaStore.Files.FileColumns.DATA + " LIKE ? ");
        }
        List<String> argsList = new ArrayList<String>();
        argsList.add(String.valueOf(mediaType));
        argsList.add("%" + mContext.getString(R.string.zoolz_folder_name) + "%");
        if (DCIMOnly) argsList.add("%DCIM%");
        String[] SELECTION_ARGS = argsList.toArray(new String[argsList.size()]);
        return mContext.getContentResolver().query(externalContent,
                COLUMNS_TO_RETURN, sbSelection.toString(), SELECTION_ARGS, null);

    }

    private String[] getProjection(boolean count, boolean totalSize) {
        String[] COLUMNS_TO_RETURN_ALL = new String[]{
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED};
        // Raw SQL expressions passed as projection columns, so the cursor holds one aggregate
        // column.
        String[] COLUMNS_TO_RETURN_COUNT = new String[]{"count(_id)"};
        String[] COLUMNS_TO_RETURN_SIZE = new String[]{"sum(_size)"};

        if (count) {
            return COLUMNS_TO_RETURN_COUNT;
        } else if (totalSize) {
            return COLUMNS_TO_RETURN_SIZE;
        }
        return COLUMNS_TO_RETURN_ALL;
    }

    private int getMediaType(FileType fileType) {
        switch (fileType) {
            case Photos:
                return FileColumns.MEDIA_TYPE_IMAGE;
            case Music:
                return FileColumns.MEDIA_TYPE_AUDIO;
            case Video:
                return FileColumns.MEDIA_TYPE_VIDEO;
            // Documents gets 0, MediaStore's MEDIA_TYPE_NONE, so it only matches rows not classed
            // as image, audio or video.
            default:
                return 0;
        }
    }

    /**
     * Any type outside these four gets an empty list.
     */
    private ArrayList<String> getMediaExtensions(FileType fileType) {
        switch (fileType) {
            case Photos:
                return UserExtensionsUtil.getImageExtensions(mContext);
            case Music:
                return UserExtensionsUtil.getMusicExtensions(mContext);
            case Video:
                return UserExtensionsUtil.getVideoExtensions(mContext);
            case Documents:
                return UserExtensionsUtil.getDocumentExtensions(mContext);

            default:
                return new ArrayList<String>();
        }
    }


}
