/*
 * Scans the internal and then the external storage path directly on disk, reporting each file
 * whose extension belongs to a selected type to a shared ScannerStatus. The constructor fixes the
 * skipped folder names and reads both root paths only when storage permission is granted.
 * calculateMediaInfo builds the accepted-extension list from the selected types, walks each root
 * depth first, and in a finally block marks each selected media type as finished and signals the
 * end of the media scan. stopScanner sets a flag that the walk checks before each directory and
 * between entries, so the walk ends after the current entry.
 */
package com.obrono.intelli.managers;

import android.content.Context;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.ScannerStatus;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.enumerations.Enumeration.ScannerType;
import com.obrono.intelli.enumerations.Enumeration.UploadObjectStatus;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.UserExtensionsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

public class MediaScannerAdvanceManager {
    private final String THUMBNAILS = ".thumbnails";
    private final String ANDROID = "Android";
    G9Log mG9Log;
    Set<FileType> mSelectedTypes;
    private Context mContext;
    private ScannerStatus mScannerStatus;
    /**
     * Never reset once set, so after stopScanner any later calculateMediaInfo on this instance
     * skips both walks and only sends the finished statuses.
     */
    private boolean isScannerStopped = false;
    /**
     * Both paths stay null when storage permission is missing; getFilesCount then returns at once
     * for that root.
     */
    private String mPathInternalSdCard;
    private String mPathExternalSdCard;
    /**
     * Matched against a folder's bare name, not its path, so a folder with one of these names is
     * skipped at any depth.
     */
    private ArrayList<String> mSkipedDirectories;
    /**
     * Rebuilt on each calculateMediaInfo call and only used with contains, so duplicates across
     * types do no harm.
     */
    private ArrayList<String> mAcceptedExtensions;

    public MediaScannerAdvanceManager(Context context, ScannerStatus scannerStatus, Set<FileType> selectedTypes) {
        this.mContext = context;
        this.mScannerStatus = scannerStatus;
        // Must run after mContext is assigned, since it reads a string resource through the
        // context.
        this.setSkippedDirectories();
        this.setSdcardPaths();
        this.initBackupItemsMap();
        mSelectedTypes = selectedTypes;
        this.mG9Log = G9Log.getInstance(mContext, this.getClass());
    }

    private void setSdcardPaths() {

        PermissionUtil pu = new PermissionUtil(mContext);
        if (pu.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
            this.mPathInternalSdCard = DataStorage.getInternalSdcardPath(mContext);
            mPathExternalSdCard = DataStorage.getExternalSdcardPath(mContext);
        }
    }

    private void setSkippedDirectories() {
        mSkipedDirectories = new ArrayList<String>();
        mSkipedDirectories.add(this.THUMBNAILS);
        // The app's own folder name comes from resources; any folder with that name is left out of
        // the walk.
        mSkipedDirectories.add(mContext.getString(R.string.zoolz_folder_name));
    }

    public void calculateMediaInfo() {
        try {
            mAcceptedExtensions = new ArrayList<String>();
            for (FileType type : mSelectedTypes) {
                // Only these four kinds get a BEING_SCANNED status and contribute extensions;
                // other selected types are ignored by this scanner.
                if (type.isMusic() || type.isVideo() || type.isPhotos() || type.isDocuments()) {

                    mScannerStatus.onUpdateFolderTypeStatus(type,
                            UploadObjectStatus.BEING_SCANNED);
                    setAcceptedExtensions(type);
                }
            }
            // The internal root is walked before the external one, and both walks share the stop
            // flag.
            this.getFilesCount(mPathInternalSdCard);
            getFilesCount(mPathExternalSdCard);
        } finally {
            for (FileType type : mSelectedTypes) {
                if (type.isMusic() || type.isVideo() || type.isPhotos() || type.isDocuments()) {
                    mScannerStatus.onUpdateFolderTypeStatus(type, UploadObjectStatus.SCAN_FINISHED);
                }
            }
            mScannerStatus.onScannerFinished(ScannerType.MEDIA);
        }
    }

    /**
     * Appends rather than replaces, so the list accumulates the extensions of every selected type;
     * types outside the four cases add nothing.
     */
    private void setAcceptedExtensions(FileType type) {

        switch (type) {
            case Photos:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getImageExtensions(mContext));
                break;
            case Music:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getMusicExtensions(mContext));

                break;
            case Video:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getVideoExtensions(mContext));

                break;
            case Documents:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getDocumentExtensions(mContext));
                break;
            default:
                break;
        }
    }

    public void stopScanner() {
        this.isScannerStopped = true;
    }

    // Walks the directory tree with an explicit stack, reporting every accepted non-empty file.
    private void getFilesCount(String directoryPath) {
        // Returns before forceUpdateUI, so a missing root causes no UI refresh for that root.
        if (AppUtil.isNullOrEmpty(directoryPath)) return;
        Stack<String> foldersStack = new Stack<String>();
        while (!this.isScannerStopped) {
            String currentDirectoryPath = directoryPath;
            // On the first pass the stack is empty and the root is listed; every later pass pops a
            // pushed folder, so the root is processed once and subfolders are visited depth first.
            if (foldersStack.size() > 0) {
                currentDirectoryPath = foldersStack.pop();
            }

            File directory = new File(currentDirectoryPath);
            // list returns null for a path that is not a readable directory; that case and an
            // empty folder are skipped without error.
            String[] filesList = directory.list();
            // Folders matched by isDirContainNoMediaFile are not listed, so none of their
            // subfolders are pushed and the whole subtree is skipped.
            if (filesList == null || filesList.length == 0 || DataStorage.isDirContainNoMediaFile(directory)) {

            } else {
                for (String file : filesList) {
                    if (this.isScannerStopped) break;
                    File currentFile = new File(directory, file);
                    // Hidden entries are skipped whether they are files or folders.
                    if (currentFile.getName().startsWith(".")) {
                        continue;
                    } else if (currentFile.isDirectory()) {
                        if (!mSkipedDirectories.contains(currentFile.getName())) {
                            foldersStack.push(currentFile.getAbsolutePath());
                        }
                    } else {
                        if (this.isScannerStopped) break;
                        // Lower-cased with the root locale so it matches the accepted list
                        // regardless of the file's case.
                        String fileExtention = AppUtil.sGetFileExtension(currentFile.getName()).toLowerCase(Locale.ROOT);
                        FileType indexOfTypeFolder = this.getIndexOfType(fileExtention);
                        // A file is reported only if its guessed type is selected, its extension
                        // is in the accepted list and it is not empty. Example: "a.JPG" gives
                        // "jpg"; with Photos selected and jpg in the image list it is reported as
                        // Photos, while with only Documents selected it is logged as revoked.
                        if (!mSelectedTypes.contains(indexOfTypeFolder) || !mAcceptedExtensions.contains(fileExtention)
                                || currentFile.length() == 0) {
                            mG9Log.Log("Revoked File: ", currentFile.getPath()
                                    + " Folder Type: " + indexOfTypeFolder);
                            continue;
                        } else {

                            if (this.isScannerStopped) break;
                            // Each file counts as one item with its byte length and path.
                            this.mScannerStatus.onScannerUpdate(indexOfTypeFolder, 1,
                                    currentFile.length(), currentFile.getPath());
                        }
                    }
                }
            }
            // An empty stack after processing means no folders remain, which ends the walk.
            if (foldersStack.empty()) break;
        }
        // Refreshes the UI after each root's walk, including a walk cut short by a stop.
        mScannerStatus.forceUpdateUI();
    }

    /**
     * Checks images, then music, then video, so an extension in more than one list gets the first
     * match; anything found in none falls back to Documents and is then filtered by the accepted
     * list.
     */
    private FileType getIndexOfType(
            String fileExtension) {
        if (UserExtensionsUtil.getImageExtensions(mContext).contains(fileExtension.toLowerCase()))
            return FileType.Photos;

        if (UserExtensionsUtil.getMusicExtensions(mContext).contains(fileExtension.toLowerCase()))
            return FileType.Music;
        if (UserExtensionsUtil.getVideoExtensions(mContext).contains(fileExtension.toLowerCase()))
            return FileType.Video;

        return FileType.Documents;
    }

    private void initBackupItemsMap() {
    }
}
