/*
 * Base class and factory for store handlers. InitPurchaseHandler sets a static one-shot flag and
 * then builds a subclass chosen by isAmazon. The base constructor consumes that flag, so
 * constructing directly without the factory throws. The base methods are do-nothing defaults, with
 * CheckPurchaseAvailability returning false, for any subclass that does not override them.
 */
package com.obrono.intelli.purchase;

import android.app.Activity;
import android.content.Context;

import com.obrono.intelli.utility.G9Log;
import com.myapp.base.utils.MySharedPreferences;

import java.util.List;

/**
 * A controller class that will handle whether the app will initialize with GooglePurchaseHandler or
 * AmazonPurchaseHandler.
 *
 */
public class PurchaseHandler {
    public static boolean isInitialized;
    public IabHelper mHelper;
    public boolean mIsAmazon;
    public Context mContext;
    public MySharedPreferences oMySharedPreferences;
    public G9Log oG9Log;
    /**
     * Control class to handle whatever is needed for the purchases
     * @throws Exception
     */
    public PurchaseHandler() throws Exception{
        // The flag works as a single-use token: it is cleared on success, so each
        // InitPurchaseHandler call permits one construction.
        if(!isInitialized){
            throw new Exception("Instantiating class is not allowed, " +
                    "use InitPurchaseHandler instead.");
        }
        else {
            isInitialized = false;
        }
    }

    public static PurchaseHandler InitPurchaseHandler(Context context, IabHelper Helper, boolean isAmazon){
        // The flag must be set before the subclass constructor chains into the base constructor.
        isInitialized = true;
        try {
            if(isAmazon){
                return new AmazonPurchaseHandler(context, isAmazon);
            }
            else {
                return new GooglePurchaseHandler(context, Helper, isAmazon);
            }
        }
        catch (Exception e){
            // Any construction failure becomes a null return, so callers must handle null.
            return null;
        }
    }

    public void QueryPurchases(){}
    public void QueryPurchases(PurchasedItemsListener listener){}
    public boolean CheckPurchaseAvailability(){return false;}
    public void PurchaseItem(Activity activity, String Sku, IabHelper.itemType Type, String requestId){}
    public void PurchaseItem(Activity activity, String Sku, List<String> oldSkus, IabHelper.itemType Type, String requestId){}

    public enum SdkType{
        GooglePlay,
        Amazon
    }
    /**
     * Receives the purchases found by a query. PurchaseCheck also sends it an empty list when no
     * result arrives.
     */
    public interface PurchasedItemsListener {
        public void onPurchasedItems(List<Purchase> Purchases);
    }
}
