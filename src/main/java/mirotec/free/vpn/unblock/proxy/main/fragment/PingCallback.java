/*
 * Relays server ping progress to a ConnectFragment. When pinging starts, the fragment shows the
 * SELECTING state. When it finishes, the chosen server is stored as current in AppConfigStore and
 * the VPN connect step begins.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import com.orhanobut.logger.Logger;

import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.ping.ServerPinger;
import com.valtavo.allconnect.service.AllStateService.ConnectState;

class PingCallback implements ServerPinger.PingListener {
    final ConnectFragment fragment;

    PingCallback(ConnectFragment connectFragment) {
        this.fragment = connectFragment;
    }

    @Override
    public void onPingStart() {
        Logger.d("onPingStart");
        this.fragment.setConnectState(ConnectState.SELECTING);
    }

    @Override
    public void onPingFinished(ServerBean serverBean) {
        Logger.d("onPingFinished");
        // Stored first, so the chosen server is already current when prepareVPNConnect runs on the
        // next line.
        AppConfigStore.getInstance().setCurrentServer(serverBean);
        this.fragment.prepareVPNConnect();
    }
}
