package mirotec.free.vpn.unblock.proxy.app;

import lib.logger.core.LogAdapter;

/**
 * Log adapter attached at startup.
 */
class AppLogCallback extends LogAdapter {
    final App app;

    AppLogCallback(App app) {
        this.app = app;
    }

    // logging is switched off for every priority
    @Override
    public boolean isLoggable(int priority, String message) {
        return false;
    }
}
