// Stand-in for the game's web server at http://games.example/wp-content/... (level ranking and
// score boards), which cannot be reached here. A small in-memory HTTP server on 127.0.0.1: the app
// reaches it through the JVM's http.proxyHost/http.proxyPort, so request targets are full URLs.
package games.example;

import com.obbevel.common.util.Hasher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    private static class Entry {
        final String device;
        String name;
        long score;

        Entry(String device, String name, long score) {
            this.device = device;
            this.name = name;
            this.score = score;
        }
    }

    private final HttpServer server;
    /** game -> (device -> level) */
    private final Map<String, Map<String, Integer>> levels = new HashMap<>();
    /** game + "\n" + board -> (device -> entry) */
    private final Map<String, Map<String, Entry>> boards = new HashMap<>();

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(null);
        server.start();
    }

    public static GameServer start() throws IOException {
        return new GameServer(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void pointJvmAtIt() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        GameServer gs = new GameServer(port);
        System.out.println("Game server stand-in listening on 127.0.0.1:" + gs.getPort()
                + "; start the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + gs.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body = "";
        try {
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            switch (ex.getRequestURI().getPath()) {
                case "/wp-content/levels/index.php" -> body = level(q);
                case "/wp-content/scores/submit.php" -> body = submit(q);
                case "/wp-content/scores/list.php" -> body = list(q);
                default -> code = 404;
            }
            if (body == null) { // hash mismatch
                code = 403;
                body = "";
            }
        } catch (IllegalArgumentException e) { // missing or malformed parameter
            code = 400;
            body = "";
        } catch (NoSuchAlgorithmException e) {
            code = 500;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Returns null when the hash does not match (answered as 403). */
    private String level(Map<String, String> q) throws NoSuchAlgorithmException {
        String device = param(q, "id"), game = param(q, "game"), n = param(q, "level"), hash = param(q, "hash");
        int level = Integer.parseInt(n);
        if (!Hasher.hash(device + game + n).equals(hash)) {
            return null;
        }
        synchronized (levels) {
            Map<String, Integer> byDevice = levels.computeIfAbsent(game, g -> new HashMap<>());
            byDevice.put(device, level);
            long better = byDevice.values().stream().filter(v -> v > level).count();
            return byDevice.size() + "," + (better + 1);
        }
    }

    private String submit(Map<String, String> q) throws NoSuchAlgorithmException {
        String game = param(q, "game"), board = param(q, "board"), device = param(q, "id");
        String name = param(q, "name"), s = param(q, "score"), hash = param(q, "hash");
        param(q, "extra");
        long score = Long.parseLong(s);
        if (!Hasher.hash(game + board + device + s).equals(hash)) {
            return null;
        }
        synchronized (boards) {
            Map<String, Entry> entries = boards.computeIfAbsent(game + "\n" + board, k -> new HashMap<>());
            Entry e = entries.get(device);
            if (e == null) {
                entries.put(device, new Entry(device, name, score));
            } else {
                e.name = name;
                e.score = Math.max(e.score, score);
            }
        }
        return "OK";
    }

    private String list(Map<String, String> q) {
        String game = param(q, "game"), board = param(q, "board"), device = param(q, "id");
        StringBuilder sb = new StringBuilder();
        synchronized (boards) {
            List<Entry> sorted = new ArrayList<>(boards.getOrDefault(game + "\n" + board, Map.of()).values());
            sorted.sort(Comparator.comparingLong((Entry e) -> -e.score)
                    .thenComparing(e -> e.name).thenComparing(e -> e.device));
            int rank = 1;
            for (Entry e : sorted) {
                sb.append(rank++).append(';').append(e.name).append(';').append(e.score).append(';')
                        .append(e.device.equals(device) ? 1 : 0).append('\n');
            }
        }
        return sb.toString();
    }

    private static String param(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null) {
            throw new IllegalArgumentException("missing " + key);
        }
        return v;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(k, v);
        }
        return q;
    }
}
