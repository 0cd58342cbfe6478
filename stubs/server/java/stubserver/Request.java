package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One HTTP request: path (without the leading "/"), query and form parameters, multipart parts, session. */
public class Request {
    public final String method;
    public final String path;
    public final Headers headers;
    public final byte[] body;
    /** Reply headers and status a route may set (e.g. Set-Cookie, 206). */
    public final Headers replyHeaders;
    public int status = 200;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, Part> parts = new HashMap<String, Part>();

    /** One part of a multipart/form-data body. */
    public static class Part {
        public String name;
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    Request(HttpExchange ex) throws Exception {
        method = ex.getRequestMethod();
        headers = ex.getRequestHeaders();
        replyHeaders = ex.getResponseHeaders();
        String raw = ex.getRequestURI().getRawPath();
        path = decode((raw.startsWith("/") ? raw.substring(1) : raw).replace("+", "%2B"), "UTF-8");
        body = readAll(ex.getRequestBody());
        parseForm(ex.getRequestURI().getRawQuery(), null);
        String type = headers.getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(type);
        } else if (body.length > 0) {
            int c = type == null ? -1 : type.toLowerCase().indexOf("charset=");
            parseForm(new String(body, StandardCharsets.ISO_8859_1), c < 0 ? null : type.substring(c + 8).split(";")[0].trim());
        }
    }

    /** A parameter from the query or the form body (query first), url-decoded; null if absent. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.length() == 0 ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public Map<String, String> params() {
        return params;
    }

    public Part part(String name) {
        return parts.get(name);
    }

    /** The session id from the query/form (jsessionid, Jsessionid, JSESSIONID) or the Cookie headers, without "JSESSIONID=". */
    public String sessionId() {
        for (String n : new String[] {"jsessionid", "Jsessionid", "JSESSIONID"}) {
            String v = strip(params.get(n));
            if (v != null) {
                return v;
            }
        }
        List<String> cookies = headers.get("Cookie");
        if (cookies != null) {
            for (String c : cookies) {
                for (String kv : c.split("[;,]")) {
                    String[] p = kv.trim().split("=", 2);
                    if (p.length == 2 && p[0].equalsIgnoreCase("JSESSIONID")) {
                        String v = strip(p[1]);
                        if (v != null) {
                            return v;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static String strip(String v) {
        if (v == null) {
            return null;
        }
        v = v.trim();
        if (v.regionMatches(true, 0, "JSESSIONID=", 0, 11)) {
            v = v.substring(11);
        }
        if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
            v = v.substring(1, v.length() - 1);
        }
        return v.length() == 0 ? null : v;
    }

    private void parseForm(String s, String cs) {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String kv : s.split("&")) {
            if (kv.length() == 0) {
                continue;
            }
            int i = kv.indexOf('=');
            String k = decode(i < 0 ? kv : kv.substring(0, i), cs);
            String v = i < 0 ? "" : decode(kv.substring(i + 1), cs);
            if (!params.containsKey(k)) {
                params.put(k, v);
            }
        }
    }

    /** Percent-decodes s ("+" = space) in charset cs; with cs null, UTF-8 when the bytes are valid UTF-8, else Latin-1. */
    private static String decode(String s, String cs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                out.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        byte[] b = out.toByteArray();
        if (cs != null && Charset.isSupported(cs)) {
            return new String(b, Charset.forName(cs));
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private void parseMultipart(String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            Part p = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.fileName = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            int dataEnd = next - 2;
            p.data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, p.data, 0, p.data.length);
            if (p.name != null) {
                parts.put(p.name, p);
                if (p.fileName == null && !params.containsKey(p.name)) {
                    params.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String line, String name) {
        int i = line.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = line.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + name.length() + 3;
        int e = line.indexOf('"', s);
        return e < 0 ? null : line.substring(s, e);
    }

    private static int indexOf(byte[] a, byte[] k, int from) {
        outer:
        for (int i = from; i <= a.length - k.length; i++) {
            for (int j = 0; j < k.length; j++) {
                if (a[i + j] != k[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
