/*
 * Replacement for the app's real learning server (a stand-in written for running and testing the app).
 * LearnServer is the HTTP side: it listens on 127.0.0.1 at a given port, routes /LearnExam.asmx/<Method>
 * and /ManageCiva.asmx/<Method> to Store, and serves the files the app loads by URL (/media/...,
 * /webpage/..., /download/...). Absolute URLs are built from the request's Host header.
 */
package com.garrenex.erobot.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LearnServer {
    private static final Pattern API = Pattern.compile("/(LearnExam|ManageCiva)\\.asmx/(\\w+)");
    private static final Pattern MEDIA = Pattern.compile("/media/(pic|video|audio)/(\\w+)\\.(png|mp4|mp3)");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private LearnServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static LearnServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        Store store = new Store();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "learn-server");
                t.setDaemon(true);
                return t;
            });
            LearnServer server = new LearnServer(http, pool, store);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** What the SMS stand-in last texted to mobile: the code it waits for, or null. */
    public String smsCode(String mobile) {
        return store.smsCode(mobile);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs until killed; args[0] is the port (default 0 = any free port). */
    public static void main(String[] args) throws InterruptedException {
        LearnServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("LearnServer listening on http://127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
            Matcher m = API.matcher(path);
            if (m.matches()) {
                api(ex, m.group(1), m.group(2), base);
            } else if ((m = MEDIA.matcher(path)).matches()) {
                media(ex, m.group(1), m.group(2), m.group(3));
            } else if (path.startsWith("/webpage/share/") && path.endsWith(".html")) {
                html(ex, store.page(path.substring(15, path.length() - 5), true));
            } else if (path.matches("/webpage/\\w+\\.html")) {
                html(ex, store.page(path.substring(9, path.length() - 5), false));
            } else if (path.startsWith("/download/") && store.isApk(path.substring(10))) {
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + path.substring(10) + "\"");
                bytes(ex, "application/vnd.android.package-archive", apk());
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String service, String method, String base) throws IOException {
        if (!store.knows(service, method)) {
            notFound(ex);
            return;
        }
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = JSON.parseObject(body);
            for (String k : json.keySet()) put(params, k, json.getString(k));
        } else {
            parseForm(body, params);
        }
        JSONObject result = store.call(service, method, params, base);
        String text = JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect);
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Adds the pairs of a form-urlencoded string; a missing key, "" or "null" stays null (absent). */
    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            put(params, k, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void put(Map<String, String> params, String k, String v) {
        if (v == null || v.isEmpty() || "null".equals(v)) params.remove(k);
        else params.put(k, v);
    }

    private void media(HttpExchange ex, String kind, String id, String ext) throws IOException {
        if (kind.equals("pic") && ext.equals("png")) {
            String label = store.picLabel(id);
            if (label == null) notFound(ex);
            else bytes(ex, "image/png", picture(id, label));
        } else if (kind.equals("video") && ext.equals("mp4") && store.hasVideo(id)) {
            bytes(ex, "video/mp4", resource("/media/video.mp4"));
        } else if (kind.equals("audio") && ext.equals("mp3") && store.hasAudio(id)) {
            bytes(ex, "audio/mpeg", resource("/media/listen.mp3"));
        } else {
            notFound(ex);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = LearnServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing resource " + name);
            return in.readAllBytes();
        }
    }

    /** A small PNG with a colour taken from the id and the label written on it. */
    private static byte[] picture(String id, String label) throws IOException {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.35f, 0.95f));
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.WHITE);
        g.fillOval(70, 20, 100, 100);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        int w = g.getFontMetrics().stringWidth(label);
        g.drawString(label, Math.max(4, (240 - w) / 2), 148);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Placeholder APK bytes: a zip that names the version it stands for. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Placeholder package from the replacement learning server, versionCode "
                    + store.versionCode() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static void html(HttpExchange ex, String page) throws IOException {
        if (page == null) notFound(ex);
        else send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json; charset=utf-8", JSON.toJSONString(Store.envelope(1, "接口或文件不存在",
                new JSONObject())).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends file bytes, honouring a single "Range: bytes=a-b" request with 206. */
    private static void bytes(HttpExchange ex, String type, byte[] data) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, type, data);
            return;
        }
        int n = data.length;
        long start, end;
        if (m.group(1).isEmpty()) {
            start = Math.max(0, n - Long.parseLong(m.group(2)));
            end = n - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(m.group(2)));
        }
        if (start >= n || start > end) {
            h.set("Content-Range", "bytes */" + n);
            send(ex, 416, type, new byte[0]);
            return;
        }
        h.set("Content-Range", "bytes " + start + "-" + end + "/" + n);
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
