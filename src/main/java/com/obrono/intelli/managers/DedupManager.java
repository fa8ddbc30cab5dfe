/*
 * Checks pending upload files against the server in batches and collects the files the server
 * returns into a shared list that another thread drains. startDedup walks each queue of the map in
 * insertion order and sends every batch of up to 50 valid files. It marks itself finished even
 * when it throws, and exported files bypass the server and are collected directly.
 * readDedupedFiles hands over and empties the collected list, isDedupFinished tells a poller when
 * the run is over, and stopDedupe makes the loops break and later results get dropped.
 */
package com.obrono.intelli.managers;

import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.UploadObjects.G9UploadObject;
import com.obrono.intelli.entities.UploadStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.zoolz_inteli_apis.Dedup_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DedupManager {
    private BackupService mContext;
    /**
     * Filled by handleSuccessDedup and emptied by readDedupedFiles; the synchronized wrapper
     * covers concurrent adds, and the lock below covers the copy-then-clear.
     */
    private List<FileInfo> mDedupDumpMap = Collections.synchronizedList(new ArrayList<FileInfo>());
    private UploadStatus mUploadStatusListener;
    private volatile boolean hasFinishedDedup;
    /**
     * Used inverted: adders share the read lock so they can run together, while the drain takes
     * the write lock so no add lands between its copy and its clear, and no file is lost or
     * returned twice.
     */
    ReadWriteLock rwl = new ReentrantReadWriteLock();
    volatile boolean isDedupeStopped = false;
    G9Log mG9Log;

    public DedupManager(BackupService context, UploadStatus uploadStatusListener) {
        this.mContext = context;
        this.hasFinishedDedup = false;
        this.mUploadStatusListener = uploadStatusListener;
        mG9Log = G9Log.getInstance(context, getClass());
    }

    //region Deduping Process
    public void startDedup(LinkedHashMap<Enumeration.FileType, G9UploadObject> filesMap) {

        try {
            // Reset at start so a poller does not see the previous run's finished state.
            hasFinishedDedup = false;

            mG9Log.Log("--0DedupManager", "--------------Dedup started-----------------");
            for (G9UploadObject g9UploadObject : filesMap.values()) {
                if (isDedupeStopped) {
                    mG9Log.Log("--0DedupManager", "----------Dedup Is Stopping - Skipping Current Queue -------");
                    break;
                }
                mG9Log.Log("--0DedupManager:  ", "-- Started Deduping: " + g9UploadObject.getFolderType().name() + " Files");

                ArrayList<FileInfo> hashList = g9UploadObject.getPendingFileList();
                ArrayList<FileInfo> bulkOfFileInfoList = new ArrayList<>();
                for (int i = 0; i < hashList.size(); i++) {
                    if (isDedupeStopped) {
                        mG9Log.Log("--0DedupManager", "----------Dedup Is Stopping - Skipping Current Queue -------");
                        break;
                    }
                    FileInfo mFileInfo = hashList.get(i);
                    // Exported files are queued at once without a server check, through the same
                    // method as server results, so they still obey the stop flag.
                    if (AppUtil.isExportedFile(mFileInfo.getFileName())) {
                        mG9Log.Log("--0DedupManager:  ", "-- Dealing with Exported Type=  " + mFileInfo.getFileType().name() + " , Skipping Dedup Request and adding to upload list.");
                        ArrayList<FileInfo> listFileInfo = new ArrayList<>();
                        listFileInfo.add(mFileInfo);
                        handleSuccessDedup(listFileInfo);
                    } else {
                        // A file with an empty path or zero size is dropped from this run
                        // entirely, neither checked nor queued.
                        if (mFileInfo.getFilePath().equals("") || mFileInfo.getFileSize() == 0) {
                            mG9Log.Log("--0DedupManager:  ", "-- Invalid FileInfo, File Category =  " + mFileInfo.getFileType().name() + " Files");
                            continue;
                        }
                        bulkOfFileInfoList.add(mFileInfo);
                        // dedup requests are sent in batches of 50 files
                        if (bulkOfFileInfoList.size() == 50) {
                            checkDedup(bulkOfFileInfoList);
                            bulkOfFileInfoList.clear();
                        }
                    }
                }
                // Flushes the last partial batch, e.g. 120 valid files go out as 50, 50 and 20;
                // after a stop the remainder is not sent.
                if (bulkOfFileInfoList.size() != 0 && !isDedupeStopped) {
                    checkDedup(bulkOfFileInfoList);
                    bulkOfFileInfoList.clear();
                }
                mG9Log.Log("--0DedupManager:  ", "-- Finished Deduping: " + g9UploadObject.getFolderType().name() + " Files");

            }

            mG9Log.Log("--0DedupManager", "--------------Dedup Finished-----------------");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Set in finally so a poller waiting on isDedupFinished is released even if a batch
            // throws.
            hasFinishedDedup = true;
        }
    }

    public void stopDedupe() {
        this.isDedupeStopped = true;
        mG9Log.Log("--0DedupManager:  ", "--  Stop Request Received");

    }

    public boolean isDedupFinished() {
        return hasFinishedDedup;
    }

    public ArrayList<FileInfo> readDedupedFiles() {
        rwl.writeLock().lock();
        // Copies before clearing so the caller owns the returned list; an empty buffer yields an
        // empty list.
        ArrayList<FileInfo> mTemp = new ArrayList<>(mDedupDumpMap);
        mDedupDumpMap.clear();
        rwl.writeLock().unlock();
        return mTemp;
    }

    private void checkDedup(final ArrayList<FileInfo> mFileInfoList) {

        Dedup_API mDedupRequest = new Dedup_API(mContext);
        mDedupRequest.setHeaderParameters(mFileInfoList);
        mDedupRequest.useSyncHTTPClient();
        mDedupRequest.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse serverResponse) {
                // The response data is cast to a FileInfo list and queued as is; a failed batch
                // adds nothing, so its files are not queued in this run.
                handleSuccessDedup((ArrayList<FileInfo>) serverResponse.getData());
            }

            @Override
            public void onFailedResponse(ServerResponse serverResponse) {
            }

            @Override
            public void onProgressResponse(long uploaded, long total, long chunkSize) {
                super.onProgressResponse(uploaded, total, chunkSize);
            }
        }).sendRequest();
    }

    public void handleSuccessDedup(ArrayList<FileInfo> fileInfoList) {
        if (!isDedupeStopped) {
            rwl.readLock().lock();
            mDedupDumpMap.addAll(fileInfoList);
            rwl.readLock().unlock();
        }

    }
    //endregion

}
