/*
 * Callback that returns SKU details keyed by SKU string, or reports that they could not be
 * fetched.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.purchase.SkuDetails;

import java.util.Map;

public interface SKUDetailsListener {
    void onDetailsSuccess(Map<String, SkuDetails> skuDetailsMap);

    void onDetailsFailed();
}
