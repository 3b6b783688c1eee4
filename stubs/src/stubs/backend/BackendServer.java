package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's backend, which can't be had here: serves the files of a data folder
 * (stubs/backend) over HTTP on 127.0.0.1, a GET of /a/b.json answering the file a/b.json. The
 * sample data names its own URLs with the default port, http://127.0.0.1:8765; a JSON file is
 * served with them pointed at the port that the server really runs on.
 */
public class BackendServer {
    public static final int DEFAULT_PORT = 8765;
    private static final String SAMPLE_ORIGIN = "http://127.0.0.1:" + DEFAULT_PORT;

    private final HttpServer server;
    private final Path root;

    private BackendServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts serving the folder on the port (0: any free port). */
    public static BackendServer start(Path root, int port) throws IOException {
        return new BackendServer(root, port);
    }

    public String getOrigin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            String name = file.getFileName().toString();
            if (name.endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace(SAMPLE_ORIGIN, getOrigin()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else if (name.endsWith(".png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Arguments: [port [data folder]], by default 8765 and stubs/backend. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/backend");
        System.out.println("backend stand-in on " + start(root, port).getOrigin());
    }
}
