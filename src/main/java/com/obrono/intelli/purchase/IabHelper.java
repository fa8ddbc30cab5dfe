package com.obrono.intelli.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obrono.intelli.billing.BillingHelper;
import com.obrono.intelli.utility.G9Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The calls of the old in-app billing helper (setup, owned purchases, item details, purchase
 * flow), done through a Play Billing client, since Google Play no longer serves the old protocol.
 * BillingHelper needs an activity, this helper only a context, so it has its own client; the
 * product details it finds go into the shared BillingHelper.productDetailsMap, and prices come
 * from BillingHelper.getFormattedPrice.
 * Play Billing answers on the main thread, while the listeners given here wait with Thread.sleep
 * (PurchaseCheck, GooglePurchaseHandler), so every listener is called on a new worker thread.
 */
public class IabHelper {

    /**
     * The ordinal is sent to the server as PurchaseType (AndroidPurchase_API) and read back from
     * it (GetAndroidPurchases_API), so the order must not change.
     */
    public enum itemType {
        inApp, Subscription
    }

    public enum PurchaseState {
        PURCHASED, CANCELED
    }

    public volatile boolean mSetupDone = false;
    private volatile boolean mSubscriptionsSupported = false;
    private boolean mDisposed = false;

    private final BillingClient mBillingClient;
    private final G9Log oG9Log;

    // The purchase flow under way; Play Billing reports its end to the client's listener.
    private volatile OnIabPurchaseFinishedListener mPurchaseListener;
    private String mPurchasingSku;
    private itemType mPurchasingItemType;

    public IabHelper(Context context) {
        oG9Log = G9Log.getInstance(context, getClass());

        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            OnIabPurchaseFinishedListener listener = mPurchaseListener;
            // Updates with no purchase flow of this helper under way are left to
            // queryInventoryAsync, which finds every owned purchase.
            if (listener == null)
                return;
            mPurchaseListener = null;

            int response = billingResult.getResponseCode();
            oG9Log.Log("IabHelper :: onPurchasesUpdated :: response = " + response + ", " + billingResult.getDebugMessage());
            if (response != BillingClient.BillingResponseCode.OK || purchases == null) {
                deliverPurchase(listener, new IabResult(response == BillingClient.BillingResponseCode.OK ? BillingClient.BillingResponseCode.ERROR : response), null);
                return;
            }
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                if (!purchase.getProducts().contains(mPurchasingSku))
                    continue;
                // A pending payment is not paid yet: it is reported as not done, and is picked
                // up by queryInventoryAsync once paid.
                if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                    deliverPurchase(listener, new IabResult(BillingClient.BillingResponseCode.ERROR, "Payment is pending"), null);
                    return;
                }
                acknowledge(purchase);
                try {
                    deliverPurchase(listener, new IabResult(BillingClient.BillingResponseCode.OK),
                            new Purchase(mPurchasingItemType, purchase.getOriginalJson(), purchase.getSignature(), false));
                } catch (JSONException e) {
                    deliverPurchase(listener, new IabResult(BillingClient.BillingResponseCode.ERROR), null);
                }
                return;
            }
            deliverPurchase(listener, new IabResult(BillingClient.BillingResponseCode.ERROR), null);
        };

        mBillingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * Connects to the store. With no store to bind, Play Billing answers BILLING_UNAVAILABLE and
     * mSetupDone stays false.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        oG9Log.Log("IabHelper :: startSetup");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int response = billingResult.getResponseCode();
                oG9Log.Log("IabHelper :: onBillingSetupFinished :: response = " + response + ", " + billingResult.getDebugMessage());
                if (response == BillingClient.BillingResponseCode.OK) {
                    mSubscriptionsSupported = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode()
                            == BillingClient.BillingResponseCode.OK;
                    mSetupDone = true;
                }
                final IabResult result = new IabResult(response);
                if (listener != null)
                    deliver(() -> listener.onIabSetupFinished(result));
            }

            @Override
            public void onBillingServiceDisconnected() {
                oG9Log.Log("IabHelper :: onBillingServiceDisconnected");
                mSetupDone = false;
                mSubscriptionsSupported = false;
            }
        });
    }

    public boolean subscriptionsSupported() {
        return mSetupDone && mSubscriptionsSupported;
    }

    /**
     * Finds the purchases the user owns, subscriptions first, then in-app items; with
     * querySkuDetails the store details of their SKUs too. Purchases not acknowledged yet are
     * acknowledged, or the store would refund them.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inv = new Inventory();
        final StepListener afterInApp = result -> {
            if (result.isFailure() || !querySkuDetails) {
                deliver(() -> listener.onQueryInventoryFinished(result, inv));
                return;
            }
            List<String> inApp = new ArrayList<>();
            List<String> subs = new ArrayList<>();
            for (Purchase purchase : inv.getAllPurchases())
                (purchase.getItemType() == itemType.Subscription ? subs : inApp).add(purchase.getSku());
            queryDetails(inApp, subs, inv, detailsResult -> deliver(() -> listener.onQueryInventoryFinished(detailsResult, inv)));
        };
        if (!mSubscriptionsSupported) {
            queryPurchases(BillingClient.ProductType.INAPP, itemType.inApp, inv, afterInApp);
            return;
        }
        queryPurchases(BillingClient.ProductType.SUBS, itemType.Subscription, inv, result -> {
            if (result.isFailure())
                afterInApp.onStepFinished(result);
            else
                queryPurchases(BillingClient.ProductType.INAPP, itemType.inApp, inv, afterInApp);
        });
    }

    /**
     * Asks the store for the details of the given SKUs (either list may be null); they come back
     * in the inventory's mSkuMap.
     */
    public void queryItemsDetailsAsync(List<String> inAppSkus, List<String> subsSkus, final QueryItemsDetailsFinishedListener listener) {
        checkSetupDone("queryItemsDetails");
        final Inventory inv = new Inventory();
        queryDetails(inAppSkus, subsSkus, inv, result -> deliver(() -> listener.onQueryItemsDetailsFinishedListener(result, inv)));
    }

    /**
     * Opens the store's purchase screen for the SKU; the end is reported to the listener.
     * oldSkus and payload have no place in Play Billing 8 (replacing a subscription needs the
     * old purchase token, and developer payloads are gone), so they are not sent; every present
     * caller passes null for oldSkus. requestCode is not needed either: the result does not come
     * through onActivityResult any more.
     */
    public void launchPurchaseFlow(final Activity activity, final String sku, List<String> oldSkus, final itemType type,
                                   int requestCode, final OnIabPurchaseFinishedListener listener, String payload) {
        checkSetupDone("launchPurchaseFlow");
        if (type == itemType.Subscription && !mSubscriptionsSupported) {
            deliverPurchase(listener, new IabResult(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
            return;
        }
        final String productType = type == itemType.Subscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        ProductDetails details = BillingHelper.productDetailsMap.get(sku);
        if (details != null && productType.equals(details.getProductType())) {
            launch(activity, sku, details, type, listener);
            return;
        }
        final Inventory inv = new Inventory();
        queryDetailsOfType(productType, Collections.singletonList(sku), inv, result -> {
            if (result.isFailure()) {
                deliverPurchase(listener, result, null);
            } else if (!inv.mSkuMap.containsKey(sku)) {
                deliverPurchase(listener, new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE), null);
            } else {
                launch(activity, sku, inv.mSkuMap.get(sku).mProductDetails, type, listener);
            }
        });
    }

    public void dispose() {
        oG9Log.Log("IabHelper :: dispose");
        mSetupDone = false;
        mSubscriptionsSupported = false;
        mDisposed = true;
        mPurchaseListener = null;
        mBillingClient.endConnection();
    }

    // A subscription is bought through its first offer, as BillingHelper.purchaseItem does.
    private void launch(final Activity activity, String sku, ProductDetails details, itemType type, final OnIabPurchaseFinishedListener listener) {
        BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details);
        if (BillingClient.ProductType.SUBS.equals(details.getProductType())) {
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            if (offers == null || offers.isEmpty()) {
                deliverPurchase(listener, new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE), null);
                return;
            }
            productParams.setOfferToken(offers.get(0).getOfferToken());
        }
        final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .build();

        mPurchasingSku = sku;
        mPurchasingItemType = type;
        mPurchaseListener = listener;
        // Play Billing is to be called from the main thread.
        activity.runOnUiThread(() -> {
            BillingResult billingResult = mBillingClient.launchBillingFlow(activity, flowParams);
            int response = billingResult.getResponseCode();
            if (response != BillingClient.BillingResponseCode.OK) {
                oG9Log.Log("IabHelper :: launchPurchaseFlow :: response = " + response + ", " + billingResult.getDebugMessage());
                mPurchaseListener = null;
                deliverPurchase(listener, new IabResult(response), null);
            }
        });
    }

    private void queryPurchases(String productType, final itemType type, final Inventory inv, final StepListener step) {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (com.android.billingclient.api.Purchase purchase : purchases) {
                    acknowledge(purchase);
                    try {
                        inv.addPurchase(new Purchase(type, purchase.getOriginalJson(), purchase.getSignature(), false));
                    } catch (JSONException e) {
                        oG9Log.Log("IabHelper :: queryPurchases :: bad purchase data, " + e.getMessage());
                    }
                }
            }
            step.onStepFinished(new IabResult(billingResult.getResponseCode()));
        });
    }

    // Subscriptions first, then in-app items; a failure ends the chain.
    private void queryDetails(final List<String> inAppSkus, List<String> subsSkus, final Inventory inv, final StepListener step) {
        queryDetailsOfType(BillingClient.ProductType.SUBS, subsSkus, inv, result -> {
            if (result.isFailure())
                step.onStepFinished(result);
            else
                queryDetailsOfType(BillingClient.ProductType.INAPP, inAppSkus, inv, step);
        });
    }

    private void queryDetailsOfType(String productType, List<String> skus, final Inventory inv, final StepListener step) {
        if (skus == null || skus.isEmpty()) {
            step.onStepFinished(new IabResult(BillingClient.BillingResponseCode.OK));
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(productType)
                    .build());
        }
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, detailsResult) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (ProductDetails details : detailsResult.getProductDetailsList()) {
                            BillingHelper.productDetailsMap.put(details.getProductId(), details);
                            inv.mSkuMap.put(details.getProductId(), new SkuDetails(details));
                        }
                    }
                    step.onStepFinished(new IabResult(billingResult.getResponseCode()));
                });
    }

    private void acknowledge(com.android.billingclient.api.Purchase purchase) {
        if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged())
            return;
        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                billingResult -> oG9Log.Log("IabHelper :: acknowledgePurchase :: response = " + billingResult.getResponseCode()));
    }

    private void deliverPurchase(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase) {
        if (listener != null)
            deliver(() -> listener.onIabPurchaseFinished(result, purchase));
    }

    private void deliver(Runnable runnable) {
        new Thread(runnable).start();
    }

    private void checkNotDisposed() {
        if (mDisposed)
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone)
            throw new IllegalStateException("IabHelper is not set up. Can't perform operation: " + operation);
    }

    private interface StepListener {
        void onStepFinished(IabResult result);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryItemsDetailsFinishedListener {
        void onQueryItemsDetailsFinishedListener(IabResult result, Inventory inv);
    }
}
