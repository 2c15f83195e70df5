// Stand-in for the app's backend, the product search API, the Stripe-like card API, the Shopify checkout and the chat service.
package zallelia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/** One small HTTP server: a router over the routes of Backend, Shop and Chat, state in Store. */
public class Server {

    interface Handler {
        Object run(Req r) throws Exception;
    }

    /** Thrown by a handler to answer with an HTTP error and a JSON body. */
    static class Fail extends RuntimeException {
        final int code;
        final Object body;

        Fail(int code, Object body) {
            super(String.valueOf(code));
            this.code = code;
            this.body = body;
        }
    }

    /** A raw answer (pictures). */
    static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Object[]> routes = new ArrayList<>();
    final Store store;

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(this);
        new Backend(this);
        new Shop(this);
        new Chat(this);
        on("GET", "(uploads|media)/(.+)", r -> picture(r.path));
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static Server start(int port) {
        try {
            return new Server(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.url());
    }

    void on(String method, String regex, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(regex), h});
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Fail fail(int code, String message) {
        return new Fail(code, m("message", message));
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            Req r = new Req(this, ex);
            Handler h = null;
            for (Object[] route : routes) {
                Matcher mt = ((Pattern) route[1]).matcher(r.path);
                if (route[0].equals(r.method) && mt.matches()) {
                    r.match = mt;
                    h = (Handler) route[2];
                    break;
                }
            }
            if (h == null) {
                throw fail(404, "Not Found");
            }
            synchronized (store) {
                out = h.run(r);
            }
        } catch (Fail f) {
            code = f.code;
            out = f.body;
        } catch (Exception e) {
            code = 500;
            out = m("message", String.valueOf(e));
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (out instanceof Raw) {
            type = ((Raw) out).type;
            bytes = ((Raw) out).bytes;
        } else {
            bytes = GSON.toJson(out == null ? m() : out).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Uploaded pictures are served as stored; a seed picture path gets a plain coloured PNG. */
    private Object picture(String path) throws IOException {
        byte[] stored = store.files.get(path);
        if (stored != null) {
            return new Raw(stored.length > 3 && stored[1] == 'P' ? "image/png" : "image/jpeg", stored);
        }
        if (!path.startsWith("media/")) {
            throw fail(404, "Not Found");
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        store.files.put(path, bos.toByteArray());
        return new Raw("image/png", bos.toByteArray());
    }

    /** One request: path without the leading slash, query, headers, body and the route's groups. */
    static class Req {
        final Server server;
        final String method, path;
        final Map<String, String> query;
        final String auth, contentType;
        final byte[] body;
        Matcher match;
        private JsonObject json;

        Req(Server server, HttpExchange ex) throws IOException {
            this.server = server;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            query = form(ex.getRequestURI().getRawQuery());
            auth = ex.getRequestHeaders().getFirst("Authorization");
            contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            body = ex.getRequestBody().readAllBytes();
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        static Map<String, String> form(String raw) {
            Map<String, String> map = new HashMap<>();
            if (raw != null && !raw.isEmpty()) {
                for (String pair : raw.split("&")) {
                    int i = pair.indexOf('=');
                    map.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
                }
            }
            return map;
        }

        /** A path group, decoded ("+" stays a plus in a path). */
        String p(int group) {
            return decode(match.group(group).replace("+", "%2B"));
        }

        String q(String key) {
            return query.get(key);
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(q("page")));
            } catch (Exception e) {
                return 1;
            }
        }

        JsonObject json() {
            if (json == null) {
                JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        /** A string value of the JSON body ("" when absent or null). */
        String s(String key) {
            JsonElement e = json().get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        Map<String, String> form() {
            return form(new String(body, StandardCharsets.UTF_8));
        }

        /** The signed-in user from "Authorization: <user id>", or 401. */
        Store.User user() {
            Store.User u = auth == null ? null : server.store.users.get(auth.trim());
            if (u == null) {
                throw fail(401, "Unauthorized");
            }
            return u;
        }

        /** multipart/form-data parts by name: {filename, bytes}. */
        Map<String, Object[]> parts() {
            Map<String, Object[]> parts = new HashMap<>();
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!b.find()) {
                return parts;
            }
            byte[] sep = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int start = at + sep.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, sep, start);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                    parts.put(name.group(1), new Object[]{file.find() ? file.group(1) : null, data});
                }
                at = next;
            }
            return parts;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
