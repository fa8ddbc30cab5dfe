/*
 * Uploads a database file chunk by chunk through a POST "PutData" call with no response broadcast.
 * Each chunk needs setHeaderParameters with its offset and last-chunk flag, then setUploadEntity
 * with its bytes. cancelRequest stops the transfer through the base class.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;

import java.util.LinkedHashMap;

public class UploadDataBaseFile_API extends BaseZoolzAPIs {

    Context mContext;

    public UploadDataBaseFile_API(Context context) {
        super(context, "PutData", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
        apiRequestType = RequestTypes.POST;

        // 1000 × 60 × 30 gives 1,800,000. This is written into the base RequestTimeout after
        // super() has run, so it replaces whatever the base constructor set.
        final int tSECOND = 1000;
        final int mMINUTE = tSECOND * 60;
        final int RequestTimeout = mMINUTE * 30;
        super.RequestTimeout = RequestTimeout;
    }

    public UploadDataBaseFile_API setHeaderParameters(String MachineKey
            , String ChunkOffset, boolean isLast) {
        resetHeaders("PutData");
        // A LinkedHashMap keeps insertion order, so these headers are handed on in the order they
        // are written here.
        LinkedHashMap<String, String> Properties = new LinkedHashMap<>();
        addDefaultHeaders();
        Properties.put("MachineKey", MachineKey);

        Properties.put("chunkOffset", ChunkOffset);
        // Every chunk, the last included, sends the same fixed chunk-size string.
        Properties.put("ChunkSize", "8388608");
        Properties.put("isLast", String.valueOf(isLast));
        Properties.put("MachineGUID", mMachineInfo.getMchGUID());
        addToHeaders(Properties);
        return this;
    }

    public void setUploadEntity(UploadChunkBytesEntity uploadEntity) {
        setEntity(uploadEntity);
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    public void cancelRequest() {
        cancelRequests();
    }


    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return response;
    }
}
