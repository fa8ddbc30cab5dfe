/*
 * Uploads one file at a time to the server in 8 MB chunks, resuming from the chunk offset held in
 * its FileInfo and reporting progress to an UploadStatus scanner. For contacts, messages, call log
 * and calendar types it first exports the data to a temporary file, which is deleted and whose
 * version is saved once every chunk is accepted. uploadFile runs a synchronous loop in which
 * uploadChunk sends one chunk and returns the server response. Success advances the offset and
 * records state through handleFileChunkUploaded, while network and server errors are retried after
 * a pause, given up, or passed to handleRemainingServerErrors. A consecutive-failure counter and
 * the last failure code persist in fields across calls, and stopUploading sets a volatile flag
 * that is checked before the file and before each chunk.
 */
package com.obrono.intelli.managers;

import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.UploadStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.UploadFile_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import vcard.io.CalendarBackup;
import vcard.io.CallLogsBackup;
import vcard.io.ContactsBackup;
import vcard.io.MessagesBackup;

public class UploadHandler {
    // Size of a single upload chunk (8 MB)
    private static final long CHUNK_SIZE = 8388608L;

    //BackupService
    BackupService mContext;
    //Api for uploading
    UploadFile_API mUploadFileAPI;
    //Method Scanner Apis
    UploadStatus mUploadStatusScanner;
    /**
     * Passed to the export call of each backup object so export progress reaches the caller.
     */
    ExportedTypesListener mExportedScanner;
    //To what Folder the files belong
    Enumeration.FileType mFolderType;
    //Logger
    G9Log mG9Log;

    //Boolean for Stopping the upload
    volatile boolean isUploadStopped = false;
    /**
     * Holds the pending and uploaded file tables that record each file's progress and completion.
     */
    DataStorage oDataStorage;
    /**
     * Counts consecutive non-success chunk responses, plus IOExceptions, and is reset at the start
     * of each uploadFile and on any successful chunk; at 10 further retries stop.
     */
    int filesFailedInaRowCount = 0;
    /**
     * Value returned by uploadFile; it is cleared before every chunk attempt, so it reflects only
     * the last attempt.
     */
    boolean uploadResult = false;

    /**
     * Bytes of the current chunk sent so far, taken from progress callbacks and used to roll back
     * the used-capacity figure if the chunk fails.
     */
    private long currentBytesWritten;
    private UploadChunkBytesEntity uploadChunkBytesEntity;

    /**
     * Backup helpers stay null until getExportedDataFileInfo creates one for its type;
     * saveExportedTypeVersion relies on that instance still being here.
     */
    private ContactsBackup mContactsBackup = null;
    private MessagesBackup mMessagesBackup = null;
    private CallLogsBackup mCallLogsBackup = null;
    private CalendarBackup mCalendarBackup = null;

    private PermissionUtil mPermissionUtil;

    //The reason why the last file was not uploaded successfully.
    private int lastFileFailureReason = 0;

    /**
     * All helpers are built from the backup service, which also serves as the context for logging,
     * storage and permission checks.
     */
    public UploadHandler(BackupService iContext, UploadStatus iUploadStatusScanner, Enumeration.FileType iFolderType, ExportedTypesListener iExportedScanner) {
        //Setting the correct context
        mContext = iContext;
        //Initializing global variables
        mUploadFileAPI = new UploadFile_API(mContext);
        mUploadStatusScanner = iUploadStatusScanner;
        mFolderType = iFolderType;
        // set Exported types Scanner-API Reference
        mExportedScanner = iExportedScanner;
        mG9Log = G9Log.getInstance(mContext, this.getClass());
        oDataStorage = new DataStorage(mContext);
        mPermissionUtil = new PermissionUtil(mContext);
    }

    /**
     * Returns true only when the final chunk or a 2067 response succeeded on the last attempt;
     * early exits for duplicates and missing files return true without sending any bytes.
     */
    public boolean uploadFile(final FileInfo fileInfo) {
        if(isUploadStopped) {
            mG9Log.Log("--0UploadHandler", "Upload Handler was manually stopped");
            return false;
        }

        FileInfo finalFileInfo;

        // Exported types swap the given FileInfo for a freshly exported file; null (stopped,
        // permission missing, data unchanged) ends the call with false.
        if(AppUtil.isExportedType(fileInfo.getFileType())) {
            FileInfo exportedDataFileInfo = getExportedDataFileInfo(fileInfo.getFileType());
            if (exportedDataFileInfo == null)
                return false;
            finalFileInfo = exportedDataFileInfo;
        }
        else
            finalFileInfo = fileInfo;

        mG9Log.Log("--0Upload Handler: ", " Started Uploading: " + finalFileInfo.getFilePath());
        mUploadStatusScanner.onSingleFileUploadStarted(finalFileInfo.getFilePath(), finalFileInfo.getFileType(), finalFileInfo.getFileSize());
        int chunkCount = finalFileInfo.getChunkCount();
        FileInputStream fis = null;
        File file = new File(finalFileInfo.getFilePath());

        // Setting the offset equal to the chunk count makes handleFileChunkUploaded treat the file
        // as complete, so it is moved to the uploaded table without being sent.
        if(finalFileInfo.isDuplicateOnServer()) {
            mG9Log.Log("--0Upload Handler: ", "Duplicate File On Server: " + finalFileInfo.getFilePath());
            finalFileInfo.setCurrentChunkOffset(finalFileInfo.getChunkCount());
            handleFileChunkUploaded(finalFileInfo);
            return true;
        }

        // A missing file is removed from the pending table and reported as finished.
        if(!file.exists()) {
            mG9Log.Log("--0Upload Handler: " , "File not exists: " + finalFileInfo.getFilePath());
            handleFileUploadFailure(finalFileInfo);
            return true;
        }
        try {
            filesFailedInaRowCount = 0;
            fis = new FileInputStream(file);
            // Resumes mid-file, e.g. offset 3 skips 3 * 8388608 = 25165824 bytes so the stream
            // starts at chunk 3.
            long bytesSkipped = finalFileInfo.getCurrentChunkOffset() * CHUNK_SIZE;
            fis.skip(bytesSkipped);
            boolean uploadStop = false;
            // Each successful chunk raises the offset by one; failed chunks keep the offset, so
            // the same chunk is sent again.
            while (finalFileInfo.getCurrentChunkOffset() < chunkCount) {

                mG9Log.Log("--0UploadHandler", "Uploading chunk " + finalFileInfo.getCurrentChunkOffset());
                uploadResult = false;

                if(isUploadStopped) {
                    mG9Log.Log("--0UploadHandler", "Upload Handler was manually stopped");
                    break;
                }

                // Failing auto-upload conditions stops the whole service; the pending table
                // already holds the last saved offset for a later resume.
                if(!BackupControlUtil.areAutoUploadConditionsMet(mContext)) {
                    mContext.forceStopBackupService();
                    break;
                }

                // A file deleted mid-upload is routed to the FileNotFoundException handler below,
                // which drops it from the pending table.
                if(!file.exists()) {
                    mG9Log.Log("--0Upload Handler: " , "Chunk loop:: File not exists: " + finalFileInfo.getFilePath() + ", Chunk offset = " + finalFileInfo.getCurrentChunkOffset());
                    throw new FileNotFoundException();
                }

                // uploadChunk reads exactly one chunk from fis, advancing the stream to the next
                // chunk on a full read.
                ServerResponse response = uploadChunk(fis, finalFileInfo);

                mG9Log.Log("--0UploadHandler", "Uploading chunk :: response = " + response.getState() + (response.getState() == ServerResponse.ResponseState.ServiceError ? " , error code = " + response.getServerErrorCode() : ""));

                if (response != null) {
                    if (response.getState() != ServerResponse.ResponseState.Success) {
                        filesFailedInaRowCount++;
                    }
                    else
                        filesFailedInaRowCount = 0;

                    switch (response.getState()) {
                        case Success:
                            // The offset advances before handleFileChunkUploaded so that it can
                            // detect completion when offset equals the chunk count.
                            finalFileInfo.setCurrentChunkOffset(finalFileInfo.getCurrentChunkOffset() + 1);
                            handleFileChunkUploaded(finalFileInfo);
                            uploadResult = true;
                            break;
                        case NetworkError:
                            // Attempts 1 to 9 in a row are retried after 3 seconds; the 10th
                            // consecutive failure records 2041 and stops the service.
                            if(filesFailedInaRowCount < 10) {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    mG9Log.Log("UploadHandler:: NETWORK ERROR EXCEPTION: Could not delay the retry attempt, another attempt will be made instantly");
                                }

                                // A failed request may have consumed part of the chunk, so the
                                // stream is reopened and skipped back to the start of the same
                                // chunk.
                                AppUtil.closeRes(fis);
                                fis = new FileInputStream(file);

                                fis.skip(finalFileInfo.getCurrentChunkOffset() * CHUNK_SIZE);
                                continue;
                            }
                            else {
                                //Quiting for now, server might be down. Retrying later with a different timer.
                                lastFileFailureReason = 2041;
                                mContext.forceStopBackupService();
                                uploadResult = false;
                                uploadStop = true;
                            }
                            break;
                        case ServiceError:
                        case GeneralError:
                            uploadResult = false;
                            // True means the helper already settled the file, either dropping it
                            // or completing it, so no retry is made.
                            boolean errorHandled = handleRemainingServerErrors(response, finalFileInfo);

                            // Code 2067 marks the whole file as uploaded by moving the offset to
                            // the chunk count. handleRemainingServerErrors already did this for
                            // 2067, so here the file is only reported as a success.
                            if(response.getState() == ServerResponse.ResponseState.ServiceError &&
                                    response.getServerErrorCode() == 2067)
                            {
                                uploadResult = true;
                                break;
                            }

                            // A false result from the helper, whether for a stop-service code or
                            // an unknown code, still leads to a retry here while the count stays
                            // below 10.
                            if(!errorHandled && filesFailedInaRowCount < 10) //After 10 times file failure, we assume the server has an issue and we try again later.
                            {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    mG9Log.Log("UploadHandler:: GENERAL ERROR EXCEPTION: Could not delay the retry attempt, another attempt will be made instantly");
                                }

                                AppUtil.closeRes(fis);
                                fis = new FileInputStream(file);
                                fis.skip(finalFileInfo.getCurrentChunkOffset() * CHUNK_SIZE);
                                continue;
                            }
                            else {
                                uploadResult = false;
                                uploadStop = true;
                            }

                            break;
                        // Any other state leaves uploadStop false, so the loop sends the current
                        // chunk again.
                        default:
                            break;
                    }
                }
                else
                    uploadStop = true;

                if (uploadStop)
                    break;
            }
        } catch (FileNotFoundException e) {
            // A vanished file is dropped as failed without adding to the failure count.
            handleFileUploadFailure(finalFileInfo);
        } catch (IOException e) {
            // Read errors count toward consecutive failures, so repeated IO trouble across calls
            // can reach the limit of 10.
            filesFailedInaRowCount++;
            handleFileUploadFailure(finalFileInfo);
            e.printStackTrace();
        } finally {
            AppUtil.closeRes(fis);
        }
        return uploadResult;
    }

    /**
     * Sorts server error codes into three outcomes: stop the service (false), drop this file
     * (true), or treat the file as fully uploaded (2067, true); every path stores the code as the
     * last failure reason.
     */
    private boolean handleRemainingServerErrors(ServerResponse response, FileInfo fileInfo)
    {
        switch (response.getServerErrorCode())
        {
            // 2004 and 2010 mark the account as storage full and, having no break, carry on into
            // the stop-service group below.
            case 2004:
            case 2010:
                new AccountInfoUtil(mContext).setAccountStatus(AccountStatus.STORAGE_FULL);
            case 2001:
            case 2002:
            case 2003:
            case 2005:
            case 2012:
            case 2013:
            case 2014:
            case 2015:
            case 2034:
            case 2036:
            case 2047:
            case 2049:
            case 2061:
                mContext.forceStopBackupService();
                lastFileFailureReason = response.getServerErrorCode();
                return false;
            // These codes concern only this file, so it is removed from pending and reported
            // finished while the loop moves on.
            case 2000:
            case 2017:
            case 2018:
            case 2022:
            case 2023:
            case 2024:
            case 2025:
            case 2026:
            case 2027:
            case 2029:
            case 2033:
            case 2038:
            case 2041:
            case 2046:
                handleFileUploadFailure(fileInfo);
                lastFileFailureReason = response.getServerErrorCode();
                return true;
            case 2067:
                fileInfo.setCurrentChunkOffset(fileInfo.getChunkCount());
                handleFileChunkUploaded(fileInfo);
                lastFileFailureReason = response.getServerErrorCode();
                return true;
        }
        // Unlisted codes are recorded and return false, which lets uploadFile retry them.
        lastFileFailureReason = response.getServerErrorCode();
        return false;
    }

    /**
     * Builds and sends one chunk request synchronously, returning whatever response the listener
     * captured; the GeneralError default is returned if an exception occurs or no callback fires.
     */
    private ServerResponse uploadChunk(FileInputStream fis, final FileInfo fileInfo) {
        final UserInfoUtil userInfoUtil = new UserInfoUtil(mContext);
        final long currentUsedCapacity = userInfoUtil.getUsedCapacity();
        final AtomicReference<ServerResponse> chunkResponse = new AtomicReference<ServerResponse>();
        chunkResponse.set(new ServerResponse().setState(ServerResponse.ResponseState.GeneralError));

        try {
            // E.g. a 20000000-byte file with 3 chunks at offset 2 gives 16777216 skipped, 3222784
            // remaining, which is below CHUNK_SIZE, so chunkBytes is 3222784 and isLastChunk is
            // true.
            final long skippedBytesOffset = fileInfo.getCurrentChunkOffset() * CHUNK_SIZE;

            long remainingBytes = fileInfo.getFileSize() - (skippedBytesOffset);
            long chunkBytes = remainingBytes < CHUNK_SIZE ? remainingBytes : CHUNK_SIZE;

            boolean isLastChunk = fileInfo.getCurrentChunkOffset() == fileInfo.getChunkCount() - 1;

            currentBytesWritten = 0;
            // The entity reads chunkBytes from fis as positioned by the caller, so the stream
            // position must match skippedBytesOffset.
            uploadChunkBytesEntity = new UploadChunkBytesEntity(fis, chunkBytes);
            // The server receives the byte offset and total size as strings, the last-chunk flag,
            // and a flag that is true only for non-exported files.
            mUploadFileAPI.setHeaderParameters(String.valueOf(skippedBytesOffset), fileInfo.getLastDateModified(),
                    "0",
                    fileInfo.getFileGUID(), fileInfo.getServerPathBase64(),
                    String.valueOf(fileInfo.getFileSize()), isLastChunk,
                    !AppUtil.isExportedFile(fileInfo.getFilePath()), fileInfo.isPriorityFile(), fileInfo.getFileType(), fileInfo.getFileAndroidFlags());

            mUploadFileAPI.setUploadEntity(uploadChunkBytesEntity);
            // With the synchronous client, the listener callbacks run before sendRequest returns,
            // so chunkResponse is already set when it is read below.
            mUploadFileAPI.useSyncHTTPClient();
            mUploadFileAPI.setListener(new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse serverResponse) {
                    chunkResponse.set(serverResponse);
                }

                @Override
                public void onProgressResponse(long progressTotal, long bytesWritten, long bytesTotal) {
                    // Used capacity is raised optimistically from the value captured before the
                    // chunk, and progress is reported as the absolute position in the file.
                    currentBytesWritten = bytesWritten;
                    userInfoUtil.setUsedCapacity(currentUsedCapacity + currentBytesWritten);
                    mUploadStatusScanner.onSingleFileUploadProgress(fileInfo.getFilePath(), fileInfo.getFileType(), skippedBytesOffset + currentBytesWritten, fileInfo.getFileSize());
                }

                @Override
                public void onFailedResponse(ServerResponse serverResponse) {
                    // Subtracts the bytes this chunk had added, undoing the optimistic capacity
                    // increase.
                    userInfoUtil.setUsedCapacity(userInfoUtil.getUsedCapacity() - currentBytesWritten);
                    currentBytesWritten = 0;
                    mG9Log.Log("--0UploadHandler", "File Upload Failed: " + fileInfo.getFilePath());
                    mG9Log.Log("--0UploadHandler", "Failed Chunk " + fileInfo.getCurrentChunkOffset() + " of " + fileInfo.getCurrentChunkOffset() + " from FILE: " + fileInfo.getFilePath() + " Size= " + fileInfo.getFileSize());
                    mG9Log.Log("--0UploadHandler", "Response is:" + serverResponse.getErrorMsg());
                    chunkResponse.set(serverResponse);
                }
            }).sendRequest();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return chunkResponse.get();
    }

    /**
     * Sets the flag checked by the upload loop, releases export resources and cancels the request
     * in flight.
     */
    public void stopUploading() {
        isUploadStopped = true;
        cleanupAndCloseExportedTypes();
        mUploadFileAPI.cancelRequest();
    }


    /**
     * Releases only the contacts, messages and call log helpers that have been created.
     */
    public void cleanupAndCloseExportedTypes()
    {
        if(mContactsBackup != null) mContactsBackup.cleanupAndClose();
        if(mMessagesBackup != null) mMessagesBackup.cleanupAndClose();
        if(mCallLogsBackup != null) mCallLogsBackup.cleanupAndClose();
    }

    /**
     * Returns the exported temporary file, or null when uploads are stopped, permissions are
     * missing, the data has not changed, or the type is not one of the four handled types.
     */
    private FileInfo getExportedDataFileInfo(Enumeration.FileType folderType)
    {
        if(isUploadStopped) {
            mG9Log.Log("--0UploadHandler", "Upload Handler was manually stopped");
            return null;
        }

        if(!mPermissionUtil.checkIfAllPermissionsGranted(AppUtil.getPermissionByFileType(folderType)))
        {
            mG9Log.Log("UploadHandler: Permission for " + folderType.name() + " not granted, skipping this type's upload");
            return  null;
        }

        // A fresh backup object is made each time and kept in its field so the same instance can
        // save its version after the upload finishes.
        switch (folderType) {
            case Contacts:
                mContactsBackup = new ContactsBackup(mContext);
                if(mContactsBackup.isChanged()) {
                    return mContactsBackup.export(mExportedScanner);
                }
                break;
            case Messages:
                mMessagesBackup = new MessagesBackup(mContext);

                if(mMessagesBackup.isChanged())
                {
                    return mMessagesBackup.export(mExportedScanner);
                }

                break;
            case CallLog:
                mCallLogsBackup = new CallLogsBackup(mContext);
                if(mCallLogsBackup.isChanged())
                {
                    return mCallLogsBackup.export(mExportedScanner);
                }
                break;
            case Calendars:
                mCalendarBackup = new CalendarBackup(mContext);
                if(mCalendarBackup.isChanged())
                {
                    return mCalendarBackup.export(mExportedScanner);
                }
                break;
        }

        return null;
    }

    /**
     * Called only once a whole exported file is uploaded, so the next isChanged check compares
     * against this upload; it needs the instance created by getExportedDataFileInfo.
     */
    private void saveExportedTypeVersion(Enumeration.FileType folderType)
    {
        switch (folderType) {
            case Contacts:
                mContactsBackup.saveContactsVersion();
                break;
            case Messages:
                mMessagesBackup.saveMessagesVersion();
                break;
            case CallLog:
                mCallLogsBackup.saveCallLogsVersion();
                break;
            case Calendars:
                mCalendarBackup.saveCalendarVersion();
                break;
        }
    }

    /**
     * At offset equal to chunk count the file is moved from pending to uploaded and reported
     * finished; otherwise only its saved offset is updated, for resuming.
     */
    private void handleFileChunkUploaded(FileInfo fileInfo)
    {
        if(fileInfo.getCurrentChunkOffset() == fileInfo.getChunkCount())
        {
            oDataStorage.deleteFileFromPendingTable(fileInfo.getServerPathBase64());

            if(AppUtil.isExportedType(fileInfo.getFileType()))
            {
                // The exported temporary file is no longer needed once every chunk is on the
                // server.
                File temp = new File(fileInfo.getFilePath());
                temp.delete();
                saveExportedTypeVersion(fileInfo.getFileType());
            }


            oDataStorage.addFileToUploadedTable(fileInfo);
            mUploadStatusScanner.onSingleFileUploadFinished(fileInfo.getFilePath(), fileInfo.getFileType(), fileInfo.getFileSize());
        }
        else
        {
            // Storing the new offset lets a later run skip chunks that are already uploaded.
            oDataStorage.updatePendingFileStatus(fileInfo);
        }
    }

    /**
     * Failure uses the same finished callback as success but never adds the file to the uploaded
     * table.
     */
    private void handleFileUploadFailure(FileInfo fileInfo)
    {
        oDataStorage.deleteFileFromPendingTable(fileInfo.getServerPathBase64());

        mUploadStatusScanner.onSingleFileUploadFinished(fileInfo.getFilePath(), fileInfo.getFileType(), fileInfo.getFileSize());
    }

    /**
     * Returns the last recorded server error code, or 2041 after repeated network errors; it stays
     * 0 until first set and is not cleared by later successes.
     */
    public int getLastFailedReason() {
        return lastFileFailureReason;
    }
}
