/*
 * Tracks the binding to LoadDataService for a ConnectFragment. It stores the bound service in the
 * fragment's loadDataService field on connect and clears it on disconnect.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valtavo.allconnect.service.LoadDataService;

class LoadDataServiceConnection implements ServiceConnection {
    final ConnectFragment fragment;

    LoadDataServiceConnection(ConnectFragment connectFragment) {
        this.fragment = connectFragment;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast holds only for the LocalBinder that LoadDataService returns, so this connection
        // must be used to bind that service.
        this.fragment.loadDataService = ((LoadDataService.LocalBinder) iBinder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Reset to null so that code reading the field sees the service is no longer bound.
        this.fragment.loadDataService = null;
    }
}
