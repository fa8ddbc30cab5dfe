package com.obrono.intelli.zoolz_inteli_apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;

import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void helpAndWebConsoleOpenOnTheAccountsSigninLink() {
        stub.signUp("ann@example.com", "Secret1!");
        assertEquals(ServerResponse.ResponseState.Success, stub.login("ann@example.com", "Secret1!").getState());
        // the server's own web address, not the "null" of a missing SigninLink
        assertEquals(stub.server.baseUrl(), com.obrono.intelli.utility.AppUtil.getServerDomainforWebURLs(stub.context));
    }

    @Test
    public void wrongPasswordGives2007AsLoginFragmentHandlesIt() {
        stub.signUp("ann@example.com", "Secret1!");
        ServerResponse login = stub.login("ann@example.com", "wrong");
        assertEquals(ServerResponse.ResponseState.ServiceError, login.getState());
        assertEquals(2007, login.getServerErrorCode());
        // a missing or false BlockedUser header is the wrong-password toast, not the blocked dialog
        assertFalse(Boolean.parseBoolean(login.getHeaders().get("BlockedUser")));
    }

    @Test
    public void activateAgainThenReplaceOverThePlanDeviceLimit() {
        stub.signUp("ann@example.com", "Secret1!");
        MachineInfoUtil machine = new MachineInfoUtil(stub.context);
        String first = machine.getMchGUID();

        // the same phone (same MachineKey) activates again onto its own machine
        ServerResponse again = StubServerRule.send(new ActivateDevice_API(stub.context).setHeaderParameters());
        assertEquals(ServerResponse.ResponseState.Success, again.getState());
        assertEquals(first, machine.getMchGUID());

        // another phone: the free plan allows one mobile
        ShadowBuild.setModel("Another phone model name");
        ServerResponse second = StubServerRule.send(new ActivateDevice_API(stub.context).setHeaderParameters());
        assertEquals(ServerResponse.ResponseState.ServiceError, second.getState());
        assertEquals(2008, second.getServerErrorCode());

        // so it takes over the first machine under a new GUID
        ServerResponse replace = StubServerRule.send(new ReplaceDevice_API(stub.context).setHeaderParameters(first));
        assertEquals(ServerResponse.ResponseState.Success, replace.getState());
        assertNotEquals(first, machine.getMchGUID());
    }
}
