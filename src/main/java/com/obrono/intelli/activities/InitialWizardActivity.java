/*
 * Runs a setup wizard after login and chooses which step fragment to show. Each resume runs
 * checkAndRefresh: search-only users go straight to the dashboard, and everyone else needs storage
 * permission before user info is fetched from the server. When the fetch returns, refreshUI
 * reloads the stored machine list and counts the active machines. handleDeviceResumeOrActivate
 * then uses that list and count, through deviceAlreadyExists, which also sets
 * mCurrentMachineObject. The loading, error and permission-denied views are shown over the
 * fragment container, and onFinishInitialWizard closes the activity.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.ActivateDeviceBackupFragment;
import com.obrono.intelli.fragments.DataSelectionsFragment;
import com.obrono.intelli.fragments.ReplaceDeviceFragment;
import com.obrono.intelli.fragments.ReplaceOrAddDeviceFragment;
import com.obrono.intelli.fragments.ResumingBackupFragment;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.android.material.button.MaterialButton;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Implements the InitialWizardListener callback, whose onFinishInitialWizard ends the wizard,
 * optionally after refreshing user info.
 */
public class InitialWizardActivity extends BaseFragmentActivity implements InitialWizardListener {

    //region Fields
    /**
     * error view
     */
    View mErrorView;
    /**
     * permission denied view
     */
    public View mPermissionDeniedView;
    /**
     * loading view
     */
    private View mLoadingView;
    /**
     * progress bar in toolbar
     */
    public ProgressView mToolBarProgress;

    /**
     * Counts only machines whose status is Active; refreshUI counts it again from zero on every
     * run.
     */
    int mMachinesCount = 0;
    /**
     * Holds the class toString of the last fragment passed to replaceFragment, and onBackPressed
     * compares against it; it stays empty until the first step is shown.
     */
    String currentFragmentTag = "";
    /**
     * Reloaded from DataStorage on every refreshUI, so it reflects what the last user-info request
     * stored.
     */
    LinkedHashMap<String, MachineRB> mUserMachineList = new LinkedHashMap<>();
    /**
     * Set only by deviceAlreadyExists when a stored machine matches this phone's key;
     * handleDeviceResumeOrActivate reads it only after that match.
     */
    MachineRB mCurrentMachineObject;
    /**
     * Rebuilt with exactly one entry, the machine database, whenever a resume restore is started.
     */
    ArrayList<G9RestoreObject> mRestoreList = new ArrayList<>();

    /**
     * we request permissions only if the user does not give permissions. In case the user denies, we don't request on every resume
     */
    boolean weRequestedPermissionsOnce = false;

    private boolean checkingPurchase = false;
    private boolean refreshOnResume = false;


    //endregion

    //region Activity Lifecycle Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("InitialWizard", "OnCreate Called");

        // Only the loading view starts visible, so the user sees progress until the server reply
        // or the permission check picks another view.
        setContentView(R.layout.activity_initial_wizard);

        mErrorView = findViewById(R.id.initial_wizard_error_view);
        mPermissionDeniedView = findViewById(R.id.initial_wizard_permission_denied_view);
        mLoadingView = findViewById(R.id.initial_wizard_loading_view);

        mErrorView.setVisibility(View.GONE);
        mPermissionDeniedView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("InitialWizard", "OnResume Called");
        // Rechecks on every resume, so coming back from the system permission dialog or from
        // another screen runs the permission check and the server request again.
        checkAndRefresh();
    }

//region Private Methods

    /**
     * checks permissions
     */
    private void checkAndRefresh() {
        // Search-only users skip the wizard entirely; the status is set to LoggedIn and the
        // activity finishes so Back does not return here.
        if (mUserInfoUtil.getIsSearchOnly()) {
            Intent intent = new Intent(mContext, DashboardActivity.class);
            startActivity(intent);
            SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.LoggedIn);
            finish();
        } else {
            // Storage permission is the only one checked; without it no server request is made and
            // the permission-denied view is shown.
            if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
                requestUserInfoFromServer();
            } else {
                handlePermissionDenied();
            }
        }
    }

    /**
     * request userInfo from Server, then refreshUI()
     */
    private void requestUserInfoFromServer() {
        mPermissionDeniedView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        // The reply is handled only through the listener below, which either picks a wizard step
        // or shows the error view.
        AppUtil.sGetUserInfo(InitialWizardActivity.this, null, null, null, null, new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                // refreshUI runs before the loading view is hidden, so the chosen fragment is
                // committed under the overlay and no empty container shows in between.
                refreshUI();
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                // Server error code 2015 is handled exactly like a success, so the wizard goes on
                // to refreshUI; any other failure shows the error view.
                if (response.getServerErrorCode() == 2015) {
                    onSuccessResponse(response);
                } else {
                    handleErrorView();
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        }, false, true, false, false, null);
    }

    /**
     * counts the active machines, then shows the fitting wizard step
     */
    private void refreshUI() {
        // The toolbar progress bar may not be in the layout, hence the null check before hiding
        // it.
        mToolBarProgress = findViewById(R.id.toolbar_progress_bar);
        if (mToolBarProgress != null) {
            mToolBarProgress.setVisibility(View.GONE);
        }
        mUserMachineList = DataStorage.readMachineList(mContext);
        // Reset before counting so repeated refreshes do not add up; for example, three stored
        // machines of which two are Active give 2.
        mMachinesCount = 0;
        for (MachineRB machine : mUserMachineList.values()) {
            if (machine.getStatus() == Enumeration.MachineStatus.Active) {
                mMachinesCount += 1;
            }
        }
        // A device already activated for backup goes straight to data selection, with no device
        // matching or plan checks.
        if (SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)) {//if current device is already activated
            replaceFragment(new DataSelectionsFragment());
        } else {
            handleDeviceResumeOrActivate();
        }
    }

    /**
     * replaces the container with the given fragment
     *
     * @param fragment BaseFragment
     */
    public void replaceFragment(BaseFragment fragment) {
        // Toolbar children are cleared on every step change; only the data selection step builds a
        // new toolbar, and every other step hides it.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.removeAllViews();
        }

        // Stored so that onBackPressed can tell which step is on screen.
        currentFragmentTag = fragment.getClass().toString();
        if (fragment instanceof DataSelectionsFragment) {
            addToolbar(R.id.toolbar, getString(R.string.title_data_selections_initial_wizard), false);
            // Looked up again after addToolbar and made visible, because the earlier branch of a
            // previous step may have hidden it.
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
        } else {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The step already in the container is replaced; the first step is added.
        if (getSupportFragmentManager().findFragmentById(R.id.initial_wizard_container) != null) {
            transaction.replace(R.id.initial_wizard_container, fragment);
        } else {
            transaction.add(R.id.initial_wizard_container, fragment);
        }
        // No commit once the activity is finishing or destroyed; commitAllowingStateLoss lets a
        // late server reply commit even after the state was saved, without throwing, at the cost
        // of that change possibly not being restored.
        if (!isFinishing() && !isDestroyed()) {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Compares every machine in list with the Current machine.
     * if it finds similarity, sets all its details to MachineInfoUtils
     *
     * @param userMachineList LinkedHashMap<String, MachineRB>
     * @return boolean
     */
    private boolean deviceAlreadyExists(LinkedHashMap<String, MachineRB> userMachineList) {
        //region IsCurrentDeviceActivated
        boolean deviceExists = false;
        // Shortcut: an activated device whose database was already downloaded counts as existing
        // without scanning the list, and mCurrentMachineObject is not set; the caller uses that
        // object only when the database was not downloaded, which this path rules out.
        if (SharedPrefUtil.isCurrentDeviceBackupActivated(mContext) && SharedPrefUtil.wasNewDeviceDBDownloaded(mContext)) {
            deviceExists = true;
        } else {
            // The key generated for this phone is compared with each stored machine's identifier.
            String strMachineKey = AppUtil.generateMachineKey(mContext);
            MachineInfoUtil machineInfoUtil = new MachineInfoUtil(mContext);
            boolean bplanAccountStatus;
            for (MachineRB currentMachine : userMachineList.values()) {
                // A machine qualifies only if the account status is not MACHINE_DELETED and the
                // machine itself is neither Deleted nor Archive; a matching key alone is not
                // enough.
                bplanAccountStatus = mAccountInfoUtil.getAccountStatus() != AccountStatus.MACHINE_DELETED && (currentMachine.getStatus() != Enumeration.MachineStatus.Deleted && currentMachine.getStatus() != Enumeration.MachineStatus.Archive);
                // The first qualifying match wins and the loop breaks, so later machines with the
                // same identifier are ignored.
                if (strMachineKey.equals(currentMachine.getMachineIdentifier()) && bplanAccountStatus) {
                    deviceExists = true;
                    //region Set MachineInfo
                    machineInfoUtil.setMchBuildNo("3.0.9.8.10");
                    machineInfoUtil.setMchID(String.valueOf(currentMachine.getmMachineID()));
                    machineInfoUtil.setMchGUID(currentMachine.getMachineGUID());
                    machineInfoUtil.setMchSystemAccount(currentMachine.getmSystemAccount());
                    machineInfoUtil.setMchComputerName(currentMachine.getmComputerName());
                    machineInfoUtil.setMchNickName(currentMachine.getMachineNickName());
                    machineInfoUtil.setMchCapacity(currentMachine.getCapacity());
                    machineInfoUtil.setMchColdCapacity(currentMachine.getColdCapacity());
                    machineInfoUtil.setMchUsedSpace(currentMachine.getUsedSpace());
                    machineInfoUtil.setMchColdUsedSpace(currentMachine.getColdUsedSpace());
                    machineInfoUtil.setMchStatus(currentMachine.getStatus());
                    machineInfoUtil.setMchType(currentMachine.getType());
                    machineInfoUtil.setMchSubType(currentMachine.getSubType());
                    machineInfoUtil.setMchEncryptionPass(currentMachine.getEncryptionPass());
                    machineInfoUtil.setMchFlags(currentMachine.getFlags());
                    machineInfoUtil.setMchComputerType(currentMachine.getComputerType());
                    machineInfoUtil.setMchLastActivityDate(currentMachine.getlastActivityDate());
                    machineInfoUtil.setMchCreateDate(currentMachine.getCreateDate());
                    machineInfoUtil.setDBFilePath(currentMachine.getMachineDBFilePath());

                    // Kept for the resume restore in handleDeviceResumeOrActivate, with its server
                    // path taken from the machine's database file path.
                    this.mCurrentMachineObject = currentMachine;
                    this.mCurrentMachineObject.setServerPath(currentMachine.getMachineDBFilePath());
                    //endregion
                    break;
                }
            }
        }

        return deviceExists;
        //endregion
    }

    /**
     * Checks if we should Ask the user to replace, activate or resume current device.
     */
    private void handleDeviceResumeOrActivate() {
        // Sets a flag so the dashboard checks permissions too, whichever branch below is taken.
        SharedPrefUtil.setCheckPermissionOnDashboard(mContext, true);
        if (deviceAlreadyExists(mUserMachineList)) {
            // The device matches a stored machine, but its database is not on this phone yet, so a
            // restore of just that file is started before the resume step is shown.
            if (!SharedPrefUtil.wasNewDeviceDBDownloaded(mContext)) {
                // the device's database is not on this phone yet, so restore it from the server
                G9RestoreObject machineForResume = this.mCurrentMachineObject;
                // This is the same MachineRB object held in mUserMachineList, so the fields set
                // here also change the entry in that map.
                machineForResume.setSystemFile(true);
                machineForResume.setLocalPath(DataStorage.getDBPath(mContext));
                machineForResume.setDownloadLink(mCurrentMachineObject.getMachineDBFilePath());
                machineForResume.setObjectName(DataStorage.getDBName(mContext));
                machineForResume.setIsSelected(true);
                // The size is set to 0 rather than a known file size.
                machineForResume.setObjectSize(0L);
                // The local database connection is closed before a restore whose local path is the
                // app's own database path is started.
                DataStorage.closeDBConnection(mContext);
                // A fresh list, so the restore gets exactly one object: the machine database.
                mRestoreList = new ArrayList<>();
                mRestoreList.add(machineForResume);
                RestoreService.doNotShowNotifications();
                RestoreUtility.startRestore(mContext, mRestoreList, false, mMachineInfo.getMchGUID(), false, false);

            }
            // The resume step is shown both when a restore was just started and when the database
            // was already downloaded.
            replaceFragment(new ResumingBackupFragment());
        } else if (mMachinesCount > 0) {
            replaceFragment(new ReplaceOrAddDeviceFragment());
        } else if (mPlanInfoUtil.getPlanAllowedMobiles() == -1 || (mPlanInfoUtil.getPlanAllowedMobiles() >= mAccountInfoUtil.getUsedMobilesCount() && mPlanInfoUtil.getPlanAllowedMobiles() > 0)) {
            replaceFragment(new ActivateDeviceBackupFragment());
        } else {
            // Otherwise the wizard is skipped and the user lands on the dashboard.
            handleWizardSkipBtn();
        }
    }
    // endregion

//region Click Handling

    /**
     * Handles error view
     */
    private void handleErrorView() {
        // The error view is reused, so texts, colours and click listeners are set again every time
        // it is shown.
        TextView tvNet = mErrorView.findViewById(R.id.tv_general_ErrMessage);
        final MaterialButton btnRetry = mErrorView.findViewById(R.id.btn_general_Err_retry);
        final Button btnSignOut = mErrorView.findViewById(R.id.btn_signout);
        // Sign-out is hidden by default and turned on only in the expired-account branch below.
        btnSignOut.setVisibility(View.GONE);
        btnRetry.setText(getString(R.string.general_retry));

        mErrorView.setBackgroundColor(getResources().getColor(R.color.login_bg_background));
        tvNet.setTextColor(getResources().getColor(R.color.raisin_black));

        // Cases are checked in order: no internet first, then an expired account, then a general
        // error; only the expired case swaps the retry action for upgrade.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            tvNet.setText(mContext.getString(R.string.connection_NoInternetConnection));
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reruns the full permission check and server request, not only the
                    // request.
                    checkAndRefresh();
                }
            });
        } else if (mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED) {
            tvNet.setText(mContext.getString(R.string.account_expired_discover_page));
            btnRetry.setText(getString(R.string.general_upgrade_now));
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.handleAccountExpiredUpgradeCases(InitialWizardActivity.this, mG9Log);
                }
            });
            btnSignOut.setVisibility(View.VISIBLE);
            btnSignOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(getString(R.string.signout), getString(R.string.are_you_sure_signout_no_backup), getString(R.string.signout), getString(R.string.general_Cancel), new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialogFragment) {
                            super.onPositiveClickListener(dialogFragment);
                            dialogFragment.dismiss();
                            // The dialog is dismissed before sign-out starts its own progress
                            // dialog.
                            handleSignout();
                        }

                        @Override
                        public void onNegativeClickListener(DialogFragment dialogFragment) {
                            super.onNegativeClickListener(dialogFragment);
                            dialogFragment.dismiss();
                        }
                    });
                }
            });
        } else {
            tvNet.setText(mContext.getString(R.string.general_GeneralError_msg));
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndRefresh();
                }
            });
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the user as logged in and opens the dashboard only if it is not already running, so no
     * second instance is stacked; this activity always finishes.
     */
    private void handleWizardSkipBtn() {
        SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.LoggedIn);
        if (!DashboardActivity.isActivityRunning) {
            Intent intent = new Intent(mContext, DashboardActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Handles permission denied view
     */
    public void handlePermissionDenied() {

        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mPermissionDeniedView.setBackgroundColor(getResources().getColor(R.color.login_bg_background));
        TextView tvPermission = mPermissionDeniedView.findViewById(R.id.tv_general_PermissionDenied);
        final Button btnGrant = mPermissionDeniedView.findViewById(R.id.btn_general_Permission_grant);
        Button btnSkip = mPermissionDeniedView.findViewById(R.id.btn_skip_permissions);
        btnSkip.setBackgroundColor(getResources().getColor(R.color.Transparent));
        // The skip button is hidden here; its listener below only takes effect if the button is
        // made visible.
        btnSkip.setVisibility(View.GONE);

        tvPermission.setTextColor(getResources().getColor(R.color.white));
        btnGrant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag lets handlePermissionDenied ask the system again if the
                // permission is still missing after the recheck.
                weRequestedPermissionsOnce = false;
                checkAndRefresh();
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleWizardSkipBtn();

            }
        });

        mPermissionDeniedView.setVisibility(View.VISIBLE);

        /**
         * We request permissions only if we did not ask before, so the user is not asked again
         * on every resume until he taps the grant button.
         */
        if (!weRequestedPermissionsOnce) {
            // Set before asking, so later resumes with the permission still denied show this view
            // without asking again.
            weRequestedPermissionsOnce = true;
            refreshOnResume = true;

            // The granted callback is empty: the wizard continues because onResume runs again
            // after the system dialog closes and calls checkAndRefresh.
            mPermissionUtil.grantPermission(this, false, new PermissionUtil.onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied() {
                    showToast(getString(R.string.permissions_not_granted_toast_msg));
                }

            }, PermissionUtil.GPermissions.STORAGE_PERMISSION);
        }
    }

    /**
     * Handles signout
     */
    private void handleSignout() {
        try {
            mG9Log.Log("Signout Requested");

            this.vShowProgressDialog(getString(R.string.signing_out_title), getString(R.string.signing_out_message), false);



            // Running backup and restore services are stopped before the app data they use is
            // cleared.
            if (BackupService.isServiceRunning()) {
                BackupControlUtil.stopBackupService(mContext, this.getClass());
            }

            if (RestoreService.isServiceRunning()) {
                RestoreService.StopService(mContext);
            }

            // Clears all app data for a manual logout; any exception from here on is only logged,
            // and the app is not restarted.
            AppUtil.clearAppData(mContext, mG9Log, Enumeration.ForceLogoutReason.MANUAL_LOGUT);

            this.vRemoveProgressDialog();

            mG9Log.Log("Signout Completed, Restarting App");
            // Restarts the app after its data is cleared.
            AppUtil.restartApp(mContext);

        } catch (Exception e) {
            mG9Log.Log("Signout Error: " + e.getMessage());
        }
    }


    @Override
    public void onBackPressed() {
        // Back from the replace-device step returns to the replace-or-add step instead of leaving
        // the wizard.
        if (currentFragmentTag.equals(ReplaceDeviceFragment.class.toString())) {
            replaceFragment(new ReplaceOrAddDeviceFragment());
        } else if (currentFragmentTag.equals(ReplaceOrAddDeviceFragment.class.toString())) {
            // In the replace-or-add step, Back first closes the exceeded-devices error panel and
            // shows the choice view again; only when that panel is hidden does Back leave.
            if (findViewById(R.id.exceeded_devices_error_view).getVisibility() == View.VISIBLE) {
                findViewById(R.id.exceeded_devices_error_view).setVisibility(View.GONE);
                findViewById(R.id.replace_or_add_device_view).setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    //endregion

    @Override
    public void onFinishInitialWizard(boolean showDevices, final Runnable endAction) {
        // The loading view covers the screen while the wizard closes.
        mLoadingView.setVisibility(View.VISIBLE);
        if (showDevices) {
            vRemoveProgressDialog();
            vShowProgressDialog(getString(R.string.dialog_sync_title), String.format(getString(R.string.dialog_sync_message), AppResUtil.getAppName(mContext)), false);

            // Success and failure are handled the same way: remove the dialog, run endAction on
            // the UI thread, then finish, so a failed sync never keeps the user in the wizard.
            AppUtil.sGetUserInfo(this, null, null, null, null, new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse response) {
                    vRemoveProgressDialog();
                    if (endAction != null)
                        InitialWizardActivity.this.runOnUiThread(endAction);
                    InitialWizardActivity.this.finish();
                }

                @Override
                public void onFailedResponse(ServerResponse response) {
                    vRemoveProgressDialog();
                    if (endAction != null)
                        InitialWizardActivity.this.runOnUiThread(endAction);
                    InitialWizardActivity.this.finish();
                }
            }, false, true, false, false, null);
        }
        else {
            // Without the device refresh, endAction runs and the activity finishes at once.
            if (endAction != null) {
                InitialWizardActivity.this.runOnUiThread(endAction);
            }
            finish();
        }
        // Runs in both branches right after the request is sent, without waiting for the user-info
        // reply.
        AppUtil.updatePushDeviceID(mContext, false);
    }
}
