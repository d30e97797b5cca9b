// Stand-in for the store's servers: one local HTTP server (127.0.0.1) that answers every service
// the app's configuration points at (configuration bundles, the store's cart API, topology and
// legal pages, vacation mode, contact e-mail, mall, account login and app list, push
// registrations, analytics, fingerprint page, content pages and media, generated images), worked from data files.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

/** The stand-in server. Data files are read on each request, so a test may change them between calls. */
public final class StandInServer {
    /** The origin the shipped data files use; rewritten to this server's own when it runs elsewhere. */
    static final String DEFAULT_ORIGIN = "http://127.0.0.1:8089";
    private static final Map<Integer, StandInServer> RUNNING = new HashMap<>();

    final File dataDir;
    volatile File bundlesDir;
    private final int port;
    private final HttpServer http;
    private final StoreApi store = new StoreApi(this);
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> contactMessages = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> analyticsHits = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, Object>> registrations = new ConcurrentHashMap<>();
    private final Map<String, String> accountSessions = new ConcurrentHashMap<>();
    private final Map<String, String[]> referrals = new ConcurrentHashMap<>();
    private volatile Boolean vacationSwitch;

    private StandInServer(int port, File dataDir, File bundlesDir) throws IOException {
        this.port = port;
        this.dataDir = dataDir;
        this.bundlesDir = bundlesDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-" + port);
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server on 127.0.0.1:port, or returns the one this JVM already runs there. */
    public static StandInServer start(int port, File dataDir, File bundlesDir) throws IOException {
        synchronized (RUNNING) {
            StandInServer s = RUNNING.get(port);
            if (s == null) {
                s = new StandInServer(port, dataDir, bundlesDir);
                s.http.start();
                RUNNING.put(port, s);
            }
            return s;
        }
    }

    public void stop() {
        synchronized (RUNNING) {
            if (RUNNING.get(port) == this) RUNNING.remove(port);
        }
        http.stop(0);
    }

    /** Serves the configuration bundles from another folder from now on; returns the folder served before. */
    public File serveBundlesFrom(File dir) {
        File before = bundlesDir;
        bundlesDir = dir;
        return before;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8089);
        File data = new File(args.length > 1 ? args[1] : "stubs/standin/data");
        File bundles = new File(args.length > 2 ? args[2] : "src/main/assets/conf_bundles");
        start(port, data, bundles);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + " (data " + data + ", bundles " + bundles + ")");
    }

    /** Request lines seen, e.g. "GET /store/api?X-OPERATION=GetItemList&…". */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    public List<Map<String, Object>> contactMessages() { synchronized (contactMessages) { return new ArrayList<>(contactMessages); } }

    /** Analytics GETs: "path" plus the decoded query parameters. */
    public List<Map<String, String>> analyticsHits() { synchronized (analyticsHits) { return new ArrayList<>(analyticsHits); } }

    /** Push registrations by installation id (registrationId, senderId, deviceType, appInstanceId, topics). */
    public Map<String, Map<String, Object>> registrations() { return new LinkedHashMap<>(registrations); }

    /** Last priced state of each cart order, by order Id. */
    public Map<String, Map<String, Object>> orders() { synchronized (store.orders) { return new LinkedHashMap<>(store.orders); } }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + path + (rawQuery != null ? "?" + rawQuery : ""));
        List<String[]> q = query(rawQuery);
        String host = ex.getRequestHeaders().getFirst("Host");
        String origin = "http://" + (host != null ? host : "127.0.0.1:" + port);
        boolean post = ex.getRequestMethod().equals("POST");
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            String[] seg = path.substring(1).split("/");
            for (int k = 0; k < seg.length; k++) seg[k] = decode(seg[k]);
            String first = seg[0], second = seg.length > 1 ? seg[1] : "";
            if (first.equals("configurations") || first.equals("account") && seg.length > 1 && !second.equals("apps") && !second.equals("login")) {
                configuration(ex, "/" + first, Arrays.copyOfRange(seg, 1, seg.length), q, origin);
            } else if (path.equals("/store/api")) {
                send(ex, 200, "text/xml; charset=utf-8", store.handle(q, origin).getBytes(StandardCharsets.UTF_8));
            } else if (first.equals("store") && second.equals("pay")) {
                payPage(ex, seg.length > 2 ? seg[2] : "", q, origin);
            } else if (first.equals("store") && second.equals("pickup")) {
                pickupPage(ex, seg.length > 2 ? seg[2] : "", q, origin);
            } else if (first.equals("images") && seg.length == 2 && second.endsWith(".png")) {
                int size = Math.max(8, Math.min(1024, (int) StoreApi.num(param(q, "size") != null ? param(q, "size") : "256")));
                send(ex, 200, "image/png", png(size, size, colourOf(second)));
            } else if (path.equals("/topology")) {
                String id = enc(param(q, "app-instance-id"));
                json(ex, 200, Json.obj("topology", Json.obj("eulaUrl", origin + "/legal/eula?app-instance-id=" + id,
                        "privacyPolicyUrl", origin + "/legal/privacy?app-instance-id=" + id)));
            } else if (first.equals("content") && seg.length == 2) {
                content(ex, second, origin);
            } else if (first.equals("legal") && seg.length == 2) {
                Map<String, Object> doc = Json.map(Json.map(site().get("documents")).get(second));
                if (doc.isEmpty()) { json(ex, 404, error("no such document")); return; }
                StringBuilder h = new StringBuilder();
                for (Object p : Json.list(doc.get("paragraphs"))) h.append("<p>").append(html(String.valueOf(p))).append("</p>");
                page(ex, 200, String.valueOf(doc.get("title")), h.toString());
            } else if (path.endsWith("/vacation-mode")) {
                String[] v = vacation();
                json(ex, 200, Json.obj("vacationMode", v != null, "message", v != null ? v[1] : ""));
            } else if (path.equals("/contact") && post) {
                Map<String, Object> m = Json.map(Json.parse(new String(body, StandardCharsets.UTF_8)));
                String email = Json.str(m.get("email")), message = Json.str(m.get("message"));
                if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) { json(ex, 400, error("invalid email")); return; }
                if (message == null || message.trim().isEmpty()) { json(ex, 400, error("empty message")); return; }
                contactMessages.add(Json.obj("appInstanceId", param(q, "app-instance-id"), "email", email.trim(), "message", message));
                json(ex, 200, Json.obj("status", "sent", "id", contactMessages.size()));
            } else if (first.equals("mall")) {
                mall(ex, second, q, origin);
            } else if (path.equals("/account/login") && post) {
                Map<String, String> form = new HashMap<>();
                for (String[] kv : query(new String(body, StandardCharsets.UTF_8))) form.put(kv[0], kv[1]);
                Map<String, Object> account = account(form.get("email"));
                boolean ok = account != null && String.valueOf(account.get("password")).equals(form.get("password"));
                if (ok) {
                    String token = UUID.randomUUID().toString();
                    accountSessions.put(token, String.valueOf(account.get("email")));
                    ex.getResponseHeaders().add("Set-Cookie", sessionCookie() + "=" + token + "; Path=/; HttpOnly");
                }
                json(ex, 200, Json.obj("success", ok, "errorCode", ok ? null : account == null ? "unknown-email" : "wrong-password"));
            } else if (path.equals("/account/apps")) {
                String email = null;
                for (String c : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()))
                    for (String part : c.split(";"))
                        if (part.trim().startsWith(sessionCookie() + "=")) email = accountSessions.get(part.trim().substring(sessionCookie().length() + 1));
                if (email == null) { json(ex, 401, error("not logged in")); return; }
                List<Object> apps = new ArrayList<>();
                for (Object id : Json.list(account(email).get("apps"))) {
                    Map<String, Object> known = mallApp(String.valueOf(id));
                    apps.add(Json.obj("appName", known != null ? known.get("appName") : id, "appInstanceId", id,
                            "iconUrl", local(known != null ? Json.str(known.get("iconUrl")) : DEFAULT_ORIGIN + "/images/" + id + ".png", origin)));
                }
                json(ex, 200, Json.obj("apps", apps));
            } else if (first.equals("notifications") && post) {
                push(ex, second, q, Json.map(Json.parse(new String(body, StandardCharsets.UTF_8))));
            } else if (first.equals("analytics")) {
                Map<String, String> hit = new LinkedHashMap<>();
                hit.put("path", path);
                for (String[] kv : q) hit.put(kv[0], kv[1]);
                analyticsHits.add(hit);
                send(ex, 200, "text/plain", new byte[0]);
            } else if (first.equals("fingerprint")) {
                fingerprint(ex, second, q, origin);
            } else {
                json(ex, 404, error("no such service: " + path));
            }
        } catch (IllegalArgumentException e) {
            json(ex, 400, error(String.valueOf(e.getMessage())));
        } catch (Exception e) {
            json(ex, 500, error(e.toString()));
        }
    }

    /**
     * Configuration bundles: header, manifest/<version>, file/<id>/<name>, and <name>?app-instance-id=
     * (the form the app's topology:// URLs are rewritten to).
     */
    private void configuration(HttpExchange ex, String base, String[] seg, List<String[]> q, String origin) throws IOException {
        String what = seg.length > 0 ? seg[0] : "";
        String id = what.equals("file") && seg.length == 3 ? seg[1] : param(q, "app-instance-id");
        File bundle = id == null ? null : child(bundlesDir, id);
        // apps other than the bundled ones (opened from the preview list or the mall) come from the data folder
        if (id != null && (bundle == null || !bundle.isDirectory())) bundle = child(new File(dataDir, "conf_bundles"), id);
        if (bundle == null || !bundle.isDirectory()) { json(ex, 404, error("unknown app instance " + id)); return; }
        Map<String, Object> header = Json.map(Json.read(new File(bundle, "header.json")));
        if (what.equals("header") && seg.length == 1) {
            if (header.isEmpty()) json(ex, 404, error("bundle has no header"));
            else json(ex, 200, header);
        } else if (what.equals("manifest") && seg.length == 2) {
            if (StoreApi.num(seg[1]) != StoreApi.num(header.get("configurationVersion"))) { json(ex, 404, error("unknown version " + seg[1])); return; }
            Map<String, Object> modes = Json.map(Json.read(new File(bundle, "update_modes.json")));
            List<Object> resources = new ArrayList<>();
            File[] files = bundle.listFiles();
            Arrays.sort(files);
            for (File f : files) {
                String name = f.getName();
                if (!f.isFile() || name.equals("header.json") || name.equals("manifest.json") || name.equals("update_modes.json")) continue;
                resources.add(Json.obj("name", name, "hash", sha1(Files.readAllBytes(f.toPath())),
                        "updateMode", modes.containsKey(name) ? modes.get(name) : "Immediate",
                        "urls", Collections.singletonList(origin + base + "/file/" + enc(id) + "/" + enc(name))));
            }
            json(ex, 200, Json.obj("resources", resources));
        } else {
            String name = what.equals("file") && seg.length == 3 ? seg[2] : seg.length == 1 ? what : null;
            File f = name == null || name.equals("update_modes.json") ? null : child(bundle, name);
            if (f == null || !f.isFile()) { json(ex, 404, error("no such file")); return; }
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json" : name.endsWith(".plist") ? "application/xml" : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        }
    }

    /** Mall: search?query=&max-results= (sections of matching apps) and ?app-instance-id= (details). */
    private void mall(HttpExchange ex, String what, List<String[]> q, String origin) throws IOException {
        if (what.equals("search")) {
            String[] words = String.valueOf(param(q, "query") == null ? "" : param(q, "query")).toLowerCase(Locale.ROOT).trim().split("\\s+");
            int max = param(q, "max-results") != null ? (int) StoreApi.num(param(q, "max-results")) : Integer.MAX_VALUE;
            Map<String, List<Object>> sections = new LinkedHashMap<>();
            int found = 0;
            for (Object o : Json.list(Json.map(Json.read(new File(dataDir, "mall.json"))).get("apps"))) {
                Map<String, Object> app = Json.map(o);
                String text = (app.get("appName") + " " + app.get("description") + " " + app.get("section") + " " + app.get("keywords")).toLowerCase(Locale.ROOT);
                boolean hit = found < max;
                for (String w : words) hit &= text.contains(w);
                if (!hit) continue;
                found++;
                sections.computeIfAbsent(String.valueOf(app.getOrDefault("section", "Apps")), k -> new ArrayList<>()).add(Json.obj(
                        "appName", app.get("appName"), "appInstanceId", app.get("appInstanceId"), "iconColor", app.get("iconColor"),
                        "iconUrl", local(Json.str(app.get("iconUrl")), origin), "webSiteUrl", local(Json.str(app.get("websiteUrl")), origin)));
            }
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : sections.entrySet()) out.add(Json.obj("title", e.getKey(), "apps", e.getValue()));
            json(ex, 200, Json.obj("searchResults", Json.obj("sections", out)));
        } else {
            Map<String, Object> app = mallApp(param(q, "app-instance-id"));
            if (app == null) { json(ex, 404, error("unknown app")); return; }
            json(ex, 200, Json.obj("name", app.get("appName"), "description", app.get("description"), "iconColor", app.get("iconColor"),
                    "iconUrl", local(Json.str(app.get("iconUrl")), origin), "websiteUrl", local(Json.str(app.get("websiteUrl")), origin),
                    "screenshotUrl", app.get("screenshotUrl") == null ? null : Json.obj("androidUrl", local(Json.str(app.get("screenshotUrl")), origin))));
        }
    }

    /** Push: registrations (gives an installation id, kept per registration id) and topics. */
    private void push(HttpExchange ex, String what, List<String[]> q, Map<String, Object> body) throws IOException {
        String installation = Json.str(body.get("installationId"));
        if (what.equals("registrations")) {
            String token = Json.str(body.get("registrationId"));
            if (token == null || token.isEmpty()) { json(ex, 400, error("registrationId missing")); return; }
            if (installation == null || !registrations.containsKey(installation)) {
                installation = null;
                for (Map.Entry<String, Map<String, Object>> e : registrations.entrySet())
                    if (token.equals(e.getValue().get("registrationId"))) installation = e.getKey();
            }
            if (installation == null) installation = UUID.randomUUID().toString();
            Map<String, Object> reg = registrations.computeIfAbsent(installation, k -> new ConcurrentHashMap<>());
            reg.put("registrationId", token);
            for (String k : new String[]{"senderId", "deviceType"}) if (body.get(k) != null) reg.put(k, body.get(k));
            if (param(q, "app-instance-id") != null) reg.put("appInstanceId", param(q, "app-instance-id"));
            json(ex, 200, Json.obj("installationId", installation));
        } else if (what.equals("topics")) {
            Map<String, Object> reg = installation == null ? null : registrations.get(installation);
            if (reg == null) { json(ex, 404, error("unknown installation")); return; }
            reg.put("topics", Json.list(body.get("apps")));
            json(ex, 200, Json.obj("installationId", installation, "apps", reg.get("topics")));
        } else {
            json(ex, 404, error("no such push service"));
        }
    }

    /**
     * Fingerprint: visit?app-instance-id=&referral-info= remembers a referral for the caller's
     * address; index sends the hidden page on to the marker URL with that referral (or none).
     */
    private void fingerprint(HttpExchange ex, String what, List<String[]> q, String origin) throws IOException {
        String address = ex.getRemoteAddress().getAddress().getHostAddress();
        String marker = Json.str(site().get("fingerprintMarker"));
        if (what.equals("visit")) {
            String id = param(q, "app-instance-id");
            if (id == null) { json(ex, 400, error("app-instance-id missing")); return; }
            referrals.put(address, new String[]{id, param(q, "referral-info") == null ? "" : param(q, "referral-info")});
            Map<String, Object> app = mallApp(id);
            page(ex, 200, "Opening", "<p>Open the app to continue to " + html(app != null ? Json.str(app.get("appName")) : id) + ".</p>");
        } else if (what.equals("index")) {
            String[] ref = referrals.remove(address);
            String target = origin + "/fingerprint/" + enc(marker) + "?app-instance-id=" + enc(ref != null ? ref[0] : "")
                    + "&referral-info=" + enc(ref != null ? ref[1] : "");
            page(ex, 200, "Fingerprint", "<script>window.location.href = \"" + target + "\";</script>");
        } else if (what.equals(marker)) {
            page(ex, 200, "Done", "<p>Done.</p>");
        } else {
            json(ex, 404, error("no such page"));
        }
    }

    /** Web payment: pay?order= (form), pay/submit (marks paid, then on to complete), pay/complete, pay/cancel. */
    private void payPage(HttpExchange ex, String what, List<String[]> q, String origin) throws IOException {
        String id = param(q, "order");
        Map<String, Object> order = id == null ? null : orders().get(id);
        if (order == null) { page(ex, 404, "Payment", "<p>Unknown order.</p>"); return; }
        String o = enc(id);
        if (what.isEmpty()) {
            page(ex, 200, "Payment", "<p>Order " + html(id) + ": " + html(String.valueOf(order.get("TotalPrice"))) + "</p>"
                    + "<p><a href=\"" + origin + "/store/pay/submit?order=" + o + "\">Pay now</a></p>"
                    + "<p><a href=\"" + origin + "/store/pay/cancel?order=" + o + "\">Cancel</a></p>");
        } else if (what.equals("submit")) {
            String transaction = "T" + Long.toHexString(System.nanoTime());
            order.put("PaymentStatus", "Paid");
            order.put("Transaction", transaction);
            ex.getResponseHeaders().add("Location", origin + "/store/pay/complete?order=" + o + "&Transaction=" + transaction);
            send(ex, 302, "text/plain", new byte[0]);
        } else {
            page(ex, 200, "Payment", what.equals("complete") ? "<p>Thank you, your payment was received.</p>" : "<p>Payment cancelled.</p>");
        }
    }

    /** Web shipping: pickup?order= (the catalog's pick-up points to choose from), pickup/complete, pickup/cancel. */
    private void pickupPage(HttpExchange ex, String what, List<String[]> q, String origin) throws IOException {
        String id = param(q, "order");
        if (id == null || !orders().containsKey(id)) { page(ex, 404, "Pick-up point", "<p>Unknown order.</p>"); return; }
        String o = enc(id);
        if (what.isEmpty()) {
            StringBuilder h = new StringBuilder("<p>Choose where to collect order " + html(id) + ":</p>");
            for (Object p : Json.list(Json.map(Json.read(new File(dataDir, "catalog.json"))).get("pickupPoints"))) {
                Map<String, Object> point = Json.map(p);
                h.append("<p><a href=\"").append(origin).append("/store/pickup/complete?order=").append(o).append("&PickupPoint=")
                        .append(enc(Json.str(point.get("Id")))).append("\">").append(html(Json.str(point.get("Name")))).append("</a></p>");
            }
            page(ex, 200, "Pick-up point", h + "<p><a href=\"" + origin + "/store/pickup/cancel?order=" + o + "\">Cancel</a></p>");
        } else {
            page(ex, 200, "Pick-up point", what.equals("complete") ? "<p>Pick-up point chosen.</p>" : "<p>No pick-up point chosen.</p>");
        }
    }

    /**
     * Content host: web pages, resource and image-list plists and media from data/content, as they
     * are; pages and plists name this server's own origin.
     */
    private void content(HttpExchange ex, String name, String origin) throws IOException {
        File f = child(new File(dataDir, "content"), name);
        if (f == null || !f.isFile()) { page(ex, 404, "Not found", "<p>No such page.</p>"); return; }
        byte[] bytes = Files.readAllBytes(f.toPath());
        boolean text = name.endsWith(".html") || name.endsWith(".plist");
        if (text) bytes = local(new String(bytes, StandardCharsets.UTF_8), origin).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".plist") ? "application/xml"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", bytes);
    }

    /** Turns vacation mode on or off over data/site.json's "enabled"; null goes back to the data's setting. */
    public void setVacationMode(Boolean enabled) { vacationSwitch = enabled; }

    /** Vacation mode from data/site.json (or the switch a test set): null when off, else {"on", message}. */
    String[] vacation() throws IOException {
        Map<String, Object> v = Json.map(site().get("vacationMode"));
        return (vacationSwitch != null ? vacationSwitch : Boolean.TRUE.equals(v.get("enabled"))) ? new String[]{"on", v.get("message") == null ? "" : String.valueOf(v.get("message"))} : null;
    }

    private Map<String, Object> site() throws IOException { return Json.map(Json.read(new File(dataDir, "site.json"))); }

    /** The name of the session cookie the app keeps (data/accounts.json "sessionCookie"). */
    private String sessionCookie() throws IOException {
        return String.valueOf(Json.map(Json.read(new File(dataDir, "accounts.json"))).get("sessionCookie"));
    }

    private Map<String, Object> account(String email) throws IOException {
        for (Object o : Json.list(Json.map(Json.read(new File(dataDir, "accounts.json"))).get("accounts")))
            if (email != null && email.trim().equalsIgnoreCase(Json.str(Json.map(o).get("email")))) return Json.map(o);
        return null;
    }

    private Map<String, Object> mallApp(String id) throws IOException {
        for (Object o : Json.list(Json.map(Json.read(new File(dataDir, "mall.json"))).get("apps")))
            if (String.valueOf(Json.map(o).get("appInstanceId")).equals(id)) return Json.map(o);
        return null;
    }

    /** A direct child of dir by name, or null for names that would leave it. */
    private static File child(File dir, String name) throws IOException {
        File f = new File(dir, name).getCanonicalFile();
        return name.isEmpty() || !dir.getCanonicalFile().equals(f.getParentFile()) ? null : f;
    }

    /** Rewrites the shipped default origin in data values to the origin this server answers on. */
    static String local(String s, String origin) {
        return s == null ? null : s.replace(DEFAULT_ORIGIN + "/", origin + "/");
    }

    static String param(List<String[]> q, String key) {
        for (String[] kv : q) if (kv[0].equals(key)) return kv[1];
        return null;
    }

    /** Decoded key/value pairs in their order. */
    static List<String[]> query(String raw) {
        List<String[]> out = new ArrayList<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                out.add(new String[]{decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1))});
            }
        return out;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (IllegalArgumentException | UnsupportedEncodingException e) { return s; }
    }

    private static String enc(String s) {
        try { return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    private static String html(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private static Map<String, Object> error(String message) { return Json.obj("error", message); }

    private static void json(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void page(HttpExchange ex, int code, String title, String body) throws IOException {
        String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + html(title) + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>";
        send(ex, code, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static String sha1(byte[] bytes) throws IOException {
        try {
            return String.format("%040x", new java.math.BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** A soft colour picked from the name (hue from its hash). */
    private static int colourOf(String name) {
        float h = Math.floorMod(name.hashCode(), 360) / 60f, s = 0.45f, v = 0.85f;
        float c = v * s, x = c * (1 - Math.abs(h % 2 - 1)), m = v - c;
        float[][] rgb = {{c, x, 0}, {x, c, 0}, {0, c, x}, {0, x, c}, {x, 0, c}, {c, 0, x}};
        float[] p = rgb[(int) h % 6];
        return (Math.round((p[0] + m) * 255) << 16) | (Math.round((p[1] + m) * 255) << 8) | Math.round((p[2] + m) * 255);
    }

    /** A w×h PNG of one colour (8-bit RGB, no interlace). */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * w];
        for (int k = 1; k < row.length; k++) row[k] = (byte) (rgb >> (8 * (2 - (k - 1) % 3)));
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) { for (int y = 0; y < h; y++) z.write(row); }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
