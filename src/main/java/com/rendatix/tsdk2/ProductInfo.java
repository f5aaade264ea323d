/*
 * A product of the app's catalogue: its id, name, the coins it gives and its price, with the text
 * and currency that a store shows for it.
 */
package com.rendatix.tsdk2;

/**
 * Id, name and coins have no setters and stay as built, while price, description, price text and
 * currency code can be replaced after construction.
 */
public class ProductInfo {
    private String productId;
    private String name;
    private int coins;
    private double price;
    private String description;
    private String priceText;
    private String currencyCode;

    /**
     * Price text and currency code are not taken here and stay null until their setters run.
     */
    public ProductInfo(String productId, String name, int coins, double price, String description) {
        this.productId = productId;
        this.name = name;
        this.coins = coins;
        this.price = price;
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public int getCoins() {
        return coins;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
