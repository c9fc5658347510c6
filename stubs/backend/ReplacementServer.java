// Replacement for the app's back end, which can't be had here: a small in-memory REST server that
// answers the app's retrofit calls and photo uploads on 127.0.0.1. Only the JDK and Gson are used.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

/** HTTP front: binds 127.0.0.1 only, parses requests, hands them to {@link Backend}. */
public final class ReplacementServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int MAX_BODY = 32 * 1024 * 1024;

    private final HttpServer http;
    private final ExecutorService pool;
    final Backend backend;
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();
    /** "METHOD path" of every API call answered, in order, so that tests can see what reached it. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private ReplacementServer(HttpServer http, ExecutorService pool, Backend backend) {
        this.http = http;
        this.pool = pool;
        this.backend = backend;
    }
    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static ReplacementServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        ReplacementServer s = new ReplacementServer(http, Executors.newFixedThreadPool(4), new Backend(base, loadData()));
        http.createContext("/", s::handle);
        http.setExecutor(s.pool);
        http.start();
        return s;
    }
    public int port() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }
    /** Test seed: logs in with a WeChat code as the app would and returns the Auth-Token. */
    public String issueTokenFor(String wxCode) { return backend.loginWithCode(wxCode); }
    /** Test view: the push_token values that report_push_token stored. */
    public List<String> pushTokens() { return backend.pushTokens(); }
    public static void main(String[] a) throws Exception {
        ReplacementServer s = start(Integer.getInteger("readmi.server.port", 18080));
        System.out.println("replacement back end on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }
    /** data.json from the class path (backend/data.json), next to the class, or stubs/backend/. */
    static String loadData() throws IOException {
        String override = System.getProperty("readmi.server.data");
        if (override != null) return Files.readString(Paths.get(override));
        try (InputStream in = ReplacementServer.class.getResourceAsStream("data.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<Path> tries = new ArrayList<>();
        try {
            tries.add(Paths.get(ReplacementServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .resolve("backend/data.json"));
        } catch (Exception ignored) {
        }
        tries.add(Paths.get("stubs/backend/data.json"));
        tries.add(Paths.get("data.json"));
        for (Path p : tries) if (Files.isRegularFile(p)) return Files.readString(p);
        throw new IOException("backend/data.json not found (class path, next to the class, or stubs/backend/)");
    }
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/static/") || path.startsWith("/h5/")) {
                asset(ex, path);
                return;
            }
            byte[] body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
            Object reply;
            if (body.length > MAX_BODY) {
                reply = Backend.envelope(413, "请求体过大", null);
            } else {
                Backend.Req r = new Backend.Req(ex.getRequestMethod().toUpperCase(), path,
                        query(ex.getRequestURI().getRawQuery()), body,
                        ex.getRequestHeaders().getFirst("Content-Type"),
                        ex.getRequestHeaders().getFirst("Auth-Token"),
                        ex.getRequestHeaders().getFirst("Device-UUID"));
                reply = backend.dispatch(r);
                requests.add(r.method + " " + path);
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(Backend.envelope(404, "no such path", null)));
            } else { send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply)); }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(Backend.envelope(500, "server error", null)));
        } finally { ex.close(); }
    }
    /** Uploaded files, generated placeholder images and a minimal album page for the WebView. */
    private void asset(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/files/")) {
            Backend.StoredFile f = backend.file(path.substring(7));
            if (f == null) send(ex, 404, "text/plain", "not found");
            else send(ex, 200, f.contentType(), f.bytes());
        } else if (path.startsWith("/static/")) {
            send(ex, 200, "image/png", generated.computeIfAbsent(path, ReplacementServer::png));
        } else {
            send(ex, 200, "text/html; charset=utf-8", "<!doctype html><html><head><meta charset=utf-8>"
                    + "<meta name=viewport content='width=device-width'></head><body><div id=c></div><script>"
                    + "var temindex={bindData:function(d){var o=typeof d=='string'?JSON.parse(d):d,h='';"
                    + "((o&&o.photo_list)||[]).forEach(function(p){h+='<img style=width:100% src=\"'+p.img_url+'\">';});"
                    + "document.getElementById('c').innerHTML=h;},playMusic:function(){},pauseMusic:function(){},"
                    + "showMusicBtn:function(){},hideMusicBtn:function(){},getH5VersionInfo:function(){return '1';}};"
                    + "if(window.photoAlbum&&photoAlbum.onJsApiReady)photoAlbum.onJsApiReady();</script></body></html>");
        }
    }
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.4f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }
    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }
    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }
    /** One part of a multipart/form-data body. */
    record Part(String name, String filename, String contentType, byte[] data) {}
    /** Splits a multipart/form-data body into its parts; empty when the body is not multipart. */
    static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = contentType == null ? null : param(contentType, "boundary");
        if (boundary == null) return parts;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipNewline(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int gap = 4;
            if (headEnd < 0 || headEnd > end) {
                headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                gap = 2;
            }
            if (headEnd >= 0 && headEnd <= end) {
                Map<String, String> headers = new LinkedHashMap<>();
                for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r?\n")) {
                    int c = line.indexOf(':');
                    if (c > 0) headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
                }
                String disp = headers.getOrDefault("content-disposition", "");
                byte[] data = java.util.Arrays.copyOfRange(body, Math.min(headEnd + gap, end), end);
                parts.add(new Part(param(disp, "name"), param(disp, "filename"), headers.get("content-type"), data));
            }
            at = next;
        }
        return parts;
    }
    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                String v = p.substring(key.length() + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }
    private static int skipNewline(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }
    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
