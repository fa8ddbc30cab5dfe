/*
 * Receives the Amazon Appstore's asynchronous callbacks and turns receipts into the app's Purchase
 * objects. Purchase-history and single-purchase responses use the same conversion rule: canceled
 * subscriptions are dropped and all other product types become in-app items. The converted
 * purchases go to a new PurchaseManager, and the callback then blocks, polling that manager's
 * SendingTransactions flag every 100 ms up to a fixed cap. A history response ends by setting the
 * shared "done_checking" preference and requesting the next page. A purchase response ends by
 * broadcasting its outcome through AppUtil.SendPurchaseIntent. The user-data and product-data
 * callbacks only log.
 */
package com.obrono.intelli.purchase;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.myapp.base.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class AmazonPurchaseListener implements PurchasingListener {
    private static final String TAG = "SampleIAPConsumablesApp";
    private Context mContext;
    private G9Log oG9Log;
    private MySharedPreferences oMySharedPreferences;

    public AmazonPurchaseListener(Context context) {
        super();
        this.mContext = context;
        this.oG9Log = G9Log.getInstance(this.mContext,this.getClass());
        this.oMySharedPreferences = MySharedPreferences.getInstance(this.mContext);
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        Log.d(TAG, "onGetUserDataResponse: " + "requestId ("
                + response.getRequestId() + ") userIdRequestStatus: "
                + response.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = response
                .getRequestStatus();

        // FAILED and NOT_SUPPORTED are only logged; a status not listed here passes through the
        // switch with no action.
        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG,
                        "onUserDataResponse: get user id ("
                                + response.getUserData().getUserId()
                                + ", marketplace ("
                                + response.getUserData().getMarketplace()
                                + ") ");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onUserDataResponse failed, status code is " + status);
                break;
        }
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response
                .getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG,
                        "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                // Only the count of unavailable SKUs is logged; the product details themselves are
                // not read.
                Log.d(TAG,
                        "onProductDataResponse: "
                                + response.getUnavailableSkus().size()
                                + " unavailable skus");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG,
                        "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Status = " + status);
        switch (status) {
            case SUCCESSFUL:
                // Gathers every non-canceled receipt on this page into one Inventory, so
                // PurchaseManager receives them in a single call.
                Inventory inventory = new Inventory();
                for (Receipt receipt : response.getReceipts()) {
                    oG9Log.Log("AmazonPurchaseListener :: onPurchaseUpdatesResponse:: Purchased items = " + AppUtil.setParameters(mContext,String.valueOf(receipt)));
                    Purchase currentPurchase;
                    // Every product type other than SUBSCRIPTION, such as consumable or
                    // entitlement, is stored as an inApp purchase.
                    switch (receipt.getProductType()){
                        case SUBSCRIPTION:
                            // This continue applies to the enclosing for loop, not the switch, so
                            // a canceled subscription is skipped and never reaches
                            // inventory.addPurchase.
                            if(receipt.isCanceled()) continue;
                            // The receipt ID fills both the second and the eighth constructor
                            // argument, the purchase date becomes epoch milliseconds through
                            // Date.getTime(), and the state is fixed at PURCHASED.
                            currentPurchase = new Purchase(IabHelper.itemType.Subscription,
                                    receipt.getReceiptId(),
                                    mContext.getPackageName(),
                                    receipt.getSku(),
                                    receipt.getPurchaseDate().getTime(),
                                    IabHelper.PurchaseState.PURCHASED,
                                    "",
                                    receipt.getReceiptId(),
                                    "",
                                    "",
                                    false);
                            break;
                        default:
                            currentPurchase = new Purchase(IabHelper.itemType.inApp,
                                    receipt.getReceiptId(),
                                    mContext.getPackageName(),
                                    receipt.getSku(),
                                    receipt.getPurchaseDate().getTime(),
                                    IabHelper.PurchaseState.PURCHASED,
                                    "",
                                    receipt.getReceiptId(),
                                    "",
                                    "",
                                    false);
                            break;
                    }

                    inventory.addPurchase(currentPurchase);
                }
                oG9Log.Log("IabHelper :: queryPurchases:: Purchased items count= " + String.valueOf(inventory.getAllPurchases().size()));
                // A new PurchaseManager is built for each response, and the wait loop below reads
                // that instance's flag.
                PurchaseManager purchaseManager = new PurchaseManager(mContext);
                purchaseManager.ManagePurchases(inventory);
                oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Waiting to finish Sending Transactions");
                // The loop polls every 100 ms, and it sleeps only while CheckIterations is below
                // 100. At most 99 sleeps happen, about 9.9 seconds, and the 100th pass breaks out
                // even if sending is still under way. An interrupt is logged and counted as a
                // pass.
                int CheckIterations = 0;
                while (purchaseManager.SendingTransactions) {
                    CheckIterations++;
                    oG9Log.Log("AmazonPurchaseListener :: onPurchaseUpdatesResponse ::Sending Transactions " + String.valueOf(CheckIterations));
                    if (CheckIterations < 100) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException localInterruptedException) {
                            StackTraceElement[] StackTrace = localInterruptedException.getStackTrace();
                            oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Exception error:" + StackTrace[0].toString());
                            oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Exception error:" + localInterruptedException);
                        }
                        continue;
                    }
                    break;
                }
                // This is set only after the wait. The FAILED branch sets it as well, so the flag
                // means that this response was handled, not that it succeeded.
                oMySharedPreferences.SetBooleanPreferences("done_checking", true);
                // If hasMore is true, receipts remain. Requesting with false continues from where
                // this page ended, and the next page comes back into this method with its own
                // Inventory and its own wait.
                if(response.hasMore())
                    PurchasingService.getPurchaseUpdates(false);
                break;
            case FAILED:
            case NOT_SUPPORTED:
                oG9Log.Log("AmazonPurchaseListener :: onPurchaseUpdatesResponse : Unable to get purchase updates");
                oMySharedPreferences.SetBooleanPreferences("done_checking", true);
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        PurchaseResponse.RequestStatus status = response.getRequestStatus();
        oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: status =" + status);
        IabResult mResult = null;
        if(status == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            Receipt receipt = response.getReceipt();
            Purchase currentPurchase = null;

            // As in the history path, each purchase response gets its own manager, and the flags
            // read below are that manager's.
            PurchaseManager purchaseManager = new PurchaseManager(mContext);
            List<Purchase> purchases = new ArrayList<>();
            switch (receipt.getProductType()){
                case SUBSCRIPTION:
                    // A canceled subscription leaves currentPurchase null. An empty list is then
                    // passed on, and the intent below is still sent with the same result used for
                    // a real purchase.
                    if(!receipt.isCanceled()){
                        currentPurchase = new Purchase(IabHelper.itemType.Subscription,
                                receipt.getReceiptId(),
                                mContext.getPackageName(),
                                receipt.getSku(),
                                receipt.getPurchaseDate().getTime(),
                                IabHelper.PurchaseState.PURCHASED,
                                "",
                                receipt.getReceiptId(),
                                "",
                                "",
                                false);
                    }
                    break;
                default:
                    currentPurchase = new Purchase(IabHelper.itemType.inApp,
                            receipt.getReceiptId(),
                            mContext.getPackageName(),
                            receipt.getSku(),
                            receipt.getPurchaseDate().getTime(),
                            IabHelper.PurchaseState.PURCHASED,
                            "",
                            receipt.getReceiptId(),
                            "",
                            "",
                            false);
                    break;
            }

            if(currentPurchase != null)
                purchases.add(currentPurchase);
            purchaseManager.ManagePurchases(purchases);

            oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Waiting to finish Sending Transactions");
            // This uses the same polling as onPurchaseUpdatesResponse with a lower cap: at most 39
            // sleeps of 100 ms, about 3.9 seconds, before the 40th pass breaks out.
            int CheckIterations = 0;
            while (purchaseManager.SendingTransactions) {
                CheckIterations++;
                oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: CheckIterations = " + String.valueOf(CheckIterations));
                if (CheckIterations < 40) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException localInterruptedException) {
                        StackTraceElement[] StackTrace = localInterruptedException.getStackTrace();
                        oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Exception error:" + StackTrace[0].toString());
                        oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Exception error:" + localInterruptedException);
                    }
                    continue;
                }
                break;
            }

            // This is read after the wait, so it holds whatever the manager recorded while
            // sending, and it is forwarded as the intent's pending flag.
            boolean isPending = purchaseManager.PendingTransactions;
            // Every SUCCESSFUL Amazon response reports result code 0. The capacity value is
            // derived from the purchased SKU by AppUtil.GetPurchaseHotCapacity.
            mResult = new IabResult(0, null);
            AppUtil.SendPurchaseIntent(mResult.isSuccess(), mResult.getMessage(), AppUtil.GetPurchaseHotCapacity(receipt.getSku()), isPending);
            // Returning here keeps the error mapping below from running for a successful response.
            return;
        }

        // Each remaining status maps to its own fixed result code; for example, INVALID_SKU gives
        // 4.
        if(status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED)
            mResult = new IabResult(7, null);
        else if(status == PurchaseResponse.RequestStatus.FAILED)
            mResult = new IabResult(6, null);
        else if(status == PurchaseResponse.RequestStatus.INVALID_SKU)
            mResult = new IabResult(4, null);

        // Non-successful responses always report capacity 0 and no pending transactions.
        AppUtil.SendPurchaseIntent(mResult.isSuccess(), mResult.getMessage(), 0, false);
    }
}
