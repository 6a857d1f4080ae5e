/*
 * Binds to AllStateService when created. Once the binder arrives, it registers itself as a
 * listener, reads the service's current state into connectionStatus and calls
 * onVpnStateServiceConnected; each later change then comes through onStateChanged and
 * onStatusChanged. Until the binding completes, connectionStatus is null, so all three isVpn
 * checks return false. setConnectState and disconnectVPNConnection hand the work to the services.
 * This class updates connectionStatus only in the bind callback and in onStateChanged. onDestroy
 * undoes the listener and the binding.
 */
package com.valtavo.allconnect.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;

import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.AllStateService.ConnectState;
import com.valtavo.base.BaseActivity;
import com.valtavo.base.share.ShareHelper;

import de.blinkt.openvpn.R;

/**
 * A screen that follows the VPN state: it binds to AllStateService, keeps the state in
 * connectionStatus and hears each change in onStatusChanged.
 */
public abstract class BaseStateActivity extends BaseActivity implements AllStateService.StateListener {

    protected ConnectState connectionStatus;
    /**
     * Holds bindService's result so onDestroy unbinds only a binding that was made; unbindService
     * on a connection that was never bound throws IllegalArgumentException.
     */
    private boolean stateServiceBound;

    private final ServiceConnection stateServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((AllStateService.LocalBinder) service).getService().addListener(BaseStateActivity.this);
            // Read after the listener is added, so a change that lands after this read still
            // reaches onStateChanged.
            connectionStatus = AllStateService.getState();
            // Runs after connectionStatus is set, so a subclass can read the state here.
            onVpnStateServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public BaseStateActivity(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        stateServiceBound = bindService(new Intent(this, AllStateService.class), stateServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Called before unbinding, whether or not the bind succeeded.
        AllStateService.removeListener(this);
        if (stateServiceBound) {
            unbindService(stateServiceConnection);
            stateServiceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onStateChanged(ConnectState state) {
        connectionStatus = state;
        onStatusChanged();
    }

    protected abstract void onStatusChanged();

    protected abstract void onVpnStateServiceConnected();

    public void setConnectState(ConnectState state) {
        AllStateService.changeState(state);
    }

    public boolean isVpnConnected() {
        return connectionStatus == ConnectState.CONNECTED;
    }

    public boolean isVpnConnecting() {
        return connectionStatus == ConnectState.CONNECTING;
    }

    public boolean isVpnDisconnecting() {
        return connectionStatus == ConnectState.DISCONNECTING;
    }

    public void disconnectVPNConnection() {
        AllConnectService.stopConnect(this);
    }

    /**
     * Offers the rate dialog when ShareHelper's rules say it is due.
     */
    protected void checkIfShowRateTips(int rateTipsId) {
        if (ShareHelper.shouldShowRate()) {
            // Passes false, so the dialog cannot be dismissed with back or an outside tap; the
            // user has to press one of its three buttons.
            showRateTipsDialog(false);
        }
    }

    /**
     * Rate opens the store, feedback the mail; every choice, later included, defers the next prompt.
     */
    protected void showRateTipsDialog(boolean cancelable) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_msg)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    ShareHelper.markRated();
                    ShareHelper.openStoreListing(this);
                })
                .setNeutralButton(R.string.settings_feedback, (dialog, which) -> {
                    ShareHelper.markRated();
                    ShareHelper.sendFeedbackEmail(this);
                })
                .setNegativeButton(R.string.rate_later, (dialog, which) -> ShareHelper.markRated())
                .show();
    }
}
