/*
 * Dialog listener for a ConnectFragment. Confirming asks the fragment to report its connection
 * log, and cancelling does nothing.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import com.valtavo.base.dialog.CommonBaseSafeDialog;

class ReportLogCallback implements CommonBaseSafeDialog.DialogListener {
    final ConnectFragment fragment;

    ReportLogCallback(ConnectFragment connectFragment) {
        this.fragment = connectFragment;
    }

    @Override
    public void onConfirm() {
        this.fragment.reportConnectLog();
    }

    @Override
    public void onCancel() {
    }
}
