// Stand-in for Umeng's AnalyticsConfig (analytics settings): nothing is sent, so nothing to encrypt.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
