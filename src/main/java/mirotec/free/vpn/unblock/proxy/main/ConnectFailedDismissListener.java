/*
 * Closes ConnectFailedActivity as soon as its dialog is dismissed, so leaving the dialog by any
 * means also leaves the screen.
 */
package mirotec.free.vpn.unblock.proxy.main;

import android.content.DialogInterface;

class ConnectFailedDismissListener implements DialogInterface.OnDismissListener {

    final ConnectFailedActivity activity;

    ConnectFailedDismissListener(ConnectFailedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
