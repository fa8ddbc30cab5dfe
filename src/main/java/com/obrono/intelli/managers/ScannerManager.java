/*
 * Runs two scans, one over media files and one over exported data such as contacts and messages,
 * and folds each file they report into the shared map of backup objects keyed by file type. In
 * selection mode a report only adds to counts and sizes, and photos and videos also keep DCIM
 * totals. In upload mode each file becomes a FileInfo that is filtered by the plan's size limit,
 * the uploaded and restored tables and the DCIM-only setting, then queued and written in batches
 * to the pending table. The scan counts as finished only once both scanner flags are set, and
 * every change is pushed to the caller through onScanUpdate.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.util.Log;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.ScannerManagerStatus;
import com.obrono.intelli.entities.ScannerStatus;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.SelectionObjects.Photos;
import com.obrono.intelli.entities.SelectionObjects.Videos;
import com.obrono.intelli.entities.UploadObjects.G9UploadObject;
import com.obrono.intelli.entities.UploadObjects.PhotosUB;
import com.obrono.intelli.entities.UploadObjects.VideosUB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.enumerations.Enumeration.UploadObjectStatus;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.FileUtils.FileUtility;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Both sub-scanners get this object as their ScannerStatus, so their progress, status and finish
 * reports all come back through the overrides below.
 */
public class ScannerManager implements ScannerStatus {

    private String mPathDCIMExternal;

    private PermissionUtil mPermissionUtil;
    private PlanInfoUtil planInfoUtil;

    private DataStorage oDataStorage;

    /**
     * Keyed by FileType; values are cast to G9SelectionObject in selection mode and to
     * G9UploadObject in upload mode, and the same map is handed to the callback on every update
     * and on finish.
     */
    private LinkedHashMap mBackupObjectsMap;
    private ScannerManagerStatus mScannerManagerStatusCallback;

    private MediaScannerManager mMediaScannerManager;
    private ExportedDataScannerManager mExportedScanner;

    private Context mContext;

    /**
     * Once isScannerStopped is set by stopScanner, later scanner updates and forced UI updates are
     * ignored.
     */
    private boolean isScannerStopped = false, isUploadModeOn = false;

    private long lastTimeBroadcastSent = 0;
    /**
     * The read lock guards status changes on a single object; the write lock makes scanner updates
     * from different threads run one at a time.
     */
    private ReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Only created in upload mode; holds scanned files until 20 build up or both scans finish,
     * then they go to the pending table.
     */
    private ArrayList<FileInfo> tempScannedFiles;
    /**
     * Each flag is set once per scan, and onScanFinished fires only when both are true.
     */
    private boolean mediaScannerFinished = false, exportedScannerFinished = false;

    /**
     * Stays empty without storage permission, and isDCIMFile then reports no file as DCIM.
     */
    private String mPathDCIMInternal = "";
    private boolean isIgnoreFileDialogShown = false;

    private ExportedTypesListener oExportListener;

    /**
     * oDataStorage and tempScannedFiles exist only when isUploadMode1 is true, so the upload-only
     * paths rely on upload mode being on.
     */
    public ScannerManager(Context context, ScannerManagerStatus callback, LinkedHashMap backupObjectsMap, boolean isUploadMode1
            , boolean dcimOnlyForAllUpload, boolean fullScanForAllUpload, ExportedTypesListener eListener) {
        mContext = context;
        mScannerManagerStatusCallback = callback;
        mBackupObjectsMap = backupObjectsMap;
        isUploadModeOn = isUploadMode1;
        mPermissionUtil = new PermissionUtil(mContext);
        planInfoUtil = new PlanInfoUtil(mContext);

        // Both scanners get the map's key set, so they see which file types are selected.
        mMediaScannerManager = new MediaScannerManager(mContext, this, backupObjectsMap.keySet(), dcimOnlyForAllUpload, fullScanForAllUpload);
        mExportedScanner = new ExportedDataScannerManager(mContext, this, backupObjectsMap.keySet(), eListener);
        oExportListener = eListener;
        if (isUploadMode1) {
            oDataStorage = new DataStorage(mContext);
            tempScannedFiles = new ArrayList<>();
        }
        setSdcardPaths();
    }

    /**
     * The paths are filled only with storage permission; when no external sdcard path is found the
     * external DCIM path falls back to the internal one.
     */
    private void setSdcardPaths(){
        PermissionUtil mPermissionUtil = new PermissionUtil(mContext);
        if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
            String path = DataStorage.getExternalSdcardPath(mContext);
            mPathDCIMInternal = DataStorage.getInternalDCIMPath(mContext);
            mPathDCIMExternal = !path.equals("") ? DataStorage.getExternalDCIMPath(mContext) : DataStorage.getInternalDCIMPath(mContext);
        }
    }

    /**
     * Sends onScanStarted, then either replays pending uploads and returns, or stamps the backup
     * time and starts the exported and media scans.
     */
    public void startScan(final  boolean forceScan)  {

        mScannerManagerStatusCallback.onScanStarted();

        if (isUploadModeOn) {
            ArrayList<FileInfo> pendingObjects = oDataStorage.getUploadPendingFiles();

            // When the pending table holds files, no new scan runs and the backup timestamp is
            // left as it was.
            if (pendingObjects.size() > 0) {
                handleUploadPendingFiles(pendingObjects);
                return;
            }
        }

        SharedPrefUtil.setBackupTimestampNOW(mContext);

        if (mBackupObjectsMap.containsKey(FileType.Contacts) || mBackupObjectsMap.containsKey(FileType.Messages)
                || mBackupObjectsMap.containsKey(FileType.CallLog) || mBackupObjectsMap.containsKey(FileType.Calendars)) {
            // The exported scan runs on its own thread while calculateMediaInfo is called on the
            // calling thread, so the two can report at the same time.
            new Thread(new Runnable() {
                public void run() {
                    mExportedScanner.CalculatedExportedData(isUploadModeOn, forceScan);
                }
            }).start();
        }else {
            // With no exported type selected this side counts as finished at once, so the finish
            // check waits only on the media side.
            exportedScannerFinished = true;
        }

        if (mBackupObjectsMap.containsKey(FileType.Photos) || mBackupObjectsMap.containsKey(FileType.Video) ||
                mBackupObjectsMap.containsKey(FileType.Music) || mBackupObjectsMap.containsKey(FileType.Documents)) {
            // Without storage permission the media scan is never started and the media side is
            // reported finished at once, so onScanFinished still comes and the service can stop.
            if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
                mMediaScannerManager.calculateMediaInfo(forceScan);
            } else {
                onScannerFinished(Enumeration.ScannerType.MEDIA);
            }
        } else {
            // No media type is selected, so the media side is reported finished at once;
            // onScanFinished needs both flags set.
            onScannerFinished(Enumeration.ScannerType.MEDIA);
        }
    }

    //	Scanner Status Callback
    @Override
    public void onUpdateFolderTypeStatus(FileType fileType, UploadObjectStatus status) {
        // In selection mode status changes are ignored; only the object's status changes, not the
        // map, so the read lock is enough.
        if (isUploadModeOn) {
            rwl.readLock().lock();
            try {
                ((G9UploadObject) mBackupObjectsMap.get(fileType)).setCurrentStatus(status);
            } finally {
                rwl.readLock().unlock();
            }

            updateScannerStatus();
        }
    }

    @Override
    public void onScannerUpdate(FileType fileType, int count, long size, String filePath) {

        // All scanner updates take the write lock, so updates from the media and exported scanner
        // threads run one at a time.
        rwl.writeLock().lock();

        if (!isScannerStopped) {
            // Worked case: with an internal DCIM path of "/a/DCIM", the path
            // "/a/DCIM/Camera/x.jpg" counts as DCIM.
            boolean isDCIMFile = isDCIMFile(filePath);
            if (isUploadModeOn) {
                handleUploadScannerUpdate(fileType, count, size, filePath, true, isDCIMFile);
            } else {
                handleSelectionScannerUpdate(fileType, count, size, isDCIMFile);
            }
            updateScannerStatus();
        }

        //Unlock the lock
        rwl.writeLock().unlock();
    }

    @Override
    public void forceUpdateUI() {
        // Forced updates go through the same onScanUpdate call as normal ones.
        if (!isScannerStopped) {
            updateScannerStatus(true);
        }
    }

    @Override
    public synchronized void onScannerFinished(Enumeration.ScannerType scannerTypeIn) {

        Log.d("ScannerManager", "onScannerFinished :: mScannerType" + scannerTypeIn);

        switch (scannerTypeIn) {
            case EXPORTED:
                exportedScannerFinished = true;
                break;
            case MEDIA:
                mediaScannerFinished = true;
                break;
        }

        if (mediaScannerFinished && exportedScannerFinished) {
            if (isUploadModeOn) {
                // Writes the last partial batch, for example the final 5 files after 45 scanned
                // files, before the caller is told.
                oDataStorage.addUploadPendingFilesToDB(tempScannedFiles);
                tempScannedFiles.clear();
            }

            mScannerManagerStatusCallback.onScanFinished(mBackupObjectsMap);
        }
    }

    //Handle Scanner update append in object which show in UI
    private void handleSelectionScannerUpdate(FileType fileType, int count, long size, boolean isDCIMFile) {
        // Worked case: a DCIM photo with count 1 and size 2048 adds 1 and 2048 to both the DCIM
        // totals and the overall totals; a DCIM file of any other type leaves backupObject null,
        // so nothing is added.
        G9SelectionObject backupObject = null;

        if (isDCIMFile) {
            if (fileType == FileType.Photos) {
                backupObject = (Photos) mBackupObjectsMap.get(fileType);
                ((Photos) backupObject).setDCIMCount(((Photos) backupObject).getDCIMCount() + count);
                ((Photos) backupObject).setDCIMsize(((Photos) backupObject).getDCIMsize() + size);
            } else if (fileType == FileType.Video) {
                backupObject = (Videos) mBackupObjectsMap.get(fileType);
                ((Videos) backupObject).setDCIMCount(((Videos) backupObject).getDCIMCount() + count);
                ((Videos) backupObject).setDCIMsize(((Videos) backupObject).getDCIMsize() + size);
            }
        } else {
            backupObject = (G9SelectionObject) mBackupObjectsMap.get(fileType);
        }

        if (backupObject != null) {
            backupObject.setObjectCount(backupObject.getObjectCount() + count);
            backupObject.setObjectSize(backupObject.getObjectSize() + size);
            // The key is already present, so putting the same object back keeps its place in the
            // LinkedHashMap.
            mBackupObjectsMap.put(fileType, backupObject);
        }
    }

    //Handle Scanner update for Upload
    private void handleUploadScannerUpdate(FileType fileType, int count, long size, String filePath, boolean shouldUpload, boolean isDCIMFile) {
        if (!isScannerStopped) {
            FileInfo fileInfo = FileUtility.generateFileInfoFromPath(mContext, filePath, fileType, isDCIMFile);

            // A limit of -1 means no limit. Worked case: with a 100 MB limit a 150 MB file is
            // skipped, and the max-size flag is raised only if that file is not in the uploaded
            // table.
            if (planInfoUtil.getMaximumFileSize() != -1L && planInfoUtil.getMaximumFileSize() < fileInfo.getFileSize()) {
                if (!oDataStorage.fileExistsInUploadedFilesTable(fileInfo)) {
                    SharedPrefUtil.setFileMaxSizeFound(mContext, true);
                    return;
                } else {
                    return;
                }
            }

            // For non-exported types, a restored file is skipped; a file found only in the
            // uploaded table goes through checkFileInfoAndModifyIfRequired, and a null result
            // means skip. Exported types pass on unchanged.
            if (oDataStorage.fileExistsInUploadedFilesTable(fileInfo) || oDataStorage.fileExistsInRestoredFilesTable(fileInfo)) {
                if (!AppUtil.isExportedType(fileInfo.getFileType())) {
                    if (oDataStorage.fileExistsInRestoredFilesTable(fileInfo)) {
                        //Skip Upload
                        return;
                    } else {
                        fileInfo = oDataStorage.checkFileInfoAndModifyIfRequired(fileInfo);
                        if (fileInfo == null) {
                            return;
                        }
                    }
                }
            }

            // With DCIM-only set on photos or videos, files outside DCIM are neither counted nor
            // queued.
            if (fileType == FileType.Photos) {
                G9UploadObject backupObject = (G9UploadObject) mBackupObjectsMap.get(fileType);
                if (!isDCIMFile && ((PhotosUB) backupObject).getDCIMOnly()) {
                    return;
                }
            } else if (fileType == FileType.Video) {
                G9UploadObject backupObject = (G9UploadObject) mBackupObjectsMap.get(fileType);
                if (!isDCIMFile && ((VideosUB) backupObject).getDCIMOnly()) {
                    return;
                }
            }

            if (mBackupObjectsMap.keySet().contains(fileType)) {
                G9UploadObject backupObject = (G9UploadObject) mBackupObjectsMap.get(fileType);
                backupObject.setObjectCount(backupObject.getObjectCount() + count);
                backupObject.setObjectSize(backupObject.getObjectSize() + size);

                // Count and size are added even for an empty path, but only a file with a path is
                // queued and buffered.
                if (shouldUpload && !AppUtil.isNullOrEmpty(filePath)) {
                    backupObject.addFileToUpload(fileInfo, false);
                    mBackupObjectsMap.put(fileType, backupObject);

                    tempScannedFiles.add(fileInfo);

                    // Flush scanned files to the pending table in batches
                    if (tempScannedFiles.size() >= 20) {
                        // Worked case: 45 scanned files flush at the 20th and 40th, leaving 5 for
                        // onScannerFinished.
                        oDataStorage.addUploadPendingFilesToDB(tempScannedFiles);
                        tempScannedFiles.clear();
                    }
                }
            }
        }
    }

    //Handle Upload Pending Files
    private void handleUploadPendingFiles(ArrayList<FileInfo> pendingObjects) {
        // Pending files skip the size, restored and DCIM checks and go straight into the upload
        // objects.
        for (FileInfo fileInfo : pendingObjects) {
            // Each pending file counts as one object with its stored size. A file whose type is no
            // longer selected is dropped from the pending table.
            G9UploadObject backupObject = (G9UploadObject) mBackupObjectsMap.get(fileInfo.getFileType());
            if (backupObject == null) {
                oDataStorage.deleteFileFromPendingTable(fileInfo.getServerPathBase64());
                continue;
            }

            backupObject.setObjectCount(backupObject.getObjectCount() + 1);
            backupObject.setObjectSize(backupObject.getObjectSize() + fileInfo.getFileSize());
            backupObject.addFileToUpload(fileInfo, false);

            updateScannerStatus();
        }
        // Ends with a forced update and calls onScanFinished directly, without going through the
        // scanner finish flags.
        updateScannerStatus(true);
        mScannerManagerStatusCallback.onScanFinished(mBackupObjectsMap);
    }

    //Send count/ size or scanner is finished in callback
    private void updateScannerStatus() {
        updateScannerStatus(false);
    }

    private void updateScannerStatus(boolean force) {
        mScannerManagerStatusCallback.onScanUpdate(mBackupObjectsMap);
    }

    /**
     * The flag is set before the sub-scanners are stopped, so any update still arriving is
     * dropped.
     */
    public void stopScanner() {
        isScannerStopped = true;
        mMediaScannerManager.stopScanner();
        mExportedScanner.stopScanner();
    }

    //sd card DCIM Path
    private boolean isDCIMFile(String path) {
        // When an external DCIM path is set, a file under either the external or the internal DCIM
        // path counts as DCIM.
        if (!AppUtil.isNullOrEmpty(mPathDCIMExternal)) {
            return (path.startsWith(mPathDCIMExternal) || path.startsWith(mPathDCIMInternal));
        } else {
            return !AppUtil.isNullOrEmpty(mPathDCIMInternal) && path.startsWith(mPathDCIMInternal);
        }
    }

    /**
     * Returns the listener given to the constructor, the same one handed to the exported scanner.
     */
    public ExportedTypesListener getExportedScannerListener()
    {
        return oExportListener;
    }
}
