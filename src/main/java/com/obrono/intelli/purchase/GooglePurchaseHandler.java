/*
 * Drives Google Play billing through the app's IabHelper and implements the same PurchaseHandler
 * operations as the Amazon handler, with the callbacks passed inline. CheckPurchaseAvailability
 * starts the helper when needed and blocks until the setup callback sets the "SubscriptionChecked"
 * preference or a timeout passes. A query sends its results either straight to the caller's
 * listener or through a new PurchaseManager. A completed purchase always goes through a new
 * PurchaseManager, after which the callback blocks by polling the manager's SendingTransactions
 * flag. Completion is signaled through the "done_checking" preference for queries and through
 * AppUtil.SendPurchaseIntent for purchases.
 */
package com.obrono.intelli.purchase;

import android.app.Activity;
import android.content.Context;

import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.myapp.base.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class GooglePurchaseHandler extends PurchaseHandler {
    /**
     * This request code is passed to launchPurchaseFlow to tag the activity result of this
     * purchase flow.
     */
    private final int RC_REQUEST = 4791;
    /**
     * Holds the extra data from the latest PurchaseItem call, which is then passed to the helper
     * as the purchase payload.
     */
    private String Payload = "";
    public GooglePurchaseHandler(Context context, IabHelper helper, boolean IsAmazon) throws Exception {
        this.mContext = context;
        oG9Log = G9Log.getInstance(this.mContext,getClass());
        this.oMySharedPreferences = MySharedPreferences.getInstance(this.mContext);
        this.mHelper = helper;
        this.mIsAmazon = IsAmazon;
    }

    @Override
    public boolean CheckPurchaseAvailability() {
        // Setup runs only when the helper is missing or not yet set up; otherwise the method goes
        // straight to the subscription check at the end.
        if(mHelper == null || !mHelper.mSetupDone){
            // The flag is cleared first so the wait below cannot end early on a value left over
            // from an earlier check.
            oMySharedPreferences.SetBooleanPreferences("SubscriptionChecked" , false);
            try{
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
                {
                    @Override
                    public void onIabSetupFinished(IabResult paramAnonymousIabResult)
                    {
                        if (!paramAnonymousIabResult.isSuccess())
                            oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, " + paramAnonymousIabResult);
                        else if(mHelper == null)
                            oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, mHelper = null, " + "subscriptionsSupported = false");
                        else
                            oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Finished successfully, " + "subscriptionsSupported = " + String.valueOf(mHelper.subscriptionsSupported()));

                        // The flag is set whether setup succeeded or failed, because it only
                        // records that the callback has run, and that ends the wait.
                        oMySharedPreferences.SetBooleanPreferences("SubscriptionChecked", true);
                    }
                });
            }
            catch (IllegalStateException e){
                // If startSetup throws, the callback never runs, so the wait below lasts its full
                // length.
                oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, Exception =" + e.getMessage());
            }
            // Wait for the setup callback, up to about 5 seconds
            int mCheckIterations = 0;
            // Because of the pre-increment, the body runs for counts 1 through 49, which gives at
            // most 49 sleeps of 100 ms; an interrupt only shortens one sleep.
            while(!oMySharedPreferences.GetBooleanPreferences("SubscriptionChecked", false) && ++mCheckIterations < 50) {
                oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: CheckBillingSupported, CheckIterations =" + String.valueOf(mCheckIterations));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException localInterruptedException) {
                }
            }
        }
        // The result reports whether the helper supports subscriptions, not whether setup
        // finished; a null helper gives false.
        return mHelper != null ? mHelper.subscriptionsSupported() : false;
    }

    @Override
    public void QueryPurchases() {
        QueryPurchases(null);
    }

    @Override
    public void QueryPurchases(final PurchaseHandler.PurchasedItemsListener purchasedItemsListener) {
        try{
            oG9Log.Log("GooglePurchaseHandler ::QueryPurchases:: Get Purchased Items");

            // Passing false leaves out the SKU details, so the callback receives the owned
            // purchases in inv.
            mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
                    oG9Log.Log("PurchaseCheck :: onQueryInventoryFinished ::mHelper = " + mHelper + ", Result =" + result.getMessage());
                    // A failed query, or a helper cleared in the meantime, still sets
                    // done_checking, so the flag means finished rather than succeeded.
                    if(mHelper == null || result.isFailure()){
                        oMySharedPreferences.SetBooleanPreferences("done_checking", true);
                        return;
                    }
                    // When a listener is given, both flags are set before the listener runs, the
                    // purchases go to the listener on a new thread, and PurchaseManager is
                    // bypassed.
                    if(purchasedItemsListener != null){
                        oMySharedPreferences.SetBooleanPreferences("done_checking", true);
                        oMySharedPreferences.SetBooleanPreferences("purchaselist_listener_sent" , true);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                purchasedItemsListener.onPurchasedItems(inv.getAllPurchases());
                            }
                        }).start();

                        return;
                    }
                    // Without a listener, the whole inventory goes to a new PurchaseManager.
                    PurchaseManager purchaseManager = new PurchaseManager(mContext);
                    purchaseManager.ManagePurchases(inv);

                    oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Waiting to finish Sending Transactions");
                    // A cap of 10000 passes at 100 ms allows up to 9999 sleeps, roughly 16.7
                    // minutes, which is far longer than the purchase waits.
                    int mCheckIterations = 0;
                    while (purchaseManager.SendingTransactions) {
                        mCheckIterations++;
                        oG9Log.Log("PurchaseCheck ::Sending Transactions " + String.valueOf(mCheckIterations));
                        if (mCheckIterations < 10000) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException localInterruptedException) {
                                StackTraceElement[] StackTrace = localInterruptedException.getStackTrace();
                                oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Exception error:" + StackTrace[0].toString());
                                oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Exception error:" + localInterruptedException);
                            }
                            continue;
                        }
                        break;
                    }
                    // This is set only after the wait ends, either because sending stopped or
                    // because the cap was reached.
                    oMySharedPreferences.SetBooleanPreferences("done_checking", true);
                }
            });
        }catch (IllegalStateException e) {
            oG9Log.Log("PurchaseCheck :: QueryPurchases Failed, IllegalStateException =" + e.getMessage());
        }
        catch (Exception e2) {
            oG9Log.Log("PurchaseCheck :: QueryPurchases Failed, Exception =" + e2.getMessage());
        }
    }

    @Override
    public void PurchaseItem(Activity activity, String itemSku, IabHelper.itemType itemType, String extraData) {
        PurchaseItem(activity,itemSku,null,itemType,extraData);
    }

    @Override
    public void PurchaseItem(final Activity activity, final String itemSku, final List<String> oldSkus, final IabHelper.itemType itemType, final String extraData) {
        try {
            // The value is stored in the field before the launch and then passed as the last
            // argument.
            Payload = extraData;
            mHelper.launchPurchaseFlow(activity, itemSku, oldSkus, itemType, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    oG9Log.Log("PurchaseCheck :: purchaseItem:: onIabPurchaseFinished :: mHelper = " + mHelper + ", Result =" + result.getMessage());
                    // On failure, the helper's own result and message are reported with capacity 0
                    // and no pending flag.
                    if (mHelper == null || result.isFailure()) {
                        AppUtil.SendPurchaseIntent(result.isSuccess(), result.getMessage(),0,false);
                        return;
                    }
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker(mContext);
                    // Analytics are recorded before the purchase is handed to PurchaseManager, so
                    // the purchase is tracked whether or not the sending wait below hits its cap.
                    analyticsTracker.registerItemPurchased(mContext, "Google Store", purchase);
                    PurchaseManager purchaseManager = new PurchaseManager(mContext);
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    purchaseManager.ManagePurchases(purchases);

                    oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished :: Waiting to finish Sending Transactions");
                    int CheckIterations = 0;
                    while (purchaseManager.SendingTransactions) {
                        CheckIterations++;
                        oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: CheckIterations = " + String.valueOf(CheckIterations));
                        // At most 69 sleeps of 100 ms, about 6.9 seconds, happen before the 70th
                        // pass breaks out.
                        if (CheckIterations < 70) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException localInterruptedException) {
                                StackTraceElement[] StackTrace = localInterruptedException.getStackTrace();
                                oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: Exception error:" + StackTrace[0].toString());
                                oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: Exception error:" + localInterruptedException);
                            }
                            continue;
                        }
                        break;
                    }
                    // This is read after the wait and sent as the pending flag, together with the
                    // capacity derived from the purchased SKU.
                    boolean mPendingPurchases = purchaseManager.PendingTransactions;
                    AppUtil.SendPurchaseIntent(result.isSuccess(), result.getMessage(), AppUtil.GetPurchaseHotCapacity(purchase.getSku()), mPendingPurchases);
                }
            }, Payload);
        }
        catch (IllegalStateException e){
            // If the helper refuses to start the flow, the exception is only logged, and no
            // purchase intent is sent in this case.
            oG9Log.Log("PurchaseCheck :: purchaseItem, Exception =" + e.getMessage());
        }
    }
}
