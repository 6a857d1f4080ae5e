/*
 * Deferred task that shows ConnectReportActivity's native ad, but only if the activity is still
 * resumed when the task runs.
 */
package mirotec.free.vpn.unblock.proxy.main;

class ConnectReportAdRunnable implements Runnable {

    final ConnectReportActivity activity;

    ConnectReportAdRunnable(ConnectReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isResumed) {
            activity.showNativeAd();
        }
    }
}
