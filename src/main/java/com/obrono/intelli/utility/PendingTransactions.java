/*
 * Finds purchases saved in DataStorage as Pending and passes them to PurchaseManager for
 * processing. The constructor prepares the storage and the shared G9Log logger.
 * HandlePendingTransactions is the public entry point: it logs the start, then runs the
 * pending-purchase pass.
 */
package com.obrono.intelli.utility;

import android.content.Context;

import com.obrono.intelli.purchase.IabHelper;
import com.obrono.intelli.purchase.Purchase;
import com.obrono.intelli.purchase.PurchaseManager;
import com.obrono.intelli.purchase.PurchasedItem;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingTransactions {
    private DataStorage oDataStorage;
    private Context mContext;

    private G9Log oG9Log;

    public PendingTransactions(Context context) {
        // The application context is kept so that DataStorage, the logger and PurchaseManager all
        // get it, rather than the context passed in.
        this.mContext = context.getApplicationContext();
        oDataStorage = new DataStorage(mContext);

        oG9Log = G9Log.getInstance(mContext,this.getClass());
    }

   /**
    * handle pending transactions
    */
    public void HandlePendingTransactions()
    {

        oG9Log.Log("PendingTransactions:: HandlePendingTransactions :: Start");

        handlePendingPurchases();
    }

    /**
     * get pending purchases stored in persistent storage
     * then pass them to Purchase Manager
     */
    private void handlePendingPurchases()
    {
        oG9Log.Log("PendingTransactions:: handlePendingPurchases ::Checking for Pending Purchase Requests ");

        ArrayList<Purchase> purchases = new ArrayList<Purchase>();

        HashMap<String, PurchasedItem> purchasedItems = oDataStorage.readPurchasedItems();
        for(PurchasedItem item: purchasedItems.values())
        {
            // Items in any other state are ignored.
            if(item.GetPurchaseState() == PurchasedItem.State.Pending)
            {
                 // Each rebuilt Purchase is given IabHelper.PurchaseState.PURCHASED, even though
                 // the stored item is Pending. It copies the type, order ID, product ID, time,
                 // token and Amazon flag from the stored item, and uses this app's package name.
                 Purchase p = new Purchase(item.getItemType(),item.sGetOrderID(), mContext.getPackageName(),item.sGetProductID(),item.lGetPurchaseTime(), IabHelper.PurchaseState.PURCHASED,null,item.sGetPurchaseToken(),item.GetIsAmazon());
                 purchases.add(p);
            }
        }
        // PurchaseManager is created only when at least one pending item exists, so an empty store
        // does nothing beyond the log lines.
        if(purchases.size() > 0)
        {
            PurchaseManager oPurchaseManager = new PurchaseManager(mContext);
            oPurchaseManager.ManagePurchases(purchases);
        }
    }
}
