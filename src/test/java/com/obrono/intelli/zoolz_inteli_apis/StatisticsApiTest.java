/*
 * Uploads one small photo to the stub server, then fetches general statistics and checks the
 * counts stored in the account and user session info. signUp runs before each test, so every
 * upload has a signed-in session.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import static org.junit.Assert.assertEquals;

import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsApiTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void signUp() {
        stub.signUp("ann@example.com", "Secret1!");
    }

    @Test
    public void statisticsCountTheUploadedPhoto() {
        // The text is 10 UTF-8 bytes; upload splits it at 10 / 2 = 5 into chunks of 5 and 10 - 5 =
        // 5 bytes, which gives the size 10 expected below.
        stub.upload("1/50/DCIM/a.jpg", "FILEGUID1", "ten bytes!".getBytes(StandardCharsets.UTF_8));
        GetGeneralStatistics_API api = new GetGeneralStatistics_API(stub.context).setHeaderParameters("", "", "");
        api.useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(api).getState());

        // The counts are read from AccountInfoUtil after the statistics reply, so they show what
        // that reply stored.
        AccountInfoUtil account = new AccountInfoUtil(stub.context);
        assertEquals(1, account.getaccPhotosCount());
        assertEquals(10, account.getaccPhotosSize());
        // The new account holds only this photo, so its used capacity equals the photo's 10 bytes.
        assertEquals(10, new UserInfoUtil(stub.context).getUsedCapacity());
    }
}
