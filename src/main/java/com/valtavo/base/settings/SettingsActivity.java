package com.valtavo.base.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.base.BaseActivity;
import com.valtavo.base.R;
import com.valtavo.base.gdpr.PrivacyActivity;

/**
 * Settings: the privacy screen (its Accept just comes back here) and the switch that lets a long
 * press on the connect button open the VPN log window.
 */
public class SettingsActivity extends BaseActivity {

    private static final String KEY_ENABLE_SHOW_LOG_WINDOW = "key_enable_show_log_window";

    public SettingsActivity() {
        super(R.layout.activity_settings);
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void initViews() {
        initToolbar();

        findViewById(R.id.tv_settings_privacy).setOnClickListener(v ->
                PrivacyActivity.startActivity(this, PrivacyActivity.SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS));

        SwitchCompat switchLogWindow = findViewById(R.id.switch_log_window);
        // A missing key reads false, so the log window is off by default.
        switchLogWindow.setChecked(SPUtils.getInstance().getBoolean(KEY_ENABLE_SHOW_LOG_WINDOW));
        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back.
        switchLogWindow.setOnCheckedChangeListener((buttonView, isChecked) ->
                SPUtils.getInstance().put(KEY_ENABLE_SHOW_LOG_WINDOW, isChecked));
    }
}
