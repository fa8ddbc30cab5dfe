/*
 * Callback for restore listings. On success it gives the root, the objects loaded, which list type
 * was loaded, the chunk number and the total number of files being loaded.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.managers.RestoreListingManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

public interface RestoreListingListener {
    void onListingFailed(ServerResponse serverResponse, RestoreListingManager.RestoreListType restoreListType);
    void onListingSuccess(G9RestoreObject root, ArrayList<G9RestoreObject> restoreObjectsList, RestoreListingManager.RestoreListType restoreListType, int incomingChunk, int totalLoadingFiles);
}
