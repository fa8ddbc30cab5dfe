package com.obrono.intelli.managers;

import android.content.Context;

import com.obrono.intelli.entities.RestoreHandlerListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.ZipHandler;
import com.obrono.intelli.zoolz_inteli_apis.DownloadFile_API;
import com.obrono.intelli.zoolz_inteli_apis.GetHotStorageDownloadLinks_API;
import com.myapp.base.server_requests.DownloadEntity;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Downloads one restore object to the phone, synchronously, on the calling thread:
 * <ol>
 * <li>asks GetHotStorageDownloadLinks_API for its link when the object has none (by server path,
 * with the version number for an older version);</li>
 * <li>picks the target: the database path for the system file (a machine's database), the app's
 * cache file for exported types (contacts, SMS, call log, calendars, imported afterwards by
 * RestoreService), the Download folder when asked, otherwise the original location;</li>
 * <li>downloads to "&lt;target&gt;.part" through DownloadFile_API (RequestManager's resumable
 * Range download, so a retry goes on from the bytes already there), reporting progress to the
 * listener;</li>
 * <li>unzips a compressed object into the target, or renames the part file to it.</li>
 * </ol>
 * The object's local path is set to the target. stopRestore cancels the running download.
 * expandFolder lists the files under a selected folder, with their links, for RestoreService.
 */
public class RestoreHandler {

    private static final String PART_SUFFIX = ".part";
    private static final int FOLDER_PAGE_SIZE = 500;

    private final Context mContext;
    private final RestoreHandlerListener mListener;
    private final boolean mIsToDownloadFolder;
    private final G9Log mG9Log;
    private String mMachineGUID;
    private volatile boolean mStopped = false;
    private volatile DownloadFile_API mDownloadAPI;

    public RestoreHandler(Context context, RestoreHandlerListener listener, boolean isToDownloadFolder) {
        mContext = context;
        mListener = listener;
        mIsToDownloadFolder = isToDownloadFolder;
        mG9Log = G9Log.getInstance(context, getClass());
    }

    /**
     * The machine whose files are restored, used to ask for missing links. Without it the machine of
     * the last restore, then this device's machine, is used.
     */
    public void setMachineGUID(String machineGUID) {
        mMachineGUID = machineGUID;
    }

    private String getMachineGUID() {
        if (!AppUtil.isNullOrEmpty(mMachineGUID))
            return mMachineGUID;
        String guid = SharedPrefUtil.getLastRestoreMachineGUID(mContext);
        if (!AppUtil.isNullOrEmpty(guid))
            return guid;
        return new MachineInfoUtil(mContext).getMchGUID();
    }

    public ServerResponse manageDownloadFile(G9RestoreObject object) {
        mStopped = false;
        try {
            if (AppUtil.isNullOrEmpty(object.getDownloadLink())) {
                ServerResponse linkResponse = requestDownloadLink(object);
                if (linkResponse.getState() != ServerResponse.ResponseState.Success)
                    return linkResponse;
                if (AppUtil.isNullOrEmpty(object.getDownloadLink()))
                    return failure(ServerResponse.ResponseState.ServiceError, "No download link for " + object.getServerPath());
            }
            if (mStopped)
                return failure(ServerResponse.ResponseState.GeneralError, "Stopped");

            String targetPath = resolveTargetPath(object);
            if (AppUtil.isNullOrEmpty(targetPath))
                return failure(ServerResponse.ResponseState.GeneralError, "No local path for " + object.getServerPath());
            File target = new File(targetPath);
            File parent = target.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            object.setLocalPath(targetPath);

            File partFile = new File(targetPath + PART_SUFFIX);
            ServerResponse response = download(object, partFile);
            if (response.getState() != ServerResponse.ResponseState.Success)
                return response;

            if (object.isCompressed()) {
                final boolean[] extracted = {false};
                ZipHandler.unZip(partFile, target, new ZipHandler.ZipHandlerCallBack() {
                    @Override
                    public void OnStartedCalculating() {
                    }

                    @Override
                    public void OnFinishedCalculating() {
                    }

                    @Override
                    public void OnStartedExtraction() {
                    }

                    @Override
                    public void onExtractionUpdate(long transferredBytes) {
                    }

                    @Override
                    public void onExtractionSuccess() {
                        extracted[0] = true;
                    }

                    @Override
                    public void onExtractionFailed() {
                    }
                });
                partFile.delete();
                if (!extracted[0])
                    return failure(ServerResponse.ResponseState.GeneralError, "Could not extract " + object.getObjectName());
            } else {
                if (target.exists())
                    target.delete();
                if (!partFile.renameTo(target))
                    return failure(ServerResponse.ResponseState.GeneralError, "Could not write " + targetPath);
            }
            if (object.getModificationDate() > 0 && !object.isSystemFile() && !object.isExportedType())
                target.setLastModified(object.getModificationDate());
            return response;
        } catch (Exception e) {
            mG9Log.Log("RestoreHandler :: manageDownloadFile :: " + AppUtil.getErrorMessage(getClass(), e));
            return failure(ServerResponse.ResponseState.GeneralError, e.getMessage());
        }
    }

    /**
     * Deletes what an earlier, unfinished download left for this object's target, so the next
     * download starts from the beginning instead of resuming.
     */
    public void discardPartialDownload(G9RestoreObject object) {
        String targetPath = resolveTargetPath(object);
        if (!AppUtil.isNullOrEmpty(targetPath))
            new File(targetPath + PART_SUFFIX).delete();
    }

    /**
     * Where the object goes on this phone; "" when no location can be worked out.
     */
    private String resolveTargetPath(G9RestoreObject object) {
        if (object.isSystemFile())
            return DataStorage.getDBPath(mContext);
        if (object.isExportedType() || AppUtil.isExportedType(object.getFileType()))
            return AppUtil.generateExportedTypeFileName(mContext, object.getFileType());
        if (mIsToDownloadFolder)
            return DataStorage.getDownloadFolder() + File.separator + object.getObjectName();
        if (!AppUtil.isNullOrEmpty(object.getLocalPath()))
            return object.getLocalPath();
        return AppUtil.convertServerFilePathToLocalFilePath(mContext, object.getServerPath(), false);
    }

    /**
     * Fetches the link of this one object (its version when it has a version number) and stores it
     * on the object.
     */
    private ServerResponse requestDownloadLink(final G9RestoreObject object) {
        final ServerResponse[] result = {failure(ServerResponse.ResponseState.GeneralError, "No response")};
        final GetHotStorageDownloadLinks_API linksAPI = new GetHotStorageDownloadLinks_API(mContext);
        linksAPI.usingFileHashes(false);
        linksAPI.setHeaderParameters(getMachineGUID(), 0, 1, object.getServerPath(), object.getVersionNo() >= 0 ? object.getVersionNo() : -1);
        linksAPI.useSyncHTTPClient();
        linksAPI.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                result[0] = response;
                ArrayList<G9RestoreObject> files = linksAPI.getFileList();
                for (G9RestoreObject file : files) {
                    if (!AppUtil.isNullOrEmpty(file.getDownloadLink())) {
                        object.setDownloadLink(file.getDownloadLink());
                        if (object.getObjectSize() <= 0)
                            object.setObjectSize(file.getObjectSize());
                        if (file.isCompressed() && !object.isCompressed())
                            object.setFileFlags(file.getFileFlags());
                        break;
                    }
                }
            }

            @Override
            public void onFailedResponse(ServerResponse errorResponse) {
                result[0] = errorResponse;
            }
        });
        linksAPI.sendRequest();
        return result[0];
    }

    /**
     * The files under a backed-up folder, each with its download link, asked page by page from
     * GetHotStorageDownloadLinks_API by the folder's server path; folders in a reply are listed in
     * turn. Returns null when a request fails.
     */
    public ArrayList<G9RestoreObject> expandFolder(G9RestoreObject folder) {
        ArrayList<G9RestoreObject> files = new ArrayList<>();
        ArrayList<String> pendingFolders = new ArrayList<>();
        HashSet<String> listedFolders = new HashSet<>();
        pendingFolders.add(folder.getServerPath());
        while (!pendingFolders.isEmpty() && !mStopped) {
            String folderPath = pendingFolders.remove(0);
            if (!listedFolders.add(folderPath))
                continue;
            int index = 0;
            while (!mStopped) {
                final GetHotStorageDownloadLinks_API linksAPI = new GetHotStorageDownloadLinks_API(mContext);
                linksAPI.usingFileHashes(false);
                linksAPI.setHeaderParameters(getMachineGUID(), index, FOLDER_PAGE_SIZE, folderPath, -1);
                linksAPI.useSyncHTTPClient();
                final ServerResponse[] result = {failure(ServerResponse.ResponseState.GeneralError, "No response")};
                linksAPI.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        result[0] = response;
                    }

                    @Override
                    public void onFailedResponse(ServerResponse errorResponse) {
                        result[0] = errorResponse;
                    }
                });
                linksAPI.sendRequest();
                if (result[0].getState() != ServerResponse.ResponseState.Success)
                    return null;
                ArrayList<G9RestoreObject> page = linksAPI.getFileList();
                for (G9RestoreObject item : page) {
                    if (item.getFileType() == Enumeration.FileType.FOLDER) {
                        if (!listedFolders.contains(item.getServerPath()))
                            pendingFolders.add(item.getServerPath());
                    } else {
                        files.add(item);
                    }
                }
                if (page.size() < FOLDER_PAGE_SIZE)
                    break;
                index += page.size();
            }
        }
        return files;
    }

    /**
     * Orders a restore: exported types first (they are imported while the files download), then
     * the rest (CustomRestoreComparator).
     */
    public static void sortForRestore(List<G9RestoreObject> objects) {
        try {
            Collections.sort(objects, new CustomRestoreComparator());
        } catch (IllegalArgumentException e) {
            // the comparator is not a total order; keep the queued order
        }
    }

    private ServerResponse download(final G9RestoreObject object, File partFile) {
        final ServerResponse[] result = {failure(ServerResponse.ResponseState.GeneralError, "No response")};
        mDownloadAPI = new DownloadFile_API(mContext, RequestManager.SendResponseBroadcast.FALSE);
        mDownloadAPI.useSyncHTTPClient();
        mDownloadAPI.setDownloadFileEntity(new DownloadEntity(object.getDownloadLink(), partFile));
        mDownloadAPI.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                result[0] = response;
            }

            @Override
            public void onFailedResponse(ServerResponse errorResponse) {
                result[0] = errorResponse;
            }

            /**
             * RequestManager passes (percentage, bytes so far, total bytes).
             */
            @Override
            public void onProgressResponse(long percentage, long byteCount, long totalSize) {
                if (mListener != null && !mStopped)
                    mListener.onUpdateProgress(object, byteCount, totalSize > 0 ? totalSize : object.getObjectSize(), false,
                            object.getFileType(), 0, 0);
            }
        });
        if (mStopped) {
            mDownloadAPI = null;
            return failure(ServerResponse.ResponseState.GeneralError, "Stopped");
        }
        mDownloadAPI.sendRequest();
        mDownloadAPI = null;
        if (mStopped && result[0].getState() == ServerResponse.ResponseState.Success)
            return failure(ServerResponse.ResponseState.GeneralError, "Stopped");
        return result[0];
    }

    private static ServerResponse failure(ServerResponse.ResponseState state, String message) {
        return new ServerResponse().setState(state).setErrorMsg(message == null ? "" : message);
    }

    /**
     * Cancels the running download; manageDownloadFile then returns a failure.
     */
    public void stopRestore() {
        mStopped = true;
        DownloadFile_API api = mDownloadAPI;
        if (api != null) {
            try {
                api.cancelRequest();
            } catch (Exception e) {
                mG9Log.Log("RestoreHandler :: stopRestore :: " + e.getMessage());
            }
        }
    }
}
