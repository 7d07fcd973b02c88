/*
 * Stand-in for the app's own server (test-scope code, not part of the app): a small HTTP server
 * on the JDK's HttpServer. API calls (any other path, POST as the app sends them: no body, a form
 * or multipart) go to Api and are answered {"status": "0", "data": {...}}, errors with their
 * status and a data object; GET /page/... gives the web pages and GET /image/... the images whose
 * URLs the replies hand out (placeholder PNGs made here, uploaded profile images as stored).
 * Start it alone with `main` (README), or in-process with start(0) on a free port.
 */
package jp.lorvavo.arouse.resta.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ReStaServer {

    /** The seed data, relative to the project's root (where Maven runs). */
    static final String SEED = "stubs/server/seed.json";

    private final HttpServer http;
    private final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private ReStaServer(int port) throws IOException {
        api = new Api(Paths.get(SEED));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server with fresh state on 127.0.0.1:port (0: a free port). */
    public static ReStaServer start(int port) throws IOException {
        return new ReStaServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The profile image the user of `uid` uploaded last (for tests and the app's launcher). */
    public byte[] profileImage(String uid) {
        synchronized (api) {
            return api.users.get(uid).image;
        }
    }

    /** The push token the user of `uid` sent last, with login or registration. */
    public String token(String uid) {
        synchronized (api) {
            return api.users.get(uid).token;
        }
    }

    /** The push ids the user's launches and resumes named as `pid`, oldest first. */
    public List<String> openedPushes(String uid) {
        synchronized (api) {
            return new ArrayList<>(api.users.get(uid).openedPushes);
        }
    }

    /** The mails sent so far, each {to, subject, body}; the bodies hold the resta:// links. */
    public List<String[]> mails() {
        synchronized (api) {
            return new ArrayList<>(api.mails);
        }
    }

    /** The params (query, form or multipart text) of the last request to this API path, or null. */
    public Map<String, String> received(String path) {
        synchronized (api) {
            return api.received.get(path);
        }
    }

    /** Port from the first argument, else 8080. */
    public static void main(String[] args) throws IOException {
        ReStaServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.api.printMails = true;
        System.out.println("ReSta server on http://127.0.0.1:" + server.port()
                + " (run the app with -Dresta.baseUrl=http://127.0.0.1:" + server.port() + ")");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("/page/")) {
                String[] page = api.page(path.substring("/page/".length()));
                if (page == null) reply(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                else reply(exchange, 200, "text/html; charset=utf-8", html(page[0], page[1]));
            } else if (exchange.getRequestMethod().equals("GET") && path.startsWith("/image/")) {
                byte[] png = image(path.substring("/image/".length()));
                if (png == null) reply(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                else reply(exchange, 200, "image/png", png);
            } else {
                Api.Req req = new Api.Req();
                req.path = path;
                req.base = base;
                parse(exchange, req);
                Object data;
                String status = "0";
                try {
                    data = api.handle(req);
                } catch (Api.Fail fail) {
                    status = fail.status;
                    data = Map.of("title", fail.title, "message", fail.getMessage(), "type", fail.type);
                }
                reply(exchange, 200, "application/json; charset=utf-8", json(status, data));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 200, "application/json; charset=utf-8", json("-1",
                    Map.of("title", "エラー", "message", "サーバーでエラーが発生しました", "type", "3")));
        }
    }

    private byte[] json(String status, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("data", data);
        return gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The URL's query, then the body: a form (UTF-8) or multipart (text parts and files). */
    private static void parse(HttpExchange exchange, Api.Req req) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) form(query, req.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
            // ISO-8859-1 keeps one char per byte, so the parts can be cut as text and turned back.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                int nameAt = headers.indexOf("name=\"") + "name=\"".length();
                String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=")) req.files.put(name, bytes);
                else req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
    }

    private static void form(String encoded, Map<String, String> params) {
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><div>" + body + "</div></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    // ---- images ----

    /** Kind → width, height, shape (0 rectangle, 1 circle, 2 triangle). */
    private static final Map<String, int[]> KINDS = Map.of(
            "shop", new int[] {640, 360, 0}, "campaign", new int[] {640, 320, 0},
            "card", new int[] {480, 300, 0}, "member", new int[] {480, 300, 0},
            "coupon", new int[] {480, 240, 0}, "icon", new int[] {120, 120, 1},
            "stamp", new int[] {120, 120, 1}, "exchange", new int[] {120, 120, 2},
            "reward", new int[] {120, 120, 2}, "user", new int[] {200, 200, 1});

    private static final int[] COLORS = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00ACC1, 0x6D4C41, 0xD81B60};

    /** /image/<kind>/<name>.png: an uploaded profile image, else one solid shape in a colour
     * picked by the name, on a transparent ground. */
    private byte[] image(String path) throws IOException {
        int slash = path.indexOf('/');
        if (slash < 0 || !path.endsWith(".png")) return null;
        String kind = path.substring(0, slash);
        String name = path.substring(slash + 1, path.length() - ".png".length());
        if (kind.equals("user") && api.userImage(name) != null) return api.userImage(name);
        int[] spec = KINDS.get(kind);
        if (spec == null) return null;
        return png(spec[0], spec[1], spec[2], COLORS[Math.floorMod((kind + name).hashCode(), COLORS.length)]);
    }

    private static byte[] png(int width, int height, int shape, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                double dx = (x + 0.5) / width - 0.5, dy = (y + 0.5) / height - 0.5;
                boolean in = shape == 0 || (shape == 1 ? dx * dx + dy * dy <= 0.25 : Math.abs(dx) <= (dy + 0.5) / 2);
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
                raw.write(in ? 0xFF : 0);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(idat)) {
            raw.writeTo(deflate);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 6, 0, 0, 0};
        for (int i = 0; i < 4; i++) {
            header[i] = (byte) (width >> (24 - 8 * i));
            header[4 + i] = (byte) (height >> (24 - 8 * i));
        }
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 4; i++) png.write(data.length >> (24 - 8 * i));
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long value = crc.getValue();
        for (int i = 0; i < 4; i++) png.write((int) (value >> (24 - 8 * i)));
    }
}
