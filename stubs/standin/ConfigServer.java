// Stand-in for the app's config service (the init API and its GitHub mirror), on this machine.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * The config service: http://127.0.0.1:18080/api/init and
 * http://127.0.0.1:18081/github/init both answer Base64 of stubs/standin/config.json (read from the
 * working directory at each request). stop() takes the service down.
 */
public final class ConfigServer {

    private static HttpServer api;
    private static HttpServer github;

    private ConfigServer() {
    }

    public static synchronized void start() {
        if (api == null) {
            api = serve(18080, "/api/init");
            github = serve(18081, "/github/init");
        }
    }

    public static synchronized void stop() {
        if (api != null) {
            api.stop(0);
            github.stop(0);
            api = null;
            github = null;
        }
    }

    private static HttpServer serve(int port, String path) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("config stand-in cannot start", e);
        }
        server.createContext(path, exchange -> {
            byte[] json = Files.readAllBytes(Paths.get("stubs/standin/config.json"));
            byte[] body = Base64.getEncoder().encode(json);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
