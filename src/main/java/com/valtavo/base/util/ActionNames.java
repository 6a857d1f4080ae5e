package com.valtavo.base.util;

import com.blankj.utilcode.util.Utils;

/**
 * Intent actions of this app: each one is the app's package name followed by a suffix.
 */
public class ActionNames {

    public static String buildAction(String suffix) {
        // The suffix is appended as it is, so it should start with a dot: ".MAIN" in package a.b
        // gives "a.b.MAIN".
        return Utils.getApp().getPackageName() + suffix;
    }
}
