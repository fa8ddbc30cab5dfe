/*
 * Uploads a file in sequential chunks of 8,388,608 bytes, each sent as one request with the
 * machine key, the chunk's byte offset and a last-chunk flag. uploadDataBase loops until the
 * FileInfo's chunk offset reaches its chunk count. It advances that offset only after a successful
 * chunk, so the FileInfo itself records progress. Network errors are retried with a fresh stream
 * positioned at the current chunk, while service and general errors end the upload.
 */
package com.obrono.intelli.managers;

import android.content.Context;

import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.zoolz_inteli_apis.UploadDataBaseFile_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicReference;

public class UploadDataBaseHandler {

    Context mContext;
    DataStorage oDataStorage;
    G9Log mG9Log;
    UploadDataBaseFile_API mUploadDataBaseFile_api;
    private UploadChunkBytesEntity uploadChunkBytesEntity;
    /**
     * Derived once in the constructor; an empty key makes every upload call return without sending
     * anything.
     */
    private String machineKey = "";


    public UploadDataBaseHandler(Context context) {
        this.mContext = context;
        mUploadDataBaseFile_api = new UploadDataBaseFile_API(mContext);
        mG9Log = G9Log.getInstance(mContext, getClass());
        machineKey = AppUtil.generateMachineKey(mContext);
    }

    public void uploadDataBase(FileInfo fileInfo) {
        if (AppUtil.isNullOrEmpty(machineKey)) {
            mG9Log.Log("--0UploadDataBaseHandler: ", "Invalid Machine Key = " + machineKey);
            return;
        }

        mG9Log.Log("--0UploadDataBaseHandler: ", " Started Uploading: " + fileInfo.getFilePath());
        int numberOfChunks = fileInfo.getChunkCount();

        File newFile = new File(fileInfo.getFilePath());
        FileInputStream fis = null;

        if (newFile.exists()) {
            try {
                fis = new FileInputStream(newFile);
                int currentChunkOffset = fileInfo.getCurrentChunkOffset();
                // Counts network retries over the whole file, not per chunk, so one call retries
                // at most five times.
                int retryCount = 0;
                while (fileInfo.getCurrentChunkOffset() < numberOfChunks) {
                    // set when the upload has to stop
                    boolean retry = false;
                    ServerResponse serverResponse = uploadChunk(fis,fileInfo);
                    switch (serverResponse.getState()) {
                        case Success: {
                            // Advancing the offset ends the retry state for this chunk and makes
                            // the next uploadChunk compute the following byte offset.
                            fileInfo.setCurrentChunkOffset(fileInfo.getCurrentChunkOffset() + 1);
                            break;
                        }
                        case NetworkError: {
                            if (retryCount < 5) {
                                Thread.sleep(200);
                                retryCount++;
                                AppUtil.closeRes(fis);
                                // The failed attempt may have consumed part of the stream, so it
                                // is reopened and skipped to the chunk boundary; e.g. offset 2
                                // skips 16,777,216 bytes.
                                fis = new FileInputStream(newFile); //Restart reading from file
                                fis.skip(fileInfo.getCurrentChunkOffset() * 8388608L); // Skip previously Uploaded Chunks
                            } else {
                                // Once five retries are used, the next network error ends the
                                // upload with the offset left at the failed chunk.
                                retry = true;
                            }
                            break;
                        }
                        case ServiceError:
                        case GeneralError:
                            retry = true;
                            break;
                    }
                    if (retry) {
                        AppUtil.closeRes(fis);
                        // Returning leaves the FileInfo offset pointing at the unsent chunk.
                        return;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AppUtil.closeRes(fis);
            }
        }


    }

    private ServerResponse uploadChunk(FileInputStream fis, final FileInfo fileInfo) {

        final AtomicReference<ServerResponse> chunkResponse = new AtomicReference<>();
        try {

            long chunkSize = 8388608L;
            // Computed as a long, so offsets past the int range still fit.
            long chunkOffset = (long) fileInfo.getCurrentChunkOffset() * 8388608L;
            long fileSize = fileInfo.getFileSize();
            long restOfFile = (fileSize - chunkOffset);
            // Only the final chunk is shorter; e.g. a 20,000,000-byte file in 3 chunks has chunk 2
            // at offset 16,777,216 with 3,222,784 bytes left, which becomes its size, and since 2
            // equals 3 - 1 it is flagged last.
            if (restOfFile < 8388608L) {
                chunkSize = restOfFile;
            }
            boolean lastChunk = fileInfo.getCurrentChunkOffset() == (fileInfo.getChunkCount() - 1);
            // The entity gets the shared stream and the chunk length, so each chunk relies on the
            // stream already sitting at chunkOffset.
            uploadChunkBytesEntity = new UploadChunkBytesEntity(fis, chunkSize);

            mUploadDataBaseFile_api.setHeaderParameters(machineKey, String.valueOf(chunkOffset), lastChunk);
            mUploadDataBaseFile_api.setUploadEntity(uploadChunkBytesEntity);
            mUploadDataBaseFile_api.useSyncHTTPClient();
            // Both callbacks store their response in the AtomicReference, which is read once
            // sendRequest returns; if neither has fired by then, or an exception is caught, null
            // is returned.
            mUploadDataBaseFile_api.setListener(new ResponseListener() {
                        @Override
                        public void onSuccessResponse(ServerResponse serverResponse) {
                            chunkResponse.set(serverResponse);
                        }

                        @Override
                        public void onFailedResponse(ServerResponse errorResponse) {
                            mG9Log.Log("--UploadDataBaseHandler", "File Upload Failed: " + fileInfo.getFilePath());
                            mG9Log.Log("--UploadDataBaseHandler",
                                    "Failed Chunk " + fileInfo.getCurrentChunkOffset() + " of " + fileInfo.getChunkCount() + " from FILE: "
                                            + fileInfo.getFilePath() + " Size= " + fileInfo.getFileSize());
                            mG9Log.Log("--UploadDataBaseHandler", "Response is:" + errorResponse.getErrorMsg());
                            chunkResponse.set(errorResponse);
                        }
                    }).sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chunkResponse.get();
    }
}
