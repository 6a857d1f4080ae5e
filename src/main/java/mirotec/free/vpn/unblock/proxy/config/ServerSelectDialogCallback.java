/*
 * Answers the server confirmation dialog. Confirming commits currentSelectedServer through
 * onFinalSelectServer, as it stands when the dialog is answered, and cancelling redraws every row
 * of the server list from the adapter.
 */
package mirotec.free.vpn.unblock.proxy.config;

import com.valtavo.base.dialog.CommonBaseSafeDialog;

class ServerSelectDialogCallback implements CommonBaseSafeDialog.DialogListener {
    final ServerListActivity serverListActivity;

    ServerSelectDialogCallback(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public void onConfirm() {
        serverListActivity.onFinalSelectServer(serverListActivity.currentSelectedServer);
    }

    @Override
    public void onCancel() {
        serverListActivity.serverListAdapter.notifyDataSetChanged();
    }
}
