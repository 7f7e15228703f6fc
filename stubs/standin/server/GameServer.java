// Stand-in for the game's servers (the API/config server of app.network.ServerConfig and the order server of
// billing2.BillingBase): one plain HTTP server on the loopback address, answering the routes the client uses.
// Each route group lives in its own file beside this one and registers itself in registerAll().
package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GameServer {
    /** One route: the answer's body for a request, or null for 404. */
    public interface Route {
        String answer(String method, String query, byte[] body) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    private GameServer() {
    }

    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    private static void registerAll() {
        OrderRoutes.register();
        PlanRoutes.register();
        ConfigRoutes.register();
    }

    /** Starts the server on 127.0.0.1 and a free port; returns its base URL (no trailing slash). */
    public static synchronized String start() throws IOException {
        if (server == null) {
            registerAll();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = readAll(exchange.getRequestBody());
                Route route = ROUTES.get(exchange.getRequestURI().getPath());
                int status = 404;
                byte[] out = new byte[0];
                try {
                    String answer = route == null ? null : route.answer(exchange.getRequestMethod(),
                            exchange.getRequestURI().getRawQuery(), body);
                    if (answer != null) {
                        status = 200;
                        out = answer.getBytes(StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    status = 500;
                    out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                System.out.println("SERVER " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
                exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            server.start();
        }
        return baseUrl();
    }

    /** Starts the server and points the app's own server settings at it. */
    public static String startForApp() throws IOException {
        String base = start();
        app.network.ServerConfig.scheme = base + "/";
        app.network.ServerConfig.host = "cfg";
        billing2.BillingBase.BASE_URL = base;
        return base;
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The text of a data file beside this one (stubs/standin/server/NAME), read from the project's folder. */
    public static String dataFile(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "standin", "server", name)), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
