/*
 * Drives whole user paths through the app under Robolectric, using the host and helpers inherited
 * from AppTest. Each test launches or reaches a screen, acts on views, menu items, dialogs and the
 * VPN state, then checks which activity is on top, the last outside intent, toasts and shown text.
 * The private helpers wrap the repeated steps, and several of them end with host.pump(0) so posted
 * work runs before the next assertion. State set in one step, such as installed packages, share
 * types that resolve, or the connect state, carries into later steps of the same test, so the
 * order of steps within a test matters.
 */
package mirotec.free.vpn.unblock.proxy.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;
import com.valtavo.ads.event.FinishAllActivityEvent;
import com.valtavo.allconnect.location.IpInfoActivity;
import com.valtavo.allconnect.logger.LoggerActivity;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.AllStateService.ConnectState;
import com.valtavo.allconnect.zendesk.ReportErrorDialog;
import com.valtavo.base.appmanager.AppsManagerActivity;
import com.valtavo.base.faq.FaqActivity;
import com.valtavo.base.gdpr.PrivacyActivity;
import com.valtavo.base.guide.GuideActivity;
import com.valtavo.base.p2p.P2PUninstallDialog;
import com.valtavo.base.settings.SettingsActivity;
import com.valtavo.base.share.ShareConfig;

import mirotec.free.vpn.unblock.proxy.AppTest;
import mirotec.free.vpn.unblock.proxy.R;
import mirotec.free.vpn.unblock.proxy.config.ServerListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebServer;

public class LaunchTest extends AppTest {

    /**
     * Hands host.waitFor a check that the top activity is an instance of cls, with a 10000 ms
     * limit; a false result means that screen never came up, and asserting on it fails the test.
     */
    private boolean top(Class<?> cls) {
        return host.waitFor(() -> cls.isInstance(host.top()), 10000);
    }

    private Intent ext() {
        // Takes the newest entry of host.externalIntents; if nothing was recorded, get(-1) throws
        // IndexOutOfBoundsException instead of failing an assertion.
        return host.externalIntents.get(host.externalIntents.size() - 1);
    }

    private void back() {
        // Finishing the top activity and pumping lets the screen underneath come back before the
        // caller checks it.
        host.top().finish();
        host.pump(0);
    }

    private void nav(MainActivity m, int id) {
        // Calls the activity's own item handler with the drawer menu item instead of tapping it,
        // so the drawer need not be open.
        m.onNavigationItemSelected(((NavigationView) m.findViewById(R.id.nav_view)).getMenu().findItem(id));
        host.pump(0);
    }

    private void handle(String type) {
        // Registers one resolver entry for ACTION_SEND with this MIME type, so a share of that
        // type has a target; before any such entry, the first share in drawerItemsDoWhatTheySay
        // toasts "Operation failed.".
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "other.app";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
    }

    private void install(String pkg) {
        // Puts the package into the shadow package manager so the app finds it installed; the app
        // box list and the P2P path both rely on this.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(host.app.getPackageManager()).installPackage(info);
    }

    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        host.pump(0);
    }

    private void state(ConnectState... states) {
        // States are applied in the given order and pumped once at the end, so CONNECTING then
        // CONNECTED passes through the intermediate state before the screen is checked.
        for (ConnectState s : states) AllStateService.changeState(s);
        host.pump(0);
    }

    private void connect() {
        // Leaves ConnectReportActivity on top; callers use back() to return to main.
        click(R.id.connect_button_view);
        assertTrue(top(ConnectReportActivity.class));
    }

    // Job: splash waits for the ad place, privacy (icon, name, link), Accept, guide, main; then ~1 s to main; offline the splash stays.
    @Test
    public void firstLaunchGoesThroughPrivacyAndGuideLaterStraightToMain() {
        long start = SystemClock.uptimeMillis();
        host.launch(SplashActivity.class);
        assertTrue(top(PrivacyActivity.class));
        // Under Robolectric, SystemClock.uptimeMillis follows the scheduler's clock, so this
        // checks that the app's own delays add up to at least 4000 ms before the privacy screen.
        assertTrue(SystemClock.uptimeMillis() - start >= 4000);
        assertNotNull(((ImageView) host.top().findViewById(R.id.ivAppIcon)).getDrawable());
        assertTrue(text(R.id.tvPrivacyContent).startsWith("Free VPN Proxy"));
        click(R.id.tvPrivacyLink);
        assertEquals("http://app-policy.example/2018/11/policy-page.html", ext().getDataString());
        click(R.id.btnAccept);
        assertTrue(top(GuideActivity.class));
        click(R.id.btn_guide_start);
        assertTrue(top(MainActivity.class));
        // The second launch, with privacy and guide already done, must reach main in at least 1000
        // and under 1500 ms; a run taking 1520 ms fails with the message "1520ms".
        start = SystemClock.uptimeMillis();
        host.launch(SplashActivity.class);
        assertTrue(top(MainActivity.class));
        long took = SystemClock.uptimeMillis() - start;
        assertTrue(took + "ms", took >= 1000 && took < 1500);
        // With no active network the splash shows the no-network toast and is still on top after a
        // further 3000 ms.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.launch(SplashActivity.class);
        assertEquals(host.app.getString(R.string.no_available_network), toast());
        host.pump(3000);
        assertTrue(host.top() instanceof SplashActivity);
    }

    // Accept: from settings back, show_consent_when_load to main, else the loaded consent form, then the guide.
    @Test
    public void privacyAcceptFollowsItsAction() {
        host.launch(SettingsActivity.class);
        click(R.id.tv_settings_privacy);
        assertTrue(top(PrivacyActivity.class));
        click(R.id.btnAccept);
        assertTrue(top(SettingsActivity.class));
        // Puts consent in the EEA and marks the guide done before the two launches below.
        ConsentInformation.getInstance(host.app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        SPUtils.getInstance().put("key_guide_completed", true);
        host.launch(PrivacyActivity.class, new Intent(host.app, PrivacyActivity.class).setAction(PrivacyActivity.SHOW_CONSENT_WHEN_LOAD));
        click(R.id.btnAccept);
        assertTrue(top(MainActivity.class));
        host.launch(PrivacyActivity.class);
        click(R.id.btnAccept);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(host.top() instanceof PrivacyActivity);
        // In the ConsentForm stub the positive button, when offered, is the personalised-ads
        // choice: it stores PERSONALIZED and then calls the listener's onConsentFormClosed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(top(GuideActivity.class));
    }

    // Drawer: share/feedback/rate/FAQ/app box/settings, the log switch honoured by long press and by the contact card.
    @Test
    public void drawerItemsDoWhatTheySay() {
        MainActivity m = main();
        // No share target is registered yet, so sharing only toasts the failure.
        nav(m, R.id.nav_share);
        assertEquals("Operation failed.", ShadowToast.getTextOfLatestToast());
        handle("text/plain");
        handle("message/rfc822");
        nav(m, R.id.nav_share);
        // The shared text is the store page of this app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + m.getPackageName(), ext().getStringExtra(Intent.EXTRA_TEXT));
        nav(m, R.id.nav_send_feedback);
        // The feedback intent is wrapped, so the mail intent is read from EXTRA_INTENT.
        Intent mail = ext().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"contact@app-mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        nav(m, R.id.nav_rate);
        // Positive opens the store page and leaves the rate prompt deferred; the second rate run's
        // neutral button yields a chooser.
        button(Dialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=" + m.getPackageName(), ext().getDataString());
        assertTrue(ShareConfig.isRateDeferred());
        nav(m, R.id.nav_rate);
        button(Dialog.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_CHOOSER, ext().getAction());
        nav(m, R.id.nav_faq);
        assertTrue(top(FaqActivity.class));
        back();
        install("org.example.game");
        nav(m, R.id.nav_app_box);
        assertTrue(top(AppsManagerActivity.class));
        RecyclerView list = host.top().findViewById(R.id.recycler_view);
        // Only rows the RecyclerView has laid out are its children, so the game must be among them
        // for the uninstall click to happen and the package URI check to pass.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("org.example.game".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString())) {
                list.getChildAt(i).findViewById(R.id.btn_uninstall).performClick();
            }
        }
        host.pump(0);
        assertEquals("package:org.example.game", ext().getDataString());
        back();
        // While the log switch is off the button reads "Feedback" and a long press on connect
        // opens nothing.
        assertEquals("Feedback", text(R.id.tv_feedback_btn));
        m.findViewById(R.id.connect_button_view).performLongClick();
        host.pump(0);
        assertSame(m, host.top());
        nav(m, R.id.nav_settings);
        // Turning the log switch on changes the button label, makes it open ReportErrorDialog, and
        // makes the long press open LoggerActivity.
        click(R.id.switch_log_window);
        back();
        assertEquals("Report with log", text(R.id.tv_feedback_btn));
        click(R.id.tv_feedback_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportErrorDialog);
        m.findViewById(R.id.connect_button_view).performLongClick();
        assertTrue(top(LoggerActivity.class));
    }

    // Flag menu and back by VPN state; the rate prompt after connecting until deferred.
    @Test
    public void flagMenuBackAndRatePromptFollowTheState() {
        MainActivity m = main();
        // While disconnected this menu item opens the server list.
        shadowOf(m).clickMenuItem(R.id.action_shesuan);
        assertTrue(top(ServerListActivity.class));
        back();
        state(ConnectState.CONNECTING);
        // While CONNECTING the same item stays on main and only toasts the refresh tip.
        shadowOf(m).clickMenuItem(R.id.action_shesuan);
        host.pump(0);
        assertSame(m, host.top());
        assertEquals(m.getString(R.string.refresh_server_tip), toast());
        // Back while CONNECTING sends the service a STOP action instead of closing the screen.
        m.onBackPressed();
        assertEquals("com.valtavo.allconnect.action.STOP", shadowOf(host.app).peekNextStartedService().getAction());
        host.pump(0);
        state(ConnectState.DISCONNECTING);
        // During DISCONNECTING back starts no service.
        m.onBackPressed();
        assertNull(shadowOf(host.app).peekNextStartedService());
        state(ConnectState.DISABLED);
        DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        m.onBackPressed();
        // DrawerLayout settles its close animation from computeScroll, so each poll calls it to
        // let the close finish; the activity must still be running afterwards.
        assertTrue(host.waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        }, 5000));
        assertFalse(m.isFinishing());
        // Reaching CONNECTED shows the rate prompt; after its negative button, a second connect
        // shows no prompt.
        state(ConnectState.CONNECTING, ConnectState.CONNECTED);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        button(Dialog.BUTTON_NEGATIVE);
        state(ConnectState.CONNECTING, ConnectState.CONNECTED);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        state(ConnectState.DISABLED);
        // With the VPN disabled and the drawer closed, back finishes main.
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    // P2P action drops a live VPN and shows the uninstall dialog; the finish-all event closes every screen.
    @Test
    public void p2pActionDropsVpnAndFinishAllClosesEveryScreen() {
        main();
        connect();
        install("com.utorrent.client");
        // The action name is built from the app's package; with a P2P client installed and the VPN
        // up, it must end in DISABLED and the uninstall dialog.
        host.launch(MainActivity.class, new Intent(host.app, MainActivity.class).setAction(host.app.getPackageName() + ".P2P_DISCONNECT_VPN"));
        assertTrue(host.waitFor(() -> AllStateService.getState() == ConnectState.DISABLED, 10000));
        assertTrue(ShadowDialog.getLatestDialog() instanceof P2PUninstallDialog && ShadowDialog.getLatestDialog().isShowing());
        // Posting on the default EventBus must leave no activity on top within 5000 ms.
        EventBus.getDefault().post(new FinishAllActivityEvent());
        assertTrue(host.waitFor(() -> host.top() == null, 5000));
    }

    // Locale country before the IP service answers, its answer on the IP info screen, the server line when connected.
    @Test
    public void whatsIpShowsLocationsAndIpInfo() {
        // With the web server stopped the IP lookup cannot answer, so the title falls back to the
        // locale country.
        WebServer.stop();
        main();
        String before = text(R.id.tv_location_title);
        // Restarted before asserting, so the server is up again even if the assertion fails.
        WebServer.start();
        assertEquals("Your location: United States", before);
        click(R.id.tv_ip_info_btn);
        assertTrue(top(IpInfoActivity.class));
        // Waits for the lookup to fill the IP info screen, then checks country and city from the
        // same answer.
        assertTrue(host.waitFor(() -> text(R.id.tv_ip_value).equals("127.0.0.1"), 10000));
        assertEquals("Germany", text(R.id.tv_country_value));
        assertEquals("Berlin", text(R.id.tv_city_value));
        back();
        connect();
        click(R.id.layout_ip_info);
        assertTrue(top(IpInfoActivity.class));
        back();
        back();
        // After connecting, the title gives the looked-up location and the server location on two
        // lines, and stays so once CONNECTED is applied again.
        assertEquals("Your location: Germany\nServer location: United States", text(R.id.tv_location_title));
        state(ConnectState.CONNECTED);
        assertEquals("Your location: Germany\nServer location: United States", text(R.id.tv_location_title));
    }
}
