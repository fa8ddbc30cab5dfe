package server;

// Replacement for the app's server (a stand-in for tests and local runs). One endpoint,
// POST {root}/services/IntelligentService.ashx with the Action in the "Action" header, plus the GET URLs it
// hands out (file downloads, thumbnails, machine databases, share links, offer files of its data folder's
// offers/). Listens on 127.0.0.1 only. Users' settings: the data folder's users.txt (Store.applySettings).
//
// Run:   java -cp <classes>:<gson.jar> server.StubServer [port] [dataFolder]
//        (or -Dstub.port=18080 -Dstub.data=/some/folder); defaults: 18080 and a temp folder.
//        -Dstub.web=<address>: its web address (the account's SigninLink); default http://127.0.0.1:port.
// Tests: StubServer s = StubServer.start(0); ... s.endpointUrl() ... s.stop();

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public final class StubServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String ENDPOINT = "/services/IntelligentService.ashx";

    interface Action {
        Http.Response run(Call call) throws IOException;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Http http;
    private final Store store;
    private final Path dataDir;
    private final boolean ownDir;
    private final Map<String, Action> actions = new HashMap<>();

    private StubServer(int port, Path dir) throws IOException {
        http = new Http(port, this::handle);
        ownDir = dir == null;
        try {
            dataDir = ownDir ? Files.createTempDirectory("stub-server-") : dir;
            store = new Store(dataDir, "http://127.0.0.1:" + http.port());
        } catch (IOException e) {
            http.stop();
            throw e;
        }
        AccountActions.register(actions);
        FileActions.register(actions);
        AiStandIn.register(actions);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with a temp data folder that stop() removes. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, null);
    }

    /** Starts with uploaded bytes kept in dataDir (left in place on stop). */
    public static StubServer start(int port, Path dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public void stop() {
        http.stop();
        if (ownDir) {
            try (Stream<Path> files = Files.walk(dataDir)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException ignored) {
                // temp folder; nothing else to do
            }
        }
    }

    /** false: no request reaches the server (the phone is off the network) until it is true again. */
    public void setReachable(boolean reachable) {
        http.setUnreachable(!reachable);
    }

    /** The data folder: users' settings (users.txt) and offer files (offers/) are put here. */
    public Path dataDir() {
        return dataDir;
    }

    public int port() {
        return http.port();
    }

    /** http://127.0.0.1:port, the value for the app's R.string.ServerURL. */
    public String baseUrl() {
        return store.base;
    }

    public String endpointUrl() {
        return store.base + ENDPOINT;
    }

    /** The live state, for in-process tests; hold its lock (synchronized (store)) while changing it. */
    public Store store() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", String.valueOf(DEFAULT_PORT)));
        String data = args.length > 1 ? args[1] : System.getProperty("stub.data");
        StubServer s = start(port, data == null ? null : Path.of(data));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stub server: " + s.endpointUrl() + " (data in " + s.dataDir + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private Http.Response handle(Http.Request r) throws IOException {
        if (r.path.equalsIgnoreCase(ENDPOINT)) {
            return r.method.equals("POST") ? action(r) : Http.Response.text(405, "POST only");
        }
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) return Http.Response.text(405, "GET only");
        Path file = null;
        String type = "application/octet-stream", name = null;
        synchronized (store) {
            if (r.path.equalsIgnoreCase("/GetSearchImages.aspx")) {
                Map<String, String> p = r.params();
                String url = p.getOrDefault("url", "");
                int us = url.lastIndexOf('_');
                Store.Version v = store.versions.get(us < 0 ? url : url.substring(0, us));
                String guid = p.get("FileGUID");
                if (v != null && (guid == null || guid.equalsIgnoreCase(v.guid)) && FileActions.category(v) == FileActions.PHOTO) {
                    file = v.blob;
                    type = imageType(v.name());
                }
            } else if (r.path.startsWith("/files/")) {
                Store.Version v = store.versions.get(r.path.substring(7));
                if (v != null) {
                    file = v.blob;
                    name = v.name();
                }
            } else if (r.path.startsWith("/offers/")) {
                // an offer file put into the data folder's offers/ (a push message's FileURL names it)
                file = dataDir.resolve("offers").resolve(r.path.substring(8));
            } else if (r.path.startsWith("/MachineData/")) {
                Store.Machine m = store.dbTokens.get(r.path.substring(13));
                if (m != null && m.dbFile != null) file = m.dbFile;
            } else if (r.path.startsWith("/share/")) {
                Store.Share s = store.shares.get(r.path.substring(7));
                if (s != null && s.files.size() == 1) {
                    file = s.files.get(0).blob;
                    name = s.files.get(0).name();
                } else if (s != null) {
                    StringBuilder sb = new StringBuilder();
                    for (Store.Version v : s.files) sb.append(v.name()).append('\t').append(store.fileUrl(v)).append('\n');
                    return Http.Response.text(200, sb.toString());
                }
            }
        }
        return file == null || !Files.exists(file) ? Http.Response.text(404, "Not found") : serveFile(r, file, type, name);
    }

    /** Sends a file, or the part a "Range: bytes=a-b" header asks for. */
    private static Http.Response serveFile(Http.Request r, Path file, String type, String name) throws IOException {
        long size = Files.size(file), start = 0, end = size - 1;
        Http.Response resp = new Http.Response();
        resp.header("Content-Type", type).header("Accept-Ranges", "bytes");
        if (name != null) resp.header("Content-Disposition", "attachment; filename=\"" + name.replace("\"", "") + "\"");
        String range = r.header("Range");
        if (range != null && range.trim().toLowerCase(Locale.ROOT).startsWith("bytes=")) {
            String spec = range.trim().substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            if (dash < 0) return Http.Response.text(416, "Bad range").header("Content-Range", "bytes */" + size);
            String a = spec.substring(0, dash).trim(), b = spec.substring(dash + 1).trim();
            if (a.isEmpty()) {
                start = Math.max(0, size - Wire.parseLong(b, 0));
            } else {
                start = Wire.parseLong(a, Long.MAX_VALUE);
                if (!b.isEmpty()) end = Math.min(Wire.parseLong(b, -1), size - 1);
            }
            if (start >= size || start > end) return Http.Response.text(416, "Range not satisfiable").header("Content-Range", "bytes */" + size);
            resp.status = 206;
            resp.header("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        resp.file = file;
        resp.offset = start;
        resp.length = Math.max(0, end - start + 1);
        return resp;
    }

    private static String imageType(String name) {
        switch (Wire.extension(name)) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "heic": case "heif": return "image/heic";
            default: return "application/octet-stream";
        }
    }

    private Http.Response action(Http.Request r) throws IOException {
        String name = r.header("Action");
        Action a = name == null ? null : actions.get(name.trim());
        if (a == null) return error(2029, "Unknown Action: " + name, Map.of());
        try {
            synchronized (store) {
                return a.run(new Call(r, store, name.trim()));
            }
        } catch (Wire.Fail f) {
            return error(f.code, f.getMessage(), f.headers);
        }
    }

    // ---------------------------------------------------------------- replies

    static Http.Response ok(String body, String contentType) {
        return Http.Response.of(200, contentType, body.getBytes(StandardCharsets.UTF_8)).header("ErrorCode", "0").header("ErrorMessage", "Success");
    }

    static Http.Response ok() {
        return ok("", "text/xml; charset=utf-8");
    }

    static Http.Response xml(Wire.Xml x) {
        return ok(x.toString(), "text/xml; charset=utf-8");
    }

    static Http.Response json(JsonElement e) {
        return ok(GSON.toJson(e), "application/json; charset=utf-8");
    }

    private static Http.Response error(int code, String message, Map<String, String> extra) {
        Http.Response r = Http.Response.of(200, "text/xml; charset=utf-8", new byte[0])
                .header("ErrorCode", String.valueOf(code))
                .header("ErrorMessage", String.valueOf(message).replaceAll("[\\r\\n]+", " "));
        extra.forEach(r::header);
        return r;
    }

    // ---------------------------------------------------------------- one request

    /** One Action request: its headers and body, and the user and machines it names. */
    static final class Call {
        final Http.Request req;
        final Store store;
        final String action;
        private Store.User user;
        private JsonObject json;

        Call(Http.Request req, Store store, String action) {
            this.req = req;
            this.store = store;
            this.action = action;
        }

        /** A request header, trimmed; "" when absent. */
        String h(String name) {
            String v = req.header(name);
            return v == null ? "" : v.trim();
        }

        String body() {
            return req.text();
        }

        JsonObject json() {
            if (json == null) json = Wire.json(body());
            return json;
        }

        /** The user the Email, TimeStamp and Password headers prove. */
        Store.User user() {
            if (user == null) user = authenticate();
            return user;
        }

        private Store.User authenticate() {
            String email = h("Email");
            Store.User u = store.user(email);
            if (u == null) throw new Wire.Fail(2006, "Invalid email");
            long now = System.currentTimeMillis();
            if (u.blockedUntil > now) throw new Wire.Fail(2007, "User is blocked for a while").header("BlockedUser", "true");
            if (!Wire.passwordHeader(u.passwordHash, email, h("TimeStamp")).equals(h("Password"))) {
                if (++u.failedLogins >= 5) {
                    u.failedLogins = 0;
                    u.blockedUntil = now + 15 * 60_000L;
                }
                throw new Wire.Fail(2007, "Invalid password").header("BlockedUser", String.valueOf(u.blockedUntil > now));
            }
            u.failedLogins = 0;
            if (u.suspended) throw new Wire.Fail(2005, "User suspended");
            if (u.planEndDate > 0 && u.planEndDate < Wire.now() && !action.equals("AndroidPurchase")) throw new Wire.Fail(2002, "Account expired");
            if (!u.confirmed && h("CheckUnConfirmed").equalsIgnoreCase("true") && !action.equals("ResendAuthenticationEmail")) throw new Wire.Fail(2061, "Account not confirmed");
            return u;
        }

        /** The caller's own machine from a header: required, the user's, and active. */
        Store.Machine machine(String header) {
            String g = h(header);
            if (g.isEmpty()) throw new Wire.Fail(2013, "MachineGUID not sent");
            Store.Machine m = store.machines.get(g);
            if (m == null || m.owner != user() || m.status == 5) throw new Wire.Fail(2015, "Machine deleted");
            if (m.status == 1) throw new Wire.Fail(2012, "Machine suspended");
            if (m.status == 2) throw new Wire.Fail(2014, "Machine archived");
            return m;
        }

        /** The caller's machine if the header names one of the user's machines, else null. */
        Store.Machine machineIfAny(String header) {
            Store.Machine m = store.machines.get(h(header));
            return m != null && m.owner == user() ? m : null;
        }

        /** A machine to browse: "" means all of the user's machines (null); an unknown GUID is an error. */
        Store.Machine target(String guid) {
            if (guid == null || guid.isBlank()) return null;
            Store.Machine m = store.machines.get(guid.trim());
            if (m == null || m.owner != user()) throw new Wire.Fail(2015, "Machine deleted");
            return m;
        }
    }
}
