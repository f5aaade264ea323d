// Stand-in for the WA SDK's user proxy: the login UI's account comes back as an activity result.
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

public class WAUserProxy {
    public static final String ACTION_LOGIN = "com.wa.sdk.user.LOGIN";
    public static final int REQUEST_CODE = 0x5741;

    private static WACallback<WALoginResult> callback;

    public static void setLoginFlowType(int type) {
        Log.d("WA", "setLoginFlowType " + type);
    }

    public static void loginUI(Activity activity, boolean enableCache, WACallback<WALoginResult> cb) {
        start(activity, cb, new Intent(ACTION_LOGIN));
    }

    public static void login(Activity activity, String platform, WACallback<WALoginResult> cb, String extInfo) {
        start(activity, cb, new Intent(ACTION_LOGIN).putExtra(WALoginResult.PLATFORM, platform).putExtra("extInfo", extInfo));
    }

    private static void start(Activity activity, WACallback<WALoginResult> cb, Intent intent) {
        callback = cb;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(requestCode, null, new WALoginResult(data.getStringExtra(WALoginResult.USER_ID),
                    data.getStringExtra(WALoginResult.TOKEN), data.getStringExtra(WALoginResult.PLATFORM),
                    data.getStringExtra(WALoginResult.PLATFORM_USER_ID)));
        } else {
            callback.onCancel();
        }
        return true;
    }

    public static void logout() {
        Log.d("WA", "logout");
    }
}
