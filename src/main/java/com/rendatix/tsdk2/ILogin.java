/*
 * Login contract that reports a UserInfo on success, or an error code and message.
 */
package com.rendatix.tsdk2;

public interface ILogin {
    interface Callback {
        void onSuccess(UserInfo userInfo);

        void onError(int code, String message);
    }

    void login(Callback callback);
}
