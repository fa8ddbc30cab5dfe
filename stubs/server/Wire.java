package server;

// Replacement for the app's server (stand-in): encodings shared by the handlers. FILETIME dates, Base64,
// the password derivation the app uses, tolerant reading of the app's hand-built XML bodies, compact XML
// replies, JSON bodies, and the application error that becomes an ErrorCode header.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
    private Wire() {
    }

    /** An application error: HTTP 200 with this ErrorCode (and optional extra reply headers). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final Map<String, String> headers = new LinkedHashMap<>();

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }

        Fail header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    // ---- dates: the app sends and reads Windows FILETIME (100 ns ticks since 1601) ----
    static long fileTime(long unixMs) {
        return (unixMs + 11644473600000L) * 10000L;
    }

    static long now() {
        return fileTime(System.currentTimeMillis());
    }

    /** A FILETIME as the app reads a machine's LastActivityDate: "MM/dd/yyyy HH:mm:ss" in UTC. */
    static String usDateTime(long fileTime) {
        return java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss").withZone(java.time.ZoneOffset.UTC)
                .format(java.time.Instant.ofEpochMilli(fileTime / 10000L - 11644473600000L));
    }

    // ---- text codecs ----
    private static final SecureRandom RANDOM = new SecureRandom();

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes Base64 (standard or URL-safe, with or without padding); null if it is not Base64. */
    static String unb64(String s) {
        if (s == null) return null;
        String t = s.trim().replace('-', '+').replace('_', '/');
        try {
            return new String(Base64.getMimeDecoder().decode(t), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String sha256b64(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Password header the app sends: Base64(HMAC-SHA1(key = Base64(SHA-256(password)), email + "\n" + TimeStamp)). */
    static String passwordHeader(String passwordHash, String email, String timeStamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(passwordHash.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] raw = mac.doFinal((email + "\n" + timeStamp).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(raw);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long parseLong(String s, long def) {
        if (s == null) return def;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Server paths are kept without leading, trailing or doubled slashes: "1/50/DCIM/a.jpg". */
    static String normPath(String p) {
        if (p == null) return "";
        return p.replace('\\', '/').replaceAll("/{2,}", "/").replaceAll("^/+|/+$", "");
    }

    static String fileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i < 0 ? "" : path.substring(0, i);
    }

    static String extension(String name) {
        int i = name.lastIndexOf('.');
        return i <= 0 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    // ---- XML read: the app builds bodies by concatenation, unescaped, some values in CDATA ----
    private static Pattern element(String tag) {
        return Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + "\\s*>|<" + Pattern.quote(tag) + "\\s*/>", Pattern.DOTALL);
    }

    /** Raw inner text of every {@code <tag>} element. */
    static List<String> xmlBlocks(String xml, String tag) {
        List<String> out = new ArrayList<>();
        Matcher m = element(tag).matcher(xml);
        while (m.find()) out.add(m.group(2) == null ? "" : m.group(2));
        return out;
    }

    /** Text of every {@code <tag>} element, CDATA unwrapped and entities resolved. */
    static List<String> xmlValues(String xml, String tag) {
        List<String> out = new ArrayList<>();
        for (String raw : xmlBlocks(xml, tag)) out.add(xmlText(raw));
        return out;
    }

    /** Text of the first {@code <tag>} element, or null. */
    static String xml(String xml, String tag) {
        List<String> v = xmlValues(xml, tag);
        return v.isEmpty() ? null : v.get(0);
    }

    private static String xmlText(String raw) {
        if (raw.contains("<![CDATA[")) {
            StringBuilder sb = new StringBuilder();
            Matcher m = Pattern.compile("<!\\[CDATA\\[(.*?)]]>", Pattern.DOTALL).matcher(raw);
            while (m.find()) sb.append(m.group(1));
            return sb.toString();
        }
        return raw.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    // ---- XML write: compact, no whitespace between elements ----
    static String esc(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static final class Xml {
        private final StringBuilder sb = new StringBuilder();

        /** Opens an element; attrs are name, value pairs. */
        Xml open(String tag, Object... attrs) {
            sb.append('<').append(tag);
            for (int i = 0; i + 1 < attrs.length; i += 2) sb.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
            sb.append('>');
            return this;
        }

        /** An element with no children; attrs are name, value pairs. */
        Xml empty(String tag, Object... attrs) {
            open(tag, attrs);
            sb.setLength(sb.length() - 1);
            sb.append("/>");
            return this;
        }

        Xml append(Xml other) {
            sb.append(other.sb);
            return this;
        }

        Xml close(String tag) {
            sb.append("</").append(tag).append('>');
            return this;
        }

        Xml el(String tag, Object value) {
            sb.append('<').append(tag).append('>').append(esc(value)).append("</").append(tag).append('>');
            return this;
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

    // ---- JSON: the app sends most values as strings; accept numbers and booleans too ----
    static JsonObject json(String body) {
        if (body == null || body.isBlank()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException e) {
            // reported below
        }
        throw new Fail(2033, "Body is not a JSON object");
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key, long def) {
        return parseLong(str(o, key, null), def);
    }

    static boolean bool(JsonObject o, String key) {
        return Boolean.parseBoolean(str(o, key, "false"));
    }

    /** A list of strings: a JSON array, or the text "[a, b]" that org.json makes of a List. */
    static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
            return out;
        }
        String s = e.getAsString().trim();
        if (s.startsWith("[") && s.endsWith("]")) s = s.substring(1, s.length() - 1);
        for (String part : s.split(",")) if (!part.isBlank()) out.add(part.trim());
        return out;
    }

    static List<List<String>> stringLists(JsonElement e) {
        List<List<String>> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : (JsonArray) e) out.add(strings(x));
        return out;
    }
}
