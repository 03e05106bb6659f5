package com.zalrelor.uac.android.api.auth;

public class Account {

    private String account;
    private String localAvatarUrl;

    public Account(String account, String localAvatarUrl) {
        this.account = account;
        this.localAvatarUrl = localAvatarUrl;
    }

    public String getAccount() {
        return account;
    }

    // A file path; the file exists once the user centre has fetched the head image
    public String getLocalAvatarUrl() {
        return localAvatarUrl;
    }
}
