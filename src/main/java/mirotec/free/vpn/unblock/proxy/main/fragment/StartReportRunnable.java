/*
 * Runnable that opens the connect report screen in its start action for a ConnectFragment, only
 * when showing it is still possible.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import com.valtavo.base.BaseApplication;

import mirotec.free.vpn.unblock.proxy.main.ConnectReportActivity;

class StartReportRunnable implements Runnable {
    final ConnectFragment fragment;

    StartReportRunnable(ConnectFragment connectFragment) {
        this.fragment = connectFragment;
    }

    @Override
    public void run() {
        // The app must be in the foreground, the fragment still added and its context non-null.
        // Otherwise the report screen is skipped without notice.
        if (BaseApplication.isAppForeground() && this.fragment.isAdded() && this.fragment.getContext() != null) {
            ConnectReportActivity.startActivity(this.fragment.getContext(), ConnectReportActivity.ACTION_START);
        }
    }
}
