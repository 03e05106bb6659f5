package com.zalrelor.uac.android.api;

/**
 * The app's access token, filled in by a sign-in and read by CoolRequest.
 */
public class Token {

    private String openId = null;
    private String accessToken = null;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
