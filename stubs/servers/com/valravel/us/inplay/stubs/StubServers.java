package com.valravel.us.inplay.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-ins for the servers the app and the SDK talk to, on one JDK HttpServer at 127.0.0.1:18080
 * (loopback only):
 * <ul>
 * <li>/portal/ stands in for the InPlay portal (log posts, content events and status): it keeps
 * every request body and answers {"status":"SUCCESS"}.</li>
 * <li>/ufs/portal-platform/&lt;airline&gt;/users/&lt;userId&gt;/media_services/&lt;key&gt; stands in
 * for the UFS media service: the entry "&lt;userId&gt;/&lt;key&gt;" of stubs/data/ufs-media.json,
 * else 404.</li>
 * <li>/license/ stands in for the Widevine licence server, and always refuses: a GET answers the
 * version "4.0", a POST to .../init a new session id, every other POST (key or provisioning request)
 * HTTP 403.</li>
 * <li>/media/&lt;file&gt; stands in for the content and ad hosts: the files of stubs/media.</li>
 * </ul>
 * What the portal got is read back over HTTP (/stubs/received), so every class loader (each
 * Robolectric sandbox) and every process sees the same server.
 */
public final class StubServers {

    public static final int PORT = 18080;
    public static final String BASE = "http://localhost:" + PORT + "/";

    private static final File DIR = new File(System.getProperty("user.dir"), "stubs");
    private static final List<String[]> RECEIVED = new ArrayList<>();
    private static final AtomicInteger SESSIONS = new AtomicInteger();
    private static boolean started;

    private StubServers() {
    }

    /** Starts the stand-ins once per JVM; a server already on the port (ours) is kept. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        final HttpServer[] server = new HttpServer[1];
        final IOException[] failure = new IOException[1];
        // Started from a daemon thread, the server's dispatcher thread is a daemon too.
        Thread starter = new Thread(() -> {
            try {
                server[0] = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server[0].setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-servers");
                    t.setDaemon(true);
                    return t;
                }));
                server[0].createContext("/portal/", StubServers::portal);
                server[0].createContext("/ufs/", StubServers::ufs);
                server[0].createContext("/license/", StubServers::license);
                server[0].createContext("/media/", StubServers::media);
                server[0].createContext("/stubs/received", StubServers::received);
                server[0].start();
            } catch (BindException e) {
                // Already served in this JVM (another class loader) or by a running stand-in.
            } catch (IOException e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw new IllegalStateException(failure[0]);
        }
        started = true;
    }

    /** The bodies the portal got at paths ending with pathSuffix, in arrival order. */
    public static List<String> received(String pathSuffix) {
        List<String> bodies = new ArrayList<>();
        try {
            URL url = new URL(BASE + "stubs/received?" + URLEncoder.encode(pathSuffix, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                for (String line : new String(read(in), StandardCharsets.UTF_8).split("\n")) {
                    if (!line.isEmpty()) {
                        bodies.add(new String(Base64.getDecoder().decode(line), StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bodies;
    }

    private static void portal(HttpExchange exchange) throws IOException {
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (RECEIVED) {
            RECEIVED.add(new String[] {exchange.getRequestURI().getPath(), body});
        }
        answer(exchange, 200, "application/json", "{\"status\":\"SUCCESS\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void received(HttpExchange exchange) throws IOException {
        String suffix = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        StringBuilder out = new StringBuilder();
        synchronized (RECEIVED) {
            for (String[] request : RECEIVED) {
                if (request[0].endsWith(suffix)) {
                    out.append(Base64.getEncoder().encodeToString(request[1].getBytes(StandardCharsets.UTF_8)))
                            .append('\n');
                }
            }
        }
        answer(exchange, 200, "text/plain", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** .../users/&lt;userId&gt;/media_services/&lt;key&gt;: the data file's "userId/key" entry. */
    private static void ufs(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        int n = parts.length;
        String entry = null;
        if (n >= 4 && parts[n - 4].equals("users") && parts[n - 2].equals("media_services")) {
            String data = new String(Files.readAllBytes(new File(DIR, "data/ufs-media.json").toPath()),
                    StandardCharsets.UTF_8);
            int at = data.indexOf("\"" + parts[n - 3] + "/" + parts[n - 1] + "\"");
            if (at >= 0) {
                int start = data.indexOf('{', at);
                entry = data.substring(start, data.indexOf('}', start) + 1);
            }
        }
        if (entry == null) {
            answer(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 200, "application/json", entry.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void license(HttpExchange exchange) throws IOException {
        read(exchange.getRequestBody());
        if (exchange.getRequestMethod().equals("GET")) {
            answer(exchange, 200, "text/plain", "4.0".getBytes(StandardCharsets.UTF_8));
        } else if (exchange.getRequestURI().getPath().endsWith("/init")) {
            String session = "session-" + SESSIONS.incrementAndGet();
            answer(exchange, 200, "text/plain", session.getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 403, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        File file = new File(DIR, "media/" + name);
        if (name.contains("..") || !file.isFile()) {
            answer(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".mpd") ? "application/dash+xml"
                : name.endsWith(".xml") ? "text/xml"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".json") ? "application/json"
                : name.endsWith(".vtt") ? "text/vtt"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        answer(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
