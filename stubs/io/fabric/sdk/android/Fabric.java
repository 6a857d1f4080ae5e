// Stand-in for Fabric (io.fabric.sdk.android): keeps the kits the app starts; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * The started kits of this process.
 */
public class Fabric {
    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // Every call replaces the kits here, while real Fabric keeps the first instance and
        // ignores later calls.
        singleton = new Fabric(kits);
        return singleton;
    }
}
