/*
 * Sends the push device ID and the machine GUID as headers of the "UpdatePushDeviceID" call, with
 * no response broadcast.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.RequestManager;

public class UpdatePushDeviceID_API extends BaseZoolzAPIs {

    private Context mContext;
    private String pushDeviceID;

    public UpdatePushDeviceID_API(Context context) {
        super(context, "UpdatePushDeviceID", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
    }

    public UpdatePushDeviceID_API setHeaderParameters() {
        resetHeaders("UpdatePushDeviceID");
        addDefaultHeaders();
        // Reads the field at call time, so setPushDeviceID must run first, or this header is built
        // from null.
        addToHeaders("PushDeviceID", pushDeviceID);
        addToHeaders("MachineGUID", mMachineInfo.getMchGUID());
        return this;
    }

    public void setPushDeviceID(String pushDeviceID) {
        this.pushDeviceID = pushDeviceID;
    }

}
