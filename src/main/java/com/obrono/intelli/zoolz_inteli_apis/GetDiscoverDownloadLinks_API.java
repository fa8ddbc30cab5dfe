/*
 * Requests download links for a list of discover files and writes each link back onto the matching
 * file. setHeaderParameters keeps the list, builds one download object per file from its GUID and
 * hash path, and passes them to the base. The success handler reads the base's map of download
 * objects, keyed by hash path, and returns the same file list, now carrying links, as the response
 * data.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverDownloadObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.managers.SearchDataManager;
import com.obrono.intelli.utility.G9Log;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class GetDiscoverDownloadLinks_API extends BaseGetDownloadLinks_API {
    /**
     * Static, so every instance shares one logger, which is replaced each time an instance is
     * built.
     */
    private static G9Log oLog;
    private ArrayList<G9DiscoverObject> filesList;

    public GetDiscoverDownloadLinks_API(Context context) {
        super(context);
        oLog = G9Log.getInstance(context, SearchDataManager.class);
    }

    /**
     * Must run before the response arrives, because the success handler walks filesList.
     */
    public GetDiscoverDownloadLinks_API setHeaderParameters(ArrayList<G9DiscoverObject> list){
        filesList = list;

        ArrayList<G9DiscoverDownloadObject> objectList = new ArrayList<G9DiscoverDownloadObject>();
        for (G9DiscoverObject file : list) {
            G9DiscoverDownloadObject object = new G9DiscoverDownloadObject();
            object.setFileGuid(file.getGUID());
            object.setFileHashPath(file.getFileHashPath());
            objectList.add(object);
        }

        setParameters(objectList);

        oLog.Log("Get Download Links Api:: GetDiscoverDownloadLinksApi Header", getJsonBody());
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        oLog.Log("Get Download Links Api:: GetDiscoverDownloadLinksApi Response", response.getData().toString());

        ServerResponse baseResponse = super.handleSuccessResponse(response);
        HashMap<String, G9DiscoverDownloadObject> downloadObjects = (HashMap<String, G9DiscoverDownloadObject>) baseResponse.getData();
        for (G9DiscoverObject object : filesList){
            // Each file's hash path is expected to be a key in the map the base handler returned.
            object.setDownloadURL(downloadObjects.get(object.getFileHashPath()).getDownloadLink());
        }

        response.setData(filesList);

        return response;
    }
}
