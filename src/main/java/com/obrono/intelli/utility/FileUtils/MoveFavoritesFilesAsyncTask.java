/*
 * Moves the files under the old favorites folder to a new location on a background thread and
 * reports progress as a percentage of the old folder's total size. doInBackground measures the
 * folder once and then walks it without recursion, keeping subfolders on a stack. Each file is
 * copied through AppUtil.copyFile, whose listener updates the shared byte counters, publishes
 * progress and deletes the source after a successful copy. onPostExecute reports success, or a
 * whole-run failure flagged true, to the caller's listener.
 */
package com.obrono.intelli.utility.FileUtils;

import android.content.Context;
import android.os.AsyncTask;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.FavoritesSettingsFragment;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;

import java.io.File;
import java.util.Stack;

import org.apache.commons.io.FileUtils;

public class MoveFavoritesFilesAsyncTask extends AsyncTask<Void, Integer, Boolean> {
    private Context mContext;

    /**
     * Bytes of the file being copied now. Copy progress adds to it, and it is reset to 0 when that
     * file succeeds or fails.
     */
    private long currentFile = 0;
    /**
     * Bytes of files already moved, counted from each destination file's length after a success.
     */
    private long totalFilesCopiedLength = 0;
    /**
     * Total size of the old folder, measured once before copying starts. It is the denominator of
     * the percentage.
     */
    private long oldFavfullSize;
    private boolean deleteParent = true;

    private String oldFavoritesPath;
    private String newFavoritesPath;
    private String newFolder;

    private DBManager dbManager;

    private FavoritesSettingsFragment.OnMoveFavoritesFilesListener onMoveFavoritesFilesListener;

    public MoveFavoritesFilesAsyncTask(Context mContext, String oldFavoritesPath, String newFolder, String newFavoritesPath, FavoritesSettingsFragment.OnMoveFavoritesFilesListener onMoveFavoritesFilesListener) {
        this.mContext = mContext;
        this.oldFavoritesPath = oldFavoritesPath;
        this.newFavoritesPath = newFavoritesPath;
        this.newFolder = newFolder;
        this.onMoveFavoritesFilesListener = onMoveFavoritesFilesListener;
        dbManager = DBManager.getInstance(mContext);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        oldFavfullSize = FileUtils.sizeOfDirectory(new File(oldFavoritesPath));
        return moveFiles(oldFavoritesPath);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onMoveFavoritesFilesListener.onUpdateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            onMoveFavoritesFilesListener.onFilesSuccessfullyMoved();
        } else {
            // true marks a failure of the whole run, while a single file's failure is reported
            // with false from the copy listener.
            onMoveFavoritesFilesListener.onFileFailedToMove(true);
        }
    }

    private boolean moveFiles(String currentFolder) {
        if (AppUtil.isNullOrEmpty(currentFolder)) {
            return false;
        }
        Stack<String> files = new Stack<>();
        totalFilesCopiedLength = 0;
        // The first pass lists the starting folder itself because the stack is still empty. Later
        // passes pop subfolders, and the loop ends once a folder has been processed with nothing
        // left on the stack.
        while (true) {
            if (files.size() > 0) {
                currentFolder = files.pop();
            }
            File folder = new File(currentFolder);
            String[] contents = folder.list();

            if (contents != null && contents.length != 0) {
                for (String content : contents) {
                    final File finalFrom = new File(folder, content);
                    if (finalFrom.isDirectory()) {
                        files.push(finalFrom.getAbsolutePath());
                    } else {
                        String dbPath = AppUtil.convertRealPathToFavoritesDBPath(finalFrom);
                        String hashId = dbManager.getHashIdByPath(dbPath);
                        // Files whose favorite is still downloading are skipped and stay in the
                        // old folder.
                        if (dbManager.getFavoriteFileDownloadStatus(hashId) != Enumeration.DownloadStatus.Downloading) {
                            String path = "";
                            // Files with ".Thumbnails" anywhere in their path go into a
                            // .Thumbnails subfolder of the new location. All other files land
                            // directly in it, so nested folders are flattened.
                            if (finalFrom.getPath().contains(".Thumbnails")) {
                                path = File.separator + ".Thumbnails";
                            }
                            final File to = new File(newFavoritesPath + path + File.separator + finalFrom.getName());
                            try {
                                AppUtil.copyFile(mContext, finalFrom, to, new DataStorage.OnCopyListener() {
                                    @Override
                                    public void onCopyStarted() {
                                        onMoveFavoritesFilesListener.onStartMoveFile();
                                    }

                                    @Override
                                    public void onUpdateProgress(long value) {
                                        currentFile += value;
                                        // Example: 30 MB already moved, 6 MB into the current file
                                        // and a 120 MB folder give (30 + 6) / 120 * 100 = 30.
                                        int fileCopied = (int) ((double) (totalFilesCopiedLength + currentFile) / oldFavfullSize * 100);
                                        publishProgress(fileCopied);
                                    }

                                    @Override
                                    public void onCopySuccess() {
                                        totalFilesCopiedLength += to.length();
                                        currentFile = 0;
                                        // The source is deleted only after its copy has succeeded.
                                        AppUtil.deleteFile(mContext, finalFrom);
                                    }

                                    @Override
                                    public void onCopyFailed() {
                                        currentFile = 0;
                                        // This callback only notifies the listener. It doesn't end
                                        // the loop, so the remaining files are still attempted.
                                        onMoveFavoritesFilesListener.onFileFailedToMove(false);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // An exception from copyFile ends the whole move at once, and
                                // later files stay unmoved.
                                return false;
                            }
                        }
                    }
                }
            }

            if (files.empty()) {
                break;
            }
        }
        return true;
    }
}
