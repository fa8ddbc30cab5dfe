/*
 * Lets the user pick one of their active backup devices for this phone to take over. Once the view
 * exists, it requests the user's info from the server, then reads the stored machine list and
 * shows only active, non-import machines in the RecyclerView. A failed request shows an error
 * panel whose button can repeat the load. A click reported by the adapter sends the replace
 * request with that machine's GUID. On success the device is flagged as activated, the machine's
 * database file is queued as a single restore item, and the wizard moves to the resuming-backup
 * screen.
 */
package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.adapters.ReplaceDeviceAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetUserInfo_API;
import com.obrono.intelli.zoolz_inteli_apis.ReplaceDevice_API;
import com.google.android.material.button.MaterialButton;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Receives row clicks from ReplaceDeviceAdapter through ReplaceDeviceAdapterListener, because it
 * passes itself to the adapter.
 */
public class ReplaceDeviceFragment extends BaseFragment implements ReplaceDeviceAdapterListener {
    @BindView(R.id.rv_replacedevice_list)
    RecyclerView mreplacedeviceRecyclerView;
    @BindView(R.id.replacedevice_fragment_loading_view)
    View replacedevice_fragment_loading_view;
    @BindView(R.id.replacedevice_empty_layout)
    View mEmptyView;
    @BindView(R.id.replace__error_view)
    View mErrorView;
    ReplaceDeviceAdapter mReplaceDevicePageAdapter;
    /**
     * Replaced as a whole from DataStorage on each successful load; the LinkedHashMap keeps the
     * stored order, which becomes the row order after filtering.
     */
    public LinkedHashMap<String, MachineRB> mMachineList = new LinkedHashMap<>();
    ReplaceDevice_API mReplaceDeviceAPI;


    LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle getFiles) {
        super.onCreate(getFiles);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // The view is inflated without attaching it, and then bound, because every annotated field
        // stays null until ButterKnife.bind runs on it.
        View view = inflater.inflate(R.layout.fragment_replcae_device, viewGroup,
                false);
        ButterKnife.bind(this, view);
        mReplaceDevicePageAdapter = new ReplaceDeviceAdapter(this, mContext);
        mLayoutManager = new LinearLayoutManager(mContext);
        mreplacedeviceRecyclerView.setLayoutManager(mLayoutManager);
        mreplacedeviceRecyclerView.setAdapter(mReplaceDevicePageAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts here and not in onCreate because refreshMachineList uses the bound
        // views, which exist only after onCreateView.
        refreshMachineList();

    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Replace Device List Screen");
    }


    @Override
    public void handleDeviceClicked(G9RestoreObject mClickedObject, final int position) {
        // The progress dialog stays up until one of the two listener callbacks removes it.
        vShowProgressDialog(getString(R.string.initializing_device_backup),
                String.format(getString(R.string.please_wait_activating), AppResUtil.getAppName(mContext)), false);
        // The cast needs the adapter to hand over MachineRB items, which is what
        // refreshMachineList gives it.
        MachineRB mMachineObject = (MachineRB) mClickedObject;
        mReplaceDeviceAPI = new ReplaceDevice_API(mContext);
        // The chosen machine's GUID goes in the request header and names the device being taken
        // over.
        mReplaceDeviceAPI.setHeaderParameters(mMachineObject.getMachineGUID());
        mReplaceDeviceAPI.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                vRemoveProgressDialog();
                // A success reply for a machine with an empty GUID is turned into a GeneralError
                // and sent through onFailedResponse, so the wizard does not move on.
                if (AppUtil.isNullOrEmpty(mMachineObject.getMachineGUID())) {
                    response.setState(ServerResponse.ResponseState.GeneralError);
                    onFailedResponse(response);
                } else {
                    try {
                        // The activated flag is set before navigation. An exception from either
                        // step is printed and swallowed, which leaves the user on this screen with
                        // the dialog already removed.
                        SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, true);

                        goToNextFragment(mClickedObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                // The base listener handling runs first and then the dialog is removed; the list
                // stays as it is, so the user can pick another row.
                super.onFailedResponse(response);
                vRemoveProgressDialog();

            }
        });
        mReplaceDeviceAPI.sendRequest();
    }

    /***********************************************************************
     * Name: refreshMachineList
     * Parameters: void
     * Return: void
     * Description: Execute the getUserInfo API to get current user's
     *              Machines and then display the active ones in a list.
     * *********************************************************************/
    private void refreshMachineList() {
        // Reset to the list state so that a retry from the error panel does not keep the error
        // showing while loading.
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mreplacedeviceRecyclerView.setVisibility(View.VISIBLE);
        GetUserInfo_API getUserInfo = new GetUserInfo_API(mContext);

        // One timestamp feeds both the encrypted password and the header, so both must come from
        // this single value.
        String sTimeStamp = AppUtil.sGetFileTime32CurrentTimeStamp();
        String EncryptedPassword = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(),
                mUserInfoUtil.getUserPassword(), sTimeStamp);

        replacedevice_fragment_loading_view.setVisibility(View.VISIBLE);

        getUserInfo.setHeaderParameters(mUserInfoUtil.getUsrEmail(), EncryptedPassword, sTimeStamp, false, mUserInfoUtil.getUsrSocialEmail(),
                mUserInfoUtil.getUsrLoginType());
        getUserInfo.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                replacedevice_fragment_loading_view.setVisibility(View.GONE);
                // The response body is not read; the rows come from whatever DataStorage holds
                // when this callback runs.
                mMachineList = DataStorage.readMachineList(mContext);
                ArrayList<MachineRB> mDataArray = new ArrayList<>();
                for (MachineRB record : mMachineList.values()) {
                    /**
                     * only active machines that are not imports can be replaced
                     * **/
                    if (record.getStatus() == Enumeration.MachineStatus.Active && record.getType() != Enumeration.MachineType.Imports)
                        mDataArray.add(record);
                }
                mReplaceDevicePageAdapter.refreshDataSet(mDataArray, true);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                replacedevice_fragment_loading_view.setVisibility(View.GONE);
                handleErrorView();
            }
        }).sendRequest();

    }

    /*****************************************************************************
     * Name: handleErrorView
     * Parameters: void
     * Return: void
     * Description: Configures the error view
     * **************************************************************************/
    private void handleErrorView() {
        // The cases are checked in order, so being offline wins over an expired account: with no
        // connection and an expired account, the no-internet message and a reload button are
        // shown.
        TextView tvErrMessage = mErrorView.findViewById(R.id.tv_general_ErrMessage);
        MaterialButton btnErrRetry = mErrorView.findViewById(R.id.btn_general_Err_retry);
        mErrorView.setBackgroundColor(getResources().getColor(R.color.login_bg_background));
        tvErrMessage.setTextColor(getResources().getColor(R.color.raisin_black));
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            tvErrMessage.setText(mContext.getString(R.string.connection_NoInternetConnection));
            btnErrRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshMachineList();
                }
            });
        } else if (this.mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED) {
            tvErrMessage.setText(mContext.getString(R.string.account_expired_discover_page));
            // Only in this case does the button lead to the upgrade flow rather than reloading the
            // list.
            btnErrRetry.setText(getString(R.string.general_upgrade_now));
            btnErrRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext is cast, so the host must be a BaseFragmentActivity.
                    AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) mContext, mG9Log);
                }
            });
        } else {
            tvErrMessage.setText(mContext.getString(R.string.general_GeneralError_msg));
            btnErrRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshMachineList();
                }
            });
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the tapped machine into a restore item for its database file. The local path and name
     * are the app's own database, the download link is the machine's database file path, and the
     * size is set to 0.
     */
    public void goToNextFragment(G9RestoreObject mMachineObject) {
        MachineRB mMachine = (MachineRB) mMachineObject;
        mMachineObject.setSystemFile(true);
        mMachineObject.setLocalPath(DataStorage.getDBPath(mContext));
        mMachineObject.setDownloadLink(mMachine.getMachineDBFilePath());
        mMachineObject.setObjectName(DataStorage.getDBName(mContext));
        mMachineObject.setIsSelected(true);
        mMachineObject.setObjectSize(0L);

        // The local database connection is closed before the restore is queued, because the
        // restore item's local path is that same database.
        DataStorage.closeDBConnection(mContext);

        ArrayList<G9RestoreObject> mQueueObject = new ArrayList<>();
        mQueueObject.add(mMachineObject);
        // Notifications are turned off before the restore starts; the boolean flags of
        // startRestore are passed as they are.
        RestoreService.doNotShowNotifications();
        RestoreUtility.startRestore(mContext, mQueueObject, false, mMachine.getMachineGUID(), false, false);

        // The wizard moves on right after the restore is started, without waiting for it to
        // finish; the host must be an InitialWizardActivity.
        ResumingBackupFragment resumingBackupFragment = new ResumingBackupFragment();
        ((InitialWizardActivity) getActivity()).replaceFragment(resumingBackupFragment);
    }


}
