/*
 * Shows a report for the current server connection: flag, country, host, elapsed time and traffic.
 * The intent action picks the mode. With ACTION_START the title changes, a once-a-second handler
 * loop refreshes the elapsed time while the screen is resumed, and traffic updates from the
 * monitor are shown live. With any other action, time and traffic are written once from their
 * current values. The activity listens to TrafficMonitor from initViews until onDestroy, and
 * onResume logs one analytics event per instance.
 */
package mirotec.free.vpn.unblock.proxy.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.valtavo.ads.AdsManager;
import com.valtavo.ads.fragment.SmallNativeAdFragment;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.base.AnalyticsTracker;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.traffic.TrafficMonitor;
import com.valtavo.base.BaseActivity;

import de.blinkt.openvpn.R;

public class ConnectReportActivity extends BaseActivity implements Handler.Callback, TrafficMonitor.TrafficListener {

    /**
     * Only ACTION_START is ever compared against, so ACTION_STOP, like any other action, gives the
     * one-time snapshot.
     */
    public static final String ACTION_START = "action_start";
    public static final String ACTION_STOP = "action_stop";

    public static final int MSG_UPDATE_TIME = 100;
    /**
     * Uses this activity as its callback, so time ticks arrive in handleMessage; the delayed ad
     * runnable is posted through the same handler.
     */
    private Handler handler = new Handler(this);

    private ImageView ivCountryFlag;
    private TextView tvCountryName;
    private TextView tvServerIP;
    private TextView tvConnectTime;
    private TextView tvDataDownload;
    private TextView tvDataUpload;

    private String action;
    /**
     * Guards onResume so its analytics event is sent once per activity instance, not on every
     * return to the screen.
     */
    private boolean reportLogged;

    public static void startActivity(Context context, String action) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, ConnectReportActivity.class);
        intent.setAction(action);
        // A context that is not an activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is
        // required.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public ConnectReportActivity() {
        super(R.layout.activity_connect_report);
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new ConnectReportBackListener(this));

        // Read once here; onResume and onTrafficUpdate compare this stored value.
        action = getIntent().getAction();

        if (TextUtils.equals(action, ACTION_START)) {
            if (null != actionBar) {
                actionBar.setTitle(R.string.connect_report_label_connect);
            }
        }

        ivCountryFlag = findViewById(R.id.iv_country_flag);
        tvCountryName = findViewById(R.id.tv_country_name);
        tvServerIP = findViewById(R.id.tv_server_ip);

        tvConnectTime = findViewById(R.id.tv_connected_time);
        tvDataDownload = findViewById(R.id.tv_download_value);
        tvDataUpload = findViewById(R.id.tv_upload_value);

        // The current server is used without a null check, so one must already be stored when this
        // screen opens.
        ServerBean currentServer = AppConfigStore.getInstance().getCurrentServer();
        ivCountryFlag.setImageBitmap(currentServer.getCountryFlag());
        tvCountryName.setText(currentServer.getCountryName());
        tvServerIP.setText(currentServer.getHost());

        if (TextUtils.equals(action, ACTION_START)) {
            // In start mode the first tick is sent now, and handleMessage reschedules the ones
            // after it.
            handler.sendEmptyMessage(MSG_UPDATE_TIME);
        } else {
            updateConnectTime();
            // Snapshot mode reads traffic once and never refreshes it, because onTrafficUpdate
            // ignores any action other than start.
            tvDataDownload.setText(getString(R.string.data_download, TrafficMonitor.getInstance().getDownloadTraffic()));
            tvDataUpload.setText(getString(R.string.data_upload, TrafficMonitor.getInstance().getUploadTraffic()));
        }

        //IP info
        findViewById(R.id.layout_ip_info).setOnClickListener(new ConnectReportIpInfoListener(this));

        // Paired with removeListener in onDestroy; without that removal the monitor would keep
        // calling into a destroyed screen.
        TrafficMonitor.getInstance().addListener(this);

        // The ad runnable runs 300 ms after setup.
        handler.postDelayed(new ConnectReportAdRunnable(this), 300);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * The back ad is shown only when the state is CONNECTED and ads are not closed; the screen
     * finishes in every case.
     */
    final void onBack() {
        boolean inConnectedState = AppConfigStore.getInstance().getConnectState() == AllStateService.ConnectState.CONNECTED;
        boolean closeAds = AppConfigStore.getInstance().isAdsClosed();
        if (!closeAds && inConnectedState) {
            AdsManager.getInstance().showBackAd(inConnectedState);
        }
        finish();
    }

    /**
     * Adds a small native ad fragment to fragment_container, with slide animations for enter, exit
     * and back-stack moves. Any exception is printed, and the screen goes on without the ad.
     */
    final void showNativeAd() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            SmallNativeAdFragment nativeAdFragment = SmallNativeAdFragment.newInstance(0, 0);
            transaction.setCustomAnimations(R.anim.fragment_anim_in_from_right, R.anim.fragment_anim_out_from_left,
                    R.anim.fragment_anim_in_from_right, R.anim.fragment_anim_out_from_left);
            transaction.add(R.id.fragment_container, nativeAdFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrafficMonitor.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending ticks are removed before the new one is sent, so returning to the screen never
        // leaves two loops running, which would update twice a second.
        if (TextUtils.equals(action, ACTION_START)) {
            // The tick loop ends while paused, so it starts again here.
            handler.removeMessages(MSG_UPDATE_TIME);
            handler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
        if (reportLogged) {
            return;
        }
        // Set before logging, so the event in either branch is sent at most once per instance.
        reportLogged = true;
        if (TextUtils.equals(action, ACTION_START)) {
            // Start mode also counts as a successful connection; every other action logs
            // ReportClose instead.
            AnalyticsTracker.logEvent("ReportOK");
            AnalyticsTracker.logConnectSuccess();
        } else {
            AnalyticsTracker.logEvent("ReportClose");
        }
    }

    /**
     * Builds hours, minutes and seconds from three whole-unit spans since the same start time,
     * subtracting the larger units. With 3725 s elapsed, hours is 1, minutes is 62 − 60 = 2, and
     * seconds is 3725 − 3600 − 120 = 5.
     */
    private void updateConnectTime() {
        long startTime = AppConfigStore.getInstance().getConnectStartTime();
        long hours = TimeUtils.getTimeSpan(System.currentTimeMillis(), startTime, TimeConstants.HOUR);
        //分钟
        long minutes = TimeUtils.getTimeSpan(System.currentTimeMillis(), startTime, TimeConstants.MIN);
        minutes = minutes - hours * 60;
        //秒
        long seconds = TimeUtils.getTimeSpan(System.currentTimeMillis(), startTime, TimeConstants.SEC);
        seconds = seconds - hours * 60 * 60 - minutes * 60;
        try {
            tvConnectTime.setText(getString(R.string.connect_report_duration_detail, hours, minutes, seconds));
        } catch (Exception e) {
            // A formatting error is printed and leaves the previous text in place.
            e.printStackTrace();
        }
    }

    /**
     * Returning false lets the Handler's own handleMessage run as well, and that method is empty
     * for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Ticks only while resumed. Once paused the loop stops until onResume restarts it.
        if (isResumed && msg.what == MSG_UPDATE_TIME) {
            updateConnectTime();
            // Each tick queues the next one a second later, so the loop goes on only while the
            // activity stays resumed.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
        }
        return false;
    }

    @Override
    public void onTrafficUpdate(String in, String out, String diffIn, String diffOut) {
        // Only start mode shows live traffic. The in and out strings fill the download and upload
        // lines, and the diff values are not shown.
        if (TextUtils.equals(action, ACTION_START)) {
            if (null != tvDataDownload) {
                tvDataDownload.setText(getString(R.string.data_download, in));
            }
            if (null != tvDataUpload) {
                tvDataUpload.setText(getString(R.string.data_upload, out));
            }
        }
    }
}
