/*
 * Settings screen for the favorites download feature: an on/off switch, a size limit and a storage
 * folder. onActivityCreated looks up the size and path rows, rebuilds the switch, fills the
 * summaries from stored values and then attaches click listeners, in that order, because the later
 * steps use the rows found first. Choices are written straight to SharedPrefUtil rather than
 * through the preference framework. Picking a new folder saves the new path and may re-check the
 * size limit against free space on the other storage. When the old folder holds data, it also
 * starts MoveFavoritesFilesAsyncTask and drives a progress dialog from that task's callbacks.
 */
package com.obrono.intelli.fragments;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.documentfile.provider.DocumentFile;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.BasePreferenceFragment;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.customviews.CustomSwitchPreference;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.FileUtils.MoveFavoritesFilesAsyncTask;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

/**
 * Implements the directory chooser's listeners so the chooser can report a picked or cancelled
 * folder and ask for SD card access.
 */
public class FavoritesSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, DirectoryChooserFragment.OnFragmentInteractionListener,
        DirectoryChooserFragment.OnSDCardSelectedListener {

    /**
     * Key of the switch that is created in code; it is not persistent, so the key only routes
     * clicks and changes in the listeners below.
     */
    private final String DOWNLOAD_FAVORITES_KEY = "DOWNLOAD_FAVORITES_KEY";
    private final String CATEGORY_FAVORITES_KEY = "CATEGORY_FAVORITES_KEY";
    /**
     * Keys of the size and path rows, looked up from R.xml.favorites_settings in initPreferences.
     */
    private static final String FAVORITES_SIZE_KEY = "FAVORITES_SIZE_KEY";
    private static final String FAVORITES_PATH_KEY = "FAVORITES_PATH_KEY";

    private PreferenceCategory categoryFavorites;
    private PreferenceScreen favoritesSizePreference;
    private PreferenceScreen favoritesPathPreference;

    private AnalyticsTracker mTracker;
    //dialog
    private DirectoryChooserFragment mDialog;
    /**
     * Created anew for each move in showMoveProgressDialog; the move callbacks update and dismiss
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Size input field, set only when the size dialog finishes building and read when OK is
     * pressed.
     */
    private EditText editText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.favorites_settings);
        // Assumes the host is a BaseFragmentActivity and shares its tracker.
        mTracker = ((BaseFragmentActivity) mContext).mTracker;
        categoryFavorites = (PreferenceCategory) findPreference(CATEGORY_FAVORITES_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Favorites Settings Screen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPreferences();
        initDownloadFavoritesPref();
        setDefaultValues();
        setListeners();
    }

    private void setListeners() {
        favoritesSizePreference.setOnPreferenceClickListener(this);
        favoritesPathPreference.setOnPreferenceClickListener(this);
    }

    private void initPreferences() {
        favoritesSizePreference = (PreferenceScreen) findPreference(FAVORITES_SIZE_KEY);
        favoritesPathPreference = (PreferenceScreen) findPreference(FAVORITES_PATH_KEY);
    }


    private void initDownloadFavoritesPref() {
        // Clears the category first so calling this again does not add a second switch.
        categoryFavorites.removeAll();
        CustomSwitchPreference downloadFavoritesPreference = new CustomSwitchPreference(mContext);
        // Not persistent: its checked state is read from and written to SharedPrefUtil instead.
        downloadFavoritesPreference.setPersistent(false);
        downloadFavoritesPreference.setKey(DOWNLOAD_FAVORITES_KEY);
        downloadFavoritesPreference.setTitle(R.string.download_favorites_settings);
        downloadFavoritesPreference.setSwitchTextOff(R.string.general_off);
        downloadFavoritesPreference.setSwitchTextOn(R.string.general_on);
        downloadFavoritesPreference.setWidgetLayoutResource(R.layout.custom_switch_auto_upload);
        categoryFavorites.addPreference(downloadFavoritesPreference);
        downloadFavoritesPreference.setOnPreferenceChangeListener(this);
        downloadFavoritesPreference.setOnPreferenceClickListener(this);
        // The size and path rows are usable only while the feature is on.
        boolean isChecked = SharedPrefUtil.isDownloadFavoritesEnabled(mContext);
        downloadFavoritesPreference.setChecked(isChecked);
        favoritesSizePreference.setEnabled(isChecked);
        favoritesPathPreference.setEnabled(isChecked);
    }

    private void setDefaultValues() {
        String path = DataStorage.getFavoritesPath(mContext);
        final String fixPath = checkFavoritesPath(path);
        favoritesPathPreference.setSummary(fixPath);

        long size = SharedPrefUtil.getFavoritesSize(mContext);
        // A stored size of 0 is treated as unset, so a default limit from
        // AppUtil.createFavoritesLimit is shown instead.
        if (size == 0) {
            size = AppUtil.createFavoritesLimit(mContext, true);
        }
        // The byte count is shown as whole megabytes followed by the mb string.
        long roundMBDefaultSize = Math.round(size / AppConstants._1_MB_In_Bytes);
        String settingSize = roundMBDefaultSize + getString(R.string.mb);
        favoritesSizePreference.setSummary(settingSize);
    }

    /**
     * Returns the stored path unless it lies outside primary storage while no external SD card
     * path is known. In that case it resets the folder to the favorites folder name under primary
     * storage, saves both path and folder name, and re-checks the size limit. Example: a stored
     * "/mnt/old/Fav" with primary "/storage/emulated/0" and no SD card gives
     * "/storage/emulated/0/" plus the folder name.
     */
    private String checkFavoritesPath(String path) {
        String defaultMobilePath = DataStorage.getStoragePaths(mContext).get(0);
        if (!path.startsWith(defaultMobilePath) && AppUtil.isNullOrEmpty(DataStorage.getExternalSdcardPath(mContext))) {
            String favFolderName = mContext.getString(R.string.zoolz_favorite_folder_name);
            String fixPath = defaultMobilePath + File.separator + favFolderName;
            SharedPrefUtil.setFavoritesPath(mContext, fixPath);
            SharedPrefUtil.setFavoritesFolder(mContext, favFolderName);
            recalculateFavoritesSizeIfNeeded(true);
            return fixPath;
        }
        return path;
    }

    //build DirectoryChooser
    private void buildDirectoryChooser() {
        // Empty default name for a new folder, which the user may edit; read-only folders can't be
        // chosen.
        final DirectoryChooserConfig.Builder builder = DirectoryChooserConfig.builder()
                .newDirectoryName("")
                .allowNewDirectoryNameModification(true)
                .allowReadOnlyDirectory(false);

        ArrayList<String> paths = DataStorage.getStoragePaths(mContext);
        // The SD card option is offered only when a second, non-empty storage path exists.
        if (paths.size() > 1 && !AppUtil.isNullOrEmpty(paths.get(1))) {
            builder.hasSDCard(true);
            builder.SDCardPath(paths.get(1));
        }
        mDialog = DirectoryChooserFragment.newInstance(builder.build());
        mDialog.setOnSDCardSelectedListener(this);
    }

    /**
     * The chooser is shown from a background thread that polls every 100 ms until the activity
     * reports it is resumed. If the screen is left while it waits, the chooser is not shown.
     */
    private void openDirectoryChooser() {
        mDialog.setTargetFragment(this, 0);
        // wait until the activity is resumed before showing the chooser
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseFragmentActivity activity;
                do {
                    try {
                        // An interrupt is only logged and the polling continues.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity = (BaseFragmentActivity) getActivity();
                    if (activity == null)
                        return;
                } while (!activity.isActivityResumed());
                // The dialog has to be shown on the UI thread, not on this polling thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        mDialog.show(getFragmentManager(), null);
                    }
                });
            }
        }).start();
    }

    /**
     * Handles a folder picked in the chooser; targetSDcardRoot is non-null when the folder lies on
     * the SD card. Picking the current folder only shows a toast and changes nothing.
     */
    @Override
    public void onSelectDirectory(String chosenDir, DocumentFile targetSDcardRoot) {
        mDialog.dismiss();
        String oldPath = DataStorage.getFavoritesPath(mContext);
        if (chosenDir.equals(oldPath)) {
            showToast(getString(R.string.same_folder));
            return;
        }
        // If the chosen folder already has entries, a favorites subfolder is created inside it,
        // and that subfolder becomes the new path.
        String newPath = checkIfFolderIsEmpty(chosenDir, targetSDcardRoot);
        favoritesPathPreference.setSummary(newPath);

        String absolutePath;
        // Base prefix that is stripped to get the relative folder: the SD card root when on the
        // card, otherwise the primary external storage directory.
        if (targetSDcardRoot != null) {
            absolutePath = DataStorage.getStoragePaths(mContext).get(1) + File.separator;
        } else {
            absolutePath = Environment.getExternalStorageDirectory().getPath() + File.separator;
        }

        // Read before the stored path is overwritten below, since it names the folder to move
        // files from.
        oldPath = DataStorage.getFavoritesPath(mContext);
        SharedPrefUtil.getFavoritesFolder(mContext);
        // Example: absolutePath "/storage/emulated/0/" and newPath
        // "/storage/emulated/0/Pictures/Fav" give "Pictures/Fav".
        String newRelativePath = newPath.replace(absolutePath, "");

        SharedPrefUtil.setFavoritesFolder(mContext, newRelativePath);
        SharedPrefUtil.setFavoritesPath(mContext, newPath);
        // Can be equal even though chosenDir differed: choosing the non-empty parent of the
        // current favorites folder yields the same subfolder path again, and then nothing is
        // moved.
        if (!newPath.equals(oldPath)) {
            checkIfChangedStorageType(oldPath, targetSDcardRoot);

            try {
                File oldFolder = new File(oldPath);
                long size = org.apache.commons.io.FileUtils.sizeOfDirectory(oldFolder);
                // Files are moved only when the old folder exists and has a positive total size;
                // any exception here is only printed, and the new path stays saved.
                if (oldFolder.exists() && size > 0) {
                    //move files to new folder
                    showMoveProgressDialog();
                    // The task gets the old absolute path and the new relative and absolute paths;
                    // its callbacks drive the progress dialog.
                    MoveFavoritesFilesAsyncTask moveFavoritesFilesAsyncTask = new MoveFavoritesFilesAsyncTask(mContext, oldPath, newRelativePath, newPath, new OnMoveFavoritesFilesListener() {
                        @Override
                        public void onStartMoveFile() {
                        }

                        @Override
                        public void onUpdateProgress(int progressData) {
                            updateMoveProgressDialog(progressData);
                        }

                        @Override
                        public void onFileFailedToMove(boolean hideDialog) {
                            // When asked to hide, it waits 100 ms before closing the dialog.
                            if (hideDialog) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFilesSuccessfullyMoved() {
                            // Setting progress to 100 also closes the dialog.
                            updateMoveProgressDialog(100);
                            mTracker.registerActionPerformed(getString(R.string.general_favorites), "Change Favorites Path");
                        }
                    });
                    moveFavoritesFilesAsyncTask.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCancelChooser() {
        mDialog.dismiss();
    }

    /**
     * Returns chosenDir unless it already holds entries and a subfolder named by
     * zoolz_favorite_folder_name can be created in it; then the subfolder's path is returned. On
     * the SD card the folder is created through DocumentFile but returned as a File path under
     * chosenDir. If creation fails, for example because the subfolder already exists, chosenDir is
     * returned.
     */
    private String checkIfFolderIsEmpty(String chosenDir, DocumentFile documentFile) {
        File f;
        if (documentFile == null) {
            f = new File(chosenDir);
            if (f.listFiles().length > 0) {
                f = new File(chosenDir, getString(R.string.zoolz_favorite_folder_name));
                if (f.mkdir()) {
                    return f.getPath();
                }
            }
        } else {
            if (documentFile.listFiles().length > 0) {
                DocumentFile folder = documentFile.createDirectory(getString(R.string.zoolz_favorite_folder_name));
                if (folder != null) {
                    return new File(chosenDir, getString(R.string.zoolz_favorite_folder_name)).getPath();
                }
            }
        }
        return chosenDir;
    }

    /**
     * Compares 2.3 times the stored size (1.3 times the size, plus the size) with free space on
     * the chosen storage. Example: a stored 1000 MB needs 2300 MB free; with only 2000 MB free,
     * the summary switches to the default limit. Only the summary changes; the stored size is not
     * written here.
     */
    private void recalculateFavoritesSizeIfNeeded(boolean setOnSDCard) {
        double favSize = SharedPrefUtil.getFavoritesSize(mContext);
        double sizeWithOverheadBuffer = 1.3 * favSize + favSize;
        long availableFreeSpace = DataStorage.getAvailableFreeSpace(mContext, setOnSDCard);
        if (sizeWithOverheadBuffer > availableFreeSpace) {
            long defaultSize = AppUtil.createFavoritesLimit(mContext, setOnSDCard);
            long roundMBDefaultSize = Math.round(defaultSize / AppConstants._1_MB_In_Bytes);
            String defaultSettingSize = roundMBDefaultSize + getString(R.string.mb);
            favoritesSizePreference.setSummary(defaultSettingSize);
        }
    }

    /**
     * Re-checks the size only when the folder moves between storages. A move from primary storage
     * to the SD card calls recalculateFavoritesSizeIfNeeded(false), and a move from the SD card to
     * primary storage calls it with true. Other moves do nothing.
     */
    public void checkIfChangedStorageType(String oldPath, DocumentFile targetSDcardRoot) {
        String mainStorage = DataStorage.getStoragePaths(mContext).get(0);
        if (oldPath.startsWith(mainStorage) && targetSDcardRoot != null) {
            recalculateFavoritesSizeIfNeeded(false);
            return;
        }
        String secondaryStorage = DataStorage.getStoragePaths(mContext).get(1);
        if (!AppUtil.isNullOrEmpty(secondaryStorage) &&
                oldPath.startsWith(secondaryStorage) && targetSDcardRoot == null) {
            recalculateFavoritesSizeIfNeeded(true);
        }
    }

    //Favorites listeners
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String key = preference.getKey();
        // Only the switch has this listener, and onPreferenceClick passes a Boolean too, so
        // newValue is always a Boolean here.
        final boolean isChecked = (Boolean)newValue;
        if (key.equals(DOWNLOAD_FAVORITES_KEY)) {
            SharedPrefUtil.setDownloadFavoritesEnabled(mContext, isChecked);
            ((CustomSwitchPreference) preference).setChecked(isChecked);
            favoritesSizePreference.setEnabled(isChecked);
            favoritesPathPreference.setEnabled(isChecked);
        }
        // Returning true accepts the change.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            // A click on the switch row toggles it from the stored value, reusing
            // onPreferenceChange.
            case DOWNLOAD_FAVORITES_KEY:
                boolean favoritesEnabled = SharedPrefUtil.isDownloadFavoritesEnabled(mContext);
                onPreferenceChange(preference, !favoritesEnabled);
                break;
            case FAVORITES_SIZE_KEY:
                // Disables the row for 250 ms so a quick second tap can't open a second dialog;
                // the path row below does the same.
                favoritesSizePreference.setSelectable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        favoritesSizePreference.setSelectable(true);
                    }
                }, 250);
                showFavoritesSizeDialog();
                break;
            case FAVORITES_PATH_KEY:
                favoritesPathPreference.setSelectable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        favoritesPathPreference.setSelectable(true);
                    }
                }, 250);
                buildDirectoryChooser();
                openDirectoryChooser();
                break;
        }
        return false;
    }

    /**
     * Callbacks through which MoveFavoritesFilesAsyncTask reports while moving files; the listener
     * in onSelectDirectory ignores onStartMoveFile.
     */
    public interface OnMoveFavoritesFilesListener {
        void onStartMoveFile();

        void onUpdateProgress(int progressData);

        void onFileFailedToMove(boolean hideDialog);

        void onFilesSuccessfullyMoved();
    }

    /**
     * Not cancelable, so it stays up until progress reaches 100 or a failure asks it to hide.
     */
    private void showMoveProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.moving_fav_file_title));
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        try {
            // Finds the platform progress bar by resource name to tint it with the accent color;
            // any failure is only logged, and the bar keeps its default look.
            int progressBarID = mContext.getResources().getIdentifier("android:id/progress", null, null);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(progressBarID);
            if (progressBar != null) {
                progressBar.setProgressTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.defaultAccentColor)));
            }
        } catch (Exception e) {
            Log.e("DialogCustomization", "Failed to customize progress bar: " + e.getMessage());
        }
    }

    private void updateMoveProgressDialog(int progress) {
        progressDialog.setProgress(progress);
        if (progress == 100) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called by the chooser for SD card access. Without external permission, it starts the Storage
     * Access Framework and returns null; on grant the chooser is rebuilt and reopened, and on
     * denial a toast is shown. With permission, it returns the stored tree URI.
     */
    @Override
    public Uri getSDcardRootUri() {
        Uri uri = null;
        if (!AppUtil.hasExternalPermission(mContext)) {
            documentPikerUtil.triggerStorageAccessFramework(new PermissionUtil.onPermissionResultListener() {

                @Override
                public void onPermissionGranted() {
                    buildDirectoryChooser();
                    openDirectoryChooser();
                }

                @Override
                public void onPermissionDenied() {
                    showToast(getString(R.string.permission_denied));
                }
            });
        } else {
            uri = AppUtil.getTreeUri(mContext);
        }
        return uri;
    }

    /**
     * Dialog with a custom layout, prefilled with the current size in MB.
     */
    private void showFavoritesSizeDialog() {
        ShowDialog(getString(R.string.favorites_size_title), getString(R.string.general_OK), getString(R.string.general_Cancel), new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
                String favoritesSize = editText.getText().toString();
                if (!AppUtil.isNullOrEmpty(favoritesSize)) {
                    // Input is in megabytes, so 500 becomes 500 × _1_MB_In_Bytes bytes. Values
                    // below FAVORITES_MINIMUM_SIZE are rejected with a toast and nothing is saved;
                    // empty input also saves nothing.
                    long selectionMB = Long.valueOf(favoritesSize);
                    long selectionBytes = AppConstants._1_MB_In_Bytes * selectionMB;
                    if (selectionBytes >= AppConstants.FAVORITES_MINIMUM_SIZE) {
                        SharedPrefUtil.setFavoritesSize(mContext, selectionBytes);
                        String selection = selectionMB + getString(R.string.mb);
                        favoritesSizePreference.setSummary(selection);
                        mTracker.registerActionPerformed(getString(R.string.general_favorites), "Change Favorites Size");
                    } else {
                        showToast(getString(R.string.fav_size_bellow_minimum_msg));
                    }
                }
            }

            @Override
            public void onNegativeClickListener(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onBuildDoneListener(Dialog dialog) {
                // The editText field is bound here and read later by the OK handler.
                editText = (EditText) dialog.findViewById(R.id.fav_size_editText);
                String favSize = String.valueOf(Math.round(SharedPrefUtil.getFavoritesSize(mContext) / AppConstants._1_MB_In_Bytes));
                editText.setText(favSize);
                editText.setSelection(favSize.length());
            }
        }, true, R.layout.favorites_size_dialog);
    }
}
