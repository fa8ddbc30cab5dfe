/*
 * Builds the JSON body for an UnCombineFaces request. The constructor passes
 * SendResponseBroadcast.TRUE. setHeaderParameters must be called first because it creates
 * mJsonBody; calling a setter before it fails on a null body. Each setter replaces one key in the
 * body and hands the same object to setJsonBody again.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnCombineFaces_API extends BaseZoolzAPIs {
    private Context mContext;
    private JSONObject mJsonBody;
    private Gson mGson;

    public UnCombineFaces_API(Context context) {
        super(context, "UnCombineFaces", RequestManager.SendResponseBroadcast.TRUE);
        mContext = context;
        mGson = new Gson();
    }

    /**
     * Prepares the request headers and starts a fresh JSON body.
     *
     * @return this request
     */
    public UnCombineFaces_API setHeaderParameters() {
        resetHeaders("UnCombineFaces");
        addDefaultHeaders();
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        // A new JSONObject is created on each call, so any keys set earlier are discarded.
        mJsonBody = new JSONObject();
        setJsonBody(mJsonBody);
        return this;
    }

    public void setFaceIndexName(String faceIndexName) {
        addToJsonBody("FaceIndexName", faceIndexName);
        setJsonBody(mJsonBody);
    }

    public void setFacesIDs(List<String> list) {
        addToJsonBody("FacesIDs", list);
        setJsonBody(mJsonBody);
    }

    /**
     * A one-entry map links the face to its index, and its key list becomes UniqueDBIndcies. For
     * example, ("f1", 3) produces "FacesUserIDs": {"f1": 3} and "UniqueDBIndcies": ["f1"].
     */
    public void setUniqueDBIndexAndFacesUserIDs(String face, int index) {
        HashMap<String, Integer> dictionaryMap = new HashMap<>();
        dictionaryMap.put(face, index);
        addToJsonBody("FacesUserIDs", dictionaryMap);

        ArrayList<String> keysList = new ArrayList<>(dictionaryMap.keySet());
        addToJsonBody("UniqueDBIndcies", keysList);

        setJsonBody(mJsonBody);
    }

    public void setCombinedFacesScidbIndices(List<String> faceIndices) {
        // The strings go into the JSON array as given, for example ["12", "40"]. They are not
        // converted to numbers.
        addListLongToJsonBody("CombinedFacesDbIndices", faceIndices);
        setJsonBody(mJsonBody);
    }

    /**
     * Add to json body object using key and value (String)
     */
    private void addToJsonBody(String key, String value) {
        try {
            // Any earlier value under the key is removed so the key holds only the latest value.
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add to json body object using key and value (HashMap)
     */
    private void addToJsonBody(String key, HashMap<String, Integer> map) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            // The map's entries are copied into a nested JSON object.
            mJsonBody.put(key, new JSONObject(map));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Add to json body object using key and value (List)
     */
    private void addToJsonBody(String key, List<String> listString) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, new JSONArray(listString));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addListLongToJsonBody(String key, List<String> listLong) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, new JSONArray(listLong));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
