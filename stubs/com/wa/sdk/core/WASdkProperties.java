// Stand-in for the WA SDK's properties: values that the game sets.
package com.wa.sdk.core;

import java.util.Properties;

public class WASdkProperties {
    private static final WASdkProperties INSTANCE = new WASdkProperties();
    private final Properties props = new Properties();

    public static WASdkProperties getInstance() {
        return INSTANCE;
    }

    public void set(String key, String value) {
        props.setProperty(key, value);
    }

    public String getOS() {
        return "android";
    }

    public String getSdkRequestBaseUrl() {
        return props.getProperty("sdkRequestBaseUrl");
    }

    public String getSdkId() {
        return props.getProperty("sdkId");
    }

    public String getPatchId() {
        return props.getProperty("patchId");
    }

    public String getPatchVersion() {
        return props.getProperty("patchVersion");
    }

    public String getClientId() {
        return props.getProperty("clientId");
    }

    public String getSdkAppId() {
        return props.getProperty("sdkAppId");
    }

    public String getSdkAppKey() {
        return props.getProperty("sdkAppKey");
    }

    public String getUserId() {
        return props.getProperty("userId");
    }

    public String getSdkFingerId() {
        return props.getProperty("sdkFingerId");
    }
}
