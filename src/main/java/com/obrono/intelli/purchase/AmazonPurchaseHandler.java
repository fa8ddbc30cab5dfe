/*
 * Connects the app's purchase flow to the Amazon Appstore in-app purchasing service. Each
 * operation only sends a request to PurchasingService, and the results arrive later at the
 * AmazonPurchaseListener that CheckPurchaseAvailability registers, so that method has to run
 * before QueryPurchases or PurchaseItem.
 */
package com.obrono.intelli.purchase;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.obrono.intelli.utility.G9Log;
import com.myapp.base.utils.MySharedPreferences;

import java.util.List;

public class AmazonPurchaseHandler extends PurchaseHandler {
    public AmazonPurchaseHandler(Context context,boolean IsAmazon) throws Exception {
        this.mContext = context;
        oG9Log = G9Log.getInstance(this.mContext,getClass());
        this.oMySharedPreferences = MySharedPreferences.getInstance(this.mContext);
        this.mIsAmazon = IsAmazon;
    }

    @Override
    public boolean CheckPurchaseAvailability() {
        AmazonPurchaseListener amazonPurchaseListener = new AmazonPurchaseListener(mContext);
        // Amazon delivers later responses to the registered listener, and each call to this method
        // creates and registers a new one.
        PurchasingService.registerListener(mContext, amazonPurchaseListener);

        oMySharedPreferences.SetBooleanPreferences("SubscriptionChecked", false);
        oG9Log.Log("AmazonPurchaseHandler :: PurchaseCheck :: Checked successfully , Is SandBox =" + com.amazon.device.drm.LicensingService.getAppstoreSDKMode());
        // Returns true every time; the SubscriptionChecked flag is reset to false here, and
        // nothing in this method waits on it.
        return true;
    }

    @Override
    public void QueryPurchases() {
        QueryPurchases(null);
    }

    @Override
    public void QueryPurchases(PurchaseHandler.PurchasedItemsListener purchasedItemsListener) {
        oG9Log.Log("AmazonPurchaseHandler ::QueryPurchases:: Get Purchased Items");
        // Passing true asks for the full receipt history, not only changes since the last call;
        // the receipts arrive in AmazonPurchaseListener.onPurchaseUpdatesResponse.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void PurchaseItem(Activity activity, String itemSku, IabHelper.itemType itemType, String extraData) {
        PurchaseItem(activity, itemSku, null, itemType, extraData);
    }

    @Override
    public void PurchaseItem(Activity activity, String itemSku, List<String> oldSkus, IabHelper.itemType itemType, String extraData) {
        // The outcome comes back later in AmazonPurchaseListener.onPurchaseResponse.
        PurchasingService.purchase(itemSku);
    }

}
