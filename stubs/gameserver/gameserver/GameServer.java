/*
 * Stand-in for the H5 game's server: the game is another program and is not rebuilt here. It
 * serves the placeholder game files under www/ on 127.0.0.1, where the app's setting appUrl points.
 * Run alone: java stubs/gameserver/gameserver/GameServer.java [port] [folder]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class GameServer {
    public static final int PORT = 18089;
    public static final Path ROOT = Paths.get("stubs", "gameserver", "www");
    private static final Map<String, String> TYPES = Map.of(
            "html", "text/html; charset=utf-8", "js", "application/javascript",
            "json", "application/json", "png", "image/png");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        Path root = args.length > 1 ? Paths.get(args[1]) : ROOT;
        start(port, root);
        System.out.println("game server stand-in: http://127.0.0.1:" + port + "/ serving " + root.toAbsolutePath());
    }

    /** Serves the files under root at http://127.0.0.1:port/; stop it with stop(0). */
    public static HttpServer start(int port, Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Path base = root.toAbsolutePath().normalize();
        server.createContext("/", exchange -> serve(exchange, base));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path base) throws IOException {
        Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1));
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
