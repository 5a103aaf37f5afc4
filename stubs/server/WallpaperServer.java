// Stand-in for the app's wallpaper API server (NOT the real server): it serves the API contract
// (shared/API.md beside the project) from the data file stubs/server/wallpapers.txt plus in-memory state.
// Plain JDK 17. Run from the project root: java stubs/server/WallpaperServer.java [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.stream.Collectors;

public class WallpaperServer {
    private static final String DATA_FILE = "stubs/server/wallpapers.txt";
    private static final int PAGE_SIZE = 10, THUMB_WIDTH = 300, MAX_BODY = 25 << 20;
    private static final long DAY = 86_400_000L;
    private static final String OK = "1111", FAIL = "0000";
    /** Generated and scaled images by key; deterministic, so shared by all instances in a JVM. */
    private static final Map<String, Lazy> IMAGES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Wallpaper {
        String id, name, title, userId, fullName, resolution, photographer = "", website = "",
                licence = "", licenceLink = "", tags, categoryId = "";
        int views, downloads, status, width, height;
        long size; // bytes: stated in the data file, or the length of an uploaded image
        boolean clear;
        long uploaded;
        byte[] sent; // the bytes of an uploaded image; null for the generated data wallpapers
    }

    private static final class User { String id, key, name; }

    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        ApiError(String message) { super(message); }
    }

    private static final class Lazy {
        private byte[] value;
        synchronized byte[] get(Supplier<byte[]> make) { return value != null ? value : (value = make.get()); }
    }

    private interface Api { Map<String, Object> answer(Request r) throws ApiError; }

    private record Route(String method, boolean paged, Api api) {}

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Map<String, Route> routes = new HashMap<>();
    private String apiKey;
    private final Map<String, String> categories = new LinkedHashMap<>(), collections = new LinkedHashMap<>();
    private final Map<String, List<String>> members = new HashMap<>();
    // Everything below is guarded by "this".
    private final List<Wallpaper> wallpapers = new ArrayList<>();
    private final Map<String, User> usersByKey = new HashMap<>(), usersByEmail = new HashMap<>();
    private final Map<String, Map<String, Long>> favorites = new HashMap<>(); // user id -> wallpaper id -> favorite id
    private long nextFavoriteId = 1, nextUserId = 1, nextWallpaperId = 1;
    private volatile boolean stopped;

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the data file read afresh. */
    public static WallpaperServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        WallpaperServer s = new WallpaperServer(port);
        s.http.start();
        Thread warm = new Thread(s::warmUp, "wallpaper-images");
        warm.setDaemon(true);
        warm.start();
        return s;
    }

    public void stop() { stopped = true; http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        WallpaperServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Wallpaper API stand-in on http://127.0.0.1:" + s.port() + " (API key " + s.apiKey + ")");
    }

    private WallpaperServer(int port) throws IOException {
        load(Path.of(DATA_FILE));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        route("latest", "GET", true, r -> page(r, "latestWallpapersList", approved(w -> true), false));
        route("clear", "GET", true, r -> page(r, "clearWallpapersList", approved(w -> w.clear), false));
        route("popular", "GET", true, this::popular);
        route("categories", "GET", false, r -> groups("categoryList", categories, id -> approved(w -> w.categoryId.equals(id))));
        route("collections", "GET", false, r -> groups("collectionList", collections, this::inCollection));
        route("category_wallpapers", "GET", true, r -> {
            String id = known(categories, r.get("category_id"), "Invalid category id");
            return page(r, "categoryWallpapersList", approved(w -> w.categoryId.equals(id)), false);
        });
        route("collection_wallpapers", "GET", true, r -> page(r, "collectionWallpapersList",
                inCollection(known(collections, r.get("collection_id"), "Invalid collection id")), false));
        route("favorites", "GET", true, this::favoriteList);
        route("my_uploads", "GET", true, r -> {
            String uid = r.user().id;
            return page(r, "myWallpapersList", newestFirst(snapshot(w -> w.userId.equals(uid))), true);
        });
        route("search", "POST", true, r -> {
            String k = r.get("keyword").trim().toLowerCase(Locale.ROOT);
            if (k.isEmpty()) throw new ApiError("Please enter a keyword");
            return page(r, "filterWallpapersList", approved(w -> w.title.toLowerCase(Locale.ROOT).contains(k)
                    || List.of(w.tags.toLowerCase(Locale.ROOT).split(",")).stream().anyMatch(t -> t.trim().contains(k))), false);
        });
        route("logout", "GET", false, r -> { r.user(); return ok(); });
        route("login", "POST", false, this::login);
        route("add_favorite", "GET", false, r -> favorite(r, true));
        route("remove_favorite", "GET", false, r -> favorite(r, false));
        route("upload", "POST", false, this::upload);
    }

    private void route(String name, String method, boolean paged, Api api) { routes.put("/api/" + name, new Route(method, paged, api)); }

    private int port() { return http.getAddress().getPort(); }

    // ---------------------------------------------------------------- data file

    private void load(Path file) throws IOException {
        Map<String, String> users = new HashMap<>();
        Map<String, String[]> licences = new HashMap<>();
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.trim().split("\\|", -1);
            switch (f[0]) {
                case "api_key" -> apiKey = f[1];
                case "category" -> categories.put(f[1], f[2]);
                case "collection" -> { collections.put(f[1], f[2]); members.put(f[1], List.of(f[3].split(","))); }
                case "user" -> users.put(f[1], f[2]);
                case "licence" -> licences.put(f[1], new String[]{f[2], f[3]});
                case "wallpaper" -> {
                    Wallpaper w = new Wallpaper();
                    w.id = f[1]; w.name = f[2]; w.title = f[3]; w.userId = f[4]; w.fullName = users.getOrDefault(f[4], "");
                    w.views = Integer.parseInt(f[5]); w.downloads = Integer.parseInt(f[6]); w.resolution = f[7];
                    String[] wh = f[7].split("x");
                    w.width = Integer.parseInt(wh[0]); w.height = Integer.parseInt(wh[1]);
                    w.size = Long.parseLong(f[8]); w.photographer = f[9]; w.website = f[10];
                    String[] lic = licences.getOrDefault(f[11], new String[]{f[11], ""});
                    w.licence = lic[0]; w.licenceLink = lic[1];
                    w.tags = f[12]; w.categoryId = f[13]; w.clear = f[14].equals("1"); w.status = Integer.parseInt(f[15]);
                    w.uploaded = now - Long.parseLong(f[16]) * DAY;
                    wallpapers.add(w);
                    nextWallpaperId = Math.max(nextWallpaperId, Long.parseLong(w.id) + 1);
                    nextUserId = Math.max(nextUserId, Long.parseLong(w.userId) + 1);
                }
                default -> throw new IOException("Unknown record in " + file + ": " + line);
            }
        }
        for (String id : users.keySet()) nextUserId = Math.max(nextUserId, Long.parseLong(id) + 1);
        if (apiKey == null) throw new IOException("No api_key in " + file);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private final class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        Request(HttpExchange ex) throws IOException {
            parseForm(ex.getRequestURI().getRawQuery(), fields);
            if (!ex.getRequestMethod().equals("POST")) return;
            byte[] body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
            if (body.length > MAX_BODY) throw new IOException("Request body too large");
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) parseMultipart(body, type);
            else parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }

        String get(String name) { return fields.getOrDefault(name, ""); }

        int page() { try { return Math.max(1, Integer.parseInt(get("page").trim())); } catch (NumberFormatException e) { return 1; } }

        /** The user for user_key, or null for an empty or unknown key. */
        User userOrNull() { synchronized (WallpaperServer.this) { return usersByKey.get(get("user_key")); } }

        User user() throws ApiError { return Optional.ofNullable(userOrNull()).orElseThrow(() -> new ApiError("Invalid user key")); }

        private void parseMultipart(byte[] body, String type) throws IOException {
            String boundary = null;
            for (String p : type.split(";")) {
                p = p.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
            if (boundary == null || boundary.isEmpty()) throw new IOException("No multipart boundary");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                pos += delim.length;
                if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) break; // closing delimiter
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
                int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
                if (end < 0) throw new IOException("Malformed multipart body");
                String name = null, fileName = null;
                for (String h : new String(body, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                    if (!h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                    name = param(h, "name");
                    fileName = param(h, "filename");
                }
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
                if (name != null && fileName != null) { files.put(name, content); fileNames.put(name, fileName); }
                else if (name != null) fields.put(name, new String(content, StandardCharsets.UTF_8));
                pos = end + 2;
            }
        }
    }

    /** A parameter of a Content-Disposition header, e.g. name="title" (quoted or not). */
    private static String param(String header, String key) {
        for (String p : header.substring(header.indexOf(':') + 1).split(";")) {
            String[] kv = p.trim().split("=", 2);
            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(key)) {
                String v = kv[1].trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) api(ex, path);
            else if (path.startsWith("/wallpapers/") && ex.getRequestMethod().equals("GET")) image(ex, path.substring(12));
            else send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain; charset=UTF-8", "Server error".getBytes(StandardCharsets.UTF_8)); } catch (IOException | RuntimeException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Route route = routes.get(path);
        int status = route == null ? 404 : ex.getRequestMethod().equals(route.method()) ? 200 : 405;
        Map<String, Object> answer;
        if (route == null) answer = failure(false, "Unknown call");
        else if (status == 405) answer = failure(route.paged(), "Use " + route.method() + " for this call");
        else {
            try {
                Request r = new Request(ex);
                if (!apiKey.equals(r.get("api_key"))) throw new ApiError("Invalid API key");
                answer = route.api().answer(r);
            } catch (ApiError e) {
                answer = failure(route.paged(), e.getMessage());
            } catch (IOException e) {
                answer = failure(route.paged(), "Bad request: " + e.getMessage());
            }
        }
        send(ex, status, "application/json; charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    // ---------------------------------------------------------------- JSON

    /** An ordered JSON object from key, value, key, value, ... */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok() { return obj("response_code", OK); }

    private static Map<String, Object> failure(boolean paged, String message) {
        return paged ? obj("response_code", FAIL, "has_next", "false", "error", List.of(message))
                : obj("response_code", FAIL, "error", List.of(message));
    }

    /** Writes maps as objects, collections as arrays and anything else as a JSON string. */
    private static String json(Object o) {
        if (o instanceof Map<?, ?> m) return m.entrySet().stream()
                .map(e -> json(String.valueOf(e.getKey())) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection<?> c) return c.stream().map(WallpaperServer::json).collect(Collectors.joining(",", "[", "]"));
        StringBuilder b = new StringBuilder("\"");
        for (char ch : String.valueOf(o).toCharArray()) {
            int special = "\"\\\n\r\t".indexOf(ch);
            if (special >= 0) b.append('\\').append("\"\\nrt".charAt(special));
            else if (ch < 0x20 || ch == 0x2028 || ch == 0x2029) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    private Map<String, Object> wallpaperJson(Wallpaper w, boolean favorite) {
        return obj("id", w.id, "name", w.name, "title", w.title,
                "original_url", "http://127.0.0.1:" + port() + "/wallpapers/" + w.name,
                "user_id", w.userId, "full_name", w.fullName, "is_favorite", favorite ? "1" : "0",
                "views", String.valueOf(w.views), "downloads", String.valueOf(w.downloads),
                "resolution", w.resolution, "size", size(w.size),
                "photographer_name", w.photographer, "website_name", w.website,
                "licence", w.licence, "licence_link", w.licenceLink, "tags", w.tags);
    }

    private static String size(long bytes) {
        return bytes >= 1 << 20 ? String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0)
                : String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
    }

    // ---------------------------------------------------------------- lists

    private synchronized List<Wallpaper> snapshot(Predicate<Wallpaper> p) {
        return wallpapers.stream().filter(p).collect(Collectors.toCollection(ArrayList::new));
    }

    private static List<Wallpaper> newestFirst(List<Wallpaper> list) {
        list.sort(Comparator.comparingLong((Wallpaper w) -> w.uploaded).thenComparingLong(w -> Long.parseLong(w.id)).reversed());
        return list;
    }

    /** Approved wallpapers matching p, newest first. */
    private List<Wallpaper> approved(Predicate<Wallpaper> p) { return newestFirst(snapshot(w -> w.status == 1 && p.test(w))); }

    /** Approved members of a collection, in the order the data file lists them. */
    private List<Wallpaper> inCollection(String id) {
        List<Wallpaper> list = snapshot(w -> w.status == 1 && members.get(id).contains(w.id));
        list.sort(Comparator.comparingInt(w -> members.get(id).indexOf(w.id)));
        return list;
    }

    private static String known(Map<String, String> map, String id, String error) throws ApiError {
        if (!map.containsKey(id)) throw new ApiError(error);
        return id;
    }

    private synchronized Map<String, Long> favoritesOf(User u) {
        return u == null ? Map.of() : new HashMap<>(favorites.getOrDefault(u.id, Map.of()));
    }

    /** One page of a list; withStatus adds "status" (My uploads); favourite ids come from the asking user. */
    private Map<String, Object> page(Request r, String key, List<Wallpaper> all, boolean withStatus) {
        int page = r.page();
        Map<String, Long> favs = favoritesOf(r.userOrNull());
        long from = Math.min((long) (page - 1) * PAGE_SIZE, all.size());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Wallpaper w : all.subList((int) from, (int) Math.min(from + PAGE_SIZE, all.size()))) {
            Map<String, Object> m = wallpaperJson(w, favs.containsKey(w.id));
            if (withStatus) m.put("status", String.valueOf(w.status));
            if (favs.containsKey(w.id) && key.equals("favoriteWallpapersList")) m.put("favorite_id", String.valueOf(favs.get(w.id)));
            items.add(m);
        }
        return obj("response_code", OK, "has_next", String.valueOf(from + PAGE_SIZE < all.size()), key, items);
    }

    private Map<String, Object> popular(Request r) throws ApiError {
        String filter = r.get("filter").isEmpty() ? "all" : r.get("filter");
        long days = switch (filter) {
            case "all" -> Long.MAX_VALUE / DAY;
            case "weekly" -> 7;
            case "monthly" -> 30;
            default -> throw new ApiError("Invalid filter: use all, weekly or monthly");
        };
        long since = System.currentTimeMillis() - days * DAY;
        List<Wallpaper> list = approved(w -> w.uploaded > since);
        list.sort(Comparator.comparingInt((Wallpaper w) -> w.views).reversed()); // stable: ties stay newest first
        return page(r, "popularWallpapersList", list, false);
    }

    private Map<String, Object> groups(String key, Map<String, String> names, Function<String, List<Wallpaper>> list) {
        List<Map<String, Object>> items = new ArrayList<>();
        names.forEach((id, name) -> items.add(obj("id", id, "name", name, "total_wallpapers", String.valueOf(list.apply(id).size()))));
        return obj("response_code", OK, key, items);
    }

    private Map<String, Object> favoriteList(Request r) throws ApiError {
        Map<String, Long> favs = favoritesOf(r.user());
        List<Wallpaper> list = snapshot(w -> favs.containsKey(w.id));
        list.sort(Comparator.comparingLong((Wallpaper w) -> favs.get(w.id)).reversed());
        return page(r, "favoriteWallpapersList", list, false);
    }

    // ---------------------------------------------------------------- users, favourites, uploads

    private Map<String, Object> login(Request r) throws ApiError {
        String email = r.get("email").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty()) throw new ApiError("Please enter an e-mail address");
        User u;
        synchronized (this) {
            u = usersByEmail.get(email);
            if (u == null) {
                u = new User();
                u.id = String.valueOf(nextUserId++);
                u.name = r.get("name").isBlank() ? email.replaceAll("@.*", "") : r.get("name").trim();
                do { u.key = String.format("%032x", new java.math.BigInteger(128, RANDOM)); } while (usersByKey.containsKey(u.key));
                usersByEmail.put(email, u);
                usersByKey.put(u.key, u);
            }
        }
        return obj("response_code", OK, "user_key", u.key);
    }

    /** The approved wallpaper named by wallpaper_id, or an error. */
    private synchronized Wallpaper favoritable(Request r) throws ApiError {
        String id = r.get("wallpaper_id");
        return wallpapers.stream().filter(w -> w.status == 1 && w.id.equals(id)).findFirst()
                .orElseThrow(() -> new ApiError("Invalid wallpaper id"));
    }

    /** Adding one already there keeps its favorite_id; removing one that is not there succeeds. */
    private Map<String, Object> favorite(Request r, boolean add) throws ApiError {
        User u = r.user();
        Wallpaper w = favoritable(r);
        synchronized (this) {
            Map<String, Long> mine = favorites.computeIfAbsent(u.id, k -> new HashMap<>());
            if (!add) { mine.remove(w.id); return ok(); }
            return obj("response_code", OK, "favorite_id", String.valueOf(mine.computeIfAbsent(w.id, k -> nextFavoriteId++)));
        }
    }

    private Map<String, Object> upload(Request r) throws ApiError {
        User u = r.user();
        String title = r.get("title").trim();
        byte[] image = r.files.get("image");
        if (title.isEmpty()) throw new ApiError("Please enter a title");
        if (image == null || image.length == 0) throw new ApiError("Please choose an image");
        String sentName = r.fileNames.get("image"), ext = "";
        int dot = sentName.lastIndexOf('.');
        if (dot >= 0 && sentName.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) ext = "." + sentName.substring(dot + 1).toLowerCase(Locale.ROOT);
        else if (image.length > 3) ext = image[0] == (byte) 0x89 && image[1] == 'P' ? ".png" : image[0] == (byte) 0xFF && image[1] == (byte) 0xD8 ? ".jpg"
                : image[0] == 'G' && image[1] == 'I' ? ".gif" : ""; // no extension sent: name it after the content
        Wallpaper w = new Wallpaper();
        w.title = title; w.userId = u.id; w.fullName = u.name; w.photographer = u.name; w.sent = image; w.size = image.length;
        w.tags = List.of(r.get("tags").split(",")).stream().map(String::trim).filter(t -> !t.isEmpty()).collect(Collectors.joining(","));
        BufferedImage decoded = decode(image);
        if (decoded != null) { w.width = decoded.getWidth(); w.height = decoded.getHeight(); }
        w.resolution = decoded == null ? "" : w.width + "x" + w.height; // "" when the image cannot be decoded
        w.status = 0;
        w.uploaded = System.currentTimeMillis();
        synchronized (this) {
            w.id = String.valueOf(nextWallpaperId++);
            w.name = "upload-" + w.id + "-" + Long.toHexString(RANDOM.nextLong() >>> 16) + ext;
            wallpapers.add(w);
        }
        return ok();
    }

    // ---------------------------------------------------------------- images

    private void image(HttpExchange ex, String rest) throws IOException {
        boolean thumb = rest.startsWith("thumb/");
        String name = thumb ? rest.substring(6) : rest;
        List<Wallpaper> found = snapshot(w -> w.name.equals(name));
        if (found.isEmpty()) { send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8)); return; }
        Wallpaper w = found.get(0);
        byte[] bytes = thumb ? thumbImage(w) : fullImage(w);
        String type = bytes == w.sent ? contentType(w.name) : bytes[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
        send(ex, 200, type, bytes);
    }

    private static String contentType(String name) {
        return Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp")
                .getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT), "application/octet-stream");
    }

    /** The full image: an upload as sent, or the generated PNG at the wallpaper's resolution. */
    private byte[] fullImage(Wallpaper w) {
        if (w.sent != null) return w.sent;
        return cached(w.id + "|" + w.name + "|" + w.resolution, () -> png(picture(w, w.width, w.height), "png"));
    }

    /** A THUMB_WIDTH wide copy keeping the aspect; an upload that cannot be decoded is sent as is. */
    private byte[] thumbImage(Wallpaper w) {
        int h = Math.max(1, (int) Math.round((double) w.height * THUMB_WIDTH / Math.max(1, w.width)));
        if (w.sent == null) return cached("thumb|" + w.id + "|" + w.name + "|" + w.resolution, () -> png(picture(w, THUMB_WIDTH, h), "png"));
        return cached("upload-thumb|" + w.name, () -> {
            BufferedImage src = decode(w.sent);
            if (src == null) return w.sent;
            String format = contentType(w.name).equals("image/jpeg") ? "jpg" : "png";
            BufferedImage out = new BufferedImage(THUMB_WIDTH, h, format.equals("jpg") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, THUMB_WIDTH, h, null);
            g.dispose();
            return png(out, format);
        });
    }

    /** Generates the data pictures in the background, thumbnails first, so that a client seldom waits for one. */
    private void warmUp() {
        List<Wallpaper> all = newestFirst(snapshot(w -> w.sent == null));
        for (boolean thumbs : new boolean[]{true, false})
            for (Wallpaper w : all) {
                if (stopped) return;
                if (thumbs) thumbImage(w); else fullImage(w);
            }
    }

    private static byte[] cached(String key, Supplier<byte[]> make) { return IMAGES.computeIfAbsent(key, k -> new Lazy()).get(make); }

    /** A plain picture: a diagonal gradient between two colours derived from the id, plus one shape. */
    private static BufferedImage picture(Wallpaper w, int width, int height) {
        int seed = Math.floorMod(w.id.hashCode() * 31 + w.name.hashCode(), 1 << 20);
        float hue = (seed % 360) / 360f;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.55f, 0.9f), width, height, Color.getHSBColor((hue + 0.2f) % 1f, 0.75f, 0.3f)));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(255, 255, 255, 80));
        int d = Math.min(width, height) / 2, x = width / 2 - d / 2 + (seed % 7 - 3) * width / 20, y = height / 2 - d / 2;
        switch (seed % 3) {
            case 0 -> g.fillOval(x, y, d, d);
            case 1 -> g.fillRect(x, y, d, d);
            default -> g.fillPolygon(new int[]{x, x + d / 2, x + d}, new int[]{y + d, y, y + d}, 3);
        }
        g.dispose();
        return img;
    }

    private static BufferedImage decode(byte[] bytes) {
        try { return ImageIO.read(new ByteArrayInputStream(bytes)); } catch (IOException | RuntimeException e) { return null; }
    }

    private static byte[] png(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
