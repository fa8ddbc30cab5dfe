package com.obrono.intelli.purchase;

import org.json.JSONException;

import java.util.List;

/**
 * One store purchase as PurchaseManager sends it to the server: built from Play Billing's
 * purchase data, from a stored PurchasedItem (PendingTransactions) or from an Amazon receipt.
 */
public class Purchase {

    private IabHelper.itemType mItemType;
    private String mOrderId;
    private String mPackageName;
    private String mSku;
    private long mPurchaseTime;
    private IabHelper.PurchaseState mPurchaseState;
    private String mDeveloperPayload;
    private String mToken;
    private String mSignature;
    private String mOriginalJson;
    private boolean mIsAmazon;

    /**
     * Reads Play Billing's purchase data. Only the first product of the purchase is kept as the
     * sku. A payment that is still pending is not a purchase yet, so it gets the CANCELED state,
     * which PurchaseManager skips.
     */
    public Purchase(IabHelper.itemType itemType, String originalJson, String signature, boolean isAmazon) throws JSONException {
        com.android.billingclient.api.Purchase purchase = new com.android.billingclient.api.Purchase(originalJson, signature);
        List<String> products = purchase.getProducts();

        mItemType = itemType;
        mOrderId = purchase.getOrderId();
        mPackageName = purchase.getPackageName();
        mSku = products.isEmpty() ? "" : products.get(0);
        mPurchaseTime = purchase.getPurchaseTime();
        mPurchaseState = purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED
                ? IabHelper.PurchaseState.PURCHASED : IabHelper.PurchaseState.CANCELED;
        mDeveloperPayload = purchase.getDeveloperPayload();
        mToken = purchase.getPurchaseToken();
        mSignature = signature;
        mOriginalJson = originalJson;
        mIsAmazon = isAmazon;
    }

    public Purchase(IabHelper.itemType itemType, String orderId, String packageName, String sku, long purchaseTime,
                    IabHelper.PurchaseState purchaseState, String signature, String token, boolean isAmazon) {
        this(itemType, orderId, packageName, sku, purchaseTime, purchaseState, signature, token, null, null, isAmazon);
    }

    public Purchase(IabHelper.itemType itemType, String orderId, String packageName, String sku, long purchaseTime,
                    IabHelper.PurchaseState purchaseState, String signature, String token, String developerPayload,
                    String originalJson, boolean isAmazon) {
        mItemType = itemType;
        mOrderId = orderId;
        mPackageName = packageName;
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mSignature = signature;
        mToken = token;
        mDeveloperPayload = developerPayload;
        mOriginalJson = originalJson;
        mIsAmazon = isAmazon;
    }

    public IabHelper.itemType getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public IabHelper.PurchaseState getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public boolean getIsAmazon() {
        return mIsAmazon;
    }
}
