// Stand-in for the publisher's SDK signed-in user (see KingNetSdk).
package com.app.common_mg.bean;

public class KyUserInfo {
    private final String userId;
    private final String access_token;

    public KyUserInfo(String userId, String access_token) {
        this.userId = userId;
        this.access_token = access_token;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccess_token() {
        return access_token;
    }
}
