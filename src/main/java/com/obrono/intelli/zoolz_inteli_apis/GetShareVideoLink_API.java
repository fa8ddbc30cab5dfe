/*
 * Asks the server for a share link covering a set of files and returns it from getVideosShareLink.
 * The request body is one JSON object kept in mJsonBody. Each setter writes its key into that
 * object and passes it to the base class again, so the setters may be called before or after
 * setHeaderParameters. setHeaderParameters resets the headers, adds a fixed protocol version
 * header and switches to the synchronous HTTP client. On success, parseResponse reads the
 * ShareLink field.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareVideoLink_API extends BaseZoolzAPIs {
    private String shareVideoLink;
    private JSONObject mJsonBody = new JSONObject();
    private Gson mGson;
    public GetShareVideoLink_API(Context context) {
        super(context, "GetAppShareLink", RequestManager.SendResponseBroadcast.FALSE);
        mGson = new Gson();
    }
    public GetShareVideoLink_API setHeaderParameters() {
        resetHeaders("GetAppShareLink");
        addDefaultHeaders();
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        setJsonBody(mJsonBody);
        useSyncHTTPClient();
        return this;
    }
    public void setSharedFilesInfo(List<G9DiscoverObject> sharedFilesInfo) {
        // Each file becomes an object with its machine GUID, GUID, file ID and path, collected
        // into the SharedFilesInfo array. When any file is not the latest version,
        // IsThereVersionShared is set to true; when all are latest, that key keeps whatever value
        // it had.
        JSONArray sharedFilesJsonArray = new JSONArray();
        for (G9DiscoverObject discoverObject : sharedFilesInfo) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("MachineGUID", discoverObject.getMachineGUID());
                obj.put("GUID", discoverObject.getGUID());
                obj.put("FileID", discoverObject.getFileID());
                obj.put("Path", discoverObject.getFilePath());
                if (!discoverObject.getIsLatest())
                    setIsThereVersionShared(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sharedFilesJsonArray.put(obj);
        }
        addToJsonBody("SharedFilesInfo", sharedFilesJsonArray);
        setJsonBody(mJsonBody);
    }
    public GetShareVideoLink_API setIsThereVersionShared(boolean isThereVersionShared) {
        // The flag is stored as the string true or false, not as a JSON boolean.
        addToJsonBody("IsThereVersionShared", String.valueOf(isThereVersionShared));
        setJsonBody(mJsonBody);
        return this;
    }
    public GetShareVideoLink_API setIsThereFolderShared(boolean isThereFolderShared) {
        addToJsonBody("IsThereFolderShared", String.valueOf(isThereFolderShared));
        setJsonBody(mJsonBody);
        return this;
    }
    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
        String result = serverResponse.getData().toString();
        parseResponse(result);
        return serverResponse;
    }
    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        return super.handleFailedResponse(serverResponse);
    }
    private void parseResponse(String responseFromServer) {
        try {
            JSONObject videoLinkJsonObject = new JSONObject(responseFromServer);
            // optString returns an empty string when ShareLink is absent, while a parse failure
            // leaves null.
            shareVideoLink = videoLinkJsonObject.optString("ShareLink");
        } catch (JSONException e) {
            shareVideoLink = null;
            e.printStackTrace();
        }
    }
    public String getVideosShareLink() {
        return shareVideoLink;
    }
    private void addToJsonBody(String tag, String value) {
        try {
            // Any existing value for the key is removed first, so each key holds only the value
            // from the most recent call.
            if (mJsonBody.has(tag))
                mJsonBody.remove(tag);
            mJsonBody.put(tag, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void addToJsonBody(String tag, JSONArray value) {
        try {
            if (mJsonBody.has(tag)) {
                mJsonBody.remove(tag);
            }

            mJsonBody.put(tag, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
