// Stand-in for the app store's billing service: a catalogue the game fills and the purchases owned.
package com.google.android.inappbilling.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StandInStore {
    /** Purchases answer unpaid unless a test sets this. */
    static boolean paid;
    private static final Map<String, SkuDetails> catalogue = new HashMap<>();
    private static final Map<String, Purchase> owned = new HashMap<>();

    public static synchronized void addProduct(String sku, String priceText, long priceAmountMicros,
            String currencyCode, String description) {
        catalogue.put(sku, new SkuDetails(priceText, priceAmountMicros, currencyCode, description));
    }

    static synchronized boolean has(String sku) {
        return catalogue.containsKey(sku);
    }

    static synchronized Inventory inventory(boolean withDetails, List<String> skus) {
        Inventory inv = new Inventory();
        for (Purchase p : owned.values()) inv.addPurchase(p);
        if (withDetails) {
            for (String sku : skus) {
                if (catalogue.containsKey(sku)) inv.addSkuDetails(sku, catalogue.get(sku));
            }
        }
        return inv;
    }

    /** Returns the new owned purchase, or null while purchases answer unpaid. */
    static synchronized Purchase buy(String sku, String payload) {
        if (!paid) return null;
        String json = "{\"productId\":" + JSONObject.quote(sku) + ",\"developerPayload\":"
                + JSONObject.quote(payload) + ",\"purchaseTime\":" + System.currentTimeMillis() + "}";
        try {
            // The signature is only a Base64 SHA-256 digest of the JSON, where the store signs
            // purchase data with the app's RSA key.
            Purchase p = new Purchase(sku, payload, json,
                    Base64.encode(MessageDigest.getInstance("SHA-256").digest(json.getBytes())));
            owned.put(sku, p);
            return p;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean consume(String sku) {
        return owned.remove(sku) != null;
    }
}
