// Stand-in for the WA SDK's social proxy.
package com.wa.sdk.social;

import android.content.Intent;

public class WASocialProxy {
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
