/*
 * Closes the server list screen when its view is clicked, by finishing the activity this listener
 * was built with.
 */
package mirotec.free.vpn.unblock.proxy.config;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ServerListActivity serverListActivity;

    BackClickListener(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public void onClick(View v) {
        serverListActivity.finish();
    }
}
