/*
 * Holds the SDK's version string as one compile-time constant.
 */
package com.wa.sdk.wa;

public class SdkInfo {
    public static final String VERSION = "1.0.0";
}
