/*
 * Fetches AI-generated descriptions for one file. The setters fill a JSON body identifying the
 * index, bucket path, machine, user, file, GUID and cold-storage flag. setHeaderParameters sets
 * the headers and attaches that body. On success the reply is read as a list of strings into
 * listDescriptions, which callers read through getListDescriptions after the request completes.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageDescriptions_API extends BaseZoolzAPIs {

    private JSONObject mJsonBody;
    private Gson mGson;
    private ArrayList<String> listDescriptions;

    public ImageDescriptions_API(Context context) {
        super(context, "GetAIDescription", RequestManager.SendResponseBroadcast.TRUE);
        // The body is created here, not in setHeaderParameters, so setters work in any order
        // relative to it. Values persist across repeated requests on the same instance.
        mJsonBody = new JSONObject();
        mGson = new Gson();
        listDescriptions = new ArrayList<>();
    }

    public ImageDescriptions_API setHeaderParameters() {
        resetHeaders("GetAIDescription");
        addDefaultHeaders();
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        setJsonBody(mJsonBody);
        useSyncHTTPClient();
        return this;
    }

    public void setIndexName(String indexName) {
        addToJsonBody("IndexName", indexName);
        setJsonBody(mJsonBody);
    }


    public void setBucketPath(String folderPath) {
        addToJsonBody("BucketPath", folderPath);
        setJsonBody(mJsonBody);
    }

    public void setMachineID(String iD) {
        addToJsonBody("MachineID", iD);
        setJsonBody(mJsonBody);
    }

    public void setUserID(String iD) {
        addToJsonBody("UserID", iD);
        setJsonBody(mJsonBody);
    }

    public void setFileID(String iD) {
        addToJsonBody("FileID", iD);
        setJsonBody(mJsonBody);
    }

    public void setGUID(String iD) {
        addToJsonBody("GUID", iD);
        setJsonBody(mJsonBody);
    }

    /**
     * Writes the same MachineID key as setMachineID, so whichever of the two runs last decides the
     * value sent.
     */
    public void setMachineGuid(String Value) {
        addToJsonBody("MachineID", Value);
        setJsonBody(mJsonBody);
    }

    public void isColdStorageFile(boolean Value) {
        // The flag travels as the string "true" or "false", not as a JSON boolean.
        addToJsonBody("IsColdStorage", String.valueOf(Value));
        setJsonBody(mJsonBody);
    }

    /**
     * Protected so subclasses can add further keys; an existing key is replaced, and errors are
     * printed, not thrown.
     */
    protected void addToJsonBody(String key, String value) {
        try {
            if (this.mJsonBody.has(key)) {
                this.mJsonBody.remove(key);
            }
            this.mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {

        Type listType = new TypeToken<List<String>>() {
        }.getType();
        // The reply must be a JSON array of strings. If Gson returns null here, an empty reply
        // leaves the list empty.
        List<String> list = mGson.fromJson(response.getData().toString(), listType);
        // Cleared first so each response replaces the previous descriptions instead of appending
        // to them.
        listDescriptions.clear();
        if (list != null) {
            listDescriptions.addAll(list);
        }

        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse resp) {
        return super.handleFailedResponse(resp);
    }

    /**
     * Returns the live list, which the next successful response clears and refills.
     */
    public ArrayList<String> getListDescriptions() {
        return listDescriptions;
    }
}
