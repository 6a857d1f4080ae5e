package mirotec.free.vpn.unblock.proxy.app;

import com.orhanobut.logger.AndroidLogAdapter;

/**
 * Log adapter attached at startup.
 */
class AppLogCallback extends AndroidLogAdapter {
    final App app;

    AppLogCallback(App app) {
        this.app = app;
    }

    // logging is switched off for every priority
    @Override
    public boolean isLoggable(int priority, String tag) {
        return false;
    }
}
