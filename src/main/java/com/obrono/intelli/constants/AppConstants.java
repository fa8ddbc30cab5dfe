package com.obrono.intelli.constants;

import android.content.Context;

import com.obrono.intelli.utility.DataStorage;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * App-wide constants: the default backup extensions per category, the extensions of the exported
 * data files, size units and a few flags.
 */
public class AppConstants {

    /**
     * Default extensions per category, lower case and without the dot, as AppUtil.sGetFileExtension
     * gives them. UserExtensionsUtil falls back to these when no user list is stored. Each has a
     * MIME type known to Android's MimeTypeMap; an unknown one switches MediaScannerManager to the
     * slow file-walk scan.
     */
    public static final String[] PhotoTypes = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"};
    public static final String[] VideoTypes = {"mp4", "3gp", "3g2", "mkv", "webm", "avi", "mov", "m4v", "wmv", "flv", "mpg", "mpeg", "ts"};
    public static final String[] MusicTypes = {"mp3", "m4a", "aac", "wav", "ogg", "flac", "wma", "amr", "mid", "midi"};
    public static final String[] DocTypes = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "ods", "odp", "csv"};

    /**
     * Extensions of the files the app exports itself (contacts, messages, call logs, calendars).
     * AppUtil.generateExportedTypeFileName names them "<type>.<type>" from FileType.getItemType,
     * and the json* forms are the message and call-log variants UserExtensionsUtil accepts.
     */
    public static final List<String> arlNonMediaType = Collections.unmodifiableList(Arrays.asList(
            "contacts", "messages", "calllogs", "calendar", "jsonmessages", "jsoncalllog"));

    /**
     * Forces logging on regardless of the user setting (see G9Log).
     */
    public static final boolean ENABLE_ADVANCED_LOG = false;

    /**
     * Salt of the password-based cipher in entities/Wrapper. Changing it makes text stored with
     * the old salt unreadable.
     */
    public static final byte[] SALT = {(byte) 0x3a, (byte) 0x91, (byte) 0x5c, (byte) 0x27, (byte) 0xe4, (byte) 0x0b, (byte) 0x6d, (byte) 0xf8};

    /**
     * Flag of a purchase request for a storage plan (PurchaseManager).
     */
    public static final long STORE_PLAN = 1L;

    public static final long _1_MB_In_Bytes = 1024L * 1024L;
    public static final long _1_GB_In_Bytes = 1024L * _1_MB_In_Bytes;

    /**
     * The smallest favourites size the user may choose in FavoritesSettingsFragment.
     */
    public static final long FAVORITES_MINIMUM_SIZE = 100L * _1_MB_In_Bytes;

    /**
     * Folder where the special offer files pushed by FCM are downloaded; created when missing.
     */
    public static String getSpecialOfferFolderPath(Context context) {
        File folder = new File(DataStorage.getZoolzIntelliFolder(context), "SpecialOffer");
        if (!folder.exists())
            folder.mkdirs();
        return folder.getPath();
    }
}
