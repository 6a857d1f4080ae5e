/*
 * Fills a list with the engine's log lines when opened, scrolls to the end and subscribes to
 * VpnStatus. Each new line is appended on the UI thread and the list scrolls again, until
 * onDestroy drops the subscription.
 */
package com.valtavo.allconnect.logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valtavo.allconnect.R;
import com.valtavo.base.BaseActivity;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * The log window: the VPN engine's log lines, new ones added as they come.
 */
public class LoggerActivity extends BaseActivity implements VpnStatus.LogListener {

    private ListView lvLog;
    private ArrayAdapter<String> adapter;

    public LoggerActivity() {
        super(R.layout.activity_logger);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoggerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        initToolbar();

        lvLog = findViewById(R.id.lv_log);
        lvLog.setEmptyView(findViewById(R.id.tv_log_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, VpnStatus.getLogLines());
        lvLog.setAdapter(adapter);
        // Scrolls to the newest line; an empty list shows tv_log_empty instead.
        lvLog.setSelection(adapter.getCount() - 1);
        VpnStatus.addLogListener(this);
    }

    /** Lines come from the engine's threads. */
    @Override
    public void newLog(String line) {
        // The adapter and ListView may only be changed on the main thread.
        runOnUiThread(() -> {
            adapter.add(line);
            lvLog.setSelection(adapter.getCount() - 1);
        });
    }

    @Override
    protected void onDestroy() {
        // Removed here so the engine stops calling into a destroyed screen.
        VpnStatus.removeLogListener(this);
        super.onDestroy();
    }
}
