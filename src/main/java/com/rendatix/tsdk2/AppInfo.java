/*
 * Holds an app's configuration: ids, key, channel, charge rate, product catalogue, upgrade details
 * and client options. It is filled once through the constructor, and no method here changes it
 * afterwards. Products can be looked up by id or flattened into one delimited string. The getters
 * and helpers never copy the stored list or map, so callers see the same instances that were
 * passed in.
 */
package com.rendatix.tsdk2;

import android.util.Log;

import java.util.List;
import java.util.Map;

public final class AppInfo {
    private int appId;
    private String appKey;
    private int channelId;
    private int chargeRate;
    private List<ProductInfo> products;
    private String latestVersion;
    private String latestVersionName;
    private boolean forceUpgrade;
    private String storeLink;
    private String action;

    private Map<String, String> clientOptions;

    public AppInfo(int appId, String appKey, int channelId, int chargeRate,
                   List<ProductInfo> products, String latestVersion,
                   String latestVersionName, boolean forceUpgrade, String storeLink, String action, Map<String, String> clientOptions) {
        this.appId = appId;
        this.appKey = appKey;
        this.channelId = channelId;
        this.chargeRate = chargeRate;
        this.products = products;

        this.latestVersion = latestVersion;
        this.latestVersionName = latestVersionName;
        this.forceUpgrade = forceUpgrade;
        this.storeLink = storeLink;
        this.action = action;
        this.clientOptions = clientOptions;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getStoreLink() {
        return storeLink;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public String getAction() {
        return action;
    }

    public boolean getForceUpgrade() {
        return forceUpgrade;
    }

    public Map<String, String> getClientOptions() {
        return clientOptions;
    }

    public final List<ProductInfo> getProducts() {
        return products;
    }

    /**
     * Returns the chargeRate value passed to the constructor.
     */
    public int getRechargeRate() {
        return chargeRate;
    }

    /**
     * Linear scan that returns the first product whose id equals productId, or null when none
     * matches; productId must be non-null because String.compareTo throws on null.
     */
    public ProductInfo findProduct(String productId) {
        ProductInfo pInfo = null;
        for (ProductInfo p : products) {
            if (p.getProductId().compareTo(productId) == 0) {
                pInfo = p;
                break;
            }
        }

        return pInfo;
    }

    /**
     * Returns null when the key is absent; clientOptions must be non-null or this call throws.
     */
    public String getClientOption(String key) {
        return clientOptions.get(key);
    }

    /**
     * Each product becomes six colon-separated fields followed by a pipe, so two products give
     * id:name:coins:price:description:priceText|id:name:coins:price:description:priceText|, and an
     * empty list yields an empty string.
     */
    public String getProductListString() {
        String strProductList = "";

        for (ProductInfo product : products) {
            strProductList = strProductList + product.getProductId() + ":"
                    + product.getName() + ":" + product.getCoins() + ":"
                    + product.getPrice() + ":" + product.getDescription() + ":"
                    + product.getPriceText() + "|";
        }
        Log.d("getProductListStringiab", strProductList);
        return strProductList;
    }

}
