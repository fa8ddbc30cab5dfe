/*
 * Accepts loopback connections on one background thread and serves each socket on its own pooled
 * daemon thread, reading requests one after another for as long as keep-alive holds. Each
 * request's line, headers and body (chunked or Content-Length, capped at 64 MiB) are parsed into a
 * Request and passed to the Handler. The returned Response goes out with a Content-Length the
 * server computes, sent from the body bytes or from a byte span of a file. An exception from the
 * handler becomes a 500 text reply. The unreachable flag and the set of open sockets are shared
 * with setUnreachable and stop, which close live connections.
 */
package server;

// Replacement for the app's server (a stand-in for tests and local runs): a minimal HTTP/1.1 server on a
// plain ServerSocket. The JDK's com.sun.net.httpserver rewrites response header names ("ErrorCode" goes out
// as "Errorcode"), while the app reads its reply headers from a case-sensitive map, so this writes them as given.

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Http {
    interface Handler {
        Response handle(Request request) throws Exception;
    }

    static final class Request {
        final String method, path, query;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];

        Request(String method, String target) {
            int q = target.indexOf('?');
            this.method = method;
            this.path = q < 0 ? target : target.substring(0, q);
            this.query = q < 0 ? "" : target.substring(q + 1);
        }

        String header(String name) {
            return headers.get(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Query parameters, decoded; the last of a repeated name wins. */
        Map<String, String> params() {
            Map<String, String> p = new LinkedHashMap<>();
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return p;
        }
    }

    static final class Response {
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        Path file;
        long offset, length;

        static Response of(int status, String contentType, byte[] body) {
            Response r = new Response();
            r.status = status;
            r.body = body;
            if (contentType != null) r.headers.put("Content-Type", contentType);
            return r;
        }

        static Response text(int status, String text) {
            return of(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final int MAX_BODY = 64 << 20;
    private final ServerSocket socket;
    private final ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Handler handler;
    private volatile boolean running = true;
    private volatile boolean unreachable;

    Http(int port, Handler handler) throws IOException {
        this.handler = handler;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-http");
            t.setDaemon(true);
            return t;
        });
    }

    void start() {
        pool.execute(this::acceptLoop);
    }

    int port() {
        return socket.getLocalPort();
    }

    /** Unreachable: as for a phone without a network, connections are dropped unanswered. */
    void setUnreachable(boolean unreachable) {
        this.unreachable = unreachable;
        if (unreachable) open.forEach(Http::closeQuietly);
    }

    void stop() {
        running = false;
        closeQuietly(socket);
        open.forEach(Http::closeQuietly);
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = socket.accept();
                if (unreachable) {
                    closeQuietly(s);
                    continue;
                }
                open.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(120_000);
            s.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream(), 1 << 16);
            while (running) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] parts = line.split(" ");
                // A request line that does not split into exactly three space-separated parts
                // closes the connection without any reply, where an HTTP/1.1 server would normally
                // answer 400 Bad Request.
                if (parts.length != 3) return;
                Request r = new Request(parts[0].toUpperCase(), parts[1]);
                for (String h = readLine(in); ; h = readLine(in)) {
                    if (h == null) return;
                    if (h.isEmpty()) break;
                    int colon = h.indexOf(':');
                    if (colon > 0) r.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                }
                boolean keepAlive = parts[2].equals("HTTP/1.1")
                        ? !"close".equalsIgnoreCase(r.header("Connection"))
                        : "keep-alive".equalsIgnoreCase(r.header("Connection"));
                if ("100-continue".equalsIgnoreCase(r.header("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                r.body = readBody(in, r);
                Response resp;
                try {
                    resp = handler.handle(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = Response.text(500, "Internal error: " + e);
                }
                write(out, r, resp, keepAlive);
                if (!keepAlive) return;
            }
        } catch (IOException ignored) {
            // the client went away or timed out
        } finally {
            open.remove(s);
        }
    }

    private static byte[] readBody(InputStream in, Request r) throws IOException {
        String te = r.header("Transfer-Encoding");
        if (te != null && te.toLowerCase().contains("chunked")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) throw new IOException("truncated chunk");
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
                if (size == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) { /* trailers */ }
                    return buf.toByteArray();
                }
                if (buf.size() + size > MAX_BODY) throw new IOException("body too large");
                buf.write(in.readNBytes(size));
                readLine(in);
            }
        }
        String cl = r.header("Content-Length");
        if (cl == null) return new byte[0];
        long n = Long.parseLong(cl.trim());
        if (n > MAX_BODY) throw new IOException("body too large");
        byte[] b = in.readNBytes((int) n);
        if (b.length != n) throw new IOException("truncated body");
        return b;
    }

    private static void write(OutputStream out, Request r, Response resp, boolean keepAlive) throws IOException {
        long length = resp.file != null ? resp.length : resp.body.length;
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(resp.status).append(' ').append(reason(resp.status)).append("\r\n");
        resp.headers.forEach((k, v) -> head.append(k).append(": ").append(v == null ? "" : v).append("\r\n"));
        head.append("Content-Length: ").append(length).append("\r\n");
        head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!r.method.equals("HEAD")) {
            if (resp.file == null) {
                out.write(resp.body);
            } else {
                try (RandomAccessFile f = new RandomAccessFile(resp.file.toFile(), "r")) {
                    f.seek(resp.offset);
                    byte[] buf = new byte[1 << 16];
                    for (long left = resp.length; left > 0; ) {
                        int n = f.read(buf, 0, (int) Math.min(buf.length, left));
                        if (n < 0) throw new IOException("file shrank while sending");
                        out.write(buf, 0, n);
                        left -= n;
                    }
                }
            }
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); ; c = in.read()) {
            if (c < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            if (c == '\n') break;
            if (line.size() > 16384) throw new IOException("line too long");
            line.write(c);
        }
        String s = line.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 416: return "Range Not Satisfiable";
            // Codes not listed here get the reason phrase "Status" below 500 and "Internal Server
            // Error" from 500 up, so 403 goes out as "403 Status" rather than the standard
            // "Forbidden".
            default: return status >= 500 ? "Internal Server Error" : "Status";
        }
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception ignored) {
            // closing anyway
        }
    }
}
