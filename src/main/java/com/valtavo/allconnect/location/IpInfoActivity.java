/*
 * Shows the stored IP info right away, then asks the service again. When AppConfigStore stores the
 * answer and posts IpInfoUpdateEvent, the subscriber redraws from the store. The EventBus
 * registration made in initViews is undone in onDestroy.
 */
package com.valtavo.allconnect.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.R;
import com.valtavo.allconnect.bean.IPBean;
import com.valtavo.allconnect.event.IpInfoUpdateEvent;
import com.valtavo.base.BaseActivity;
import com.valtavo.base.locale.CountryUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The IP info screen: IP, country and city as the IP-info service last answered, asked again on open.
 */
public class IpInfoActivity extends BaseActivity {

    private TextView tvIp;
    private TextView tvCountry;
    private TextView tvCity;

    public IpInfoActivity() {
        super(R.layout.activity_ip_info);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, IpInfoActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        initToolbar();

        tvIp = findViewById(R.id.tv_ip_value);
        tvCountry = findViewById(R.id.tv_country_value);
        tvCity = findViewById(R.id.tv_city_value);
        showIpInfo();
        // Registered before the request goes out, so the event that follows its answer finds this
        // screen subscribed.
        EventBus.getDefault().register(this);
        AppConfigStore.getInstance().loadIpInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IpInfoUpdateEvent event) {
        showIpInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showIpInfo() {
        IPBean ipInfo = AppConfigStore.getInstance().getIpInfo();
        // With nothing stored, an empty bean makes every field show the unknown text.
        if (ipInfo == null) {
            ipInfo = new IPBean();
        }
        tvIp.setText(orUnknown(ipInfo.getIp()));
        // The code is turned into a country name; an empty code passes null, so it shows as
        // unknown.
        tvCountry.setText(orUnknown(TextUtils.isEmpty(ipInfo.getCountry()) ? null : CountryUtils.getCountryName(ipInfo.getCountry())));
        tvCity.setText(orUnknown(ipInfo.getCity()));
    }

    private String orUnknown(String value) {
        return TextUtils.isEmpty(value) ? getString(R.string.ip_info_unknown) : value;
    }
}
