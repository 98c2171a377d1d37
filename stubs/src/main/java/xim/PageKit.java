// Stand-in helper for the in-memory replacement of the maker's web pages (see XimServer): what the page groups
// share — the login check, the percent-encoded GBK JSON replies the app decodes, multipart form bodies, and pages
// answered with raw bytes (pictures, UTF-8 text) instead of XimServer's GBK text.
package xim;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PageKit {
    private PageKit() { }

    /** The account login/pwd names, pwd being its web access token (given at login) or its password; else null. */
    static XimServer.Account auth(XimServer s, String login, String pwd) {
        synchronized (s) {
            XimServer.Account a = login == null ? null : s.accounts.get(login.trim());
            if (a == null || pwd == null || pwd.isEmpty()) return null;
            return pwd.equals(a.token) || pwd.equals(a.password) ? a : null;
        }
    }

    /** Percent-encoded GBK (as the app's URLDecoder.decode(r, "GBK") undoes). */
    static String enc(String v) {
        try {
            return URLEncoder.encode(v == null ? "" : v, "GBK");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One JSON object of string fields; keys and values in pairs, values percent-encoded GBK. */
    static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append('"').append(kv[i]).append("\":\"").append(enc(kv[i + 1])).append('"');
        }
        return sb.append('}').toString();
    }

    /** {"result":[...]} of objects made by obj(). */
    static String result(List<String> objs) {
        return "{\"result\":[" + String.join(",", objs) + "]}";
    }

    /** A JSON string literal in plain ASCII (non-ASCII as \\u escapes), so it reads the same in any charset. */
    static String js(String v) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (v == null ? "" : v).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static String html(String title, String body) {
        return "<html><head><meta charset=\"GBK\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static double num(String v, double def) {
        try {
            return v == null ? def : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Sends body as the whole reply (status 200) and closes the exchange. XimServer's own reply that follows then
     *  finds the headers sent and only drops the connection, which "Connection: close" has already announced. */
    static String raw(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        return "";
    }

    /** Serves bytes under a page file name (an uploaded picture), whatever directory the app asks it in. */
    static void serveFile(XimServer s, String name, byte[] bytes) {
        String type = name.endsWith(".png") ? "image/png" : "image/jpeg";
        s.pages.put(name, (q, ex) -> raw(ex, bytes, type));
    }

    /** A file name for an upload: prefix, a number, and the uploaded file's extension. */
    static String fileName(String prefix, int n, String uploaded) {
        int dot = uploaded == null ? -1 : uploaded.lastIndexOf('.');
        String ext = dot < 0 ? ".jpg" : uploaded.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
        return prefix + "_" + n + ext;
    }

    /** Chains a page onto a shared file name (index.php serves several sites): when mine answers null, the page
     *  installed before it answers. */
    static void chain(XimServer s, String name, XimServer.Page mine) {
        XimServer.Page before = s.pages.get(name);
        s.pages.put(name, (q, ex) -> {
            String r = mine.run(q, ex);
            return r != null || before == null ? r : before.run(q, ex);
        });
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String filename;
        byte[] data;
    }

    /** The parts of a multipart/form-data request by field name (empty when the body is not multipart). Text
     *  parts are read as GBK, as the app writes them. */
    static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        Map<String, Part> parts = new HashMap<>();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) return parts;
        String boundary = ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = XimServer.readAll(ex.getRequestBody());
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> at = new ArrayList<>();
        for (int i = indexOf(body, sep, 0); i >= 0; i = indexOf(body, sep, i + sep.length)) at.add(i);
        for (int k = 0; k + 1 < at.size(); k++) {
            int start = at.get(k) + sep.length + 2, end = at.get(k + 1) - 2;   // after CRLF, before CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) continue;
            String head = new String(body, start, headEnd - start, XimServer.GBK);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name == null) continue;
            Part p = new Part();
            p.filename = file;
            p.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            parts.put(name, p);
        }
        return parts;
    }

    /** The text parts of a multipart body together with the query parameters. */
    static Map<String, String> fields(Map<String, String> query, Map<String, Part> parts) {
        Map<String, String> m = new HashMap<>(query);
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            if (e.getValue().filename == null) m.put(e.getKey(), new String(e.getValue().data, XimServer.GBK).trim());
        }
        return m;
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        int to = head.indexOf('"', from);
        return to < 0 ? null : head.substring(from, to);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
