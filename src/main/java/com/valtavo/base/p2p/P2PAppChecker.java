/*
 * Checks a fixed list of package names against the package manager and returns the info of each
 * one that is installed; hasP2PApp is true when that list is not empty.
 */
package com.valtavo.base.p2p;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds installed peer-to-peer (torrent) apps, which may not run over the VPN.
 */
public class P2PAppChecker {

    private static final String[] P2P_PACKAGES = {
            "com.bittorrent.client",
            "com.utorrent.client",
            "com.delphicoder.flud",
            "com.vuze.torrent.downloader",
            "hu.tagsoft.ttorrent.lite",
            "org.proninyaroslav.libretorrent",
    };

    public static boolean hasP2PApp() {
        return !getInstalledP2PApps().isEmpty();
    }

    static List<ApplicationInfo> getInstalledP2PApps() {
        PackageManager pm = Utils.getApp().getPackageManager();
        List<ApplicationInfo> apps = new ArrayList<>();
        for (String pkg : P2P_PACKAGES) {
            try {
                // With flags 0, getApplicationInfo throws NameNotFoundException for a package that
                // is not installed, and the catch skips it, so only installed packages are added,
                // in the array's order.
                apps.add(pm.getApplicationInfo(pkg, 0));
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed
            }
        }
        return apps;
    }
}
