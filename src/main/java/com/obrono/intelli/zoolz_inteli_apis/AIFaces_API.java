/*
 * Builds and reads the ListFaces server request that pages through detected faces.
 * setHeaderParameters sets up the headers and attaches the body. Each search setter writes one key
 * into the shared JSON body and attaches the body again. A successful response is parsed with Gson
 * into one result object, and the getters read from it.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.entities.ai.AiFacesReturnResult;
import com.obrono.intelli.entities.ai.FaceEntitiy;
import com.obrono.intelli.enumerations.Enumeration;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIFaces_API extends BaseZoolzAPIs {

    /**
     * One body object lives as long as the instance; keys stay until they are overwritten, so a
     * later request reuses earlier page or filter values unless they are set again.
     */
    private JSONObject mJsonBody = new JSONObject();
    private Gson mGson;
    private AiFacesReturnResult aiFacesReturnResult;

    public AIFaces_API(Context context) {
        super(context, "ListFaces", RequestManager.SendResponseBroadcast.FALSE);
        mGson = new Gson();
    }

    /**
     * Headers are rebuilt from scratch on each call, while the existing body is attached again, so
     * search values set before this call stay in the request.
     */
    public AIFaces_API setHeaderParameters(String browseMachineGUID) {
        resetHeaders("ListFaces");
        addDefaultHeaders();
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        addToHeaders("BrowseMachineGUID", browseMachineGUID);

        setJsonBody(mJsonBody);

        useSyncHTTPClient();
        return this;
    }

    //region Search Parameters Methods

    public synchronized void setAllowedFacesDBIDs(List<FaceEntitiy> loadedFacesGUIDs) {
        addListToJsonBody("AllowedFacesDBIDs", loadedFacesGUIDs);
        setJsonBody(mJsonBody);
    }

    public synchronized void setFaceSciDBIDs(List<List<String>> faceSciDBIDs) {
        addToJsonBody("FaceDBIDs", faceSciDBIDs);
        setJsonBody(mJsonBody);
    }

    public void setSearchDeletedFaces(boolean searchDeletedFaces) {
        // This setter and the flag and number setters after it send their value as a JSON string,
        // such as "true" or "20", not as a JSON boolean or number.
        addToJsonBody("SearchDeletedFaces", String.valueOf(searchDeletedFaces));
        setJsonBody(mJsonBody);
    }

    public synchronized void setSearchHiddenFaces(boolean searchHiddenFaces) {
        addToJsonBody("SearchHiddenFaces", String.valueOf(searchHiddenFaces));
        setJsonBody(mJsonBody);
    }

    public void setPageFrom(int pageFrom) {
        addToJsonBody("PageFrom", String.valueOf(pageFrom));
        try {
            setJsonBody(mJsonBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setPageLimit(int pageLimit) {
        addToJsonBody("PageLimit", String.valueOf(pageLimit));
        setJsonBody(mJsonBody);
    }

    public synchronized void setSortOrder(Enumeration.FaceSortOrder sortOrder) {
        // Sends the enum's own value, not its position, as a string.
        addToJsonBody("SortOrder", String.valueOf(sortOrder.getValue()));
        setJsonBody(mJsonBody);
    }

    public synchronized void showTopOnly(boolean showTopOnly) {
        addToJsonBody("TopMatchesOnly", String.valueOf(showTopOnly));
        setJsonBody(mJsonBody);
    }

    public void setShowTopThreashold(int TopMatchesThreshold) {
        addToJsonBody("TopMatchesThreshold", String.valueOf(TopMatchesThreshold));
        setJsonBody(mJsonBody);
    }

    protected void addToJsonBody(String key, String value) {
        try {
            // Removing the old entry leaves the key holding only the latest value.
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void addListToJson(String key, List<String> list) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            JSONArray mJsonArray = new JSONArray(list);
            mJsonBody.put(key, mJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    @Override
    protected ServerResponse handleFailedResponse(final ServerResponse serverResponse) {
        return super.handleFailedResponse(serverResponse);
    }

    @Override
    protected ServerResponse handleSuccessResponse(final ServerResponse serverResponse) {
        // The response data is turned into text and mapped onto the result class; the getters
        // below read this object.
        aiFacesReturnResult = mGson.fromJson(serverResponse.getData().toString(), AiFacesReturnResult.class);
        return serverResponse;
    }

    /**
     * This getter, getRelatedFacesDBIDs and isLast need a parsed successful response; before one
     * arrives the result is null and they throw.
     */
    public List<AiFace> getAiFacesList() {
        return aiFacesReturnResult.getFaces();
    }

    public List<FaceEntitiy> getAllowedFacesSciDBIDs() {
        // Unlike the other getters, this one copes with no response yet and returns an empty list.
        if (aiFacesReturnResult == null) {
            return new ArrayList<>();
        } else {
            return aiFacesReturnResult.getAllowedFacesDBIDs();
        }
    }

    public List<FaceEntitiy> getRelatedFacesDBIDs() {
        return aiFacesReturnResult.getRelatedFacesDBIDs();
    }

    public boolean isLast() {
        return aiFacesReturnResult.isLast();
    }

    private void addToJsonBody(String key, List<List<String>> values) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            // The JSONArray constructor also wraps each inner list, so [["a","b"],["c"]] is sent
            // as an array of arrays.
            JSONArray outerArray = new JSONArray(values);
            mJsonBody.put(key, outerArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addListToJsonBody(String key, List<FaceEntitiy> list) {
        JSONArray array = new JSONArray();
        try {
            // The key is removed before the faces are converted, so if any toJson call throws, the
            // key is left out of the body entirely.
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            for (FaceEntitiy item : list) {
                array.put(item.toJson());
            }
            mJsonBody.put(key, array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
