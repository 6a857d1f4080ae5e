/*
 * Shows where the user appears to be: the country from AppConfigStore's IP info, falling back to
 * the device locale's country. When connected, a second line names the current server's country.
 * The text is refreshed when the state service connects, on ConnectionEvent and on
 * IpInfoUpdateEvent. EventBus registration runs from onStart to onStop, so events are received
 * only while the fragment is started.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.base.BaseStateFragment;
import com.valtavo.allconnect.bean.IPBean;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.event.ConnectionEvent;
import com.valtavo.allconnect.event.IpInfoUpdateEvent;
import com.valtavo.allconnect.location.IpInfoActivity;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.base.locale.CountryUtils;

import de.blinkt.openvpn.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhatsIPFragment extends BaseStateFragment implements View.OnClickListener {
    private TextView tvLocationTitle;

    /**
     * Turns a country code into a display name. With no IP info yet, the default Locale's country
     * code is used, so the first screen shows the device region.
     */
    private void setCurrentLocation() {
        IPBean ipBean = AppConfigStore.getInstance().getIpInfo();
        String country = ipBean != null ? ipBean.getCountry() : Locale.getDefault().getCountry();
        country = CountryUtils.getCountryName(country);
        tvLocationTitle.setText(getString(R.string.local_location, country));
    }

    private void showIpInfo() {
        IpInfoActivity.startActivity(getContext());
    }

    private void updateView() {
        // Events that arrive while started but not resumed are skipped; the next event or service
        // connect redraws.
        if (!isResumed()) {
            return;
        }

        try {
            ServerBean serverBean = AppConfigStore.getInstance().getCurrentServer();
            // When connected the server line is appended to a freshly set location line.
            if (serverBean == null || connectionStatus != AllStateService.ConnectState.CONNECTED) {
                setCurrentLocation();
            } else {
                // Resetting the text first keeps repeated events from appending the server line
                // more than once.
                setCurrentLocation();
                String country = serverBean.getCountry();
                String serverCountry = CountryUtils.getCountryName(country);
                CharSequence charSequence = tvLocationTitle.getText();
                tvLocationTitle.setText(TextUtils.concat(charSequence, "\n", getString(R.string.server_location, serverCountry)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IpInfoUpdateEvent event){
        // While connected, the location line is not rewritten, because setCurrentLocation alone
        // would drop the server line that updateView added.
        if (connectionStatus != AllStateService.ConnectState.CONNECTED) {
            setCurrentLocation();
        }
    }

    @Override
    protected void onStateServiceConnected() {
        updateView();
    }

    @Override
    protected void onStatusChanged() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(ConnectionEvent event) {
        updateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whats_ip, container, false);
        view.findViewById(R.id.tv_ip_info_btn).setOnClickListener(this);
        tvLocationTitle = view.findViewById(R.id.tv_location_title);

        // Gives the title text before the state service connects and updateView runs.
        setCurrentLocation();
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ip_info_btn:
                showIpInfo();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so registration happens once per start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
