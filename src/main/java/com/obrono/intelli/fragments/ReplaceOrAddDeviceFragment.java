/*
 * Offers three choices in the setup wizard: activate this phone as a new backup device, replace an
 * existing one, or skip backup activation. Adding first compares the plan's mobile allowance with
 * the used count. At or over the limit it swaps to an error panel with an upgrade button and,
 * depending on build flavor, a second skip button. Under the limit it calls the activation API
 * and, once a machine GUID is stored, moves on to data selection. Replace opens
 * ReplaceDeviceFragment, and skip asks the host wizard to finish and then opens the dashboard.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.InitialWizardListener;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.ActivateDevice_API;
import com.google.android.material.button.MaterialButton;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

public class ReplaceOrAddDeviceFragment extends BaseFragment {
    @BindView(R.id.aor_btn_skip_backup_activation)
    com.rey.material.widget.Button aor_btn_skip_backup_activation;
    @BindView(R.id.aor_btn_skip_backup_activation_no_licenses)
    com.rey.material.widget.Button aor_btn_skip_backup_activation_no_licenses;
    @BindView(R.id.aor_btn_upgrade_account)
    MaterialButton aor_btn_upgrade_account;
    /**
     * butterknife view binder follwoing
     * ***/

    @BindView(R.id.aor_btn_add_new_device)
    MaterialButton aor_btn_add_new_device;
    @BindView(R.id.aor_btn_replace_device)
    MaterialButton aor_btn_replace_device;
    @BindView(R.id.replace_or_add_device_view)
    View mReplaceDeviceView;
    @BindView(R.id.exceeded_devices_error_view)
    View mExceededDevicesErrorView;
    MachineInfoUtil mMachineInfo;
    /**
     * Set only in onAttach when the host implements InitialWizardListener; while it is null, the
     * skip buttons do nothing.
     */
    InitialWizardListener mWizardListener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() instanceof InitialWizardListener) {
            mWizardListener = (InitialWizardListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle getFiles) {
        super.onCreate(getFiles);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_or_replace_device, viewGroup, false);
        // This text is set through findViewById before binding, with the app name filling the
        // placeholder in the format string.
        TextView myView = view.findViewById(R.id.tv_activate_backup_desc);
        myView.setText(String.format(getString(R.string.add_new_device_desc_text), AppResUtil.getAppName(mContext)));
        ButterKnife.bind(this, view);
        // Read in the activation success callback to check that a machine GUID was stored.
        mMachineInfo = new MachineInfoUtil(mContext);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The choice panel starts visible and the error panel hidden; only handleAddNewDevice
        // swaps them, and nothing in this class swaps them back.
        mExceededDevicesErrorView.setVisibility(View.GONE);
        mReplaceDeviceView.setVisibility(View.VISIBLE);
        aor_btn_add_new_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAddNewDevice();
            }
        });
        aor_btn_replace_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleReplaceDevice();
            }
        });
        aor_btn_skip_backup_activation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSkipBtnClick();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Replace OR Add Device Screen");
    }

    /****************************************************************************
     *Name: handleSkipBtnClick
     *Parameters: none
     *Return: void
     *Description: handles the skip button clicks
     *************************************************************************/
    private void handleSkipBtnClick() {

        // The finish action is handed to the wizard, which decides when to run it.
        if (mWizardListener != null) {

            Runnable mFinishAction = new Runnable() {
                @Override
                public void run() {
                    vRemoveProgressDialog();
                    SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.LoggedIn);
                    SharedPrefUtil.setCheckPermissionOnDashboard(mContext, false);
                    // The static running flag keeps a second dashboard from being started when one
                    // already exists.
                    if (!DashboardActivity.isActivityRunning) {
                        startActivity(new Intent(mContext, DashboardActivity.class));
                    }

                }
            };
            mWizardListener.onFinishInitialWizard(true, mFinishAction);
        }
    }

    /****************************************************************************
     *Name: handleAddNewDevice
     *Parameters: none
     *Return: void
     *Description: handles the add new device btn clicks
     *************************************************************************/
    private void handleAddNewDevice() {
        // A plan allowance of -1 skips the check, so any count is accepted. Example: allowance 3
        // and 3 used shows the error panel; allowance 3 and 2 used, or -1 and 10 used, calls
        // requestActivation.
        if (mPlanInfoUtil.getPlanAllowedMobiles() != -1 && mPlanInfoUtil.getPlanAllowedMobiles() <= mAccountInfoUtil.getUsedMobilesCount()) {
            mExceededDevicesErrorView.setVisibility(View.VISIBLE);
            mReplaceDeviceView.setVisibility(View.GONE);
            aor_btn_upgrade_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.handleExceededMobileDevicesUpgrade((BaseFragmentActivity) getActivity(), mG9Log);
                }
            });
            // When any of the three flavor checks returns true, the error panel has no skip
            // button, and the user can only upgrade.
            if (AppUtil.isCosmicFlavor() || AppUtil.isAOSCosmicFlavor() || AppUtil.isAOSCosmicFlavorTest()) {
                aor_btn_skip_backup_activation_no_licenses.setVisibility(View.GONE);
            } else {
                aor_btn_skip_backup_activation_no_licenses.setVisibility(View.VISIBLE);
                aor_btn_skip_backup_activation_no_licenses.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleSkipBtnClick();
                    }
                });
            }

        } else {
            requestActivation();
        }

    }

    /****************************************************************************
     *Name: handleReplaceDevice
     *Parameters: none
     *Return: void
     *Description: handles the replace device btn clicks
     *************************************************************************/
    private void handleReplaceDevice() {
        ((InitialWizardActivity) getActivity()).replaceFragment(new ReplaceDeviceFragment());
    }

    /****************************************************************************
     *Name: requestActivation
     *Parameters: none
     *Return: void
     *Description: calls the activate mobile api, and then call goToNextFragment in
     * onSuccessResponse
     *************************************************************************/

    private void requestActivation() {
        vShowProgressDialog(getString(R.string.initializing_device_backup),
                String.format(getString(R.string.please_wait_activating), AppResUtil.getAppName(mContext)), false);
        ActivateDevice_API activateMobileAPI = new ActivateDevice_API(mContext);
        // Called with no arguments, unlike the replace request, which takes a machine GUID.
        activateMobileAPI.setHeaderParameters();
        activateMobileAPI.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                vRemoveProgressDialog();

                // The GUID is read from local machine info after the server replies; if it is
                // empty, the reply is treated as a GeneralError and only the dialog is removed.
                if (AppUtil.isNullOrEmpty(mMachineInfo.getMchGUID())) {
                    response.setState(ServerResponse.ResponseState.GeneralError);
                    onFailedResponse(response);
                } else {
                    try {
                        SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, true);
                        // An exception from setting the flag or navigating is printed and
                        // swallowed, leaving the user on this screen.
                        goToNextFragment();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                vRemoveProgressDialog();
            }
        }).sendRequest();
    }

    /****************************************************************************
     *Name: goToNextFragment
     *Parameters: none
     *Return: void
     *Description: navigation: jumps to the next fragment
     *************************************************************************/
    public void goToNextFragment() {
        // The host must be an InitialWizardActivity for this cast to work.
        DataSelectionsFragment dataSelectionsFragment = new DataSelectionsFragment();
        ((InitialWizardActivity) getActivity()).replaceFragment(dataSelectionsFragment);
    }


}
