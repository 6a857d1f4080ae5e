/*
 * Shows the server list grouped by country and returns the user's choice to the caller.
 * refreshData rebuilds countryList from AppConfigStore, and ServerListAdapter renders it. Row taps
 * come back through the ServerCallback methods, which may ping servers or show a slow-ping dialog
 * before the onFinal methods store the server and finish with RESULT_OK. A refresh starts from the
 * swipe gesture or the menu. While the VPN is connected, the user must first confirm a disconnect,
 * and the refresh begins when onStatusChanged sees DISABLED. The refresh ends when a
 * PingFinishedEvent rebuilds the data.
 */
package mirotec.free.vpn.unblock.proxy.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.base.BaseStateActivity;
import com.valtavo.allconnect.bean.CountryBean;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.dialog.SelectServerPingTimeoutDialog;
import com.valtavo.allconnect.event.PingFinishedEvent;
import com.valtavo.allconnect.ping.ServerPinger;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.LoadDataService;
import com.valtavo.base.AnalyticsTracker;
import com.valtavo.allconnect.utils.ServerUtils;
import com.valtavo.base.dialog.CommonBaseSafeDialog;
import com.valtavo.base.dialog.SingleRoundDialog;

import de.blinkt.openvpn.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerListActivity extends BaseStateActivity implements SwipeRefreshLayout.OnRefreshListener, ServerListAdapter.ServerCallback {
    /**
     * Preference key; when it is true, the select-server tip banner is hidden at startup.
     */
    public static final String IS_SHOW_SELECT_SERVER_TIP = "is_show_select_server_tip";
    public static final String ACTION_REFRESH_SERVER_LIST = "action_refresh_server_list";

    /**
     * The same list instance is passed to the adapter, so refreshData's clear and add calls reach
     * the screen after notifyDataSetChanged. Only CountryBean entries are put at the top level
     * here.
     */
    List<MultiItemEntity> countryList = new ArrayList<>();
    ServerListAdapter serverListAdapter;
    /**
     * The pending choice, stored before a slow-ping dialog is shown.
     */
    ServerBean currentSelectedServer;
    /**
     * Set by DisconnectDialogListener after a confirmed disconnect; cleared in onStatusChanged
     * before the refresh it triggers.
     */
    boolean onDisconnectRefresh;

    /**
     * Reset to 0 at the start of every refresh.
     */
    int refreshTimeCount;
    SwipeRefreshLayout swipeRefreshLayout;
    @SuppressLint("HandlerLeak")
    Handler handler = new RefreshPollHandler(this);

    View msgViewLayout;
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    /**
     * When false, updateDebugInfo leaves the toolbar unchanged.
     */
    boolean showDebugInfo;

    public ServerListActivity() {
        super(R.layout.activity_server_list);
    }

    /**
     * Linear search by country name. It returns null for an empty name or no match. The cast
     * relies on countryList holding only CountryBean objects, as refreshData builds it.
     */
    private CountryBean getCountryBean(String name) {
        if (TextUtils.isEmpty(name)) return null;
        for (int i = 0; i < countryList.size(); i++) {
            CountryBean obj = (CountryBean) countryList.get(i);
            if (name.equals(obj.getCountryName())) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Closes the progress dialog in every case, but acts only on a non-null result while resumed.
     * A server pinging 1000 ms or more opens the timeout dialog; at 999 ms it is selected straight
     * away.
     */
    final void onCountryPingFinished(ServerBean bean) {
        dismissProgressDialog();
        if (bean != null && isResumed) {
            currentSelectedServer = bean;
            if (bean.getPingTime() >= 1000) {
                showCountryPingTimeoutDialog();
            } else {
                onFinalSelectCountryServer(bean);
            }
        }
    }

    /**
     * Records "user_select_country" only when the country code changes. The new server is stored
     * either way. If no current server is stored yet, or bean is null, nothing is saved and the
     * screen stays open.
     */
    final void onFinalSelectCountryServer(ServerBean bean) {
        ServerBean originBean = AppConfigStore.getInstance().getCurrentServer();
        if (originBean != null && bean != null) {
            if (!TextUtils.equals(bean.getCountry(), originBean.getCountry())) {
                AppConfigStore.getInstance().setSelectType("user_select_country");
            }
            AppConfigStore.getInstance().setCurrentServer(bean);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Same flow as the country case, but it compares hosts and records "user_select_server".
     */
    final void onFinalSelectServer(ServerBean bean) {
        ServerBean originBean = AppConfigStore.getInstance().getCurrentServer();
        if (originBean != null && bean != null) {
            if (!TextUtils.equals(bean.getHost(), originBean.getHost())) {
                AppConfigStore.getInstance().setSelectType("user_select_server");
            }
            AppConfigStore.getInstance().setCurrentServer(bean);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Each header is inflated into its own FrameLayout and added in order: legend first, then the
     * all-servers header.
     */
    private void addHeaderView() {
        FrameLayout frameLayout = new FrameLayout(this);
        View headerView1 = View.inflate(this, R.layout.header_server_list_legend, frameLayout);
        serverListAdapter.addHeaderView(headerView1);

        FrameLayout frameLayout2 = new FrameLayout(this);
        View headerView2 = View.inflate(this, R.layout.header_server_list_all, frameLayout2);
        serverListAdapter.addHeaderView(headerView2);
    }

    /**
     * Used by the menu action: a refresh already running only shows a toast. A connected VPN needs
     * the disconnect dialog first.
     */
    private void checkIfRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShort(R.string.server_pinging);
            return;
        }
        if (isVpnConnected()) {
            showAlertDialog();
        } else {
            refreshServerList();
        }
    }

    private void checkIfShowTips() {
        // getBoolean defaults to false, so the tip shows until the flag has been stored as true.
        boolean isShowSelectServerTips = SPUtils.getInstance().getBoolean(IS_SHOW_SELECT_SERVER_TIP);
        if (isShowSelectServerTips) {
            msgViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null server list returns before clear, so the old rows stay. The first server seen for a
     * country name supplies that country's code, ping and load. For example, US servers A at 80 ms
     * and B at 40 ms become one US row showing 80 ms with sub-items A and B.
     */
    private void refreshData() {
        List<ServerBean> serverBeans = AppConfigStore.getInstance().getServerList();
        if (serverBeans == null) return;
        countryList.clear();
        CountryBean countryBean;
        // group the servers by country name
        for (ServerBean bean : serverBeans) {
            countryBean = getCountryBean(bean.getCountryName());
            if (countryBean != null) {
                countryBean.addSubItem(bean);
            } else {
                countryBean = new CountryBean();
                countryBean.setCountry(bean.getCountry());
                countryBean.setCountryName(bean.getCountryName());
                countryBean.setPingTime(bean.getPingTime());
                countryBean.setLoad(bean.getLoad());
                countryBean.addSubItem(bean);
                countryList.add(countryBean);
            }
        }
        // Guards calls made before initViews has created the adapter.
        if (serverListAdapter != null) {
            serverListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns the spinner on, resets the counter, posts MSG_CHECK_TIMEOUT with no delay, then starts
     * the reload with the application context.
     */
    private void refreshServerList() {
        swipeRefreshLayout.setRefreshing(true);
        refreshTimeCount = 0;
        handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 0);
        LoadDataService.startRefresh(Utils.getApp());
    }

    private void showAlertDialog() {
        // Stops the spinner that the swipe gesture may already have started, because no refresh
        // happens until the disconnect is confirmed.
        swipeRefreshLayout.setRefreshing(false);
        SingleRoundDialog.showDialog(this,
                R.string.disconnect_to_refresh_msg).setDialogButtonListener(new DisconnectDialogListener(this));
    }

    private void showCountryPingTimeoutDialog() {
        CommonBaseSafeDialog dialog = new SelectServerPingTimeoutDialog(this, "type_country");
        dialog.setDialogButtonListener(new CountrySelectDialogCallback(this));
        // The dialog is shown only while resumed, so a selection finishing in the background shows
        // nothing.
        if (isResumed) dialog.show();
    }

    final void showPingDialog() {
        showProgressDialog(R.string.server_pinging_msg);
    }

    private void showServerPingTimeoutDialog() {
        CommonBaseSafeDialog dialog = new SelectServerPingTimeoutDialog(this, "type_server");
        dialog.setDialogButtonListener(new ServerSelectDialogCallback(this));
        if (isResumed) dialog.show();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ServerListActivity.class);
        // A non-Activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is added before
        // starting the activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Reads stored load statistics into the toolbar. The title is the load source. The subtitle is
     * the load time plus the cost strings, for example "14:02:07 l:350 p:1200".
     */
    @SuppressLint("SimpleDateFormat")
    final void updateDebugInfo() {
        if (showDebugInfo) {
            String loadSource = SPUtils.getInstance().getString("load_source");
            long loadTime = SPUtils.getInstance().getLong("load_time");
            String loadCostTime = SPUtils.getInstance().getString("load_cost_time");
            String pingCostTime = SPUtils.getInstance().getString("ping_cost_time");

            toolbar.setTitle(loadSource);
            toolbar.setSubtitle(TimeUtils.millis2String(loadTime, new SimpleDateFormat("HH:mm:ss")) + " l:" + loadCostTime + " p:" + pingCostTime);
        }
    }

    /**
     * The adapter exists before refreshData runs, and headers are added after the first data load.
     * EventBus registration here pairs with the unregister in onDestroy.
     */
    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        toolbar.setOnLongClickListener(new DebugInfoLongClickListener(this));

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Shows the spinner from the start if the store is already loading servers.
        swipeRefreshLayout.setRefreshing(AppConfigStore.getInstance().isLoadingServers());

        msgViewLayout = findViewById(R.id.messageViewLayout);
        findViewById(R.id.ivDismiss).setOnClickListener(new SelectTipDismissListener(this));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        serverListAdapter = new ServerListAdapter(countryList);
        serverListAdapter.setServerCallback(this);
        recyclerView.setAdapter(serverListAdapter);

        EventBus.getDefault().register(this);

        serverListAdapter.setOnItemClickListener(new ServerExpandClickListener(this));
        serverListAdapter.setOnItemChildClickListener(new ServerChildClickListener(this));

        refreshData();
        addHeaderView();
        checkIfShowTips();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_server_list, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. It rebuilds the country groups, stops any spinner and updates
     * the debug text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        Logger.d("ping finished... currentServer = " + AppConfigStore.getInstance().getCurrentServer());
        refreshData();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        updateDebugInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            checkIfRefresh();
        }
        // Returns true for every item, including ones other than refresh.
        return true;
    }

    /**
     * No already-refreshing check here, because the swipe layout itself has started the spinner
     * that calls this.
     */
    @Override
    public void onRefresh() {
        if (isVpnConnected()) {
            showAlertDialog();
        } else {
            refreshServerList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("Country");
    }

    /**
     * During a refresh it shows a toast and redraws, which resets the checkbox the user just
     * tapped. Otherwise it either takes the best server directly when pinging is skipped, or pings
     * every server of the country, and PingDialogCallback receives the result.
     */
    @Override
    public void onSelectCountry(CountryBean countryBean) {
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShort(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
        } else {
            if (AppConfigStore.getInstance().shouldSkipPing()) {
                ServerBean bean = ServerUtils.getBestServer(countryBean);
                onFinalSelectCountryServer(bean);
            } else {
                ServerPinger serverPinger = new ServerPinger(countryBean.getSubItems());
                serverPinger.setPingCallback(new PingDialogCallback(this));
                serverPinger.start();
            }
        }
    }

    /**
     * Uses the same 1000 ms threshold as the country path, with the ping time already on the bean;
     * no new ping is run.
     */
    @Override
    public void onSelectServer(ServerBean serverBean) {
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShort(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
        } else {
            currentSelectedServer = serverBean;
            if (serverBean.getPingTime() >= 1000) {
                showServerPingTimeoutDialog();
            } else {
                onFinalSelectServer(serverBean);
            }
        }
    }

    /**
     * Acts once per confirmed disconnect: the flag is cleared before checkIfRefresh, so later
     * status changes do not refresh again.
     */
    @Override
    protected void onStatusChanged() {
        if (onDisconnectRefresh && connectionStatus == AllStateService.ConnectState.DISABLED) {
            onDisconnectRefresh = false;
            checkIfRefresh();
        }
    }

    @Override
    protected void onVpnStateServiceConnected() {
        isVpnConnected();
    }

    /**
     * Message code posted by refreshServerList to the refresh handler.
     */
    public static final int MSG_CHECK_TIMEOUT = 0;
    public static final int REFRESH_TIMEOUT = 16;
}
