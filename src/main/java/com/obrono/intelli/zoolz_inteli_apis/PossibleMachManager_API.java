/*
 * Builds the request that lists possible face matches for a machine: setHeaderParameters sets the
 * headers, and setUniqueDBIndex puts one DB index and a list of combined indices into the JSON
 * body.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class PossibleMachManager_API extends AIFaces_API {

    private JSONObject mJsonBody = new JSONObject();

    public PossibleMachManager_API(Context context) {
        super(context);
    }

    @Override
    public PossibleMachManager_API setHeaderParameters(String mRequestingForGUIDof) {
        resetHeaders("ListPossibleMatchesFaces");
        addDefaultHeaders();
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        addToHeaders("BrowseMachineGUID", mRequestingForGUIDof);

        return this;
    }

    public void setUniqueDBIndex(String uniqueDBIndex, List<String> uniqueDBIndices) {
        addToJsonBody("UniqueDBIndex", uniqueDBIndex);
        addListToJson("CombinedDBIndices", uniqueDBIndices);
        // The body is attached again after both fields are written so the request carries them.
        setJsonBody(mJsonBody);
    }
}
