/*
 * Requests the user's machine list from the server on a background thread and reports the result
 * to a listener on the Handler's thread. Each call makes a tag from the current time and tells the
 * listener that navigation and listing have started. A worker thread then builds authentication
 * headers from the stored user credentials and a fresh timestamp and sends the request. The shared
 * API object is locked for the whole configure-and-send sequence, so concurrent calls cannot
 * interleave those steps. A result is dropped when the listener's shouldHandleResponse rejects it.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.OnInternalDiscoverDataListener;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.ListDiscoverMachine_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

public class MachineDataManager {

    private ListDiscoverMachine_API listDiscoverMachine_api;
    private final Handler mhHandler;
    private Context mContext;
    private onMachineDataListener machineDataListener;
    private UserInfoUtil userInfoUtil;

    public MachineDataManager(Context context, onMachineDataListener machineDataListener) {
        mContext = context;
        this.machineDataListener = machineDataListener;
        listDiscoverMachine_api = new ListDiscoverMachine_API(mContext);
        // Bound to the constructing thread's Looper; success and failure callbacks are posted
        // there.
        mhHandler = new Handler();
        userInfoUtil = new UserInfoUtil(mContext);
    }

    public void requestDiscoverMachine(final boolean isFullRefresh, final boolean isLogin) {

        // The millisecond tag is passed to onListingStart, set on the request and returned in both
        // result callbacks, so each result can be matched to the listing that started it.
        final String requestTag = String.valueOf(System.currentTimeMillis());
        machineDataListener.onNavigationUpdate("", true);
        machineDataListener.onListingStart(isFullRefresh, requestTag);
        new Thread(new Runnable() {
            @Override
            public void run() {
              synchronized (listDiscoverMachine_api) {
                // A full refresh clears the API object's accumulated machine list before the new
                // request fills it.
                if (isFullRefresh) {
                    listDiscoverMachine_api.resetMachinesList();
                }
                // The password-derived value is computed with the same timestamp that goes into
                // the headers.
                String TimeStamp = AppUtil.sGetFileTime32CurrentTimeStamp();
                String Guid = userInfoUtil.sGetUserEncryptedPassword(userInfoUtil.getUsrEmail(), userInfoUtil.getUserPassword(), TimeStamp);
                listDiscoverMachine_api.setHeaderParameters(userInfoUtil.getUsrEmail(), Guid, TimeStamp, isLogin, userInfoUtil.getUsrSocialEmail(), userInfoUtil.getUsrLoginType());
                listDiscoverMachine_api.setTag(requestTag);
                listDiscoverMachine_api.useSyncHTTPClient();
                listDiscoverMachine_api.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(final ServerResponse response) {
                        // The machine list is copied on the worker thread before posting, so the
                        // listener gets a snapshot that later changes to the API object's list do
                        // not affect.
                        final ArrayList<G9DiscoverObject> machinesList = new ArrayList<G9DiscoverObject>(listDiscoverMachine_api.getMahcinesList());
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!machineDataListener.shouldHandleResponse(response))
                                    return;

                                // Success always passes empty new-object and remove lists and
                                // isNewData false alongside the full machine list.
                                machineDataListener.onMachineListingSuccess(
                                        machinesList,
                                        new ArrayList<G9DiscoverObject>(),
                                        new ArrayList<String>(),
                                        isFullRefresh, requestTag, false);
                            }
                        });
                    }

                    @Override
                    public void onFailedResponse(final ServerResponse errorResponse) {
                        // The base listener handles the error first; the listener's failure
                        // callback is posted afterwards.
                        super.onFailedResponse(errorResponse);
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!machineDataListener.shouldHandleResponse(errorResponse))
                                    return;

                                machineDataListener.onListingFailed(errorResponse, isFullRefresh, requestTag);
                            }
                        });
                    }
                }).sendRequest();
              }
            }
        }).start();
    }


    public interface onMachineDataListener extends OnInternalDiscoverDataListener {
        void onMachineListingSuccess(ArrayList<? extends G9DiscoverObject> objectsList,
                                     ArrayList<G9DiscoverObject> newObjectsList,
                                     ArrayList<String> removeList,
                                     boolean isFullRefresh,
                                     String requestTag,
                                     boolean isNewData);
    }
}
