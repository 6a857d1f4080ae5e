/*
 * Wraps ConnectFragment.prepareVPNConnect in a Runnable so the call can be queued and run later.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

class PrepareVpnRunnable implements Runnable {
    final ConnectFragment fragment;

    PrepareVpnRunnable(ConnectFragment connectFragment) {
        this.fragment = connectFragment;
    }

    @Override
    public void run() {
        this.fragment.prepareVPNConnect();
    }
}
