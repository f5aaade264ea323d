/*
 * Base class for the older SDK's payment components. buyProduct hands on to the plug-in's
 * implementation; cancelOrder cancels an order on the server.
 */
package com.rendatix.tsdk.payment;

import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.ComponentType;
import com.rendatix.tsdk.ErrorCode;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk2.ProductInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement buyProductImpl, which the older Platform's buyProduct reaches once the
 * server has created the order, and the charge hooks.
 */
public abstract class PaymentComponent extends Component {
    public interface PayCallback {
        void onSuccess();

        void onCancel();

        void onError(ErrorCode code);
    }

    public interface CancelOrderCallback {
        void onSuccess();

        void onError(String message);
    }

    public PaymentComponent(String name) {
        super(name, ComponentType.PAYMENT);
    }

    /**
     * orderId is the id the server returned for this purchase; product has zero coins and its id
     * as its name when the AppInfo lacked that id.
     */
    public void buyProduct(long orderId, ProductInfo product, PayCallback callback) {
        buyProductImpl(orderId, product, callback);
    }

    protected abstract void chargeImpl(long orderId, int coins, PayCallback callback);

    protected abstract void showChargeImpl(String id);

    protected abstract void showChargeOtherImpl(String product);

    protected abstract void buyProductImpl(long orderId, ProductInfo product, PayCallback callback);

    /**
     * Needs a logged-in user, since the current user's openId is read directly. Posts to
     * common/cancelOrder; a failed put or post answers onError with its message, and a success
     * ignores the reply's body.
     */
    public void cancelOrder(long orderId, String reason, final CancelOrderCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("openId", Platform.getInstance().getCurrentUser().openId);
            params.put("orderId", orderId);
            params.put("reason", reason);
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        Platform.getInstance().post("common/cancelOrder", params, new Platform.Reply() {
            public void onSuccess(JSONObject reply) {
                callback.onSuccess();
            }

            public void onError(String message) {
                callback.onError(message);
            }
        });
    }
}
