package lib.logger.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's logger: a message reaches logcat only when every registered adapter allows it.
 */
public final class LogPrinter {

    private static final String TAG = "LogPrinter";
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    private LogPrinter() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void debug(String message) {
        print(Log.DEBUG, message);
    }

    public static void info(String message) {
        print(Log.INFO, message);
    }

    private static void print(int priority, String message) {
        for (LogAdapter adapter : adapters) {
            if (!adapter.isLoggable(priority, message)) {
                return;
            }
        }
        Log.println(priority, TAG, String.valueOf(message));
    }
}
