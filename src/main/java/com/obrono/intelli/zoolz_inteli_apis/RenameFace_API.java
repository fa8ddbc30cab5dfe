/*
 * Sends a request to rename one detected face. setHeaderParameters sets the headers and builds a
 * new JSON body from the AiFace: a user-ID map keyed by its DB index, a list holding that index, a
 * one-entry face ID array and the new name. Each private addToJsonBody overload removes an
 * existing key before putting it, so a later write to a key replaces the earlier one. A success
 * reply is returned unchanged.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ai.AiFace;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenameFace_API extends BaseZoolzAPIs {

    private Gson mGson;
    private JSONObject mJsonBody;

    private Context mContext;

    public RenameFace_API(Context context) {
        super(context, "RenameFaces", RequestManager.SendResponseBroadcast.TRUE);

        this.mContext = context;

        mGson = new Gson();
    }

    public RenameFace_API setHeaderParameters(AiFace getAiTaggedFile, String faceName) {
        resetHeaders("RenameFaces");
        addDefaultHeaders();
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        addToHeaders("IsLogin", "1");

        // A new body on each call keeps keys from an earlier rename out of this request.
        mJsonBody = new JSONObject();

        JSONArray jFileUserIds = new JSONArray();
        JSONArray jFaceIds = new JSONArray();

        jFileUserIds.put(getAiTaggedFile.getUniqueDBIndex());
        jFaceIds.put(getAiTaggedFile.getFaceID());
        addToJsonBody("FacesUserIDs", jFileUserIds);
        // This call replaces the FacesUserIDs array just added above with the one-entry map from
        // UniqueDBIndex to the user ID, sent as a JSON object. UniqueDBIndcies then holds that single
        // key.
        setUniqueDBIndexAndFacesUserIDs(getAiTaggedFile.getUniqueDBIndex(), getAiTaggedFile.getUserID());
        // Face IDs and the name are written after the map call; that call reattaches the body, so
        // setJsonBody is called again once all keys are in.
        addToJsonBody("FacesIDs", jFaceIds);
        addToJsonBody("FaceName", faceName);
        setJsonBody(mJsonBody);
        
        return this;
    }

    /**
     * For index "42" and user ID 7 this writes FacesUserIDs as {"42":7} and UniqueDBIndcies as
     * ["42"]. It writes into mJsonBody, which setHeaderParameters creates.
     */
    public void setUniqueDBIndexAndFacesUserIDs(String uniqueDBIndex, int faceUserID) {
        HashMap<String, Integer> mapData = new HashMap<>();
        mapData.put(uniqueDBIndex, faceUserID);

        addToJsonBody("FacesUserIDs", mapData);
        addToJsonBody("UniqueDBIndcies", new ArrayList<String>(mapData.keySet()));
        setJsonBody(mJsonBody);
    }

    /**
     * No parsing is needed; the reply is returned to the caller as received.
     */
    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse responseData) {
        return responseData;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse responseData) {
        return super.handleFailedResponse(responseData);
    }


    /**
     * Failures are printed, not thrown, so the request goes out without that key.
     */
    private void addToJsonBody(String key, String value) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String key, JSONArray value) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String key, HashMap<String, Integer> value) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            // The map is wrapped in a JSONObject so it is sent as a JSON object with one key per
            // DB index.
            mJsonBody.put(key, new JSONObject(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String key, List<String> value) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            // The list is wrapped in a JSONArray so it is sent as a JSON array.
            mJsonBody.put(key, new JSONArray(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
