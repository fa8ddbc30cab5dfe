package com.obrono.intelli.zoolz_inteli_apis;

import static org.junit.Assert.assertEquals;

import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.purchase.IabHelper;
import com.obrono.intelli.purchase.PurchasedItem;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseApiTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void purchaseIsRecordedListedAndRaisesThePlan() {
        stub.signUp("ann@example.com", "Secret1!");
        // as PurchaseManager reports a store purchase, whose token the store would confirm
        stub.server.store().paidTokens.add("TOKEN1");
        long bought = System.currentTimeMillis();
        AndroidPurchase_API purchase = new AndroidPurchase_API(stub.context);
        purchase.setHeaderParameters(IabHelper.itemType.Subscription, "GPA.1", "TOKEN1", "com.example.m.100gb",
                "ann@example.com", String.valueOf(bought), false).useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(purchase).getState());

        GetAndroidPurchases_API list = new GetAndroidPurchases_API(stub.context);
        list.useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(list).getState());
        PurchasedItem item = new DataStorage(stub.context).readPurchasedItems().get("TOKEN1");
        assertEquals("com.example.m.100gb", item.sGetProductID());
        assertEquals(IabHelper.itemType.Subscription, item.getItemType());
        assertEquals(bought, item.lGetPurchaseTime());

        // the next user info carries the bought plan
        stub.login("ann@example.com", "Secret1!");
        assertEquals(100L << 30, new PlanInfoUtil(stub.context).getPlanCapacity());
    }
}
