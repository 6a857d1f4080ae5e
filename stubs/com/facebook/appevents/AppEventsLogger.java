// Stand-in for Facebook's AppEventsLogger (com.facebook.appevents): events go to the log, nowhere else.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Logs app events.
 */
public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", "event: " + eventName);
    }
}
