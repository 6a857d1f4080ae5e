/*
 * Tests LoadDataService refreshes by writing each listener callback and each PingFinishedEvent
 * into one log string, then checking the order of the steps and the values left in SPUtils. Each
 * refresh waits for one more event, so refreshes within a test run one after another. The cases
 * cover a fresh load, the one-hour config cache, slow config servers with and without a stored
 * config, and a ping target whose accept queue is full.
 */
package com.valtavo.allconnect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.sun.net.httpserver.HttpServer;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.event.PingFinishedEvent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import mirotec.free.vpn.unblock.proxy.AppTest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;

import standin.ConfigServer;

public class LoadDataServiceTest extends AppTest {

    /**
     * Listener calls append PS, LS, PF or LF and each event appends E, so one refresh that loads
     * reads "LS LF PS PF E ".
     */
    private final StringBuilder log = new StringBuilder();
    private int rounds;
    private String ranked;
    private ServerBean fastest;

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
        host.service(LoadDataService.class).addListener(new LoadDataService.DataLoadListener() {
            public void onPingStart() { log.append("PS "); }
            public void onLoadStart() { log.append("LS "); }
            public void onPingFinish() { log.append("PF "); }
            public void onLoadFinish() { log.append("LF "); }
        });
    }

    @Subscribe
    public void on(PingFinishedEvent e) {
        // A copy is sorted, so AppConfigStore's own list keeps its order; fastest has the lowest
        // ping time, and ranked lists the slowest server last.
        List<ServerBean> list = new ArrayList<>(AppConfigStore.getInstance().getServerList());
        list.sort(Comparator.comparingLong(ServerBean::getPingTime));
        fastest = list.get(0);
        ranked = list.toString();
        rounds++;
        log.append("E ");
    }

    private void refresh(boolean cache) {
        // The target is taken before the refresh starts, so only a new event ends the wait; after
        // 5000 ms without one, the assertion fails with the log as its message.
        int n = rounds + 1;
        if (cache) LoadDataService.startRefreshUseCache(host.app);
        else LoadDataService.startRefresh(host.app);
        boolean done = host.waitFor(() -> rounds == n, 5000);
        assertTrue(log.toString(), done);
    }

    private static String sp(String key) {
        return SPUtils.getInstance().getString(key);
    }

    private static long saved() {
        return SPUtils.getInstance().getLong("pref_encode_response_cache_time_key_4");
    }

    private static void age(long min) {
        SPUtils.getInstance().put("pref_encode_response_cache_time_key_4", System.currentTimeMillis() - min * 60000);
    }

    private Object field(String name, Object owner) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static byte[] config() throws IOException {
        return Base64.getEncoder().encode(Files.readAllBytes(Paths.get("stubs/standin/config.json")));
    }

    /**
     * Answers each request under the path after a one-second delay, with status 200 and the Base64
     * config.
     */
    private static HttpServer slow(int port, String path) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext(path, x -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            x.sendResponseHeaders(200, config().length);
            x.getResponseBody().write(config());
            x.close();
        });
        s.start();
        return s;
    }

    @Test
    public void refreshLoadsStoresPingsAndSelectsFastest() throws Exception {
        long t0 = System.currentTimeMillis();
        refresh(false);
        // The logs are polled for up to 3 s rather than read once; the GitHub URL carries a t=
        // query parameter.
        assertTrue(host.waitFor(() -> sp("load_api_logs").contains("url:\nhttp://127.0.0.1:18080/api/init\nsuccess:\ttrue")
                && sp("load_github_logs").contains("url:\nhttp://127.0.0.1:18081/github/init?t="), 3000));
        assertEquals("LS LF PS PF E ", log.toString());
        assertEquals(new String(config()), sp("pref_encode_server_response_key_4"));
        assertTrue(saved() >= t0 && saved() <= System.currentTimeMillis());
        String source = sp("load_source");
        assertEquals(source, sp("pref_current_config_load_source_key_4"));
        String cost = "loadTime:\t" + sp("load_cost_time") + "ms";
        // The winning source's log holds the cost; for example, a load_cost_time of "120" must
        // appear as "loadTime:\t120ms".
        assertTrue(source, sp(source.equals("data_load_from_api") ? "load_api_logs" : "load_github_logs").contains(cost));
        assertTrue(ranked, ranked.endsWith("@127.0.0.2 9999ms]"));
        // ping_cost_time is in seconds with an s suffix; for example, "0.12s" parses to 0.12,
        // which is below the 0.5 limit.
        assertTrue(Double.parseDouble(sp("ping_cost_time").replace("s", "")) < 0.5);
        // assertSame checks that the store holds the very object the handler found fastest, not an
        // equal copy.
        assertSame(fastest, field("autoSelectedServer", AppConfigStore.getInstance()));
    }

    @Test
    public void cacheServesForAnHourThenLoadsAgain() {
        refresh(true);
        // 59 minutes is inside the hour, so the cache serves the config and only the pings run.
        age(59);
        refresh(true);
        assertEquals("LS LF PS PF E PS PF E ", log.toString());
        // 61 minutes is past the hour, so the config loads again.
        age(61);
        refresh(true);
        assertEquals("LS LF PS PF E PS PF E LS LF PS PF E ", log.toString());
    }

    @Test
    public void loadTimeoutWaitsWithNothingStoredElseFallsBack() throws Exception {
        // ConfigServer stays stopped while the slow servers hold ports 18080 and 18081; finally
        // restarts it even when an assertion fails.
        ConfigServer.stop();
        List<HttpServer> up = new ArrayList<>();
        try {
            up.add(slow(18080, "/api/init"));
            up.add(slow(18081, "/github/init"));
            refresh(false);
            assertEquals(sp("load_source"), sp("pref_current_config_load_source_key_4"));
            long saved = saved();
            up.forEach(s -> s.stop(0));
            up.clear();
            // With both servers gone, the load fails and the stored config is used: the source is
            // local, the cost is -1, and the API log shows success false.
            refresh(false);
            assertEquals("LS LF PS PF E LS LF PS PF E ", log.toString());
            assertEquals("data_load_from_local", sp("load_source"));
            assertEquals("-1", sp("load_cost_time"));
            assertEquals(saved, saved());
            assertTrue(sp("load_api_logs").contains("success:\tfalse"));
            assertTrue(ranked, ranked.endsWith("@127.0.0.2 9999ms]"));
        } finally {
            up.forEach(s -> s.stop(0));
            ConfigServer.start();
        }
    }

    @Test
    public void silentServerRanksLast() throws Exception {
        List<Socket> queued = new ArrayList<>();
        try (ServerSocket full = new ServerSocket()) {
            // With backlog 1 and no accept, the loop connects until a connect fails within 200 ms,
            // which is caught below, or it stops at 20 sockets.
            full.bind(new InetSocketAddress("127.0.0.2", 11194), 1);
            try {
                for (int i = 0; i < 20; i++) {
                    Socket s = new Socket();
                    queued.add(s);
                    s.connect(full.getLocalSocketAddress(), 200);
                }
            } catch (IOException queueFull) {
            }
            refresh(false);
            assertTrue(ranked, ranked.endsWith("@127.0.0.2 9999ms]"));
            // awaitTermination is true only once the executor has shut down and its tasks have
            // ended, so no ping is left stuck on the queued connection.
            ExecutorService pings = (ExecutorService) field("pingExecutor", host.service(LoadDataService.class));
            assertTrue(pings.awaitTermination(5, TimeUnit.SECONDS));
        } finally {
            for (Socket s : queued) s.close();
        }
    }
}
