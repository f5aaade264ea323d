/*
 * Cancels an order on the server in the background. doInBackground posts the current user's
 * openId, the order id and the reason to the common/cancelOrder service. onPostExecute then
 * reports the outcome to an optional callback on the UI thread. A failure at any step leaves a
 * message in errorMessage for that callback.
 */
package com.rendatix.tsdk2;

import android.os.AsyncTask;

import org.json.JSONObject;

class CancelOrderTask extends AsyncTask<Void, Integer, Boolean> {

    public interface Callback {
        void onSuccess();

        void onError(int code, String message);
    }

    Callback callback;
    long orderId;

    String reason;
    String errorMessage;

    public CancelOrderTask(long orderId, String reason, Callback callback) {
        this.orderId = orderId;
        this.callback = callback;
        this.reason = reason;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        // Stays false unless the server answers ok, so every early return or caught exception
        // reports failure.
        Boolean result = false;

        UserInfo ui = Platform.getInstance().getCurrentUser();
        if (ui == null) {
            errorMessage = "not logged in";
            return result;
        }

        String url = Platform.getServicePath("common/cancelOrder");

        JSONObject param = new JSONObject();

        try {
            param.put("openId", ui.openId);
            param.put("orderId", this.orderId);
            param.put("reason", this.reason);

            JSONObject jo = RequestHelper.doPost(url, param);
            boolean ok = jo.getBoolean("ok");
            if (!ok) {
                errorMessage = jo.getString("message");
            } else {
                result = ok;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = ex.getMessage();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            if (result) {
                callback.onSuccess();
            } else {
                // Every failure shares the FAIL_CANCEL_ORDER code; only the message tells a
                // missing login, a server message and an exception text apart.
                callback.onError(TSDKError.FAIL_CANCEL_ORDER.getCode(), errorMessage);
            }
        }
    }

}
