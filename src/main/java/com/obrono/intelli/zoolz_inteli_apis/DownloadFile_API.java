/*
 * Configures a GET request with an empty call name and a raised timeout, for fetching the file
 * described by a DownloadEntity. The caller sets the entity before sending and can cancel through
 * cancelRequest. On success, the response headers are passed to parseHeadersData and the response
 * is returned unchanged.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.DownloadEntity;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

public class DownloadFile_API extends BaseZoolzAPIs {
    Context mContext;


    public DownloadFile_API(Context context, RequestManager.SendResponseBroadcast sendResponseBroadCast) {
        super(context, "", sendResponseBroadCast);
        mContext = context;
        apiRequestType = RequestTypes.GET;
        RequestTimeout = 1800000;
    }

    /**
     * It receives the entity to download before use.
     *
     * @param mDownloadEntity
     */
    public void setDownloadFileEntity(DownloadEntity mDownloadEntity) {
        // Must be called before the request is sent, because the constructor sets no entity.
        setDownloadEntity(mDownloadEntity);
    }


    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        parseHeadersData(response.getHeaders());
        return response;

    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    public void cancelRequest() {
        cancelRequests();
    }

    private void parseHeadersData(LinkedHashMap<String, String> responseHeaders) {
    }
}
