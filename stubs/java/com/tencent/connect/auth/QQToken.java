// Stand-in for the QQ sign-in SDK (a sign-in service, not served here): the signed-in session.
package com.tencent.connect.auth;

public class QQToken {

    private String openId;
    private String accessToken;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }
}
