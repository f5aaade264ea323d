// Stand-in for the in-app billing helper's Base64 encoder.
package com.google.android.inappbilling.util;

public class Base64 {
    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
