/*
 * Decides which category a file belongs to from its extension. The per-category extension lists
 * come from JSON held by DataStorage, or from built-in AppConstants defaults when that JSON is
 * absent or unreadable. The category map is cached in a static field on first use, and each
 * per-category list is cached from that map in turn; setUserExtensions reloads the map and clears
 * those list caches. getFileType and appendFolderTypeAccordingToExtension test these lists, plus
 * fixed extensions for contacts, messages, call logs and calendars, in a set order to pick a
 * FileType or a folder path segment.
 */
package com.obrono.intelli.utility;

import android.content.Context;

import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.enumerations.Enumeration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class UserExtensionsUtil {
    /**
     * Category map keyed by FileTypesCategory constant names, null until first load. The four
     * lists below are taken from it lazily and must be reset whenever it is replaced.
     */
    private static HashMap<String, ArrayList<String>> sUserExtensions;
    private static ArrayList<String> sImageExtensions;
    private static ArrayList<String> sVideoExtensions;
    private static ArrayList<String> sMusicExtensions;
    private static ArrayList<String> sDocumentExtensions;

    /**
     * With getDefault true, the stored JSON is ignored. Otherwise every category must be present
     * in the JSON as a bracketed string separated by a comma and a space. A missing key or any
     * parse error makes the whole result fall back to the defaults, so stored and default lists
     * are never mixed.
     */
    public static HashMap<String, ArrayList<String>> getUserExtensions(Context context, boolean getDefault) {
        try {
            if (getDefault)
                return GetDefaultExtensions();

            String jsonFileTypesCategories = new DataStorage(context).sReadFileTypes();

            if (!AppUtil.isNullOrEmpty(jsonFileTypesCategories)) {
                try {
                    JSONObject fileTypeJson = new JSONObject(jsonFileTypesCategories);

                    HashMap<String, ArrayList<String>> fileType = new HashMap<>();
                    ArrayList<String> list;
                    String val;

                    for (Enumeration.FileTypesCategory fileTypesCategory : Enumeration.FileTypesCategory.values())
                    {
                        // getString throws when a category key is missing, which is caught by the
                        // inner catch. Example: "[jpg, png]" loses its brackets to become "jpg,
                        // png" and then splits into jpg and png.
                        val = fileTypeJson.getString(fileTypesCategory.name());
                        // strip the surrounding brackets of the stored list
                        val = val.substring(1, val.length() -1);

                        // "[]" becomes an empty string and so an empty list. Only ", " separates
                        // items, so "jpg,png" would stay a single item.
                        if(AppUtil.isNullOrEmpty(val))
                            list = new ArrayList<>();
                            else
                            list = new ArrayList<>(Arrays.asList(val.split(", ")));

                        fileType.put(fileTypesCategory.name(), list);
                    }
                    if(fileType.isEmpty() || fileType.size() != Enumeration.FileTypesCategory.values().length)
                    {
                        throw new Exception("Empty Types Array OR Not Correct");
                    }

                    return fileType;

                } catch (Exception ex) {
                    // return default extenstions
                    return GetDefaultExtensions();
                }
            }
            // A null or empty stored string also yields the defaults.
            return GetDefaultExtensions();
        } catch (Exception ex){
            // A failure outside the JSON parsing, such as while reading from DataStorage, yields
            // an empty map rather than the defaults, so lookups by category name then return null.
            return new HashMap<>();
        }
    }

    private static HashMap<String, ArrayList<String>> GetDefaultExtensions() {
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        // Adds one entry per FileTypesCategory constant, keyed by name(), which are the same keys
        // the stored JSON is read with.
        for (Enumeration.FileTypesCategory fileTypesCategory : Enumeration.FileTypesCategory.values()) {
            map.put(fileTypesCategory.name(), GetDefaultExtensionsByType(fileTypesCategory));
        }
        return map;
    }

    private static ArrayList<String> GetDefaultExtensionsByType(Enumeration.FileTypesCategory type) {
        switch (type) {
            case Photo:
                // Copying into a new ArrayList gives the caller a resizable list that does not
                // write through to the AppConstants array.
                return new ArrayList<>(Arrays.asList(AppConstants.PhotoTypes));
            case Video:
                return new ArrayList<>(Arrays.asList(AppConstants.VideoTypes));
            case Music:
                return new ArrayList<>(Arrays.asList(AppConstants.MusicTypes));
            case Documnet:
                return new ArrayList<>(Arrays.asList(AppConstants.DocTypes));
        }
        return new ArrayList<>();
    }

    /**
     * Loads only on the first call; later calls return the cached map until setUserExtensions runs
     * again.
     */
    public static HashMap<String, ArrayList<String>> getUserExtensions(Context context) {
        if(sUserExtensions == null)
        {
            setUserExtensions(context);
        }
        return sUserExtensions;
    }

    /**
     * Loads and caches the user extensions
     */
    public static void setUserExtensions(Context context) {
        // The per-category caches are cleared after the map is replaced, so the next
        // getImageExtensions or similar call reads from the new map and not the previous one.
        sUserExtensions = UserExtensionsUtil.getUserExtensions(context, false);
        sImageExtensions = null;
        sVideoExtensions = null;
        sMusicExtensions = null;
        sDocumentExtensions = null;
    }

    public static ArrayList<String> getImageExtensions(Context context) {
        if (sImageExtensions == null)
            sImageExtensions = getUserExtensions(context).get("Photo");
        return sImageExtensions;
    }

    public static ArrayList<String> getVideoExtensions(Context context) {
        if (sVideoExtensions == null)
            sVideoExtensions = getUserExtensions(context).get("Video");
        return sVideoExtensions;
    }

    public static ArrayList<String> getMusicExtensions(Context context) {
        if (sMusicExtensions == null)
            sMusicExtensions = getUserExtensions(context).get("Music");
        return sMusicExtensions;
    }

    public static ArrayList<String> getDocumentExtensions(Context context) {
        // The key is spelled like the enum constant Documnet, because the map is keyed by constant
        // names.
        if (sDocumentExtensions == null)
            sDocumentExtensions = getUserExtensions(context).get("Documnet");
        return sDocumentExtensions;
    }

    public static boolean isPhoto(Context context, String fileName) {
        // Extensions are lower-cased with the root locale before the lookup, so stored lists
        // must be lower case.
        return getImageExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT));
    }

    public static boolean isVideo(Context context, String fileName) {
        return getVideoExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT));
    }

    public static boolean isMusic(Context context, String fileName) {
        return getMusicExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT));
    }

    public static boolean isDocument(Context context, String fileName) {
        return getDocumentExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT));
    }

    /**
     * The fixed-extension checks lower-case with the default locale and compare against literal
     * names, so "Card.CONTACTS" counts as a contact file.
     */
    public static boolean isContact(Context context, String fileName) {
        return FilenameUtils.getExtension(fileName).toLowerCase(Locale.getDefault()).equals("contacts");
    }

    public static boolean isSMS(Context context, String fileName) {
        String extenstion = FilenameUtils.getExtension(fileName).toLowerCase(Locale.getDefault());
        return extenstion.equals("messages") || extenstion.equals("jsonmessages");
    }

    public static boolean isCalls(Context context, String fileName) {
        String extenstion = FilenameUtils.getExtension(fileName).toLowerCase(Locale.getDefault());
        return extenstion.equals("calllogs") || extenstion.equals("jsoncalllog");
    }

    public static boolean isCalendars(Context context, String fileName) {
        String extenstion = FilenameUtils.getExtension(fileName).toLowerCase(Locale.getDefault());
        return extenstion.equals("calendar") || extenstion.equals("calendars");
    }

    public static Enumeration.FileType getFileType(Context context, File file) {
        return getFileType(context, file.getName());
    }

    /**
     * The checks run in this order and the first match wins, so an extension listed under both
     * photos and music is reported as Photos. A name that matches nothing returns NotSet.
     */
    public static Enumeration.FileType getFileType(Context context, String fileName) {
        if (isPhoto(context, fileName)) {
            return Enumeration.FileType.Photos;
        }
        if (isMusic(context, fileName)) {
            return Enumeration.FileType.Music;
        }
        if (isVideo(context, fileName)) {
            return Enumeration.FileType.Video;
        }
        if (isDocument(context, fileName)) {
            return Enumeration.FileType.Documents;
        }
        if (isContact(context, fileName)) {
            return Enumeration.FileType.Contacts;
        }
        if (isSMS(context, fileName)) {
            return Enumeration.FileType.Messages;
        }
        if (isCalls(context, fileName)) {
            return Enumeration.FileType.CallLog;
        }
        if (isCalendars(context, fileName)) {
            return Enumeration.FileType.Calendars;
        }
        return Enumeration.FileType.NotSet;
    }

    /**
     * Returns a two-level path segment: "1" when isWifi is true, else "2", followed by a category
     * code. Example: isWifi true and "contacts" gives "/1/10".
     */
    public static String appendFolderTypeAccordingToExtension(Context context, boolean isWifi, String extension) {
        String isWifiStr = isWifi ? "1" : "2";
        // The fixed names are compared exactly, without lower-casing, so the caller must pass them
        // in lower case; only the user-list checks below lower-case the extension.
        if (extension.equals("contacts")) {
            return String.format("/%1$s/%2$s", isWifiStr, "10");
        }
        if (extension.equals("messages") || extension.equals("jsonmessages")) {
            return String.format("/%1$s/%2$s", isWifiStr, "30");
        }
        if (extension.equals("calendar")||extension.equals("calendars")) {
            return String.format("/%1$s/%2$s", isWifiStr, "80");
        }
        if (extension.equals("calllogs")||extension.equals("jsoncalllog")) {
            return String.format("/%1$s/%2$s", isWifiStr, "20");
        }
        // Unlike getFileType, this method tests music and documents before video.
        if (UserExtensionsUtil.getImageExtensions(context).contains(extension.toLowerCase())) {
            return String.format("/%1$s/%2$s", isWifiStr, "50");
        }

        if (UserExtensionsUtil.getMusicExtensions(context).contains(extension.toLowerCase())) {
            return String.format("/%1$s/%2$s", isWifiStr, "60");
        }
        if (UserExtensionsUtil.getDocumentExtensions(context).contains(extension.toLowerCase())) {
            return String.format("/%1$s/%2$s", isWifiStr, "40");
        }
        if (UserExtensionsUtil.getVideoExtensions(context).contains(extension.toLowerCase())) {
            return String.format("/%1$s/%2$s", isWifiStr, "70");
        }
        // An extension that matches nothing gets the same code as documents.
        return String.format("/%1$s/%2$s", isWifiStr, "40");
    }
}
