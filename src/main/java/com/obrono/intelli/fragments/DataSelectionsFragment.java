package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.DataSelectionsActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.InitialWizardListener;
import com.obrono.intelli.adapters.DataSelectionFragmentAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.entities.DataSelectionsPermissionListener;
import com.obrono.intelli.entities.ScannerManagerStatus;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.SelectionObjects.Photos;
import com.obrono.intelli.entities.SelectionObjects.Videos;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.ScannerManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.android.material.button.MaterialButton;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lets the person choose which data types this device backs up (DataSelectionFragmentAdapter rows
 * of G9SelectionObject). Each row shows how many files of its type are on the phone, counted by a
 * ScannerManager in selection mode while the host's toolbar progress spins. Save stores the choice
 * as the current data selections (what BackupService uploads) and starts the backup; in the setup
 * wizard it then ends the wizard, in DataSelectionsActivity it closes the screen.
 */
public class DataSelectionsFragment extends BaseFragment implements DataSelectionsPermissionListener, ScannerManagerStatus {

    @BindView(R.id.btn_ds_save)
    MaterialButton btn_ds_save;

    /**
     * Minimum time between two list refreshes while the scanner reports, in ms.
     */
    private static final long UI_UPDATE_INTERVAL = 300;

    InitialWizardListener mWizardListener = null;
    RecyclerView mRecyclerView;
    DataSelectionFragmentAdapter mAdapter;
    DataStorage mDataStorage;
    /**
     * The selections by type, in display order; the adapter's rows are the same objects, so
     * selection changes and scanner counts land here.
     */
    LinkedHashMap<Enumeration.FileType, G9SelectionObject> mSelectionsMap;
    ArrayList<G9SelectionObject> mSelectionsList = new ArrayList<>();
    ScannerManager mScannerManager;
    private volatile long mLastUiUpdate = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof InitialWizardListener) {
            mWizardListener = (InitialWizardListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataStorage = new DataStorage(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_data_selections, container, false);
        ButterKnife.bind(this, rootView);

        loadSelections();

        mRecyclerView = rootView.findViewById(R.id.rv_data_selections);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter reads the permissions through the host, which must be a BaseFragmentActivity.
        mAdapter = new DataSelectionFragmentAdapter(getActivity(), mSelectionsList, this);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btn_ds_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelections();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen(isInWizard() ? AnalyticsTracker.screen_DataSelections_initial_wizard : AnalyticsTracker.screen_DataSelections);
        // Permissions may have changed in the system settings meanwhile, so the rows are bound
        // again and counted again.
        mAdapter.notifyDataSetChanged();
        startScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScan();
    }

    // ------------------------------------------------------------------ selections

    /**
     * Reads the saved selections. Before anything has been saved no type is selected, so on the
     * first visit every type is offered selected; rows without their permissions are unselected
     * by the adapter.
     */
    private void loadSelections() {
        mSelectionsMap = mDataStorage.getCurrentDataSelections();
        boolean anySelected = false;
        for (G9SelectionObject selection : mSelectionsMap.values()) {
            if (selection.getSelectionStatus()) {
                anySelected = true;
                break;
            }
        }
        mSelectionsList.clear();
        for (G9SelectionObject selection : mSelectionsMap.values()) {
            if (!anySelected) {
                selection.setSelectionStatus(true);
            }
            mSelectionsList.add(selection);
        }
    }

    private void saveSelections() {
        // The adapter gives null when no type is selected.
        if (mAdapter.getItemsList() == null) {
            showToast(getString(R.string.data_selections_nothing_selected));
            return;
        }

        stopScan();

        LinkedHashMap<Enumeration.FileType, G9SelectionObject> selections = new LinkedHashMap<>();
        for (G9SelectionObject selection : mSelectionsList) {
            selections.put(selection.getFolderType(), selection);
        }
        mDataStorage.writeCurrentDataSelections(selections);
        mG9Log.Log("DataSelectionsFragment - selections saved");

        if (isInWizard()) {
            finishWizard();
        } else {
            // A backup that is already running keeps the selections it started with; the new
            // ones apply from its next run.
            BackupControlUtil.startBackupService(mContext, true, getClass());
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * Ends the setup wizard: once the account info is fetched again the person counts as logged
     * in, the first backup starts with its schedule, and the dashboard opens unless it is already
     * running.
     */
    private void finishWizard() {
        final Class callerClass = getClass();
        final android.content.Context context = mContext;
        Runnable finishAction = new Runnable() {
            @Override
            public void run() {
                vRemoveProgressDialog();
                SharedPrefUtil.setUserRegistrationStatus(context, Enumeration.UserRegistrationStatus.LoggedIn);
                BackupControlUtil.startBackupService(context, true, callerClass);
                AppUtil.startJobScheduled(context, 0);
                if (!DashboardActivity.isActivityRunning) {
                    context.startActivity(new Intent(context, DashboardActivity.class));
                }
            }
        };
        mWizardListener.onFinishInitialWizard(true, finishAction);
    }

    private boolean isInWizard() {
        return mWizardListener != null;
    }

    // ------------------------------------------------------------------ permissions

    /**
     * A row whose permissions are missing was tapped: asks for them, and once they are granted the
     * type is selected and counted.
     */
    @Override
    public void onPermissionRequested(final Enumeration.FileType fileType, PermissionUtil.GPermissions[] permissionsArray) {
        mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                if (!isAdded()) {
                    return;
                }
                G9SelectionObject selection = mAdapter.getItemsByType(fileType);
                if (selection != null) {
                    selection.setSelectionStatus(true);
                }
                mAdapter.notifyDataSetChanged();
                startScan();
            }

            @Override
            public void onPermissionDenied() {
                if (isAdded()) {
                    showToast(getString(R.string.permissions_not_granted_toast_msg));
                }
            }
        }, permissionsArray);
    }

    // ------------------------------------------------------------------ counting

    /**
     * Counts every type from zero on a worker thread (the media scan runs on the caller's thread).
     * Without storage permission nothing is counted, since the media scan would never report its
     * end.
     */
    private void startScan() {
        stopScan();
        if (!mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
            return;
        }

        for (G9SelectionObject selection : mSelectionsList) {
            selection.setObjectCount(0);
            selection.setObjectSize(0);
            if (selection instanceof Photos) {
                ((Photos) selection).setDCIMCount(0);
                ((Photos) selection).setDCIMsize(0);
            } else if (selection instanceof Videos) {
                ((Videos) selection).setDCIMCount(0);
                ((Videos) selection).setDCIMsize(0);
            }
        }

        final ScannerManager scannerManager = new ScannerManager(mContext, this, mSelectionsMap, false, false, false, null);
        mScannerManager = scannerManager;
        new Thread(new Runnable() {
            @Override
            public void run() {
                scannerManager.startScan(true);
            }
        }).start();
    }

    private void stopScan() {
        if (mScannerManager != null) {
            mScannerManager.stopScanner();
            mScannerManager = null;
        }
        setToolbarProgressVisible(false);
    }

    @Override
    public void onScanStarted() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setToolbarProgressVisible(true);
            }
        });
    }

    /**
     * Called for every counted file, from the scanner threads; the list is redrawn at most every
     * UI_UPDATE_INTERVAL ms.
     */
    @Override
    public void onScanUpdate(LinkedHashMap scanResults) {
        long now = System.currentTimeMillis();
        if (now - mLastUiUpdate < UI_UPDATE_INTERVAL) {
            return;
        }
        mLastUiUpdate = now;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onScanFinished(LinkedHashMap scanResults) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setToolbarProgressVisible(false);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void runOnUi(final Runnable runnable) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && mAdapter != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Both hosts keep a progress view in their toolbar for this.
     */
    private void setToolbarProgressVisible(boolean visible) {
        ProgressView toolBarProgress = null;
        if (getActivity() instanceof InitialWizardActivity) {
            toolBarProgress = ((InitialWizardActivity) getActivity()).mToolBarProgress;
        } else if (getActivity() instanceof DataSelectionsActivity) {
            toolBarProgress = ((DataSelectionsActivity) getActivity()).mToolBarProgress;
        }
        if (toolBarProgress != null) {
            toolBarProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
