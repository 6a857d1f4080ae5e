/*
 * Static entry points wrap each request in a startService intent, and onStartCommand turns it into
 * connect or stop. connect builds an engine list from the intent's mode, host, password and port
 * lists, swaps it into the class-wide session under the class lock and starts that session's
 * thread; stop swaps the session out and cancels it. The session thread tries the engines in order
 * and, at its end, clears the connecting flag, sets DISABLED and posts any failure event.
 */
package com.valtavo.allconnect.service;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.event.CannotOpenTunEvent;
import com.valtavo.allconnect.event.ConnectionFailedEvent;
import com.valtavo.allconnect.service.AllStateService.ConnectState;
import com.valtavo.base.BaseApplication;

import de.blinkt.openvpn.core.OpenVpnEngine;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The VPN service: tries the chosen mode's transports and ports on the current server with the VPN
 * engine until one connects, keeps AppConfigStore's connecting flag and start time, and reports the
 * state through AllStateService and the failures through EventBus. Work arrives as startService
 * intents; the running attempt or connection belongs to the process, whichever instance took it.
 */
public class AllConnectService extends VpnService implements OpenVpnEngine.TunProvider {

    private static final String ACTION_CONNECT = "com.valtavo.allconnect.action.CONNECT";
    private static final String ACTION_STOP = "com.valtavo.allconnect.action.STOP";
    private static final String ACTION_STOP_VPN = "com.valtavo.allconnect.action.STOP_VPN";
    private static final String EXTRA_MODE = "extra_mode";
    /**
     * Modes tried when the stored mode list for the user's country is null.
     */
    private static final List<String> ALL_MODES = Arrays.asList("UDP", "TCP", "IKEv2", "PROXY");

    /**
     * Shared by all service instances and read or replaced only under the AllConnectService class
     * lock; null while no session is running.
     */
    private static Session session;

    public static void startConnect(Bundle bundle, String mode) {
        Intent intent = new Intent(Utils.getApp(), AllConnectService.class).setAction(ACTION_CONNECT);
        // The mode extra is put after the bundle, so it wins over a same-named key inside the
        // bundle.
        Utils.getApp().startService(intent.putExtras(bundle).putExtra(EXTRA_MODE, mode));
    }

    /** Ends the attempt or the connection. */
    public static void stopConnect(Context context) {
        send(context, ACTION_STOP);
    }

    /** As stopConnect, and the service stops too. */
    public static void stopVpn(Context context) {
        send(context, ACTION_STOP_VPN);
    }

    private static void send(Context context, String action) {
        Context c = context != null ? context : Utils.getApp();
        c.startService(new Intent(c, AllConnectService.class).setAction(action));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_CONNECT.equals(action)) {
            connect(intent.getExtras());
        } else if (ACTION_STOP.equals(action) || ACTION_STOP_VPN.equals(action)) {
            stop();
            if (ACTION_STOP_VPN.equals(action)) {
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    /** The tun is the device's: it opens once the user has granted the VPN permission. */
    @Override
    public boolean openTun(String address) {
        // prepare returns null only when this app already holds the VPN permission; the address is
        // not used.
        return VpnService.prepare(this) == null;
    }

    private void connect(Bundle bundle) {
        // Only the swap is locked. The old session is cancelled as replaced, so it closes its
        // engine and then reports nothing, leaving the state to the new one.
        Session next = new Session(this, engines(bundle));
        synchronized (AllConnectService.class) {
            if (session != null) {
                session.cancel(true);
            }
            session = next;
        }
        // The flag and CONNECTING are set before the thread starts, so a quick CONNECTED or
        // DISABLED from the thread comes after them.
        AppConfigStore.getInstance().setConnectingVPN(true);
        AllStateService.changeState(ConnectState.CONNECTING);
        VpnStatus.logInfo("Connecting to " + bundle.getString("bundle_country_name") + " (" + bundle.getString("bundle_host") + ")");
        next.start();
    }

    /**
     * Does nothing when no session is running. The session is cancelled as not replaced, so its
     * thread still sets DISABLED but posts no failure event.
     */
    private static void stop() {
        Session s;
        synchronized (AllConnectService.class) {
            s = session;
            session = null;
        }
        if (s != null) {
            AppConfigStore.getInstance().setConnectingVPN(false);
            AllStateService.changeState(ConnectState.DISCONNECTING);
            s.cancel(false);
        }
    }

    /** The engines to try, in order, for the mode in the intent. */
    private static List<OpenVpnEngine> engines(Bundle bundle) {
        AppConfigStore store = AppConfigStore.getInstance();
        String mode = bundle.getString(EXTRA_MODE);
        // AUTO takes the list stored for the user's country; any other value is tried alone.
        List<String> modes = "AUTO".equals(mode) ? store.getModeList(store.getUserCurrentCountry()) : Arrays.asList(mode);
        String host = bundle.getString("bundle_host");
        String password = bundle.getString("bundle_pwd");
        List<Integer> udpPorts = bundle.getIntegerArrayList("bundle_udp_ports");
        List<Integer> tcpPorts = bundle.getIntegerArrayList("bundle_tcp_ports");
        List<OpenVpnEngine> engines = new ArrayList<>();
        // Each mode adds engines in list order: UDP one per UDP port, TCP and IKEv2 one per TCP
        // port, OPEN one per UDP port then one per TCP port, PROXY one when proxies are allowed.
        // OPEN with two UDP ports and one TCP port gives OPEN/UDP, OPEN/UDP, OPEN/TCP. A mode
        // matching none adds nothing, and an empty list makes the session fail at once.
        for (String m : modes != null ? modes : ALL_MODES) {
            if ("UDP".equals(m) || "OPEN".equals(m)) {
                for (int port : udpPorts) {
                    engines.add(new OpenVpnEngine("UDP".equals(m) ? m : m + "/UDP", host, port, password, true));
                }
            }
            if ("TCP".equals(m) || "OPEN".equals(m) || "IKEv2".equals(m)) {
                for (int port : tcpPorts) {
                    engines.add(new OpenVpnEngine("TCP".equals(m) ? m : m + "/TCP", host, port, password, false));
                }
            }
            if ("PROXY".equals(m) && store.isProxyAllow()) {
                engines.add(new OpenVpnEngine("PROXY/" + store.getMethod(), host, store.getProxyPort(), password, false));
            }
        }
        return engines;
    }

    /** One connect: the attempts, then the connection until it is stopped or lost. */
    private static class Session extends Thread {
        private final OpenVpnEngine.TunProvider tun;
        private final List<OpenVpnEngine> engines;
        private OpenVpnEngine engine;
        private boolean cancelled;
        private boolean replaced;

        Session(OpenVpnEngine.TunProvider tun, List<OpenVpnEngine> engines) {
            super("vpn-connect");
            this.tun = tun;
            this.engines = engines;
        }

        /** replaced: a new connect took over, so this one reports nothing more. */
        synchronized void cancel(boolean replaced) {
            this.cancelled = true;
            this.replaced = replaced;
            if (engine != null) {
                engine.close();
            }
        }

        /**
         * Setting the engine and reading the flag under the one lock cancel also takes means
         * either cancel sees this engine and closes it, or this returns false; no engine starts
         * unseen after a cancel.
         */
        private synchronized boolean use(OpenVpnEngine next) {
            engine = next;
            return !cancelled;
        }

        @Override
        public void run() {
            AppConfigStore store = AppConfigStore.getInstance();
            Object failure = new ConnectionFailedEvent();
            for (OpenVpnEngine next : engines) {
                if (!use(next)) {
                    break;
                }
                OpenVpnEngine.Result result = next.connect(tun);
                // Ends all remaining attempts and turns the failure into CannotOpenTunEvent.
                if (result == OpenVpnEngine.Result.NO_TUN) {
                    failure = new CannotOpenTunEvent();
                    break;
                }
                // The second use rechecks for a cancel that came while connect ran; a cancelled
                // connection falls through to close instead of being reported.
                if (result == OpenVpnEngine.Result.CONNECTED && use(next)) {
                    store.setConnectStartTime(System.currentTimeMillis());
                    store.setConnectingVPN(false);
                    AllStateService.changeState(ConnectState.CONNECTED);
                    VpnStatus.logInfo("Connected with " + next);
                    next.keepAlive();
                    failure = null;
                    break;
                }
                next.close();
            }
            synchronized (this) {
                // A replaced session stops here, leaving the shared session, flag and state to the
                // new one; a stopped one still reports DISABLED but without a failure.
                if (replaced) {
                    return;
                }
                if (cancelled) {
                    failure = null;
                }
            }
            synchronized (AllConnectService.class) {
                // Clears the shared reference only if it is still this session, so a newer one is
                // not lost.
                if (session == this) {
                    session = null;
                }
            }
            store.setConnectingVPN(false);
            AllStateService.changeState(ConnectState.DISABLED);
            if (failure != null) {
                VpnStatus.logInfo(failure instanceof CannotOpenTunEvent ? "Cannot open the tun" : "All connection attempts failed");
                Object event = failure;
                BaseApplication.getMainHandler().post(() -> EventBus.getDefault().post(event));
            }
        }
    }
}
