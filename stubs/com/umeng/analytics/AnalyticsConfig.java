/*
 * Stand-in for the Umeng analytics SDK: AnalyticsConfig takes the values the app hands it (app
 * key, channel, encryption) and, as nothing is sent anywhere, has no use for them.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void setAppkey(String appkey) {
    }

    public static void setChannel(String channel) {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
