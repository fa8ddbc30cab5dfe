/*
 * Callback for when an item download starts or fails.
 */
package com.obrono.intelli.entities;

public interface DownloadItemListener {
    void onDownloadFailed();
    void onDownloadStarted();
}
