/*
 * Holds the app's id and key as given at construction; no method here changes them later.
 */
package com.zalrelor.uac.android.api;

public class Configuration {

    private String appId;
    private String appKey;

    public Configuration(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
