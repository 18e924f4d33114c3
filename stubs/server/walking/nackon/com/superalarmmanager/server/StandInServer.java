/*
 * Stand-in for the servers the app calls, which cannot be reached here (the host names are mapped to
 * this machine with -Djdk.net.hosts.file, see stubs/hosts):
 * - the app's own REST server (AlertRestCaller.ENDPOINT, http://alarms.example:8080): every AlarmApi
 *   method plus POST /createAlarm?userId= (NetworkManager.sendCreateNewAlert, a text/plain body);
 * - the geolocation service NetworkManager.getStationsSync calls (GET http://ip-api.com/json);
 * - the YouTube Data API v3 search (GET /youtube/v3/search?part=snippet&q=...);
 * - the thumbnails the stations and songs name (GET /thumb/...): one placeholder picture, thumb.png.
 * Users, alarms and waker data are kept in memory. Stations, the song catalogue and the settings are
 * read from stubs/server/ relative to the working directory (the project root under Maven).
 * One handler serves the loopback address on ports 8080 (alarms.example) and 80 (ip-api.com).
 */
package walking.nackon.com.superalarmmanager.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

/**
 * Answers the app's HTTP calls from in-memory maps and lists, plus files read once when the
 * instance is built. Every request goes through handle: any /thumb/ path gets the same picture,
 * and every other call goes to the synchronized answer switch. There an exception becomes a 400
 * and a null answer becomes a 404. start must run before the app calls out. stop shuts both
 * listeners, so a later start builds a fresh instance with empty users, alarms and waker data. The
 * accessor methods return deep copies, so callers can read what arrived without changing the
 * stored state.
 */
public class StandInServer implements HttpHandler {

    static final String DIR = "stubs/server/";

    private static StandInServer instance;

    private final Gson gson = new Gson();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Properties settings = new Properties();
    private final JsonArray stations;
    private final JsonArray songs;
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> alarms = new LinkedHashMap<>(); // key "userId/alarmClientId"
    private final Map<Long, List<String>> createdAlarms = new LinkedHashMap<>();
    private final List<JsonObject> wakerData = new ArrayList<>();
    private long lastUserId;

    private StandInServer() throws IOException {
        settings.load(new StringReader(read("server.properties")));
        stations = gson.fromJson(read("stations.json"), JsonArray.class);
        songs = gson.fromJson(read("songs.json"), JsonArray.class);
    }

    /** Starts the server once (per class loader) and returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            StandInServer server = new StandInServer();
            try {
                for (int port : new int[] {8080, 80}) {
                    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                    http.createContext("/", server);
                    http.start();
                    server.servers.add(http);
                }
            } catch (IOException e) {
                server.close();
                throw e;
            }
            instance = server;
        }
        return instance;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            close();
            if (instance == this) instance = null;
        }
    }

    private void close() {
        for (HttpServer http : servers) http.stop(0);
        servers.clear();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server listening on ports 8080 and 80");
        Thread.currentThread().join();
    }

    // What arrived, as copies.

    public synchronized List<JsonObject> users() {
        return copies(users.values());
    }

    public synchronized List<JsonObject> alarms() {
        return copies(alarms.values());
    }

    /** The alarm texts sent to each user id with POST /createAlarm. */
    public synchronized Map<Long, List<String>> createdAlarms() {
        Map<Long, List<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<Long, List<String>> e : createdAlarms.entrySet()) copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        return copy;
    }

    public synchronized List<JsonObject> wakerData() {
        return copies(wakerData);
    }

    /** Changes a setting of server.properties for this run, e.g. the country GET /json reports. */
    public void setSetting(String name, String value) {
        settings.setProperty(name, value);
    }

    /** POST /user: a user with id 0 (or none) gets the next id; stored or replaced by id; returns the stored copy. */
    public synchronized JsonObject saveUser(JsonObject user) {
        long id = user.has("id") && !user.get("id").isJsonNull() ? user.get("id").getAsLong() : 0;
        if (id == 0) id = lastUserId + 1;
        lastUserId = Math.max(lastUserId, id);
        JsonObject stored = user.deepCopy();
        stored.addProperty("id", id);
        users.put(id, stored);
        return stored.deepCopy();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (call.startsWith("GET /thumb/")) {
            byte[] picture = Files.readAllBytes(Paths.get(DIR + "thumb.png"));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
            return;
        }
        int code = 200;
        String answer;
        try {
            answer = answer(call, query(exchange.getRequestURI().getRawQuery()), body);
        } catch (RuntimeException e) {
            code = 400;
            answer = obj("message", e.toString()).toString();
        }
        if (answer == null) {
            code = 404;
            answer = obj("message", "not found: " + call).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The JSON answer to a call, or null when there is nothing there. */
    private synchronized String answer(String call, Map<String, String> query, String body) {
        switch (call) {
            case "POST /user":
                return saveUser(gson.fromJson(body, JsonObject.class)).toString();
            case "GET /user": {
                JsonObject user = users.get(Long.parseLong(query.get("userId")));
                return user == null ? null : user.toString();
            }
            case "POST /user/friends": {
                JsonObject wrapper = gson.fromJson(body, JsonObject.class);
                Set<String> faces = strings(wrapper.get("facebook"));
                Set<String> phones = strings(wrapper.get("phone_number"));
                JsonArray found = new JsonArray();
                for (JsonObject user : users.values()) {
                    if (faces.contains(string(user, "face")) || phones.contains(string(user, "phoneNumber"))) found.add(user);
                }
                return found.toString();
            }
            case "POST /user/friends_update": {
                JsonArray found = new JsonArray();
                for (String id : strings(gson.fromJson(body, JsonArray.class))) {
                    JsonObject user = users.get(Long.parseLong(id));
                    if (user != null) found.add(user);
                }
                return found.toString();
            }
            case "POST /alarm": {
                JsonObject alarm = gson.fromJson(body, JsonObject.class);
                String key = (alarm.has("user_id") ? alarm.get("user_id").getAsLong() : 0) + "/" + alarm.get("alarm_client_id").getAsLong();
                alarms.put(key, alarm);
                return text("alarm " + key + " stored");
            }
            case "POST /createAlarm": {
                long userId = Long.parseLong(query.get("userId"));
                List<String> texts = createdAlarms.get(userId);
                if (texts == null) createdAlarms.put(userId, texts = new ArrayList<>());
                texts.add(body);
                return text("alarm sent to user " + userId);
            }
            case "POST /wakerdata":
                wakerData.add(gson.fromJson(body, JsonObject.class));
                return text("waker data stored");
            case "GET /comersialsMap":
                return obj("interCreateAlert", Boolean.parseBoolean(settings.getProperty("interCreateAlert")),
                        "bannerSnooze", Boolean.parseBoolean(settings.getProperty("bannerSnooze"))).toString();
            case "GET /station":
                return stations.toString();
            case "GET /stationByCountry": {
                JsonArray found = new JsonArray();
                for (JsonElement station : stations) {
                    if (query.get("country").equalsIgnoreCase(string(station.getAsJsonObject(), "nationality"))) found.add(station);
                }
                return found.toString();
            }
            // Unlike ip-api.com, whose JSON answer also carries fields such as status,
            // countryCode, city and coordinates, this gives only country, taken from the settings,
            // and gives the same answer to every caller.
            case "GET /json":
                return obj("country", settings.getProperty("country")).toString();
            // Unlike the YouTube Data API, this needs no key and ignores every parameter but q,
            // maxResults included. It returns each catalogue song whose title contains the
            // trimmed, lower-cased query, and none for an empty query. The answer also lacks
            // pageInfo, page tokens and etags.
            case "GET /youtube/v3/search":
                return search(query.containsKey("q") ? query.get("q").trim().toLowerCase() : "").toString();
            default:
                return null;
        }
    }

    /** The catalogue's songs whose title holds the query, in the YouTube search list shape. */
    private JsonObject search(String q) {
        JsonArray items = new JsonArray();
        for (JsonElement element : songs) {
            JsonObject song = element.getAsJsonObject();
            if (q.isEmpty() || !string(song, "title").toLowerCase().contains(q)) continue;
            items.add(obj("kind", "youtube#searchResult",
                    "id", obj("kind", "youtube#video", "videoId", string(song, "videoId")),
                    "snippet", obj("title", string(song, "title"),
                            "thumbnails", obj("default", obj("url", string(song, "thumbnail"))))));
        }
        return obj("kind", "youtube#searchListResponse", "items", items);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DIR + name)), StandardCharsets.UTF_8);
    }

    /** A JSON string literal, what Retrofit's GsonConverter reads into a String return type. */
    private static String text(String s) {
        return new JsonPrimitive(s).toString();
    }

    /** A JSON object of name, value pairs. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : new Gson().toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Set<String> strings(JsonElement array) {
        Set<String> set = new HashSet<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) if (!e.isJsonNull()) set.add(e.getAsString());
        }
        return set;
    }

    private static List<JsonObject> copies(Iterable<JsonObject> objects) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : objects) copy.add(o.deepCopy());
        return copy;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            map.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }
}
