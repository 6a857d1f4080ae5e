/*
 * Click handler that opens IpInfoActivity with ConnectReportActivity as the launching context; the
 * activity's own state is never read here.
 */
package mirotec.free.vpn.unblock.proxy.main;

import android.view.View;

import com.valtavo.allconnect.location.IpInfoActivity;

class ConnectReportIpInfoListener implements View.OnClickListener {

    final ConnectReportActivity activity;

    ConnectReportIpInfoListener(ConnectReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IpInfoActivity.startActivity(activity);
    }
}
