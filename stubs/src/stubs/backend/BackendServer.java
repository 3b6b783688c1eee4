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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had here: serves the files of a data folder
 * (stubs/backend) over HTTP on 127.0.0.1, a GET of /a/b.json answering the file a/b.json. The
 * sample data names its own URLs with the default port, http://127.0.0.1:8765; a JSON file is
 * served with them pointed at the port that the server really runs on.
 *
 * A station's live stream, streams/ID.mp3, is served as a Shoutcast/Icecast server sends it to a
 * player that asks for metadata (request header Icy-MetaData: 1): the file's audio bytes with
 * icy-metaint and icy-br headers and, after each ICY_METAINT audio bytes, a metadata block: the
 * next line of streams/ID.txt (e.g. StreamTitle='...'; or an ad break's adwData=...), or an empty
 * block once the lines are used up, as metadata is only sent when it changes. It is sent in
 * real time, as a live stream comes (the sample files are 32 kbit/s MP3), the file's audio over
 * and over, until the listener hangs up.
 * Requests are answered on threads of their own, so a stream holds up no other request.
 */
public class BackendServer {
    public static final int DEFAULT_PORT = 8765;
    private static final String SAMPLE_ORIGIN = "http://127.0.0.1:" + DEFAULT_PORT;
    private static final int ICY_METAINT = 1024;
    private static final int ICY_BYTES_PER_SECOND = 32 * 125;

    private final HttpServer server;
    private final Path root;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "BackendServer");
        thread.setDaemon(true);
        return thread;
    });

    private BackendServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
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
        executor.shutdownNow();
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
            if (name.endsWith(".mp3") && "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"))) {
                serveIcy(exchange, body, file.resolveSibling(name.replaceFirst("\\.mp3$", ".txt")));
                return;
            }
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

    private static void serveIcy(HttpExchange exchange, byte[] audio, Path metadataFile) throws IOException {
        List<String> metadata = Files.isRegularFile(metadataFile) ? Files.readAllLines(metadataFile) : List.of();
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-metaint", String.valueOf(ICY_METAINT));
        exchange.getResponseHeaders().set("icy-br", String.valueOf(ICY_BYTES_PER_SECOND / 125));
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            // a live stream doesn't end: the file's whole blocks are sent again and again
            for (int block = 0; ; block++) {
                out.write(audio, block % (audio.length / ICY_METAINT) * ICY_METAINT, ICY_METAINT);
                // The length byte counts 16-byte units; the text is padded with NULs.
                byte[] text = (block < metadata.size() ? metadata.get(block) : "").getBytes(StandardCharsets.UTF_8);
                byte[] meta = new byte[1 + (text.length + 15) / 16 * 16];
                meta[0] = (byte) ((text.length + 15) / 16);
                System.arraycopy(text, 0, meta, 1, text.length);
                out.write(meta);
                out.flush();
                try {
                    Thread.sleep(ICY_METAINT * 1000L / ICY_BYTES_PER_SECOND);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Arguments: [port [data folder]], by default 8765 and stubs/backend. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/backend");
        System.out.println("backend stand-in on " + start(root, port).getOrigin());
    }
}
