// Stand-in for the in-app billing helper's purchase: the store's purchase data and signature.
package com.google.android.inappbilling.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mOriginalJson;
    private final String mSignature;
    private int mVerifyCount;

    /**
     * Fields are taken as given, where the real class parses sku and payload from the original
     * JSON.
     */
    Purchase(String sku, String developerPayload, String originalJson, String signature) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public int getmVerifyCount() {
        return mVerifyCount;
    }

    public void setmVerifyCount(int count) {
        mVerifyCount = count;
    }

    @Override
    public String toString() {
        return "Purchase:" + mOriginalJson;
    }
}
