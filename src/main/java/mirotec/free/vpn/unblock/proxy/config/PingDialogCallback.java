/*
 * Forwards ping progress to the server list screen. The start of a ping opens the ping dialog, and
 * the finished ServerBean goes to onCountryPingFinished.
 */
package mirotec.free.vpn.unblock.proxy.config;

import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.ping.ServerPinger;

class PingDialogCallback implements ServerPinger.PingListener {
    final ServerListActivity serverListActivity;

    PingDialogCallback(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public void onPingStart() {
        serverListActivity.showPingDialog();
    }

    @Override
    public void onPingFinished(ServerBean serverBean) {
        serverListActivity.onCountryPingFinished(serverBean);
    }
}
