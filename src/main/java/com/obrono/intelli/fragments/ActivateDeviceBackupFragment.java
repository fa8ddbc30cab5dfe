/*
 * Wizard step that offers to activate backup for the current device or to skip it. onAttach keeps
 * the host as an InitialWizardListener when it implements that interface, and onViewCreated wires
 * the two buttons. Activating sends ActivateDevice_API. On success with a known machine GUID, it
 * marks the device as backup-activated and replaces this step with DataSelectionsFragment through
 * the host InitialWizardActivity. Skipping hands the wizard a finish action that marks the user as
 * logged in and opens the dashboard.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.ActivateDevice_API;
import com.google.android.material.button.MaterialButton;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.widget.Button;

public class ActivateDeviceBackupFragment extends BaseFragment {

    /**
     * Stays null when the host activity does not implement InitialWizardListener, and
     * handleSkipBtnClick calls it directly, so the host must implement it.
     */
    InitialWizardListener mWizardListener = null;

    @BindView(R.id.tv_activate_backup_hint)
    TextView tv_activate_backup_hint;

    @BindView(R.id.btn_start_backup_activation)
    MaterialButton btn_start_backup_activation;

    @BindView(R.id.btn_skip_backup_activation)
    Button btn_skip_backup_activation;

    MachineInfoUtil mMachineInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getActivity() instanceof InitialWizardListener) {
            mWizardListener = (InitialWizardListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activate_device_backup, container, false);

        ((TextView) rootView.findViewById(R.id.tv_activate_backup_desc))
                .setText(String.format(getString(R.string.activate_backup_description), AppResUtil.getAppName(mContext)));

        // The description view is not a bound field, so it is looked up directly above; the bound
        // fields below are usable only after this call.
        ButterKnife.bind(this, rootView);

        // The hint string is parsed as HTML so its markup renders as styled text.
        tv_activate_backup_hint.setText(Html.fromHtml(mContext.getString(R.string.activate_backup_hint)));

        // Read later in onSuccessResponse to check the machine GUID.
        mMachineInfo = new MachineInfoUtil(mContext);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btn_start_backup_activation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDeviceActivation();
            }
        });

        btn_skip_backup_activation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSkipBtnClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Activate Device Screen");
    }

    //region Safe Skip

    private void handleSkipBtnClick() {

        // Clears the flag for checking permissions on the dashboard before the wizard finishes.
        SharedPrefUtil.setCheckPermissionOnDashboard(mContext, false);

        // Runs when the wizard invokes it: removes the progress dialog, records the LoggedIn
        // status, and starts DashboardActivity only when it is not already running, so a second
        // dashboard is not launched.
        Runnable finishAction = new Runnable() {
            @Override
            public void run() {
                vRemoveProgressDialog();
                SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.LoggedIn);
                if (!DashboardActivity.isActivityRunning)
                    startActivity(new Intent(mContext, DashboardActivity.class));
            }
        };
        mWizardListener.onFinishInitialWizard(true, finishAction);
    }

    //endregion

    //region DeviceActivation

    private void handleDeviceActivation() {
        requestActivation();
    }


    private void requestActivation() {
        vShowProgressDialog(getString(R.string.initializing_device_backup),
                String.format(getString(R.string.please_wait_activating), AppResUtil.getAppName(mContext)), false);

        ActivateDevice_API apiReq = new ActivateDevice_API(mContext);
        // Headers are set before sendRequest, and the result arrives only through the listener set
        // next.
        apiReq.setHeaderParameters();
        apiReq.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                vRemoveProgressDialog();

                // A null or empty machine GUID turns the success into a GeneralError and routes it
                // to onFailedResponse. That method only removes the progress dialog, so the wizard
                // stays on this step.
                if (AppUtil.isNullOrEmpty(mMachineInfo.getMchGUID())) {
                    response.setState(ServerResponse.ResponseState.GeneralError);
                    onFailedResponse(response);
                    return;
                }

                // Exceptions while saving the flag or switching fragments are printed and not
                // passed on.
                try {
                    SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, true);
                    goToNextFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                vRemoveProgressDialog();
            }
        }).sendRequest();
    }


    /**
     * Requires the host to be an InitialWizardActivity because of the cast.
     */
    public void goToNextFragment() {
        DataSelectionsFragment fragment = new DataSelectionsFragment();
        ((InitialWizardActivity) getActivity()).replaceFragment(fragment);
    }
    //endregion

}
