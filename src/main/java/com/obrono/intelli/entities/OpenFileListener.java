/*
 * Callback for opening a file, with separate failures for retrieval and for opening, and progress
 * given in bytes.
 */
package com.obrono.intelli.entities;

public interface OpenFileListener {
    void onRetrieveFailure();
    void onOpenProgress(long bytes_downloaded, long completeFileSize);
    void onOpenFailure();
    void onOpenSuccess();
}
