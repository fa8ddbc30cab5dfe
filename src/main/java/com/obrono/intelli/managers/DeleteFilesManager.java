/*
 * Sends one delete request for a set of discover items and reports back through a per-call
 * listener. requestDeleteFilesList signals the start, converts the items into delete objects while
 * recording their file paths, then sends the request with one shared API object. On success the
 * listener gets the recorded paths, on failure the server response.
 */
package com.obrono.intelli.managers;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DeleteFileObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.zoolz_inteli_apis.DeleteFiles_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class DeleteFilesManager {
    private Context mContext;

    public interface OnDeleteFilesListener {
        void onDeletingFilesStart();

        void onDeleteFilesSuccess(List<String> deletedFilesHashes);

        void onDeleteFilesFailed(ServerResponse response);
    }

    /**
     * Created once and reused by every call, so each call overwrites its header, file list and
     * listener.
     */
    private DeleteFiles_API deleteFiles_api;
    /**
     * Rebuilt by each getDeleteFilesList call; holds file paths, one per non-header item, in input
     * order.
     */
    private List<String> deletedFilesHashes;


    public DeleteFilesManager(Context context) {
        mContext = context;
        deleteFiles_api = new DeleteFiles_API(mContext);
    }

    public void requestDeleteFilesList(ArrayList<G9DiscoverObject> toDeleteFilesList, boolean useSyncHTTPClient,
                                       OnDeleteFilesListener deleteFilesListener) {
        // Checked before anything else, so a null listener throws before any state changes or any
        // request is sent.
        if (deleteFilesListener == null)
            throw new NullPointerException("Delete files listener is null ");
        deleteFilesListener.onDeletingFilesStart();
        deleteFiles_api.setHeaderParameters();
        if (useSyncHTTPClient)
            deleteFiles_api.useSyncHTTPClient();
        deleteFiles_api.setDeleteFilesList(getDeleteFilesList(toDeleteFilesList));
        // Captured in a local so the callback reports this call's paths even if a later call
        // replaces the field before the response arrives.
        final List<String> requestFilesHashes = deletedFilesHashes;
        deleteFiles_api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse serverResponse) {
                deleteFilesListener.onDeleteFilesSuccess(requestFilesHashes);
            }

            @Override
            public void onFailedResponse(ServerResponse serverResponse) {
                super.onFailedResponse(serverResponse);
                deleteFilesListener.onDeleteFilesFailed(serverResponse);
            }
        }).sendRequest();
    }


    private ArrayList<G9DeleteFileObject> getDeleteFilesList(ArrayList<G9DiscoverObject> toDeleteFilesList) {
        deletedFilesHashes = new ArrayList<>();
        ArrayList<G9DeleteFileObject> mDeleteFileObjectList = new ArrayList<>();
        for (G9DiscoverObject clickedItem :
                toDeleteFilesList) {
            // Header objects are skipped, so they appear neither in the request nor in the paths
            // reported on success.
            if (clickedItem instanceof G9DiscoverHeaderObject)
                continue;
            G9DeleteFileObject g9DeleteFileObject = new G9DeleteFileObject();
            g9DeleteFileObject.setFileID(clickedItem.getFileID());
            g9DeleteFileObject.setMachineGUID(clickedItem.getMachineGUID());
            g9DeleteFileObject.setFileGuid(clickedItem.getGUID());
            g9DeleteFileObject.setFileFlag(clickedItem.getFileFlag().getFlags());
            g9DeleteFileObject.setFilePath(clickedItem.getFilePath());
            g9DeleteFileObject.setUserID(clickedItem.getUserID());
            g9DeleteFileObject.setFileCost(clickedItem.getFileCost());
            g9DeleteFileObject.setFileType(clickedItem.getFileType());
            g9DeleteFileObject.setFrameCount(clickedItem.getFramesCount());
            mDeleteFileObjectList.add(g9DeleteFileObject);
            deletedFilesHashes.add(clickedItem.getFilePath());
        }
        return mDeleteFileObjectList;
    }

}
