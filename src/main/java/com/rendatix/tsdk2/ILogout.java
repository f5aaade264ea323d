/*
 * Logout contract whose callback reports success, or an error code and message.
 */
package com.rendatix.tsdk2;

public interface ILogout {
    interface Callback {
        void onSuccess();

        void onError(int code, String message);
    }

    void logout(Callback callback);

}
