/*
 * Holds one file's local and server-side details for backup and upload work: path, name, size,
 * type, flags, dates, server identifiers, thumbnail and download links, and upload progress.
 * Nearly every setter returns the same instance, so calls can be chained while a record is built.
 * Three getters do more than read a field: the size is read from disk when it is not yet known,
 * the GUID is created on first request and then kept, and the chunk count is derived from the
 * size. Because of this, `getChunkCount` can touch the file system through `getFileSize`.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Serializable, Cloneable{
    private boolean isDeleted;
    private boolean isFolder, isDuplicatEOnServer = false;
    /**
     * String fields start as empty strings rather than null, and the server id starts as "0", so
     * callers can read them before anything is set.
     */
    private String FileName = "", FilePath = "", serverPath = "",serverPathBase64 = "", fileParentDirectory = "", fileGUID = "", downloadURL = "", largeThumbURL = "", mediumThumbURL = "", fileIDOnServer = "0";
    /**
     * A size of zero or less is treated as "not yet known" by `getFileSize`, which then fills it
     * in from the local file.
     */
    private long FileSize = 0, LastDateModified, FileFlags, FileAndroidFlags = 0;
    private Enumeration.FileType FileType;
    private int currentChunkOffset = 0;
    private long uploadDate, uploadJobDate = 0;

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setisDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public FileInfo setisFolder(boolean isFolder) {
        this.isFolder = isFolder;
        return this;
    }

    public boolean isDuplicateOnServer() {
        return isDuplicatEOnServer;
    }

    public FileInfo setDuplicateOnServer(boolean duplicateBoolean) {
        this.isDuplicatEOnServer = duplicateBoolean;
        return this;
    }

    public String getServerPath() {
        return serverPath;
    }

    /**
     * Removes one leading slash, so "/a/b" is stored as "a/b". Only the first slash is removed, so
     * "//a" becomes "/a". A null argument throws.
     */
    public FileInfo setServerPath(String serverPath) {
        if (serverPath.startsWith("/")) {
            serverPath = serverPath.replaceFirst("/", "");
        }
        this.serverPath = serverPath;
        return this;
    }

    /**
     * The GUID is created on first access and stored in the field, so later calls return the same
     * value until `setFileGUID` replaces it.
     */
    public String getFileGUID() {
        if(AppUtil.isNullOrEmpty(fileGUID)) {
            fileGUID = AppUtil.generateRandomGUID();
        }

        // This is a fallback to "" in case the generator gives nothing back, so the getter does
        // not return null.
        if(AppUtil.isNullOrEmpty(fileGUID)) {
            fileGUID = ""; //safety
        }

        return fileGUID;
    }



    public FileInfo setFileGUID(String fileGUID) {
        this.fileGUID = fileGUID;
        return this;
    }

    /**
     * Splits the file into 8,388,608-byte (8 MiB) chunks and rounds up. For example, 20,000,000
     * bytes gives 20000000 / 8388608 ≈ 2.38, which becomes 3. Any size up to and including 8 MiB,
     * including 0, gives 1.
     */
    public int getChunkCount() {
        int result = 1;

        // chunk size is 8 MB
        if (8388608L >= getFileSize()) {
            result = 1;
        } else {
            result = (int) Math.ceil((getFileSize() / ((double) 8388608L)));
        }

        return result;
    }

    public String getFileName() {
        return FileName;
    }

    public FileInfo setFileName(String fileName) {
        FileName = fileName;
        return this;
    }

    public String getFilePath() {
        return FilePath;
    }

    public FileInfo setFilePath(String filePath) {
        FilePath = filePath;
        return this;
    }

    public String getServerPathBase64() {
        return serverPathBase64;
    }

    public FileInfo setServerPathBase64(String serverPathBase64) {
        this.serverPathBase64 = serverPathBase64;
        return this;
    }

    /**
     * When the stored size is zero or less and a path is set, the size is read from the file on
     * disk and cached in the field. `File.length` returns 0 for a missing file, so that case is
     * checked again on every call.
     */
    public long getFileSize() {
        if(FileSize <= 0 && !AppUtil.isNullOrEmpty(FilePath)){
            File file = new File(FilePath);
            FileSize = file.length();
        }
        return FileSize;
    }

    public FileInfo setFileSize(long fileSize) {
        FileSize = fileSize;
        return this;
    }

    public long getLastDateModified() {
        return LastDateModified;
    }

    public FileInfo setLastDateModified(long lastDateModified) {
        LastDateModified = lastDateModified;
        return this;
    }

    public long getFileFlags() {
        return FileFlags;
    }

    public FileInfo setFileFlags(long fileFlags) {
        FileFlags = fileFlags;
        return this;
    }

    public Enumeration.FileType getFileType() {
        return FileType;
    }

    public FileInfo setFileType(Enumeration.FileType fileType) {
        FileType = fileType;
        return this;
    }

    public String getFileParentDirectory() {
        return fileParentDirectory;
    }

    public FileInfo setFileParentDirectory(String fileParentDirectory) {
        this.fileParentDirectory = fileParentDirectory;
        return this;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public FileInfo setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
        return this;
    }

    public void setLargeThumbURL(String largeThumbURL) {
        this.largeThumbURL = largeThumbURL;
    }

    public void setMediumThumbURL(String mediumThumbURL) {
        this.mediumThumbURL = mediumThumbURL;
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

    public int getCurrentChunkOffset() {
        return currentChunkOffset;
    }

    public FileInfo setCurrentChunkOffset(int currentChunkOffset) {
        this.currentChunkOffset = currentChunkOffset;
        return this;
    }

    public long getFileAndroidFlags() {
        return FileAndroidFlags;
    }

    public FileInfo setFileAndroidFlags(long fileAndroidFlags) {
        FileAndroidFlags = fileAndroidFlags;
        return this;
    }

    public long getUploadJobDate() {
        return uploadJobDate;
    }

    public FileInfo setUploadJobDate(long uploadJobDate) {
        this.uploadJobDate = uploadJobDate;
        return this;
    }

    public long getUploadDate() {
        return uploadDate;
    }

    public FileInfo setUploadDate(long uploadDate) {
        this.uploadDate = uploadDate;
        return this;
    }

    /**
     * Starts as false and is changed only through `setPriorityFile`.
     */
    private boolean isPriorityFile = false;

    public boolean isPriorityFile() {
        return isPriorityFile;
    }

    public FileInfo setPriorityFile(boolean priorityFile) {
        isPriorityFile = priorityFile;
        return this;
    }
}
