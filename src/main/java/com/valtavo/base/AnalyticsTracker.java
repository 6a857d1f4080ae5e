/*
 * Each method forwards straight to MobclickAgent; events use the application context from
 * utilcode, and trackScreen only marks a page start.
 */
package com.valtavo.base;

import com.blankj.utilcode.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics: events and screens are handed to Umeng.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void logEvent(String event) {
        MobclickAgent.onEvent(Utils.getApp(), event);
    }

    public static void logConnectSuccess() {
        logEvent("connect_success");
    }

    public static void trackScreen(String screen) {
        MobclickAgent.onPageStart(screen);
    }
}
