/*
 * Callback set for UI updates about backup status, forced sign-in, the dashboard, restore progress
 * and counts, connectivity changes and import progress.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

public interface UIBroadcastReceiverStatus {

     public void OnBackupStatusUpdate(BackupStatus status, Enumeration.FileType fileType, String operationDesc, long statusSize);

     public void OnForceAuthUserCalled();

     public void OnDashboardStatusUpdate();

     public void OnRestoreProgressUpdate();

     public void OnRestoreSendStats(int restoreProgressProcessed, int totalRestoreFiles, int restoreFilesSendSuccess, long totalRestoreStatusSize);

     /**
      * Declared to throw InterruptedException, so every caller must catch it or pass it on.
      */
     void onChangeConnectivityType(int connectivity_status) throws InterruptedException;

     void onImportProgress(Enumeration.FileType fileType, int importedFiles, int totalFiles);
}
