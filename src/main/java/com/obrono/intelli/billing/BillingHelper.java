/*
 * Wraps the Play Billing client for one activity. It connects on construction, loads product
 * details for subscription and one-time products into a shared map, launches purchase flows, and
 * passes completed purchases on. After a successful setup, querySubsStoreItems runs and then
 * chains into queryInAppProducts, and that chain ends by asking StorePlans to refresh displayed
 * prices. Purchases delivered to the listener are acknowledged and handed to PurchaseManager. Each
 * outcome is reported through AppUtil.SendPurchaseIntent, using a text from getMessage.
 * purchaseItem works only after setup has succeeded, and it expects details such as those stored
 * by the queries and read back through getProductDetails.
 */
package com.obrono.intelli.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.purchase.IabHelper;
import com.obrono.intelli.purchase.IabResult;
import com.obrono.intelli.purchase.PurchaseManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.StorePlans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BillingHelper {

    private static final String TAG = "BillingHelper";

    private final BillingClient billingClient;
    /**
     * Static, so every BillingHelper instance and any caller share one map keyed by product id.
     * Both the subscription query and the in-app query write into it, and a later put for the same
     * id replaces the earlier entry. Entries are only added, never removed.
     */
    public static Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    private final BaseFragmentActivity mActivity;
    /**
     * Becomes true only when setup reports OK, and false again on a failed setup or a disconnect.
     * purchaseItem checks it before launching a flow.
     */
    private boolean isReady = false;

    public BillingHelper(final BaseFragmentActivity activity) {
        mActivity = activity;

        // On OK with a non-empty list, the first product id of the first purchase becomes the sku
        // used later for the capacity lookup. An OK result with an empty list, or with no product
        // ids, does nothing at all. Every other code, including USER_CANCELED, is reported as a
        // failed purchase with capacity 0 and a false final flag.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                if (!purchases.isEmpty()) {
                    Purchase purchase = purchases.get(0);
                    if (!purchase.getProducts().isEmpty()) {
                        String sku = purchase.getProducts().get(0);
                        final IabResult result = new IabResult(billingResult.getResponseCode(), getMessage(billingResult.getResponseCode()));
                        managePurchases(purchases, sku, result);
                    }
                }
            } else {
                final IabResult result = new IabResult(billingResult.getResponseCode(), getMessage(billingResult.getResponseCode()));
                AppUtil.SendPurchaseIntent(result.isSuccess(), result.getMessage(), 0, false);
            }
        };

        // Pending one-time purchases are enabled so they can reach the listener. Auto service
        // reconnection lets the client reconnect by itself on later calls after a disconnect.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The product queries start in the same callback that sets isReady. Prices are
                    // therefore requested from the moment purchases are allowed.
                    querySubsStoreItems();
                    isReady = true;
                } else {
                    // The reported code is the real setup code, but the message is always the
                    // service-unavailable text because getMessage is given SERVICE_DISCONNECTED.
                    final IabResult result = new IabResult(billingResult.getResponseCode(), getMessage(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED));
                    AppUtil.SendPurchaseIntent(result.isSuccess(), result.getMessage(), 0, false);
                    isReady = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is reported as a failed purchase, and purchases stay blocked
                // until a later setup reports OK.
                final IabResult result = new IabResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, getMessage(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED));
                AppUtil.SendPurchaseIntent(result.isSuccess(), result.getMessage(), 0, false);
                isReady = false;
            }
        });
    }

    /**
     * Acknowledges every purchase in the list, but converts and forwards only the first one.
     * Acknowledgements are asynchronous and not awaited, so forwarding starts straight away. On
     * PurchaseManager success, a success intent is sent with the capacity looked up for sku and
     * true as the last flag.
     */
    private void managePurchases(List<Purchase> purchases, String sku, final IabResult result) {
        for (Purchase purchase : purchases) {
            acknowledgePurchase(purchase);
        }

        PurchaseManager purchaseManager = new PurchaseManager(mActivity);
        List<com.obrono.intelli.purchase.Purchase> iPurchase = new ArrayList<>();
        try {
            // The first purchase's original JSON and signature are wrapped as a Subscription item
            // type, whatever its real product type. If the constructor throws JSONException, the
            // trace is printed and nothing is forwarded or reported.
            com.obrono.intelli.purchase.Purchase p = new com.obrono.intelli.purchase.Purchase(
                    IabHelper.itemType.Subscription,
                    purchases.get(0).getOriginalJson(),
                    purchases.get(0).getSignature(),
                    false);

            iPurchase.add(p);
            purchaseManager.ManagePurchases(iPurchase, new PurchaseApiManagerListener() {
                @Override
                public void onSuccess() {
                    AppUtil.SendPurchaseIntent(result.isSuccess(), result.getMessage(), AppUtil.GetPurchaseHotCapacity(sku), true);
                }

                @Override
                public void onFailure(Exception ex) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges using only the purchase token. The response is logged, and its result code is
     * not inspected.
     */
    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d("BillingHelper", "onAcknowledgePurchaseResponse: ");
            }
        });
    }

    /**
     * Query the Google Play Billing for the items that are available on the store
     */
    public void querySubsStoreItems() {
        // Builds one SUBS entry per id from getSubsSKUs. If no ids are found, the chain skips
        // straight to queryInAppProducts, so the price update still happens.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        // Add subscription products
        for (String productId: getSubsSKUs()) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }

        if (productList.isEmpty()) {
            queryInAppProducts();
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                // On OK, each returned detail is stored and the in-app query follows. On any other
                // code, a failure is reported and the in-app query is not run, so StorePlans
                // prices are not refreshed on that path.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    Log.d(TAG, "onProductDetailsResponse for Subscriptions: " + productDetailsList.size());

                    for (ProductDetails productDetails : productDetailsList) {
                        productDetailsMap.put(productDetails.getProductId(), productDetails);
                    }

                    // Now query in-app products
                    queryInAppProducts();
                } else {
                    final IabResult result = new IabResult(billingResult.getResponseCode(), getMessage(billingResult.getResponseCode()));
                    AppUtil.SendPurchaseIntent(result.isSuccess(), result.getMessage(), 0, false);
                }
            }
        });
    }

    /**
     * Query for in-app products separately
     */
    private void queryInAppProducts() {
        // The same pattern for INAPP ids from getInAppSKUs. With no ids, the price update runs at
        // once because this is the end of the chain.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        // Add in-app products
        for (String productId: getInAppSKUs()) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        if (productList.isEmpty()) {
            // All product details fetched - update UI
            StorePlans.updatePlanPricesFromGooglePlay();
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                // Both branches refresh prices, so the UI updates even when the in-app query
                // fails. It uses whatever subscription entries the first query already stored.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    Log.d(TAG, "onProductDetailsResponse for In-App Products: " + productDetailsList.size());

                    for (ProductDetails productDetails : productDetailsList) {
                        productDetailsMap.put(productDetails.getProductId(), productDetails);
                    }

                    // All product details fetched - update UI
                    StorePlans.updatePlanPricesFromGooglePlay();
                } else {
                    // Even if in-app fails, update UI with what we have
                    StorePlans.updatePlanPricesFromGooglePlay();
                }
            }
        });
    }

    /**
     * Fails fast when setup has not succeeded or no details are given. Both cases report the
     * service-unavailable text with capacity 0.
     */
    public void purchaseItem(ProductDetails productDetails) {
        if (!isReady || productDetails == null) {
            final IabResult result = new IabResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, getMessage(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED));
            AppUtil.SendPurchaseIntent(result.isSuccess(), result.getMessage(), 0, false);
            return;
        }

        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);

        // For subscriptions, we need to specify the offer token
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
                // Use the first available offer
                String offerToken = offerDetailsList.get(0).getOfferToken();
                productDetailsParamsBuilder.setOfferToken(offerToken);
            } else {
                final IabResult result = new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, getMessage(BillingClient.BillingResponseCode.ERROR));
                AppUtil.SendPurchaseIntent(result.isSuccess(), result.getMessage(), 0, false);
                return;
            }
        }

        // Exactly one product is bought per flow.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(productDetailsParamsBuilder.build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // launchBillingFlow returns as soon as the flow is launched or refused. OK means the
        // purchase screen opened, and the final outcome arrives later through
        // purchasesUpdatedListener. Only a refusal to launch is reported here.
        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);

        // Handle immediate failure in launching the billing flow
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            final IabResult result = new IabResult(responseCode, getMessage(responseCode));
            AppUtil.SendPurchaseIntent(result.isSuccess(), result.getMessage(), 0, false);
        }
    }

    /**
     * Get all subscription SKUs from StorePlans
     */
    private ArrayList<String> getSubsSKUs() {
        // Example: a plan with monthly "a" and yearly "b" adds a and b. A plan with both set to
        // "c" is skipped here and goes to getInAppSKUs. A plan with monthly null and yearly "d"
        // adds only d. The same id used by several plans is added once per plan.
        ArrayList<String> subsSKUs = new ArrayList<>();
        
        for (StorePlans.Plans item : StorePlans.Plans.values()) {
            if(item == StorePlans.Plans.NOT_SET)
                continue;

            String monthly = item.getMonthlySKU();
            String yearly = item.getYearlySKU();

            // Skip if monthly and yearly are the same (it's an in-app product, not subscription)
            if (monthly != null && !monthly.isEmpty() && monthly.equals(yearly)) {
                continue;
            }

            if (monthly != null && !monthly.isEmpty()) {
                subsSKUs.add(monthly);
            }

            if (yearly != null && !yearly.isEmpty() && !yearly.equals(monthly)) {
                subsSKUs.add(yearly);
            }
        }

        return subsSKUs;
    }

    /**
     * Get all in-app product SKUs from StorePlans
     */
    private ArrayList<String> getInAppSKUs() {
        // Picks only plans whose monthly and yearly ids are the same non-empty string. A plan's
        // ids therefore go to exactly one of the two lists, and NOT_SET plans go to neither.
        ArrayList<String> inAppSKUs = new ArrayList<>();
        
        for (StorePlans.Plans item : StorePlans.Plans.values()) {
            if(item == StorePlans.Plans.NOT_SET)
                continue;

            String monthly = item.getMonthlySKU();
            String yearly = item.getYearlySKU();

            // If monthly and yearly are the same, it's an in-app product (not subscription)
            if (monthly != null && !monthly.isEmpty() && monthly.equals(yearly)) {
                inAppSKUs.add(monthly);
            }
        }

        return inAppSKUs;
    }

    /**
     * Get the ProductDetails for a product ID
     */
    public ProductDetails getProductDetails(String productId) {
        // Returns null when the id is unknown, its query failed, or the queries have not finished
        // yet.
        return productDetailsMap.get(productId);
    }

    /**
     * Get formatted price from ProductDetails
     * For subscriptions: returns the final pricing phase price of the first offer
     * For in-app products: returns the one-time purchase price
     */
    public static String getFormattedPrice(ProductDetails productDetails) {
        // Any type other than INAPP is treated as a subscription. Example: offer 0 with phases
        // [free trial, intro, regular] returns the regular phase's formatted price. Null is
        // returned for missing details, no one-time offer, no subscription offers, or an empty
        // phase list.
        if (productDetails == null) {
            return null;
        }

        if (BillingClient.ProductType.INAPP.equals(productDetails.getProductType())) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            return offerDetails != null ? offerDetails.getFormattedPrice() : null;
        } else {
            // For subscriptions, get the last pricing phase (the regular price, not intro price)
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
                ProductDetails.PricingPhases pricingPhases = offerDetailsList.get(0).getPricingPhases();
                List<ProductDetails.PricingPhase> phaseList = pricingPhases.getPricingPhaseList();
                if (!phaseList.isEmpty()) {
                    // Get the final/regular pricing phase
                    return phaseList.get(phaseList.size() - 1).getFormattedPrice();
                }
            }
            return null;
        }
    }

    /**
     * Maps a billing response code to a localized string from the activity's resources. Codes not
     * listed, such as ITEM_UNAVAILABLE, ITEM_ALREADY_OWNED or NETWORK_ERROR, yield an empty
     * string.
     */
    public String getMessage(int responseCode) {
        String response = "";
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                response = mActivity.getString(R.string.billing_message_success);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                response = mActivity.getString(R.string.billing_message_user_canceled);
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                response = mActivity.getString(R.string.billing_message_service_unavailable);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                response = mActivity.getString(R.string.billing_message_error_buy);
                break;
            case BillingClient.BillingResponseCode.ERROR:
                response = mActivity.getString(R.string.general_GeneralError_msg);
                break;
        }
        return response;
    }

    /**
     * Callback handed to PurchaseManager.ManagePurchases. In managePurchases, onSuccess sends the
     * success intent with the purchased item's capacity.
     */
    public interface PurchaseApiManagerListener {
        void onSuccess();

        void onFailure(Exception ex);
    }
}
