package com.obrono.intelli.purchase;

import com.android.billingclient.api.ProductDetails;
import com.obrono.intelli.billing.BillingHelper;

/**
 * Store details of one SKU, over Play Billing's ProductDetails; the price is the one
 * BillingHelper shows and buys (for a subscription, the regular price of its first offer).
 */
public class SkuDetails {

    final ProductDetails mProductDetails;

    SkuDetails(ProductDetails productDetails) {
        mProductDetails = productDetails;
    }

    /**
     * Null when the store gives no price, e.g. a subscription with no offer.
     */
    public String getPrice() {
        return BillingHelper.getFormattedPrice(mProductDetails);
    }
}
