// Stand-in for the in-app billing helper's inventory: SKU details and purchases by sku.
package com.google.android.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public int getSkuDetailsItemCount() {
        return mSkuMap.size();
    }

    void addSkuDetails(String sku, SkuDetails d) {
        mSkuMap.put(sku, d);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public int getPurchaseItemCount() {
        return mPurchaseMap.size();
    }

    public void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    public void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }
}
