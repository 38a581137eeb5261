// The backend stand-in (stubs/server): one request as the app sent it, and the reply to it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Req {
    /** Query parameters the app's interceptors add to every call; next-page URLs leave them out. */
    static final List<String> ADDED = Arrays.asList("token", "timestamp", "sign", "mobileInfo", "package", "location");

    final HttpExchange ex;
    final String method, scheme, host, path, rawQuery;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    byte[] body = new byte[0];
    java.util.function.IntConsumer onSend;

    static class Part {
        String name, filename;
        byte[] data;
    }

    Req(HttpExchange ex, String scheme) throws IOException {
        this.ex = ex;
        this.scheme = scheme;
        method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        String h = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
        path = uri.getRawPath() == null ? "/" : decode(uri.getRawPath());
        rawQuery = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        parseForm(rawQuery, false);
        body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), true);
        } else if (type != null && type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) parseMultipart(m.group(1));
        }
    }

    /** Decodes %XX; a '+' is a space only in a form body, since the app's query strings keep it literal. */
    static String decode(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String decode(String s) {
        return decode(s, false);
    }

    private void parseForm(String s, boolean form) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = decode(i < 0 ? kv : kv.substring(0, i), form);
            String v = i < 0 ? "" : decode(kv.substring(i + 1), form);
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private void parseMultipart(String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split(Pattern.quote("--" + boundary))) {
            int sep = chunk.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String headers = chunk.substring(0, sep);
            String content = chunk.substring(sep + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                Part p = new Part();
                p.name = name.group(1);
                p.filename = file.group(1);
                p.data = data;
                files.put(p.name, p);
            } else {
                params.computeIfAbsent(name.group(1), x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    /** First non-empty value of a query, form or multipart field, or "". */
    String q(String name) {
        for (String v : all(name)) if (!v.isEmpty()) return v;
        return "";
    }

    List<String> all(String name) {
        return params.getOrDefault(name, new ArrayList<>());
    }

    int qi(String name, int def) {
        try {
            return Integer.parseInt(q(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Every token the request carries: token query values (the interceptors add one) and the token header. */
    List<String> tokens() {
        List<String> t = new ArrayList<>(all("token"));
        String h = ex.getRequestHeaders().getFirst("token");
        if (h != null) t.add(h);
        return t;
    }

    /** This request's URL with page set to the given number, without the interceptors' parameters. */
    String pageUrl(int page) {
        StringBuilder sb = new StringBuilder(scheme + "://" + host + ex.getRequestURI().getRawPath() + "?");
        for (String kv : rawQuery.split("&")) {
            String k = decode(kv.split("=", 2)[0]);
            if (kv.isEmpty() || ADDED.contains(k) || k.equals("page")) continue;
            sb.append(kv).append('&');
        }
        return sb.append("page=").append(page).toString();
    }

    /**
     * A served file. A "Range: bytes=N-" (or N-M) request, as the downloaders send to resume, gets
     * 206 with only those bytes and Content-Range; a start past the end gets 416; a range that
     * is the whole file ("bytes=0-", a download with nothing cached yet) gets the plain 200.
     */
    int file(String type, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) return send(200, type, data);
        int len = data.length, from, to;
        if (m.group(1).isEmpty()) { // bytes=-N: the last N bytes
            from = Math.max(0, len - Integer.parseInt(m.group(2)));
            to = len - 1;
        } else {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
        }
        if (from == 0 && to == len - 1) return send(200, type, data); // the whole file: a plain answer, as for a first download
        if (from >= len || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            return send(416, type, new byte[0]);
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        return send(206, type, Arrays.copyOfRange(data, from, to + 1));
    }

    int send(int status, String type, byte[] data) throws IOException {
        if (onSend != null) onSend.accept(status);
        onSend = null;
        ex.getResponseHeaders().set("Content-Type", type);
        // One request per connection: a client keeps no connection to a stand-in that a later test replaced.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
        return status;
    }
}
