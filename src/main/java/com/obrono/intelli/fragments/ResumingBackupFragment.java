package com.obrono.intelli.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.adapters.DataSelectionFragmentAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.DataSelectionsPermissionListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.SelectionObjects.Calendars;
import com.obrono.intelli.entities.SelectionObjects.Callogs;
import com.obrono.intelli.entities.SelectionObjects.Contacts;
import com.obrono.intelli.entities.SelectionObjects.Documents;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.SelectionObjects.Music;
import com.obrono.intelli.entities.SelectionObjects.Photos;
import com.obrono.intelli.entities.SelectionObjects.Videos;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.github.ybq.android.spinkit.SpinKitView;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Setup wizard step for a device that already backs up to this account (found again, or chosen
 * in ReplaceDeviceFragment). The caller has started a silent restore of that machine's database;
 * this screen waits for it (RestoreService broadcasts through UIBroadcastReceiver). With the
 * database back, it lists what the device had backed up so the person can restore chosen types to
 * this phone (RestoreUtility.startRestore, progress and result shown by RestoreProgressActivity)
 * or skip; both go on to DataSelectionsFragment.
 */
public class ResumingBackupFragment extends BaseFragment implements UIBroadcastReceiverStatus, DataSelectionsPermissionListener {

    // The bars, file name, counters and cancel button are bound (ResumingBackupFragment_ViewBinding)
    // but stay hidden: RestoreProgressActivity shows the restore.
    @BindView(R.id.restore_total_progress_bar)
    RoundCornerProgressBar mTotalProgressBar;
    @BindView(R.id.restore_progress_percentage_text)
    TextView mRestorePercentageText;
    @BindView(R.id.rcp_resuming_importing_progress_bar)
    RoundCornerProgressBar mImportProgressBar;
    @BindView(R.id.fragment_restore_current_file_name)
    TextView mCurrentFileName;
    @BindView(R.id.fragment_restore_progress_counter)
    TextView mCurrentProgressCounter;
    @BindView(R.id.fragment_restore_progresssize)
    TextView mCurrentProgressSize;
    @BindView(R.id.fragment_import_progress_count)
    TextView mImportProgressCount;
    @BindView(R.id.resuming_restore_selection_parent_view)
    View mRestoreSelectionView;
    @BindView(R.id.resume_progress_parent_view)
    View mRestoreProgressParentView;
    @BindView(R.id.rv_resuming_backup_restore_selection)
    RecyclerView mResumeDeviceRecylcer;
    @BindView(R.id.btn_resuming_backup_restore_btn)
    Button mRestoreButton;
    @BindView(R.id.tv_resuming_device_title)
    TextView tv_fragment_title;
    @BindView(R.id.tv_resuming_device_description)
    TextView tv_fragment_description;
    @BindView(R.id.tv_resuming_backup_hint)
    TextView tv_fragment_hint;
    @BindView(R.id.resuming_spinKit_view)
    SpinKitView mIndeterminateProgressView;
    @BindView(R.id.resuming_determinite_progress_parent_view)
    View mDeterminateProgressParentView;
    @BindView(R.id.aor_btn_skip_backup_activation)
    Button mSkipButton;
    @BindView(R.id.btn_resuming_backup_cancel_btn)
    Button mCancelRestoreButton;

    /**
     * The steps of this screen: waiting for the device's database, choosing what to restore, and
     * restoring it.
     */
    private enum Stage {
        DATABASE, SELECTION, RESTORE
    }

    /**
     * Types offered for restore, in display order. Messages are left out: restoring them needs
     * this app as the default SMS app, which the Restore screen arranges.
     */
    private static final Enumeration.FileType[] RESTORABLE_TYPES = {Enumeration.FileType.Photos, Enumeration.FileType.Video,
            Enumeration.FileType.Contacts, Enumeration.FileType.CallLog, Enumeration.FileType.Calendars,
            Enumeration.FileType.Music, Enumeration.FileType.Documents};

    private Stage mStage = Stage.DATABASE;
    private UIBroadcastReceiver mUIBroadcastReceiver;
    private DataSelectionFragmentAdapter mSelectionAdapter;
    private final ArrayList<G9SelectionObject> mSelectionList = new ArrayList<>();
    /**
     * The backed-up files of each offered type as the restored database lists them, newest first;
     * index 0 holds the camera (DCIM) files, index 1 the others.
     */
    private final LinkedHashMap<Enumeration.FileType, ArrayList<ArrayList<FileInfo>>> mBackedUpFiles = new LinkedHashMap<>();
    private boolean isLoadingSelection = false;
    private boolean isFinishedDialogShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_resuming_backup, container, false);
        ButterKnife.bind(this, rootView);

        mResumeDeviceRecylcer.setLayoutManager(new LinearLayoutManager(mContext));
        mSelectionAdapter = new DataSelectionFragmentAdapter(getActivity(), mSelectionList, this);
        mResumeDeviceRecylcer.setAdapter(mSelectionAdapter);

        mRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRestoreClick();
            }
        });
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDataSelections();
            }
        });

        showDatabaseStage();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Resuming Backup Screen");
        // Updates arrive only while the screen is in front; refreshState reads the state it missed.
        // The receiver is one for the app, so it is stopped on pause (as the dashboard does), before
        // RestoreProgressActivity starts it for its own screen.
        mUIBroadcastReceiver = UIBroadcastReceiver.getInstance(mContext);
        mUIBroadcastReceiver.start(this);
        refreshState();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUIBroadcastReceiver.stop();
    }

    // ------------------------------------------------------------------ broadcasts

    @Override
    public void OnRestoreProgressUpdate() {
        refreshState();
    }

    @Override
    public void OnRestoreSendStats(int successCount, int failedCount, int totalCount, long totalRestoredSize) {
        refreshState();
    }

    @Override
    public void onImportProgress(Enumeration.FileType fileType, int importedFiles, int totalFiles) {
    }

    @Override
    public void OnBackupStatusUpdate(BackupStatus status, Enumeration.FileType fileType, String operationDesc, long statusSize) {
    }

    @Override
    public void OnForceAuthUserCalled() {
    }

    @Override
    public void OnDashboardStatusUpdate() {
    }

    @Override
    public void onChangeConnectivityType(int connectivity_status) {
    }

    // ------------------------------------------------------------------ stages

    /**
     * Moves the screen on from what RestoreService reports. RestoreUtility.startRestore resets
     * the stored result, so a result other than NOT_SET belongs to the restore of this stage.
     */
    private void refreshState() {
        if (!isAdded() || getView() == null) {
            return;
        }
        Enumeration.RestoreResult result = SharedPrefUtil.getPreviousRestoreResult(mContext);
        switch (mStage) {
            case DATABASE:
                // A database downloaded before (the wizard then starts no new restore) counts as
                // restored once no restore is running.
                if (result == Enumeration.RestoreResult.SYSTEM_RESTORE_SUCCESS || result == Enumeration.RestoreResult.RESTORE_SUCCESS
                        || (SharedPrefUtil.wasNewDeviceDBDownloaded(mContext) && !RestoreService.isServiceRunning())) {
                    onDatabaseRestored();
                } else if (result != Enumeration.RestoreResult.NOT_SET) {
                    onDatabaseRestoreFailed();
                }
                break;
            case RESTORE:
                // The restore has ended and the person has left RestoreProgressActivity.
                if (result != Enumeration.RestoreResult.NOT_SET) {
                    goToDataSelections();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Waiting for the device's database: a spinner, since its size is not known.
     */
    private void showDatabaseStage() {
        mStage = Stage.DATABASE;
        tv_fragment_title.setText(getString(R.string.resuming_backup_title));
        tv_fragment_description.setText(getString(R.string.resuming_backup_database_description, AppResUtil.getAppName(mContext)));
        tv_fragment_hint.setText(getString(R.string.resuming_backup_database_hint));

        mRestoreSelectionView.setVisibility(View.GONE);
        mRestoreProgressParentView.setVisibility(View.VISIBLE);
        mIndeterminateProgressView.setVisibility(View.VISIBLE);
        mDeterminateProgressParentView.setVisibility(View.GONE);
        mCancelRestoreButton.setVisibility(View.GONE);
    }

    /**
     * The database of the device is on this phone now, so this device goes on with that
     * machine's backup. What it had backed up is read from the database on a worker thread.
     */
    private void onDatabaseRestored() {
        if (isLoadingSelection) {
            return;
        }
        isLoadingSelection = true;
        SharedPrefUtil.setNewDeviceDBDownloaded(mContext, true);
        if (!AppUtil.isNullOrEmpty(mMachineInfoUtil.getMchGUID())) {
            SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, true);
        }

        final android.content.Context context = mContext.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<G9SelectionObject> selections = readBackedUpTypes(context);
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getView() == null) {
                            return;
                        }
                        if (selections.isEmpty()) {
                            // Nothing was backed up from this device yet, so there is nothing to
                            // restore.
                            goToDataSelections();
                        } else {
                            showSelectionStage(selections);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Without the device's database this phone backs up as if it were new; the wizard goes on.
     */
    private void onDatabaseRestoreFailed() {
        if (isFinishedDialogShown) {
            return;
        }
        isFinishedDialogShown = true;
        ShowDialog(getString(R.string.restore_finished_failed_title),
                getString(R.string.resuming_backup_database_failed_msg),
                getString(R.string.general_OK),
                false, new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        dialog.dismiss();
                        goToDataSelections();
                    }
                });
    }

    /**
     * One row per type with backed-up files, none selected; the counts are those of the backup.
     */
    private ArrayList<G9SelectionObject> readBackedUpTypes(android.content.Context context) {
        ArrayList<G9SelectionObject> selections = new ArrayList<>();
        mBackedUpFiles.clear();
        for (Enumeration.FileType type : RESTORABLE_TYPES) {
            ArrayList<FileInfo> dcimFiles = DataStorage.getUploadedFiles(context, type, true, 0, true, 0);
            ArrayList<FileInfo> otherFiles = DataStorage.getUploadedFiles(context, type, false, 0, true, 0);
            if (dcimFiles.isEmpty() && otherFiles.isEmpty()) {
                continue;
            }
            ArrayList<ArrayList<FileInfo>> files = new ArrayList<>();
            files.add(dcimFiles);
            files.add(otherFiles);
            mBackedUpFiles.put(type, files);

            G9SelectionObject selection = newSelectionObject(type);
            selection.setObjectCount(dcimFiles.size() + otherFiles.size());
            selection.setObjectSize(sumSizes(dcimFiles) + sumSizes(otherFiles));
            if (selection instanceof Photos) {
                ((Photos) selection).setDCIMCount(dcimFiles.size());
                ((Photos) selection).setDCIMsize(sumSizes(dcimFiles));
            } else if (selection instanceof Videos) {
                ((Videos) selection).setDCIMCount(dcimFiles.size());
                ((Videos) selection).setDCIMsize(sumSizes(dcimFiles));
            }
            selections.add(selection);
        }
        return selections;
    }

    private G9SelectionObject newSelectionObject(Enumeration.FileType type) {
        switch (type) {
            case Photos:
                return new Photos();
            case Video:
                return new Videos();
            case Contacts:
                return new Contacts();
            case CallLog:
                return new Callogs();
            case Calendars:
                return new Calendars();
            case Music:
                return new Music();
            default:
                return new Documents();
        }
    }

    private long sumSizes(ArrayList<FileInfo> files) {
        long size = 0;
        for (FileInfo fileInfo : files) {
            size += Math.max(0, fileInfo.getFileSize());
        }
        return size;
    }

    private void showSelectionStage(ArrayList<G9SelectionObject> selections) {
        mStage = Stage.SELECTION;
        tv_fragment_title.setText(getString(R.string.resuming_backup_selection_title));
        tv_fragment_description.setText(getString(R.string.resuming_backup_selection_description));
        tv_fragment_hint.setText(getString(R.string.resuming_backup_selection_hint));

        mSelectionList.clear();
        mSelectionList.addAll(selections);
        mSelectionAdapter.updateData(mSelectionList);

        mRestoreProgressParentView.setVisibility(View.GONE);
        mRestoreSelectionView.setVisibility(View.VISIBLE);
    }

    // ------------------------------------------------------------------ restore

    @Override
    public void onPermissionRequested(final Enumeration.FileType fileType, PermissionUtil.GPermissions[] permissionsArray) {
        mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                if (!isAdded()) {
                    return;
                }
                G9SelectionObject selection = mSelectionAdapter.getItemsByType(fileType);
                if (selection != null) {
                    selection.setSelectionStatus(true);
                }
                mSelectionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPermissionDenied() {
                if (isAdded()) {
                    showToast(getString(R.string.permissions_not_granted_toast_msg));
                }
            }
        }, permissionsArray);
    }

    /**
     * Asks for the permissions the chosen types need (storage always), then restores.
     */
    private void handleRestoreClick() {
        if (mSelectionAdapter.getItemsList() == null) {
            showToast(getString(R.string.resuming_backup_nothing_selected));
            return;
        }
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
            return;
        }

        ArrayList<PermissionUtil.GPermissions> requiredPermissions = new ArrayList<>();
        requiredPermissions.add(PermissionUtil.GPermissions.STORAGE_PERMISSION);
        for (G9SelectionObject selection : mSelectionList) {
            if (selection.getSelectionStatus()) {
                for (PermissionUtil.GPermissions permission : selection.getObjectPermissions()) {
                    if (!requiredPermissions.contains(permission)) {
                        requiredPermissions.add(permission);
                    }
                }
            }
        }

        if (mPermissionUtil.checkIfAllPermissionsGranted(requiredPermissions)) {
            startRestore();
        } else {
            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    if (isAdded()) {
                        startRestore();
                    }
                }

                @Override
                public void onPermissionDenied() {
                    if (isAdded()) {
                        showToast(getString(R.string.permissions_not_granted_toast_msg));
                    }
                }
            }, requiredPermissions);
        }
    }

    /**
     * Restores the newest backed-up copy of every file of the chosen types (camera files only
     * when that is chosen for photos or videos) to its place on this phone, from this machine.
     */
    private void startRestore() {
        ArrayList<G9RestoreObject> restoreList = new ArrayList<>();
        HashSet<String> serverPaths = new HashSet<>();
        for (G9SelectionObject selection : mSelectionList) {
            if (!selection.getSelectionStatus()) {
                continue;
            }
            ArrayList<ArrayList<FileInfo>> files = mBackedUpFiles.get(selection.getFolderType());
            if (files == null) {
                continue;
            }
            boolean dcimOnly = (selection instanceof Photos && ((Photos) selection).getDCIMOnly())
                    || (selection instanceof Videos && ((Videos) selection).getDCIMOnly());
            addRestoreObjects(restoreList, serverPaths, selection.getFolderType(), files.get(0));
            if (!dcimOnly) {
                addRestoreObjects(restoreList, serverPaths, selection.getFolderType(), files.get(1));
            }
        }

        if (restoreList.isEmpty()) {
            showToast(getString(R.string.resuming_backup_nothing_selected));
            return;
        }

        mStage = Stage.RESTORE;
        RestoreUtility.startRestore(mContext, restoreList, false, mMachineInfoUtil.getMchGUID(), false, true);
    }

    /**
     * The lists are newest first and a file backed up more than once (such as the contacts export)
     * has a row per upload, so only the first row of each server path is restored.
     */
    private void addRestoreObjects(ArrayList<G9RestoreObject> restoreList, HashSet<String> serverPaths,
                                   Enumeration.FileType type, ArrayList<FileInfo> files) {
        for (FileInfo fileInfo : files) {
            String serverPath = fileInfo.getServerPath();
            if (AppUtil.isNullOrEmpty(serverPath) || !serverPaths.add(serverPath)) {
                continue;
            }
            G9RestoreObject restoreObject = AppUtil.generateRestoreObject(mContext, type, fileInfo.getFileName(),
                    fileInfo.getFileSize(), fileInfo.getFilePath(), serverPath, "", fileInfo.getLastDateModified(),
                    fileInfo.getFileIDOnServer(), "", "", "", -1, fileInfo.getFileAndroidFlags(), false);
            restoreObject.setIsSelected(true);
            restoreList.add(restoreObject);
        }
    }

    // ------------------------------------------------------------------ navigation

    /**
     * The wizard goes on with choosing what this device backs up.
     */
    private void goToDataSelections() {
        if (isAdded() && getActivity() instanceof InitialWizardActivity) {
            ((InitialWizardActivity) getActivity()).replaceFragment(new DataSelectionsFragment());
        }
    }
}
