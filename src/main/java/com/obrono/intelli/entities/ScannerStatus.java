/*
 * Callback for scanner progress. It gives item counts and total size for each file type, status
 * changes for each folder type, the scanner that finished, and a way to force the UI to refresh.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

public interface ScannerStatus {
    void forceUpdateUI();

    void onScannerUpdate(Enumeration.FileType fileType, int itemsCount, long totalItemsSize, String categoryDesc);

    void onUpdateFolderTypeStatus(Enumeration.FileType fileType, Enumeration.UploadObjectStatus uploadObjectStatus);

    void onScannerFinished(Enumeration.ScannerType scannerUsed);
}
