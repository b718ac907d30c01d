// Stand-in for every server the app calls (plain Java, com.sun.net.httpserver, loopback only):
// server message, feedback, review check, cover catalog, song search, the stream sources, the
// stream itself (a silent WAV made here) and the update file. Answers are computed from the
// request over stubs/standin/data.json. Port: system property standin.port, default 8765, the
// port of the app's base URL string.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    public static final List<String> feedback = new ArrayList<>();
    public static HttpServer server;
    public static JSONObject data;
    public static String base;

    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("standin.port", 8765);
        base = "http://127.0.0.1:" + port + "/";
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data", "stubs/standin/data.json"))), StandardCharsets.UTF_8));
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException alreadyServing) {
            // Another class loader of this process already serves this port.
            server = null;
            return;
        }
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on " + base);
    }

    public static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (path.equals("/message")) {
                message(exchange, form(body(exchange)));
            } else if (path.equals("/feedback")) {
                String text = form(body(exchange)).getOrDefault("f", "").trim();
                if (!text.isEmpty()) {
                    feedback.add(text);
                }
                reply(exchange, 200, text.isEmpty() ? "refused" : "success");
            } else if (path.equals("/review")) {
                reply(exchange, 200, new JSONObject().put("open", data.getBoolean("reviewOpen")).toString());
            } else if (path.equals("/catalog")) {
                catalog(exchange, query.getOrDefault("term", ""));
            } else if (path.equals("/search")) {
                search(exchange, query.getOrDefault("q", ""));
            } else if (path.startsWith("/source/")) {
                source(exchange, path.substring("/source/".length()), query.getOrDefault("id", ""));
            } else if (path.startsWith("/stream/")) {
                exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                send(exchange, 200, silentWav(1));
            } else if (path.equals("/update")) {
                Path file = Paths.get(System.getProperty("standin.update", "target/update.apk"));
                if (Files.exists(file)) {
                    send(exchange, 200, Files.readAllBytes(file));
                } else {
                    reply(exchange, 404, "no update");
                }
            } else {
                reply(exchange, 404, "unknown");
            }
        } catch (JSONException e) {
            reply(exchange, 500, e.getMessage());
        }
    }

    /**
     * The message for the client's package and language; "0" when there is none.
     */
    public static void message(HttpExchange exchange, Map<String, String> fields) throws IOException, JSONException {
        JSONArray messages = data.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject entry = messages.getJSONObject(i);
            if (entry.getString("package").equals(fields.get("p")) && entry.getString("language").equals(fields.get("l"))) {
                reply(exchange, 200, entry.toString());
                return;
            }
        }
        reply(exchange, 200, new JSONObject().put("a", "0").toString());
    }

    /**
     * Catalog entries that share a word with the term.
     */
    public static void catalog(HttpExchange exchange, String term) throws IOException, JSONException {
        JSONArray entries = data.getJSONArray("catalog");
        JSONArray results = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String text = words(entry.getString("trackName") + " " + entry.getString("artistName"));
            for (String word : words(term).split(" ")) {
                if (!word.isEmpty() && (" " + text + " ").contains(" " + word + " ")) {
                    results.put(entry);
                    break;
                }
            }
        }
        reply(exchange, 200, new JSONObject().put("resultCount", results.length()).put("results", results).toString());
    }

    /**
     * Songs whose title and artist hold every word of the query.
     */
    public static void search(HttpExchange exchange, String q) throws IOException, JSONException {
        JSONArray songs = data.getJSONArray("songs");
        JSONArray found = new JSONArray();
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.getJSONObject(i);
            String text = words(song.getString("title") + " " + song.getString("artist"));
            boolean all = true;
            for (String word : words(q).split(" ")) {
                all &= text.contains(word);
            }
            if (all) {
                found.put(new JSONObject().put("id", song.getString("id")).put("title", song.getString("title"))
                        .put("artist", song.getString("artist")));
            }
        }
        reply(exchange, 200, found.toString());
    }

    /**
     * A source carries only the songs the data lists for it; "!name" makes it answer garbage. A
     * song with a "video" size has a video stream (the same silent sound: no picture is decoded).
     */
    public static void source(HttpExchange exchange, String name, String id) throws IOException, JSONException {
        JSONArray songs = data.getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.getJSONObject(i);
            if (!song.getString("id").equals(id)) {
                continue;
            }
            JSONArray sources = song.getJSONArray("sources");
            for (int j = 0; j < sources.length(); j++) {
                if (sources.getString(j).equals(name)) {
                    JSONObject answer = new JSONObject().put("url", base + "stream/" + id + ".wav");
                    JSONArray video = song.optJSONArray("video");
                    if (video != null) {
                        answer.put("width", video.getInt(0)).put("height", video.getInt(1));
                    }
                    reply(exchange, 200, answer.toString());
                    return;
                }
                if (sources.getString(j).equals("!" + name)) {
                    reply(exchange, 200, "<html>busy</html>");
                    return;
                }
            }
        }
        reply(exchange, 404, "refused");
    }

    /**
     * Mono 16-bit PCM at 8 kHz, all zero.
     */
    public static byte[] silentWav(int seconds) {
        int rate = 8000;
        int size = rate * 2 * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        writeInt(out, 36 + size);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
        writeInt(out, size);
        out.write(new byte[size], 0, size);
        return out.toByteArray();
    }

    public static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xFFFF);
        writeShort(out, value >>> 16);
    }

    public static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >>> 8) & 0xFF);
    }

    public static String words(String text) {
        return text.toLowerCase(Locale.ENGLISH).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    public static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
