// Stand-in for the two servers the app talks to: the song server (server_url) and the ad
// library's config server (config_url), both on this machine, serving the files of stubs/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * GET /songs/ answers stubs/data/songs.json, the song list; POST /config answers
 * stubs/data/config.json, the ad config; any other GET answers the file under stubs/data at the
 * decoded path, such as /songs/Pop%20Hits/City%20Run.wav or /promo/promo1.png.
 */
public class StubServer {

    public static final int PORT = 8765;
    private static HttpServer server;
    private static volatile String configBody;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub server on http://localhost:" + PORT + "/");
    }

    /**
     * Starts the server unless the port is served already; later calls leave it running.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        File data = new File(System.getProperty("stubs.data", "stubs/data"));
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException e) {
            // Already served, by this process under another class loader or by the start command.
            return;
        }
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
    }

    /**
     * A test's own call: the config POST answers this body instead of config.json until it is set
     * back to null.
     */
    public static void answerConfigWith(String body) {
        configBody = body;
    }

    private static void answer(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        File file;
        if (method.equals("POST") && path.equals("/config")) {
            exchange.getRequestBody().readAllBytes();
            file = new File(data, "config.json");
        } else if (method.equals("GET") && path.equals("/songs/")) {
            file = new File(data, "songs.json");
        } else {
            file = new File(data, path);
        }
        if (!method.equals("GET") && !method.equals("POST") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String override = path.equals("/config") ? configBody : null;
        byte[] body = override != null ? override.getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file.toPath());
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
