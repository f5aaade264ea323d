/*
 * Mutable public-field record of an order's id, amount, product and userdata.
 */
package com.rendatix.tsdk2;

public class OrderInfo {
    public String orderId;
    public int amount;
    public String productId;
    public String userdata;
}
