/*
 * Stand-in servers for the hosts the app and its libraries name (see README and stubs/hosts).
 * One HTTP server on 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443 (keystore stubs/stubs.p12);
 * requests are routed by their Host header and path prefix to the handlers each stand-in registers.
 * Every answer is worked out from the request and the data files in stubs/data.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();

    private StubServers() {
    }

    /**
     * Starts both servers once per JVM; later calls do nothing. The mark is a system property
     * because Robolectric loads this class again in each of its sandboxes.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stubs.started") != null) {
            return;
        }
        WeatherStub.register();
        PlaceSearchStub.register();
        PollenOverlayStub.register();
        BackendStub.register();
        DmpStub.register();
        LifecycleStub.register();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", StubServers::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        char[] password = "stubpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file("stubs.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServers::dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.setProperty("stubs.started", "true");
    }

    /**
     * Routes requests for host (as in stubs/hosts) whose path starts with prefix to handler;
     * returns the handler it replaces, if any.
     */
    public static synchronized HttpHandler route(String host, String prefix, HttpHandler handler) {
        return ROUTES.put(host + prefix, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String key = host + exchange.getRequestURI().getPath();
            HttpHandler best = null;
            int bestLength = -1;
            synchronized (StubServers.class) {
                for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
                    if (key.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                        best = e.getValue();
                        bestLength = e.getKey().length();
                    }
                }
            }
            if (best == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + key);
            } else {
                best.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** A file under stubs/ (the folder is -Dstubs.dir, else ./stubs). */
    public static File file(String name) {
        return new File(System.getProperty("stubs.dir", "stubs"), name);
    }

    /** The text of stubs/data/NAME. */
    public static String data(String name) throws IOException {
        return Files.readString(file("data/" + name).toPath());
    }

    /** The query parameters of a request, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The request body as text. */
    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The time as Danish local time in the SimpleDateFormat pattern. */
    static String time(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        return format.format(new Date(millis));
    }

    /** Sends the image, filled with one colour, as a PNG. */
    static void sendPng(HttpExchange exchange, BufferedImage image, int argb) throws IOException {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        Arrays.fill(pixels, argb);
        image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
