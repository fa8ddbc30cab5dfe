/*
 * Shared connect flow for third-party services. Authenticate shows a progress dialog and calls the
 * subclass's authenticateService, which must end by calling onAuthenticationSuccess with its
 * tokens or onAuthenticationFailed. Both calls wait on a background thread until the activity is
 * resumed or finishing, then continue on the UI thread. Success submits the tokens to the server,
 * records the service in the stored list of connected services and starts a sync; failure removes
 * it from that list. The static helpers read and edit the same list, keyed by ServiceType name.
 */
package com.obrono.intelli.entities.ServicesSDK;

import android.content.Context;

import com.box.androidsdk.content.models.BoxSession;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.SubmitServiceAuth_API;
import com.obrono.intelli.zoolz_inteli_apis.SyncService_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

import java.util.ArrayList;

public abstract class BasesServicesUtils {

    protected final BaseFragmentActivity mActivity;
    protected ServiceType type;


    protected String serviceNameString;
    /**
     * Each constant stores the ordinal of a MachineSubType, so the pairing is by position and
     * reordering MachineSubType changes it. The constant names are also the keys stored in the
     * connected-services list, so renaming one leaves earlier stored entries unmatched.
     */
    public enum ServiceType
    {
        DropBox(Enumeration.MachineSubType.DropBox.ordinal()),
        Box(Enumeration.MachineSubType.Box.ordinal()),
        Facebook(Enumeration.MachineSubType.Facebook.ordinal()),
        Instagram(Enumeration.MachineSubType.Instagram.ordinal()),
        OneDrive(Enumeration.MachineSubType.OneDrive.ordinal()),
        GoogleDrive(Enumeration.MachineSubType.GoogleDrive.ordinal());

        int machineSubTypeOrdinal;
        ServiceType(int machineSubtypeOrdinal){this.machineSubTypeOrdinal = machineSubtypeOrdinal;}

        private int getMachineSUbtypeOrdinal(){return machineSubTypeOrdinal;}
        /**
         * Linear scan comparing ordinals. It returns null when no ServiceType is paired with the
         * given subtype, so callers must handle null.
         */
        public static ServiceType getServiceTypeFromMachineStatus(Enumeration.MachineSubType machineSubType){
            for(ServiceType type:ServiceType.values())
            {
                if(type.getMachineSUbtypeOrdinal()==machineSubType.ordinal())
                    return type;
            }
            return null;
        }
    }

    /**
     * The display name is resolved once here and reused in every dialog and toast, and as the key
     * for the last-connected date.
     */
    protected BasesServicesUtils(BaseFragmentActivity activity, ServiceType type)
    {
        mActivity = activity;
        this.type = type;
        serviceNameString = AppUtil.getServiceNameByType(activity,type);
    }

    /**
     * Shows the please-wait dialog before starting; the success and failure handlers remove it.
     */
    public void Authenticate()
    {
        mActivity.vShowProgressDialog(mActivity.getString(R.string.general_please_wait),false);
        authenticateService();
    }

    /**
     * Implementations start the provider login and must report the result through
     * onAuthenticationSuccess or onAuthenticationFailed.
     */
    protected abstract void authenticateService();

    /**
     * The tokens go to the server request as given; their count and meaning depend on the
     * subclass, for example the access and refresh token for Box.
     */
    protected void onAuthenticationSuccess(final String ... tokensObject)
    {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Polls every 100 ms until the activity is resumed, so the follow-up dialogs
                    // and toasts appear on a foreground activity; the loop also stops once the
                    // activity is finishing. Because it is a do-while, there is always at least
                    // one pause.
                    do {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (!mActivity.isActivityResumed() && !mActivity.isFinishing());

                    // A finishing activity gets no result: neither the server call nor the failure
                    // handling runs.
                    if (mActivity.isFinishing())
                        return;

                    mActivity.runOnUiThread(new Runnable() {

                        public void run() {
                            authSuccess(tokensObject);
                        }

                    });
                }
                catch (Exception e)
                {
                    // Any exception before the UI post falls back to the failure path.
                    onAuthenticationFailed();
                }

            }
        }).start();

    }

    /**
     * Runs on the UI thread. The service is marked connected locally only after the server accepts
     * the type and tokens.
     */
    private void authSuccess(String ... tokensObject)
    {
                SubmitServiceAuth_API submitServiceAuth_api = new SubmitServiceAuth_API(mActivity);
                submitServiceAuth_api.setHeaderParameters(type, tokensObject);
                submitServiceAuth_api.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(final ServerResponse response) {
                        mActivity.vRemoveProgressDialog();

                        // The contains check keeps the list free of duplicates when the same
                        // service is reconnected.
                        ArrayList<String>connectedServices =SharedPrefUtil.getConnectedServicesList(mActivity);
                        if(!connectedServices.contains(type.name())) {
                            connectedServices.add(type.name());
                        }


                        SharedPrefUtil.setConnectedServicesList(mActivity, connectedServices);

                        AccountInfoUtil accountInfoHelper = new AccountInfoUtil(mActivity);

                        // With no storage left, whether by account status or by user quota, the
                        // user is offered an upgrade and no sync is started.
                        if(accountInfoHelper.getAccountStatus()== AccountStatus.STORAGE_FULL || (new UserInfoUtil(mActivity).getUserStatus() == UserInfoUtil.UserStatus.UserQuotaExceeded))
                        {
                            mActivity.ShowDialog(mActivity.getString(R.string.nowNoStorage), String.format(mActivity.getString(R.string.service_storage_full_upgrade),serviceNameString), mActivity.getString(R.string.general_upgrade_now), mActivity.getString(R.string.general_Cancel), new onDialogListener(){
                                @Override
                                public void onPositiveClickListener(DialogFragment fragment) {
                                    super.onPositiveClickListener(fragment);
                                    AppUtil.handleAccountExpiredUpgradeCases(mActivity, G9Log.getInstance(mActivity, getClass()));
                                }

                                @Override
                                public void onNegativeClickListener(DialogFragment fragment) {
                                    super.onNegativeClickListener(fragment);
                                    fragment.dismiss();
                                }
                            });
                        }
                        else {
                            mActivity.ShowDialog(serviceNameString + " " + mActivity.getString(R.string.general_connected), String.format(mActivity.getString(R.string.services_please_wait_for),serviceNameString), mActivity.getString(R.string.general_OK));

                            // Stores the connection time under the display name, then requests a
                            // sync. values()[ordinal] reverses the ordinal pairing kept in
                            // ServiceType.
                            SharedPrefUtil.setLastServiceConnectedDate(mActivity, System.currentTimeMillis(), serviceNameString);
                            new SyncService_API(mActivity).setHeaderParameters(Enumeration.MachineSubType.values()[type.machineSubTypeOrdinal]).sendRequest();
                         }

                        // Runs for both outcomes above, so the dashboard is told of the service
                        // even when storage is full.
                        if(mActivity instanceof  DashboardActivity)
                            ((DashboardActivity)mActivity).serviceAdded(type);
                    }

                    @Override
                    public void onFailedResponse(ServerResponse response) {
                        mActivity.vRemoveProgressDialog();
                        mActivity.showToast(mActivity.getString(R.string.service_connect_failed) + " " + serviceNameString);
                        // Only for Box, the local SDK session is logged out when the server
                        // rejects the tokens.
                        if(type== ServiceType.Box)
                            new BoxSession(mActivity).logout();
                        super.onFailedResponse(response);
                    }
                }).sendRequest();
    }

    /**
     * Uses the same wait-for-resume pattern as onAuthenticationSuccess, but without the exception
     * fallback. It can be called from any thread because the UI work is posted.
     */
    protected  void onAuthenticationFailed()
    {

        new Thread(new Runnable() {
            @Override
            public void run() {


                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!mActivity.isActivityResumed() && !mActivity.isFinishing());

                if (mActivity.isFinishing())
                    return;

                mActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        authFailed();
                    }

                });
            }
        }).start();


    }

    /**
     * Removes the service from the connected list even if it was connected before this attempt, so
     * a failed reconnect leaves it marked disconnected.
     */
    private void authFailed() {

        mActivity.vRemoveProgressDialog();

            ArrayList<String>connectedServices =SharedPrefUtil.getConnectedServicesList(mActivity);
            if(connectedServices.contains(type.name())) {
                connectedServices.remove(type.name());
            }
            SharedPrefUtil.setConnectedServicesList(mActivity, connectedServices);

        mActivity.showToast(mActivity.getString(R.string.service_connect_failed) + " " + serviceNameString);
     }

    /**
     * Stops at the first connected service; an empty list gives false.
     */
    public static boolean isAnyServiceConnected(Context context, ArrayList<ServiceType> servicesToTest) {
        for(int i=0; i<servicesToTest.size(); i++) {
            boolean isConnected = isServiceConnected(context, servicesToTest.get(i));
            if(isConnected)
                return true;
        }
        return false;
    }

    /**
     * Connected status means only that the enum name is in the stored list; nothing is checked
     * with the provider.
     */
    public static boolean isServiceConnected(Context context, ServiceType type)
    {
        // list names of connected services to current account
        ArrayList<String> connectedServicesNames = SharedPrefUtil.getConnectedServicesList(context);
        if(!connectedServicesNames.contains(type.name()))
            return false;
        else
            return true;
    }

    /**
     * Removing a name that is absent changes nothing, but the list is written back either way.
     */
    public static void setServiceDisconnected(Context context, BasesServicesUtils.ServiceType type) {
        ArrayList<String>connectedServices =SharedPrefUtil.getConnectedServicesList(context);
        if(connectedServices.contains(type.name())) {
            connectedServices.remove(type.name());
        }

        SharedPrefUtil.setConnectedServicesList(context, connectedServices);
    }
}
