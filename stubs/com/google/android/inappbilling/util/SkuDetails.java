// Stand-in for the in-app billing helper's SKU details: a catalogue entry's price and text.
package com.google.android.inappbilling.util;

public class SkuDetails {
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mCurrencyCode;
    private final String mDescription;

    /**
     * Values come as given; the real class parses them from the store's JSON.
     */
    SkuDetails(String price, long priceAmountMicros, String currencyCode, String description) {
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
        mCurrencyCode = currencyCode;
        mDescription = description;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getDescription() {
        return mDescription;
    }
}
