package stubs.adserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Obleno ad server and stream server, which can't be had here. Plain Java on
 * com.sun.net.httpserver, listening on the loopback address at the port its caller gives (0: any
 * free port). The SDK reaches it through its own settings: AdSdk.init's SdkConfig (host
 * "127.0.0.1:PORT", protocol "http") for companion banners and the remote configuration, the
 * "sdk-metrics-url" setting for metrics pings, and the stream URL's host for the metadata
 * long-poll. It also answers proxy-style requests with an absolute URL, so it can serve as the
 * HTTP proxy of the SDK's VAST fetcher.
 *
 * What it serves:
 * - GET /stream...: a few bytes of "audio", with Set-Cookie AISSessionId (the session cookie the
 *   SDK needs before it long-polls).
 * - GET /metadata?type=json&longPolling=true[&details=1][&liveReporting=true]: JSON
 *   {"metadata-list":[{"start":"ms","metadata":"text URL-encoded twice"}...]} with an ETag (the
 *   SDK decodes the text twice, so a Base64 "+" reaches it intact); with
 *   details=1 the stream details are added as top-level keys; with a live-reporting value set,
 *   "live-reporting" is added. A request whose If-None-Match equals the current ETag is held
 *   until new metadata arrives or the hold time ends, then gets 304.
 * - GET /www/delivery/afr.php?...: a small HTML banner page with one image (/images/banner.png)
 *   and a click-through link (/click).
 * - GET /images/banner.png: a 1x1 PNG.
 * - GET /NAME.xml: a remote SDK configuration set with setConfig.
 * - GET at a path given to setVast (e.g. "/vast/inline.xml", or an ad request path such as
 *   "/www/delivery/swfIndex.php"): the VAST document in that file, read at each request, as
 *   application/xml; every "${origin}" in it becomes "http://host:port" of this server as the
 *   client addressed it, so a wrapper file can point at an inline one. A file that is gone gives
 *   404.
 * - anything else (pixels, metrics pings, tracking URLs): 200 with an empty body. With
 *   setPingRedirect, a request under /metrics without listeningSessionID is answered 302 to the
 *   same URL plus listeningSessionID.
 * Every request is recorded (see hits and awaitHits). Requests are handled by a small fixed pool;
 * a held long-poll ends after the hold time, so the server never waits without bound.
 */
public final class AdServerStandIn {

    /** A recorded request. */
    public static final class Hit {
        public final String method;
        public final String path;
        /** The raw query, or "" when there is none. */
        public final String query;
        public final Map<String, List<String>> headers;
        public final long timeMillis;

        Hit(String method, String path, String query, Map<String, List<String>> headers, long timeMillis) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.timeMillis = timeMillis;
        }

        /** The first value of a query parameter, URL-decoded, or null. */
        public String param(String name) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq >= 0 ? pair.substring(0, eq) : pair;
                if (key.equals(name)) {
                    return eq >= 0 ? java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8) : "";
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    private static final byte[] PNG_1X1 = {
            (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A,
            0, 0, 0, 0x0D, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0, 0x1F, 0x15, (byte) 0xC4, (byte) 0x89,
            0, 0, 0, 0x0D, 'I', 'D', 'A', 'T', 0x78, (byte) 0x9C, 0x63, (byte) 0xF8, (byte) 0xCF, (byte) 0xC0, (byte) 0xF0, 0x1F, 0, 0x05, 0x00, 0x01, (byte) 0xFF, (byte) 0x89, (byte) 0x99, 0x3D, 0x1D,
            0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82
    };

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Hit> hits = new ArrayList<>();
    private final List<String[]> metadata = new ArrayList<>();
    private final Map<String, String> streamDetails = new LinkedHashMap<>();
    private final Map<String, String> configs = new LinkedHashMap<>();
    private final Map<String, Path> vastFiles = new LinkedHashMap<>();
    private String liveReporting;
    private int version = 0;
    private long holdMillis = 1000;
    private boolean pingRedirect = false;

    private AdServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "AdServerStandIn");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the loopback address at the port (0: any free port). */
    public static AdServerStandIn start(int port) throws IOException {
        return new AdServerStandIn(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "host:port" of the server, as SdkConfig.host takes it. */
    public String getHost() {
        return InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort();
    }

    /** "http://host:port". */
    public String getOrigin() {
        return "http://" + getHost();
    }

    /** Stops at once; held long-polls are dropped. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Adds a metadata item at start (ms on the stream clock), e.g. "adwData=..." or a title. */
    public synchronized void addMetadata(long startMillis, String text) {
        metadata.add(new String[]{Long.toString(startMillis), text});
        version++;
        notifyAll();
    }

    /** Stream details sent with the first long-poll answer (details=1). */
    public synchronized void setStreamDetails(Map<String, String> details) {
        streamDetails.clear();
        streamDetails.putAll(details);
    }

    /** The "live-reporting" value (Base64 VAST) of later answers; null leaves it out. */
    public synchronized void setLiveReporting(String base64Vast) {
        liveReporting = base64Vast;
        version++;
        notifyAll();
    }

    /** Longest time a long-poll with a current ETag is held before its 304 (default 1000 ms). */
    public synchronized void setHoldMillis(long millis) {
        holdMillis = Math.max(0, Math.min(millis, 120000));
    }

    /** Serves xml at /NAME.xml (name without ".xml"). */
    public synchronized void setConfig(String name, String xml) {
        configs.put(name, xml);
    }

    /**
     * Serves the VAST document in file at path (exact match, e.g. "/vast/wrapper.xml"); null
     * stops serving it. Takes precedence over the other answers of that path.
     */
    public synchronized void setVast(String path, Path file) {
        if (file == null) {
            vastFiles.remove(path);
        } else {
            vastFiles.put(path, file);
        }
    }

    /** "http://host:port/path" of a path served here. */
    public String url(String path) {
        return getOrigin() + path;
    }

    /** True answers a /metrics request without listeningSessionID with a 302 that adds one. */
    public synchronized void setPingRedirect(boolean redirect) {
        pingRedirect = redirect;
    }

    /** Every request so far, oldest first. */
    public synchronized List<Hit> hits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }

    /** The requests whose path starts with the prefix. */
    public synchronized List<Hit> hits(String pathPrefix) {
        List<Hit> found = new ArrayList<>();
        for (Hit hit : hits) {
            if (hit.path.startsWith(pathPrefix)) {
                found.add(hit);
            }
        }
        return found;
    }

    /** Waits up to timeoutMillis for count requests under the prefix; returns those seen. */
    public synchronized List<Hit> awaitHits(String pathPrefix, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<Hit> found = hits(pathPrefix);
        while (found.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            wait(left);
            found = hits(pathPrefix);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Hit hit = new Hit(exchange.getRequestMethod(), path == null ? "/" : path, query == null ? "" : query,
                    new LinkedHashMap<>(exchange.getRequestHeaders()), System.currentTimeMillis());
            synchronized (this) {
                hits.add(hit);
                notifyAll();
            }
            drain(exchange.getRequestBody());
            Path vastFile = vastFile(hit.path);
            if (vastFile != null) {
                if (Files.isReadable(vastFile)) {
                    String xml = new String(Files.readAllBytes(vastFile), StandardCharsets.UTF_8)
                            .replace("${origin}", "http://" + host(exchange));
                    send(exchange, 200, "application/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 404, null, new byte[0]);
                }
            } else if (hit.path.startsWith("/stream")) {
                exchange.getResponseHeaders().add("Set-Cookie", "AISSessionId=" + UUID.randomUUID() + "; Path=/");
                send(exchange, 200, "audio/mpeg", new byte[]{(byte) 0xFF, (byte) 0xFB, 0, 0});
            } else if (hit.path.equals("/metadata")) {
                metadata(exchange, hit);
            } else if (hit.path.equals("/www/delivery/afr.php")) {
                send(exchange, 200, "text/html; charset=UTF-8", banner(exchange, hit).getBytes(StandardCharsets.UTF_8));
            } else if (hit.path.equals("/images/banner.png")) {
                send(exchange, 200, "image/png", PNG_1X1);
            } else if (hit.path.endsWith(".xml") && config(hit.path) != null) {
                send(exchange, 200, "application/xml", config(hit.path).getBytes(StandardCharsets.UTF_8));
            } else if (hit.path.startsWith("/metrics") && redirectPing() && hit.param("listeningSessionID") == null) {
                String self = "http://" + host(exchange) + hit.path + "?" + hit.query;
                exchange.getResponseHeaders().add("Location", self + (hit.query.isEmpty() ? "" : "&") + "listeningSessionID=" + UUID.randomUUID());
                send(exchange, 302, null, new byte[0]);
            } else {
                send(exchange, 200, "image/gif", new byte[0]);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    private synchronized Path vastFile(String path) {
        return vastFiles.get(path);
    }

    private synchronized boolean redirectPing() {
        return pingRedirect;
    }

    private synchronized String config(String path) {
        return configs.get(path.substring(1, path.length() - 4));
    }

    private void metadata(HttpExchange exchange, Hit hit) throws IOException, InterruptedException {
        String body;
        String etag;
        synchronized (this) {
            String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
            long end = System.currentTimeMillis() + holdMillis;
            while (ifNoneMatch != null && ifNoneMatch.equals(etag(version))) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    exchange.getResponseHeaders().add("ETag", etag(version));
                    send(exchange, 304, null, new byte[0]);
                    return;
                }
                wait(left);
            }
            etag = etag(version);
            StringBuilder json = new StringBuilder("{\"metadata-list\":[");
            for (int i = 0; i < metadata.size(); i++) {
                String[] item = metadata.get(i);
                json.append(i > 0 ? "," : "").append("{\"start\":\"").append(item[0]).append("\",\"metadata\":\"")
                        .append(jsonEscape(URLEncoder.encode(URLEncoder.encode(item[1], StandardCharsets.UTF_8), StandardCharsets.UTF_8))).append("\"}");
            }
            json.append("]");
            if ("1".equals(hit.param("details"))) {
                for (Map.Entry<String, String> detail : streamDetails.entrySet()) {
                    json.append(",\"").append(jsonEscape(detail.getKey())).append("\":\"").append(jsonEscape(detail.getValue())).append("\"");
                }
            }
            if (liveReporting != null) {
                json.append(",\"live-reporting\":\"").append(jsonEscape(liveReporting)).append("\"");
            }
            body = json.append("}").toString();
        }
        exchange.getResponseHeaders().add("ETag", etag);
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private String banner(HttpExchange exchange, Hit hit) {
        String origin = "http://" + host(exchange);
        String zone = hit.param("aw_0_1st.zoneid");
        return "<html><head><title>banner</title></head><body style='margin:0'>"
                + "<a href='" + origin + "/click?zone=" + (zone == null ? "" : URLEncoder.encode(zone, StandardCharsets.UTF_8)) + "'>"
                + "<img src='" + origin + "/images/banner.png' width='300' height='250' alt='banner'/></a>"
                + "</body></html>";
    }

    /** The Host header the client used, so the page's links come back to this server. */
    private String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null && !host.isEmpty() ? host : getHost();
    }

    private static String etag(int version) {
        return "\"v" + version + "\"";
    }

    private static String jsonEscape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void drain(InputStream input) throws IOException {
        byte[] buffer = new byte[4096];
        while (input.read(buffer) != -1) {
            // the request body is not used
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        if (contentType != null) {
            headers.set("Content-Type", contentType);
        }
        boolean empty = body.length == 0 || status == 304 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Runs the stand-in on the port of args[0] for args[1] seconds (default 600), then stops.
     * Further arguments "PATH=FILE" serve VAST files (setVast), e.g.
     * "/vast/inline.xml=stubs/backend/obleno/vast/inline.xml".
     */
    public static void main(String[] args) throws Exception {
        AdServerStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) {
                standIn.setVast(args[i].substring(0, eq), Paths.get(args[i].substring(eq + 1)));
            }
        }
        System.out.println("ad server stand-in on " + standIn.getOrigin());
        Thread.sleep(1000L * (args.length > 1 ? Long.parseLong(args[1]) : 600));
        standIn.stop();
    }
}
