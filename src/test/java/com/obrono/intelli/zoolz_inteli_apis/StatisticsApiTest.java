package com.obrono.intelli.zoolz_inteli_apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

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
        stub.upload("1/50/DCIM/a.jpg", "FILEGUID1", "ten bytes!".getBytes(StandardCharsets.UTF_8));
        GetGeneralStatistics_API api = new GetGeneralStatistics_API(stub.context).setHeaderParameters("", "", "");
        api.useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(api).getState());

        AccountInfoUtil account = new AccountInfoUtil(stub.context);
        assertEquals(1, account.getaccPhotosCount());
        assertEquals(10, account.getaccPhotosSize());
        assertEquals(10, new UserInfoUtil(stub.context).getUsedCapacity());
    }

    @Test
    public void bonusIsGrantedOnceThen2026AndTheFlagsShowIt() {
        UserInfoUtil user = new UserInfoUtil(stub.context);
        long allowed = user.getUsrAllowedCapacity();
        BonusSpace_Api claim = new BonusSpace_Api(stub.context);
        claim.setHeaderParameters(Enumeration.BonusSpaceType.EasterEgg, Enumeration.BonusSpaceStorageType.Hot).useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(claim).getState());
        assertEquals(allowed + Enumeration.BonusSpaceType.EasterEgg.getRewardSize(), user.getUsrAllowedCapacity());

        BonusSpace_Api again = new BonusSpace_Api(stub.context);
        again.setHeaderParameters(Enumeration.BonusSpaceType.EasterEgg, Enumeration.BonusSpaceStorageType.Hot).useSyncHTTPClient();
        ServerResponse second = StubServerRule.send(again);
        assertEquals(2026, second.getServerErrorCode());

        assertFalse(SharedPrefUtil.isEasterEggClaimed(stub.context));
        GetUserFlags_API flags = new GetUserFlags_API(stub.context);
        flags.setCanStartBackup(false);
        flags.useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(flags).getState());
        assertTrue(SharedPrefUtil.isEasterEggClaimed(stub.context));
    }
}
