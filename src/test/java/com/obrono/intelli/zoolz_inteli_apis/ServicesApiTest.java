/*
 * Checks that a DropBox sync request for a freshly signed-up account that was never linked fails
 * with server code 2059. It also checks that the service is then shown as disconnected. The rule
 * gives each test a new server and fresh app singletons.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

    /**
     * Builds the sync request for the DropBox subtype, switches it to the synchronous client, and
     * returns whatever response the listener receives.
     */
    private ServerResponse sync() {
        SyncService_API api = new SyncService_API(stub.context).setHeaderParameters(Enumeration.MachineSubType.DropBox);
        api.useSyncHTTPClient();
        return StubServerRule.send(api);
    }

    @Test
    public void syncBeforeLinkGives2059AndShowsTheServiceDisconnected() {
        stub.signUp("ann@example.com", "Secret1!");
        // not linked yet: 2059, which SyncService_API handles by marking the service disconnected
        ServerResponse before = sync();
        assertEquals(2059, before.getServerErrorCode());
        // The flag is read after the response has been handled, so it shows what handling the 2059
        // reply stored.
        assertFalse(BasesServicesUtils.isServiceConnected(stub.context, BasesServicesUtils.ServiceType.DropBox));
    }
}
