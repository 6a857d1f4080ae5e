/*
 * Dialog dismiss listener tied to a ConnectFragment. Its onDismiss body is empty, so closing the
 * dialog starts no further action.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import android.content.DialogInterface;

class ConnectDismissListener implements DialogInterface.OnDismissListener {
    final ConnectFragment fragment;

    ConnectDismissListener(ConnectFragment connectFragment) {
        this.fragment = connectFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}
