/*
 * Creates a payment order on the server for the current user, in the background. doInBackground
 * posts the product, coins, server, game uid, userdata and pay type to the common/createOrder
 * service and reads back the order id. onPostExecute then passes either that id or an error
 * message to the callback on the UI thread.
 */
package com.rendatix.tsdk2;

import android.os.AsyncTask;

import org.json.JSONObject;

class CreateOrderTask extends AsyncTask<Void, Integer, Long> {

    public interface CreateOrderIdCallback {
        void onError(String error);

        void onSuccess(long orderId);
    }

    CreateOrderIdCallback callback;
    int coins;
    String productId;
    String serverId;
    String userdata;
    String gameUid;
    String payType;
    String errorMessage;

    /**
     * The parameter order puts gameUid before userdata, which differs from the field order, so
     * positional callers must match it.
     */
    public CreateOrderTask(int coins, String productId, String serverId,
                           String gameUid, String userdata, String payType,
                           CreateOrderIdCallback callback) {
        this.callback = callback;
        this.coins = coins;
        this.productId = productId;
        this.serverId = serverId;
        this.gameUid = gameUid;
        this.userdata = userdata;
        this.payType = payType;
    }

    @Override
    protected Long doInBackground(Void... arg0) {
        // Zero doubles as the failure marker, so a server reply whose orderId is 0 is reported as
        // an error with no message.
        Long result = 0L;

        UserInfo ui = Platform.getInstance().getCurrentUser();
        if (ui == null) {
            errorMessage = "user is not logged";
            return result;
        }

        String url = Platform.getServicePath("common/createOrder");

        JSONObject param = new JSONObject();

        try {
            param.put("openId", ui.openId);
            param.put("productId", productId);
            param.put("coins", coins);
            param.put("serverId", serverId);
            param.put("gameUid", gameUid);
            param.put("userdata", userdata);
            param.put("payType", payType);

            JSONObject jo = RequestHelper.doPost(url, param);
            boolean ok = jo.getBoolean("ok");
            if (ok) {
                result = jo.getLong("orderId");
            } else {
                errorMessage = jo.getString("message");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = ex.getMessage();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Long orderId) {
        super.onPostExecute(orderId);

        // The callback must be non-null because it is called here without a check.
        if (orderId != 0L) {
            callback.onSuccess(orderId);
        } else {
            callback.onError(errorMessage);
        }
    }
}
