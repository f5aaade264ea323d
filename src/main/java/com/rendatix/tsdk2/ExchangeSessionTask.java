/*
 * Trades login parameters for an SDK session in the background. It posts params to the owning
 * component's exchangeSession service and builds a UserInfo from the reply. Then, on the UI
 * thread, it passes that UserInfo to the login callback.
 */
package com.rendatix.tsdk2;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * 登录
 */
class ExchangeSessionTask extends AsyncTask<Void, Integer, Boolean> {

    private Component component;
    private ILogin.Callback loginCallback = null;
    private UserInfo userInfo = new UserInfo();
    private JSONObject params;
    private String errorMessage;

    public ExchangeSessionTask(Component component, ILogin.Callback callback, JSONObject params) {
        this.component = component;
        loginCallback = callback;
        this.params = params;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Boolean result = false;

        try {
            // The path is keyed by the owning component's name, so each component reaches its own
            // exchange endpoint.
            String uri = Platform.getServicePath(component.getName(), "exchangeSession");

            JSONObject jo = RequestHelper.doPost(uri, params);
            boolean ok = jo.getBoolean("ok");
            if (ok) {
                // A missing key or a wrong type throws, the catch turns that into failure, and
                // no userInfo is delivered.
                userInfo = UserInfo.fromJson(jo);
                result = true;
            } else {
                // Unlike the exception path, a failed reply with no message still yields the text
                // "server error".
                errorMessage = jo.optString("message", "server error");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (loginCallback != null) {
            if (result) {
                loginCallback.onSuccess(userInfo);
            } else {
                // The callback is optional; when it is null, the result is dropped.
                loginCallback.onError(TSDKError.FAIL_EXCHANGE_SESSION.getCode(), errorMessage);
            }
        }
    }
}
