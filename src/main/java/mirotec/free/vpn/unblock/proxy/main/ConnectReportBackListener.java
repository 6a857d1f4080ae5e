/*
 * Click handler that passes a tap to ConnectReportActivity.onBack, which keeps all back-navigation
 * logic inside the activity.
 */
package mirotec.free.vpn.unblock.proxy.main;

import android.view.View;

class ConnectReportBackListener implements View.OnClickListener {

    final ConnectReportActivity activity;

    ConnectReportBackListener(ConnectReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBack();
    }
}
