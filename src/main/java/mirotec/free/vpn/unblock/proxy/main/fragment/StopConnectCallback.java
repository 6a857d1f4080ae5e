/*
 * Dialog listener that stops the VPN when the user confirms. If reportLog was set at construction,
 * it also opens the connect report screen in its stop action 1500 ms later, posted through the
 * fragment's handler. Cancelling does nothing.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.base.dialog.CommonBaseSafeDialog;

import mirotec.free.vpn.unblock.proxy.main.ConnectReportActivity;

class StopConnectCallback implements CommonBaseSafeDialog.DialogListener {
    final ConnectFragment fragment;
    /**
     * Fixed per instance, so whether a report follows the stop is decided when the dialog is
     * built.
     */
    final boolean reportLog;

    StopConnectCallback(ConnectFragment connectFragment, boolean reportLog) {
        this.fragment = connectFragment;
        this.reportLog = reportLog;
    }

    @Override
    public void onConfirm() {
        AllConnectService.stopConnect(this.fragment.getActivity());
        if (this.reportLog) {
            // The fragment may be detached during the 1500 ms delay, so the isAdded and context
            // checks run inside the delayed task, not before posting.
            this.fragment.handler.postDelayed(() -> {
                if (fragment.isAdded() && fragment.getContext() != null) {
                    ConnectReportActivity.startActivity(fragment.getContext(), ConnectReportActivity.ACTION_STOP);
                }
            }, 1500);
        }
    }

    @Override
    public void onCancel() {
    }
}
