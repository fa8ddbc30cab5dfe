package com.obrono.intelli.entities.DiscoverObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * File attributes from the server; the raw flags bits act as a fallback when some booleans are
 * missing.
 */
public class FileFlags implements Serializable {

    @SerializedName("Flags")
    @Expose
    private Long flags;
    @SerializedName("IsCompressed")
    @Expose
    private Boolean isCompressed;
    @SerializedName("IsEncrypted")
    @Expose
    private Boolean isEncrypted;
    @SerializedName("IsHidden")
    @Expose
    private Boolean isHidden;
    @SerializedName("IsSystemFile")
    @Expose
    private Boolean isSystemFile;
    @SerializedName("IsBlockLevel")
    @Expose
    private Boolean isBlockLevel;
    @SerializedName("IsBlockSource")
    @Expose
    private Boolean isBlockSource;
    @SerializedName("IsFolder")
    @Expose
    private Boolean isFolder;

    /**
     * Only flags is set here, so the boolean fields stay null until set.
     */
    public FileFlags(long filesFlags){
        flags = filesFlags;
    }

    /**
     *
     * @return
     * The flags
     */
    public Long getFlags() {
        return flags;
    }

    /**
     *
     * @param flags
     * The Flags
     */
    public void setFlags(Long flags) {
        this.flags = flags;
    }

    /**
     *
     * @return
     * The isCompressed, or the Compressed bit of the flags when not set
     */
    public Boolean getIsCompressed() {
        // Throws NullPointerException while unboxing if both isCompressed and flags are null.
        return isCompressed==null ?  (flags & Enumeration.FileFlags.Compressed.getFlagValue())!=0:isCompressed;
    }

    /**
     *
     * @param isCompressed
     * The IsCompressed
     */
    public void setIsCompressed(Boolean isCompressed) {
        this.isCompressed = isCompressed;
    }

    /**
     *
     * @return
     * The isEncrypted
     */
    public Boolean getIsEncrypted() {
        // Unlike getIsCompressed, this does not fall back to the flags bits and may return null.
        return isEncrypted;
    }

    /**
     *
     * @param isEncrypted
     * The IsEncrypted
     */
    public void setIsEncrypted(Boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    /**
     *
     * @return
     * The isHidden
     */
    public Boolean getIsHidden() {
        return isHidden;
    }

    /**
     *
     * @param isHidden
     * The IsHidden
     */
    public void setIsHidden(Boolean isHidden) {
        this.isHidden = isHidden;
    }

    /**
     *
     * @return
     * The isSystemFile
     */
    public Boolean getIsSystemFile() {
        return isSystemFile;
    }

    /**
     *
     * @param isSystemFile
     * The IsSystemFile
     */
    public void setIsSystemFile(Boolean isSystemFile) {
        this.isSystemFile = isSystemFile;
    }

    /**
     *
     * @return
     * The isBlockLevel
     */
    public Boolean getIsBlockLevel() {
        return isBlockLevel;
    }

    /**
     *
     * @param isBlockLevel
     * The IsBlockLevel
     */
    public void setIsBlockLevel(Boolean isBlockLevel) {
        this.isBlockLevel = isBlockLevel;
    }

    /**
     *
     * @return
     * The isBlockSource
     */
    public Boolean getIsBlockSource() {
        return isBlockSource;
    }

    /**
     *
     * @param isBlockSource
     * The IsBlockSource
     */
    public void setIsBlockSource(Boolean isBlockSource) {
        this.isBlockSource = isBlockSource;
    }

    /**
     *
     * @return
     * The isFolder
     */
    public Boolean getIsFolder() {
        return isFolder;
    }

    /**
     *
     * @param isFolder
     * The IsFolder
     */
    public void setIsFolder(Boolean isFolder) {
        this.isFolder = isFolder;
    }

    /**
     * Reads only the raw bits; a null flags throws NullPointerException on unboxing.
     */
    public boolean isColdStorage(){
        return (flags & Enumeration.FileFlags.ColdStorage.getFlagValue())!=0;
    }




}
