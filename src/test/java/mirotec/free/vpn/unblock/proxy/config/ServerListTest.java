/*
 * Tests ServerListActivity, the server chooser, with the servers that AppTest starts for the
 * class. Helpers find list rows by title prefix in the RecyclerView, read text colours, the
 * toolbar flag icon, the latest dialog and stored preferences. Each test checks one behaviour.
 * These are country groups with colour bands and the return to MainActivity after a choice, the
 * load and ping colour thresholds, a confirmation before slow servers, a disconnect before
 * refreshing while connected, and a refresh that fails after about 15 seconds.
 */
package mirotec.free.vpn.unblock.proxy.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.dialog.SelectServerPingTimeoutDialog;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.AllStateService.ConnectState;
import com.valtavo.base.dialog.LoadingDialog;
import com.valtavo.base.util.FlagHelper;

import java.time.Duration;

import mirotec.free.vpn.unblock.proxy.AppTest;
import mirotec.free.vpn.unblock.proxy.R;
import mirotec.free.vpn.unblock.proxy.main.ConnectReportActivity;
import mirotec.free.vpn.unblock.proxy.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ConfigServer;

public class ServerListTest extends AppTest {

    /**
     * Each call puts a new list screen on top of Host's stack.
     */
    private ServerListActivity list() {
        return host.launch(ServerListActivity.class);
    }

    private Toolbar bar(Activity a) {
        return a.findViewById(R.id.toolbar);
    }

    /**
     * Dispatches the toolbar item as if chosen, then pumps once so any activity it starts is
     * carried out.
     */
    private void menu(int id) {
        bar(host.top()).getMenu().performIdentifierAction(id, 0);
        host.pump(0);
    }

    /**
     * Compares the action_shesuan menu icon's bitmap pixel by pixel with FlagHelper's flag for the
     * country code.
     */
    private boolean flag(Activity a, String country) {
        return ((BitmapDrawable) bar(a).getMenu().findItem(R.id.action_shesuan).getIcon()).getBitmap().sameAs(FlagHelper.getFlag(country));
    }

    /**
     * Pumps first so the layout from the last click is applied. It matches by prefix, so "United
     * States" finds "United States (2)". It searches only the attached children and gives null
     * when none matches, which the tests use to check that a group has collapsed.
     */
    private View row(String title) {
        host.pump(0);
        ViewGroup list = host.top().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (t != null && t.getText().toString().startsWith(title)) return list.getChildAt(i);
        }
        return null;
    }

    private CheckBox box(String title) {
        return row(title).findViewById(R.id.cbServerList);
    }

    private void band(String title, int id, int color) {
        // The title serves as the assertion message, so a failure names the row.
        assertEquals(title, ContextCompat.getColor(host.app, color), ((TextView) row(title).findViewById(id)).getCurrentTextColor());
    }

    private ServerBean server(int i) {
        // Index into the store's list; the band test relies on the order New York, Los Angeles,
        // Frankfurt, Tokyo.
        return AppConfigStore.getInstance().getServerList().get(i);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        host.pump(0);
    }

    private void idle(long until) {
        // Idles to an absolute uptime target. For example, start + 14900 idles 14900 ms minus the
        // time already spent since start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(until - SystemClock.uptimeMillis()));
    }

    private boolean refreshing() {
        return ((ServerListActivity) host.top()).swipeRefreshLayout.isRefreshing();
    }

    private boolean loaded() {
        // A refresh counts as done once load_source records a data_load_from_ source and the
        // spinner has stopped.
        return SPUtils.getInstance().getString("load_source").startsWith("data_load_from_") && !refreshing();
    }

    private String server() {
        return AppConfigStore.getInstance().getCurrentServer().getHost();
    }

    @Test
    public void listGroupsExpandsAndCountryChoiceReturnsToMain() {
        MainActivity main = main();
        // The main screen's action_shesuan item opens the list grouped by country, with the server
        // count in each title.
        menu(R.id.action_shesuan);
        band("United States (2)", R.id.tvUsage, R.color.quality_middle);
        band("Germany (1)", R.id.tvUsage, R.color.quality_good);
        band("Japan (1)", R.id.tvUsage, R.color.quality_bad);
        assertTrue(((ImageView) row("Japan").findViewById(R.id.ivCountryIcon)).getDrawable() instanceof BitmapDrawable);
        // The current server lies in the United States group, so only that group's box starts
        // checked; inside it, New York is the checked row.
        assertTrue(box("United States").isChecked() && !box("Germany").isChecked());
        // A first click on a group row expands it and a second one collapses it, after which its
        // servers are no longer found.
        row("United States").performClick();
        assertTrue(box("New York").isChecked() && !box("Los Angeles").isChecked());
        row("United States").performClick();
        assertNull(row("New York"));
        // Checking a country shows a LoadingDialog while a server is picked. The list then
        // finishes back to main, which goes on to start an intent outside the app.
        box("Germany").performClick();
        assertTrue(dialog() instanceof LoadingDialog && dialog().isShowing());
        assertTrue(host.waitFor(() -> host.top() == main, 5000));
        assertTrue(host.waitFor(() -> !host.externalIntents.isEmpty(), 3000));
        // Germany's server is now current, the choice is stored as a country selection, and main's
        // toolbar flag shows DE.
        assertEquals("127.0.0.4", server());
        assertEquals("user_select_country", SPUtils.getInstance().getString("key_select_type"));
        assertTrue(flag(main, "DE"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void bandsSplitAt30And60PercentAnd200And400Ms() {
        server(0).setLoad(30);
        long[] pings = {200, 201, 400, 401};
        // Pings of 200, 201, 400 and 401 go to servers 0 to 3. The expected colours put 200 in
        // good, 201 and 400 in middle, and 401 in bad. A load of 30 on New York is good, while Los
        // Angeles keeps the load it was served and shows middle.
        for (int i = 0; i < 4; i++) server(i).setPingTime(pings[i]);
        list();
        // Expands all three groups so each server row is on screen.
        for (String c : new String[]{"United", "Germany", "Japan"}) row(c).performClick();
        band("New York", R.id.tvUsage, R.color.quality_good);
        band("New York", R.id.tvPingTime, R.color.quality_good);
        band("Los Angeles", R.id.tvUsage, R.color.quality_middle);
        band("Los Angeles", R.id.tvPingTime, R.color.quality_middle);
        band("Frankfurt", R.id.tvPingTime, R.color.quality_middle);
        band("Tokyo", R.id.tvPingTime, R.color.quality_bad);
    }

    @Test
    public void slowChoicesAskFirstAndConnectedChoiceUsesStoredPings() {
        ServerListActivity list = list();
        row("United States").performClick();
        // A 1000 ms ping on Los Angeles makes choosing it ask first.
        server(1).setPingTime(1000);
        box("Los Angeles").performClick();
        Dialog ask = dialog();
        // The box shows checked while the question is open; cancelling unchecks it and leaves the
        // list open.
        assertTrue(ask instanceof SelectServerPingTimeoutDialog && box("Los Angeles").isChecked());
        tap(ask, R.id.btn_dialog_cancel);
        assertFalse(box("Los Angeles").isChecked() || list.isFinishing());
        box("Japan").performClick();
        // Choosing Japan also asks, after some pumping; the new dialog must be a different
        // instance from the cancelled one.
        assertTrue(host.waitFor(() -> dialog() instanceof SelectServerPingTimeoutDialog && dialog() != ask, 5000));
        tap(dialog(), R.id.btn_dialog_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("127.0.0.2", server());
        // While connected, choosing the United States group finishes the list without asking. The
        // server with the lower stored ping, 200 against 300, becomes current as 127.0.0.3.
        AppConfigStore.getInstance().setConnectState(ConnectState.CONNECTED);
        server(0).setPingTime(300);
        server(1).setPingTime(200);
        list = list();
        box("United States").performClick();
        assertTrue(list.isFinishing());
        assertEquals("127.0.0.3", server());
    }

    @Test
    public void refreshWhileConnectedDisconnectsFirstThenReloads() {
        main();
        click(R.id.connect_button_view);
        // The report screen opens only after a connection succeeds, so the refresh below starts
        // while connected.
        assertTrue(host.waitFor(() -> host.top() instanceof ConnectReportActivity, 8000));
        list().onRefresh();
        // Refreshing while connected does not start at once; it waits for the confirmation dialog.
        assertFalse(refreshing());
        tap(dialog(), R.id.btn_dialog_confirm);
        assertTrue(host.waitFor(this::loaded, 8000));
        // Confirming disconnected the VPN before the reload finished.
        assertEquals(ConnectState.DISABLED, AllStateService.getState());
    }

    @Test
    public void failedRefreshStopsAt16thPollAndRefusesMeanwhile() {
        // With the config server down, no refresh can succeed; the finally block restarts it for
        // the later tests in the class.
        ConfigServer.stop();
        try {
            list();
            long start = SystemClock.uptimeMillis();
            menu(R.id.action_refresh);
            menu(R.id.action_refresh);
            // A second refresh during the first only shows the server_pinging toast.
            assertEquals(host.app.getString(R.string.server_pinging), toast());
            box("Germany").performClick();
            // Choosing a server during a refresh is refused: the box stays unchecked and the list
            // stays open.
            assertFalse(box("Germany").isChecked() || host.top().isFinishing());
            // The spinner is still on at 14.9 s of looper time and off by 15.1 s, with the
            // load_error toast.
            idle(start + 14900);
            assertTrue(refreshing());
            idle(start + 15100);
            assertFalse(refreshing());
            assertEquals(host.app.getString(R.string.load_error), toast());
        } finally {
            ConfigServer.start();
        }
    }

    @Test
    public void tipStaysDismissedAndLongPressShowsLoadSource() {
        ServerListActivity list = list();
        // Dismisses the tip before the refresh; the last assertion shows the dismissal outlives
        // the screen.
        click(R.id.ivDismiss);
        menu(R.id.action_refresh);
        assertTrue(host.waitFor(this::loaded, 8000));
        bar(list).performLongClick();
        // A long press on the toolbar shows the load source as title and a subtitle such as
        // "hh:mm:ss l:N p:N.Ns".
        assertEquals(SPUtils.getInstance().getString("load_source"), bar(list).getTitle());
        assertTrue(bar(list).getSubtitle().toString().matches("\\d\\d:\\d\\d:\\d\\d l:\\d+ p:[\\d.]+s"));
        list.finish();
        host.pump(0);
        assertEquals(View.GONE, list().findViewById(R.id.messageViewLayout).getVisibility());
    }
}
