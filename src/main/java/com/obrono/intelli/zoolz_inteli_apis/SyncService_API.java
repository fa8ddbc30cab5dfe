/*
 * Asks the server to sync one connected service, chosen by machine subtype, using a header-only
 * POST. When the request fails with one of the two handled error codes, it marks the matching
 * service disconnected and shows an error toast if the context is a BaseFragmentActivity. For Box
 * on the second code, it also logs the Box SDK session out. It then broadcasts a services-changed
 * intent to this app before handing off to the base handler.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;
import android.content.Intent;

import com.box.androidsdk.content.models.BoxSession;
import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

public class SyncService_API extends BaseZoolzAPIs {
    Context mContext;
    /**
     * Set by setHeaderParameters and read only in handleFailedResponse. It tells the failure
     * handler which service to disconnect.
     */
    Enumeration.MachineSubType selectedMachineSubType;

    public SyncService_API(Context context) {
        super(context, "SyncService", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
        apiRequestType = RequestTypes.POST;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        int error = response.getServerErrorCode();
        // 2058: machine is not linked, 2059: service has not been authenticated yet
        if (error == 2058 || error == 2059) {

            // The subtype is mapped back to a service type. When there is no match, nothing is
            // disconnected or broadcast and only the base handling runs.
            BasesServicesUtils.ServiceType serviceType = BasesServicesUtils.ServiceType.getServiceTypeFromMachineStatus(selectedMachineSubType);

            if (serviceType != null) {
                BasesServicesUtils.setServiceDisconnected(mContext, serviceType);
                // Only the toasts depend on the context being an activity. Disconnecting the
                // service and sending the broadcast happen either way.
                if (mContext instanceof BaseFragmentActivity) {
                    if (response.getServerErrorCode() == 2058) {
                        ((BaseFragmentActivity) mContext).showToast(mContext.getString(R.string.services_unlinked_error, serviceType.name()));
                    }
                    if (response.getServerErrorCode() == 2059) {
                        ((BaseFragmentActivity) mContext).showToast(mContext.getString(R.string.services_notAuthenticated_error, serviceType.name()));
                        if (serviceType == BasesServicesUtils.ServiceType.Box) {
                            // For Box, the SDK session is logged out so the app's Box login is
                            // cleared along with the server-side link.
                            BoxSession session = new BoxSession(mContext);
                            session.logout();
                        }
                    }
                }

                sendServiceChangeUpdate();
            }
        }
        return super.handleFailedResponse(response);
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return super.handleSuccessResponse(response);
    }

    public SyncService_API setHeaderParameters(Enumeration.MachineSubType selectedMachineSubType) {

        addDefaultHeaders();

        this.selectedMachineSubType = selectedMachineSubType;
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        // The selected service is sent as the subtype's ordinal, so the order of the
        // MachineSubType constants defines the value.
        addToHeaders("ServiceStatus", String.valueOf(selectedMachineSubType.ordinal()));
        addToHeaders("IsNewStructure", "true");
        return this;
    }

    private void sendServiceChangeUpdate() {
        // setPackage limits delivery of the broadcast to receivers inside this app's own package.
        Intent intent = new Intent("services_changed_broadcast");
        intent.setPackage(mcContext.getPackageName());
        mcContext.sendBroadcast(intent);
    }
}
