/*
 * Tests the connect button on MainActivity end to end with the servers that AppTest starts. main()
 * adds a listener that appends every ConnectState that AllStateService reports to states. Tests
 * clear it, tap, and check the sequence, the screen Host ends on, dialogs and texts. The helpers
 * let time pass in different ways. until pumps Host in real time for up to 15 s, settle runs only
 * tasks already due while background threads work, idle advances looper time by an exact amount,
 * and during acts when a chosen state is reported.
 */
package mirotec.free.vpn.unblock.proxy.main;

import static com.valtavo.allconnect.service.AllStateService.ConnectState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.dialog.OpenTunErrorDialog;
import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.AllStateService.ConnectState;
import com.valtavo.allconnect.service.LoadDataService;
import com.valtavo.allconnect.zendesk.ReportErrorDialog;
import com.valtavo.base.dialog.SingleRoundDialog;
import com.valtavo.base.p2p.P2PUninstallDialog;
import com.valtavo.base.util.FlagHelper;

import de.blinkt.openvpn.core.VpnStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import mirotec.free.vpn.unblock.proxy.AppTest;
import mirotec.free.vpn.unblock.proxy.R;
import mirotec.free.vpn.unblock.proxy.config.ServerListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import standin.ConfigServer;
import standin.WebServer;

public class ConnectTest extends AppTest {

    /**
     * Filled by the listener added in main(); tests clear it before the tap they examine.
     */
    private final List<ConnectState> states = new ArrayList<>();

    @Override
    protected MainActivity main() {
        MainActivity main = super.main();
        // Every state change after this point is appended to states.
        new AllStateService().addListener(states::add);
        return main;
    }

    private void tap() {
        click(R.id.connect_button_view);
    }

    private void until(BooleanSupplier condition) {
        assertTrue(host.waitFor(condition, 15000));
    }

    private void settle(BooleanSupplier condition) {
        // Runs due tasks with idle(0) and parks 20 ms of real time per round, for up to 15 s. The
        // looper's clock does not advance, so timed steps such as the report screen have not fired
        // when it returns.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(0);
            LockSupport.parkNanos(20_000_000);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void idle(long ms) {
        // Advances looper time by exactly ms, then carries out what the app asked to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.carryOut();
    }

    private void during(ConnectState state, Runnable action) {
        // Runs the action synchronously when the state is reported, i.e. in the middle of a
        // connection attempt.
        AllStateService.StateListener listener = s -> {
            if (s == state) action.run();
        };
        new AllStateService().addListener(listener);
        states.clear();
        tap();
        // Waits for the attempt to end at DISABLED, removes the listener, then pumps 1.5 s so
        // screens settle.
        until(() -> states.contains(DISABLED));
        AllStateService.removeListener(listener);
        host.pump(1500);
    }

    private void tapDuring(ConnectState state) {
        during(state, () -> host.top().findViewById(R.id.connect_button_view).performClick());
    }

    private boolean top(Class<? extends Activity> cls) {
        return cls.isInstance(host.top());
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each call also asserts that the latest dialog is showing.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Makes current the server whose host is ip, then taps. It expects the failure screen, a final
     * DISABLED after CONNECTING, and the same current server, so a failure does not switch
     * servers.
     */
    private void failOn(String ip) {
        for (ServerBean server : AppConfigStore.getInstance().getServerList()) {
            if (server.getHost().equals(ip)) AppConfigStore.getInstance().setCurrentServer(server);
        }
        states.clear();
        tap();
        until(() -> top(ConnectFailedActivity.class));
        assertEquals(DISABLED, states.get(states.size() - 1));
        assertTrue(states.contains(CONNECTING));
        assertEquals(ip, AppConfigStore.getInstance().getCurrentServer().getHost());
    }

    // The job: idle tap pings, connects in the picked mode, and 500 ms later reports server, time and traffic.
    @Test
    public void idleTapSelectsConnectsAndReports() {
        main();
        RecyclerView modes = host.top().findViewById(R.id.recycler_view);
        // Picks the last mode in the list; the log line checked below names it IKEv2/TCP.
        modes.getChildAt(modes.getChildCount() - 1).performClick();
        tap();
        // SELECTING is recorded synchronously by the tap.
        assertEquals(SELECTING, states.get(0));
        // settle leaves the clock where it was, so the report screen is still pending here.
        settle(() -> AllStateService.getState() == CONNECTED);
        assertTrue(host.top().findViewById(R.id.btn_connect).isSelected());
        assertEquals(Arrays.asList(SELECTING, CONNECTING, CONNECTED), states);
        ServerBean server = AppConfigStore.getInstance().getCurrentServer();
        assertTrue(VpnStatus.getLogText().contains("Connected with IKEv2/TCP " + server.getHost() + ":11194"));
        // Still on main after 450 ms and on the report after 550 ms, so the report opens at about
        // 500 ms.
        idle(450);
        assertTrue(top(MainActivity.class));
        idle(100);
        assertTrue(top(ConnectReportActivity.class));
        assertEquals("US", server.getCountry());
        ImageView flag = host.top().findViewById(R.id.iv_country_flag);
        assertTrue(((BitmapDrawable) flag.getDrawable()).getBitmap().sameAs(FlagHelper.getFlag("US")));
        assertEquals("United States", text(R.id.tv_country_name));
        assertEquals(server.getHost(), text(R.id.tv_server_ip));
        // 2.2 s of real time gives a connected time between 1 and 9 seconds and nonzero traffic
        // both ways.
        host.pump(2200);
        assertTrue(text(R.id.tv_connected_time), text(R.id.tv_connected_time).matches("00:00:0[1-9]"));
        assertTrue(text(R.id.tv_download_value), text(R.id.tv_download_value).matches("Downloaded: [1-9]\\d* B"));
        assertTrue(text(R.id.tv_upload_value), text(R.id.tv_upload_value).matches("Uploaded: [1-9]\\d* B"));
        String time = text(R.id.tv_connected_time);
        // Opens another screen from the IP card and comes back; the changed time shows the timer
        // kept running.
        click(R.id.layout_ip_info);
        host.pump(1200);
        host.top().finish();
        host.pump(1200);
        assertNotEquals(time, text(R.id.tv_connected_time));
    }

    // Button rules: a tap cancels SELECTING, stops CONNECTING, and after CONNECTED asks; the speed card's totals.
    @Test
    public void tapCancelsSelectingStopsConnectingAndDisconnectsAfterConfirm() {
        main();
        // A tap during SELECTING goes straight to DISABLED.
        tapDuring(SELECTING);
        assertEquals(Arrays.asList(SELECTING, DISABLED), states);
        // A tap during CONNECTING ends via DISCONNECTING, with no connecting flag left and no
        // failure screen. If a report screen opened anyway, it is closed.
        tapDuring(CONNECTING);
        assertEquals(Arrays.asList(DISCONNECTING, DISABLED), states.subList(states.size() - 2, states.size()));
        assertFalse(AppConfigStore.getInstance().isConnectingVPN() || top(ConnectFailedActivity.class));
        if (top(ConnectReportActivity.class)) host.top().onBackPressed();
        host.pump(0);
        states.clear();
        tap();
        until(() -> top(ConnectReportActivity.class));
        host.top().onBackPressed();
        host.pump(1200);
        // After a full connection, backing out of the report shows the speed card with a
        // downloaded total.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.tv_data_download).getVisibility());
        assertTrue(text(R.id.tv_data_download).matches("[1-9]\\d* B"));
        assertTrue(text(R.id.tv_speed_download).matches("Download: \\d+ B"));
        tap();
        // A tap while connected asks first; cancelling keeps the connection.
        dialog().findViewById(R.id.btn_dialog_cancel).performClick();
        host.pump(500);
        assertEquals(CONNECTED, AllStateService.getState());
        tap();
        assertTrue(dialog() instanceof SingleRoundDialog);
        dialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // After confirming and 1400 ms, DISCONNECTING is the fourth state after SELECTING,
        // CONNECTING and CONNECTED, and main is on top. 100 ms later the report shows with
        // ACTION_STOP.
        idle(1400);
        assertEquals(DISCONNECTING, states.get(3));
        assertTrue(top(MainActivity.class));
        idle(100);
        assertEquals(ConnectReportActivity.ACTION_STOP, host.top().getIntent().getAction());
        until(() -> AllStateService.getState() == DISABLED);
        assertEquals(Arrays.asList(SELECTING, CONNECTING, CONNECTED, DISCONNECTING, DISABLED), states);
        host.top().onBackPressed();
        host.pump(1200);
        // Once disconnected, the speed card's total is hidden.
        assertEquals(View.GONE, host.top().findViewById(R.id.tv_data_download).getVisibility());
    }

    // A tun that cannot open offers the log report; a refusing or dead server ends on the failure screen.
    @Test
    public void failedConnectShowsTunTipsOrTheFailureScreen() {
        main();
        // A non-null prepare result during CONNECTING leads to OpenTunErrorDialog on main rather
        // than the failure screen; confirming it opens ReportErrorDialog.
        during(CONNECTING, () -> ShadowVpnService.setPrepareResult(new Intent()));
        assertTrue(dialog() instanceof OpenTunErrorDialog);
        assertTrue(top(MainActivity.class));
        dialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(dialog() instanceof ReportErrorDialog);
        dialog().dismiss();
        failOn("127.0.0.4");
        // The failure screen offers the same report dialog, and btn_ok returns to main.
        click(R.id.btn_report_issue);
        assertTrue(dialog() instanceof ReportErrorDialog);
        dialog().dismiss();
        click(R.id.btn_ok);
        assertTrue(top(MainActivity.class));
        failOn("127.0.0.2");
        // Tip 1 opens Wi-Fi settings outside the app, recorded in externalIntents, leaving main on
        // top; tip 2 opens the server list.
        click(R.id.tv_tip_1);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, host.externalIntents.get(host.externalIntents.size() - 1).getAction());
        assertTrue(top(MainActivity.class));
        failOn("127.0.0.4");
        click(R.id.tv_tip_2);
        assertTrue(top(ServerListActivity.class));
    }

    // The checks before connecting: no network, a P2P app, and server data still loading.
    @Test
    public void tapChecksNetworkP2pAppsAndLoadedData() {
        main();
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the tap ends SELECTING, then DISABLED, and the toast is read
        // after idle(0) runs it.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap();
        until(() -> states.contains(DISABLED));
        assertEquals(Arrays.asList(SELECTING, DISABLED), states);
        idle(0);
        assertEquals(host.app.getString(R.string.no_available_network), toast());
        shadowOf(cm).setActiveNetworkInfo(network);
        PackageInfo p2p = new PackageInfo();
        p2p.packageName = "com.utorrent.client";
        // With this package installed, the tap ends at DISABLED behind P2PUninstallDialog.
        shadowOf(host.app.getPackageManager()).installPackage(p2p);
        states.clear();
        tap();
        until(() -> states.contains(DISABLED));
        assertTrue(dialog() instanceof P2PUninstallDialog);
        dialog().dismiss();
        shadowOf(host.app.getPackageManager()).removePackage(p2p.packageName);
        LoadDataService.startRefresh(host.app);
        // A first refresh with the config server up stores the encoded server response.
        until(() -> !SPUtils.getInstance().getString("pref_encode_server_response_key_4").isEmpty());
        ConfigServer.stop();
        try {
            LoadDataService.startRefresh(host.app);
            // A refresh started with the config server down is carried out before the tap. The tap
            // then reports only LOADING, the button shows vpn_state_loading, and CONNECTING still
            // follows while the server is down.
            host.carryOut();
            states.clear();
            tap();
            assertEquals(Arrays.asList(LOADING), states);
            assertEquals(host.app.getString(R.string.vpn_state_loading), text(R.id.tv_connect));
            until(() -> states.contains(CONNECTING));
        } finally {
            ConfigServer.start();
        }
        assertEquals(Arrays.asList(LOADING, CONNECTING), states.subList(0, 2));
        AllConnectService.stopConnect(host.app);
        until(() -> AllStateService.getState() == DISABLED);
        states.clear();
        // A refresh that completes with no tap pending must not start a connection on its own.
        LoadDataService.startRefresh(host.app);
        host.carryOut();
        until(() -> !AppConfigStore.getInstance().needLoadServerData());
        host.pump(1000);
        assertFalse(states.contains(CONNECTING));
    }

    // The connection test card shows the measured time, or the error when the tester is down.
    @Test
    public void testCardShowsTimeOrError() {
        main();
        click(R.id.tv_check_btn);
        // The check button shows the progress bar, then the measured time.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.progressBar).getVisibility());
        until(() -> text(R.id.tv_check_title).matches("Connected in \\d+ ms"));
        // With the web server down, the card shows the failure text and the check button again;
        // the finally block restarts the server.
        WebServer.stop();
        try {
            click(R.id.tv_check_btn);
            until(() -> text(R.id.tv_check_title).startsWith("Connection test failed: "));
        } finally {
            WebServer.start();
        }
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.tv_check_btn).getVisibility());
    }
}
