/*
 * Part of the stand-in for the app's server (see AppServer): one request, its parameters (query,
 * then form or multipart body), its uploaded files, the check of its sign_str and its user.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Request {

    /** Encoded parameters whose two forms signCheck tries (2^n checks). */
    static final int MAX_ENCODED = 8;

    private final String rawQuery;
    private final String base;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();
    private final State state;
    private String body = "";

    Request(HttpExchange exchange, State state) throws IOException {
        this.state = state;
        base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String query = exchange.getRequestURI().getRawQuery();
        rawQuery = query == null ? "" : query;
        parseForm(rawQuery);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                this.body = new String(body, StandardCharsets.UTF_8);
                parseForm(this.body);
            }
        }
    }

    /** The base URL the request came to, e.g. http://127.0.0.1:8080/ */
    public String base() {
        return base;
    }

    /** A parameter, "" when absent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public int intParam(String name, int absent) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return absent;
        }
    }

    /** The body of a POST that is not multipart (a form, or JSON), "" for none. */
    public String body() {
        return body;
    }

    /** An uploaded file's bytes, null when absent. */
    public byte[] file(String name) {
        return files.get(name);
    }

    public String fileName(String name) {
        return fileNames.get(name);
    }

    public String session() {
        return param("plum_session_api");
    }

    /** The user of this request's session, null when it names none. */
    public User user() {
        return state.sessions.get(session());
    }

    /**
     * Checks sign_str the way the app makes it: Md5Utils.generateSign(url) = md5Lower of the part
     * after the first "?", taken before "&sign_str=" is appended. Values the app encoded itself reach
     * us as they were signed, values it left raw are percent-encoded on the way, and one URL may
     * hold both, so each encoded parameter is checked as it came and percent-decoded. Returns null
     * when there is no sign_str, "" when it matches, else the refusal's message.
     */
    String signCheck() {
        int at = rawQuery.lastIndexOf("&sign_str=");
        if (at < 0) {
            return rawQuery.startsWith("sign_str=") ? "签名错误" : null;
        }
        String[] parts = rawQuery.substring(0, at).split("&", -1);
        String sign = rawQuery.substring(at + "&sign_str=".length());
        List<Integer> encoded = new ArrayList<>();
        for (int i = 0; i < parts.length && encoded.size() < MAX_ENCODED; i++) {
            if (parts[i].contains("%")) {
                encoded.add(i);
            }
        }
        for (int mask = 0; mask < 1 << encoded.size(); mask++) {
            String[] signed = parts.clone();
            for (int bit = 0; bit < encoded.size(); bit++) {
                if ((mask & 1 << bit) != 0) {
                    signed[encoded.get(bit)] = decode(parts[encoded.get(bit)]);
                }
            }
            if (sign.equals(State.md5Lower(String.join("&", signed)))) {
                return "";
            }
        }
        return "签名错误";
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!params.containsKey(key)) {
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    /** Percent-decoding only: the app builds its URLs by hand, so a "+" is a plus. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so positions found in the text are byte positions.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, partStart);
            if (next < 0) {
                break;
            }
            String part = text.substring(partStart + 2, next);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0) {
                String headers = part.substring(0, headersEnd);
                byte[] content = part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                if (fileName != null) {
                    files.put(name, content);
                    fileNames.put(name, fileName);
                } else if (name != null && !params.containsKey(name)) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
