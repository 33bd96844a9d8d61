/*
 * Stand-in for the app's backend (the config service and every endpoint the config names), so that
 * the app runs on this machine: one server on 127.0.0.1:80 and :443 (TLS with stubs/server/keystore.p12),
 * routing by Host and path. stubs/hosts maps every host name the app uses to 127.0.0.1. Each area of
 * the backend is a class of this package with a register() that adds its routes; what it answers is
 * worked out from the request and from what it stored, with its data files in stubs/server/data.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** The folder of the data files. */
    public static final Path DATA = Paths.get("stubs/server/data");

    /** The loopback address it listens on (stubs/hosts maps the app's hosts to it). */
    private static final String ADDRESS = System.getProperty("stub.ip", "127.0.0.1");

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();

    private StubServer() {
    }

    /**
     * Runs the server in a process of its own (the tests' JVM puts Robolectric's TLS provider first,
     * which the JDK's TLS server can't use); it ends when the process that started it closes its input.
     */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server ready");
        while (System.in.read() >= 0) {
            // waits for the starting process to end
        }
        System.exit(0);
    }

    /** Registers every area's routes and starts listening. */
    public static void start() throws Exception {
        Config.register();
        Home.register();
        Discover.register();
        Collector.register();
        Feedback.register();
        Member.register();
        Interactive.register();
        Recognition.register();
        OtherVersion.register();
        Player.register();
        UserCenter.register();
        NewVote.register();
        Hosts.register();
        HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 64);
        http.createContext("/", StubServer::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", StubServer::dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/keystore.p12")) {
            store.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Routes host + path (path without query) to a handler; host "*" answers for every host. */
    public static void route(String host, String path, Handler handler) {
        ROUTES.put(host + path, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Handler handler = ROUTES.get(request.host + request.path);
            if (handler == null) {
                handler = ROUTES.get("*" + request.path);
            }
            reply = handler == null ? Reply.status(404, "no route " + request.host + request.path)
                    : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public static String read(String dataFile) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(dataFile)), StandardCharsets.UTF_8);
    }

    /** A data file as it is, with its content type. */
    static Reply file(String name, String type) throws IOException {
        return new Reply(200, type, Files.readAllBytes(DATA.resolve(name)));
    }

    /** The MD5 of the text's UTF-8 bytes, in lower-case hex. */
    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** One request: host without port, path, query and form parameters, cookies, body. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getRawPath();
            query = exchange.getRequestURI().getRawQuery();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(bytes);
            }
            body = bytes.toByteArray();
            parse(query);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String otherwise) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? otherwise : value;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String cookie(String name) {
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String part : line.split(";")) {
                        String[] pair = part.trim().split("=", 2);
                        if (pair.length == 2 && pair[0].equals(name)) {
                            return pair[1];
                        }
                    }
                }
            }
            return null;
        }
    }

    /** One answer. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
