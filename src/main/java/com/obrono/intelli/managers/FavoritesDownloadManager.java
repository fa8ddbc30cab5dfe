/*
 * Downloads a favorited item's content or a favorite's thumbnail into local storage and keeps the
 * item's download status in the database in step. manageFavoriteDownload checks the
 * favorites-download setting and fills the item's local path and download URL from stored favorite
 * records by file type. It then calls downloadFavorite, which resolves download links through
 * getDownloadLinks and runs a DownloadJob on a restore object built from the result. Status moves
 * to Downloading, then to Downloaded or back to NotDownloadedYet, and results go to an optional
 * listener. copyOrDownloadThumb does the same for thumbnails, either copying from the image
 * loader's disk cache or fetching and writing the bitmap.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.graphics.Bitmap;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DownloadJob;
import com.obrono.intelli.entities.GetDownloadListener;
import com.obrono.intelli.entities.RestoreHandlerListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.FavoritesFragment;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetDiscoverDownloadLinks_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.io.File;
import java.util.ArrayList;

public class FavoritesDownloadManager {

    private Context mContext;
    /**
     * Database handle used by every method here to read stored favorite records and to write
     * download status and sizes, keyed by the item's hash ID as a string.
     */
    private DBManager dbManager;

    public FavoritesDownloadManager(Context mContext) {
        this.mContext = mContext;
        dbManager = DBManager.getInstance(mContext);
    }

    /**
     * With the setting off, the only effect is a failure with a message to the listener, if one is
     * given; nothing is downloaded. Music and Video need a stored record for the hash; without one
     * the method returns and the listener is never called. Documents and OCR pass explicit local
     * and server paths to downloadFavorite. Any other file type is ignored.
     */
    public void manageFavoriteDownload(final G9DiscoverObject mCurrentItem, boolean shouldShowNotification, FavoritesFragment.OnFavoriteFileDownloadListener onFavoriteFileDownloadListener) {
        if (!SharedPrefUtil.isDownloadFavoritesEnabled(mContext)) {
            if (onFavoriteFileDownloadListener != null) {
                ServerResponse response = new ServerResponse();
                response.setErrorMsg("please enable favorites from settings");
                onFavoriteFileDownloadListener.OnDownloadFailed(response);
            }
        } else {
            switch (mCurrentItem.getFileTypeEnum()) {
                case Music:
                    G9DiscoverObject g9DiscoverObject = dbManager.getFavDiskUrlAndDownloadUrl(mCurrentItem.getHashID());
                    if (g9DiscoverObject != null) {
                        // Music takes its local path from the stored transcoded audio URL with the
                        // file prefix removed; Video below uses the stored SD video URL the same
                        // way.
                        mCurrentItem.setFileLocalPath(AppUtil.removeFilePrefix(g9DiscoverObject.getTranscodedAudioURL()));
                        mCurrentItem.setDownloadURL(g9DiscoverObject.getDownloadURL());
                        downloadFavorite(mCurrentItem, null, null, shouldShowNotification, onFavoriteFileDownloadListener);
                    }
                    break;
                case Video:
                    G9DiscoverObject g9DiscoverObjectVideo = dbManager.getFavDiskUrlAndDownloadUrl(mCurrentItem.getHashID());
                    if (g9DiscoverObjectVideo != null) {
                        mCurrentItem.setFileLocalPath(AppUtil.removeFilePrefix(g9DiscoverObjectVideo.getTranscodedVideoSdURL()));
                        mCurrentItem.setDownloadURL(g9DiscoverObjectVideo.getDownloadURL());
                        downloadFavorite(mCurrentItem, null, null, shouldShowNotification, onFavoriteFileDownloadListener);
                    }
                    break;
                case Documents:
                case OCR:
                    // The stored content disk URL, without its file prefix, becomes the local
                    // path. The server path joins the stored parent path with that local path
                    // minus the favorites placeholder: parentPath "/docs" and local
                    // "<FavoritesPathPrefix>/a.pdf" give "/docs/a.pdf".
                    String localPath = AppUtil.removeFilePrefix(dbManager.getFavFileUrl(mCurrentItem, "fileContentDiskUrl"));
                    String parentDirectory = dbManager.getFavFileUrl(mCurrentItem, "parentPath") + localPath.replace("<FavoritesPathPrefix>", "");

                    // Only the local path goes through replaceFavoriteDBPrefix; the server path
                    // keeps the placeholder stripped as built above.
                    downloadFavorite(mCurrentItem, AppUtil.replaceFavoriteDBPrefix(mContext, localPath, false), parentDirectory, shouldShowNotification, onFavoriteFileDownloadListener);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts downloading for given favorite object.
     * It checks first the local path and parent directory for given object if they are not null it uses them for downloading otherwise creating them from scratch
     * @param mCurrentItem given favorite object which should be downloaded
     */
    private void downloadFavorite(final G9DiscoverObject mCurrentItem, String localPathOverride, String serverPathOverride, boolean shouldShowNotification, final FavoritesFragment.OnFavoriteFileDownloadListener onFavoriteFileDownloadListener) {
        // A null or empty override falls back, the local path to the item's server-based local
        // path and the server path to its file path. Music and Video pass null for both, so they
        // always take the fallbacks.
        String mLocalPath = AppUtil.isNullOrEmpty(localPathOverride) ? mCurrentItem.getServerBasedLocalPath(mContext) : localPathOverride;
        String mServerPath = AppUtil.isNullOrEmpty(serverPathOverride) ? mCurrentItem.getFilePath() : serverPathOverride;

        // getDownloadLinks works on lists and may remove entries from the list it is given, so the
        // item goes into a fresh one-element list here.
        ArrayList<G9DiscoverObject> mList = new ArrayList<>();
        mList.add(mCurrentItem);
        getDownloadLinks(mList, new GetDownloadListener() {

            @Override
            public void onGetLinksStarted() {
                // Runs at the very start of getDownloadLinks, so the item shows Downloading before
                // any link check or network call.
                dbManager.updateFavItemDownloadStatus(String.valueOf(mCurrentItem.getHashID()), Enumeration.DownloadStatus.Downloading);
            }

            @Override
            public void onGetLinksFailed(ServerResponse response) {
                // Undoes the Downloading mark so the stored status does not stay stuck after a
                // failed link lookup.
                dbManager.updateFavItemDownloadStatus(String.valueOf(mCurrentItem.getHashID()), Enumeration.DownloadStatus.NotDownloadedYet);
                if (onFavoriteFileDownloadListener != null) {
                    onFavoriteFileDownloadListener.OnDownloadFailed(response);
                }
            }

            @Override
            public void onGetLinksSuccess(ServerResponse response, ArrayList<G9DiscoverObject> objectsList) {
                // Only the first entry is used. For this one-item request it is either the item
                // itself, when it already had a URL, or the object returned by the API. Its URL
                // and metadata are combined with the paths computed above.
                final G9DiscoverObject discoverObject = objectsList.get(0);
                // The version number goes through its string form; a value that is not a plain
                // integer makes Integer.parseInt throw NumberFormatException here.
                G9RestoreObject restoreObject = AppUtil.generateRestoreObject(mContext, discoverObject.getFileTypeEnum(), discoverObject.getFileName(), discoverObject.getFileSize(), mLocalPath,
                        mServerPath, discoverObject.getDownloadURL(),
                        discoverObject.getModificationDate(), String.valueOf(discoverObject.getHashID()), discoverObject.getLargeThumbURL(),
                        discoverObject.getMeduimThumbURL(), Integer.parseInt(discoverObject.getVersionNumber().toString()), 0L, discoverObject.getIsFavoriteFile());
                restoreObject.setFileFlags(discoverObject.getFileFlag().getFlags());
                // One timestamp serves as both the restore object's job date and the DownloadJob's
                // date argument, so both carry the same value.
                long jobDate = System.currentTimeMillis();
                restoreObject.setRestoreJobDate(jobDate);
                DownloadJob downloadJob = new DownloadJob(
                        mContext,
                        jobDate,
                        false,
                        shouldShowNotification, null);
                downloadJob.startForFile(restoreObject, new RestoreHandlerListener() {
                    // Progress is ignored; only onFinish and onFailed change the stored status or
                    // reach the listener.
                    @Override
                    public void onUpdateProgress(G9RestoreObject mCurrentRestoreObject, long mCurrentEverDone, long mGrandTotalSizeToRestore, boolean isPauseRequested, Enumeration.FileType mFileTypeToRestore, int drawableID, int totalObjectsSizeTypeToRestore) {

                    }

                    @Override
                    public void onFinish(G9RestoreObject mRestoreObject) {
                        // The stored size comes from the restore object's size, not from measuring
                        // the file on disk.
                        dbManager.updateFavItemDownloadStatus(String.valueOf(mCurrentItem.getHashID()), Enumeration.DownloadStatus.Downloaded);
                        dbManager.updateFavItemTranscodedSize(String.valueOf(mCurrentItem.getHashID()), mRestoreObject.getObjectSize());
                        // If the file did not land directly in the favorites folder it is moved
                        // there. A failed move leaves the old path on the restore object, and
                        // success is still reported.
                        if (!isDownloadedToCorrectFavoritesFolder(mContext, mRestoreObject)) {
                            String newPath = moveFavoritesFileToCorrectPath(mContext, mRestoreObject);
                            if (!AppUtil.isNullOrEmpty(newPath)) {
                                mRestoreObject.setLocalPath(newPath);
                            }
                        }

                        // The first storage path counts as internal storage. Whether the final
                        // local path starts with it decides which storage the download-limit check
                        // applies to.
                        String internalFilesPath = DataStorage.getStoragePaths(mContext).get(0);
                        String outComeMsg = mRestoreObject.getLocalPath();
                        boolean isInternalFile = outComeMsg.startsWith(internalFilesPath);
                        boolean isDownloadLimitReached = AppUtil.checkDownloadLimit(mContext, isInternalFile);

                        if (onFavoriteFileDownloadListener != null)
                            onFavoriteFileDownloadListener.OnDownloadSuccess(mRestoreObject, isDownloadLimitReached);

                    }

                    @Override
                    public void onFailed(ServerResponse mServerResponse) {
                        // A failed download resets the status to NotDownloadedYet, the same as a
                        // failed link lookup.
                        dbManager.updateFavItemDownloadStatus(String.valueOf(mCurrentItem.getHashID()), Enumeration.DownloadStatus.NotDownloadedYet);
                        if (onFavoriteFileDownloadListener != null)
                            onFavoriteFileDownloadListener.OnDownloadFailed(mServerResponse);

                    }
                });
            }
        });
    }

    /**
     * This method checks if there are local downloads links provided for given object list,
     * if they are not it calls {@link GetDiscoverDownloadLinks_API} to get download links.
     * In case of already having local download links for all objects it calls {@link GetDownloadListener#onGetLinksSuccess(ServerResponse, ArrayList)} with them.
     * In case of failing on getting download links from API, or having no objects at all, it calls {@link GetDownloadListener#onGetLinksFailed(ServerResponse)}.
     *
     * @param objectsList  the list of files that should be downloaded.
     * @param downloadListener update UI according downloading current state. Listener methods: {@link GetDownloadListener#onGetLinksStarted()}(called when the downloading starts), {@link GetDownloadListener#onGetLinksSuccess(ServerResponse, ArrayList)}(called when the download links are successfully retrieved with the {@link ServerResponse} and the new download List) and {@link GetDownloadListener#onGetLinksFailed(ServerResponse)} (called when failed to retrieve download links)
     */

    private void getDownloadLinks(final ArrayList<G9DiscoverObject> objectsList, final GetDownloadListener downloadListener) {

        // Collects every object that is ready to download: those that already had a URL, those
        // given one by a cold-storage rule, and later the API results. This list is what
        // onGetLinksSuccess receives.
        final ArrayList<G9DiscoverObject> mListener = new ArrayList<>();
        // Called before any check, so callers see the start even for an empty list.
        downloadListener.onGetLinksStarted();
        /**Add objects which dont need downloadLink**/
        ArrayList<G9DiscoverObject> listOfObjectsClone = (ArrayList<G9DiscoverObject>) objectsList.clone();
        // Loops over a clone because matched objects are removed from objectsList inside the loop;
        // removing from the list being iterated would throw ConcurrentModificationException.
        for (G9DiscoverObject objectToCheck : listOfObjectsClone) {

            if (!AppUtil.isNullOrEmpty(objectToCheck.getDownloadURL())) {
                mListener.add(objectToCheck);
                objectsList.remove(objectToCheck);
                continue;
            }
            // Cold-storage videos, music and photos get a URL the object already holds (SD video,
            // transcoded audio, large thumb) instead of a requested link. Other cold-storage types
            // stay in objectsList for the API.
            if (objectToCheck.getFileFlag().isColdStorage() && objectToCheck.getFileTypeEnum() == Enumeration.FileType.Video) {
                objectsList.remove(objectToCheck);
                objectToCheck.setDownloadURL(objectToCheck.getTranscodedVideoSdURL());
                mListener.add(objectToCheck);
                continue;
            }
            if (objectToCheck.getFileFlag().isColdStorage() && objectToCheck.getFileTypeEnum() == Enumeration.FileType.Music) {
                objectsList.remove(objectToCheck);
                objectToCheck.setDownloadURL(objectToCheck.getTranscodedAudioURL());
                mListener.add(objectToCheck);
                continue;
            }
            if (objectToCheck.getFileFlag().isColdStorage() && objectToCheck.getFileTypeEnum() == Enumeration.FileType.Photos) {
                objectsList.remove(objectToCheck);
                objectToCheck.setDownloadURL(objectToCheck.getLargeThumbURL());
                mListener.add(objectToCheck);
            }
        }
        // When nothing is left for the API but objects were collected, success is reported with an
        // empty ServerResponse and the method returns without a network call.
        if (objectsList.size() == 0) {
            if (mListener.size() > 0) {
                downloadListener.onGetLinksSuccess(new ServerResponse(), mListener);
                return;
            } else {
                // With no objects at all, the failure response carries a GeneralError state and
                // server error code 2017.
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setServerErrorCode(2017);
                serverResponse.setState(ServerResponse.ResponseState.GeneralError);
                downloadListener.onGetLinksFailed(serverResponse);
            }
        }
        GetDiscoverDownloadLinks_API getDiscoverDownloadLinksAPI = new GetDiscoverDownloadLinks_API(mContext);
        // Only objects that still lack a URL after the loop are sent in the request headers.
        getDiscoverDownloadLinksAPI.setHeaderParameters(objectsList);
        getDiscoverDownloadLinksAPI.useSyncHTTPClient();
        getDiscoverDownloadLinksAPI.setListener(new ResponseListener() {
            @Override
            public void onFailedResponse(ServerResponse errorResponse) {
                // The caller's failure callback runs before the base listener's own handling of
                // the error.
                downloadListener.onGetLinksFailed(errorResponse);
                super.onFailedResponse(errorResponse);
            }

            @Override
            public void onSuccessResponse(ServerResponse response) {
                // The response data is cast to a list of discover objects. These are appended
                // after the locally resolved objects, so a mixed batch reaches onGetLinksSuccess
                // as one list.
                for (G9DiscoverObject del : (ArrayList<G9DiscoverObject>) response.getData()) {
                    mListener.add(del);
                }
                downloadListener.onGetLinksSuccess(response, mListener);
            }
        });
        getDiscoverDownloadLinksAPI.sendRequest();
    }

    /**
     * Copies or downloads given thumb to Favorites folder
     * @param hashId        of the original favorite file
     * @param url           of the thumb which should be copied/downloaded
     * @param absolutePath  destination file path in the Favorites folder
     * @param isMediumThumb passed as argument so we can specify if it's large or medium on
     *                      storing into the DB
     */
    public void copyOrDownloadThumb(final String hashId, String url, final String absolutePath, final boolean isMediumThumb, final FavoritesFragment.OnFavoriteFileDownloadListener onFavoriteFileDownloadListener) {
        // Only large thumbs (isMediumThumb false) change download status or reach the listener; a
        // medium thumb only records its size after a successful copy or write. With the setting
        // off, a large-thumb request fails with a null response.
        if (!SharedPrefUtil.isDownloadFavoritesEnabled(mContext)) {
            if (!isMediumThumb && onFavoriteFileDownloadListener != null) {
                onFavoriteFileDownloadListener.OnDownloadFailed(null);
            }
        } else {
            // A null or empty URL does nothing and triggers no callback.
            if (!AppUtil.isNullOrEmpty(url)) {

                final String destPath = absolutePath;

                // The image loader's disk cache is checked first; a cached file is copied to the
                // destination instead of being fetched again.
                File file = ImageLoadingUtility.getLoaderInstance(mContext).getDiskCache().get(url);
                if (file != null && file.exists()) {
                    final File dest = new File(destPath);
                    try {
                        AppUtil.copyFile(mContext, file, dest, new DataStorage.OnCopyListener() {
                            @Override
                            public void onUpdateProgress(long copiedernEver) {

                            }

                            @Override
                            public void onCopySuccess() {
                                // A large-thumb copy is handled like a full download: the status
                                // becomes Downloaded, the size is taken from the copied file, the
                                // download limit is checked for the destination's storage, and
                                // success is reported with no restore object.
                                if (!isMediumThumb) {
                                    dbManager.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.Downloaded);
                                    dbManager.updateFavItemTranscodedSize(hashId, dest.length());
                                    String internalFilesPath = DataStorage.getStoragePaths(mContext).get(0);
                                    boolean isInternalFile = destPath.startsWith(internalFilesPath);
                                    boolean isDownloadLimitReached = AppUtil.checkDownloadLimit(mContext, isInternalFile);
                                    if (onFavoriteFileDownloadListener != null) {
                                        onFavoriteFileDownloadListener.OnDownloadSuccess(null, isDownloadLimitReached);
                                    }
                                } else {
                                    dbManager.updateFavItemMediumThumbSize(hashId, dest.length());

                                }
                            }

                            @Override
                            public void onCopyFailed() {
                                // A failed copy resets a large thumb's status and reports failure
                                // with a null response.
                                if (!isMediumThumb) {
                                    dbManager.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.NotDownloadedYet);
                                    if (onFavoriteFileDownloadListener != null) {
                                        onFavoriteFileDownloadListener.OnDownloadFailed(null);
                                    }
                                }
                            }

                            @Override
                            public void onCopyStarted() {
                                if (!isMediumThumb) {
                                    dbManager.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.Downloading);
                                }
                            }
                        });


                    } catch (Exception e) {
                        // An exception thrown by copyFile is handled the same way as onCopyFailed.
                        e.printStackTrace();
                        if (!isMediumThumb) {
                            dbManager.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.NotDownloadedYet);
                            if (onFavoriteFileDownloadListener != null) {
                                onFavoriteFileDownloadListener.OnDownloadFailed(null);
                            }
                        }
                    }
                } else {
                    // Without a cached file the image is loaded with loadImageSync, so this branch
                    // blocks the calling thread until the load ends.
                    if (!isMediumThumb)
                        dbManager.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.Downloading);
                    Bitmap bmp = ImageLoadingUtility.getLoaderInstance(mContext).loadImageSync(url, ImageLoadingUtility.getDiscoverLargeThumbOptions(false));
                    if (bmp != null) {
                        // For large thumbs a successful write marks the status Downloaded and
                        // records the file size; a failed write resets the status and reports failure.
                        boolean downloadSuccess = AppUtil.writeBitmapToDisk(mContext, destPath, bmp);

                        if (!isMediumThumb && downloadSuccess) {
                            File dest = new File(destPath);

                            dbManager.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.Downloaded);
                            dbManager.updateFavItemTranscodedSize(hashId, dest.length());

                            String internalFilesPath = DataStorage.getStoragePaths(mContext).get(0);
                            boolean isInternalFile = destPath.startsWith(internalFilesPath);
                            boolean isDownloadLimitReached = AppUtil.checkDownloadLimit(mContext, isInternalFile);
                            if (onFavoriteFileDownloadListener != null) {
                                onFavoriteFileDownloadListener.OnDownloadSuccess(null, isDownloadLimitReached);
                            }
                        } else if (isMediumThumb) {
                            if (downloadSuccess) {
                                dbManager.updateFavItemMediumThumbSize(hashId, new File(destPath).length());
                            }
                        } else {
                            dbManager.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.NotDownloadedYet);
                            if (onFavoriteFileDownloadListener != null) {
                                onFavoriteFileDownloadListener.OnDownloadFailed(null);
                            }
                        }
                    } else if (!isMediumThumb) {
                        dbManager.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.NotDownloadedYet);
                        if (onFavoriteFileDownloadListener != null) {
                            onFavoriteFileDownloadListener.OnDownloadFailed(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * The check is exact string equality, so a trailing slash or another spelling of the same
     * directory counts as being outside the favorites folder.
     */
    private boolean isDownloadedToCorrectFavoritesFolder(Context context, G9RestoreObject restoreObject) {
        String favoritesPath = DataStorage.getFavoritesPath(context);
        String restoreLocalPath = restoreObject.getLocalPath();
        // The file name is located as the last path segment. For "/a/b/x.jpg",
        // the last index of "x.jpg" minus 1 gives "/a/b", which is compared to the favorites path.
        int pathTill = restoreLocalPath.lastIndexOf(new File(restoreLocalPath).getName()) - 1;
        String onlyPath = restoreLocalPath.substring(0, pathTill);
        return favoritesPath.equals(onlyPath);
    }

    /**
     * Copies the file into the favorites folder under the same name. It returns the new path, or
     * an empty string if anything failed, and the caller treats an empty string as no move.
     */
    private String moveFavoritesFileToCorrectPath(Context context, G9RestoreObject restoreObject) {
        String newPath = "";
        try {
            String filePath = restoreObject.getLocalPath();
            // The name starts after the last slash: for "/x/y/a.mp3" the last slash is at index 4,
            // so the name is "a.mp3" and the new path is the favorites path plus "/a.mp3".
            int fileNameStart = filePath.lastIndexOf("/") + 1;
            int fileNameStop = filePath.length();

            String fileName = filePath.substring(fileNameStart, fileNameStop);
            newPath = DataStorage.getFavoritesPath(context) + "/" + fileName;

            File newFile = new File(newPath);
            File oldFile = new File(restoreObject.getLocalPath());

            // The old file is deleted only after a successful copy. newPath is empty when
            // the copy failed or an exception was thrown.
            if (AppUtil.copyFile(context, oldFile, newFile)) {
                AppUtil.deleteFile(context, oldFile);
            } else {
                newPath = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            newPath = "";
        }
        return newPath;
    }

}
