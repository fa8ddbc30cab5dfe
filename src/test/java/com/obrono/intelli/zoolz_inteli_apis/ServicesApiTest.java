package com.obrono.intelli.zoolz_inteli_apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.enumerations.Enumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesApiTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private ServerResponse sync() {
        SyncService_API api = new SyncService_API(stub.context).setHeaderParameters(Enumeration.MachineSubType.DropBox);
        api.useSyncHTTPClient();
        return StubServerRule.send(api);
    }

    @Test
    public void linkedServiceSyncsAndShowsAsConnected() {
        stub.signUp("ann@example.com", "Secret1!");
        // not linked yet: 2059, which SyncService_API handles by marking the service disconnected
        ServerResponse before = sync();
        assertEquals(2059, before.getServerErrorCode());
        assertFalse(BasesServicesUtils.isServiceConnected(stub.context, BasesServicesUtils.ServiceType.DropBox));

        SubmitServiceAuth_API link = new SubmitServiceAuth_API(stub.context)
                .setHeaderParameters(BasesServicesUtils.ServiceType.DropBox, "access-token");
        link.useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(link).getState());
        assertEquals(ServerResponse.ResponseState.Success, sync().getState());

        stub.login("ann@example.com", "Secret1!");
        assertTrue(BasesServicesUtils.isServiceConnected(stub.context, BasesServicesUtils.ServiceType.DropBox));
    }
}
