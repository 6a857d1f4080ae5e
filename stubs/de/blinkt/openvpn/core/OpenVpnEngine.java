// Stand-in for OpenVPN's VPN engine (de.blinkt.openvpn.core): a connection to the stand-in VPN server.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the VPN engine (OpenVPN's connection, also used for the IKEv2 and proxy modes): it
 * connects to the stand-in VPN server with a host, port and password over TCP or UDP, asks its
 * owner to open the tun, then exchanges a keep-alive once a second until it is closed or the server
 * stops answering. State changes go to the VpnStatus log, traffic to VpnStatus's byte counts.
 * Line protocol: "AUTH password" is answered "OK tun-address" or "DENIED"; "PING n" is echoed.
 */
public class OpenVpnEngine {

    public enum Result { CONNECTED, DENIED, UNREACHABLE, NO_TUN }

    /** Opens the device's tun for the address the server gave; false when it cannot be opened. */
    public interface TunProvider {
        boolean openTun(String address);
    }

    private static final int TIMEOUT = 3000;

    private final String name;
    private final String host;
    private final int port;
    private final String password;
    private final boolean udp;
    private Socket socket;
    private BufferedReader reader;
    private DatagramSocket datagram;
    private volatile boolean closed;
    private long in;
    private long out;

    public OpenVpnEngine(String name, String host, int port, String password, boolean udp) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.password = password;
        this.udp = udp;
    }

    /** Blocks until the server has answered: connected (tun open), refused, unreachable or no tun. */
    public Result connect(TunProvider tun) {
        VpnStatus.logInfo(this + ": connecting");
        try {
            open();
            String reply = exchange("AUTH " + password);
            if (!reply.startsWith("OK")) {
                VpnStatus.logInfo(this + ": the server refused the password");
                close();
                return Result.DENIED;
            }
            String address = reply.substring(2).trim();
            if (!tun.openTun(address)) {
                VpnStatus.logInfo(this + ": cannot open the tun for " + address);
                close();
                return Result.NO_TUN;
            }
            VpnStatus.logInfo(this + ": connected, tun address " + address);
            VpnStatus.updateByteCount(in, out);
            return Result.CONNECTED;
        } catch (IOException e) {
            VpnStatus.logInfo(this + ": " + (closed ? "stopped" : "failed: " + e));
            close();
            return Result.UNREACHABLE;
        }
    }

    /** Blocks, exchanging a keep-alive once a second, until closed or the server goes away. */
    public void keepAlive() {
        try {
            for (int n = 1; ; n++) {
                synchronized (this) {
                    if (!closed) {
                        wait(1000);
                    }
                    if (closed) {
                        break;
                    }
                }
                if (!("PING " + n).equals(exchange("PING " + n))) {
                    throw new IOException("unexpected keep-alive answer");
                }
                VpnStatus.updateByteCount(in, out);
            }
        } catch (IOException | InterruptedException e) {
            if (!closed) {
                VpnStatus.logInfo(this + ": connection lost: " + e);
            }
        }
        close();
        VpnStatus.logInfo(this + ": disconnected");
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        if (datagram != null) {
            datagram.close();
        }
    }

    private void open() throws IOException {
        InetSocketAddress address = new InetSocketAddress(host, port);
        synchronized (this) {
            if (closed) {
                throw new IOException("closed");
            }
            if (udp) {
                datagram = new DatagramSocket();
            } else {
                socket = new Socket();
            }
        }
        if (udp) {
            datagram.setSoTimeout(TIMEOUT);
            datagram.connect(address);
        } else {
            socket.connect(address, TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        }
    }

    /** Sends one line and returns the server's answer, counting the bytes both ways. */
    private String exchange(String line) throws IOException {
        byte[] data = (line + "\n").getBytes(StandardCharsets.UTF_8);
        String reply;
        if (udp) {
            datagram.send(new DatagramPacket(data, data.length));
            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            datagram.receive(packet);
            reply = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            in += packet.getLength();
        } else {
            OutputStream os = socket.getOutputStream();
            os.write(data);
            os.flush();
            reply = reader.readLine();
            if (reply == null) {
                throw new EOFException("the server closed the connection");
            }
            in += reply.getBytes(StandardCharsets.UTF_8).length + 1;
        }
        out += data.length;
        return reply.trim();
    }

    @Override
    public String toString() {
        return name + " " + host + ":" + port;
    }
}
