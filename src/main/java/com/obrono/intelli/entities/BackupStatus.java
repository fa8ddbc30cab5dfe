/*
 * Names each stage of a backup run, from scanning through uploading to finishing. Entries can be
 * compared directly, while getResText supplies each stage's status string resource.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.R;

public enum BackupStatus {
    NOT_SET,
    BACKUP_STARTED(R.string.status_ScanningFile),
    SCANNER_STARTED(R.string.status_ScanningFile),
    SCANNER_UPDATED(R.string.status_ScanningFile),
    SCANNER_FINISHED(R.string.status_backup_scanner_finished),
    UPLOAD_STARTED(R.string.nowUploading),
    UPLOAD_PROGRESS(R.string.nowUploading),
    UPLOAD_CATEGORY_STARTED(R.string.nowUploading),
    UPLOAD_FILE_STARTED(R.string.nowUploading),
    UPLOAD_FILE_UPDATED(R.string.nowUploading),
    UPLOAD_CATEGORY_UPDATED(R.string.nowUploading),
    UPLOADING_FILE_COMPLETED(R.string.nowUploading),
    UPLOAD_CATEGORY_FINISHED(R.string.nowUploading),
    BACKUP_FINISHED(R.string.finalizing),
    SERVICE_STOPPED(R.string.notification_UploadCompleted),
    NO_BACKUP_CHANGE;

    /**
     * Used by NOT_SET and NO_BACKUP_CHANGE, whose text resource is 0. Several stages share a
     * string, e.g. every UPLOAD_* state uses nowUploading, so compare constants rather than text
     * ids.
     */
    BackupStatus() {
        this(0);
    }

    BackupStatus(int resText) {
        this.resText = resText;
    }
    private int resText, resImg;
    public int getResImg() {
        return resImg;
    }
    public int getResText() {
        return resText;
    }

}
