package mirotec.free.vpn.unblock.proxy.main.fragment;

import com.orhanobut.logger.Logger;

import com.valtavo.allconnect.service.LoadDataService;

/**
 * Only the ping-finished event matters here: the service starts once pinging is done, and the
 * callback then removes itself.
 */
class VpnStartCallback implements LoadDataService.DataLoadListener {
    final ConnectFragment fragment;

    VpnStartCallback(ConnectFragment connectFragment) {
        this.fragment = connectFragment;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onPingFinish() {
        Logger.d("onPingFinished");
        // One start per wait: later ping rounds must not start the VPN again.
        this.fragment.loadDataService.removeListener(this);
        this.fragment.doStartVPNService();
    }

    @Override
    public void onPingStart() {
    }

    @Override
    public void onLoadFinish() {
    }
}
