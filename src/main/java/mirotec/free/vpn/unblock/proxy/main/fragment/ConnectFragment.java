/*
 * Drives the main connect button of the VPN client and the connect mode view next to it. A tap
 * while disabled pings candidate servers through ServerPinger, or goes straight to
 * prepareVPNConnect when no server or data is loaded yet. prepareVPNConnect checks the network,
 * installed P2P apps and an avoid flag, then asks Android for VPN permission with request code
 * 2000. onActivityResult then either waits on LoadDataService for server data or packs the current
 * server into a Bundle for AllConnectService. State changes arrive as EventBus ConnectionEvents
 * and are mapped onto the views from the inherited connectionStatus.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.valtavo.ads.AdsManager;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.base.BaseStateFragment;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.dialog.OpenTunErrorDialog;
import com.valtavo.allconnect.event.CannotOpenTunEvent;
import com.valtavo.allconnect.event.ConnectionEvent;
import com.valtavo.allconnect.event.ConnectionFailedEvent;
import com.valtavo.allconnect.logger.LoggerActivity;
import com.valtavo.allconnect.ping.ServerPinger;
import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.LoadDataService;
import com.valtavo.allconnect.zendesk.ReportErrorDialog;
import com.valtavo.base.dialog.CommonBaseSafeDialog;
import com.valtavo.base.dialog.RoundDialog;
import com.valtavo.base.dialog.SingleRoundDialog;
import com.valtavo.base.p2p.P2PAppChecker;
import com.valtavo.base.p2p.P2PUninstallDialog;

import de.blinkt.openvpn.R;

import mirotec.free.vpn.unblock.proxy.main.ConnectFailedActivity;
import mirotec.free.vpn.unblock.proxy.view.ConnectButton;
import mirotec.free.vpn.unblock.proxy.view.ConnectModeAutoView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectFragment extends BaseStateFragment implements View.OnClickListener, View.OnLongClickListener, ConnectModeAutoView.OnSwitchListener {

    /**
     * Mode view that reports mode switches and disconnect requests back through OnSwitchListener;
     * it receives every status change alongside the button.
     */
    private ConnectModeAutoView connectModeView;
    private ConnectButton connectButton;
    private SingleRoundDialog disconnectConfirmDialog;
    /**
     * Kept so a tap during SELECTING can cancel the pinging still running; each new selection
     * replaces it.
     */
    private ServerPinger serverPinger;
    /**
     * Kept so onResume can refresh the dialog while it is still showing.
     */
    private P2PUninstallDialog p2PUninstallDialog;

    /**
     * Posts delayed work on the thread that constructs the fragment: the post-connect report
     * runnable and the delayed re-prepare after request code 2017.
     */
    Handler handler = new Handler();

    /**
     * Runs once VPN permission is granted. If server data must still be loaded, it registers
     * vpnStartCallback with the service and shows LOADING instead of starting now; otherwise it
     * starts at once. Any exception, such as one from a still-null loadDataService, is printed and
     * swallowed, which leaves the state unchanged.
     */
    private void checkCurrentServerIsNull() {
        try {
            if (AppConfigStore.getInstance().needLoadServerData()) {
                loadDataService.addListener(vpnStartCallback);
                setConnectState(AllStateService.ConnectState.LOADING);
            } else {
                doStartVPNService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Warms two ad placements by key; called on every resume and before a disconnect dialog opened
     * from the button.
     */
    private void preloadConnectAds() {
        AdsManager.getInstance().preload("vpn_shouye2");
        AdsManager.getInstance().preload("vpn_conn");
    }

    final void reportConnectLog() {
        ReportErrorDialog reportErrorDialog = new ReportErrorDialog(getActivity());
        reportErrorDialog.setOnDismissListener(new ConnectDismissListener(this));
        reportErrorDialog.show();
    }

    private void showAvoidDialog() {
        if (isAdded()) {
            // The isAdded check keeps getActivity non-null for the dialog; its button listener
            // gets this fragment through FinishActivityCallback.
            RoundDialog.showDialog(getActivity(), R.string.dialog_avoid_title, R.string.dialog_avoid_msg, false).setDialogButtonListener(new FinishActivityCallback(this));
        }
    }

    private void showRebootDeviceTipsDialog() {
        // Also requires isResumed, so a tun-open failure reported while the screen is in the
        // background shows nothing.
        if (isAdded() && isResumed) {
            CommonBaseSafeDialog dialog = new OpenTunErrorDialog(getActivity());
            dialog.setDialogButtonListener(new ReportLogCallback(this));
            dialog.show();
        }
    }

    private void showVpnNotSupportedDialog(int res) {
        if (isAdded()) {
            RoundDialog.showDialog(getActivity(), R.string.vpn_not_supported_title, res, false);
        }
    }


    /**
     * init is true only for the first sync after the state service connects, and false for live
     * ConnectionEvents. A null status returns before touching the button. For DISABLED and
     * DISCONNECTING, the button keeps its current look while AppConfigStore still flags a connect
     * in progress. AUTH_ERROR is drawn the same as CONNECTING.
     */
    private void updateConnectBtnState(boolean init) {
        if (connectionStatus == null) {
            return;
        }

        Logger.d("connectionStatus = " + connectionStatus + " isConnectingVPN = " + AppConfigStore.getInstance().isConnectingVPN() + " init = " + init);

        switch (connectionStatus) {
            case DISABLED:
                // On the first sync a disabled state shows the neutral default look rather than
                // the disabled look used after a live transition.
                if (init) {
                    connectButton.setDefault();
                } else {
                    if (!AppConfigStore.getInstance().isConnectingVPN()) {
                        connectButton.setDisable();
                    }

                }
                break;
            case CONNECTING:
                connectButton.setConnecting();
                break;
            case AUTH_ERROR:
                connectButton.setConnecting();
                break;
            case CONNECTED:
                connectButton.setConnected();
                if (!init) {
                    // Runs only on a live transition to CONNECTED, so restoring an already
                    // connected state on bind does not trigger it again.
                    handler.postDelayed(new StartReportRunnable(this), 500);
                }
                break;
            case DISCONNECTING:
                if (!AppConfigStore.getInstance().isConnectingVPN()) {
                    connectButton.setDisconnecting();
                }
                break;
            case TESTING:
                connectButton.setTesting();
                break;
            case SELECTING:
                connectButton.setSelecting();
                break;
            default:
                connectButton.setLoading();
                break;
        }
    }

    /**
     * Packs host, password, country code and name, and the TCP and UDP port lists from
     * AppConfigStore into a Bundle, then starts AllConnectService in the stored connect mode. With
     * no current server it falls back to DISABLED and opens the failure screen if still attached.
     */
    public void doStartVPNService() {
        ServerBean serverBean = AppConfigStore.getInstance().getCurrentServer();
        if (serverBean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_host", serverBean.getHost());
            bundle.putString("bundle_pwd", serverBean.getPassword());
            bundle.putString("bundle_country_code", serverBean.getCountry());
            bundle.putString("bundle_country_name", serverBean.getCountryName());

            // The port collections are copied into ArrayLists because Bundle.putIntegerArrayList
            // only accepts that type.
            ArrayList<Integer> tcpList = new ArrayList<>(AppConfigStore.getInstance().getTcpPorts());
            bundle.putIntegerArrayList("bundle_tcp_ports", tcpList);
            ArrayList<Integer> udpList = new ArrayList<>(AppConfigStore.getInstance().getUdpPorts());
            bundle.putIntegerArrayList("bundle_udp_ports", udpList);

            String type = AppConfigStore.getInstance().getConnectMode();
            Logger.d("currentConnectMode = " + type);

            AllConnectService.startConnect(bundle, type);
        } else {
            setConnectState(AllStateService.ConnectState.DISABLED);
            FragmentActivity activity = getActivity();
            if (isAdded() && activity != null) {
                ConnectFailedActivity.startActivity(activity);
            }
        }
    }

    /**
     * Package-private and not assigned in this class; it stays null until it is set from outside.
     */
    LoadDataService loadDataService;
    /**
     * Holds the result of bindService so onDestroy unbinds only a connection that was actually
     * bound.
     */
    private boolean loadDataServiceBound;
    private ServiceConnection loadDataServiceConnection = new LoadDataServiceConnection(this);
    /**
     * Final so the exact instance added in checkCurrentServerIsNull is the one removed in
     * onDestroy.
     */
    private final VpnStartCallback vpnStartCallback = new VpnStartCallback(this);

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A start still waiting for the data is dropped with the screen.
        if (loadDataService != null) {
            loadDataService.removeListener(vpnStartCallback);
        }
        // Unbinds whenever bindService succeeded, even if the service has not connected yet;
        // otherwise unbindService would throw for an unbound connection.
        if (loadDataServiceBound) {
            // Must use the application context, matching bindService in onCreate, or the
            // connection is not found.
            getActivity().getApplicationContext().unbindService(loadDataServiceConnection);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("ConnectFragment onCreate");
        Intent intent = new Intent(getActivity(), LoadDataService.class);
        // Bound through the application context, so the binding is tied to this fragment's
        // onCreate and onDestroy rather than to the activity.
        loadDataServiceBound = getActivity().getApplicationContext().bindService(intent, loadDataServiceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);
        connectModeView = view.findViewById(R.id.connect_mode_view);
        connectModeView.setListener(this);

        connectButton = view.findViewById(R.id.connect_button);
        View connectBtnView = view.findViewById(R.id.connect_button_view);
        connectBtnView.setOnClickListener(this);
        connectBtnView.setOnLongClickListener(this);
        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice, so the two must stay balanced.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed so the confirmation dialog does not outlive the view it belongs to.
        if (disconnectConfirmDialog != null && disconnectConfirmDialog.isShowing()) {
            disconnectConfirmDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (p2PUninstallDialog != null && p2PUninstallDialog.isShowing()) {
            p2PUninstallDialog.refreshData();
        }
        preloadConnectAds();
        connectModeView.updateViews();
    }


    /**
     * Left empty: button and mode updates come from onStateChange and onStateServiceConnected.
     */
    @Override
    protected void onStatusChanged() {

    }

    @Override
    protected void onStateServiceConnected() {
        // Logs that the state service has connected, with the isAdded flag.
        Logger.d("状态服务已连接... isAdd = " + isAdded());
        // Syncs the views once with init true, so the saved state is shown without the
        // post-connect side effects of a live change.
        if (isAdded()) {
            updateConnectBtnState(true);
            connectModeView.setConnectStatus(connectionStatus);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("requestCode = " + requestCode + " resultCode = " + resultCode);
        // 2000 is the VPN permission request: OK continues to the start path, anything else resets
        // to DISABLED. 2017 with OK disconnects first and posts PrepareVpnRunnable 300 ms later. A
        // failure-screen result of OK toasts and retries preparation.
        switch (requestCode) {
            // VPN permission request started in prepareVPNConnect
            case 2000:
                if (resultCode == Activity.RESULT_OK) {
                    checkCurrentServerIsNull();
                } else {
                    setConnectState(AllStateService.ConnectState.DISABLED);
                }
                break;
            case 2017:
                if (resultCode == Activity.RESULT_OK) {
                    disconnectVPNConnection();
                    handler.postDelayed(new PrepareVpnRunnable(this), 300);
                }
                break;
            case ConnectFailedActivity.REQUEST_CODE_START_CONNECT_FAILED:
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtils.showShort(R.string.connection_failed_try_again);
                    prepareVPNConnect();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Acts by current state: DISABLED selects a server, CONNECTING aborts, CONNECTED asks to
        // confirm a disconnect, and SELECTING cancels pinging. Taps in LOADING, TESTING,
        // DISCONNECTING or AUTH_ERROR do nothing.
        switch (v.getId()) {
            case R.id.connect_button_view:
                if (connectionStatus == AllStateService.ConnectState.DISABLED) {
                    selectBestServerToConnect();
                } else if (connectionStatus == AllStateService.ConnectState.CONNECTING) {
                    //中止连接行为
                    AppConfigStore.getInstance().setConnectingVPN(false);
                    AppConfigStore.getInstance().setReconnectPending(false);
                    AppConfigStore.getInstance().setServerSwitchPending(false);
                    AllConnectService.stopConnect(getActivity());
                } else if (connectionStatus == AllStateService.ConnectState.CONNECTED) {
                    showDisConnectDialog(true);
                } else if (connectionStatus == AllStateService.ConnectState.SELECTING) {
                    if (serverPinger != null) {
                        serverPinger.cancel();
                    }
                    setConnectState(AllStateService.ConnectState.DISABLED);
                }
                break;

        }
    }

    /**
     * Skips pinging when there is no current server or data still has to load, and goes to
     * prepareVPNConnect. Otherwise it pings the list AppConfigStore builds around the current
     * server, and PingCallback takes over with this fragment.
     */
    public void selectBestServerToConnect() {
        ServerBean serverBean = AppConfigStore.getInstance().getCurrentServer();
        if (serverBean == null || AppConfigStore.getInstance().needLoadServerData()) {
            prepareVPNConnect();
        } else {
            List<ServerBean> serverBeans = AppConfigStore.getInstance().getServersToPing(serverBean);
            serverPinger = new ServerPinger(serverBeans);
            serverPinger.setPingCallback(new PingCallback(this));
            serverPinger.start();
        }
    }

    /**
     * Checks run in order: network, installed P2P app, avoid flag; each failure resets to DISABLED
     * and explains itself. Once these pass, a null from VpnService.prepare means permission is
     * already held, so the request-2000 result handling is invoked directly with RESULT_OK.
     */
    public void prepareVPNConnect() {
        if (!NetworkUtils.isConnected()) {
            setConnectState(AllStateService.ConnectState.DISABLED);
            ToastUtils.showLong(R.string.no_available_network);
        } else if (P2PAppChecker.hasP2PApp()) {
            setConnectState(AllStateService.ConnectState.DISABLED);
            p2PUninstallDialog = P2PUninstallDialog.show(getActivity());
        } else if (AppConfigStore.getInstance().shouldAvoidConnect()) {
            setConnectState(AllStateService.ConnectState.DISABLED);
            showAvoidDialog();
        } else {
            Intent intent = null;
            try {
                // An exception here is treated as the device being in VPN lockdown and gets its
                // own message.
                intent = VpnService.prepare(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                setConnectState(AllStateService.ConnectState.DISABLED);
                showVpnNotSupportedDialog(R.string.vpn_not_supported_during_lockdown);
                return;
            }
            Logger.d("VpnService prepare = " + intent);
            if (intent != null) {
                try {
                    // Started on the activity, not the fragment, with code 2000; failure to launch
                    // the consent screen is shown as VPN not supported.
                    getActivity().startActivityForResult(intent, 2000);
                } catch (Exception e) {
                    e.printStackTrace();
                    setConnectState(AllStateService.ConnectState.DISABLED);
                    showVpnNotSupportedDialog(R.string.vpn_not_supported);
                }
            } else {
                onActivityResult(2000, Activity.RESULT_OK, null);
            }
        }
    }

    /**
     * Left empty: mode changes need no action here.
     */
    @Override
    public void onSwitchMode(String type) {
    }

    /**
     * fromBtn is true only for a tap on the connect button, and only then are ads preloaded; the
     * flag is also passed to StopConnectCallback. Any dialog still showing is dismissed first so
     * two never stack.
     */
    public void showDisConnectDialog(boolean fromBtn) {
        if (fromBtn) {
            preloadConnectAds();
        }

        if (disconnectConfirmDialog != null && disconnectConfirmDialog.isShowing()) {
            disconnectConfirmDialog.dismiss();
        }
        disconnectConfirmDialog = SingleRoundDialog.showDialog(getActivity(), R.string.disconnect_dialog_title);
        disconnectConfirmDialog.setDialogButtonListener(new StopConnectCallback(this, fromBtn));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionError(ConnectionFailedEvent error) {
        Logger.d("ConnectFragment-ConnectionFailedEvent");
        // The failure screen is skipped while AppConfigStore still flags a connect in progress.
        if (!AppConfigStore.getInstance().isConnectingVPN()) {
            ConnectFailedActivity.startActivityForResult(getActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CannotOpenTunEvent event) {
        showRebootDeviceTipsDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(ConnectionEvent event) {
        Logger.d("connectionStatus = " + connectionStatus);
        updateConnectBtnState(false);
        connectModeView.setConnectStatus(connectionStatus);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.connect_button_view) {
            // The log viewer opens only when the stored preference key is true. Returning true
            // always consumes the long press, so no click follows it.
            if (SPUtils.getInstance().getBoolean("key_enable_show_log_window")) {
                LoggerActivity.startActivity(getContext());
            }
        }
        return true;
    }

    @Override
    public void onShowDisconnectDialog() {
        showDisConnectDialog(false);
    }
}
