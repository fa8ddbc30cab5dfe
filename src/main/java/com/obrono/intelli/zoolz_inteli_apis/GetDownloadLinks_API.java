/*
 * Thin wrapper over the shared download-link request. The caller supplies the download objects
 * directly, and on success the response carries the map of download objects that the base handler
 * produced instead of the raw data.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverDownloadObject;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class GetDownloadLinks_API extends BaseGetDownloadLinks_API {

    public GetDownloadLinks_API(Context context) {
        super(context);
    }

    public GetDownloadLinks_API(Context context, RequestManager.SendResponseBroadcast addResponseBroadCast) {
        super(context, addResponseBroadCast);
    }

    public GetDownloadLinks_API setHeaderParameters(ArrayList<G9DiscoverDownloadObject> objectList) {

        setParameters(objectList);

        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        // The base handler runs first; its map is then set as the data of the response returned to
        // the caller.
        ServerResponse baseResponse = super.handleSuccessResponse(response);
        HashMap<String, G9DiscoverDownloadObject> downloadObjects = (HashMap<String, G9DiscoverDownloadObject>) baseResponse.getData();
        response.setData(downloadObjects);

        return response;
    }
}
