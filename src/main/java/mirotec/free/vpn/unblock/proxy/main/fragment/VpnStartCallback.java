package mirotec.free.vpn.unblock.proxy.main.fragment;

import b.d.a.f;

import com.valtavo.allconnect.service.LoadDataService;

/**
 * Only the ping-finished event matters here: the service starts once pinging is done.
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
        f.b("onPingFinished");
        this.fragment.doStartVPNService();
    }

    @Override
    public void onPingStart() {
    }

    @Override
    public void onLoadFinish() {
    }
}
