/*
 * Stand-in for the version server, which is not here: a small HTTP server on 127.0.0.1.
 * POST .../user/register/getLastAppVersionByType answers {code, message, data} where data is the
 * newest of the releases in <data>/releases.json (read anew on each request), its enclosureUrl
 * pointing at this server; GET /files/<name> serves <data>/<name> with its Content-Length.
 * Anything else gets 404, with an envelope whose code is not 200; an unreadable releases.json, 500.
 * Start: java stubs/server/versionserver/VersionServer.java stubs/server/data 8090
 */
package versionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionServer {

    private static final Pattern RELEASE = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final File data;

    public VersionServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/user/register/getLastAppVersionByType")) {
                send(exchange, 200, latest(exchange).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")
                    && new File(data, path.substring(7)).isFile()) {
                send(exchange, 200, Files.readAllBytes(new File(data, path.substring(7)).toPath()));
            } else {
                send(exchange, 404, envelope(404, "no such service", null).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            send(exchange, 500, envelope(500, "releases unreadable: " + e.getMessage(), null).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The newest release of releases.json, as the app's envelope. */
    private String latest(HttpExchange exchange) throws IOException {
        String json = new String(Files.readAllBytes(new File(data, "releases.json").toPath()), StandardCharsets.UTF_8);
        List<String> newest = null;
        Matcher release = RELEASE.matcher(json);
        while (release.find()) {
            List<String> fields = new ArrayList<>();
            Matcher field = FIELD.matcher(release.group());
            while (field.find()) {
                fields.add(field.group(1));
                fields.add(field.group(2));
            }
            if (newest == null || compare(get(fields, "version"), get(newest, "version")) > 0) {
                newest = fields;
            }
        }
        if (newest == null) {
            return envelope(404, "no release", null);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        return envelope(200, "success", "{\"version\":\"" + get(newest, "version")
                + "\",\"name\":\"" + get(newest, "name")
                + "\",\"vdescribe\":\"" + get(newest, "vdescribe")
                + "\",\"forceupdate\":\"" + get(newest, "forceupdate")
                + "\",\"enclosureUrl\":\"http://" + host + "/files/" + get(newest, "file") + "\"}");
    }

    private static String get(List<String> fields, String name) {
        int i = fields.indexOf(name);
        return i >= 0 && i % 2 == 0 ? fields.get(i + 1) : "";
    }

    /** Compares dotted versions number by number: 1.0.10 is newer than 1.0.9. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static String envelope(int code, String message, String data) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":" + data + "}";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
        VersionServer server = new VersionServer(data, args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("version server on http://127.0.0.1:" + server.port() + "/awpcs/ serving " + data);
    }
}
