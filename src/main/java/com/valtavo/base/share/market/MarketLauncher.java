package com.valtavo.base.share.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's store page: the store app when one is installed, else the web page.
 */
public class MarketLauncher {

    public static void open(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // null means no installed app handles market: links; the same intent then carries the web
        // address instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        // Starting from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If not even a browser handles the web address, startActivity throws
        // ActivityNotFoundException to the caller.
        context.startActivity(intent);
    }
}
