/*
 * Backend stand-in: a small HTTP server that stands in for the app's backend (a server that cannot be had here).
 * It serves the REST endpoints of RestApiInterface under /tru_traits/apis/ from its own state (State), the e-mail
 * confirmation link, the uploaded images, and the pages of its PayPal billing stand-in, which answers unpaid.
 * Start: stubserver.StubServer <port> <data.json>, or StubServer.start(port, data) in process (port 0 = a free port).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds an HttpServer to the loopback address only and sends every request through handle, which
 * picks a route from the URI path and closes each exchange in its finally block. API requests
 * first merge the query string with the body, parsed as multipart when the Content-Type is
 * multipart with a boundary and as URL-encoded form otherwise, so body fields override query
 * fields with the same key; State.api gets the path after the API prefix, the authkey header and
 * the Host header, and its answer goes back as JSON with status 200. Upload files are served only
 * for names of letters, digits, dot, underscore and dash. The checkout page redirects to ReturnUrl
 * when State reports the transaction as "paid" and to CancelUrl otherwise. Any exception in handle
 * is answered with status 500 and the exception text.
 */
public class StubServer {
    private static final String ROOT = "/tru_traits/", API = ROOT + "apis/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final State state;
    private final HttpServer server;

    private StubServer(int port, File data) throws IOException {
        state = new State(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port, File data) throws IOException {
        return new StubServer(port, data);
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + API; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: stubserver.StubServer <port> <data.json>");
            System.exit(2);
        }
        StubServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Backend stand-in serving " + s.baseUrl() + " (data " + s.state.file + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String tx = query.get("tx");
            if (path.startsWith(API)) {
                Map<String, String> params = new HashMap<>(query);
                Map<String, State.Upload> files = new HashMap<>();
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
                if (type != null && type.startsWith("multipart/") && boundary.find()) {
                    parseMultipart(body, boundary.group(1), params, files);
                } else {
                    params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                }
                Object answer = state.api(path.substring(API.length()), params, files,
                        ex.getRequestHeaders().getFirst("authkey"), host);
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer));
            } else if (path.equals(ROOT + "confirm")) {
                boolean ok = state.confirm(query.get("token"));
                send(ex, ok ? 200 : 404, null, ok ? "Your e-mail address is confirmed. You can log in now."
                        : "This confirmation link is not valid.");
            } else if (path.startsWith(ROOT + "uploads/") && path.substring(ROOT.length() + 8).matches("[A-Za-z0-9._-]+")) {
                File f = new File(state.uploads, path.substring(ROOT.length() + 8));
                if (!f.isFile()) { send(ex, 404, null, "Not found"); return; }
                String type = URLConnection.guessContentTypeFromName(f.getName());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
            } else if (path.equals(ROOT + "paypal/payment") || path.equals(ROOT + "paypal/checkout")) {
                Map<String, Object> info = state.transactionInfo(tx);
                if (info == null) { send(ex, 404, null, "Unknown transaction"); return; }
                if (path.endsWith("/payment")) { send(ex, 200, "application/json; charset=utf-8", GSON.toJson(info)); return; }
                String end = "paid".equals(info.get("state")) ? "ReturnUrl?tx=" + tx + "&paymentId=" + tx : "CancelUrl?tx=" + tx;
                ex.getResponseHeaders().set("Location", "http://" + host + ROOT + end);
                send(ex, 302, null, "Redirecting");
            } else if (path.equals(ROOT + "CancelUrl")) {
                send(ex, 200, null, "Payment not completed: transaction " + tx + " is unpaid.");
            } else if (path.equals(ROOT + "ReturnUrl")) {
                send(ex, 200, null, "Payment completed: transaction " + tx + ".");
            } else {
                send(ex, 404, null, "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type == null ? "text/plain; charset=utf-8" : type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (form == null) return map;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** multipart/form-data: text parts go to params, parts with a filename to files (bytes kept as sent). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, State.Upload> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(head, "name"), filename = attribute(head, "filename");
            if (name == null) continue;
            if (filename == null) params.put(name, new String(bytes, StandardCharsets.UTF_8));
            else files.put(name, new State.Upload(filename, bytes));
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
