/*
 * Callback for restore progress. It reports failures, then progress for each object (bytes
 * transferred, file size, type and completed/total counts), and finally the finished object.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.ServerResponse;

public interface RestoreHandlerListener {
    void onFailed(ServerResponse serverObject);
    void onUpdateProgress(G9RestoreObject object, long transfered, long fileSize, boolean newObject, Enumeration.FileType fileType, int completedCount, int totalFilesCount);
    void onFinish(G9RestoreObject object);
}
