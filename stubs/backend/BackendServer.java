package backend;

// Stand-in for the app's server, which can't be had: its JSON API under right/, the OSS file host,
// the route-table host of UrlRouter, the WeChat and Weibo open APIs the app calls (Providers),
// the plug host's update info, the protocol/help pages, the chat socket and the speech-recognition
// host. It runs in-process on 127.0.0.1 and a free port and keeps all its state in memory.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Entry of the stand-in: {@link #start()} binds the HTTP host and the chat socket on 127.0.0.1.
 * Point the app at it with {@code HttpManager.cacheUrl(server.baseUrl())} (see the README).
 */
public class BackendServer {

    HttpServer http;
    final Api api = new Api(this);
    final ChatSocket chat = new ChatSocket(this);
    final Speech speech = new Speech(this);
    final Providers providers = new Providers(this);
    /** Files served back, by URL path: OSS uploads, avatars, generated covers, BGM and fonts. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private long lastId = 1000;

    public static BackendServer start() {
        BackendServer s = new BackendServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool(daemon()));
        s.http.start();
        s.chat.start();
        s.seedFiles();
        s.api.seed();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int chatPort() {
        return chat.port;
    }

    /** The last verification code issued for this phone (what the SMS would have carried). */
    public String lastCode(String phone) {
        return api.lastCode(phone);
    }

    /**
     * Raises (or sets) the latest app version the update info tells of, with its package file, served
     * at the URL the update info gives; at the start the app's own, 0.0.0, with no file.
     */
    public void setLatestVersion(String version, byte[] apk) {
        String path = "/files/apk/right_" + version + ".apk";
        files.put(path, apk);
        api.latestUrl = baseUrl() + path.substring(1);
        api.latestVersion = version;
    }

    /**
     * A notice of the system account 11000 to uid over the chat socket (3319), as the operators send
     * one: each #-marked word of content links to the route of the same place in routes.
     */
    public void systemNotice(long uid, String content, String... routes) {
        JsonArray links = new JsonArray();
        for (String route : routes) links.add(o("url", route));
        chat.notice(uid, 3319, o("des_uid", uid, "src_uid", 11000, "name", "系统通知", "head", "", "tms", System.currentTimeMillis(),
                "content", content, "content_link_list", links));
    }

    /**
     * A push of the operators to uid through GeTui (its stand-in): the payload, with a push_id of its own,
     * goes to the client id the user's app last reported. Returns the push_id, or null when no device got it.
     */
    public String push(long uid, JsonObject payload) {
        String pushId = newId("push");
        payload.addProperty("push_id", pushId);
        byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
        return com.igexin.sdk.PushManager.push(api.clientIdOf(uid), newId("task"), newId("msg"), bytes) ? pushId : null;
    }

    /** Whether the app reported a tap on the notification of push pushId (report_user_action type 2). */
    public boolean pushClicked(String pushId) {
        return api.pushClicked(pushId);
    }

    /** The work ids the app reported as shown in a list (exposure_report), in order. */
    public java.util.List<Long> exposedIds() {
        return api.exposedIds();
    }

    public void stop() {
        http.stop(0);
        chat.stop();
    }

    // ---- HTTP dispatcher ----

    void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.contains("/asr/")) {
                sendJson(ex, speech.answer(method, path, body, ex.getRequestHeaders().getFirst("Content-Type")));
            } else if (method.equals("PUT")) {
                // Aliyun OSS PutObject (path style: /bucket/objectKey)
                files.put(path, body);
                ex.getResponseHeaders().add("ETag", "\"" + md5(body).toUpperCase() + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", newId("oss"));
                send(ex, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/weixin/") || path.startsWith("/weibo/")) {
                // WeChat's and Weibo's open APIs (Providers)
                sendJson(ex, providers.answer(path, query(ex.getRequestURI().getRawQuery())));
            } else if (path.startsWith("/t/") && providers.longUrl(path) != null) {
                // a Weibo short link (Providers) leads to its long one
                ex.getResponseHeaders().add("Location", providers.longUrl(path));
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.equals("/right/file/upload_head_image")) {
                // ReportBuilder.uploadFile: the head image at registration, before any session
                sendJson(ex, upload(body));
            } else if (path.startsWith("/right/") && method.equals("POST")) {
                sendJson(ex, api.call(path.substring(7), parse(body), sessionOf(ex)));
            } else if (path.equals("/config/android_router_1_1_0.yaml") || path.equals("/config/android_offline_router.yaml")) {
                // UrlRouter's route tables (online and offline), the same table at both paths
                send(ex, 200, "text/yaml; charset=utf-8", Api.ROUTES.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/doc/update/update.json")) {
                sendJson(ex, api.updateInfo(parse(body)));
            } else if (fileAt(path) != null) {
                send(ex, 200, contentType(path), fileAt(path));
            } else if (path.endsWith(".html") || path.contains("/app/") || path.startsWith("/share/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The parameters of a query string, decoded. */
    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new java.util.HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(kv.substring(0, eq), java.net.URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** A stored file by URL path; paths under right/ are the client's getResourceUrl form. */
    byte[] fileAt(String path) {
        byte[] b = files.get(path);
        return b != null || !path.startsWith("/right/") ? b : files.get(path.substring(6));
    }

    /** A stored file by full URL, only when the URL points at this server. */
    byte[] fileAtUrl(String url) {
        try {
            URI u = URI.create(url.trim());
            return "127.0.0.1".equals(u.getHost()) && u.getPort() == port() ? fileAt(u.getPath()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Upload of HttpClientUtil.uploadFile: a JSON head, one '|' byte, then the file bytes. */
    JsonObject upload(byte[] body) {
        int bar = 0;
        while (bar < body.length && body[bar] != '|') bar++;
        if (bar == body.length) return err(0, "上传内容为空");
        JsonObject head = parse(new String(body, 0, bar, StandardCharsets.UTF_8));
        String name = str(head, "name").isEmpty() ? str(head, "file_name") : str(head, "name");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "/files/upload/" + nextId() + ext;
        byte[] data = new byte[body.length - bar - 1];
        System.arraycopy(body, bar + 1, data, 0, data.length);
        files.put(path, data);
        return ok(o("url", baseUrl() + path.substring(1)));
    }

    /** The protocol, help, creator-plan and share pages opened in the web screen. */
    String page(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        String title = name.equals("user_protocol") ? "用户协议" : name.equals("privacy_policy") ? "隐私政策"
                : name.equals("content_regulation") ? "内容规范" : name.equals("copyright_statement") ? "版权声明"
                : name.equals("convention") ? "社区公约" : path.contains("creator_plan") ? "创作者计划"
                : path.startsWith("/share/") ? "作品分享" : "帮助";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + title + "正文。</p></body></html>";
    }

    static String sessionOf(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            part = part.trim();
            if (part.startsWith("JSESSIONID=")) return part.substring(11);
        }
        return null;
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".wav") ? "audio/wav" : p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".ttf") ? "font/ttf"
                : "application/octet-stream";
    }

    static void sendJson(HttpExchange ex, JsonElement reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- files the server holds from the start: covers, avatars, BGM, a font ----

    void seedFiles() {
        Color[] colors = {new Color(0xFF7A59), new Color(0x4B8BF5), new Color(0x38B48B)};
        for (int i = 1; i <= colors.length; i++) {
            files.put("/files/cover/" + i + ".png", png(colors[i - 1]));
            files.put("/files/head/" + i + ".png", png(colors[i - 1].darker()));
            files.put("/files/bgm/" + i + ".wav", wav(16000, 4000, 220.0 * (i + 1), 0));
        }
        File font = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        if (!font.exists()) font = findFont(new File("/usr/share/fonts"));
        if (font != null) {
            try {
                files.put("/files/font/" + font.getName(), Files.readAllBytes(font.toPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static File findFont(File dir) {
        File[] list = dir.listFiles();
        if (list == null) return null;
        for (File f : list) {
            File found = f.isDirectory() ? findFont(f) : f.getName().endsWith(".ttf") ? f : null;
            if (found != null) return found;
        }
        return null;
    }

    static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * A 16-bit mono WAV of the given length with a tone; with burstMs > 0 the tone comes in bursts
     * of that length separated by half as much silence (a voice-like recording).
     */
    static byte[] wav(int rate, int ms, double freq, int burstMs) {
        int n = rate * ms / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int dataLen = n * 2;
        writeAscii(out, "RIFF"); le(out, 36 + dataLen, 4); writeAscii(out, "WAVEfmt ");
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate * 2, 4); le(out, 2, 2); le(out, 16, 2);
        writeAscii(out, "data"); le(out, dataLen, 4);
        for (int i = 0; i < n; i++) {
            long t = i * 1000L / rate;
            boolean on = burstMs <= 0 || t % (burstMs + burstMs / 2) < burstMs;
            le(out, on ? (int) (8000 * Math.sin(2 * Math.PI * freq * i / rate)) : 0, 2);
        }
        return out.toByteArray();
    }

    static void writeAscii(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
    }

    static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    // ---- ids ----

    synchronized long nextId() {
        return ++lastId;
    }

    static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    static ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        };
    }

    // ---- JSON helpers (Gson tree, so the server does not depend on Android's org.json) ----

    /** The reply shape the client parses: rc, msg and data. */
    static JsonObject ok(JsonObject data) {
        JsonObject j = o("rc", 1, "msg", "");
        if (data != null) j.add("data", data);
        return j;
    }

    static JsonObject err(int rc, String msg) {
        return o("rc", rc, "msg", msg);
    }

    /** An object from key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object item : (Iterable<?>) v) a.add(el(item));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject parse(byte[] body) {
        return parse(new String(body, StandardCharsets.UTF_8));
    }

    static JsonObject parse(String text) {
        try {
            JsonElement e = new JsonParser().parse(text);
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            // The client's signed form (HttpManager.buildRequestBody, used when it repeats a request
            // after renewing an expired session): the request's JSON, with t and sign, as "param".
            JsonElement param = o.size() == 1 ? o.get("param") : null;
            return param != null && param.isJsonPrimitive() ? parse(param.getAsString()) : o;
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static long num(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        if (e == null || !e.isJsonPrimitive()) return 0;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean() ? 1 : 0;
        try {
            return (long) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static boolean flag(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : num(j, key) != 0);
    }

    static JsonObject obj(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
