/*
 * Shows the screen seen after a connection attempt fails, with three tip lines and two buttons. A
 * tap on the first tip opens the system Wi-Fi settings, and a tap on the second opens the server
 * list; both then close this screen. OK closes it, and report opens an error dialog while the
 * screen stays up. Each resume logs a ConnectFail analytics event.
 */
package mirotec.free.vpn.unblock.proxy.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valtavo.base.AnalyticsTracker;
import com.valtavo.allconnect.zendesk.ReportErrorDialog;
import com.valtavo.base.BaseActivity;

import de.blinkt.openvpn.R;

import mirotec.free.vpn.unblock.proxy.config.ServerListActivity;

public class ConnectFailedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed by startActivityForResult so the caller can match this screen's result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_START_CONNECT_FAILED = 30000;

    private void reportConnectLog() {
        // The dismiss listener is attached before show, so it is in place for any dismissal of the
        // dialog.
        ReportErrorDialog errorDialog = new ReportErrorDialog(this);
        errorDialog.setOnDismissListener(new ConnectFailedDismissListener(this));
        errorDialog.show();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ConnectFailedActivity.class);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, since there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 启动针对返回结果的 activity
     */
    public static void startActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, ConnectFailedActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_START_CONNECT_FAILED);
    }

    public ConnectFailedActivity() {
        super(R.layout.activity_connect_failed);
    }

    @Override
    protected void initViews() {
        TextView tvTips1 = findViewById(R.id.tv_tip_1);
        TextView tvTips2 = findViewById(R.id.tv_tip_2);
        TextView tvTips3 = findViewById(R.id.tv_tip_3);
        if (tvTips1 != null) {
            // The tip strings hold HTML markup, which fromHtml turns into styled text.
            tvTips1.setText(Html.fromHtml(getString(R.string.connection_failed_tips_1)));
            tvTips1.setOnClickListener(this);
        }
        if (tvTips2 != null) {
            tvTips2.setText(Html.fromHtml(getString(R.string.connection_failed_tips_2)));
            tvTips2.setOnClickListener(this);
        }
        if (tvTips3 != null) {
            tvTips3.setText(Html.fromHtml(getString(R.string.connection_failed_tips_3)));
            tvTips3.setOnClickListener(this);
        }
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_report_issue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tip_1:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                // finish follows startActivity, so this screen leaves the back stack once the
                // settings open.
                finish();
                break;
            case R.id.tv_tip_2:
                ServerListActivity.startActivity(this);
                finish();
                break;
            case R.id.btn_ok:
                finish();
                break;
            case R.id.btn_report_issue:
                reportConnectLog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so each return to this screen counts again.
        AnalyticsTracker.logEvent("ConnectFail");
    }
}
