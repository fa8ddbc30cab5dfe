/*
 * Shared state for one item in a restore list: its file type, size, selection state, local and
 * server paths, thumbnail and download links, server flags and the permissions needed to restore
 * it. Subclasses fix the file type through this constructor and append their own permissions after
 * the storage permission it adds first. Many setters return this so calls can be chained. The flag
 * tests mask bits out of fileFlags, and the path helpers derive parent paths from localPath and
 * serverPath.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.PermissionUtil;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class G9RestoreObject implements Serializable {
    private Enumeration.FileType fileType;
    private long objectSize = 0L;
    private boolean isSelected = false;
    private boolean selectionAllowed = true;
    private String objectName = "";
    private String serverPath = "";
    private String localPath = "";
    private String displayName = "";
    private String downloadLink = "";
    /**
     * -1 means no explicit icon has been set; getDrawableResID then falls back to the file type's
     * coloured image.
     */
    private int drawableResId = -1;
    private String largeThumbURL = "";
    private String mediumThumbURL = "";
    private String vidURL = "";
    /**
     * Stored as a string, with "0" as its default.
     */
    private String fileIDOnServer = "0";
    private long modificationDate = 0;
    private boolean isSystemFile = false;
    /**
     * Protected so that subclass constructors can append to it; the base constructor puts the
     * storage permission first.
     */
    protected ArrayList<PermissionUtil.GPermissions> objectPermissions = new ArrayList<>();
    /**
     * Stays -1 until setVersionNo is called.
     */
    private int versionNo = -1;
    boolean isExportedType = false;
    private long restoreJobDate = 0;
    /**
     * Stays NOT_SET until setRestoreResult stores an outcome.
     */
    private Enumeration.RestoreResult restoreResult = Enumeration.RestoreResult.NOT_SET;
    /**
     * Bit set that isCompressed, isTranscoded and isColdStorage read; each masks one flag value
     * and checks for a nonzero result.
     */
    private long fileFlags = 0L;
    private boolean isFavorite = false;
    private String extraData = "";

    /**
     * Subclass constructor bodies run after this one, so any permission they add comes after
     * storage.
     */
    public G9RestoreObject(Enumeration.FileType type) {
        setFileType(type);
        this.objectPermissions.add(PermissionUtil.GPermissions.STORAGE_PERMISSION);
    }

    /**
     * Returns false only when serverPath is non-empty and starts with "2/". An empty path, or a
     * path such as "1/docs/a.txt", counts as internal.
     */
    public boolean isInternal() {
        if (!serverPath.equals("")) {
            if (serverPath.startsWith("2/")) {
                return false;
            }
        }
        return true;
    }

    public long getRestoreJobDate() {
        return restoreJobDate;
    }

    /**
     * Returns this typed as G9RestoreObject, so a chain that continues with a subclass-only setter
     * needs a cast.
     */
    public G9RestoreObject setRestoreJobDate(long restoreJobDate) {
        this.restoreJobDate = restoreJobDate;
        return this;
    }

    public Enumeration.RestoreResult getRestoreResult() {
        return restoreResult;
    }

    public G9RestoreObject setRestoreResult(Enumeration.RestoreResult restoreResult) {
        this.restoreResult = restoreResult;
        return this;
    }

    /**
     * Only the Compressed bit matters; other bits set in fileFlags do not change the result.
     */
    public boolean isCompressed() {
        return (fileFlags & Enumeration.FileFlags.Compressed.getFlagValue()) != 0;
    }

    public boolean isTranscoded() {
        return (fileFlags & Enumeration.FileFlags.HasTranscode.getFlagValue()) != 0;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public G9RestoreObject setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
        return this;
    }

    /**
     * Writes the same downloadLink field as setDownloadLink, so whichever of the two runs last
     * wins.
     */
    public G9RestoreObject setAOSDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
        return this;
    }

    /**
     * Replaces the whole list, including the storage permission the constructor added, with the
     * caller's list.
     */
    public void setObjectPermissions(ArrayList<PermissionUtil.GPermissions> objectPermissions) {
        this.objectPermissions = objectPermissions;
    }

    /**
     * Cuts localPath at its last slash, so "/sdcard/a/b.jpg" gives "/sdcard/a". A path with no
     * slash makes lastIndexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    public String getParentDirPath() {
        return localPath.substring(0, localPath.lastIndexOf("/"));
    }

    /**
     * Removes every occurrence of "/" plus the object name, so "1/docs/a.txt" with the name
     * "a.txt" gives "1/docs". A matching segment earlier in the path is removed too.
     */
    public String getServerParentPath() {
        return serverPath.replace("/" + getObjectName(), "");
    }

    public String getDisplayName() {
        return displayName;
    }

    public G9RestoreObject setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getLocalPath() {
        return localPath;
    }

    public G9RestoreObject setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public void setIsExportedType(boolean isExportedType) {
        this.isExportedType = isExportedType;
    }

    public boolean isExportedType() {
        return isExportedType;
    }

    /**
     * Every subclass here implements this by returning getFormatedObjectSize.
     */
    public abstract String getStringObjectSize();

    public String getServerPath() {
        return serverPath;
    }

    public G9RestoreObject setServerPath(String serverPath) {
        this.serverPath = serverPath;
        return this;
    }

    public Enumeration.FileType getFileType() {
        return fileType;
    }

    public void setFileType(Enumeration.FileType fileType) {
        this.fileType = fileType;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public long getObjectSize() {
        return objectSize;
    }

    public void setObjectSize(long objectSize) {
        this.objectSize = objectSize;
    }

    /**
     * Formats the raw objectSize through AppUtil.formatSize; the stored long value itself is not
     * changed.
     */
    public String getFormatedObjectSize() {
        return AppUtil.formatSize(objectSize);
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public int getDrawableResID() {
        if (drawableResId == -1) {
            return getFileType().getResColoredImageId();
        }
        return drawableResId;
    }

    public void setSelectionAllowed(boolean selectionAllowed) {
        this.selectionAllowed = selectionAllowed;
    }

    public boolean isSelectionAllowed() {
        return selectionAllowed;
    }

    public void setLargeThumbURL(String largeThumbURL) {
        this.largeThumbURL = largeThumbURL;
    }

    public void setMediumThumbURL(String mediumThumbURL) {
        this.mediumThumbURL = mediumThumbURL;
    }

    public void setVidURL(String vidURL) {
        this.vidURL = vidURL;
    }

    public String getVidURL() {
        return vidURL;
    }

    public String getLargeThumbURL() {
        return largeThumbURL;
    }

    public String getMediumThumbURL() {
        return mediumThumbURL;
    }

    public void setFileIDOnServer(String fileIDOnServer) {
        this.fileIDOnServer = fileIDOnServer;
    }

    public String getFileIDOnServer() {
        return fileIDOnServer;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public boolean isSystemFile() {
        return isSystemFile;
    }

    public G9RestoreObject setSystemFile(boolean isSystemFile) {
        this.isSystemFile = isSystemFile;
        return this;
    }

    /**
     * Returns the list itself, not a copy, so any change the caller makes alters this object's
     * permissions.
     */
    public ArrayList<PermissionUtil.GPermissions> getObjectPermissions() {
        return objectPermissions;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public G9RestoreObject setVersionNo(int versionNo) {
        this.versionNo = versionNo;
        return this;
    }

    public void setFileFlags(long fileFlags) {
        this.fileFlags = fileFlags;
    }

    public long getFileFlags() {
        return fileFlags;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public G9RestoreObject setFavorite(boolean favorite) {
        isFavorite = favorite;
        return this;
    }

    public String getExtraData() {
        return extraData;
    }

    public G9RestoreObject setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    /**
     * Uses the same mask test as isCompressed, applied to the ColdStorage flag.
     */
    public boolean isColdStorage() {
        return (fileFlags & Enumeration.FileFlags.ColdStorage.getFlagValue()) != 0;
    }
}
