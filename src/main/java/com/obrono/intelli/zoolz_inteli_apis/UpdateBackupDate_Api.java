/*
 * Wraps the "UpdateBackupDate" server call with no response broadcast. The caller sets headers
 * through setHeaderParameters, a success response is returned unchanged, and a failure goes to the
 * base handling.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

public class UpdateBackupDate_Api extends BaseZoolzAPIs {
    Context mContext;

    public UpdateBackupDate_Api(Context context) {
        super(context, "UpdateBackupDate", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
    }

    /**
     * Adds the machine GUID ahead of the default headers and, unlike the sibling calls, does not
     * reset the headers first.
     */
    public UpdateBackupDate_Api setHeaderParameters(){
        addToHeaders("MachineGUID", mMachineInfo.getMchGUID());
        addDefaultHeaders();
        return this;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return response;
    }
}
