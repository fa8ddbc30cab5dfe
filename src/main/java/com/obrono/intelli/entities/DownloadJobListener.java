/*
 * Callback that DownloadJob calls once per run with its job ID.
 */
package com.obrono.intelli.entities;

public interface DownloadJobListener {
    void onJobFinished(long jobId);
}
