package com.valtavo.allconnect;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valtavo.allconnect.bean.IPBean;
import com.valtavo.allconnect.bean.InitResponse;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.event.IpInfoUpdateEvent;
import com.valtavo.allconnect.service.AllStateService.ConnectState;
import com.valtavo.base.guide.GuideActivity;
import com.valtavo.base.share.ShareConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's configuration and connection state: the loaded server config, the chosen server and
 * mode, and the flags of the load, ping and connect jobs. What must outlive the process is kept in
 * SPUtils.
 */
public class AppConfigStore {

    /**
     * Keys of the values kept in SPUtils. Renaming one loses what earlier launches stored under
     * it.
     */
    private static final String KEY_CONNECT_MODE = "key_connect_mode";
    private static final String KEY_SELECT_TYPE = "key_select_type";
    private static final String KEY_IP_INFO = "key_ip_info";
    private static final String KEY_SPLASH_SHOWN = "key_splash_shown";

    /**
     * Created on first use. getInstance is synchronized so two threads cannot each create one.
     */
    private static AppConfigStore instance;

    /**
     * These flags are volatile so a write from a load, ping or connect job is seen by other
     * threads without a lock.
     */
    private volatile boolean configLoading;
    private volatile boolean pinging;
    private volatile boolean connectingVPN;
    private boolean reconnectPending;
    private boolean serverSwitchPending;
    private long connectStartTime;
    /**
     * Stays DISABLED until setConnectState is called.
     */
    private ConnectState connectState = ConnectState.DISABLED;

    /**
     * The setters swap a null list for an empty one, so callers may test isEmpty without a null
     * check.
     */
    private List<ServerBean> servers = new ArrayList<>();
    private List<ServerBean> vipServers = new ArrayList<>();
    private List<Integer> tcpPorts = new ArrayList<>();
    private List<Integer> udpPorts = new ArrayList<>();
    private String tester;
    private String method;
    private int proxyPort;
    private boolean proxyAllow;
    private Map<String, String> defaultServers;
    private Map<String, List<String>> autoModeMap;

    private ServerBean currentServer;
    private ServerBean autoSelectedServer;
    private ServerBean autoSelectedVipServer;
    private String serverSelectMode;

    public static synchronized AppConfigStore getInstance() {
        if (instance == null) {
            instance = new AppConfigStore();
        }
        return instance;
    }

    /**
     * Takes the built-in config (the asset "server", plain JSON) so servers, ports and modes exist
     * before the first load.
     */
    public void init(boolean debug, String builtInConfig) {
        // With no built-in config, the lists stay empty and the maps stay null.
        if (TextUtils.isEmpty(builtInConfig)) {
            return;
        }
        InitResponse config = JSON.parseObject(builtInConfig, InitResponse.class);
        setServers(config.getServers());
        setVipServers(config.getVipServerList());
        setTcpPorts(config.getTcpPorts());
        setUdpPorts(config.getUdpPorts());
        setTester(config.getTester());
        setMethod(config.getMethod());
        setProxyPort(config.getProxyPort());
        setProxyAllow(config.getProxyAllow());
        setDefaultServers(config.getDefaultServers());
        setAutoModeMap(config.getAutoModeMap());
    }

    /** Called by the main screen: asks where the device is. */
    public void init(Context context) {
        loadIpInfo();
    }

    /** Requests the IP-info service; the answer is stored and announced with an IpInfoUpdateEvent. */
    public void loadIpInfo() {
        // Tagged with this store so OkGo can cancel the request by tag. Only success is handled,
        // so after a failure the last stored info stays.
        OkGo.<String>get(Utils.getApp().getString(R.string.ip_info_url)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The info is stored before the event is posted, so subscribers that call
                    // getIpInfo see the new answer. A body that fails to parse stores nothing and
                    // posts no event.
                    setIpInfo(JSON.parseObject(response.body(), IPBean.class));
                    EventBus.getDefault().post(new IpInfoUpdateEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Called at every launch: a reconnect or server switch that an earlier launch left pending is dropped. */
    public void prepare() {
        reconnectPending = false;
        serverSwitchPending = false;
    }

    /** The user has been through the privacy screen and the guide. */
    public boolean isOnboarded() {
        // The user is onboarded once the guide can no longer be shown.
        return !GuideActivity.canShowGuide();
    }

    public void markSplashShown() {
        // This stores the time in milliseconds, not just a flag.
        SPUtils.getInstance().put(KEY_SPLASH_SHOWN, System.currentTimeMillis());
    }

    public String getConfigUrl() {
        return Utils.getApp().getString(R.string.api_init_url);
    }

    public String getBackupConfigUrl() {
        return Utils.getApp().getString(R.string.github_init_url);
    }

    // ---- load and ping state ----

    public void setConfigLoading(boolean configLoading) {
        this.configLoading = configLoading;
    }

    public boolean isPinging() {
        return pinging;
    }

    public void setPinging(boolean pinging) {
        this.pinging = pinging;
    }

    /** True while the config loads or its servers are pinged. */
    public boolean isLoadingServers() {
        // Either job alone keeps the server list busy.
        return configLoading || pinging;
    }

    /** The server data cannot be used yet: it is loading, or there is none. */
    public boolean needLoadServerData() {
        return isLoadingServers() || servers.isEmpty();
    }

    // ---- config ----

    public List<ServerBean> getServerList() {
        return servers;
    }

    public void setServers(List<ServerBean> servers) {
        // The server lists are copied, so later changes to the caller's list do not show here.
        this.servers = servers == null ? new ArrayList<>() : new ArrayList<>(servers);
    }

    public void setVipServers(List<ServerBean> vipServers) {
        this.vipServers = vipServers == null ? new ArrayList<>() : new ArrayList<>(vipServers);
    }

    public List<Integer> getTcpPorts() {
        return tcpPorts;
    }

    public void setTcpPorts(List<Integer> tcpPorts) {
        // The port lists are kept as given, not copied.
        this.tcpPorts = tcpPorts == null ? new ArrayList<>() : tcpPorts;
    }

    public List<Integer> getUdpPorts() {
        return udpPorts;
    }

    public void setUdpPorts(List<Integer> udpPorts) {
        this.udpPorts = udpPorts == null ? new ArrayList<>() : udpPorts;
    }

    public String getTester() {
        return tester;
    }

    public void setTester(String tester) {
        this.tester = tester;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public boolean isProxyAllow() {
        return proxyAllow;
    }

    public void setProxyAllow(boolean proxyAllow) {
        this.proxyAllow = proxyAllow;
    }

    public void setDefaultServers(Map<String, String> defaultServers) {
        this.defaultServers = defaultServers;
    }

    public void setAutoModeMap(Map<String, List<String>> autoModeMap) {
        this.autoModeMap = autoModeMap;
    }

    /** The modes offered in a country; countries without their own list get the "default" one. */
    public List<String> getModeList(String country) {
        // Null until a config with a mode map has been set.
        if (autoModeMap == null) {
            return null;
        }
        List<String> modes = autoModeMap.get(country);
        // Example: with {"US": ["AUTO"], "default": ["AUTO", "PROXY"]}, "US" gets ["AUTO"] and
        // "DE" gets the default list. The result is null when neither key is present.
        return modes != null ? modes : autoModeMap.get("default");
    }

    /** The config lists the user's country with no mode at all: no connection is offered there. */
    public boolean shouldAvoidConnect() {
        // This has no "default" fallback. Only an explicit empty list for the country blocks
        // connecting; a country missing from the map returns false.
        List<String> modes = autoModeMap == null ? null : autoModeMap.get(getUserCurrentCountry());
        return modes != null && modes.isEmpty();
    }

    /** The user's country has a default server in the config. */
    public boolean isCountryDefaultServerEnabled() {
        // Keys must use the same country-code form that getUserCurrentCountry returns.
        return defaultServers != null && defaultServers.containsKey(getUserCurrentCountry());
    }

    public boolean isCountryDefaultVipServerEnabled() {
        return isCountryDefaultServerEnabled() && !vipServers.isEmpty();
    }

    // ---- server choice ----

    /**
     * The server the user chose, else the fastest one of the last ping, else the default server of
     * the user's country, else the first one.
     */
    public ServerBean getCurrentServer() {
        // The ping result is used only while the user has chosen nothing.
        if (currentServer != null) {
            return currentServer;
        }
        if (autoSelectedServer != null) {
            return autoSelectedServer;
        }
        // If the default host matches no server, the choice falls through to the first server.
        // With an empty list the result is null.
        if (isCountryDefaultServerEnabled()) {
            String host = defaultServers.get(getUserCurrentCountry());
            for (ServerBean server : servers) {
                if (TextUtils.equals(host, server.getHost())) {
                    return server;
                }
            }
        }
        return servers.isEmpty() ? null : servers.get(0);
    }

    public void setCurrentServer(ServerBean currentServer) {
        this.currentServer = currentServer;
    }

    public void setAutoSelectedServer(ServerBean server) {
        this.autoSelectedServer = server;
    }

    public void setAutoSelectedVipServer(ServerBean server) {
        this.autoSelectedVipServer = server;
    }

    /**
     * "auto_select_server" hands the choice back to the ping result, unless the user picked a
     * country or a server.
     */
    public void setServerSelectMode(String mode) {
        this.serverSelectMode = mode;
        // An empty select type means the user picked neither a country nor a server. A stored type
        // keeps the user's choice.
        if ("auto_select_server".equals(mode) && TextUtils.isEmpty(SPUtils.getInstance().getString(KEY_SELECT_TYPE))) {
            currentServer = null;
        }
    }

    public void setSelectType(String selectType) {
        SPUtils.getInstance().put(KEY_SELECT_TYPE, selectType);
    }

    /** The servers of the given server's country, to ping before connecting. */
    public List<ServerBean> getServersToPing(ServerBean serverBean) {
        List<ServerBean> list = new ArrayList<>();
        for (ServerBean server : servers) {
            // TextUtils.equals is null-safe, so a null country matches servers whose country is
            // also null.
            if (TextUtils.equals(server.getCountry(), serverBean.getCountry())) {
                list.add(server);
            }
        }
        // The result is never empty. When no server shares the country, the given server is pinged
        // alone.
        return list.isEmpty() ? Collections.singletonList(serverBean) : list;
    }

    /** While connected a ping would go through the tunnel, so the stored ping times are used. */
    public boolean shouldSkipPing() {
        // Only CONNECTED skips the ping; while CONNECTING the servers are still pinged.
        return connectState == ConnectState.CONNECTED;
    }

    // ---- mode ----

    public String getConnectMode() {
        // "AUTO" until a mode has been stored.
        return SPUtils.getInstance().getString(KEY_CONNECT_MODE, "AUTO");
    }

    public void setConnectMode(String mode) {
        SPUtils.getInstance().put(KEY_CONNECT_MODE, mode);
    }

    // ---- connection ----

    public ConnectState getConnectState() {
        return connectState;
    }

    public void setConnectState(ConnectState connectState) {
        this.connectState = connectState;
    }

    public boolean isConnectingVPN() {
        return connectingVPN;
    }

    public void setConnectingVPN(boolean connectingVPN) {
        this.connectingVPN = connectingVPN;
    }

    public void setReconnectPending(boolean reconnectPending) {
        this.reconnectPending = reconnectPending;
    }

    public void setServerSwitchPending(boolean serverSwitchPending) {
        this.serverSwitchPending = serverSwitchPending;
    }

    public long getConnectStartTime() {
        return connectStartTime;
    }

    public void setConnectStartTime(long connectStartTime) {
        this.connectStartTime = connectStartTime;
    }

    // ---- user ----

    public IPBean getIpInfo() {
        String json = SPUtils.getInstance().getString(KEY_IP_INFO);
        // The stored JSON is parsed again on every call. Nothing stored gives null.
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, IPBean.class);
    }

    public void setIpInfo(IPBean ipInfo) {
        SPUtils.getInstance().put(KEY_IP_INFO, JSON.toJSONString(ipInfo));
    }

    /** The country of the device's IP, else the locale's. */
    public String getUserCurrentCountry() {
        IPBean ipInfo = getIpInfo();
        // Locale.getCountry returns "" for a locale without a country, so the result can be empty.
        return ipInfo != null && !TextUtils.isEmpty(ipInfo.getCountry()) ? ipInfo.getCountry() : Locale.getDefault().getCountry();
    }

    public boolean isAdsClosed() {
        // Reads the "is_vip" flag, which is false while unset.
        return SPUtils.getInstance().getBoolean("is_vip");
    }

    public boolean isRateItemHidden() {
        return ShareConfig.isRateDisabled();
    }

    /** The log window setting also makes the contact card offer the connection log. */
    public boolean isReportLogEnabled() {
        // This shares its key with the log window setting.
        return SPUtils.getInstance().getBoolean("key_enable_show_log_window");
    }
}
