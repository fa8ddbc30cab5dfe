/*
 * Holds what the UI shows for one backup category: a name, progress percentage, status text, icon
 * resource, display order, upload status and whether its backup is finished. The file type is set
 * once in the constructor and has no setter. Every other value has a chained setter.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;

public class G9UIObject {
    String objectName = "";
    float progressPercentage = 0;
    boolean objectBackupFinished = false;
    String statusStringText = "";
    /**
     * The icon defaults to a photo placeholder drawable, and the order defaults to 0.
     */
    int imageResId = R.drawable.ic_photo_pl_24dp, objectOrder = 0;
    /**
     * A new object starts in the PRE_SCAN status until a caller moves it on.
     */
    Enumeration.UploadObjectStatus objectStatus= Enumeration.UploadObjectStatus.PRE_SCAN;
    /**
     * The Photos default is always replaced by the constructor argument.
     */
    Enumeration.FileType type = Enumeration.FileType.Photos;

    public G9UIObject(Enumeration.FileType fileType) {
        this.type = fileType;
    }

    public String getObjectName() {
        return objectName;
    }

    public G9UIObject setObjectName(String objectName) {
        this.objectName = objectName;
        return this;
    }

    public float getProgressPercentage() {
        return progressPercentage;
    }

    public G9UIObject setProgressPercentage(float progressPercentage) {
        this.progressPercentage = progressPercentage;
        return this;
    }

    public String getStatusStringText() {
        return statusStringText;
    }

    public G9UIObject setStatusStringText(String statusText) {
        this.statusStringText = statusText;
        return this;
    }

    public int getImageResId() {
        return imageResId;
    }

    public G9UIObject setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public int getObjectOrder() {
        return objectOrder;
    }

    public G9UIObject setObjectOrder(int objectOrder) {
        this.objectOrder = objectOrder;
        return this;
    }

    public Enumeration.UploadObjectStatus getObjectStatus() {
        return objectStatus;
    }

    public G9UIObject setObjectStatus(Enumeration.UploadObjectStatus objectStatus) {
        this.objectStatus = objectStatus;
        return this;
    }

    public Enumeration.FileType getType() {
        return type;
    }

    public boolean isObjectBackupFinished() {
        return objectBackupFinished;
    }

    public G9UIObject setObjectBackupFinished(boolean objectBackupFinished) {
        this.objectBackupFinished = objectBackupFinished;
        return this;
    }
}
