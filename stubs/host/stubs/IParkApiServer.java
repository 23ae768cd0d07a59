/*
 * Each handler reads the whole body, adds it to a copy-on-write list that tests may read while the
 * server's thread adds to it, and replies with an empty JSON object. Feedback lacking the field
 * records an empty string; escaped \n sequences are stripped before Base64 decoding. Port 0 binds
 * a free port, shown in the printed address.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST server (not available here): accepts the JSON POSTs /feedback and
 * /log on a loopback port, keeps and prints what it got (the feedback text decoded from its
 * Base64), and answers 200. JDK only. Run: java -cp target/test-classes stubs.IParkApiServer [port]
 */
public class IParkApiServer {
    private static final Pattern FEEDBACK = Pattern.compile("\"feedback\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final List<String> feedback = new CopyOnWriteArrayList<>();
    private final List<String> logs = new CopyOnWriteArrayList<>();

    public static IParkApiServer start(int port) throws IOException {
        return new IParkApiServer(port);
    }

    private IParkApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feedback", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange);
                Matcher matcher = FEEDBACK.matcher(body);
                String text = matcher.find()
                        ? new String(Base64.getMimeDecoder().decode(matcher.group(1).replace("\\n", "")), StandardCharsets.UTF_8)
                        : "";
                feedback.add(text);
                System.out.println("[api server] feedback: " + text + "  (" + body + ")");
                answer(exchange);
            }
        });
        server.createContext("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange);
                logs.add(body);
                System.out.println("[api server] log: " + body);
                answer(exchange);
            }
        });
        server.start();
        System.out.println("[api server] listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Decoded feedback texts received so far. */
    public List<String> getFeedback() {
        return feedback;
    }

    /** JSON bodies of the device logs received so far. */
    public List<String> getLogs() {
        return logs;
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] response = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, response.length);
        OutputStream out = exchange.getResponseBody();
        out.write(response);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }
}
