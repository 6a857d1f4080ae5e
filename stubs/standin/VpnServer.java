// Stand-in for the product's VPN servers, on this machine.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the VPN servers: TCP 11194 and 11443, UDP 11195 and the proxy port 11388 (TCP), on
 * 127.0.0.1, 127.0.0.3 and 127.0.0.4 only (127.0.0.2 has nothing listening). The password a server
 * accepts is looked up by the local address the client reached, in vpn-accounts.json (host to password).
 * Line protocol: "AUTH password" is answered "OK tun-address" or "DENIED"; after OK each line
 * ("PING n") is echoed back.
 */
public class VpnServer {

    public static final String[] HOSTS = {"127.0.0.1", "127.0.0.3", "127.0.0.4"};
    public static final int[] TCP_PORTS = {11194, 11443, 11388};
    public static final int UDP_PORT = 11195;

    private static final List<Closeable> sockets = new ArrayList<>();
    private static final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private static final Set<SocketAddress> udpClients = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger clients = new AtomicInteger(1);
    private static JSONObject accounts;

    public static synchronized void start() {
        if (!sockets.isEmpty()) {
            return;
        }
        try {
            accounts = JSON.parseObject(new String(Files.readAllBytes(
                    new File("stubs/standin/vpn-accounts.json").toPath()), StandardCharsets.UTF_8));
            for (String host : HOSTS) {
                InetAddress address = InetAddress.getByName(host);
                for (int port : TCP_PORTS) {
                    ServerSocket server = new ServerSocket();
                    server.setReuseAddress(true);
                    server.bind(new InetSocketAddress(address, port));
                    sockets.add(server);
                    daemon(() -> acceptLoop(server));
                }
                DatagramSocket udp = new DatagramSocket(new InetSocketAddress(address, UDP_PORT));
                sockets.add(udp);
                daemon(() -> udpLoop(udp));
            }
        } catch (IOException e) {
            stop();
            throw new IllegalStateException("VPN server stand-in cannot start", e);
        }
    }

    public static synchronized void stop() {
        for (Closeable socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        for (Socket connection : connections) {
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
        connections.clear();
        udpClients.clear();
    }

    /** The answer to an AUTH line reaching host. */
    private static String auth(String line, InetAddress host) {
        String password = accounts.getString(host.getHostAddress());
        boolean ok = password != null && line.equals("AUTH " + password);
        return ok ? "OK 10.8.0." + (clients.incrementAndGet() % 250 + 2) : "DENIED";
    }

    private static void acceptLoop(ServerSocket server) {
        try {
            while (true) {
                Socket client = server.accept();
                daemon(() -> serve(client));
            }
        } catch (IOException ignored) {
            // closed by stop()
        }
    }

    private static void serve(Socket client) {
        connections.add(client);
        try (Socket socket = client) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            String answer = auth(String.valueOf(reader.readLine()).trim(), socket.getLocalAddress());
            out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            String line;
            while (answer.startsWith("OK") && (line = reader.readLine()) != null) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
            // the client went away
        }
        connections.remove(client);
    }

    private static void udpLoop(DatagramSocket socket) {
        byte[] buffer = new byte[512];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String line = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                SocketAddress client = packet.getSocketAddress();
                String answer;
                if (line.startsWith("AUTH ")) {
                    answer = auth(line, socket.getLocalAddress());
                    if (answer.startsWith("OK")) {
                        udpClients.add(client);
                    }
                } else {
                    answer = udpClients.contains(client) ? line : "DENIED";
                }
                byte[] data = (answer + "\n").getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, client));
            }
        } catch (IOException ignored) {
            // closed by stop()
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "vpn-server-standin");
        thread.setDaemon(true);
        thread.start();
    }
}
