/*
 * Builds FileInfo records for local files and maps local paths to their server-side form.
 * generateFileInfoFromPath fills a record from File metadata, then derives the server path and its
 * Base64 form through generateServerPath. updateFileInfoServerPaths recomputes only those two
 * fields for a new path.
 */
package com.obrono.intelli.utility.FileUtils;

import android.content.Context;

import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.UserExtensionsUtil;

import java.io.File;
import java.util.Locale;

public class FileUtility {
    public static FileInfo generateFileInfoFromPath(final Context context, final String path, final Enumeration.FileType fileType, boolean checkExists) {
        FileInfo mFileInfo = new FileInfo();
        File file = new File(path);

        mFileInfo.setServerPath(generateServerPath(context, file.getPath(), fileType));
        mFileInfo.setFileName(file.getName());
        // The Base64 value is encoded from the server path set just above, so it must come after
        // setServerPath. updateFileInfoServerPaths keeps the same order.
        mFileInfo.setServerPathBase64(AppUtil.sEncBase64(mFileInfo.getServerPath()));
        // For a path that doesn't exist, lastModified and length return 0 instead of throwing, so
        // the record is still built.
        mFileInfo.setLastDateModified(file.lastModified());
        mFileInfo.setFilePath(file.getPath());
        mFileInfo.setFileSize(file.length());
        mFileInfo.setFileParentDirectory(file.getParent());
        mFileInfo.setFileType(fileType);
        mFileInfo.setFileAndroidFlags(AppUtil.generateFileAndroidFlags(mFileInfo, checkExists));

        return mFileInfo;
    }

    public static FileInfo updateFileInfoServerPaths(final Context context, FileInfo fileInfo, String filePath) {
        // Changes the passed object in place and returns that same object.
        fileInfo.setServerPath(generateServerPath(context, filePath, fileInfo.getFileType()));
        fileInfo.setServerPathBase64(AppUtil.sEncBase64(fileInfo.getServerPath()));
        return fileInfo;
    }

    // Builds the server path by replacing the local storage root with the folder type for the file's extension.
    public static String generateServerPath(Context context, String filePath, Enumeration.FileType fileType) {
        String rootIntelliPath = DataStorage.getInternalSdcardPath(context);
        String rootSdPath = DataStorage.getExternalSdcardPath(context);
        String basicFileName = new File(filePath).getName();
        String fileNameExtension = AppUtil.sGetFileExtension(new File(basicFileName).getName()).toLowerCase(Locale.getDefault());
        String serverPath;

        // Exported types ignore the directory part: the result is the folder type for the
        // extension followed by the file name.
        if (AppUtil.isExportedType(fileType)) {
            serverPath = new UserExtensionsUtil().appendFolderTypeAccordingToExtension(context, true, fileNameExtension);
            return serverPath + "/" + basicFileName;
        }
        // Files under the internal root get the local folder type, and every other path gets the
        // non-local one.
        boolean isLocalStorage = filePath.startsWith(rootIntelliPath) ? true : false;

        String folderTypePath = new UserExtensionsUtil().appendFolderTypeAccordingToExtension(context, isLocalStorage, fileNameExtension);

        // replaceFirst reads the root as a regular expression. Example: with internal root R,
        // R/Docs/a.PDF becomes F/Docs/a.PDF, where F is the folder type for "pdf". An SD-card path
        // that doesn't contain R is unchanged here and has its root swapped by the second
        // replacement.
        String pathWithReplacedRootIntelliPath = filePath.replaceFirst(rootIntelliPath, folderTypePath);
        if (AppUtil.isNullOrEmpty(rootSdPath)) {
            return pathWithReplacedRootIntelliPath;
        }
        String pathWithReplacedRootSdPath = pathWithReplacedRootIntelliPath.replaceFirst(rootSdPath, folderTypePath);
        return pathWithReplacedRootSdPath;
    }
}
