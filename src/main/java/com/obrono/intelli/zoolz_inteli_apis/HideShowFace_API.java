/*
 * Builds and sends a ChangeFaceVisibility request with a JSON body. setHeaderParameters must come
 * first, because it creates the body object that the setters fill. Calling it again starts a fresh
 * empty body, dropping fields set earlier. Each setter writes one key and registers the body
 * again. The success response is passed back unchanged.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideShowFace_API extends BaseZoolzAPIs {

    private JSONObject mJsonBody;
    private Context mContext;
    private Gson mGson;

    public HideShowFace_API(Context context) {
        super(context, "ChangeFaceVisibility", RequestManager.SendResponseBroadcast.TRUE);
        this.mContext = context;
        mGson = new Gson();
    }

    public HideShowFace_API setHeaderParameters() {
        resetHeaders("ChangeFaceVisibility");
        addDefaultHeaders();
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        mJsonBody = new JSONObject();
        // Before this line mJsonBody is null, so setter calls made earlier hit the null in
        // addToJsonBody and are only logged.
        setJsonBody(mJsonBody);
        return this;
    }

    public void setFaceIndexName(String indexName) {
        addToJsonBody("FaceIndexName", indexName);
        setJsonBody(mJsonBody);
    }

    public void setFacesIDs(List<String> faceIDs) {
        addToJsonBody("FacesIDs", faceIDs);
        setJsonBody(mJsonBody);
    }

    public void setUniqueDBIndexAndFacesUserIDs(HashMap<String, Integer> faceIDsList) {
        addToJsonBody("FacesUserIDs", faceIDsList);
        // UniqueDBIndcies lists the same keys as FacesUserIDs, in HashMap iteration order. For
        // {"a":1,"b":2} the body gets FacesUserIDs {"a":1,"b":2} and UniqueDBIndcies holding "a"
        // and "b" in unspecified order.
        addToJsonBody("UniqueDBIndcies", new ArrayList(faceIDsList.keySet()));
        setJsonBody(mJsonBody);
    }

    public void setVisibility(Enumeration.FacesVisibility FacesVisibility) {

        // String.valueOf uses the enum's toString, which is its constant name unless overridden; a
        // null argument is sent as the text "null".
        addToJsonBody("Visibility", String.valueOf(FacesVisibility));
        setJsonBody(mJsonBody);
    }


    private void addToJsonBody(String key, String value) {
        try {
            // A key holds one value; a later call for the same key replaces the earlier one, and
            // any JSON error is only printed.
            if (this.mJsonBody.has(key)) {
                this.mJsonBody.remove(key);
            }
            this.mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String key, List<String> faceList) {
        try {
            if (this.mJsonBody.has(key)) {
                this.mJsonBody.remove(key);
            }
            this.mJsonBody.put(key, new JSONArray(faceList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String key, HashMap<String, Integer> faceIDsList) {
        try {
            if (this.mJsonBody.has(key)) {
                this.mJsonBody.remove(key);
            }

            // Integer values stay JSON numbers inside the object.
            this.mJsonBody.put(key, new JSONObject(faceIDsList));
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse resp) {
        return super.handleFailedResponse(resp);
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        // No parsing: the caller receives the raw response data.
        return response;
    }
}
