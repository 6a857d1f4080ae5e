/*
 * Handles the buttons of the disconnect-to-refresh dialog. Confirm stops the VPN and sets
 * onDisconnectRefresh so the activity refreshes once the connection reports DISABLED. Cancel does
 * nothing.
 */
package mirotec.free.vpn.unblock.proxy.config;

import com.valtavo.base.dialog.CommonBaseSafeDialog;

class DisconnectDialogListener implements CommonBaseSafeDialog.DialogListener {
    final ServerListActivity activity;

    @Override
    public void onConfirm() {
        activity.disconnectVPNConnection();
        // The flag is set after the disconnect call; onStatusChanged reads it to start the
        // refresh.
        activity.onDisconnectRefresh = true;
    }

    @Override
    public void onCancel() {
    }

    DisconnectDialogListener(ServerListActivity activity) {
        this.activity = activity;

    }
}
