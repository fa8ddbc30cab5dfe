package com.obrono.intelli.purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one query found: the purchases the user owns and the store details of the asked SKUs,
 * keyed by SKU.
 */
public class Inventory {

    public Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final List<Purchase> mPurchases = new ArrayList<>();

    public void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchases);
    }
}
