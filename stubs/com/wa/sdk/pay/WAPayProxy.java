// Stand-in for the WA SDK's pay proxy (billing): purchases answer unpaid.
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

public class WAPayProxy {
    static boolean paid;

    public static void initialize(Context context, WACallback<WAResult> callback) {
        callback.onSuccess(200, null, new WAResult(200, "ok"));
    }

    public static void queryInventory(WACallback<WASkuResult> callback) {
        callback.onSuccess(200, null, new WASkuResult());
    }

    public static void payUI(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        Log.d("WA", "payUI " + productId + " " + extInfo + " paid " + paid);
        if (paid) {
            callback.onSuccess(200, null, new WAPurchaseResult());
        } else {
            callback.onError(402, "unpaid", null, null);
        }
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void onDestroy() {
        Log.d("WA", "WAPayProxy.onDestroy");
    }
}
