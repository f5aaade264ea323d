package com.rendatix.tsdk.plugin.iab;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.inappbilling.util.Purchase;
import com.rendatix.tsdk.ErrorCode;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.payment.PaymentComponent.PayCallback;
import com.rendatix.tsdk2.RequestHelper;

import org.json.JSONObject;

/**
 * Asks the server to verify one purchase. The answer goes to the verify callback; a verified
 * purchase is paid, and the last of maxCount failed tries is an error.
 */
class VerifyTask extends AsyncTask<Void, Integer, Boolean> {
    private final Payment payment;
    private final PayCallback payCallback;
    private final Purchase purchase;
    private final int maxCount;
    private final IVerifyChargeCallback verifyCallback;

    VerifyTask(Activity activity, Payment payment, PayCallback payCallback, Purchase purchase, int maxCount,
               IVerifyChargeCallback verifyCallback) {
        this.payment = payment;
        this.payCallback = payCallback;
        this.purchase = purchase;
        this.maxCount = maxCount;
        this.verifyCallback = verifyCallback;
    }

    @Override
    protected Boolean doInBackground(Void... unused) {
        try {
            JSONObject params = new JSONObject();
            params.put("sku", purchase.getSku());
            params.put("payload", purchase.getDeveloperPayload());
            params.put("purchaseData", purchase.getOriginalJson());
            params.put("signature", purchase.getSignature());
            return RequestHelper.doPost(Platform.getServicePath(payment.getName() + "/verifyCharge"), params)
                    .getBoolean("ok");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        verifyCallback.onResponse(purchase.getSku(), ok);
        // A purchase left from an earlier run is verified with no payment waiting for it.
        if (payCallback == null) {
            return;
        }
        if (ok) {
            payCallback.onSuccess();
        } else if (purchase.getmVerifyCount() >= maxCount) {
            payCallback.onError(ErrorCode.ERROR_UNKNOWN);
        }
    }
}
