/*
 * Holds one discover item as Gson maps it from JSON keys through @SerializedName, next to fields
 * without @Expose that carry list and screen state such as selection, deletion, header text, icon,
 * cached local path and permissions. Some getters fill in a value on first read and keep it: a
 * missing file flag becomes FileFlags(0L), a null download URL becomes "", and an empty local path
 * is converted from the server file path. The icon getters choose a drawable from fileTypeEnum
 * and, for folder-like types, from filePath, so fileTypeEnum must be set before any of them is
 * read. The nested Shade packs three colour channels into one ARGB int.
 */
package com.obrono.intelli.entities.DiscoverObjects;

import android.content.Context;

import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.PermissionUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class G9DiscoverObject implements Serializable, Cloneable {

    @Expose
    @SerializedName("FileIndex")
    private String fileIndex;
    @Expose
    @SerializedName("FileID")
    private long fileID;
    @Expose
    @SerializedName("FileName")
    private String fileName;
    @Expose
    @SerializedName("Extension")
    private String extension;
    @Expose
    @SerializedName("UserID")
    private long userID;
    @Expose
    @SerializedName("FileSize")
    private long fileSize;
    @Expose
    @SerializedName("ModificationDate")
    private long modificationDate = 0L;
    @Expose
    @SerializedName("FilePath")
    private String filePath;
    @Expose
    @SerializedName("FileHashPath")
    private String fileHashPath;
    @Expose
    @SerializedName("OriginalFileHashPath")
    private String originalFileHashPath;
    @Expose
    @SerializedName("MachineGUID")
    private String MachineGUID;
    @Expose
    @SerializedName("DeviceName")
    private String DeviceName;
    @Expose
    @SerializedName("MachineID")
    private String MachineID;
    @Expose
    @SerializedName("MachineType")
    private Integer machineType;
    @Expose
    @SerializedName("IsMacMachine")
    private Boolean isMacMachine;
    @Expose
    @SerializedName("FramesCount")
    private Integer framesCount;
    @Expose
    @SerializedName("FileType")
    private Integer fileType;
    @Expose
    @SerializedName("FileFlag")
    private FileFlags fileFlag;
    @Expose
    @SerializedName("TranscodedFlag")
    private int transcodedFlag;
    @Expose
    @SerializedName("VersionNumber")
    private long versionNumber;
    @Expose
    @SerializedName("VersionID")
    private long versionID;
    @Expose
    @SerializedName("TranscodedSdSize")
    private long transcodedSdSize;
    @Expose
    @SerializedName("TranscodedHdSize")
    private long transcodedHdSize;
    @Expose
    @SerializedName("IsLatest")
    private Boolean isLatest;
    @Expose
    @SerializedName("HashID")
    private long hashID;
    @Expose
    @SerializedName("ColdOffsetStart")
    private long coldOffsetStart;
    @Expose
    @SerializedName("ColdOffsetEnd")
    private long coldOffsetEnd;
    @Expose
    @SerializedName("WidthResolution")
    private long widthResolution;
    @Expose
    @SerializedName("HieghtResolution")
    private long hieghtResolution;
    @Expose
    @SerializedName("ParentPath")
    private String parentPath;
    @Expose
    @SerializedName("IsFileProcessed")
    private Boolean isFileProcessed = false;
    @Expose
    @SerializedName("DocumentLanguage")
    private Integer documentLanguage;
    @Expose
    @SerializedName("FileCost")
    private long fileCost;
    @Expose
    @SerializedName("FileCompressSize")
    private long fileCompressSize;
    @Expose
    @SerializedName("PageCount")
    private Integer pageCount;
    @Expose
    @SerializedName("IsFavoriteFile")
    private boolean isFavoriteFile;
    @Expose
    @SerializedName("SmallThumbURL")
    private String SmallThumbURL;
    @Expose
    @SerializedName("MeduimThumbURL")
    private String MeduimThumbURL = "";
    @Expose
    @SerializedName("CroppedThumbURL")
    private String CroppedThumbURL;
    @Expose
    @SerializedName("LargeThumbURL")
    private String LargeThumbURL = "";
    @Expose
    @SerializedName("TranscodedVideoSdURL")
    private String TranscodedVideoSdURL;
    @Expose
    @SerializedName("TranscodedVideoHdURL")
    private String TranscodedVideoHdURL;
    @Expose
    @SerializedName("TranscodedAudioURL")
    private String TranscodedAudioURL;
    /**
     * Boxed and null until set; getBackupDate unboxes it and throws NullPointerException while it
     * is still null.
     */
    @Expose
    @SerializedName("BackupDate")
    private Long BackupDate;
    @Expose
    @SerializedName("GUID")
    private String gUID;
    private ArrayList<String> AIDescription;
    private String displayName = "";
    /**
     * -1 means no icon was set explicitly; getDrawableResId then falls back to the file type's
     * coloured image.
     */
    private int drawableResId = -1;
    /**
     * Cache for getFileLocalPath; an empty value means the path has not been resolved yet.
     */
    private String fileLocalPath = "";
    private String headerText = "";
    private Enumeration.FileType fileTypeEnum;
    /**
     * Fallback for file types that neither icon switch lists; no setter in this class changes it.
     */
    private int defaultThumbResID = R.drawable.ic_unknown_type;
    private boolean isSelected = false;
    private boolean isBeingDeleted = false;
    /**
     * Starts as an empty list so callers can iterate at once; setObjectPermissions replaces it
     * with whatever list it is given.
     */
    protected ArrayList<PermissionUtil.GPermissions> objectPermissions = new ArrayList<>();
    private String downloadURL;
    @Expose
    @SerializedName("Shade")
    private Shade shade;
    private long transcodedeSize;
    private long mediumThumbSize;
    private Integer rotation = 0;
    private long lastTimeOpenedInFavorites;

    public G9DiscoverObject() {
    }

    public ArrayList<String> getAIDescription() {
        return AIDescription;
    }

    public void setAIDescription(ArrayList<String> AIDescription) {
        this.AIDescription = AIDescription;
    }

    public long getLastTimeOpenedInFavorites() {
        return lastTimeOpenedInFavorites;
    }

    public void setLastTimeOpenedInFavorites(long lastTimeOpenedInFavorites) {
        this.lastTimeOpenedInFavorites = lastTimeOpenedInFavorites;
    }

    public int getDrawableResId() {
        // With the sentinel left at -1, the icon comes from fileTypeEnum, so a null fileTypeEnum
        // makes this throw NullPointerException.
        return drawableResId == -1 ? getFileTypeEnum().getResColoredImageId() : drawableResId;
    }

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Returns this so calls chain, e.g. item.setSelected(true).setBeingDeleted(false).
     */
    public G9DiscoverObject setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public boolean isBeingDeleted() {
        return isBeingDeleted;
    }

    public G9DiscoverObject setBeingDeleted(boolean beingDeleted) {
        isBeingDeleted = beingDeleted;
        return this;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setObjectPermissions(ArrayList<PermissionUtil.GPermissions> objectPermissions) {
        this.objectPermissions = objectPermissions;
    }

    public ArrayList<PermissionUtil.GPermissions> getObjectPermissions() {
        return objectPermissions;
    }

    public void setFileIndex(String fileIndex) {
        this.fileIndex = fileIndex;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    /**
     * Creates FileFlags(0L) on the first read when none was parsed or set, and stores it, so later
     * reads return the same object and changes made through it persist.
     */
    public FileFlags getFileFlag() {
        if (this.fileFlag == null) {
            this.fileFlag = new FileFlags(0L);
        }
        return fileFlag;
    }

    public void setFileFlag(FileFlags fileFlag) {
        this.fileFlag = fileFlag;
    }

    public String getGUID() {
        return gUID;
    }

    public void setGUID(String gUID) {
        this.gUID = gUID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Boxes the primitive field, so this never returns null.
     */
    public Long getUserID() {
        return userID;
    }

    /**
     * Unboxes into a primitive field, so passing null throws NullPointerException; the same holds
     * for the other Long setters backed by long fields, such as file size, file ID, version,
     * sizes, offsets, resolution and cost.
     */
    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public Integer getFramesCount() {
        return framesCount;
    }

    public void setFramesCount(Integer framesCount) {
        this.framesCount = framesCount;
    }

    public String getFileHashPath() {
        return fileHashPath;
    }

    public void setFileHashPath(String fileHashPath) {
        this.fileHashPath = fileHashPath;
    }

    public String getOriginalFileHashPath() {
        return originalFileHashPath;
    }

    public void setOriginalFileHashPath(String originalFileHashPath) {
        this.originalFileHashPath = originalFileHashPath;
    }

    public Long getFileID() {
        return fileID;
    }

    public void setFileID(Long fileID) {
        this.fileID = fileID;
    }

    public String getMachineGUID() {
        return MachineGUID;
    }

    public void setMachineGUID(String machineGUID) {
        this.MachineGUID = machineGUID;
    }

    public String getMachineID() {
        return MachineID;
    }

    public void setMachineID(String machineID) {
        this.MachineID = machineID;
    }

    /**
     * Boxed and left null when the JSON omits IsMacMachine, so check before unboxing.
     */
    public Boolean getIsMacMachine() {
        return isMacMachine;
    }

    public void setIsMacMachine(Boolean isMacMachine) {
        this.isMacMachine = isMacMachine;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getTranscodedFlag() {
        return transcodedFlag;
    }

    public void setTranscodedFlag(int transcodedFlag) {
        this.transcodedFlag = transcodedFlag;
    }

    public Long getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(Long versionNumber) {
        this.versionNumber = versionNumber;
    }

    public Long getVersionID() {
        return versionID;
    }

    public void setVersionID(Long versionID) {
        this.versionID = versionID;
    }

    public Long getTranscodedSdSize() {
        return transcodedSdSize;
    }

    public void setTranscodedSdSize(Long transcodedSdSize) {
        this.transcodedSdSize = transcodedSdSize;
    }

    public Long getTranscodedHdSize() {
        return transcodedHdSize;
    }

    public void setTranscodedHdSize(Long transcodedHdSize) {
        this.transcodedHdSize = transcodedHdSize;
    }

    public Boolean getIsLatest() {
        return isLatest;
    }

    public void setIsLatest(Boolean isLatest) {
        this.isLatest = isLatest;
    }

    public long getHashID() {
        return hashID;
    }

    public void setHashID(long hashID) {
        this.hashID = hashID;
    }

    public Long getColdOffsetStart() {
        return coldOffsetStart;
    }

    public void setColdOffsetStart(Long coldOffsetStart) {
        this.coldOffsetStart = coldOffsetStart;
    }

    public Long getColdOffsetEnd() {
        return coldOffsetEnd;
    }

    public void setColdOffsetEnd(Long coldOffsetEnd) {
        this.coldOffsetEnd = coldOffsetEnd;
    }

    public Long getWidthResolution() {
        return widthResolution;
    }

    public void setWidthResolution(Long widthResolution) {
        this.widthResolution = widthResolution;
    }

    public Long getHieghtResolution() {
        return hieghtResolution;
    }

    public void setHieghtResolution(Long hieghtResolution) {
        this.hieghtResolution = hieghtResolution;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public Boolean getIsFileProcessed() {
        return isFileProcessed;
    }

    public void setIsFileProcessed(Boolean isFileProcessed) {
        this.isFileProcessed = isFileProcessed;
    }

    public Integer getMachineType() {
        return machineType;
    }

    public void setMachineType(Integer machineType) {
        this.machineType = machineType;
    }

    public Integer getDocumentLanguage() {
        return documentLanguage;
    }

    public void setDocumentLanguage(Integer documentLanguage) {
        this.documentLanguage = documentLanguage;
    }

    public Long getFileCost() {
        return fileCost;
    }

    public void setFileCost(Long fileCost) {
        this.fileCost = fileCost;
    }

    public Long getFileCompressSize() {
        return fileCompressSize;
    }

    public void setFileCompressSize(Long fileCompressSize) {
        this.fileCompressSize = fileCompressSize;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * The field is a primitive boolean: the getter never returns null, while the setter throws
     * NullPointerException when passed null.
     */
    public Boolean getIsFavoriteFile() {
        return isFavoriteFile;
    }

    public void setIsFavoriteFile(Boolean isFavoriteFile) {
        this.isFavoriteFile = isFavoriteFile;
    }

    public String getSmallThumbURL() {
        return SmallThumbURL;
    }

    public void setSmallThumbURL(String smallThumbURL) {
        SmallThumbURL = smallThumbURL;
    }

    public String getMeduimThumbURL() {
        return MeduimThumbURL;
    }

    public void setMeduimThumbURL(String meduimThumbURL) {
        MeduimThumbURL = meduimThumbURL;
    }

    public String getCroppedThumbURL() {
        return CroppedThumbURL;
    }

    public void setCroppedThumbURL(String croppedThumbURL) {
        CroppedThumbURL = croppedThumbURL;
    }

    public String getLargeThumbURL() {
        return LargeThumbURL;
    }

    public void setLargeThumbURL(String largeThumbURL) {
        LargeThumbURL = largeThumbURL;
    }

    public String getFileIndex() {
        return fileIndex;
    }

    public Enumeration.FileType getFileTypeEnum() {
        return fileTypeEnum;
    }

    public G9DiscoverObject setFileTypeEnum(Enumeration.FileType fileTypeEnum) {
        this.fileTypeEnum = fileTypeEnum;

        return this;
    }

    public void setRotation(Integer rotation) {
        this.rotation = rotation;
    }

    public Integer getRotation() {
        return rotation;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    /**
     * Replaces null with "" and stores it, so callers can use the result without a null check.
     */
    public String getDownloadURL() {
        if (downloadURL == null) {
            downloadURL = "";
        }
        return downloadURL;
    }

    public String getTranscodedVideoSdURL() {
        return TranscodedVideoSdURL;
    }

    public String getTranscodedVideoHdURL() {
        return TranscodedVideoHdURL;
    }

    public G9DiscoverObject setTranscodedVideoSdURL(String uri) {
        TranscodedVideoSdURL = uri;
        return this;
    }

    /**
     * Grid icon: Contacts, CallLog, Messages, Calendars, OCR, Video and Music map to fixed
     * drawables; Photos, FOLDER and Documents are looked up by filePath, where "1/NN" and "2/NN"
     * with the same NN share a drawable, e.g. "2/50" gives folder_images, and any other path gives
     * the type's small coloured image; every other type gets defaultThumbResID. A switch on null
     * throws NullPointerException, so fileTypeEnum must be set, and filePath must be non-null for
     * the path cases.
     */
    public int getDefaultThumbResID() {
        switch (this.fileTypeEnum) {
            case Contacts:
                return R.drawable.folder_contact;
            case CallLog:
                return R.drawable.folder_calllogs;
            case Messages:
                return R.drawable.folder_messages;
            case Calendars:
                return R.drawable.folder_calendars;
            case OCR:
                return R.drawable.folder_ocr;
            case Video:
                return R.drawable.ic_video_padding;
            case Music:
                return R.drawable.ic_music_padding;
            case Photos:
            case FOLDER:
            case Documents:
                // Matches whole strings exactly, so a path with a trailing slash or extra segment
                // falls through to default.
                switch (getFilePath()) {
                    case "1/40":
                    case "2/40":
                        return R.drawable.folder_documents;
                    case "1/50":
                    case "2/50":
                        return R.drawable.folder_images;
                    case "1/60":
                    case "2/60":
                        return R.drawable.folder_audio;
                    case "1/70":
                    case "2/70":
                        return R.drawable.folder_video;
                    case "1/20":
                    case "2/20":
                        return R.drawable.folder_calllogs;
                    default:
                        return fileTypeEnum.getResColoredImageIdSmall();
                }
            default:
                return defaultThumbResID;
        }
    }

    /**
     * List-row variant with the same path table but list drawables; unlike the grid version, Video
     * and Music also go through the path switch, so a Video item whose filePath is "1/60" gets the
     * music-queue icon here but ic_video_padding in getDefaultThumbResID.
     */
    public int getDefaultThumbResIDList() {
        switch (fileTypeEnum) {
            case Contacts:
                return R.drawable.ic_perm_contact_calendar_pl_24dp_1;
            case CallLog:
                return R.drawable.ic_phone_in_talk_pl_24dp_1;
            case Messages:
                return R.drawable.ic_message_pl_24dp_1;
            case Calendars:
                return R.drawable.ic_calendars;
            case OCR:
                return R.drawable.ic_system_ocr;
            case Photos:
            case FOLDER:
            case Video:
            case Documents:
            case Music:
                switch (getFilePath()) {
                    case "1/40":
                    case "2/40":
                        return R.drawable.ic_insert_drive_file_pl_24dp_1;
                    case "1/50":
                    case "2/50":
                        return R.drawable.ic_photo_pl_24dp_1;
                    case "1/60":
                    case "2/60":
                        return R.drawable.ic_queue_music_pl_24dp_1;
                    case "1/70":
                    case "2/70":
                        return R.drawable.ic_videocam_pl_24dp_1;
                    case "1/20":
                    case "2/20":
                        return R.drawable.ic_phone_in_talk_pl_24dp_1;
                    default:
                        return fileTypeEnum.getResColoredImageIdSmall();
                }
            default:
                return defaultThumbResID;
        }
    }

    public String getTranscodedAudioURL() {
        return TranscodedAudioURL;
    }

    public G9DiscoverObject setTranscodedAudioURL(String transcodedAudioURL) {
        TranscodedAudioURL = transcodedAudioURL;
        return this;
    }

    /**
     * Unboxes BackupDate, so calling this before any backup date was parsed or set throws
     * NullPointerException.
     */
    public long getBackupDate() {
        return BackupDate;
    }

    public G9DiscoverObject setBackupDate(long backupDate) {
        this.BackupDate = backupDate;
        return this;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    /**
     * While fileLocalPath is null or empty by AppUtil.isNullOrEmpty, converts filePath through
     * AppUtil with the given context and stores the result; once it is non-empty the context is
     * ignored and the stored value is returned until setFileLocalPath replaces it. If the
     * conversion yields an empty string, it runs again on the next call.
     */
    public String getFileLocalPath(Context context) {
        if (AppUtil.isNullOrEmpty(fileLocalPath)) {
            fileLocalPath = AppUtil.convertServerFilePathToLocalFilePath(context, getFilePath(), true);
        }
        return fileLocalPath;
    }

    /**
     * Delegates to getFileLocalPath, so both share the same cached value.
     */
    public String getServerBasedLocalPath(Context context) {
        return getFileLocalPath(context);
    }

    public G9DiscoverObject setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
        return this;
    }

    public boolean isContentUri() {
        if (this.fileTypeEnum == Enumeration.FileType.Photos || this.fileTypeEnum == Enumeration.FileType.Video)
            return getMeduimThumbURL().startsWith("file://") || getLargeThumbURL().startsWith("file://");
        return false;
    }

    public Shade getShade() {
        return shade;
    }

    public G9DiscoverObject setShade(Shade shade) {
        this.shade = shade;
        return this;
    }

    public long getTranscodedeSize() {
        return transcodedeSize;
    }

    public void setTranscodedeSize(long transcodedeSize) {
        this.transcodedeSize = transcodedeSize;
    }

    public long getMediumThumbSize() {
        return mediumThumbSize;
    }

    public void setMediumThumbSize(long mediumThumbSize) {
        this.mediumThumbSize = mediumThumbSize;
    }

    /**
     * Needs both a positive frame count and the HasThumb bit in the file flags; a flag set that
     * getFileFlag just created with 0 gives false. framesCount is a boxed Integer, so the
     * comparison throws NullPointerException when it is null.
     */
    public boolean isThumbGenerated() {
        return framesCount > 0 && (getFileFlag().getFlags() & Enumeration.FileFlags.HasThumb.getFlagValue()) != 0;
    }

    /**
     * Object.clone copies fields shallowly: the copy shares objectPermissions, AIDescription,
     * fileFlag and shade with the original, so changing one of those objects through either copy
     * affects both, while primitives and reassigned references stay separate.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * A non-static inner class, so creating one needs an enclosing G9DiscoverObject, as in
     * item.new Shade(); its setters return this for chaining.
     */
    public class Shade implements Serializable {
        int red;
        int green;
        int blue;

        public Shade setRed(int red) {
            this.red = red;
            return this;
        }

        public Shade setGreen(int green) {
            this.green = green;
            return this;
        }

        public Shade setBlue(int blue) {
            this.blue = blue;
            return this;
        }

        /**
         * Alpha is forced to 0xFF and each channel is shifted into its byte and masked to the low
         * 8 bits; e.g. red 255, green 128, blue 0 gives 0xFFFF8000, while red 256 leaves the red
         * byte 0, because 256 << 16 is 0x01000000 and the mask drops it.
         */
        public int getColor() {
            return 0xFF000000 | ((red << 16) & 0x00FF0000) | ((green << 8) & 0x0000FF00) | (blue & 0x000000FF);
        }
    }

}
