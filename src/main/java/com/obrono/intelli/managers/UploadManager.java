package com.obrono.intelli.managers;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.UploadObjects.G9UploadObject;
import com.obrono.intelli.entities.UploadStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.FileUtils.FileUtility;
import com.obrono.intelli.utility.G9Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Drives the uploads of one backup run for BackupService: category by category it hands each
 * pending file to an UploadHandler, and at the end it uploads the app's database through
 * UploadDataBaseHandler. Everything runs on the caller's thread; only stopUploading is called from
 * another thread.
 */
public class UploadManager {

    private BackupService mContext;
    private UploadStatus mUploadStatus;
    private DedupManager mDedupManager;
    private ExportedTypesListener mExportedListener;
    private G9Log mG9Log;

    // the handler of the category being uploaded, so a stop request reaches its current chunk
    private volatile UploadHandler mCurrentUploadHandler;
    // every handler of this run; each holds the export objects of its category until cleanup
    private final ArrayList<UploadHandler> mUploadHandlers = new ArrayList<UploadHandler>();
    private volatile boolean isUploadStopped = false;

    public UploadManager(BackupService context, UploadStatus uploadStatus, DedupManager dedupManager, ExportedTypesListener exportedListener) {
        mContext = context;
        mUploadStatus = uploadStatus;
        mDedupManager = dedupManager;
        mExportedListener = exportedListener;
        mG9Log = G9Log.getInstance(mContext, this.getClass());
    }

    /**
     * Uploads the pending files of every category, lowest sort order first (photos, the exported
     * types, video, music, documents), without asking the server for duplicates first. Returns
     * when all files were tried or the upload was stopped. Categories with no pending file are
     * skipped, so they keep the status the scan gave them (NO_CHANGE).
     */
    public void uploadFilesWithoutDedup(LinkedHashMap<Enumeration.FileType, G9UploadObject> uploadingOBJs) {
        if (uploadingOBJs == null)
            return;

        ArrayList<G9UploadObject> categories = new ArrayList<G9UploadObject>(uploadingOBJs.values());
        Collections.sort(categories, new Comparator<G9UploadObject>() {
            @Override
            public int compare(G9UploadObject lhs, G9UploadObject rhs) {
                return lhs.getSortOrder() - rhs.getSortOrder();
            }
        });

        mG9Log.Log("--0UploadManager", "-- Upload started --");
        for (G9UploadObject uploadObject : categories) {
            if (isUploadStopped)
                break;

            ArrayList<FileInfo> pendingFiles = uploadObject.getPendingFileList();
            if (pendingFiles == null || pendingFiles.isEmpty())
                continue;

            Enumeration.FileType type = uploadObject.getFolderType();
            mG9Log.Log("--0UploadManager", "-- Started uploading category: " + type.name() + ", files = " + pendingFiles.size());

            UploadHandler uploadHandler = new UploadHandler(mContext, mUploadStatus, type, mExportedListener);
            synchronized (mUploadHandlers) {
                mUploadHandlers.add(uploadHandler);
            }
            mCurrentUploadHandler = uploadHandler;
            // A stop that came while the handler was being made would have missed it.
            if (isUploadStopped)
                uploadHandler.stopUploading();

            mUploadStatus.onCategoryUploadStarted(type);
            for (FileInfo fileInfo : new ArrayList<FileInfo>(pendingFiles)) {
                if (isUploadStopped)
                    break;
                uploadHandler.uploadFile(fileInfo);
            }
            mUploadStatus.onCategoryUploadFinished(type);
            mG9Log.Log("--0UploadManager", "-- Finished uploading category: " + type.name());
        }
        mCurrentUploadHandler = null;
        mG9Log.Log("--0UploadManager", "-- Upload finished, stopped = " + isUploadStopped + " --");
    }

    /**
     * Stops the run: no further file or category is started, the chunk in flight is cancelled,
     * and the database upload is skipped.
     */
    public void stopUploading() {
        isUploadStopped = true;
        mG9Log.Log("--0UploadManager", "-- Stop Request Received");

        if (mDedupManager != null)
            mDedupManager.stopDedupe();

        UploadHandler uploadHandler = mCurrentUploadHandler;
        if (uploadHandler != null)
            uploadHandler.stopUploading();
    }

    /**
     * Closes the export objects (cursors, temporary export files) of every category of this run.
     */
    public void cleanupAndCloseExportedTypes() {
        synchronized (mUploadHandlers) {
            for (UploadHandler uploadHandler : mUploadHandlers) {
                uploadHandler.cleanupAndCloseExportedTypes();
            }
        }
    }

    /**
     * Uploads the app's database file as it is (the restore on a replacing device writes the
     * downloaded file straight to the database path), in 8 MiB chunks from the start. Blocks until
     * done; nothing is sent after a stop request.
     */
    public void uploadDataBaseFile() {
        if (isUploadStopped) {
            mG9Log.Log("--0UploadManager", "-- Upload was stopped, database upload skipped");
            return;
        }

        String dbPath = DataStorage.getDBPath(mContext);
        FileInfo dbFileInfo = FileUtility.generateFileInfoFromPath(mContext, dbPath, Enumeration.FileType.NotSet, false);
        mG9Log.Log("--0UploadManager", "-- Uploading database file, size = " + dbFileInfo.getFileSize());

        new UploadDataBaseHandler(mContext).uploadDataBase(dbFileInfo);
    }
}
