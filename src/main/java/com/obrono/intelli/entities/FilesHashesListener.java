/*
 * Callback that receives file hash strings one at a time and can clear the list collected so far.
 */
package com.obrono.intelli.entities;

public interface FilesHashesListener {
     void addNewFileHash(String fileHash);
     void clearFilesHashesList();
}
