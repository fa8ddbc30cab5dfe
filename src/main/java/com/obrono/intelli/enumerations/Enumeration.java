/*
 * Collects the app's fixed value sets as enums nested in one holder class, so other code refers to
 * them as Enumeration.X. Many constants carry an explicit numeric code that differs from
 * Enum.ordinal() and is read through a getter. Some of these codes are bit-valued and meant to be
 * ORed together, such as userFlags, FileFlags, FileTypeFlags and ElasticFileTypeFlags, while
 * others are sequential keys. Several enums also attach Android string and drawable resource IDs
 * from R for display. Lookup helpers map a code or string back to a constant: some fall back to a
 * default or to null, while UploadRepeatDays.getDay and FileType.getType throw.
 */
package com.obrono.intelli.enumerations;

import android.content.Context;

import com.obrono.intelli.R;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.utility.AppUtil;

import java.io.Serializable;

/**
 * Has no members of its own. Every type is a nested enum, which is implicitly static, so an
 * Enumeration instance is never needed to reach them.
 */
public class Enumeration {
    /**
     * Account-level flag stored as a long bit mask. 2097152 is 1L << 21, a single bit, so it can
     * be tested against a combined account flag word with a bitwise AND.
     */
    public enum AccountFlags {
        IsAdsEnabled(2097152);

        /**
         * Final, so the mask cannot change after the constant is built.
         */
        private final long value;

        AccountFlags(long flag) {
            this.value = flag;
        }

        public long getValue() {
            return this.value;
        }

    }

    /**
     * This enum represents the types of sorting that can be applied to the files
     */
    public enum DatabaseCachingSortType {
        /**
         * Holds the same eight names in the same order as SortType but carries no codes or
         * resources, so only name() and ordinal() identify a constant.
         */
        FileNameAscending,
        FileNameDescending,
        DateModifiedAscending,
        DateModifiedDescending,
        SizeAscending,
        SizeDescending,
        BackupDateAscending,
        BackupDateDescending
    }

    /**
     * The id equals the declaration position, from Unknown at 0 to Chinese at 20, so id and
     * ordinal() agree for every constant as long as the order is kept.
     */
    public enum LanguagesEnum {
        Unknown(0),
        Arabic(1),
        Brazilian(2),
        Danish(3),
        German(4),
        English(5),
        Spanish(6),
        Finnish(7),
        French(8),
        Hebrew(9),
        Hindi(10),
        Italian(11),
        Japanese(12),
        Korean(13),
        Dutch(14),
        Norwegian(15),
        Portuguese(16),
        Russian(17),
        Swedish(18),
        Turkish(19),
        Chinese(20);

        /**
         * Boxed and non-final, although nothing here reassigns it after construction.
         */
        private Integer id;

        LanguagesEnum(Integer id) {
            this.id = id;
        }

        public Integer getId() {
            return id;
        }

        /**
         * Static lookup from a constant name to its id. Enum.valueOf matches names exactly and
         * case-sensitively, and throws on no match or on null. The catch swallows both cases, so
         * the result falls back to 0, the same id as Unknown. For example, "English" gives 5,
         * while "english" or null give 0.
         */
        public static int getId(String languageString) {
            Integer id = 0;
            try {
                id = LanguagesEnum.valueOf(languageString).getId();
            } catch (Exception e) {

            }
            return id;
        }
    }

    /**
     * The ids are neither contiguous nor in declaration order. EarnFreeSpace is 7 although it is
     * declared near the end, and 9, 10 and 12 are not used, so getItemId, not ordinal(),
     * identifies an entry.
     */
    public enum DrawerItemsInHashMap {
        DashBoard(1),
        DataSelections(2),
        Restore(3),
        Store(4),
        Settings(5),
        Services(6),
        Help(8),
        FacesAndThings(14),
        WebConsole(11),
        Favorites(13),
        EarnFreeSpace(7),
        Privacy(15);

        /**
         * Package-private and non-final. The int constructor argument is widened to long when
         * stored here.
         */
        long _ID;

        DrawerItemsInHashMap(int ID) {
            this._ID = ID;
        }

        public long getItemId() {
            return this._ID;
        }
    }

    /**
     * Codes 99 to 101 are consecutive, but Signout jumps to 112, so a code must be read through
     * getActiontype rather than derived from position.
     */
    public enum AuditActionTypes {
        StartSQLBackup(99),
        EndSQLBackup(100),
        UploadSQLFile(101),
        Signout(112);

        int mActiontype;

        AuditActionTypes(int val) {    // constructor
            mActiontype = val;
        }

        public int getActiontype() {
            return mActiontype;
        }
    }

    public enum ReportStatusType {
        BackupStarted,
        BackupStopped,
        BackupPaused,
        BackupResumed,
        RestoreStarted,
        RestoreCompleted,
        ThrottlingStart,
        ThrottlingEnd
    }

    /**
     * The hex codes equal the degrees in each name: 0x5A is 90, 0xB4 is 180 and 0x10E is 270.
     */
    public enum ImageRotation {
        Rotate90(0x5A),
        Rotate180(0xB4),
        Rotate270(0x10E);

        int mValue;

        ImageRotation(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * This is an instance method, so it must be called on some constant, although the result
         * does not depend on which one. It scans all values and keeps the last match, which is the
         * only one because the codes are distinct. An angle with no constant, such as 0 or 45,
         * yields null, so callers must handle null.
         */
        public ImageRotation getRotationItem(int rotationValue) {
            ImageRotation mImageRotation = null;

            ImageRotation imageRotation[] = ImageRotation.values();

            for (int i = 0; i < imageRotation.length; i++) {
                if (rotationValue == imageRotation[i].getValue()) {

                    mImageRotation = imageRotation[i];
                }
            }

            return mImageRotation;
        }
    }

    public enum StatisticsDeviceType {
        ChromeCast
    }

    public enum PlanAuditType {
        None,
        Basic,
        LifeTime,
        Free
    }

    /**
     * This enum represents the plan backup type
     */
    public enum PlanBackupType {
        ComputersAndMobiles,
        ComputersOnly,
        MobilesOnly
    }

    /**
     * This enum represents reseller types
     */
    public enum ResellerType {
        Reseller,
        Partner,
        BrandedPartner,
    }

    /**
     * This enum represents the applications differt colors
     */
    public enum AppThemeColors {
        DEFAULT,
        Gray,
        Cyan,
        Orange,
        Charcoal,
        Blue,
        Pink,
        Purple,
        Teal,
    }

    public enum DownloadStatus {
        NotDownloadedYet,
        Downloading,
        Downloaded
    }

    /**
     * This enum represents the sort orders that can be applied to faces
     * (by count or by date)
     */
    public enum FaceSortOrder {
        /**
         * The two count orders share one icon and label, as do the two date orders, so only the
         * constant and its value tell the direction apart.
         */
        CountAscending(0, R.drawable.ic_faces_relevance, R.string.faces_relevance, true),
        CountDescending(1, R.drawable.ic_faces_relevance, R.string.faces_relevance, true),
        DateAscending(2, R.drawable.ic_update_white_24dp, R.string.general_date, false),
        DateDescending(3, R.drawable.ic_update_white_24dp, R.string.general_date, false);

        /**
         * Sequential codes 0 to 3 that follow declaration order.
         */
        int mValue;
        int mResourceImage;
        int mResourceText;
        /**
         * Set to true only for CountAscending and CountDescending, and returned unchanged by
         * IsToggle.
         */
        boolean mIsToggleOption;

        FaceSortOrder(int Value, int ResourceImage, int ResourceText, boolean IsToggleOption) {
            mValue = Value;
            mResourceImage = ResourceImage;
            mResourceText = ResourceText;
            mIsToggleOption = IsToggleOption;
        }

        public int getValue() {
            return mValue;
        }

        public int getmResourceImage() {
            return mResourceImage;
        }

        public int getmResourceText() {
            return mResourceText;
        }

        public boolean IsToggle() {
            return mIsToggleOption;
        }
    }

    public enum PendingRequestType {
        BonusSpace,
        DeleteFiles,
        UpdateFavorite
    }

    @Deprecated
    public enum ApiClassType {
        DailyGift,
        EasterEgg
    }

    /**
     * Describes user's AccountModel flags
     */
    public enum userFlags {
        /**
         * Each value is a single bit, so flags combine with bitwise OR and are read back with AND.
         * 0x100 and 0x1000 are skipped. Example: IsPolicyUpdated with IsRemoteRestore gives 0x01 |
         * 0x80 = 0x81, and 0x81 & IsRemoteRestore.getFlagValue() is nonzero.
         */
        IsPolicyUpdated(0x1),
        IsAccountUpdated(0x2),
        IsSoftwareUpdated(0x4),
        IsHashDeleted(0x8),
        SendLogsForceBackup(0x10),
        SendLogsNoBackup(0x20),
        SendLogsAfterDay(0x40),
        IsRemoteRestore(0x80),
        HasMissingFiles(0x200),
        IsUrgentUpdate(0x400),
        IsMandatoryUpdate(0x800),
        IsStartBackup(0x2000);
        int mFlagValue;

        userFlags(int flag) {    // constructor
            mFlagValue = flag;
        }

        public int getFlagValue() {
            return mFlagValue;
        }
    }

    /**
     * Storage tier codes Hot 0 and Cold 1, which match declaration order.
     */
    public enum BonusSpaceStorageType {
        Hot(0),
        Cold(1);

        int value;

        BonusSpaceStorageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Each reward pairs a single-bit code with a size in bytes and string and drawable IDs.
     * DailyBonusSpace is a twentieth of AppConstants._1_GB_In_Bytes, with the fraction cut off by
     * the long cast. The 300L and 200L factors make the megabyte products long arithmetic.
     * EasterEgg carries 0 for all three resource IDs.
     */
    public enum BonusSpaceType {
        DailyBonusSpace(0x01, (long) (AppConstants._1_GB_In_Bytes * 0.05), R.string.dgd_subtitle_amount_text, R.drawable.ic_gift, 0),
        EasterEgg(0x02, AppConstants._1_GB_In_Bytes, 0, 0, 0),
        WriteAReview(0x08, AppConstants._1_MB_In_Bytes * 300L, R.string.earn_write_review_desc, R.drawable.ic_earn_write_review, R.string.earn_write_review_title),
        InstagramFollow(0x10, AppConstants._1_MB_In_Bytes * 200L, R.string.earn_follow_instagram_desc, R.drawable.ic_earn_follow_instagram, R.string.earn_follow_instagram_title),
        FacebookLike(0x04, AppConstants._1_MB_In_Bytes * 200L, R.string.earn_follow_facebook_desc, R.drawable.ic_earn_facebook, R.string.earn_follow_facebook_title);

        /**
         * Holds the explicit code, not Enum.ordinal(). FacebookLike is declared last but carries
         * 0x04, so the two differ.
         */
        int ordinal;
        private final long mRewardSize;
        private final int mDescResID;
        private final int mIconResID;
        private final int mTitleResID;

        /**
         * The parameter named id becomes mDescResID, and tIconResID becomes mTitleResID.
         */
        BonusSpaceType(int value, long rewardSize, int id, int dIconResID, int tIconResID) {    // constructor
            ordinal = value;
            this.mRewardSize = rewardSize;
            this.mDescResID = id;
            this.mIconResID = dIconResID;
            this.mTitleResID = tIconResID;
        }

        public long getRewardSize() {
            return this.mRewardSize;
        }

        public int getDescResID() {
            return this.mDescResID;
        }

        public int getIconResID() {
            return this.mIconResID;
        }

        /**
         * Returns the same field as getIconResID.
         */
        public int getmIconResID() {
            return mIconResID;
        }

        public int getTitleResID() {
            return mTitleResID;
        }

        public int getOrdinal() {
            return this.ordinal;
        }

        /**
         * Searches values() linearly for the first constant whose explicit code equals
         * ordinalNumber. An unmatched code returns DailyBonusSpace rather than null or an
         * exception. Example: 0x10 gives InstagramFollow, 0x04 gives FacebookLike, and 3 gives
         * DailyBonusSpace.
         */
        public static BonusSpaceType getTypeByordinal(int ordinalNumber) {

            BonusSpaceType bonusType = BonusSpaceType.DailyBonusSpace;
            BonusSpaceType[] BonusSpaceTypeArray = BonusSpaceType.values();

            for (int i = 0; i < BonusSpaceType.values().length; i++) {
                if (BonusSpaceTypeArray[i].getOrdinal() == ordinalNumber) {
                    bonusType = BonusSpaceTypeArray[i];
                    break;
                }
            }
            return bonusType;
        }

    }

    public enum SaasAuthStatusType {
        Pending, Synced, ForceSync, Syncing, AuthError, Unlinked
    }

    /**
     * This enum has options for visibility of Faces ( Hide / Show )
     */
    public enum FacesVisibility {
        Hide,
        Show
    }

    public enum AItypes {
        Faces,
        Tags
    }

    /**
     * Banner descriptors holding string and drawable IDs. NONE holds 0 in every slot, and 0 is not
     * a valid Android resource ID.
     */
    public enum TopBannerStatuses {
        NONE(0, 0, 0, 0),
        OfflineMode(R.string.offline_mode, R.string.offline_mode_view_text, R.drawable.ic_offline_mode, R.string.offline_mode_help),
        ProcessingFiles(R.string.proccessing_banner_title, R.string.proccessing_banner_text, R.drawable.ic_settings_white_24dp, R.string.processing_full_desc);

        int titleResID;
        int msgResID;
        int iconResID;
        int descResID;

        TopBannerStatuses(int titleResID, int msgResID, int iconResID, int descResID) {
            this.titleResID = titleResID;
            this.msgResID = msgResID;
            this.iconResID = iconResID;
            this.descResID = descResID;
        }

        public int getTitleResID() {
            return titleResID;
        }

        /**
         * Setters write to the enum constant itself, which is one shared instance. A change is
         * therefore seen by every holder of that constant until it is set again or the process
         * ends. Returning this allows chaining, as in OfflineMode.setTitleResID(a).setMsgResID(b).
         */
        public TopBannerStatuses setTitleResID(int titleResID) {
            this.titleResID = titleResID;
            return this;
        }

        public int getMsgResID() {
            return msgResID;
        }

        public TopBannerStatuses setMsgResID(int msgResID) {
            this.msgResID = msgResID;
            return this;
        }

        public int getIconResID() {
            return iconResID;
        }

        public TopBannerStatuses setIconResID(int iconResID) {
            this.iconResID = iconResID;
            return this;
        }

        public int getDescResID() {
            return descResID;
        }

        public TopBannerStatuses setDescResID(int descResID) {
            this.descResID = descResID;
            return this;
        }
    }

    public enum TagsType {
        AllTag,
        AITags,
        UserTags,
        SocialTags,
    }

    public enum ExtrasTypes {
        Rotation
    }

    /**
     * Describes OCR Types used in Aggregation
     */
    public enum OCRTypeKeysAggregation {
        /**
         * Codes 0 to 3 in declaration order. OCRType below uses the same names and codes.
         */
        JPG(0),
        PDF(1),
        TIFF(2),
        Other(3);

        int mValue;

        OCRTypeKeysAggregation(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }


    }

    /**
     * Describes Document Types used in Aggregation
     */
    public enum DocumnetTypeKeysAggregation {
        /**
         * Codes 0 to 5 in declaration order, identical to DocType.
         */
        WordAndText(0),
        Presentation(1),
        Spreadsheets(2),
        PDF(3),
        Ebook(4),
        Other(5);

        int mValue;

        DocumnetTypeKeysAggregation(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }


    }

    /**
     * Describes Picture Dimension Types used in Aggregation
     */
    public enum PhotosDimensionKeysAggregation {
        /**
         * None is -1 and the rest run 0 to 8, with 9 skipped before Custom at 10, so the code
         * cannot be derived from ordinal().
         */
        None(-1),
        Small(0),
        Medium(1),
        Large(2),
        Exact400_300(3),
        Exact640_480(4),
        Exact800_600(5),
        Exact1024_768(6),
        Exact1600_1200(7),
        Exact2272_1704(8),
        Custom(10);

        int mValue;

        PhotosDimensionKeysAggregation(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }


    }

    /**
     * Describes Video Dimension Types used in Aggregation
     */
    public enum VideoDimensionKeysAggregation {
        /**
         * None is -1, then 0 to 5 in order. VideoDimensionKeys has the same names and codes.
         */
        None(-1),
        SD(0),
        HD(1),
        FHD(2),
        QHD(3),
        UHD(4),
        Custom(5);

        int mValue;

        VideoDimensionKeysAggregation(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }


    }

    /**
     * Describes Duration Types (Video / Audio) Types used in Aggregation
     */
    public enum DurationKeysAggregation {
        /**
         * Codes 0 to 5 in declaration order, from the shortest duration band to the longest.
         */
        LessMin(0),
        OneToTen(1),
        TenToThirty(2),
        ThirtyToHour(3),
        HourToTwo(4),
        MoreThanTwo(5);

        int mValue;

        DurationKeysAggregation(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }


    }

    /**
     * Describes OCr Process Types used in Aggregation
     */
    public enum ProcessKeysAggregation {
        Processed(0),
        UnProcessed(1);

        int mValue;

        ProcessKeysAggregation(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }


    }

    /**
     * Describes DateTypes used in Aggregation
     */
    public enum DateKeysAggregation {
        /**
         * Codes run from the oldest band at 0 to the most recent at 4. DateRangeFilterKeys uses
         * the opposite order, starting with Past24Hours at 0.
         */
        Old(0),
        LastYear(1),
        LastMonth(2),
        LastWeek(3),
        Last24(4);

        int mValue;

        DateKeysAggregation(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }


    }

    /**
     * Describes Size Types used in Aggregation
     */
    public enum SizeKeysAggregation {
        /**
         * Codes 0 to 4 grow with the file size band.
         */
        ZeroToMB(0),
        MbTo5MB(1),
        FmbTo100MB(2),
        HmbTo1GB(3),
        LargerBG(4);

        int mValue;

        SizeKeysAggregation(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }


    }

    /**
     * Describes File Types Category used in Aggregation
     */
    public enum CategoryFileType {
        /**
         * Sequential category keys with All at -1, not bit flags. Photo is 2 and Video 3, whereas
         * ElasticFileTypeFlags gives Photos 2 and Videos 4.
         */
        All(-1),
        Other(0),
        Document(1),
        Photo(2),
        Video(3),
        Audio(4),
        OCR(5),
        Folders(6);

        int mValue;

        CategoryFileType(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }


    }

    /**
     * SD 1 and HD 2 are distinct bits, so both can be held in one value as 3.
     */
    public enum TranscodedFlags {
        SD(1),
        HD(2);

        int mValue;

        TranscodedFlags(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum TranscodedFlagsKeys {
        Original,
        SmallThumb,
        MediumThumb,
        CroppedThumb,
        LargeThumb,
        TranscodedAudio,
        TranscodedSD,
        TranscodedHD,
        TranscodedFHD,
    }

    /**
     * Each constant from Documents to All_No_Folder is its own bit, so a set of types is their OR;
     * for example, Photos | Videos = 6. All is 0 and adds nothing to an OR.
     */
    public enum ElasticFileTypeFlags {
        All(0),
        Documents(1),
        Photos(2),
        Videos(4),
        Audio(8),
        OCR(16),
        Other(32),
        Folders(64),
        All_No_Folder(128);

        int mValue;

        ElasticFileTypeFlags(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }

    }

    /**
     * Each tag type is a distinct bit. AllTags is a separate bit, 8, rather than the union 1 | 2 |
     * 4 = 7.
     */
    public enum ElasticTagTypes {
        UserTags(1),
        SmartTags(2),
        SocialTags(4),
        AllTags(8);

        int mValue;

        ElasticTagTypes(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }

    }

    /**
     * Sequential mode codes 0 to 4 in declaration order.
     */
    public enum SearchModeEnum {
        Search(0),
        Favorites(1),
        Deleted(2),
        Shares(3),
        Browse(4);

        int mValue;

        SearchModeEnum(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * This enum represents the types of sorting that can be applied to the
     * files
     */
    public enum SortType {
        /**
         * Codes come in pairs, where the ascending code is the descending code plus one. The
         * lowest bit therefore gives the direction, and value >> 1 names the field: 0x03 and 0x02
         * both give 1, and 0x0B and 0x0A both give 5. Each pair shares an icon and a label.
         */
        FileNameAscending(0x03, R.drawable.ic_sort_by_alpha, R.string.sort_file_name),
        FileNameDescending(0x02, R.drawable.ic_sort_by_alpha, R.string.sort_file_name),
        DateModifiedAscending(0x05, R.drawable.ic_update_white_24dp, R.string.sort_date_modified),
        DateModifiedDescending(0x04, R.drawable.ic_update_white_24dp, R.string.sort_date_modified),
        SizeAscending(0x07, R.drawable.ic_storage_grey_24dp, R.string.sort_size),
        SizeDescending(0x06, R.drawable.ic_storage_grey_24dp, R.string.sort_size),
        BackupDateAscending(0x0B, R.drawable.ic_cloud_upload_white_24dp, R.string.sort_backup_date),
        BackupDateDescending(0x0A, R.drawable.ic_cloud_upload_white_24dp, R.string.sort_backup_date);

        int mValue;
        int mResourceImage;
        int mResourceText;

        SortType(int Value, int ResourceImage, int ResourceText) {    // constructor
            mValue = Value;
            mResourceImage = ResourceImage;
            mResourceText = ResourceText;
        }

        public int getValue() {
            return mValue;
        }

        public int getmResourceImage() {
            return mResourceImage;
        }

        public int getmResourceText() {
            return mResourceText;
        }
    }

    /**
     * This enum represents the filter flags for some specific file-types these
     * can be combined together to get a combined set of file types
     */
    public enum FileTypeFlags {
        /**
         * Same bit layout as ElasticFileTypeFlags but held as long. All is 0 and every other
         * constant is one bit, so Documents | OCR is 17.
         */
        All(0),
        Documents(1),
        Photos(2),
        Videos(4),
        Audio(8),
        OCR(16),
        Other(32),
        Folders(64),
        All_No_Folders(128);

        long mFlagValue;

        FileTypeFlags(long flag) {    // constructor
            mFlagValue = flag;
        }

        public long getFlagValue() {
            return mFlagValue;
        }

    }

    /**
     * This enum represents the color filter values
     */
    public enum PicColorsFilter {
        /**
         * None is -1 and the colors run 0 to 12, with 13 skipped before MultiColor at 14.
         */
        None(-1),
        Red(0),
        Cyan(1),
        White(2),
        Yellow(3),
        Blue(4),
        Brown(5),
        Gray(6),
        Green(7),
        Black(8),
        Orange(9),
        Pink(10),
        Purple(11),
        BlacknWhite(12),
        MultiColor(14);

        int mValue;

        PicColorsFilter(int val) {    // constructor
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }

    }

    public enum ImageDimensionKeys {
        /**
         * None is -1, Medium 0 and Large 2, and no constant has 1. The Exact sizes and Custom
         * carry the same codes as in PhotosDimensionKeysAggregation.
         */
        None(-1),
        Medium(0),
        Large(2),
        Exact400_300(3),
        Exact640_480(4),
        Exact800_600(5),
        Exact1024_768(6),
        Exact1600_1200(7),
        Exact2272_1704(8),
        Custom(10);

        int mValue;

        ImageDimensionKeys(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }

    }

    public enum VideoDimensionKeys {
        None(-1),
        SD(0),
        HD(1),
        FHD(2),
        QHD(3),
        UHD(4),
        Custom(5);

        int mValue;

        VideoDimensionKeys(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }

    }

    /**
     * None is -1, the ranges run 0 to 5 from shortest to longest, and Custom is 6.
     * AudioDurationFilterKeys uses the same names and codes.
     */
    public enum VideoDurationFilterKeys {
        None(-1),
        LessThanMin(0),
        MinuteToTen(1),
        TenToThirty(2),
        ThirtyToHour(3),
        HourToTwo(4),
        MoreThanTwo(5),
        Custom(6);

        int mValue;

        VideoDurationFilterKeys(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum AudioDurationFilterKeys {
        None(-1),
        LessThanMin(0),
        MinuteToTen(1),
        TenToThirty(2),
        ThirtyToHour(3),
        HourToTwo(4),
        MoreThanTwo(5),
        Custom(6);

        int mValue;

        AudioDurationFilterKeys(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum OCRType {
        JPG(0),
        PDF(1),
        TIFF(2),
        Other(3);

        int mValue;

        OCRType(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Same codes as TranscodedFlags: SD 1 and HD 2.
     */
    public enum VideoType {
        SD(1),
        HD(2);

        int mValue;

        VideoType(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum DocType {
        WordAndText(0),
        Presentation(1),
        Spreadsheets(2),
        PDF(3),
        Ebook(4),
        Other(5);

        int mValue;

        DocType(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Codes grow with the age of the range, from Past24Hours 0 to OlderThanYear 5, with None at -1
     * and Custom at 6.
     */
    public enum DateRangeFilterKeys {
        None(-1),
        Past24Hours(0),
        PastWeek(1),
        Past2Weeks(2),
        PastMonth(3),
        PastYear(4),
        OlderThanYear(5),
        Custom(6);

        int mValue;

        DateRangeFilterKeys(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * None is -1, the size bands run 0 to 4 from smallest to largest, and Custom is 5. The bands
     * carry the same codes as SizeKeysAggregation.
     */
    public enum SizeRangeFilterKeys {
        None(-1),
        LessThanMB(0),
        MBToFiveMB(1),
        FiveMBToHundredMB(2),
        HundredMBToGB(3),
        MoreThanGB(4),
        Custom(5);

        int mValue;

        SizeRangeFilterKeys(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum DiscoverItemTypes {
        NOT_SET, PHOTO, VIDEO, DOCUMENT, Audio, LoadMore
    }


    /**
     * System FileFlags ( This flags are used with any file (file, folder....)
     * that represents the extra attributes of the object )
     */
    public enum FileFlags {
        /**
         * Flat is 0, the absence of every flag, and each other constant is one bit; 0x10 is
         * skipped. A file's flags are the OR of its bits, so Folder | Encrypted is 0x05. A flag is
         * tested with (flags & Encrypted.getFlagValue()) != 0.
         */
        Flat(0x00),
        Folder(0x01),
        Compressed(0x02),
        Encrypted(0x04),
        ClientDeleted(0x08),
        WebDeleted(0x20),
        BlockLevel(0x40),
        HasThumb(0x80),
        SmallThumb(0x100),
        LargeThumb(0x200),
        BlockSource(0x400),
        CalVersion(0x800),
        Desktop(0x1000),
        Music(0x2000),
        Videos(0x4000),
        Pictures(0x8000),
        Documents(0x10000),
        Network(0x20000),
        ColdStorage(0x40000),
        S3Storage(0x80000),
        WebUpload(0x100000),
        CESP(0x200000),
        HybridEnabled(0x400000),
        RSyncDelta(0x800000),
        MissingFile(0x1000000),
        HasTranscode(0x02000000),
        OCR(0x04000000),
        MediumThumb(0x08000000),
        TranscodingPending(0x10000000),
        CroppedThumb(0x20000000),
        HDTranscoding(0x40000000),
        /**
         * The L suffix is needed from here on. 0x80000000 as an int literal is negative, and the
         * higher values do not fit in an int at all.
         */
        FHDTranscoding(0x80000000L),
        PermanentDeleted(0x100000000L),
        VirusRenameFile(0x200000000L),
        FreeOCR(0x400000000L);

        long value;

        FileFlags(long flag) {
            this.value = flag;
        }

        public long getFlagValue() {
            return value;
        }

    }

    public enum AITabHighlightStatus {
        notHighlighted,
        Highlighted,
        Clicked
    }

    public enum LoginType {
        EmailAndPassword,
        Facebook,
        Google
    }

    public enum PlanSubFreq {
        Trial, Free, Monthly, Yearly, SixMonths, TwoYears, ThreeYears, FiveYears, Lifetime, Custom
    }

    public enum UploadedFileStatus {
        Exists_Identical,
        Exists_Size_Changed,
        Exists_DateModifiedChanged,
        DOES_NOT_EXISTS,
    }

    public enum AutoUploadStatus {
        On_Charging,
        On_Schedule
    }

    /**
     * Each reason maps to a string resource ID. NOT_SET and MANUAL_LOGUT both hold 0, which is not
     * a valid resource ID, so they have no message.
     */
    public enum ForceLogoutReason {
        NOT_SET(0),
        MANUAL_LOGUT(0),
        ACCOUNT_EXPIRED(R.string.status_AccountExpiredMessage),
        ACCOUNT_SUSPENDED(R.string.account_suspended_message),
        ACCOUNT_UNCOMFIRMED(R.string.unconfirmed_account_error_msg),
        USER_SUSPENDED(R.string.user_suspended_message),
        DELETED_ACCOUNT(R.string.account_deleted_message),
        DELETED_USER(R.string.user_deleted_message),
        INVALID_EMAIL(R.string.login_info_changed_message),
        BlockedIPAddress(R.string.blocked_ip_address_error_msg);

        private int dialogMessage;

        ForceLogoutReason(int dialogMessage) {
            this.dialogMessage = dialogMessage;
        }

        public int getMessageResID() {
            return this.dialogMessage;
        }

    }

    public enum VideoStreamingQuality {
        NOT_SET, SD, HD
    }

    public enum EarnFreeSpaceUsageStatuses {
        NotUsed, PendingApproval, ApprovedByServer
    }

    public enum ScannerType {
        MEDIA, EXPORTED
    }

    public enum UploadObjectStatus {
        PRE_SCAN, BEING_SCANNED, SCAN_FINISHED, PRE_UPLOAD, BEING_UPLOADED, UPLOAD_FINISHED,
        PRE_EXPORTING, BEING_EXPORTED, NO_CHANGE, FINISHED_EXPORTING
    }

    public enum RestoreResult {
        NOT_SET, RESTORE_FAILED, RESTORE_NETWORK, RESTORE_SUCCESS, SYSTEM_RESTORE_SUCCESS, SYSTEM_RESTIRE_FAILED
    }

    public enum RestoreStatus {
        RESTORE_STARTED, RESTORE_PROGRESS_UPDATE, RESTORE_FINISHED, RESTORE_SENDING_STATS, RETRYING, NO_INTERNET_CONNECTION
    }

    /**
     * Each plan carries a fixed label read through getStoreName. NOT_SET's label is its own
     * constant name.
     */
    public enum PlanType {
        NOT_SET("NOT_SET"), MONTHLY("Monthly"), YEARLY("Yearly");
        private final String storeName;

        PlanType(String storeName) {
            this.storeName = storeName;
        }

        public String getStoreName() {
            return storeName;
        }
    }

    /**
     * Describes the user's registration status on the server.
     */

    public enum UserRegistrationStatus {
        NotLoggedIn, StillAtInitialWizard, LoggedIn, Resuming
    }

    public enum NotificationType {
        Restore,
        UploadCompleted,
        AccountExpired,
        AccountSuspended,
        UserSuspended,
        QuotaExceeded,
        SMSDelivered,
        ChangeSMSApp,
        AutoUploadReminder,
        PermissionDenied,
        MachineDeleted,
        MachineSuspended,
        CredintialsChanged,
        InstantStorageAlmostFull,
        Download,
        ColdStorageAlmostFull,
        ServiceNotification,
        SpecialOffer,
        DynamicOffer,
        ExternalPermissionNeeded,
        GCloudImportFinshed,
        BlockedIPAddress;
    }

    public enum UploadRepeatDays {
        SUN, MON, TUE, WED, THU, FRI, SAT;

        /**
         * A static helper that takes a position, not a constant, and does not override
         * Enum.toString(). It indexes the array returned by AppUtil.getWeekDays, so index must lie
         * within that array's bounds.
         */
        public static String toString(Context context, int index) {
            return AppUtil.getWeekDays(context)[index];
        }

        /**
         * getTAG and getDay are inverses, so getDay(getTAG(MON)) is MON. getDay uses valueOf, so
         * any text other than an exact constant name throws IllegalArgumentException, and null
         * throws NullPointerException.
         */
        public static String getTAG(UploadRepeatDays index) {
            return index.name();
        }

        public static UploadRepeatDays getDay(String index) {
            return valueOf(index);
        }
    }

    public enum AlarmType {
        BackupSchedule, AutoUploadReminder, DailyGift, SpecialOffer,
    }

    public enum Connection {
        WiFi, Mobile, NotConnected;
    }

    /**
     * This is a constant to represent device states.
     */
    public enum DeviceStatus {
        Active, Suspend, Archive, PendingDeleted, Deleted, FileFlags;

        /**
         * Integer.valueOf throws NumberFormatException for text that is not a decimal integer,
         * including null. The boxed result is unboxed and passed to the int overload.
         */
        public static DeviceStatus getDeviceStatusEnum(String deviceStatus) {
            int stateCode = Integer.valueOf(deviceStatus);

            return getDeviceStatusEnum(stateCode);
        }

        /**
         * Matches on ordinal(), so the code is the declaration position: 0 is Active, 2 is Archive
         * and 5 is FileFlags. Any other number, such as -1 or 9, falls back to Deleted. Reordering
         * or inserting constants changes this mapping.
         */
        public static DeviceStatus getDeviceStatusEnum(int stateCode) {
            for (DeviceStatus deviceStatus :
                    DeviceStatus.values()) {
                if (deviceStatus.ordinal() == stateCode) {
                    return deviceStatus;
                }
            }

            return Deleted;
        }
    }

    /**
     *  An enum for a result of device authentication.
     */
    public enum AuthenticateMessage {
        Success, NewDevice, IoError, MisMatchOffset, AccountProblem, ServiceError, QuotaExceeded, ConnectionError, InternalException, AuthenticationError, InvalidXml, DBError, LogError, InvalidDataType,
        DangerousRquest, InvalidUsername, InvalidPassword, AccountQuotaExceeded, AccountDeleted, MisMatchChunkSize, InvalidTimeStamp, AccountExpired, RequiredMemberNotSent,
        GeneralErorr, NetworkErorr, NotLatestDevice, InvalidLicenceKey, LicenceKeyError, ExpiredUser, InvalidProductID, InvalidTransStatus, PendingMigration, CertificateError, DuplicateToken,
        DuplicateTransaction
    }

    public enum PurchaseRequestStatus {
        Add, Remove, Equal
    }

    public enum PurchaseType {
        Plan_sub;
    }

    public enum FileTypesCategory {
        Photo, Video, Music, Documnet
    }

    public enum AccountType {
        Home, Business, MSP, Reseller, BusinessPackage, BusinessPackageCS, BusinessPackageIS, HomeLifeTime, HomeLifeTimeSpecial, BusinessStarter, BusinessBasic, BusinessStarterNew,BusinessStandard, BusinessPremium, BusinessSmartArchive, BusinessAffiliatesPhotographic, DeepFreeze

    }

    public enum FirstRefresh {
        NotSet, True, False
    }

    public enum MachineSubType {
        Desktop, Laptop, Vault, ColdVault, Android, IPhone, DropBox, Box, Facebook, GCloud, GoogleDrive, OneDrive, Instagram, SQLServer, S3
    }

    /**
     * Explicit codes from AllTypes at -1 to SQL at 5, each one less than ordinal().
     */
    public enum MachineType {
        AllTypes(-1), PC(0), Vault(1), Mobile(2), Services(3), Imports(4), SQL(5);

        private final int mMachineType;

        MachineType(int machineType) {
            this.mMachineType = machineType;
        }

        public int getMachineType() {
            return mMachineType;
        }

        /**
         * A static overload of the instance getter that maps a code back to a constant. It scans
         * every value, keeps the last match and defaults to AllTypes. Example: 4 gives Imports,
         * while 9 or -1 give AllTypes.
         */
        public static MachineType getMachineType(int flagValue) {
            MachineType currentMachineType = MachineType.AllTypes;

            MachineType machineTypeArray[] = MachineType.values();

            for (int i = 0; i < machineTypeArray.length; i++) {
                if (machineTypeArray[i].getMachineType() == flagValue) {
                    currentMachineType = machineTypeArray[i];
                }
            }

            return currentMachineType;
        }
    }

    /**
     * This is a constant to represent device state.
     */
    public enum MachineStatus {
        Active, Suspend, Archive, PendingActivate, PendingDelete, Deleted
    }

    /**
     * Data categories, each with a label string, a plain icon, a colored icon and an optional
     * small colored icon. Unknown holds 0 in every slot.
     */
    public enum FileType implements Serializable {
        Contacts(R.string.dataType_contacts, R.drawable.ic_perm_contact_calendar_pl_24dp_1, R.drawable.ic_contact, 0),
        Messages(R.string.dataType_Messages, R.drawable.ic_message_pl_24dp_1, R.drawable.ic_message, 0),
        CallLog(R.string.dataType_CallLogs, R.drawable.ic_phone_in_talk_pl_24dp_1, R.drawable.ic_calllog, 0),
        Calendars(R.string.dataType_calender, R.drawable.ic_calendars, R.drawable.ic_calendars, 0),
        Photos(R.string.dataType_Photos, R.drawable.ic_photo_pl_24dp_1, R.drawable.ic_photo, 0),
        Music(R.string.dataType_Music, R.drawable.ic_queue_music_pl_24dp_1, R.drawable.ic_music, 0),
        Documents(R.string.dataType_Documents, R.drawable.ic_insert_drive_file_pl_24dp_1, R.drawable.ic_document, R.drawable.ic_document_padding),
        Video(R.string.dataType_Videos, R.drawable.ic_videocam_pl_24dp_1, R.drawable.ic_video, 0),

        FOLDER(R.string.data_Selections_folder, R.drawable.ic_folder_grey_24dp, R.drawable.ic_folder, R.drawable.ic_folder_padding),
        MACHINE(R.string.data_Selections_folder, R.drawable.ic_phone_android_white_24dp, R.drawable.ic_smartphone, 0),
        NotSet(R.string.dataType_Others, R.drawable.ic_phone_android_white_24dp, R.drawable.ic_smartphone, 0),

        Other(R.string.dataType_Others, R.drawable.ic_phone_android_white_24dp, R.drawable.ic_smartphone, 0),

        OCR(R.string.data_Selections_folder, R.drawable.system_ocr_icon_white, R.drawable.ic_system_ocr, 0),
        Unknown(0, 0, 0, 0);

        /**
         * Built once during enum initialisation from values(), so it lists the constants in
         * declaration order. getType can index it without the array copy that each values() call
         * returns.
         */
        public static FileType[] allValues = FileType.values();

        private int resStringId;
        private int resImageId;
        private int resColoredImageId;
        private int resColoredImageIdSmall;

        /**
         * Delegates to the four-argument constructor with zeros.
         */
        FileType() {
            this(0, 0, 0, 0);
        }

        FileType(int resStringId, int resImageId, int resColoredImageId, int resColoredImageIdSmall) {
            this.resStringId = resStringId;
            this.resImageId = resImageId;
            this.resColoredImageId = resColoredImageId;
            this.resColoredImageIdSmall = resColoredImageIdSmall;
        }

        /**
         * It's different from resStringId.
         *
         * @return String Type, or an empty string for the non data types
         */
        public String getItemType() {
            // Only the eight data constants from Contacts to Video have a key. The switch has no
            // default, so FOLDER, MACHINE, NotSet, Other, OCR and Unknown reach the final return.
            // The keys are not uniformly plural; for example, "calendar" and "document" are
            // singular.
            switch (this) {
                case Contacts:
                    return "contacts";
                case Messages:
                    return "messages";
                case CallLog:
                    return "calllogs";
                case Calendars:
                    return "calendar";
                case Photos:
                    return "photos";
                case Music:
                    return "music";
                case Documents:
                    return "document";
                case Video:
                    return "videos";
            }

            return "";
        }

        /**
         * Maps a position to a constant, the inverse of ordinal(): 0 is Contacts and 13 is
         * Unknown. Any index outside 0 to 13 throws ArrayIndexOutOfBoundsException.
         */
        public static FileType getType(int i) {
            return allValues[i];
        }

        public int getResStringId() {
            return resStringId;
        }

        public int getResImageId() {
            return resImageId;
        }

        public int getResColoredImageId() {
            return resColoredImageId;
        }

        /**
         * Falls back to the regular colored icon when no small variant was given. Only Documents
         * and FOLDER return a separate small drawable, and Unknown returns 0.
         */
        public int getResColoredImageIdSmall() {
            return resColoredImageIdSmall == 0 ? resColoredImageId : resColoredImageIdSmall;
        }

        public boolean isMusic() {
            return this == Music;
        }

        public boolean isVideo() {
            return this == Video;
        }

        public boolean isPhotos() {
            return this == Photos;
        }

        public boolean isDocuments() {
            return this == Documents;
        }

    }
}
