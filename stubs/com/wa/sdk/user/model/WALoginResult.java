// Stand-in for the WA SDK's login result; the keys name the login UI's result extras.
package com.wa.sdk.user.model;

public class WALoginResult {
    public static final String USER_ID = "userId";
    public static final String TOKEN = "token";
    public static final String PLATFORM = "platform";
    public static final String PLATFORM_USER_ID = "platformUserId";

    private final String userId;
    private final String token;
    private final String platform;
    private final String platformUserId;

    public WALoginResult(String userId, String token, String platform, String platformUserId) {
        this.userId = userId;
        this.token = token;
        this.platform = platform;
        this.platformUserId = platformUserId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }
}
