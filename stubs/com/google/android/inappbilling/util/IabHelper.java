// Stand-in for the in-app billing helper: answers from StandInStore instead of the store app.
package com.google.android.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean disposed;
    private int requestCode = -1;
    private String sku;
    private String payload;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The key is ignored; the real helper uses it to verify each purchase's signature.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    private void answer(String what, Runnable r) {
        if (debug) Log.d("IabHelper", what);
        handler.post(() -> {
            if (!disposed) r.run();
        });
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        answer("setup", () -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
    }

    /**
     * No setup or overlap check; the real helper throws IllegalStateException before setup or
     * while another async call runs.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus,
            QueryInventoryFinishedListener listener) {
        Inventory inv = StandInStore.inventory(querySkuDetails, skus);
        answer("query inventory", () -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (!StandInStore.has(sku)) {
            answer("unknown sku " + sku, () -> listener.onIabPurchaseFinished(new IabResult(4, "Item unavailable: " + sku), null));
            return;
        }
        this.requestCode = requestCode;
        this.sku = sku;
        payload = extraData;
        purchaseListener = listener;
        act.startActivityForResult(new Intent("com.google.android.inappbilling.util.PURCHASE").putExtra("sku", sku), requestCode);
    }

    /**
     * resultCode and data are ignored; -1005, the real helper's code for a cancelled flow, here
     * means StandInStore answered unpaid.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) return false;
        this.requestCode = -1;
        Purchase p = StandInStore.buy(sku, payload);
        if (debug) Log.d("IabHelper", "purchase " + sku + " paid=" + (p != null));
        purchaseListener.onIabPurchaseFinished(p == null ? new IabResult(-1005, "unpaid") : new IabResult(0, "Success"), p);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned = StandInStore.consume(purchase.getSku());
        answer("consume " + purchase.getSku(), () -> listener.onConsumeFinished(purchase,
                owned ? new IabResult(0, "Successful consume of sku " + purchase.getSku()) : new IabResult(8, "Item not owned")));
    }

    public void dispose() {
        disposed = true;
        requestCode = -1;
    }
}
