/*
 * Answers the country confirmation dialog on the server list screen. Confirming commits the server
 * held in the activity's current selection, and cancelling redraws every row from the adapter's
 * data.
 */
package mirotec.free.vpn.unblock.proxy.config;

import com.valtavo.base.dialog.CommonBaseSafeDialog;

class CountrySelectDialogCallback implements CommonBaseSafeDialog.DialogListener {
    final ServerListActivity serverListActivity;

    CountrySelectDialogCallback(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public void onConfirm() {
        // currentSelectedServer is read when the dialog is confirmed, not when it opens, so it
        // must still hold the chosen server at that moment.
        serverListActivity.onFinalSelectCountryServer(serverListActivity.currentSelectedServer);
    }

    @Override
    public void onCancel() {
        serverListActivity.serverListAdapter.notifyDataSetChanged();
    }
}
