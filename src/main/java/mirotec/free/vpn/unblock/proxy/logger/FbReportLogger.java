/*
 * Sends named events to a Facebook app events logger, which is created once for the application
 * context when this class loads.
 */
package mirotec.free.vpn.unblock.proxy.logger;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.facebook.appevents.AppEventsLogger;

public class FbReportLogger {

    public static AppEventsLogger eventsLogger = AppEventsLogger.newLogger(Utils.getApp());

    public static void reportEvent(String event) {
        // Null or empty event names are dropped.
        if (!TextUtils.isEmpty(event)) {
            eventsLogger.logEvent(event);
        }
    }

    public static void reportEvent(String ip, String from, String format) {
        // The format receives ip first and from second, so format "%s_%s" with ip "a" and from "b"
        // logs "a_b".
        String eventStr = String.format(format, ip, from);
        reportEvent(eventStr);
    }

}
