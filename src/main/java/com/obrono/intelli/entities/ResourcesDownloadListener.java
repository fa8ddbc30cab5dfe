/*
 * Callback for the three stages of a resource download: start, success and failure.
 */
package com.obrono.intelli.entities;

public interface ResourcesDownloadListener {
    void onDownloadStarted();

    void onDownloadSuccess();

    void onDownloadFailed();
}
