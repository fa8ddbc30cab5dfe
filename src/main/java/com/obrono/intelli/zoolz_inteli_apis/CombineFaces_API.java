/*
 * Builds a JSON request that asks the server to merge several faces into one, then turns the reply
 * into the matching face object. setHeaderParameters must run first, because it creates the body
 * that setFaceIndexName and setFaces write into. setFaces also keeps the caller's list so that
 * handleSuccessResponse can find the dominant face among the same objects that were sent. Each
 * setter writes its key into the body and then registers the body with the base class again.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.entities.ai.CombineFaceResultObject;
import com.obrono.intelli.entities.ai.CombineFacesRequestObject;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CombineFaces_API extends BaseZoolzAPIs {

    private Context mContext;
    private JSONObject mJsonBody;
    private Gson mGson;
    /**
     * The caller's list, kept by reference. If setFaces was never called, it is null, the lookup
     * in handleSuccessResponse throws, and the response data ends up null.
     */
    private List<AiFace> faceslist;
    private boolean isSendResponseBroadcast;


    public CombineFaces_API(Context mContext, RequestManager.SendResponseBroadcast isSendResponseBroadcast) {
        super(mContext, "CombineFaces",isSendResponseBroadcast);
        this.mContext = mContext;
        mGson = new Gson();
    }


    public CombineFaces_API setHeaderParameters() {
        resetHeaders("CombineFaces");
        addDefaultHeaders();
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        // A new object on each call, so keys from an earlier request are dropped.
        mJsonBody = new JSONObject();
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Until setHeaderParameters has run, mJsonBody is null; the write then throws inside
     * addToJsonBody and is only printed.
     */
    public void setFaceIndexName(String faceindexName) {
        addToJsonBody("FaceIndexName", faceindexName);
        setJsonBody(mJsonBody);
    }

    public void setFaces(List<AiFace> faceslist) {
        this.faceslist = faceslist;
        addToJsonBody("Faces", getSelectedListFacesForCombine(faceslist));
        setJsonBody(mJsonBody);
    }

    /**
     * Replaces any earlier value under the key, so the key holds only the newest value.
     */
    private void addToJsonBody(String key, String value) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);

            mJsonBody.put(key, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element goes through Gson to JSON text and is parsed back into a JSONObject, so the
     * array holds nested objects rather than strings. An element that fails is printed and
     * skipped. For example, if one of three faces fails, the array holds two objects.
     */
    private void addToJsonBody(String key, List listObj) {
        JSONArray jsonArray = new JSONArray();
        for (Object object : listObj) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(mGson.toJson(object));
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);

            mJsonBody.put(key, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {

        try {
            // Any parse failure is printed, and the response data is set to null rather than
            // left as the original reply.
            CombineFaceResultObject combineFaceResultObject = mGson.fromJson(serverResponse.getData().toString(), CombineFaceResultObject.class);
            AiFace combinedFace = null;
            // The first face whose UniqueDBIndex equals the reply's dominant index is chosen.
            for (AiFace face : faceslist) {
                if (face.getUniqueDBIndex().equals(combineFaceResultObject.getDominantFaceDBIndex())) {
                    combinedFace = face;
                    break;
                }
            }
            if (combinedFace!=null) {
                // The dominant face records the ids of the faces merged into it. This changes the
                // caller's own object.
                combinedFace.setCombinedFacesIDs(combineFaceResultObject.getCombinedFacesDBIndex());
            }
            // The data becomes the matched face, or null when no sent face matches the dominant
            // index.
            serverResponse.setData(combinedFace);

        } catch (Exception e) {
            e.printStackTrace();
            serverResponse.setData(null);
        }


        return serverResponse;
    }

    @Override
    protected void handlerServerErrors(ServerResponse response) {
        super.handlerServerErrors(response);
    }

    /**
     * Copies four identifying fields from each face, keeping list order. An empty list yields an
     * empty "Faces" array.
     */
    private List<CombineFacesRequestObject> getSelectedListFacesForCombine(List<AiFace> list) {
        List<CombineFacesRequestObject> listRequestBodyObjects = new ArrayList<>();
        for (AiFace face : list) {
            CombineFacesRequestObject combineFacesRequestObject = new CombineFacesRequestObject();
            combineFacesRequestObject.setName(face.getFaceName());
            combineFacesRequestObject.setFaceID(face.getFaceID());
            combineFacesRequestObject.setUniqueDBIndex(face.getUniqueDBIndex());
            combineFacesRequestObject.setDBIndices(face.getFaceDBIndex());
            listRequestBodyObjects.add(combineFacesRequestObject);


        }

        return listRequestBodyObjects;
    }

}
