/*
 * Wraps one billing helper and the purchase handler built on it, and gates purchase queries,
 * purchase launches and SKU detail lookups on a billing-support check whose result is also saved
 * to shared preferences. QueryPurchases blocks the thread that calls it. It clears the
 * "done_checking" and "purchaselist_listener_sent" preferences, polls "done_checking" every 100
 * ms, and afterwards reads the sent flag to decide whether the listener still needs an empty list.
 * PurchaseItem and QueryItemsDetails start their own threads and report through
 * AppUtil.SendPurchaseIntent or the SKU listener. Destroy disposes the shared helper, and
 * QueryPurchases without a listener calls it itself, so this object should not be reused for
 * helper work after that.
 */
package com.obrono.intelli.purchase;

import android.app.Activity;
import android.content.Context;

import com.obrono.intelli.entities.SKUDetailsListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.myapp.base.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

////////////////////////////////////////////////////////////
/**
 * This Class Work As a Controller To Make Sure All Other Google Purchase Classes Working As Expected
 */
public class PurchaseCheck {


    private final static int RC_REQUEST = 4791;
    static final String Payload = "";

    public static final String Google_Store = "Google Store";
    public static final String Amazon_Store = "Amazon Store";

    private Context mContext;
    /**
     * Public and shared with the handler. Destroy sets it to null, and the details callback checks
     * for null and reports failure after disposal.
     */
    public IabHelper mHelper;
    /**
     * Built with isAmazon false, so the handler is the Google subclass. InitPurchaseHandler
     * returns null if construction throws.
     */
    private PurchaseHandler mPurchaseHandler;
    private PlanInfoUtil mPlanInfoUtil;
    private G9Log oG9Log;

    private MySharedPreferences oG9SharedPreferences;

    ////////////////////////////////////////////////////////
    public PurchaseCheck(Context context) {
        this.mContext = context;

        oG9Log = G9Log.getInstance(mContext, getClass());
        oG9SharedPreferences = MySharedPreferences.getInstance(mContext);


        // The helper must exist before the handler, because the handler receives it.
        mHelper = new IabHelper(mContext);


        mPurchaseHandler = PurchaseHandler.InitPurchaseHandler(context, mHelper, false);

        mPlanInfoUtil = new PlanInfoUtil(mContext);

    }
    ////////////////////////////////////////////////////////
    /**
     * Check if Device Supporty Google Services
     */
    public boolean CheckBillingSupported() {
        oG9Log.Log("PurchaseCheck :: Start Setup");
        boolean isSubscriptionSupported;

        // Each call asks the handler again and overwrites the stored "Subscriptionsupported" value
        // with the latest answer.
        isSubscriptionSupported = mPurchaseHandler.CheckPurchaseAvailability();
        oG9SharedPreferences.SetBooleanPreferences("Subscriptionsupported",isSubscriptionSupported);
        return isSubscriptionSupported;
    }
    ////////////////////////////////////////////////////////
    /**
     * This Fun To Know If User Purchase Or Restore To The Free Plan
     */
    public void QueryPurchases(){
        // A null listener also makes the full overload dispose the helper when it finishes.
        QueryPurchases(null);
    }
    public void QueryPurchases(PurchaseHandler.PurchasedItemsListener listener){
        int CheckIterations = 0;
        oG9Log.Log("PurchaseCheck :: QueryPurchases:: Start");


        // Both flags are reset before any early return, so a true value left from an earlier run
        // cannot end the wait at once or suppress the empty-list fallback.
        oG9SharedPreferences.SetBooleanPreferences("done_checking",false);
        oG9SharedPreferences.SetBooleanPreferences("purchaselist_listener_sent",false);


        // Only Home plan accounts query the store. Every other plan gets an empty list immediately
        // and returns before Destroy, so the helper stays alive.
        Enumeration.AccountType eSubscription = mPlanInfoUtil.getPlanType();
        if(eSubscription != Enumeration.AccountType.Home){
            if(listener != null)
            listener.onPurchasedItems(new ArrayList<Purchase>());
            oG9Log.Log("PurchaseCheck :: QueryPurchases:: End");
            return;
        }


        // If billing is unsupported there is no query and no wait, and a listener falls through to
        // the empty-list fallback below.
        if(CheckBillingSupported()){
            mPurchaseHandler.QueryPurchases(listener);
            // Wait for the handler to report completion, giving up after about 11 seconds
            while(!oG9SharedPreferences.GetBooleanPreferences("done_checking",false)){

                CheckIterations++;
                oG9Log.Log("PurchaseCheck ::queryPurchases:: CheckIterations = " + String.valueOf(CheckIterations));
                // The count is checked before the sleep, so the 110th check breaks without
                // sleeping. That gives at most 109 sleeps of 100 ms, about 10.9 s plus logging
                // time.
                if(CheckIterations >= 110){
                    break;
                }

                try {
                    // The calling thread is blocked for the whole wait.
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop keeps polling until the flag is
                    // set or the count runs out.
                    StackTraceElement[] stackTrace = e.getStackTrace();
                    oG9Log.Log("PurchaseCheck ::QueryPurchases:: Exception error:"+stackTrace[0].toString());
                    oG9Log.Log("PurchaseCheck ::QueryPurchases:: Exception error:"+e);
                }

            }

        }


        // The fallback also covers a timeout and unsupported billing. A listener gets an empty
        // list unless the sent flag shows that results were already delivered.
        if(listener != null && !oG9SharedPreferences.GetBooleanPreferences("purchaselist_listener_sent", false))
            listener.onPurchasedItems(new ArrayList<Purchase>());

        // Only the listener-less call disposes the helper here. With a listener, the helper is
        // kept.
        if(listener == null)
            Destroy();


        oG9Log.Log("PurchaseCheck :: QueryPurchases:: End");
    }
    ////////////////////////////////////////////////////////
    /**
     * This Function Init The Object That Will Lunch Google Purchase Process
     * @param Sku => Item SKU
     * @param Type => Enum To Determaine Item Type (Item-Subscription)
     */
    public void PurchaseItem(final Activity activity, final String Sku, final IabHelper.itemType Type) {
        PurchaseItem(activity, Sku, null, Type);
    }
    public void PurchaseItem(final Activity activity, final String Sku, final List<String> oldSkus, final IabHelper.itemType Type) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                oG9Log.Log("PurchaseCheck :: PurchaseItem:: Start Purchase, Sku = "+Sku+" , Type = "+String.valueOf(Type));
                if(CheckBillingSupported())
                {

                    // The request id is passed as null.
                    mPurchaseHandler.PurchaseItem(activity, Sku, oldSkus, Type, null);
                }
                else{
                    // Failure is broadcast through AppUtil with a false result and a message, and
                    // nothing else is told.
                    AppUtil.SendPurchaseIntent(false, "Subscription not supported", 0, false);
                }

            }
        });
        thread.start();
    }
    ////////////////////////////////////////////////////////
    public void QueryItemsDetails(final List<String> ItemsSkus, final List<String> SubsSkus, final SKUDetailsListener listener) {


        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    oG9Log.Log("PurchaseCheck :: QueryItemsDetails:: Start");
                    if(CheckBillingSupported())
                    {
                        // The lookup is asynchronous, so this thread ends after starting it and
                        // the outcome arrives in the callback.
                        mHelper.queryItemsDetailsAsync(ItemsSkus, SubsSkus, new IabHelper.QueryItemsDetailsFinishedListener() {
                            @Override
                            public void onQueryItemsDetailsFinishedListener(IabResult result, Inventory inv) {

                                oG9Log.Log("PurchaseCheck :: onQueryDetailsFinished ::, Result ="+result.getMessage());

                                // Destroy may have run between starting the lookup and this
                                // callback.
                                if (mHelper == null) {
                                    listener.onDetailsFailed();
                                    return;
                                }

                                if (result.isFailure()) {
                                    listener.onDetailsFailed();
                                    return;
                                }
                                // On success the inventory's SKU map is handed over directly.
                                if(listener != null)
                                    listener.onDetailsSuccess(inv.mSkuMap);


                            }
                        });
                    }
                    else
                    {
                        AppUtil.SendPurchaseIntent(false, "Subscription not supported", 0, false);
                        listener.onDetailsFailed();
                    }
                }
                catch(IllegalStateException e){
                    // An IllegalStateException from starting the lookup is only logged, and the
                    // listener is not called.
                    oG9Log.Log("PurchaseCheck :: QueryItemsDetails Failed, Exception ="+e.getMessage());
                }
            }

        });

        thread.start();

    }
    ////////////////////////////////////////////////////////
    public void Destroy(){
        oG9Log.Log("PurchaseCheck :: Distroy:: IABhelper distroyed");
        try {
            // Nulling the field after dispose makes repeated Destroy calls no-ops. If dispose
            // throws IllegalArgumentException, the exception is swallowed and the field stays set.
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }
        }
        catch (IllegalArgumentException IAE){

        }

    }

}
