// Stand-in for the connection tester and the IP-info service, on this machine.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the web services on 127.0.0.1:18082: the connection tester's /generate_204 (HTTP 204)
 * and the IP-info service's /json, which answers the caller's address and where it is, from the
 * address table stubs/standin/ip-locations.json.
 */
public class WebServer {

    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18082), 0);
        } catch (IOException e) {
            throw new IllegalStateException("web stand-in cannot start", e);
        }
        server.createContext("/generate_204", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.createContext("/json", exchange -> send(exchange, ipInfo(exchange.getRemoteAddress().getAddress().getHostAddress())));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String ipInfo(String address) throws IOException {
        String table = new String(Files.readAllBytes(Paths.get("stubs/standin/ip-locations.json")), StandardCharsets.UTF_8);
        JSONObject info = JSON.parseObject(table).getJSONObject(address);
        info = info == null ? new JSONObject() : info;
        info.put("ip", address);
        return info.toJSONString();
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }
}
