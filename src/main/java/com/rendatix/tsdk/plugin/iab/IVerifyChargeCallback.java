package com.rendatix.tsdk.plugin.iab;

/**
 *
 * tips iap verify server callback 
 *
 */
public interface IVerifyChargeCallback {

    /**
     * Called with the product and whether server verification of its charge succeeded.
     */
    void onResponse(String product, Boolean isSuccess);
}
