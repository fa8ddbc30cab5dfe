/*
 * Runs the server and file work of these actions on new worker threads, so a caller on the main
 * thread never waits on the network or the disk. Download and open share one step,
 * fillDownloadLinks, which asks the server only for files that lack a usable link; the caller then
 * checks each file's URL again. Outcomes are posted back through mMainHandler by small helpers
 * (postDownloadResult, postOpen) that skip a null listener. The favourite and delete actions
 * change the favourites table on the calling thread before the server hears of them, so lists read
 * from that table show the change at once.
 */
package com.obrono.intelli.managers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.obrono.intelli.R;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DownloadItemListener;
import com.obrono.intelli.entities.OpenFileListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.ShareItemListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.FavoritesFragment;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetDiscoverDownloadLinks_API;
import com.obrono.intelli.zoolz_inteli_apis.GetShareVideoLink_API;
import com.obrono.intelli.zoolz_inteli_apis.UpdateFavorite_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions on discover items: download to the phone (links from GetDiscoverDownloadLinks_API,
 * then RestoreUtility.startDownload and DownloadService), the offline copy of a favourite
 * (FavoritesDownloadManager), share links (GetShareVideoLink_API), delete (DeleteFilesManager),
 * favourite / unfavourite (UpdateFavorite_API and the favourites table) and opening a document in
 * another app. Server calls run off the main thread; listeners are called on the main thread
 * except those of copyOrDownloadTranscodedeMedia and deleteFiles, which come from the worker.
 */
public class DiscoverActionManager {

    /**
     * Both callbacks are posted to the main thread. items is the list left after headers and
     * folders were taken out, and it is the same list the favourites table was just updated from.
     */
    public interface OnFavoritesUpdateListener {
        void onFavoritesUpdated(List<G9DiscoverObject> items, boolean isFavorite);

        /**
         * The server call failed; it is queued and sent again later (pending requests).
         */
        void onFavoritesUpdateFailed(ServerResponse response, List<G9DiscoverObject> items, boolean isFavorite);
    }

    /**
     * Subfolder of the app's cache dir that holds the copies openDocument downloads. A copy is
     * named after its file, so opening a file with the same name again overwrites the earlier
     * copy.
     */
    private static final String OPENED_FILES_FOLDER = "opened_files";

    private final Context mContext;
    /**
     * Bound to the main looper, so every listener call posted through it runs on the UI thread,
     * whichever worker posts it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final G9Log mLog;

    public DiscoverActionManager(Context context) {
        mContext = context;
        mLog = G9Log.getInstance(context, DiscoverActionManager.class);
    }

    /**
     * The HTTP client's response handlers need a looper on the thread that sends (as in
     * PendingRequestsManager); each worker thread here prepares one.
     */
    private static void prepareLooper() {
        // Looper.prepare throws when the thread already has a looper, hence the check. Every
        // caller here runs on a fresh thread, so each worker prepares one exactly once.
        if (Looper.myLooper() == null)
            Looper.prepare();
    }

    // region favourites copy

    /**
     * Fetches the favourite's offline copy (transcoded media or the document) into the favourites
     * folder; the listener hears the outcome from the worker thread.
     */
    public void copyOrDownloadTranscodedeMedia(BaseFragmentActivity activity, final G9DiscoverObject item,
                                               final FavoritesFragment.OnFavoriteFileDownloadListener listener) {
        // The listener goes straight to FavoritesDownloadManager and not through mMainHandler, so
        // it is called on this worker. A listener that touches views must post to the main thread
        // itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepareLooper();
                new FavoritesDownloadManager(mContext).manageFavoriteDownload(item, true, listener);
            }
        }).start();
    }

    // endregion

    // region download

    /**
     * Downloads one file to the phone. With bOverwriteOld an existing copy is replaced;
     * isDownloadFolder puts it in the Downloads folder rather than its original place;
     * bShowProgressActivity opens the progress screen.
     */
    public void downloadSingleFile(BaseFragmentActivity activity, G9DiscoverObject item, DownloadItemListener listener,
                                   boolean bOverwriteOld, boolean isDownloadFolder, boolean bShowProgressActivity) {
        // Wraps the file in a one-element list, so a single file takes the same path (link lookup,
        // restore object, one download job) as a multi-selection.
        ArrayList<G9DiscoverObject> items = new ArrayList<>();
        items.add(item);
        downloadFiles(activity, items, listener, bOverwriteOld, isDownloadFolder, bShowProgressActivity);
    }

    /**
     * Downloads the files (folders and headers are left out) as one download job.
     */
    public void downloadFiles(BaseFragmentActivity activity, final List<G9DiscoverObject> items, final DownloadItemListener listener,
                              final boolean bOverwriteOld, final boolean isDownloadFolder, final boolean bShowProgressActivity) {
        // Headers and folders cannot be downloaded. If the selection held only those, failure is
        // reported at once and no thread is started.
        final ArrayList<G9DiscoverObject> files = filesOnly(items);
        if (files.isEmpty()) {
            postDownloadResult(listener, false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepareLooper();
                // Runs the link request on this worker. A false result means the server call
                // failed, and then nothing is downloaded, not even files that already had links.
                if (!fillDownloadLinks(files)) {
                    postDownloadResult(listener, false);
                    return;
                }
                ArrayList<G9RestoreObject> restoreObjects = new ArrayList<>();
                for (G9DiscoverObject file : files) {
                    // Files that still have no link after the lookup are skipped without notice,
                    // so the job may hold fewer files than were selected; if none remain, the
                    // caller is told of failure just below.
                    if (AppUtil.isNullOrEmpty(file.getDownloadURL()))
                        continue;
                    // The destination comes from the item's getServerBasedLocalPath.
                    // isDownloadFolder is passed to RestoreUtility separately, alongside it.
                    restoreObjects.add(toRestoreObject(file, file.getServerBasedLocalPath(mContext)));
                }
                if (restoreObjects.isEmpty()) {
                    postDownloadResult(listener, false);
                    return;
                }
                try {
                    // Success only means the job was handed over. The transfer and its progress
                    // happen later, outside this manager, so onDownloadStarted does not mean the
                    // file is on disk.
                    RestoreUtility.startDownload(mContext, restoreObjects, bOverwriteOld, isDownloadFolder, bShowProgressActivity);
                    postDownloadResult(listener, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    postDownloadResult(listener, false);
                }
            }
        }).start();
    }

    /**
     * Always posts, even when called on the main thread (as for an empty selection), so the
     * listener never runs inside the caller's own downloadFiles call.
     */
    private void postDownloadResult(final DownloadItemListener listener, final boolean started) {
        if (listener == null)
            return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started)
                    listener.onDownloadStarted();
                else
                    listener.onDownloadFailed();
            }
        });
    }

    private G9RestoreObject toRestoreObject(G9DiscoverObject file, String localPath) {
        // A null size, modification date or version becomes 0, and a null favourite flag becomes
        // false, so missing metadata never fails on unboxing.
        G9RestoreObject restoreObject = AppUtil.generateRestoreObject(mContext, file.getFileTypeEnum(), file.getFileName(),
                file.getFileSize() == null ? 0 : file.getFileSize(), localPath, file.getFilePath(), file.getDownloadURL(),
                file.getModificationDate() == null ? 0 : file.getModificationDate(), String.valueOf(file.getHashID()),
                file.getLargeThumbURL(), file.getMeduimThumbURL(),
                file.getVersionNumber() == null ? 0 : file.getVersionNumber().intValue(), 0L, Boolean.TRUE.equals(file.getIsFavoriteFile()));
        // File flags are copied only when the item carries them; otherwise the restore object
        // keeps whatever generateRestoreObject set.
        if (file.getFileFlag() != null)
            restoreObject.setFileFlags(file.getFileFlag().getFlags());
        return restoreObject;
    }

    /**
     * Asks the server for the links of the files that have none (on the calling thread, which
     * must not be the main one). False when the server could not give them.
     */
    private boolean fillDownloadLinks(ArrayList<G9DiscoverObject> files) {
        ArrayList<G9DiscoverObject> withoutLink = new ArrayList<>();
        for (G9DiscoverObject file : files) {
            // A file needs a link when its URL is empty, or when the URL is not a web URL and
            // names a local file that no longer exists. For example, a favourite document that
            // DiscoverListingManager pointed at its favourites-folder copy is sent to the server
            // if that copy is missing, and kept as it is if the copy is present.
            if (AppUtil.isNullOrEmpty(file.getDownloadURL()) || !AppUtil.isWebUrl(file.getDownloadURL()) && !new File(AppUtil.removeFilePrefix(file.getDownloadURL())).exists())
                withoutLink.add(file);
        }
        if (withoutLink.isEmpty())
            return true;
        // A one-element array is used because the anonymous listener cannot assign a local
        // variable. It stays false unless onSuccessResponse runs.
        final boolean[] success = {false};
        GetDiscoverDownloadLinks_API linksApi = new GetDiscoverDownloadLinks_API(mContext);
        linksApi.setHeaderParameters(withoutLink);
        linksApi.useSyncHTTPClient();
        linksApi.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                success[0] = true;
            }

            // The base listener's own failure handling runs first, then the server's message is
            // logged.
            @Override
            public void onFailedResponse(ServerResponse errorResponse) {
                super.onFailedResponse(errorResponse);
                mLog.Log("DiscoverActionManager", "download links failed: " + errorResponse.getErrorMsg());
            }
        });
        // success[0] is read as soon as sendRequest returns, so only a callback made during that
        // call counts. An exception from the request counts as failure, the same as a failed
        // response.
        try {
            linksApi.sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return success[0];
    }

    /**
     * Keeps the order and does not change the input list. Example: [header, folder, a.jpg, b.pdf]
     * gives [a.jpg, b.pdf].
     */
    private static ArrayList<G9DiscoverObject> filesOnly(List<G9DiscoverObject> items) {
        ArrayList<G9DiscoverObject> files = new ArrayList<>();
        for (G9DiscoverObject item : items) {
            if (item instanceof G9DiscoverHeaderObject || DiscoverGalleryRecyclerAdapter.isFolder(item))
                continue;
            files.add(item);
        }
        return files;
    }

    // endregion

    // region share

    /**
     * Gets a share link for the items and offers it to the apps that take text.
     */
    public void shareFiles(final BaseFragmentActivity activity, final List<G9DiscoverObject> items, final ShareItemListener listener) {
        // onShareStarted is called on the caller's thread before any work is done; the later
        // callbacks come through mMainHandler.
        if (listener != null)
            listener.onShareStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepareLooper();
                final GetShareVideoLink_API shareApi = new GetShareVideoLink_API(mContext);
                ArrayList<G9DiscoverObject> shared = new ArrayList<>();
                boolean hasFolder = false;
                for (G9DiscoverObject item : items) {
                    if (item instanceof G9DiscoverHeaderObject)
                        continue;
                    // An item with no latest-version flag is treated as the latest before it is
                    // sent. The item itself is changed, not a copy.
                    if (item.getIsLatest() == null)
                        item.setIsLatest(true);
                    // Folders are shared along with files; hasFolder tells the API that the list
                    // holds at least one folder.
                    if (DiscoverGalleryRecyclerAdapter.isFolder(item))
                        hasFolder = true;
                    shared.add(item);
                }
                shareApi.setHeaderParameters();
                shareApi.setSharedFilesInfo(shared);
                shareApi.setIsThereFolderShared(hasFolder);
                shareApi.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        // The link is read from the API object on the request thread, then checked
                        // on the main thread. An empty link counts as a failed share.
                        final String link = shareApi.getVideosShareLink();
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (AppUtil.isNullOrEmpty(link)) {
                                    if (listener != null)
                                        listener.onShareFailed();
                                    return;
                                }
                                showShareChooser(activity, link, listener);
                            }
                        });
                    }

                    @Override
                    public void onFailedResponse(ServerResponse errorResponse) {
                        super.onFailedResponse(errorResponse);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onShareFailed();
                            }
                        });
                    }
                });
                try {
                    // Unlike the link and favourite requests, this one does not call
                    // useSyncHTTPClient. The outcome reaches the listener only through the
                    // response callbacks above.
                    shareApi.sendRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showShareChooser(BaseFragmentActivity activity, String link, ShareItemListener listener) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        Intent chooser = Intent.createChooser(sendIntent, mContext.getString(R.string.menu_share));
        // The check is made on the plain send intent, because the chooser wrapper always resolves
        // to the system chooser and so cannot show whether any app takes text.
        if (!AppUtil.checkIfAppAvailable(mContext, sendIntent)) {
            if (listener != null)
                listener.onShareNoHandlingIntent();
            return;
        }
        // With an activity, the chooser starts in that activity's task. With only the context,
        // FLAG_ACTIVITY_NEW_TASK is required, because a non-activity context has no task to start
        // into.
        try {
            (activity != null ? activity : mContext).startActivity(activity != null ? chooser : chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (listener != null)
                listener.onShareIntentShown();
        } catch (ActivityNotFoundException e) {
            if (listener != null)
                listener.onShareNoHandlingIntent();
        }
    }

    // endregion

    // region delete

    /**
     * Deletes the files on the server; the listener hears the outcome from the worker thread. A
     * failed request is queued and sent again later.
     */
    public void deleteFiles(final ArrayList<G9DiscoverObject> items, final DeleteFilesManager.OnDeleteFilesListener listener) {
        // The server delete runs on the worker. The listener is handed to DeleteFilesManager, so
        // it is called from there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepareLooper();
                new DeleteFilesManager(mContext).requestDeleteFilesList(items, true, listener);
            }
        }).start();
        // The favourites rows are removed on the calling thread right after the worker starts,
        // without waiting for the server. Only items flagged as favourites are looked up, by hash
        // id.
        DBManager dbManager = DBManager.getInstance(mContext);
        for (G9DiscoverObject item : items) {
            if (Boolean.TRUE.equals(item.getIsFavoriteFile()))
                dbManager.deleteFavorite(String.valueOf(item.getHashID()));
        }
    }

    // endregion

    // region favourites

    /**
     * Marks the files as favourites (or not) at once in the items and the favourites table, then
     * tells the server; new favourites get their offline copy when that setting is on.
     */
    public void updateFavorites(final List<G9DiscoverObject> items, final boolean isFavorite, final OnFavoritesUpdateListener listener) {
        // Only files are marked; headers and folders in the selection are left as they are.
        final ArrayList<G9DiscoverObject> files = filesOnly(items);
        DBManager dbManager = DBManager.getInstance(mContext);
        // The items and the table change before the server is asked, so the UI and the favourites
        // listing show the new state at once. A failed call is reported, but the local change is
        // not undone.
        for (G9DiscoverObject file : files) {
            file.setIsFavoriteFile(isFavorite);
            if (isFavorite)
                dbManager.insertOrUpdateFavorite(file);
            else
                dbManager.deleteFavorite(String.valueOf(file.getHashID()));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepareLooper();
                UpdateFavorite_API favoriteApi = new UpdateFavorite_API(mContext);
                favoriteApi.setFavoriteFilesInfo(files, isFavorite);
                favoriteApi.setHeaderParameters();
                favoriteApi.useSyncHTTPClient();
                favoriteApi.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onFavoritesUpdated(files, isFavorite);
                            }
                        });
                    }

                    @Override
                    public void onFailedResponse(final ServerResponse errorResponse) {
                        super.onFailedResponse(errorResponse);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onFavoritesUpdateFailed(errorResponse, files, isFavorite);
                            }
                        });
                    }
                });
                try {
                    favoriteApi.sendRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Offline copies are asked for new favourites only, and only when the setting is
                // on. They are requested in turn on this worker once sendRequest returns, whatever
                // the outcome, with no listener.
                if (isFavorite && SharedPrefUtil.isDownloadFavoritesEnabled(mContext)) {
                    FavoritesDownloadManager favoritesDownloadManager = new FavoritesDownloadManager(mContext);
                    for (G9DiscoverObject file : files) {
                        favoritesDownloadManager.manageFavoriteDownload(file, false, null);
                    }
                }
            }
        }).start();
    }

    // endregion

    // region open document

    /**
     * Opens the file in another app: the copy on this phone when there is one, otherwise a copy
     * downloaded into the app's cache (progress and outcome go to the listener).
     */
    public void openDocument(final BaseFragmentActivity activity, final G9DiscoverObject item, final OpenFileListener listener) {
        // Any file prefix is stripped from the local path, so File gets a plain path.
        final File localFile = new File(AppUtil.removeFilePrefix(item.getFileLocalPath(mContext)));
        // The local copy is used only when its length equals the known size. A null size, or a
        // partial copy (say 1,000 of 4,096 bytes), leads to a fresh download instead.
        if (localFile.exists() && item.getFileSize() != null && localFile.length() == item.getFileSize()) {
            openFile(activity, localFile, item, listener);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepareLooper();
                ArrayList<G9DiscoverObject> files = new ArrayList<>();
                files.add(item);
                // Reuses the download-link lookup. A failed call, or a file that still has no link
                // afterwards, ends in onRetrieveFailure.
                if (!fillDownloadLinks(files) || AppUtil.isNullOrEmpty(item.getDownloadURL())) {
                    postOpen(listener, OpenResult.RETRIEVE_FAILED, 0, 0);
                    return;
                }
                // The result of mkdirs is ignored. If the folder could not be made,
                // FileOutputStream fails below and the catch handles it.
                File folder = new File(mContext.getCacheDir(), OPENED_FILES_FOLDER);
                folder.mkdirs();
                // The copy is named after the file name, or after the hash id when the name is
                // empty.
                final File target = new File(folder, AppUtil.isNullOrEmpty(item.getFileName()) ? String.valueOf(item.getHashID()) : item.getFileName());
                HttpURLConnection connection = null;
                try {
                    String url = item.getDownloadURL();
                    // A non-web URL is a local path, possibly with a file prefix. It is copied
                    // from disk, and its length is the progress total.
                    if (!AppUtil.isWebUrl(url)) {
                        File source = new File(AppUtil.removeFilePrefix(url));
                        copy(new java.io.FileInputStream(source), target, source.length(), listener);
                    } else {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        // Allows 20 s to connect and 30 s between reads. A timeout throws into the
                        // catch.
                        connection.setConnectTimeout(20000);
                        connection.setReadTimeout(30000);
                        // getContentLength gives -1 when the server sends no length. The item's
                        // size is used instead, and if that is null the listener gets -1 or 0 as
                        // the total.
                        long total = connection.getContentLength();
                        if (total <= 0 && item.getFileSize() != null)
                            total = item.getFileSize();
                        copy(connection.getInputStream(), target, total, listener);
                    }
                    // The open is posted so that startActivity and the listener run on the main
                    // thread, like the progress and failure reports.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            openFile(activity, target, item, listener);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes the half-written copy before failure is reported.
                    target.delete();
                    postOpen(listener, OpenResult.RETRIEVE_FAILED, 0, 0);
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Streams in to target in 64 KiB chunks, closes both streams whatever happens, and reports
     * bytes done against the given total through postOpen.
     */
    private void copy(InputStream in, File target, long total, OpenFileListener listener) throws java.io.IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            long lastReported = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // Progress is reported each time more than 256 KiB has arrived since the last
                // report. With full 64 KiB reads, four reads give exactly 262,144 bytes, which is
                // not more, so the first report comes at 327,680 bytes (five reads) and the next
                // at 655,360. No report is made at the end of the stream.
                if (done - lastReported > 256 * 1024) {
                    lastReported = done;
                    postOpen(listener, OpenResult.PROGRESS, done, total);
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void openFile(BaseFragmentActivity activity, File file, G9DiscoverObject item, OpenFileListener listener) {
        // The item's own extension is used first; without one, the extension is taken from the
        // file's URI. Example: the extension "PDF" becomes ".PDF", MimeTypeMap takes "PDF" from
        // that, and it is lowercased to "pdf" for the lookup.
        String extension = item.getExtension();
        if (AppUtil.isNullOrEmpty(extension))
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        else
            extension = MimeTypeMap.getFileExtensionFromUrl("." + extension);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        try {
            // The authority is the package name plus ".provider". FLAG_GRANT_READ_URI_PERMISSION
            // then lets the chosen app read the content URI.
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Checked first, so a missing viewer gives onOpenFailure rather than an
            // ActivityNotFoundException.
            if (!AppUtil.checkIfAppAvailable(mContext, intent)) {
                if (listener != null)
                    listener.onOpenFailure();
                return;
            }
            if (activity != null)
                activity.startActivity(intent);
            else
                mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (listener != null)
                listener.onOpenSuccess();
        } catch (Exception e) {
            // No FileProvider path covers the file, or no app took it.
            e.printStackTrace();
            if (listener != null)
                listener.onOpenFailure();
        }
    }

    /**
     * Chooses which listener method postOpen calls: onOpenProgress or onRetrieveFailure.
     */
    private enum OpenResult {PROGRESS, RETRIEVE_FAILED}

    /**
     * Like postDownloadResult, it skips a null listener and always posts to the main thread, even
     * when called from copy's loop on the worker.
     */
    private void postOpen(final OpenFileListener listener, final OpenResult result, final long done, final long total) {
        if (listener == null)
            return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == OpenResult.PROGRESS)
                    listener.onOpenProgress(done, total);
                else
                    listener.onRetrieveFailure();
            }
        });
    }

    // endregion
}
