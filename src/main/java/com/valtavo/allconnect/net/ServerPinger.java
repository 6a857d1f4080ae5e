package com.valtavo.allconnect.net;

import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.bean.ServerBean;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network helpers of the config load: the backup request's URL and the ping of one server.
 */
public final class ServerPinger {

    /** Ping time given to a server that cannot be reached, so it ranks last. */
    private static final long UNREACHABLE_TIME = 9999;
    /**
     * Milliseconds; a server slower than this to accept the connect keeps the unreachable time.
     */
    private static final int CONNECT_TIMEOUT = 1000;

    private ServerPinger() {
    }

    /** The url with a time query added, so no cache answers the request. */
    public static String buildConfigUrl(String url) {
        return url + (url.contains("?") ? "&" : "?") + "t=" + System.currentTimeMillis();
    }

    /**
     * Times a TCP connect to the server's first TCP port and stores it as the ping time. Until the
     * server answers it has the unreachable time, so a round that ends first ranks it last.
     */
    public static void ping(ServerBean bean) {
        bean.setPingTime(UNREACHABLE_TIME);
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            // Only the config's first TCP port is timed. A missing or empty port list throws here
            // and is caught like a failed connect.
            int port = AppConfigStore.getInstance().getTcpPorts().get(0);
            socket.connect(new InetSocketAddress(bean.getHost(), port), CONNECT_TIMEOUT);
            bean.setPingTime(System.currentTimeMillis() - start);
        } catch (Exception e) {
            // not reached: the server keeps the unreachable time
        }
    }
}
