// Stand-in for the product's servers: starts and stops all of them on this machine.
package standin;

/**
 * Starts and stops every stand-in server: the config service, the VPN server and the web service
 * (tester and IP info).
 */
public final class StandInServers {

    private StandInServers() {
    }

    public static void startAll() {
        ConfigServer.start();
        VpnServer.start();
        WebServer.start();
    }

    public static void stopAll() {
        ConfigServer.stop();
        VpnServer.stop();
        WebServer.stop();
    }
}
