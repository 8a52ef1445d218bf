// StoreStub: a stand-in for the store server, which can't be had here. It answers the store API the
// app uses (see shared/STORE-API.md) under /wp-json/b2vr/v1/ with real work: accounts, e-mail codes
// (written to this log instead of mailed), the catalogue from store-data.txt, access rules, credit
// purchases, downloads with Range resume, the update check, and placeholder PNG images.
// Run: java stubs/StoreStub.java PORT [data file]   (binds 127.0.0.1 only)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StoreStub {
    static final String API = "/wp-json/b2vr/v1/";
    static final SecureRandom RANDOM = new SecureRandom();

    static class Account {
        int id;
        String username, email, password, name, vip, vipName, vipExpiry;
        boolean vipPermanent;
        double credit;
        final Set<Integer> bought = new HashSet<>();
    }

    static class Game {
        int id, ratingCount;
        String section, type, date, title, version, pkg, tags, description;
        double price, rating;
        long apkSize;
        boolean obbIsFolder;
        final LinkedHashMap<String, Long> obb = new LinkedHashMap<>();
    }

    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<Game> games = new ArrayList<>();
    // served file path "/files/<key>/<name>" -> size in bytes
    final Map<String, Long> files = new HashMap<>();
    int nextAccountId = 1;
    String[] update;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/StoreStub.java PORT [data file]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path data = args.length > 1 ? Path.of(args[1]) : Path.of("stubs", "store-data.txt");
        if (!Files.exists(data)) data = Path.of("store-data.txt");
        StoreStub stub = new StoreStub();
        stub.load(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StoreStub: a stand-in for the store server, not the real store.");
        System.out.println("Listening on http://127.0.0.1:" + port + "/ (API base http://127.0.0.1:" + port + API + ")");
        System.out.println("Data: " + data.toAbsolutePath() + " (" + stub.games.size() + " games, " + stub.accounts.size() + " accounts)");
    }

    void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "account": {
                    Account a = new Account();
                    a.id = Integer.parseInt(f[1]);
                    a.username = f[2];
                    a.email = f[3];
                    a.password = f[4];
                    a.name = f[5];
                    a.vip = f[6];
                    a.vipName = f[7];
                    a.vipExpiry = f[8];
                    a.vipPermanent = Boolean.parseBoolean(f[9]);
                    a.credit = f[10].isEmpty() ? 0 : Double.parseDouble(f[10]);
                    accounts.add(a);
                    nextAccountId = Math.max(nextAccountId, a.id + 1);
                    break;
                }
                case "update":
                    update = f;
                    files.put("/files/update/" + f[3], Long.parseLong(f[4]));
                    break;
                case "game": {
                    Game g = new Game();
                    g.id = Integer.parseInt(f[1]);
                    g.section = f[2];
                    g.type = f[3];
                    g.price = Double.parseDouble(f[4]);
                    g.date = f[5];
                    g.title = f[6];
                    g.version = f[7];
                    g.pkg = f[8];
                    g.rating = Double.parseDouble(f[9]);
                    g.ratingCount = Integer.parseInt(f[10]);
                    g.apkSize = Long.parseLong(f[11]);
                    if (!f[12].equals("-")) {
                        g.obbIsFolder = f[12].startsWith("folder=");
                        for (String part : f[12].substring(f[12].indexOf('=') + 1).split(",")) {
                            int colon = part.lastIndexOf(':');
                            g.obb.put(part.substring(0, colon), Long.parseLong(part.substring(colon + 1)));
                        }
                    }
                    g.tags = f[13];
                    g.description = f[14];
                    games.add(g);
                    files.put("/files/" + g.id + "/" + apkName(g), g.apkSize);
                    g.obb.forEach((name, size) -> files.put("/files/" + g.id + "/" + name, size));
                    break;
                }
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
    }

    static String apkName(Game g) {
        return g.pkg + "-" + g.version + ".apk";
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status;
        try {
            if (path.startsWith(API)) {
                Map<String, Object> out = new LinkedHashMap<>();
                if (!ex.getRequestMethod().equals("POST")) {
                    status = error(out, 405, "Use POST");
                } else {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    synchronized (this) {
                        status = api(ex, path.substring(API.length()), parseForm(body), out);
                    }
                }
                send(ex, status, "application/json; charset=utf-8", json(out).getBytes(StandardCharsets.UTF_8));
            } else if (files.containsKey(path)) {
                status = sendFile(ex, path, files.get(path));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                status = 200;
                send(ex, status, "image/png", png(path.startsWith("/img/avatar/") ? 96 : 160, path.hashCode()));
            } else if (path.startsWith("/video/")) {
                status = 200;
                String html = "<html><body style=\"background:#111;color:#eee\"><p>Trailer placeholder for game "
                        + path.substring(7) + " (store stand-in)</p></body></html>";
                send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                status = 404;
                send(ex, status, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            Map<String, Object> out = new LinkedHashMap<>();
            error(out, 500, "Server error: " + e);
            send(ex, status, "application/json; charset=utf-8", json(out).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + status);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // a malformed % escape: keep the value as it came
            }
            form.put(key, value);
        }
        return form;
    }

    static int error(Map<String, Object> out, int status, String message) {
        out.put("success", false);
        out.put("message", message);
        return status;
    }

    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    Account caller(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        return tokens.get(auth.substring(7).trim());
    }

    // ---- API ----

    int api(HttpExchange ex, String endpoint, Map<String, String> form, Map<String, Object> out) {
        String base = base(ex);
        Account me = caller(ex);
        if (endpoint.equals("login")) return login(form, base, out);
        if (endpoint.equals("register")) return register(form, base, out);
        if (endpoint.equals("games")) return games(form, me, base, out);
        if (endpoint.equals("update")) {
            out.put("version_code", Integer.parseInt(update[1]));
            out.put("version_name", update[2]);
            out.put("download_url", base + "/files/update/" + update[3]);
            out.put("changelog", update[5].replace("\\n", "\n"));
            return 200;
        }
        if (endpoint.equals("me") || endpoint.startsWith("download/")) {
            if (me == null) return error(out, 401, "Not logged in or session expired");
            if (endpoint.equals("me")) {
                out.put("id", me.id);
                out.putAll(profile(me, base));
                return 200;
            }
            return download(endpoint.substring("download/".length()), me, base, out);
        }
        return error(out, 404, "No such endpoint: " + endpoint);
    }

    int login(Map<String, String> form, String base, Map<String, Object> out) {
        String username = form.getOrDefault("username", "");
        String password = form.getOrDefault("password", "");
        for (Account a : accounts) {
            if ((a.username.equals(username) || a.email.equalsIgnoreCase(username)) && a.password.equals(password)) {
                out.put("success", true);
                out.put("token", newToken(a));
                out.put("user", user(a, base));
                out.put("message", "Login successful");
                return 200;
            }
        }
        return error(out, 401, "Invalid username or password");
    }

    int register(Map<String, String> form, String base, Map<String, Object> out) {
        String email = form.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty() || !email.contains("@")) return error(out, 400, "A valid email is required");
        if (findByEmail(email) != null) return error(out, 409, "Email already registered");
        if ("send_code".equals(form.get("action"))) {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            codes.put(email, code);
            System.out.println("code for " + email + ": " + code);
            out.put("success", true);
            out.put("message", "Verification code sent to " + email);
            return 200;
        }
        String username = form.getOrDefault("username", "").trim();
        String password = form.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) return error(out, 400, "Username and password are required");
        String code = codes.get(email);
        if (code == null || !code.equals(form.getOrDefault("code", "").trim())) {
            return error(out, 400, "Invalid or expired verification code");
        }
        for (Account a : accounts) {
            if (a.username.equalsIgnoreCase(username)) return error(out, 409, "Username already taken");
        }
        codes.remove(email);
        Account a = new Account();
        a.id = nextAccountId++;
        a.username = username;
        a.email = email;
        a.password = password;
        a.name = username;
        a.vip = a.vipName = a.vipExpiry = "";
        accounts.add(a);
        out.put("success", true);
        out.put("token", newToken(a));
        out.put("user", user(a, base));
        out.put("message", "Registration successful");
        return 200;
    }

    Account findByEmail(String email) {
        for (Account a : accounts) if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    String newToken(Account a) {
        byte[] raw = new byte[24];
        RANDOM.nextBytes(raw);
        String token = HexFormat.of().formatHex(raw);
        tokens.put(token, a);
        return token;
    }

    static String activeVip(Account a) {
        if (a.vip.isEmpty()) return "";
        boolean current = a.vipPermanent || a.vipExpiry.isEmpty()
                || !LocalDate.parse(a.vipExpiry).isBefore(LocalDate.now());
        return current ? a.vip : "";
    }

    static String avatar(Account a, String base) {
        return base + "/img/avatar/" + a.id + ".png";
    }

    static Map<String, Object> user(Account a, String base) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("username", a.username);
        u.putAll(profile(a, base));
        return u;
    }

    // What the account shows of itself: in `me` and in the user of a login or register answer.
    static Map<String, Object> profile(Account a, String base) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("name", a.name);
        u.put("vip", activeVip(a));
        u.put("vip_name", activeVip(a).isEmpty() ? "" : a.vipName);
        u.put("vip_expiry", a.vipExpiry);
        u.put("vip_permanent", a.vipPermanent);
        u.put("credit", a.credit);
        u.put("avatar", avatar(a, base));
        return u;
    }

    static boolean allowed(Game g, Account a) {
        switch (g.type) {
            case "free": return true;
            case "vip": return a != null && !activeVip(a).isEmpty();
            case "credit": return a != null && (a.bought.contains(g.id) || a.credit >= g.price || !activeVip(a).isEmpty());
            default: return false;
        }
    }

    static int number(Map<String, String> form, String key, int fallback) {
        try {
            return Integer.parseInt(form.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    int games(Map<String, String> form, Account me, String base, Map<String, Object> out) {
        String section = form.getOrDefault("section_category", "");
        String category = form.getOrDefault("category", "");
        String search = form.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        List<Game> found = new ArrayList<>();
        for (Game g : games) {
            if (!section.isEmpty() && !g.section.equals(section)) continue;
            if (!category.isEmpty() && !g.type.equals(category)) continue;
            if (!search.isEmpty() && !g.title.toLowerCase(Locale.ROOT).contains(search)) continue;
            found.add(g);
        }
        Comparator<Game> byDate = Comparator.comparing((Game g) -> g.date).thenComparingInt(g -> g.id);
        found.sort("oldest".equals(form.get("sort")) ? byDate : byDate.reversed());
        int perPage = Math.max(1, number(form, "per_page", 20));
        int page = Math.max(1, number(form, "page", 1));
        int totalPages = Math.max(1, (found.size() + perPage - 1) / perPage);
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            list.add(gameJson(found.get(i), me, base));
        }
        out.put("success", true);
        out.put("games", list);
        out.put("total_pages", totalPages);
        return 200;
    }

    static Map<String, Object> gameJson(Game g, Account me, String base) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", g.id);
        j.put("title", g.title);
        j.put("thumbnail", base + "/img/thumb/" + g.id + ".png");
        j.put("video", base + "/video/" + g.id);
        j.put("description", g.description);
        j.put("version", g.version);
        long total = g.apkSize;
        for (long size : g.obb.values()) total += size;
        j.put("size", String.format(Locale.ROOT, "%.1f KB", total / 1024.0));
        j.put("package", g.pkg);
        j.put("date", g.date);
        j.put("rating", g.rating);
        j.put("rating_count", g.ratingCount);
        Map<String, Object> access = new LinkedHashMap<>();
        access.put("type", g.type);
        access.put("allowed", allowed(g, me));
        access.put("value", g.price);
        j.put("access", access);
        j.put("original_type", g.type);
        j.put("original_value", g.price);
        j.put("screenshots", List.of(base + "/img/shot/" + g.id + "-1.png", base + "/img/shot/" + g.id + "-2.png"));
        j.put("tags", g.tags.isEmpty() ? List.of() : List.of(g.tags.split(",")));
        return j;
    }

    int download(String id, Account me, String base, Map<String, Object> out) {
        Game game = null;
        for (Game g : games) if (String.valueOf(g.id).equals(id)) game = g;
        if (game == null) {
            out.put("allowed", false);
            out.put("reason", "Game not found");
            return error(out, 404, "Game not found");
        }
        if (!allowed(game, me)) {
            String reason = game.type.equals("vip") ? "VIP membership required"
                    : game.type.equals("credit") ? "Not enough credit: needs " + (int) game.price + ", you have " + (int) me.credit
                    : "Unknown access type";
            out.put("allowed", false);
            out.put("reason", reason);
            return error(out, 403, reason);
        }
        // A non-VIP account pays for a credit game once; a VIP member gets it without charge.
        if (game.type.equals("credit") && activeVip(me).isEmpty() && me.bought.add(game.id)) {
            me.credit -= game.price;
            System.out.println(me.username + " bought game " + game.id + " for " + game.price + ", credit left " + me.credit);
        }
        String dir = base + "/files/" + game.id + "/";
        out.put("success", true);
        out.put("allowed", true);
        out.put("reason", "");
        out.put("apk_url", dir + apkName(game));
        out.put("apk_name", apkName(game));
        out.put("apk_size", game.apkSize);
        out.put("package", game.pkg);
        String obbName = !game.obbIsFolder && !game.obb.isEmpty() ? game.obb.keySet().iterator().next() : "";
        out.put("obb_url", obbName.isEmpty() ? "" : dir + obbName);
        out.put("obb_name", obbName);
        out.put("obb_size", obbName.isEmpty() ? 0L : game.obb.get(obbName));
        out.put("obb_is_folder", game.obbIsFolder);
        List<Object> obbFiles = new ArrayList<>();
        if (game.obbIsFolder) {
            game.obb.forEach((name, size) -> {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("name", name);
                f.put("url", dir + name);
                f.put("size", size);
                obbFiles.add(f);
            });
        }
        out.put("obb_files", obbFiles);
        return 200;
    }

    // ---- files and images ----

    static int sendFile(HttpExchange ex, String path, long size) throws IOException {
        long start = 0, end = size - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            try {
                start = Long.parseLong(se[0].trim());
                if (se.length > 1 && !se[1].isBlank()) end = Math.min(end, Long.parseLong(se[1].trim()));
            } catch (NumberFormatException e) {
                start = -1;
            }
            if (start < 0 || start >= size || end < start) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return 416;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = end - start + 1;
        ex.sendResponseHeaders(status, length);
        int seed = path.hashCode();
        try (OutputStream out = ex.getResponseBody()) {
            byte[] buf = new byte[8192];
            for (long pos = start; pos <= end; ) {
                int n = (int) Math.min(buf.length, end - pos + 1);
                for (int i = 0; i < n; i++) buf[i] = contentByte(seed, pos + i);
                out.write(buf, 0, n);
                pos += n;
            }
        }
        return status;
    }

    // Deterministic file contents: the same path always gives the same bytes, so resumed parts match.
    static byte contentByte(int seed, long pos) {
        long x = (pos + 1) * 0x9E3779B97F4A7C15L ^ seed;
        x ^= x >>> 29;
        return (byte) (x * 0xBF58476D1CE4E5B9L >>> 56);
    }

    static byte[] png(int side, int seed) throws IOException {
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (seed & 0xBFBFBF);
        for (int y = 0; y < side; y++) for (int x = 0; x < side; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    // ---- minimal JSON writer ----

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            sb.append(v); // numbers and booleans
        }
    }
}
