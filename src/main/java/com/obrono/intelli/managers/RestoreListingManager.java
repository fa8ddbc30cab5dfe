package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrono.intelli.entities.RestoreListingListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.BaseZoolzAPIs;
import com.obrono.intelli.zoolz_inteli_apis.ListDiscoverMachine_API;
import com.obrono.intelli.zoolz_inteli_apis.ListFilesVersions_API;
import com.obrono.intelli.zoolz_inteli_apis.ListFiles_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

/**
 * Lists what the restore browser shows: the user's machines (ListDiscoverMachine_API, which stores
 * them through DataStorage.writeMachineList), the files and folders of one folder of the selected
 * machine (ListFiles_API, all pages) and the versions of one file (ListFilesVersions_API).
 * Requests run on a worker thread; the answer reaches the listener on the main thread, only for
 * the latest request. The listed objects are kept in getLastRequestedFileList, which is what the
 * listener reads.
 */
public class RestoreListingManager {

    public enum RestoreListType {MACHINES, FILES, VERSIONS}

    private static final int FILES_PAGE_SIZE = 1000;
    private static final int VERSIONS_LIMIT = 100;

    private static ArrayList<G9RestoreObject> sLastRequestedFileList = new ArrayList<>();

    private final Context mContext;
    private final RestoreListingListener mListener;
    private final Handler mMainHandler;
    private final G9Log mG9Log;
    private String mCurrentMachineGUID = "";
    /**
     * Incremented by every request; an answer is delivered only if no newer request was made.
     */
    private int mRequestNumber = 0;

    public RestoreListingManager(Context context, RestoreListingListener listener) {
        mContext = context;
        mListener = listener;
        mMainHandler = new Handler(Looper.getMainLooper());
        mG9Log = G9Log.getInstance(context, getClass());
    }

    public static ArrayList<G9RestoreObject> getLastRequestedFileList() {
        return sLastRequestedFileList;
    }

    public void setCurrentMachineGUID(String machineGUID) {
        mCurrentMachineGUID = machineGUID == null ? "" : machineGUID;
    }

    public String getSelectedMachineGUID() {
        return mCurrentMachineGUID;
    }

    /**
     * The user's machines, except deleted ones, with their nicknames as display names. Choosing
     * the machine list also clears the selected machine.
     */
    public void listMachines() {
        final int request = ++mRequestNumber;
        mCurrentMachineGUID = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfoUtil userInfo = new UserInfoUtil(mContext);
                String timeStamp = AppUtil.sGetFileTime32CurrentTimeStamp();
                String password = userInfo.sGetUserEncryptedPassword(userInfo.getUsrEmail(), userInfo.getUserPassword(), timeStamp);
                ListDiscoverMachine_API api = new ListDiscoverMachine_API(mContext);
                api.setHeaderParameters(userInfo.getUsrEmail(), password, timeStamp, false, userInfo.getUsrSocialEmail(),
                        userInfo.getUsrLoginType());
                ServerResponse response = send(api);
                if (response.getState() != ServerResponse.ResponseState.Success) {
                    deliverFailure(request, response, RestoreListType.MACHINES);
                    return;
                }
                ArrayList<G9RestoreObject> machines = new ArrayList<>();
                for (MachineRB machine : DataStorage.readMachineList(mContext).values()) {
                    if (machine.getStatus() == Enumeration.MachineStatus.Deleted || machine.getStatus() == Enumeration.MachineStatus.PendingDelete)
                        continue;
                    if (AppUtil.isNullOrEmpty(machine.getDisplayName()))
                        machine.setDisplayName(machine.getMachineNickName());
                    machines.add(machine);
                }
                deliverSuccess(request, null, machines, RestoreListType.MACHINES, machines.size(), 0);
            }
        }).start();
    }

    /**
     * Every file and folder directly under current on the selected machine (a machine object, with
     * its server path "", lists the machine's root). The folder is addressed by its path, so the
     * previous level is not needed for the request.
     */
    public void listFilesForObject(G9RestoreObject previous, final G9RestoreObject current) {
        final int request = ++mRequestNumber;
        final String machineGUID = mCurrentMachineGUID;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<G9RestoreObject> files = new ArrayList<>();
                int filesCount = 0;
                int foldersCount = 0;
                int index = 0;
                while (true) {
                    ListFiles_API api = new ListFiles_API(mContext);
                    api.setHeaderParameters(machineGUID, index, FILES_PAGE_SIZE, current.getServerPath(), current.getServerPath(),
                            current.isColdStorage(), false);
                    ServerResponse response = send(api);
                    if (response.getState() != ServerResponse.ResponseState.Success) {
                        deliverFailure(request, response, RestoreListType.FILES);
                        return;
                    }
                    files.addAll(api.getFileList());
                    filesCount += api.filesCount;
                    foldersCount += api.foldersCount;
                    if (!api.isLoadMore() || api.getFileList().isEmpty() || request != mRequestNumber)
                        break;
                    index += FILES_PAGE_SIZE;
                }
                deliverSuccess(request, current, files, RestoreListType.FILES, filesCount, foldersCount);
            }
        }).start();
    }

    /**
     * The stored versions of one file, found by its server key (the listing's "Key").
     */
    public void listVersions(final G9RestoreObject object) {
        final int request = ++mRequestNumber;
        final String machineGUID = mCurrentMachineGUID;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ListFilesVersions_API api = new ListFilesVersions_API(mContext);
                api.setHeaderParameters(machineGUID, 0, VERSIONS_LIMIT, object.getFileIDOnServer(), object.isColdStorage());
                ServerResponse response = send(api);
                if (response.getState() != ServerResponse.ResponseState.Success) {
                    deliverFailure(request, response, RestoreListType.VERSIONS);
                    return;
                }
                ArrayList<G9RestoreObject> versions = new ArrayList<>(api.getFileList());
                deliverSuccess(request, object, versions, RestoreListType.VERSIONS, api.filesCount, api.foldersCount);
            }
        }).start();
    }

    /**
     * Sends the request on the calling thread and returns its response.
     */
    private ServerResponse send(BaseZoolzAPIs api) {
        final ServerResponse[] result = {new ServerResponse()};
        api.useSyncHTTPClient();
        api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                result[0] = response;
            }

            @Override
            public void onFailedResponse(ServerResponse errorResponse) {
                result[0] = errorResponse;
            }
        });
        try {
            api.sendRequest();
        } catch (Exception e) {
            mG9Log.Log("RestoreListingManager :: send :: " + AppUtil.getErrorMessage(getClass(), e));
        }
        return result[0];
    }

    private void deliverSuccess(final int request, final G9RestoreObject root, final ArrayList<G9RestoreObject> list,
                                final RestoreListType type, final int filesCount, final int foldersCount) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request != mRequestNumber || mListener == null)
                    return;
                sLastRequestedFileList = list;
                mListener.onListingSuccess(root, list, type, filesCount, foldersCount);
            }
        });
    }

    private void deliverFailure(final int request, final ServerResponse response, final RestoreListType type) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request != mRequestNumber || mListener == null)
                    return;
                mListener.onListingFailed(response, type);
            }
        });
    }
}
