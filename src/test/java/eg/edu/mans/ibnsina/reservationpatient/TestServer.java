/*
 * Runs an HTTP server on a free local port and points the JVM's HTTP proxy properties at it, so
 * the app's requests arrive here. Tests register a status and body per call name with answer; the
 * handler records each request's decoded form fields under that name, and received reads them
 * back. waitFor drives the Robolectric main looper until a condition holds. Construct it before
 * the app sends anything and call stop afterwards, which also clears the proxy properties.
 */
package eg.edu.mans.ibnsina.reservationpatient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The tests' own server. The app's calls reach it through the JVM's proxy setting, in proxy form;
 * each call is answered by the last segment of its path (patientInfo, getClinics, ...).
 */
public class TestServer {

    private final HttpServer server;
    /**
     * Keyed by call name; concurrent maps because the server's own thread writes them while the
     * test thread reads.
     */
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();

    public TestServer() throws IOException {
        // Port 0 lets the system choose a free port; the real one is read back below for the proxy
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A proxied request carries the full URL, but getPath still gives the path, and only
            // the part after the last slash counts: a path ending /patientInfo is the call
            // patientInfo.
            String call = path.substring(path.lastIndexOf('/') + 1);
            // Overwrites any earlier record for that call, so only the most recent request's
            // fields remain.
            received.put(call, parseForm(readAll(exchange.getRequestBody())));
            byte[] body = bodies.getOrDefault(call, "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // An unanswered call gets 404. An empty body is sent as length -1, meaning no body,
            // because 0 would ask HttpServer for chunked encoding.
            exchange.sendResponseHeaders(statuses.getOrDefault(call, 404), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set after start, so requests can only be routed here once the server is accepting them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Answers the call with this status and body from now on. */
    public void answer(String call, int status, String body) {
        statuses.put(call, status);
        bodies.put(call, body);
    }

    /**
     * Shorthand for a 200 answer with a JSON body.
     */
    public void answer(String call, String json) {
        answer(call, 200, json);
    }

    /** The form fields of the last request of that call, or null when none came. */
    public Map<String, String> received(String call) {
        return received.get(call);
    }

    public void stop() {
        server.stop(0);
        // Cleared so a later test that builds no server does not send its requests to a closed
        // port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper, its clock included, until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the main looper's clock by 100 ms so posted and delayed work runs, then
            // sleeps briefly so the network threads can deliver their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4 KB chunks until the stream reports no more bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are dropped, and a repeated name keeps its
            // last value; an empty body yields an empty map.
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
