/*
 * Callback that marks the start and end of processing pending requests.
 */
package com.obrono.intelli.entities;

public interface PendingRequestListener {
    void onProcessStarted();

    void onProcessFinished();
}
