/*
 * Home screen of the VPN app: it hosts ConnectFragment, a navigation drawer and a toolbar menu
 * whose server item shows the current server's flag. Connection state comes from BaseStateActivity
 * through onStatusChanged, which redraws the menu and offers rate tips when a connection
 * completes. EventBus events, registered in onCreate and dropped in onDestroy, also trigger menu
 * redraws and event reporting. An intent carrying the P2P disconnect action, whether at creation
 * or through onNewIntent, drops the VPN and shows P2PUninstallDialog, which onResume keeps
 * refreshed. Back presses and destruction both cancel a connection that is still being made.
 */
package mirotec.free.vpn.unblock.proxy.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.ads.R;
import com.valtavo.ads.AdsManager;
import com.valtavo.base.AnalyticsTracker;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.base.BaseStateActivity;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.event.PingFinishedEvent;
import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.base.BaseApplication;
import com.valtavo.base.appmanager.AppsManagerActivity;
import com.valtavo.base.util.ActionNames;
import com.valtavo.base.util.FlagHelper;
import com.valtavo.base.event.ReportEvent;
import com.valtavo.base.faq.FaqActivity;
import com.valtavo.base.gdpr.PrivacyActivity;
import com.valtavo.base.p2p.P2PUninstallDialog;
import com.valtavo.base.settings.SettingsActivity;
import com.valtavo.base.share.ShareHelper;

import mirotec.free.vpn.unblock.proxy.config.ServerListActivity;
import mirotec.free.vpn.unblock.proxy.event.TicketsHasUpdateEvent;
import mirotec.free.vpn.unblock.proxy.logger.FbReportLogger;
import mirotec.free.vpn.unblock.proxy.main.fragment.ConnectFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseStateActivity implements NavigationView.OnNavigationItemSelectedListener
{

    /**
     * Set when a P2P disconnect intent arrives, and kept so that onResume can refresh the dialog's
     * data while it is still on screen.
     */
    private P2PUninstallDialog p2PUninstallDialog;
    /**
     * Main-thread handler; onDestroy removes every pending post on it, so nothing queued here runs
     * after the activity is gone.
     */
    private Handler handler = new Handler();

    public MainActivity()
    {
        super(R.layout.activity_main);
    }

    public static void startActivity(Context context)
    {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void initViews()
    {
        // The toolbar becomes the action bar, and the menu built in onCreateOptionsMenu is drawn
        // on it.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, de.blinkt.openvpn.R.string.navigation_drawer_open, de.blinkt.openvpn.R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Brings the toggle's hamburger icon in line with the drawer's current open or closed
        // state; without this call, the icon can disagree with the drawer after creation.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The rate entry is taken out of the drawer when the app config asks for it to be hidden,
        // so the nav_rate case below can then never fire.
        if (AppConfigStore.getInstance().isRateItemHidden())
        {
            navigationView.getMenu().removeItem(R.id.nav_rate);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.d("requestCode = " + requestCode + " resultCode = " + resultCode);
        // Results, including the server-list result sent with request code 2017, are handed to
        // ConnectFragment. This is done only while the fragment is attached, because a detached
        // fragment has no host in which to handle them.
        ConnectFragment connectFragment = (ConnectFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_connect);
        if (connectFragment != null && connectFragment.isAdded())
        {
            connectFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Order matters: an open drawer is closed first. A connection attempt in progress is
        // cancelled instead of leaving. During a disconnect the press is swallowed. Only otherwise
        // does the default back behaviour run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if (isVpnConnecting())
        {
            disconnectVPNConnection();
        }
        else if (isVpnDisconnecting())
        {
            // Back is consumed here and only logged, so the activity stays open until the
            // disconnect has settled.
            Logger.d("isVpnDisconnecting = " + isVpnDisconnecting());
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The registration pairs with the unregister in onDestroy; all three subscribers below run
        // on the main thread.
        EventBus.getDefault().register(this);
        Logger.d("onCreate");

        // The launch intent is checked here, and later intents are checked in onNewIntent, because
        // the activity may be reused rather than recreated.
        checkP2PDisconnectAction(getIntent());

        //广告
        AdsManager.getInstance().loadAds();

        AppConfigStore.getInstance().init(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem menuItem = menu.findItem(R.id.action_app_wall);
        ImageView imageView = new ImageView(this);
        imageView.setId(R.id.image_light);
        imageView.setBackgroundResource(de.blinkt.openvpn.R.drawable.light_house);
        // The light_house background is an animation list, started each time this method builds
        // the menu. Because it is an action view, taps reach MainActivityAdClickListener instead
        // of onOptionsItemSelected.
        AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
        anim.start();
        imageView.setOnClickListener(new MainActivityAdClickListener(this));
        menuItem.setActionView(imageView);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Logger.i("onDestroy...");

        // Passing null clears every callback and message on the handler at once.
        handler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);
        // A connection still being made when the screen is destroyed is stopped through the
        // service, using the application context because the activity is no longer usable.
        if (AppConfigStore.getInstance().isConnectingVPN())
        {
            Logger.d("正在连接VPN，停止连接...");
            AllConnectService.stopVpn(Utils.getApp());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event)
    {
        // Rebuilding the menu reruns onPrepareOptionsMenu, so the server flag reflects the
        // finished ping.
        invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReportEvent event)
    {
        // Passes the event name on to FbReportLogger, on the main thread.
        FbReportLogger.reportEvent(event.getEventName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TicketsHasUpdateEvent event)
    {
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Ids that are not listed do nothing, but they still close the drawer below.
        switch (item.getItemId())
        {
            case R.id.nav_rate:
            {
                showRateTipsDialog(true);
                break;
            }
            case R.id.nav_app_box:
            {
                AppsManagerActivity.startActivity(this);
                break;
            }
            case R.id.nav_settings:
            {
                SettingsActivity.startActivity(this);
                break;
            }
            case R.id.nav_share:
            {
                ShareHelper.shareApp(this);
                break;
            }
            case R.id.nav_send_feedback:
            {
                ShareHelper.sendFeedbackEmail(this);
                break;
            }
            case R.id.nav_faq:
            {
                FaqActivity.startActivity(this);
                break;
            }
        }

        // The drawer closes after any selection, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Logger.d("MainActivity onNewIntent action = " + intent.getAction());
        // The same P2P check as in onCreate, but for an intent that reaches an activity that
        // already exists.
        checkP2PDisconnectAction(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The server list opens only when no progress dialog is showing and the VPN is CONNECTED
        // or DISABLED; in other states a refresh tip is shown instead. While a progress dialog
        // shows, the tap falls through to super.
        if (id == R.id.action_shesuan && !isProgressDialogShowing())
        {
            if (connectionStatus == AllStateService.ConnectState.CONNECTED || connectionStatus == AllStateService.ConnectState.DISABLED)
            {
                // The result comes back with request code 2017 through onActivityResult, which
                // forwards it to ConnectFragment.
                startActivityForResult(new Intent(this, ServerListActivity.class), 2017);
            }
            else
            {
                showError(de.blinkt.openvpn.R.string.refresh_server_tip);
            }
            return true;
        }
        else if (id == R.id.action_app_wall)
        {
            Logger.i("onOptionsItemSelected = action_app_wall");
            // Same effect as tapping the animated action view, for the cases where the click
            // arrives as a menu selection.
            AdsManager.getInstance().showAppWall();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the current server's flag, falling back to the "DEFAULT" flag when none is found; any
     * failure is caught and the icon is left as is.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        try
        {
            ServerBean server = AppConfigStore.getInstance().getCurrentServer();

            Bitmap bitmapResult = null;

            if (isVpnConnected())
            {
                if (server != null)
                {
                    String country = server.getCountry();
                    bitmapResult = FlagHelper.getFlag(country);
                }
            }
            else if (server != null)
            {
                String country = server.getCountry();
                bitmapResult = FlagHelper.getFlag(country);
            }

            if (bitmapResult == null)
            {
                bitmapResult = FlagHelper.getFlag("DEFAULT");
            }

            // The chosen flag bitmap becomes the icon of the action_shesuan server item.
            menu.findItem(R.id.action_shesuan).setIcon(new BitmapDrawable(getResources(), bitmapResult));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns false for a null intent or any other action. On a match with the built
     * P2P_DISCONNECT_VPN action, it disconnects the VPN, shows the uninstall dialog and returns
     * true.
     */
    private boolean checkP2PDisconnectAction(Intent intent)
    {
        if (intent == null)
        {
            return false;
        }

        String action = intent.getAction();
        if (TextUtils.equals(action, ActionNames.buildAction(".P2P_DISCONNECT_VPN")))
        {
            disconnectVPNConnection();
            p2PUninstallDialog = P2PUninstallDialog.show(this);
            return true;
        }

        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AnalyticsTracker.trackScreen("Home");

        // With no network, the method stops after the toast, so the dialog refresh, the menu
        // redraw and the consent check all wait for a later resume.
        if (!NetworkUtils.isConnected())
        {
            ToastUtils.showLong(de.blinkt.openvpn.R.string.no_available_network);
            return;
        }

        if (p2PUninstallDialog != null && p2PUninstallDialog.isShowing())
        {
            p2PUninstallDialog.refreshData();
        }

        // Redraws the menu so the server flag matches any state change made while the activity was
        // paused.
        invalidateOptionsMenu();

        Logger.d("onResume = " + isResumed);

        // The consent screen is shown on every resume until AppConfigStore reports the user as
        // onboarded, but only when consent collection is needed at all.
        if (needCollectConsent() && !AppConfigStore.getInstance().isOnboarded())
        {
            PrivacyActivity.startActivity(this, PrivacyActivity.SHOW_CONSENT_WHEN_LOAD);
        }
    }

    @Override
    protected void onStart()
    {
        // When the app is not reported as being in the foreground, for instance on return from the
        // background, ads are reloaded; this check runs before super.onStart.
        if (!BaseApplication.isAppForeground())
        {
            AdsManager.getInstance().loadAds();
        }
        super.onStart();
    }

    @Override
    protected void onVpnStateServiceConnected()
    {
    }

    /**
     * State seen at the previous onStatusChanged call; it starts as null, so the first call can
     * never match either transition.
     */
    private AllStateService.ConnectState lastConnectStatus;

    @Override
    protected void onStatusChanged()
    {
        invalidateOptionsMenu();
        // A change from CONNECTING to CONNECTED means a connection has just completed, and only
        // then are rate tips checked.
        if (lastConnectStatus == AllStateService.ConnectState.CONNECTING && connectionStatus == AllStateService.ConnectState.CONNECTED)
        {
            Logger.d("进入VPN连接状态...");
            checkIfShowRateTips(R.id.rate_tips);
        }
        else if (lastConnectStatus == AllStateService.ConnectState.DISCONNECTING && connectionStatus == AllStateService.ConnectState.DISABLED)
        {
            // A change from DISCONNECTING to DISABLED is only logged, along with the stored
            // connect start time.
            Logger.d("退出VPN连接状态... vpnConnectTime = " + AppConfigStore.getInstance().getConnectStartTime());
        }

        // Updated last, so that the next call compares against this call's state.
        lastConnectStatus = connectionStatus;
    }
}
