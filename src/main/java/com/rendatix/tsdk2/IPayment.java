/*
 * Payment contract: recharge takes coins, cents and quantity, while buyProduct takes userdata
 * instead, and both report through Callback; ProductListCallback delivers a product list.
 */
package com.rendatix.tsdk2;

import java.util.List;

public interface IPayment {
    interface Callback {
        void onSuccess();

        void onError(int code, String message);
    }

    interface ProductListCallback {
        void onSuccess(List<ProductInfo> productList);

        void onError(int code, String message);
    }

    void recharge(long coins, int cents, int quantity, String productId, String serverId, String gameUid, Callback callback);

    void buyProduct(long orderId, String productId, String serverId, String gameUid, String userdata, Callback callback);
}
