/*
 * Stands in for the app's backend: one HTTP request to the stand-in server, its parameters and
 * body, and the ways to answer it.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Query and form parameters are read as UTF-8; {@link #param(String, String)} reads one in another
 * charset (the app sends search words and tag ids in GB2312).
 */
public class Request {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpExchange exchange;
    private final String path;
    private final byte[] body;
    /** Raw (still encoded) values by name; the first value of a name wins. */
    private final Map<String, String> rawParams = new HashMap<String, String>();

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
        this.body = exchange.getRequestBody().readAllBytes();
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.ISO_8859_1));
        }
    }

    private void parse(String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty() && !rawParams.containsKey(name)) {
                rawParams.put(name, value);
            }
        }
    }

    public String path() {
        return path;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The scheme, host and port the app used, e.g. http://localhost:8080; links are built on it. */
    public String base() {
        String host = header("Host");
        if (host == null) {
            host = "localhost:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    public String param(String name) {
        return param(name, "UTF-8");
    }

    public String param(String name, String charset) {
        String raw = rawParams.get(name);
        if (raw == null) {
            return null;
        }
        try {
            return URLDecoder.decode(raw, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return raw;
        }
    }

    public String param(String name, String charset, String fallback) {
        String value = param(name, charset);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** The parameter as a number; a missing or malformed one gives the fallback. */
    public long paramLong(String name, long fallback) {
        String value = param(name);
        if (value == null) {
            return fallback;
        }
        // Leading digits only: the app may append text such as "null" to the last parameter.
        int end = 0;
        while (end < value.length() && (Character.isDigit(value.charAt(end))
                || (end == 0 && value.charAt(0) == '-'))) {
            end++;
        }
        try {
            return Long.parseLong(value.substring(0, end));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int paramInt(String name, int fallback) {
        return (int) paramLong(name, fallback);
    }

    public Map<String, String> params() {
        Map<String, String> decoded = new HashMap<String, String>();
        for (String name : rawParams.keySet()) {
            decoded.put(name, param(name));
        }
        return decoded;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * The body as JSON: a raw JSON body, or the first form value that is JSON. Null when neither.
     */
    public JsonElement bodyJson() {
        String text = bodyText().trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            return parseJson(text);
        }
        for (String value : params().values()) {
            String trimmed = value == null ? "" : value.trim();
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                return parseJson(trimmed);
            }
        }
        return null;
    }

    private static JsonElement parseJson(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * JSON goes out as text/plain: the app reads the key and resource answers with jsoup, which
     * takes only text and XML content types.
     */
    public void sendJson(JsonElement json) throws IOException {
        send(200, "text/plain;charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    public void sendHtml(String html) throws IOException {
        send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void redirect(String url) throws IOException {
        exchange.getResponseHeaders().set("Location", url);
        send(302, "text/plain;charset=UTF-8", url.getBytes(StandardCharsets.UTF_8));
    }

    public void sendStatus(int status) throws IOException {
        send(status, "text/plain;charset=UTF-8", ("" + status).getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String contentType, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        if (content.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(content);
            out.close();
        }
    }
}
