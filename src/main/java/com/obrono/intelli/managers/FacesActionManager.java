/*
 * Turns each face action (rename, hide/show, combine, uncombine) into one request object that is
 * built, filled with its parameters and sent at once. Each call creates a new request bound to the
 * stored context. The listener is attached only when it is non-null, and the request is sent
 * either way.
 */
package com.obrono.intelli.managers;

import android.content.Context;

import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.zoolz_inteli_apis.CombineFaces_API;
import com.obrono.intelli.zoolz_inteli_apis.HideShowFace_API;
import com.obrono.intelli.zoolz_inteli_apis.RenameFace_API;
import com.obrono.intelli.zoolz_inteli_apis.UnCombineFaces_API;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;

import java.util.HashMap;
import java.util.List;

public class FacesActionManager {

    Context mContext;

    public FacesActionManager(Context context) {
        this.mContext = context;
    }

    /**
     * The face and new name go together into the request's header parameters rather than separate
     * setters.
     */
    public void renameFace(AiFace aiFace, final String newName, final ResponseListener listener) {
        RenameFace_API renameFaceApi = new RenameFace_API(mContext);
        renameFaceApi.setHeaderParameters(aiFace, newName);
        if (listener != null) {
            renameFaceApi.setListener(listener);
        }
        renameFaceApi.sendRequest();
    }

     /**
      * The visibility value and the ID map are passed through unchanged; the request itself
      * decides how they are encoded.
      */
     public void hideShowFace(List<String> faceIDs, HashMap<String, Integer> uniqueDBIndexAndFacesUserIDs, Enumeration.FacesVisibility visibility, final ResponseListener listener) {
        HideShowFace_API hideShowFaceApi = new HideShowFace_API(mContext);
        hideShowFaceApi.setHeaderParameters();
        hideShowFaceApi.setFacesIDs(faceIDs);
        hideShowFaceApi.setUniqueDBIndexAndFacesUserIDs(uniqueDBIndexAndFacesUserIDs);
        hideShowFaceApi.setVisibility(visibility);
        if (listener != null) {
            hideShowFaceApi.setListener(listener);
        }
        hideShowFaceApi.sendRequest();
    }

    /**
     * Only this action hands the response broadcast to the request's constructor, alongside the
     * optional listener.
     */
    public void combineFaces(List<AiFace> faceList, final ResponseListener listener, RequestManager.SendResponseBroadcast responseBroadcast) {
        CombineFaces_API combineFacesApi = new CombineFaces_API(mContext, responseBroadcast);
        combineFacesApi.setHeaderParameters();
        combineFacesApi.setFaces(faceList);
        if (listener != null) {
            combineFacesApi.setListener(listener);
        }
        combineFacesApi.sendRequest();
    }

    /**
     * Takes a single unique DB index with one user ID, where hideShowFace takes a map of them,
     * plus the combined faces' indices.
     */
    public void unCombineFace(List<String> faceIDs, List<String> combinedFacesScidbIndices, String uniqueDBIndex, int facesUserIDs, final ResponseListener listener) {
        UnCombineFaces_API unCombineFacesApi = new UnCombineFaces_API(mContext);
        unCombineFacesApi.setHeaderParameters();
        unCombineFacesApi.setFacesIDs(faceIDs);
        unCombineFacesApi.setUniqueDBIndexAndFacesUserIDs(uniqueDBIndex, facesUserIDs);
        unCombineFacesApi.setCombinedFacesScidbIndices(combinedFacesScidbIndices);
        if (listener != null) {
            unCombineFacesApi.setListener(listener);
        }
        unCombineFacesApi.sendRequest();
    }

}
