/*
 * Shows live upload and download speeds and data totals pushed by the TrafficMonitor singleton.
 * The listener is added in onCreateView and removed in onDestroyView, so the text views are
 * written only while they exist. Speeds are always shown; the totals are visible only while the
 * inherited state reports the VPN as connected.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.allconnect.base.BaseStateFragment;
import com.valtavo.allconnect.traffic.TrafficMonitor;

import de.blinkt.openvpn.R;

public class NetworkSpeedFragment extends BaseStateFragment implements TrafficMonitor.TrafficListener {
    private TextView tvSpeedUpload, tvSpeedDownload, tvDataUpload, tvDataDownload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_speed, container, false);
        tvSpeedUpload = view.findViewById(R.id.tv_speed_upload);
        tvSpeedDownload = view.findViewById(R.id.tv_speed_download);
        tvDataUpload = view.findViewById(R.id.tv_data_upload);
        tvDataDownload = view.findViewById(R.id.tv_data_download);
        TrafficMonitor.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TrafficMonitor.getInstance().removeListener(this);
    }

    /**
     * Left empty: this screen changes only when a traffic update arrives.
     */
    @Override
    protected void onStateServiceConnected() {

    }

    @Override
    protected void onStatusChanged() {

    }

    @Override
    public void onTrafficUpdate(String dataDownload, String dataUpload, String speedDownload, String speedUpload) {
        // Skips updates that arrive while the fragment is detached, since getString needs an
        // attached context.
        if (isAdded()) {
            tvSpeedDownload.setText(getString(R.string.speed_download, speedDownload));
            tvSpeedUpload.setText(getString(R.string.speed_upload, speedUpload));
            tvDataDownload.setText(dataDownload);
            tvDataUpload.setText(dataUpload);
            // Visibility is re-checked on every update because no state callback here touches
            // these views.
            if (isVpnConnected()) {
                tvDataDownload.setVisibility(View.VISIBLE);
                tvDataUpload.setVisibility(View.VISIBLE);
            } else {
                tvDataDownload.setVisibility(View.GONE);
                tvDataUpload.setVisibility(View.GONE);
            }
        }
    }
}
