// Stand-in for the app's API server, which can't be had: serves the catalog file on 127.0.0.1 and
// does the work for real over it (paging, filtering, newer playlists, lyrics lookup, adding tracks
// to playlists). Started in-process by the tests and the start command.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

    /** The catalog: the system property ovozz.catalog, else the one beside this file. */
    public static final String CATALOG = System.getProperty("ovozz.catalog", "stubs/server/catalog.json");

    public final JsonObject catalog;
    final HttpServer http;

    /** Port 0 takes a free one. */
    public ApiServer(String catalogPath, int port) throws IOException {
        catalog = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(catalogPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        JsonElement answer;
        switch (path) {
            case "albums":
            case "artists":
            case "categories":
            case "playlists":
            case "tracks":
                answer = list(path, query);
                break;
            case "playlists/newer":
                answer = newerPlaylists(Long.parseLong(query.get("id")));
                break;
            case "lyrics.php":
                answer = lyrics(query.get("artist"), query.get("title"));
                break;
            case "playlists/add":
                answer = addToPlaylist(Long.parseLong(query.get("playlist")), Integer.parseInt(query.get("track")));
                break;
            default:
                answer = null;
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * One page of that kind, its title or name containing query (any case), tracks and playlists
     * newest first; tracks also by ids, album, category, artist or playlist.
     */
    JsonArray list(String kind, Map<String, String> query) {
        JsonArray all = catalog.getAsJsonArray(kind);
        boolean newestFirst = kind.equals("tracks") || kind.equals("playlists");
        JsonArray found = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            JsonObject item = all.get(newestFirst ? all.size() - 1 - i : i).getAsJsonObject();
            String name = item.get(item.has("title") ? "title" : "name").getAsString().toLowerCase();
            String text = query.get("query");
            if ((text == null || name.contains(text.toLowerCase())) && (!kind.equals("tracks") || isTrackOf(item, query))) {
                found.add(item);
            }
        }
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "" + found.size()));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            page.add(found.get(i));
        }
        return page;
    }

    boolean isTrackOf(JsonObject track, Map<String, String> query) {
        JsonElement id = track.get("id");
        String ids = query.get("ids"), artist = query.get("artist"), playlist = query.get("playlist");
        boolean byArtist = artist == null;
        for (JsonElement a : track.has("artists") ? track.getAsJsonArray("artists") : new JsonArray()) {
            byArtist |= a.getAsJsonObject().get("id").getAsString().equals(artist);
        }
        return byArtist
                && (ids == null || ("," + ids + ",").contains("," + id.getAsString() + ","))
                && (query.get("album") == null || track.get("album").getAsString().equals(query.get("album")))
                && (query.get("category") == null || track.get("category").getAsString().equals(query.get("category")))
                && (playlist == null || playlist(Long.parseLong(playlist)).getAsJsonArray("tracks").contains(id));
    }

    JsonObject playlist(long id) {
        for (JsonElement p : catalog.getAsJsonArray("playlists")) {
            if (p.getAsJsonObject().get("id").getAsLong() == id) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray newerPlaylists(long id) {
        JsonArray newer = new JsonArray();
        for (JsonElement p : catalog.getAsJsonArray("playlists")) {
            if (p.getAsJsonObject().get("id").getAsLong() > id) {
                newer.add(p);
            }
        }
        return newer;
    }

    /** {"lyrics": the text known for that artist and title, any case, else ""}. */
    JsonObject lyrics(String artist, String title) {
        JsonObject answer = new JsonObject();
        answer.addProperty("lyrics", "");
        for (JsonElement e : catalog.getAsJsonArray("lyrics")) {
            JsonObject known = e.getAsJsonObject();
            if (known.get("artist").getAsString().equalsIgnoreCase(artist) && known.get("title").getAsString().equalsIgnoreCase(title)) {
                answer.add("lyrics", known.get("lyrics"));
            }
        }
        return answer;
    }

    /** null (not found) for an unknown playlist. */
    JsonObject addToPlaylist(long id, int track) {
        JsonObject playlist = playlist(id);
        if (playlist == null) {
            return null;
        }
        playlist.getAsJsonArray("tracks").add(track);
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", true);
        return answer;
    }
}
