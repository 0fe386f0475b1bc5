// Stands in for the Facebook and Instagram web servers (home page, login, GraphQL stories, post pages, story upload) on 127.0.0.1.
package facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's Facebook / Instagram requests from a data folder:
 * user.properties (the signed-in user), stories/BUCKET_ID/ (owner.properties + media files),
 * posts.txt (post paths and their media), media/ (pictures and post media).
 * Uploaded stories are written to stories/C_USER/.
 */
public class StandInServer {
    static final String TRAY_DOC = "4031162807007190";
    static final String BUCKET_DOC = "5377326785610945";
    static final String LOGIN_PAGE = "<!DOCTYPE html>\n<html lang=\"en\" id=\"facebook\">"
            + "<head><meta charset=\"utf-8\" /><meta name=\"referrer\" content=\"origin-when-crossorigin\" id=\"meta_referrer\" />"
            + "<title>Log in to Facebook</title></head>\n<body><form method=\"post\" action=\"/login/\">"
            + "<input type=\"text\" name=\"email\" placeholder=\"Email or phone\" />"
            + "<input type=\"password\" name=\"pass\" placeholder=\"Password\" />"
            + "<button type=\"submit\" name=\"login\">Log in</button></form></body></html>\n";

    private final File dir;
    private final HttpServer http;

    private StandInServer(File dir, HttpServer http) {
        this.dir = dir;
        this.http = http;
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port), answering from dataDir. */
    public static StandInServer start(File dataDir, int port) throws IOException {
        // Plain HTTP on the loopback address only, where the real Facebook and Instagram sites
        // answer over HTTPS on public hosts.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StandInServer server = new StandInServer(dataDir.getAbsoluteFile(), http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java facebook.StandInServer DATA_DIR [PORT]");
            System.exit(2);
        }
        StandInServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean post = ex.getRequestMethod().equals("POST");
            Properties user = user(ex);
            if (path.startsWith("/media/")) {
                media(ex, URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8));
            } else if (path.equals("/")) {
                // The home page carries only a greeting and the fb_dtsg field, far less than the
                // real home page holds.
                send(ex, 200, "text/html; charset=utf-8", user == null ? LOGIN_PAGE : home(user));
            } else if (post && trim(path).equals("/api/graphql")) {
                graphql(ex, user, form(new String(body, StandardCharsets.UTF_8)));
            } else if (post && trim(path).equals("/upload/story")) {
                upload(ex, user, form(query), body);
            } else if (trim(path).equals("/login")) {
                if (post) {
                    login(ex, form(new String(body, StandardCharsets.UTF_8)));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", LOGIN_PAGE);
                }
            } else {
                postPage(ex, path, query);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    // --- the signed-in user ---

    /** The data's user when the request's cookie holds its c_user and xs, else null. */
    private Properties user(HttpExchange ex) throws IOException {
        Map<String, String> cookie = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) cookie.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        Properties user = props(new File(dir, "user.properties"));
        // A session is nothing but the file's c_user and xs pair, so it never expires and cannot
        // be ended, unlike a real session, which a logout ends.
        boolean known = user.getProperty("c_user") != null && user.getProperty("c_user").equals(cookie.get("c_user"))
                && user.getProperty("xs") != null && user.getProperty("xs").equals(cookie.get("xs"));
        return known ? user : null;
    }

    private String home(Properties user) {
        return "<!DOCTYPE html>\n<html lang=\"en\"><head><meta charset=\"utf-8\" /><title>Facebook</title></head>\n<body>"
                + "<div id=\"welcome\">Welcome, " + html(user.getProperty("name", "")) + "</div>"
                + "<form method=\"post\" action=\"/search/\">"
                + "<input type=\"hidden\" name=\"fb_dtsg\" value=\"" + html(user.getProperty("fb_dtsg")) + "\" autocomplete=\"off\" />"
                + "</form></body></html>\n";
    }

    /** The login form: the data's email and password set the user's cookie and go home; else the login page again. */
    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        Properties user = props(new File(dir, "user.properties"));
        String email = user.getProperty("email"), pass = user.getProperty("password");
        if (email == null || !email.equals(form.get("email")) || pass == null || !pass.equals(form.get("pass"))) {
            send(ex, 200, "text/html; charset=utf-8", LOGIN_PAGE);
            return;
        }
        // Only c_user and xs are set, with no expiry, so a browser keeps them for its session
        // alone; the real login sets further cookies as well.
        ex.getResponseHeaders().add("Set-Cookie", "c_user=" + user.getProperty("c_user") + "; Path=/");
        ex.getResponseHeaders().add("Set-Cookie", "xs=" + user.getProperty("xs") + "; Path=/; HttpOnly");
        ex.getResponseHeaders().add("Location", "/");
        send(ex, 302, "text/html; charset=utf-8", "<a href=\"/\">Continue</a>");
    }

    // --- GraphQL: story tray and story bucket ---

    private void graphql(HttpExchange ex, Properties user, Map<String, String> form) throws IOException {
        if (user == null || !user.getProperty("fb_dtsg", "").equals(form.get("fb_dtsg"))
                || !user.getProperty("c_user").equals(form.get("av"))) {
            send(ex, 200, "text/html; charset=utf-8", LOGIN_PAGE);
            return;
        }
        String vars = form.getOrDefault("variables", "");
        String doc = form.getOrDefault("doc_id", "");
        String json;
        if (doc.equals(TRAY_DOC)) {
            json = tray(user, var(vars, "cursor"), var(vars, "bucketsCount"));
        } else if (doc.equals(BUCKET_DOC)) {
            json = bucket(var(vars, "bucketID"));
        } else {
            json = "{\"errors\":[{\"message\":\"Unknown doc_id " + json(doc) + "\"}]}";
        }
        send(ex, 200, "text/html; charset=utf-8", json); // a text type: the app reads it with jsoup
    }

    /** One page of the tray: the user's own bucket first when it holds stories, then the friends' buckets. */
    private String tray(Properties user, String cursor, String count) throws IOException {
        String me = user.getProperty("c_user");
        List<String> ids = new ArrayList<>();
        if (!items(me).isEmpty()) ids.add(me);
        File[] dirs = new File(dir, "stories").listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File d : dirs) {
                if (!d.getName().equals(me) && new File(d, "owner.properties").isFile() && !items(d.getName()).isEmpty()) {
                    ids.add(d.getName());
                }
            }
        }
        int size = Math.max(1, Math.min(number(count, 50), number(user.getProperty("page_size"), 50)));
        int from = Math.min(number(cursor, 0), ids.size());
        int to = Math.min(ids.size(), from + size);
        StringBuilder edges = new StringBuilder();
        for (int i = from; i < to; i++) {
            String id = ids.get(i);
            Properties owner = id.equals(me) ? user : props(new File(dir, "stories/" + id + "/owner.properties"));
            if (edges.length() > 0) edges.append(',');
            // Each tray node holds only an id, the owner's name and a picture link, where the real
            // nodes hold many more fields.
            edges.append("{\"node\":{\"id\":\"").append(json(id))
                    .append("\",\"story_bucket_owner\":{\"name\":\"").append(json(owner.getProperty("name", "")))
                    .append("\"},\"owner\":{\"profile_picture\":{\"uri\":\"").append(json(mediaUrl(owner.getProperty("picture", ""))))
                    .append("\"}}}}");
        }
        return "{\"data\":{\"node\":{\"unified_stories_buckets\":{\"edges\":[" + edges
                + "],\"page_info\":{\"has_next_page\":" + (to < ids.size()) + ",\"end_cursor\":\"" + to + "\"}}}}}";
    }

    /** One bucket's stories, Photo or Video by file type; null for a bucket the data does not have. */
    private String bucket(String id) throws IOException {
        if (!safeName(id) || !new File(dir, "stories/" + id).isDirectory()) return "{\"data\":{\"bucket\":null}}";
        StringBuilder edges = new StringBuilder();
        for (File f : items(id)) {
            String url = json(mediaUrl("stories/" + id + "/" + f.getName()));
            String media = f.getName().endsWith(".mp4")
                    ? "{\"__typename\":\"Video\",\"playable_url_quality_hd\":\"" + url + "\"}"
                    : "{\"__typename\":\"Photo\",\"image\":{\"uri\":\"" + url + "\"}}";
            if (edges.length() > 0) edges.append(',');
            edges.append("{\"node\":{\"id\":\"").append(json(id + "_" + f.getName()))
                    .append("\",\"attachments\":[{\"media\":").append(media).append("}]}}");
        }
        return "{\"data\":{\"bucket\":{\"id\":\"" + json(id) + "\",\"unified_stories\":{\"edges\":[" + edges + "]}}}}";
    }

    /** The media files of stories/ID/, in name order (none for an unknown or unsafe id). */
    private List<File> items(String id) {
        List<File> items = new ArrayList<>();
        File[] files = safeName(id) ? new File(dir, "stories/" + id).listFiles() : null;
        if (files == null) return items;
        Arrays.sort(files);
        for (File f : files) if (f.isFile() && type(f.getName()) != null) items.add(f);
        return items;
    }

    // --- story upload ---

    private void upload(HttpExchange ex, Properties user, Map<String, String> query, byte[] video) throws IOException {
        String me = user == null ? null : user.getProperty("c_user");
        if (user == null || !user.getProperty("fb_dtsg", "").equals(query.get("fb_dtsg"))
                || (query.containsKey("av") && !me.equals(query.get("av")))) {
            send(ex, 401, "application/json; charset=utf-8", "{\"error\":{\"message\":\"Please log in again.\"}}");
            return;
        }
        if (video.length == 0) {
            send(ex, 400, "application/json; charset=utf-8", "{\"error\":{\"message\":\"The video is empty.\"}}");
            return;
        }
        File own = new File(dir, "stories/" + me);
        own.mkdirs();
        String storyId;
        synchronized (this) {
            long n = System.currentTimeMillis();
            while (new File(own, "upload-" + n + ".mp4").exists()) n++;
            storyId = Long.toString(n);
            Files.write(new File(own, "upload-" + n + ".mp4").toPath(), video);
        }
        send(ex, 200, "application/json; charset=utf-8", "{\"success\":true,\"story_id\":\"" + storyId + "\"}");
    }

    // --- post pages and media files ---

    /** The post page for a path (og:video / og:image of its media), or 404 when the data has no such post. */
    private void postPage(HttpExchange ex, String path, String query) throws IOException {
        File postsFile = new File(dir, "posts.txt");
        List<String> lines = postsFile.isFile() ? Files.readAllLines(postsFile.toPath(), StandardCharsets.UTF_8) : List.of();
        String[] found = null;
        for (String line : lines) {
            String[] p = line.trim().split("\\s+");
            if (p.length < 2 || p[0].startsWith("#")) continue;
            int q = p[0].indexOf('?');
            String postPath = q < 0 ? p[0] : p[0].substring(0, q);
            String postQuery = q < 0 ? null : p[0].substring(q + 1);
            if (trim(postPath).equals(trim(path)) && form(query).entrySet().containsAll(form(postQuery).entrySet())) {
                found = p;
                break;
            }
        }
        if (found == null) {
            send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\" />"
                    + "<title>Page not found</title></head><body>This content isn't available.</body></html>\n");
            return;
        }
        StringBuilder meta = new StringBuilder();
        boolean video = found[1].endsWith(".mp4");
        if (video) meta.append("<meta property=\"og:video\" content=\"").append(html(mediaUrl(found[1]))).append("\">\n");
        String image = video ? (found.length > 2 ? found[2] : null) : found[1];
        if (image != null) meta.append("<meta property=\"og:image\" content=\"").append(html(mediaUrl(image))).append("\">\n");
        // The page gives only og:type, og:video and og:image, while real post pages carry many
        // more tags and scripts.
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\" />\n"
                + "<meta property=\"og:type\" content=\"" + (video ? "video.other" : "article") + "\">\n" + meta
                + "<title>Post</title></head><body>Post " + html(path) + "</body></html>\n");
    }

    /** The bytes of a media file inside the data folder (pictures and videos only). */
    private void media(HttpExchange ex, String rel) throws IOException {
        File root = dir.getCanonicalFile();
        File f = new File(root, rel).getCanonicalFile();
        String type = type(f.getName());
        if (!f.toPath().startsWith(root.toPath()) || !f.isFile() || type == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found");
            return;
        }
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private String mediaUrl(String rel) {
        // Media links point back at this server's /media/ path, whereas the real sites hand out
        // links to separate content hosts.
        return rel.isEmpty() ? "" : url() + "/media/" + rel;
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return null;
    }

    // --- small helpers ---

    private static Properties props(File f) throws IOException {
        Properties p = new Properties();
        if (f.isFile()) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        return p;
    }

    /** Form fields (or query parameters), URL-decoded. */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** One key of the variables JSON: a string value, or a bare value such as a number. */
    private static String var(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static int number(String s, int fallback) {
        try {
            return s == null || s.isEmpty() ? fallback : Math.max(0, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean safeName(String id) {
        return id != null && id.matches("[A-Za-z0-9_.-]+") && !id.equals(".") && !id.equals("..");
    }

    private static String trim(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }
}
