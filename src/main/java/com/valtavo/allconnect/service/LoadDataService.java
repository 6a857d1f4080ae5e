/*
 * Loads a server configuration, either from an encoded response cached in SPUtils for up to an
 * hour or by requesting a primary and a backup config URL, then pings every server and picks
 * automatic defaults. Intents sent by startRefresh or startRefreshUseCache reach handleIntent. A
 * network load resets loadHandled, so only the first onLoadSuccess call applies and caches a
 * response. onLoadSuccess then calls loadServersFromCache, which fills servers and vipServers and
 * calls startPing to run one PingTask per server. onPingResult counts finished pings, and
 * finishPing, guarded by AppConfigStore's pinging flag, publishes the lists, selects defaults and
 * notifies listeners and EventBus.
 */
package com.valtavo.allconnect.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.valtavo.ads.AdsManager;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.R;
import com.valtavo.allconnect.bean.InitResponse;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.event.PingFinishedEvent;
import com.valtavo.allconnect.net.ServerPinger;
import com.valtavo.base.AnalyticsTracker;
import com.valtavo.base.utils.DateFormatter;
import com.valtavo.base.utils.ResponseDecoder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.orhanobut.logger.Logger;

import okhttp3.Headers;

public class LoadDataService extends Service {

  /**
   * Reused across rounds: loadServersFromCache clears and refills both lists in place, and
   * finishPing hands them to AppConfigStore.
   */
  private List<ServerBean> servers = new ArrayList<>();
  private List<ServerBean> vipServers = new ArrayList<>();
  /**
   * Set by startPing to the number of tasks it submitted, which is servers plus VIP servers;
   * onPingResult compares pingCount against it.
   */
  private int totalPingCount;
  private int pingCount;
  private ExecutorService pingExecutor;
  long loadStartTime;
  long pingStartTime;
  /**
   * Reset to false by loadFromNetwork and set by the first onLoadSuccess call, so later responses
   * in the same round are ignored.
   */
  boolean loadHandled;
  private final IBinder binder = new LocalBinder();
  private List<DataLoadListener> listeners = new ArrayList<>();

  public static void startRefresh(Context context) {
    Intent intent = new Intent(context, LoadDataService.class);
    intent.setAction("mirotec.free.vpn.unblock.proxy.action.refresh_data");
    context.startService(intent);
  }

  /**
   * LoadDataHandler receives the empty messages 0, 1 and 2 that PingTask, loadFromNetwork and
   * startPing send to it.
   */
  @SuppressLint("HandlerLeak")
  protected Handler handler = new LoadDataHandler(this);

  public static void startRefreshUseCache(Context context) {
    Intent intent = new Intent(context, LoadDataService.class);
    intent.setAction("mirotec.free.vpn.unblock.proxy.action.refresh_data_use_cache");
    context.startService(intent);
  }

  private boolean isCacheValid() {
    long cacheTime = SPUtils.getInstance().getLong("pref_encode_response_cache_time_key_4");
    String preResponse = SPUtils.getInstance().getString("pref_encode_server_response_key_4");
    // The span is now minus the saved time in milliseconds. For example, a response saved 30
    // minutes ago gives 1800000, which is below the limit, so the cache is used.
    long cachedTime = TimeUtils.getTimeSpan(System.currentTimeMillis(), cacheTime, TimeConstants.MSEC);
    Logger.d("cacheTime = " + TimeUtils.millis2String(cacheTime) + " cachedTime = " + cachedTime);
    // the cached response is valid for one hour
    if (TextUtils.isEmpty(preResponse) || cachedTime >= 3600000L) {
      Logger.d("服务器数据缓存无效");
      return false;
    }
    Logger.d("服务器数据缓存有效");
    return true;
  }

  private void refresh() {
    loadFromNetwork();
  }

  private void refreshUsingCache() {
    // A stale or empty cache falls back to a full network load; otherwise the stored response is
    // only re-pinged and its timestamp is left unchanged.
    if (!isCacheValid()) {
      loadFromNetwork();
    } else {
      selectBestFromCache();
    }
  }

  private void selectBestFromCache() {
    Logger.d("从缓存数据中选择最佳服务器");
    loadServersFromCache();
  }

  private void loadFromNetwork() {
    notifyLoadStart();
    // Clears the diagnostic keys of the previous load, so the values read later belong only to
    // this round.
    SPUtils.getInstance().remove("load_source");
    SPUtils.getInstance().remove("load_time");
    SPUtils.getInstance().remove("load_cost_time");
    SPUtils.getInstance().remove("ping_cost_time");
    SPUtils.getInstance().remove("load_github_logs");
    SPUtils.getInstance().remove("load_api_logs");
    SPUtils.getInstance().remove("load_firebase_logs");
    AppConfigStore.getInstance().setConfigLoading(true);
    Logger.d("缓存超时，从网络加载配置信息");
    AnalyticsTracker.logEvent("data_load_start");
    loadHandled = false;
    loadStartTime = System.currentTimeMillis();
    String configUrl = AppConfigStore.getInstance().getConfigUrl();
    // The primary and backup requests run in parallel rather than one after the other. Because of
    // the loadHandled guard in onLoadSuccess, only the first response passed to it is applied. If
    // both URLs are empty, no request is made and only the delayed message below is sent.
    if (!TextUtils.isEmpty(configUrl)) {
      requestConfig(configUrl);
    }
    String backupConfigUrl = AppConfigStore.getInstance().getBackupConfigUrl();
    if (!TextUtils.isEmpty(backupConfigUrl)) {
      requestConfig(ServerPinger.buildConfigUrl(backupConfigUrl));
    }
    handler.sendEmptyMessageDelayed(1, 500L);
  }

  private void notifyLoadFinished() {
    for (DataLoadListener listener : listeners) {
      listener.onLoadFinish();
    }
  }

  private void notifyLoadStart() {
    for (DataLoadListener listener : listeners) {
      listener.onLoadStart();
    }
  }

  private void notifyPingFinished() {
    // A copy, so a listener may remove itself while being told.
    for (DataLoadListener listener : new ArrayList<>(listeners)) {
      listener.onPingFinish();
    }
  }

  private void notifyPingStart() {
    for (DataLoadListener listener : listeners) {
      listener.onPingStart();
    }
  }

  final void finishPing() {
    // The pinging flag makes this run at most once per round, even if it is reached from more than
    // one path.
    if (!AppConfigStore.getInstance().isPinging()) {
      return;
    }
    long nowTime = System.currentTimeMillis();
    // For example, a round that took 2350 ms is stored as "2.35s".
    double seconds = (nowTime - pingStartTime) / 1000.0;
    String pingCostTime = seconds + "s";
    Logger.d("耗时 = " + pingCostTime + "  pingCount = " + totalPingCount);
    SPUtils.getInstance().put("ping_cost_time", pingCostTime);
    if (pingExecutor != null) {
      // shutdown lets any tasks still running finish but accepts no new ones; startPing creates a
      // fresh pool for each round.
      pingExecutor.shutdown();
    }
    // Each step has its own try, so a failure in one still lets the pinging flag be cleared and
    // the listeners and EventBus be notified.
    try {
      AppConfigStore.getInstance().setServers(servers);
      AppConfigStore.getInstance().setVipServers(vipServers);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      selectDefaultServer();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      selectDefaultVipServer();
    } catch (Exception e) {
      e.printStackTrace();
    }
    AppConfigStore.getInstance().setPinging(false);
    notifyPingFinished();
    EventBus.getDefault().post(new PingFinishedEvent());
  }

  final void onPingResult() {
    pingCount++;
    // With 7 tasks submitted, the seventh result triggers finishPing. If there are no servers,
    // totalPingCount is 0 and the count, which starts at 1 after the first increment, never
    // matches it here.
    if (pingCount == totalPingCount) {
      finishPing();
    }
  }

  private void loadServersFromCache() {
    InitResponse result = null;
    try {
      String preResponse = SPUtils.getInstance().getString("pref_encode_server_response_key_4");
      String json = ResponseDecoder.decode(preResponse);
      result = JSON.parseObject(json, InitResponse.class);
      // startPing runs only after a successful parse; if decoding or parsing throws, nothing is
      // pinged and the pinging flag stays false.
      if (result != null) {
        servers.clear();
        servers.addAll(result.getServers());

        vipServers.clear();
        // The VIP list is optional in the response, so a null or empty list just leaves vipServers
        // empty.
        if (result.getVipServerList() != null && !result.getVipServerList().isEmpty()) {
          vipServers.addAll(result.getVipServerList());

        }
        startPing();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void startPing() {
    Logger.d("startPing...");
    AppConfigStore.getInstance().setPinging(true);
    notifyPingStart();
    pingExecutor = Executors.newCachedThreadPool();
    pingStartTime = System.currentTimeMillis();
    // Both counters are reset before any task is submitted, so results from this round are
    // compared against a total that starts at zero.
    totalPingCount = 0;
    pingCount = 0;
    // Submitting and counting happen under the class lock, so totalPingCount holds every submitted
    // task once the block ends.
    synchronized (LoadDataService.class) {
      for (ServerBean server : servers) {
        totalPingCount++;
        pingExecutor.execute(new PingTask(server));
      }
      for (ServerBean server : vipServers) {
        totalPingCount++;
        pingExecutor.execute(new PingTask(server));
      }
    }
    handler.sendEmptyMessageDelayed(2, 500);
    Logger.d("所有任务已加入线程池... isPinging = " + AppConfigStore.getInstance().isPinging());

  }

  final void onLoadTimeout() {
    Logger.d("处理服务器数据加载超时...从本地加载");
    String preResponse = SPUtils.getInstance().getString("pref_encode_server_response_key_4");
    try {
      // These diagnostic keys are written even when a network response was already handled, since
      // onLoadSuccess below returns early in that case.
      SPUtils.getInstance().put("load_source", "data_load_from_local");
      SPUtils.getInstance().put("load_time", System.currentTimeMillis());
      // Stores "-1" in place of a duration, because no network time applies to a local load.
      SPUtils.getInstance().put("load_cost_time", "-1");
      AnalyticsTracker.logEvent("data_load_from_local");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Passes false, so the stored response is reused without rewriting it or refreshing its cache
    // timestamp.
    onLoadSuccess(preResponse, false, "data_load_from_local");
  }

  public void selectDefaultServer() {
    if (servers == null || servers.isEmpty()) {
      return;
    }
    // Sorting a copy leaves the order of servers, which AppConfigStore also holds, unchanged.
    List<ServerBean> sortedList = new ArrayList<>();
    sortedList.addAll(servers);
    Collections.sort(sortedList, new ServerPingComparator(this));
    if (sortedList.size() > 0) {
      ServerBean pingBestServer = sortedList.get(0);
      // For example, a first server with a ping of 1200 while the country rule is enabled leaves
      // the automatic server unchanged, while a ping of 300 sets it. An empty list returns
      // earlier, so the select mode is not set then.
      if (pingBestServer.getPingTime() >= 1000 && AppConfigStore.getInstance().isCountryDefaultServerEnabled()) {
        Logger.d("根据国家默认服务器规则选择默认服务器和备用默认服务器");
      } else {
        AppConfigStore.getInstance().setAutoSelectedServer(pingBestServer);
      }
    }
    AppConfigStore.getInstance().setServerSelectMode("auto_select_server");
  }

  public void addListener(LoadDataService.DataLoadListener listener) {
    // Null is ignored, but duplicates are kept, so a listener added twice is called twice for each
    // event.
    if (listener != null) {
      listeners.add(listener);
    }
  }

  public void removeListener(LoadDataService.DataLoadListener listener) {
    listeners.remove(listener);
  }

  public void selectDefaultVipServer() {
    if (vipServers == null || vipServers.isEmpty()) {
      return;
    }
    List<ServerBean> sortedList = new ArrayList<>();
    sortedList.addAll(vipServers);
    Collections.sort(sortedList, new VipServerPingComparator(this));
    if (sortedList.size() > 0) {
      ServerBean pingBestServer = sortedList.get(0);
      // Same rule as selectDefaultServer, with the VIP comparator and the VIP country flag.
      if (pingBestServer.getPingTime() >= 1000 && AppConfigStore.getInstance().isCountryDefaultVipServerEnabled()) {
        Logger.d("根据国家默认服务器规则选择默认VIP服务器");
      } else {
        AppConfigStore.getInstance().setAutoSelectedVipServer(pingBestServer);
      }
    }
    AppConfigStore.getInstance().setServerSelectMode("auto_select_server");
  }

  // Stores a diagnostic log of a config request, keyed by the source it was loaded from.
  final void saveLoadLog(Response<String> response, String url, boolean success, long startTime, long endTime) {
    try {
      StringBuilder builder = new StringBuilder();
      builder.append("url:\n");
      builder.append(url);
      builder.append("\n");
      builder.append("success:\t");
      builder.append(String.valueOf(success));
      builder.append("\n");
      builder.append("loadStartTime:\t");
      builder.append(DateFormatter.format(startTime));
      builder.append("\n");
      builder.append("loadEndTime:\t");
      builder.append(DateFormatter.format(endTime));
      builder.append("\n");
      builder.append("loadTime:\t");
      // The load time in milliseconds, end minus start; for example, 1000 to 1450 gives 450.
      builder.append(TimeUtils.getTimeSpan(endTime, startTime, TimeConstants.MSEC));
      builder.append("ms");
      builder.append("\n");
      builder.append("code:\t");
      builder.append(response.code());
      builder.append("\n");
      builder.append("requestHeaders:\n");
      builder.append(response.getRawCall().request().headers());
      builder.append("\n\n");
      Headers headers = response.headers();
      if (headers != null) {
        builder.append("responseHeaders:\n");
        builder.append(headers);
        builder.append("\n");
      }
      String message = response.message();
      if (!TextUtils.isEmpty(message)) {
        builder.append("message:\t");
        builder.append(message);
        builder.append("\n");
      }
      if (!success) {
        builder.append("exception:");
        builder.append("\n");
        builder.append(response.getException().getMessage());
        builder.append("\n");
      }
      String log = builder.toString();
      String logKey;
      // The log key is chosen by matching the request URL against the string resources, and any
      // other URL, such as a backup URL, is stored under load_api2_logs.
      if (url.contains(getString(R.string.api_init_url))) {
        logKey = "load_api_logs";
      } else if (url.contains(getString(R.string.github_init_url))) {
        logKey = "load_github_logs";
      } else {
        logKey = "load_api2_logs";
      }
      SPUtils.getInstance().put(logKey, log);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void requestConfig(final String url) {
    Logger.d("url = " + url);

    OkGo.<String>get(url)
        .tag(this)
        .execute(new ConfigLoadCallback(this, url));
  }

  final void onLoadSuccess(String preResponse, boolean isNewResponse, String loadSource) {
    if (loadHandled) {
      return;
    }
    loadHandled = true;
    try {
      // Only a fresh network response is cached; saving the current time restarts the one-hour
      // validity that isCacheValid checks.
      if (isNewResponse) {
        SPUtils.getInstance().put("pref_encode_server_response_key_4", preResponse);
        SPUtils.getInstance().put("pref_encode_response_cache_time_key_4", System.currentTimeMillis());
        SPUtils.getInstance().put("pref_current_config_load_source_key_4", loadSource);
      }
      String json = ResponseDecoder.decode(preResponse);
      Logger.d("result = loadSuccess");
      final InitResponse result = JSON.parseObject(json, InitResponse.class);
      AppConfigStore.getInstance().setTcpPorts(result.getTcpPorts());
      AppConfigStore.getInstance().setUdpPorts(result.getUdpPorts());
      AppConfigStore.getInstance().setTester(result.getTester());
      AppConfigStore.getInstance().setMethod(result.getMethod());
      AppConfigStore.getInstance().setProxyPort(result.getProxyPort());
      AppConfigStore.getInstance().setDefaultServers(result.getDefaultServers());
      AppConfigStore.getInstance().setAutoModeMap(result.getAutoModeMap());
      AppConfigStore.getInstance().setProxyAllow(result.getProxyAllow());
      AppConfigStore.getInstance().setConfigLoading(false);
      //广告位配置
      AdsManager.getInstance().setContentAdsConfig(result.getContentAdsConfig());
      AdsManager.getInstance().setFamilyAdsConfig(result.getFamilyAdsConfig());
      notifyLoadFinished();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Called outside the try, so servers are still loaded and pinged from the stored response even
    // if applying the settings above failed. For a new response, this re-reads the text that was
    // just saved.
    loadServersFromCache();
  }


  public class LocalBinder extends Binder {
    /**
     * Gives bound clients the service instance itself, so they can call addListener and
     * removeListener directly.
     */
    public LoadDataService getService() {
      return LoadDataService.this;
    }
  }

  @Override public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    handleIntent(intent);
    // Returns whatever Service's default gives; handleIntent ignores a null intent and any other
    // action.
    return super.onStartCommand(intent, flags, startId);
  }

  private void handleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if ("mirotec.free.vpn.unblock.proxy.action.refresh_data_use_cache".equals(action)) {
        refreshUsingCache();
      } else if ("mirotec.free.vpn.unblock.proxy.action.refresh_data".equals(action)) {
        refresh();
      }
    }
  }

  private class PingTask implements Runnable {
    private ServerBean bean;

    public PingTask(ServerBean bean) {
      this.bean = bean;
    }

    @Override public void run() {
      // The exception is caught so that message 0 is still sent and this server is still counted
      // even when its ping fails.
      try {
        ServerPinger.ping(bean);
      } catch (Exception e) {
        e.printStackTrace();
      }
      handler.sendEmptyMessage(0);
    }
  }

  public interface DataLoadListener {
    void onPingStart();

    void onLoadStart();

    void onPingFinish();

    void onLoadFinish();
  }
}
