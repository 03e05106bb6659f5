/*
 * Stand-in for the Umeng analytics SDK: AnalyticsConfig only keeps the values the app hands it
 * (app key, channel, encryption); nothing is sent anywhere.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
    private static String sAppkey;
    private static String sChannel;
    private static boolean sEncrypt;

    public static void setAppkey(String appkey) {
        sAppkey = appkey;
    }

    public static String getAppkey() {
        return sAppkey;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static String getChannel() {
        return sChannel;
    }

    public static void enableEncrypt(boolean enable) {
        sEncrypt = enable;
    }

    public static boolean isEncrypt() {
        return sEncrypt;
    }
}
