/*
 * Sends a JSON list of files under "DeletedFiles", with headers that ask for a permanent delete.
 * When a failure is not a service error, the same body is stored as a pending request. mJsonBody
 * lives as long as the object and is never cleared. The usual order is setHeaderParameters, then
 * setDeleteFilesList, then sendRequest.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DeleteFileObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFiles_API extends BaseZoolzAPIs {

    private JSONObject mJsonBody = new JSONObject();


    public DeleteFiles_API(Context context) {
        super(context, "DeleteFiles", RequestManager.SendResponseBroadcast.FALSE);
    }

    public DeleteFiles_API setHeaderParameters() {
        resetHeaders("DeleteFiles");
        addDefaultHeaders();
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("PermanentDelete", "true");
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        setJsonBody(mJsonBody);
        return this;
    }

    @Override
    public void sendRequest() {
        super.sendRequest();
    }

    public void setDeleteFilesList(ArrayList<G9DeleteFileObject> deletedFilesList) {
        Gson gson = new Gson();
        // TypeToken keeps the generic element type for Gson.
        Type filesListType = new TypeToken<ArrayList<G9DeleteFileObject>>() {
        }.getType();
        final String filesList = gson.toJson(deletedFilesList, filesListType);
        JSONArray jsonArray = null;
        try {
            // If parsing fails, jsonArray stays null. In org.json, putting null removes the key,
            // so "DeletedFiles" is then absent from the body.
            jsonArray = new JSONArray(filesList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addToJsonBody("DeletedFiles", jsonArray);
        setJsonBody(mJsonBody);
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
        return serverResponse;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        // Any failure state other than ServiceError stores the current mJsonBody as a pending
        // DeleteFiles request.
        if (serverResponse.getState() != ServerResponse.ResponseState.ServiceError){
            addToPendingRequests(Enumeration.PendingRequestType.DeleteFiles,mJsonBody);
        }
        return super.handleFailedResponse(serverResponse);
    }

    private void addToJsonBody(String key, JSONArray value) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);

            mJsonBody.put(key, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void canelRequests() {
        cancelRequests();
    }

    /**
     * Parses the text and hands the new object to the base class, throwing JSONException on
     * malformed text. mJsonBody is not changed, so a later failure queues mJsonBody, not this
     * body.
     */
    public BaseZoolzAPIs setJsonBody(String body) throws JSONException {
        return super.setJsonBody(new JSONObject(body));
    }
}
