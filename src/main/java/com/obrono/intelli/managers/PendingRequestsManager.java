/*
 * Replays requests stored in DataStorage by reading them on a new worker thread and sending each
 * through a synchronous API call chosen by its type. Each request is handed to
 * deleteSinglePendingRequest before its handler runs, and one request that throws does not stop
 * the rest. An optional listener hears onProcessStarted on the caller's thread and
 * onProcessFinished from the worker thread.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.obrono.intelli.entities.PendingRequestListener;
import com.obrono.intelli.entities.PendingRequestObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.zoolz_inteli_apis.BonusSpace_Api;
import com.obrono.intelli.zoolz_inteli_apis.DeleteFiles_API;
import com.obrono.intelli.zoolz_inteli_apis.UpdateFavorite_API;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingRequestsManager {
    Context mContext;
    DataStorage mDataStorage;

    public PendingRequestsManager(Context mContext) {
        this.mContext = mContext;
        this.mDataStorage = new DataStorage(this.mContext);
    }

    public void handlePendingRequests() {
        this.handlePendingRequests(null);
    }

    /**
     * If reading the stored list fails, the outer catch logs it and onProcessFinished is never
     * called.
     */
    public void handlePendingRequests(final PendingRequestListener mListener) {
        Log.i("PendingRequestManager::", "Started Handling "
                + "Pending Requests ...");
        if (mListener != null) mListener.onProcessStarted();
        Runnable handlePendingRequestsRunnable = new Runnable() {
            public void run() {
                try {
                    // Gives this new thread its own message queue; each call starts a fresh
                    // thread, so prepare runs only once per thread.
                    Looper.prepare();
                    ArrayList<PendingRequestObject> pendingRequestObjectList = mDataStorage
                            .readPendingRequests();
                    for (PendingRequestObject pendingRequest : pendingRequestObjectList) {
                        try {
                        switch (pendingRequest.getPendingRequestType()) {
                            case BonusSpace:
                                Log.i("PendingRequestManager::",
                                        "Deleting Pending Request:"
                                                + pendingRequest.getPendingRequestType().toString());
                                // Deletion comes before sending, so any removal holds even if the
                                // send then fails, and that request is not in later passes.
                                mDataStorage.deleteSinglePendingRequest(mContext,
                                        pendingRequestObjectList, pendingRequest);
                                Log.i("PendingRequestManager::",
                                        "Handling:"
                                                + pendingRequest.getPendingRequestType().toString());
                                handleFreeSpace(pendingRequest);
                                break;
                            case DeleteFiles:
                                Log.i("PendingRequestManager::",
                                        "Deleting Pending Request:"
                                                + pendingRequest.getPendingRequestType().toString());
                                mDataStorage.deleteSinglePendingRequest(mContext,
                                        pendingRequestObjectList, pendingRequest);
                                Log.i("PendingRequestManager::",
                                        "Handling:"
                                                + pendingRequest.getPendingRequestType().toString());
                                handleDeleteFiles(pendingRequest);
                                break;
                            case UpdateFavorite:
                                Log.i("PendingRequestManager::",
                                        "Deleting Pending Request:"
                                                + pendingRequest.getPendingRequestType().toString());
                                mDataStorage.deleteSinglePendingRequest(mContext,
                                        pendingRequestObjectList, pendingRequest);
                                Log.i("PendingRequestManager::",
                                        "Handling:"
                                                + pendingRequest.getPendingRequestType().toString());
                                handleUpdateFavorites(pendingRequest);
                                break;
                            // Requests of any other type are neither deleted nor sent.
                            default:
                                break;
                        }
                        } catch (Exception ex) {
                            G9Log.getInstance(mContext, PendingRequestsManager.class).e("PendingRequestManager::", ex);
                        }
                    }
                    // An empty list still reaches onProcessFinished below.
                    if (pendingRequestObjectList.size() == 0) {
                        Log.i("PendingRequestManager::",
                                "No Pending requests found, Finishing ...");
                    }
                    // A request that throws is logged and the remaining requests in this pass are
                    // still sent.
                    if (mListener != null) mListener.onProcessFinished();
                } catch (Exception ex) {
                    G9Log.getInstance(mContext, PendingRequestsManager.class).e("PendingRequestManager::", ex);
                }
            }
        };
        new Thread(handlePendingRequestsRunnable).start();
    }

    /**
     * Uses the synchronous client because this already runs on the worker thread; the body is sent
     * as stored XML with the Hot storage type.
     */
    private void handleFreeSpace(PendingRequestObject pendingRequest) {
        BonusSpace_Api bonusSpace_Api = new BonusSpace_Api(mContext);
        bonusSpace_Api.useSyncHTTPClient();
        // The header stores the bonus type's ordinal as a string; a missing or non-numeric value
        // throws and this request is dropped.
        bonusSpace_Api
                .setHeaderParameters(
                        Enumeration.BonusSpaceType.getTypeByordinal(Integer.parseInt((String) pendingRequest
                                .getHeaders().get("BonusSpaceType"))),
                        Enumeration.BonusSpaceStorageType.Hot);
        bonusSpace_Api.setXmlBody(pendingRequest.getmRequestBody());
        bonusSpace_Api.sendRequest();
    }

    private void handleUpdateFavorites(PendingRequestObject pendingRequest) {
        UpdateFavorite_API updateFavorite_API = new UpdateFavorite_API(mContext);
        updateFavorite_API.useSyncHTTPClient();
        updateFavorite_API.setHeaderParameters();
        // The same stored string is parsed twice and handed to both setters; a parse failure is
        // printed and the request is still sent.
        try {
            updateFavorite_API.setmJsonBody(new JSONObject(pendingRequest
                    .getmRequestBody()));
            updateFavorite_API.setJsonBody(new JSONObject(pendingRequest
                    .getmRequestBody()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateFavorite_API.sendRequest();
    }

    /**
     * Here the stored string goes to setJsonBody unparsed; a JSONException before sendRequest
     * means this request is not sent.
     */
    private void handleDeleteFiles(PendingRequestObject pendingRequest) {
        DeleteFiles_API deleteFiles_API;
        try {
            deleteFiles_API = new DeleteFiles_API(mContext);
            deleteFiles_API.setHeaderParameters();
            deleteFiles_API.useSyncHTTPClient();
            deleteFiles_API.setJsonBody(pendingRequest.getmRequestBody());
            deleteFiles_API.sendRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
