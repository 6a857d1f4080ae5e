/*
 * Binds like BaseStateActivity, but through the application context obtained in onCreate. The bind
 * callback registers the listener, seeds connectionStatus and calls onStateServiceConnected; later
 * changes go through onStateChanged to onStatusChanged. It also tracks in isResumed whether the
 * fragment is between onResume and onPause.
 */
package com.valtavo.allconnect.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.AllStateService.ConnectState;
import com.valtavo.base.BaseFragment;

/**
 * A home card that follows the VPN state, as BaseStateActivity does for screens.
 */
public abstract class BaseStateFragment extends BaseFragment implements AllStateService.StateListener {

    protected ConnectState connectionStatus;
    /**
     * True only between onResume and onPause; subclasses can read it in onStatusChanged to tell
     * whether the fragment is resumed.
     */
    protected boolean isResumed;
    /**
     * The same context must bind and unbind; a binding made through the application context is not
     * tied to the hosting activity.
     */
    private Context appContext;
    private boolean stateServiceBound;

    private final ServiceConnection stateServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((AllStateService.LocalBinder) service).getService().addListener(BaseStateFragment.this);
            connectionStatus = AllStateService.getState();
            onStateServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        appContext = getActivity().getApplicationContext();
        stateServiceBound = appContext.bindService(new Intent(appContext, AllStateService.class), stateServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        AllStateService.removeListener(this);
        if (stateServiceBound) {
            appContext.unbindService(stateServiceConnection);
            stateServiceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onStateChanged(ConnectState state) {
        connectionStatus = state;
        onStatusChanged();
    }

    protected abstract void onStatusChanged();

    protected abstract void onStateServiceConnected();

    public void setConnectState(ConnectState state) {
        AllStateService.changeState(state);
    }

    public boolean isVpnConnected() {
        return connectionStatus == ConnectState.CONNECTED;
    }

    public void disconnectVPNConnection() {
        // Uses the hosting activity as the context, so this is only to be called while the
        // fragment is attached.
        AllConnectService.stopConnect(getActivity());
    }
}
