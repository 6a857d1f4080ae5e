/*
 * Runs every server's TCP ping from the net helper at once on a cached pool, waits for all of them
 * on a background thread, then picks the lowest ping time and posts it to the listener through a
 * main-looper handler. The start callback fires synchronously inside start, before any ping runs.
 */
package com.valtavo.allconnect.ping;

import android.os.Handler;
import android.os.Looper;

import com.valtavo.allconnect.bean.ServerBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pings a list of servers in parallel and reports the start and the fastest server on the main
 * thread. After cancel() nothing more is reported.
 */
public class ServerPinger {

    public interface PingListener {
        void onPingStart();

        void onPingFinished(ServerBean serverBean);
    }

    private final List<ServerBean> servers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PingListener listener;
    /**
     * Read only inside the posted result, so cancel drops a result not yet delivered but does not
     * stop pings already running.
     */
    private volatile boolean cancelled;

    public ServerPinger(List<ServerBean> servers) {
        this.servers = servers;
    }

    public void setPingCallback(PingListener listener) {
        this.listener = listener;
    }

    /** Called on the main thread. */
    public void start() {
        if (listener != null) {
            listener.onPingStart();
        }
        new Thread(() -> {
            ExecutorService pool = Executors.newCachedThreadPool();
            List<Callable<Object>> tasks = new ArrayList<>();
            for (ServerBean server : servers) {
                tasks.add(Executors.callable(() -> com.valtavo.allconnect.net.ServerPinger.ping(server)));
            }
            try {
                // invokeAll returns only after every ping task has ended, and each ping gives up
                // after its own connect timeout; an interrupt ends the thread with no report.
                pool.invokeAll(tasks);
            } catch (InterruptedException e) {
                return;
            } finally {
                pool.shutdown();
            }
            ServerBean best = null;
            for (ServerBean server : servers) {
                // Strict less-than keeps the earlier server on a tie; an empty list leaves best
                // null, and that null is still posted to onPingFinished.
                if (best == null || server.getPingTime() < best.getPingTime()) {
                    best = server;
                }
            }
            final ServerBean fastest = best;
            mainHandler.post(() -> {
                if (!cancelled && listener != null) {
                    listener.onPingFinished(fastest);
                }
            });
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }
}
