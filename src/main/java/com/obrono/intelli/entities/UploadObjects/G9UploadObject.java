/*
 * Base for one backup category: it keeps the category's scanned count and byte size, its pending
 * file list, its progress counters and its status, and turns these into display text. A subclass
 * passes its FileType to the constructor and may set isExportedType. That flag decides how
 * getProgressPercentage blends progress and how getCurrentStatusString shows the uploading state.
 * Callers move mStatus forward through setCurrentStatus, and getCurrentStatusString maps each
 * status to text, marking the object finished once the status is UPLOAD_FINISHED or NO_CHANGE. The
 * setters for status, the DCIM flag and the finished flag return this so calls can be chained.
 */
package com.obrono.intelli.entities.UploadObjects;

import android.content.Context;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class G9UploadObject implements Serializable {
    public Enumeration.FileType folderType;
    public int objectCount = 0;
    public long objectSize = 0;
    public int drawableResId = 0;
    /**
     * Set true by subclasses whose data is exported before upload; read by getProgressPercentage
     * and getCurrentStatusString.
     */
    public boolean isExportedType = false;
    public boolean isDCIMOnly = false;
    /**
     * Every object starts in PRE_SCAN, so before any scan getCurrentStatusString shows the
     * scanning text while the count is still 0.
     */
    public Enumeration.UploadObjectStatus mStatus = Enumeration.UploadObjectStatus.PRE_SCAN;


    public G9UploadObject(Enumeration.FileType folderType) {
        this.folderType = folderType;
    }

    public Enumeration.UploadObjectStatus getCurrentStatus() {
        return this.mStatus;
    }

    public G9UploadObject setCurrentStatus(Enumeration.UploadObjectStatus mStatus) {
        this.mStatus = mStatus;

        return this;
    }

    public G9UploadObject setDCIMOnly(boolean isDCIMOnly){

        this.isDCIMOnly = isDCIMOnly;

        return this;
    }

    public Enumeration.FileType getFolderType() {
        return this.folderType;
    }

    public void setFolderType(Enumeration.FileType folderType) {
        this.folderType = folderType;
    }

    /**
     * The label comes from the folder type, so it follows any later setFolderType call.
     */
    public int getNameResID() {
        return this.folderType.getResStringId();
    }

    public int getObjectCount() {
        return objectCount;
    }

    public void setObjectCount(int objectCount) {
        this.objectCount = objectCount;
    }

    public long getObjectSize() {
        return objectSize;
    }

    public void setObjectSize(long objectSize) {
        this.objectSize = objectSize;
    }

    abstract public String getStringObjectCount();

    abstract public String getStringObjectSize();

    protected String getFormatedObjectSize() {
        return AppUtil.formatSize(objectSize);
    }

    public int getDrawableResID() {
        // Also stores the looked-up image id in drawableResId on every call; until this runs that
        // field stays 0.
        return drawableResId = getFolderType().getResImageId();
    }

    ArrayList<FileInfo> objectFileList = new ArrayList<FileInfo>();
    public ArrayList<FileInfo> getPendingFileList() {
        return objectFileList;
    }
    /**
     * Replaces the list instead of clearing it, so a list already handed out by getPendingFileList
     * keeps its items and no longer sees new additions.
     */
    public void resetUploadList() {
        objectFileList = new ArrayList<FileInfo>();
    }
    public void addFileToUpload(FileInfo item, boolean increaseSize) {
        objectFileList.add(item);
    }
    public void addMultipleFilesToUpload(ArrayList<FileInfo> list) {
        objectFileList.addAll(list);
    }

    public boolean isUploadObjectBackupFinished() {
        return uploadObjectBackupFinished;
    }

    public G9UploadObject setUploadObjectBackupFinished(boolean uploadObjectBackupFinished) {
        this.uploadObjectBackupFinished = uploadObjectBackupFinished;
        return this;
    }

    /**
     * Ranks categories for display: Photos 0, Contacts 1, Messages 2, CallLog 3, Calendars 4,
     * Video 5, Music 6 and Documents 7; any other type keeps 100.
     */
    public int getSortOrder() {
        //Default is something high so other items are at the end of the list
        int result = 100;
        switch (getFolderType()) {
            case Contacts: {
                result = 1;
                break;
            }
            case CallLog: {
                result = 3;
                break;
            }
            case Messages: {
                result = 2;
                break;
            }
            case Calendars: {
                result = 4;
                break;
            }
            case Video: {
                result = 5;
                break;
            }
            case Music: {
                result = 6;
                break;
            }
            case Documents: {
                result = 7;
                break;
            }
            case Photos: {
                result = 0;
                break;
            }
        }
        return result;
    }


    long uploadedCount = 0;
    public long getUploadedCount() {
        return uploadedCount;
    }
    public void setUploadedCount(long uploadedCount) {
        // A value above the scanned count is dropped and the old value stays. For example, with 10
        // objects a call with 12 is ignored, while a call with 10 is kept.
        if(uploadedCount > getObjectCount())  return;
        this.uploadedCount = uploadedCount;
    }

    /**
     * Byte progress is the sum of categoryProgress and fileProgress. exportProgress is an item
     * count measured against objectCount.
     */
    long categoryProgress = 0;
    long fileProgress = 0;
    long exportProgress = 0;
    /**
     * Defaults to the grey photo icon until setCategoryResID changes it.
     */
    int categoryReID = R.drawable.ic_photo_grey_600_24dp;
    boolean uploadObjectBackupFinished = false;

    public long getCategoryProgress() {
        return categoryProgress;
    }
    public long getFileProgress() {
        return fileProgress;
    }
    public void setFileProgress(long fileProgress) {
        this.fileProgress = fileProgress;
    }
    public void setCategoryProgress(long categoryProgress) {
        this.categoryProgress = categoryProgress;
    }

    public void setExportProgress(long exportProgress) {
        this.exportProgress = exportProgress;
    }

    public long getExportProgress() {
        return exportProgress;
    }

    public float getProgressPercentage() {
        float progress = getCategoryProgress() + getFileProgress();
        long totalSize = getObjectSize();
        long totalCount = getObjectCount();
        float result = 0;

        // For non-exported types the percentage is 0 when totalSize is 0.
        if (!isExportedType) {
            // Example: progress of 50 out of 200 bytes gives 25%.
            result = totalSize == 0 ? 0 : progress * 100 / totalSize;
        } else {
            // exported types: upload counts for 25%, export for 75%
            float result1 = totalSize == 0 ? 0 : (progress * 25) / totalSize;
            // With totalCount 0 the export part is 0. Example: 30 of 40
            // exported with upload 200 of 400 bytes gives 12.5 + 56.25 = 68.75%.
            float result2 = totalCount == 0 ? 0 : (getExportProgress() * 75.0F) / totalCount;
            result = result1 + result2;
        }

        return result;
    }

    public int getCategoryResID() {
        return categoryReID;
    }

    public void setCategoryResID(int resID) {
        this.categoryReID = resID;
    }

    public String getCurrentStatusString(Context context) {
        String sStatus = "";

        switch (this.mStatus) {
            case PRE_SCAN:
            case BEING_SCANNED: {
                //show scan progress
                long objectCount = this.getObjectCount();
                // Until the count grows past 0 the scanning text is shown; after that the running
                // count itself is the status, such as "57".
                if(objectCount <= 0) {
                    sStatus = context.getString(R.string.status_backup_scanning);
                } else {
                    sStatus = String.valueOf(this.getObjectCount());
                }
                break;
            }
            case SCAN_FINISHED: {
                sStatus = context.getString(R.string.status_backup_scanned);
                break;
            }
            // Both export waiting states and the upload wait share the pending text.
            case PRE_EXPORTING:
            case FINISHED_EXPORTING:
            case PRE_UPLOAD: {
                sStatus = context.getString(R.string.status_backup_Upload_pending);
                break;
            }
            case BEING_EXPORTED: {
                // Rounded to a whole percent with a literal percent sign, so 68.75 shows as "69%".
                sStatus = String.format("%.0f%%", this.getProgressPercentage());
                break;
            }
            case BEING_UPLOADED: {
                if(isExportedType) {
                    sStatus = String.format("%.0f%%", this.getProgressPercentage());
                } else {
                    // Non-exported types add the uploaded and total counts, such as "25% (3/10)".
                    sStatus = String.format("%.0f%%", this.getProgressPercentage()) + " (" + String.valueOf(this.getUploadedCount()) + "/" + String.valueOf(this.getObjectCount()) + ")";
                }

                break;
            }
            case UPLOAD_FINISHED: //Status = "" means upload complete
            case NO_CHANGE: {
                sStatus = "";
                // Reading the status has a side effect here: it sets uploadObjectBackupFinished,
                // which isUploadObjectBackupFinished then reports.
                this.setUploadObjectBackupFinished(true);
                break;
            }
            // Any status not listed above gets the scanning text.
            default:
                sStatus = context.getString(R.string.status_backup_scanning);
        }

        return sStatus;
    }
}
