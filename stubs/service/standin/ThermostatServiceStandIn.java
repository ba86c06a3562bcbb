/*
 * A plain stand-in for the thermostat web service. The real service commands real thermostats and
 * is not rebuilt here: this small JDK-only HTTP server answers the URLs CynebexUrlBuilder builds,
 * on 127.0.0.1, from the data of seed.json (users, buildings, systems, zones, schedules, program
 * infos, lookup info, set-point ranges, alerts). It checks each request's basic-auth user and keeps
 * in memory what the update calls set, until reset() reloads the seed.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ThermostatServiceStandIn {

    private static final List<String> PUT_CALLS = Arrays.asList("ValidateUser", "SetThermostatInfo",
            "SetThermostatProgramInfo", "SetThermostatAwayMode");

    private final HttpServer server;
    private final Path seedFile;
    private final List<String> requests = new ArrayList<>();
    private Map<String, Object> data;
    private int failStatus;
    private Object failReply;
    /** Each away zone's set points from before away, put back when away ends. */
    private final Map<String, Map<String, Object>> beforeAway = new LinkedHashMap<>();

    private ThermostatServiceStandIn(HttpServer server, Path seedFile) throws IOException {
        this.server = server;
        this.seedFile = seedFile;
        load();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static ThermostatServiceStandIn start(int port, Path seedFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ThermostatServiceStandIn standIn = new ThermostatServiceStandIn(server, seedFile);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the app (CynebexUrlBuilder.SERVICE_URL_PROPERTY). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/svc";
    }

    /** Reloads all data from the seed file and clears the request log. */
    public synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        requests.clear();
        failStatus = 0;
        beforeAway.clear();
    }

    /**
     * Answers every later request with this HTTP status and no data until reset(): e.g. 401, 500, or
     * 200 for a service that answers without its data.
     */
    public synchronized void failWith(int status) {
        failWith(status, map("returnStatus", "FAILED"));
    }

    /** The same with this reply, e.g. an empty object for a reply that lacks its status. */
    public synchronized void failWith(int status, Object reply) {
        failStatus = status;
        failReply = reply;
    }

    private void load() throws IOException {
        data = (Map<String, Object>) new Json(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).read();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request received, as "METHOD /path?query body". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Changes one field of a zone, e.g. "indoorTemperature" or "connectionStatus". */
    public synchronized void setZoneValue(String gatewaySN, String zoneNumber, String field, Object value) {
        zone(gatewaySN, zoneNumber).put(field, value);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/service/seed.json");
        System.out.println("listening on " + start(port, seed).baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = parseQuery(rawQuery);
        int status = 200;
        Object reply;
        synchronized (this) {
            requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery) + (body.isEmpty() ? "" : " " + body));
            if (name.equals("about.html")) {
                send(exchange, 200, "text/html", (String) data.get("aboutHtml"));
                return;
            }
            if (failStatus != 0) {
                status = failStatus;
                reply = failReply;
            } else if (PUT_CALLS.contains(name) != method.equals("PUT")) {
                status = 405;
                reply = map("returnStatus", "METHOD_NOT_ALLOWED");
            } else if (name.equals("ValidateUser")) {
                reply = validateUser(query.get("userid"), query.get("password"));
            } else if (!isAuthorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                reply = map("returnStatus", "UNAUTHORIZED");
            } else {
                try {
                    reply = answer(name, query, body);
                } catch (RuntimeException e) {
                    status = 400;
                    reply = map("returnStatus", "BAD_REQUEST");
                }
                if (reply == null) {
                    status = 404;
                    reply = map("returnStatus", "NOT_FOUND");
                }
            }
        }
        send(exchange, status, "application/json", Json.write(reply));
    }

    private Object answer(String name, Map<String, String> q, String body) {
        String gateway = q.get("gatewaysn");
        switch (name) {
        case "GetAbout":
            return map("aboutURLString", "http://127.0.0.1:" + port() + "/about.html");
        case "GetBuildings":
            return map("buildings", userList(q.get("userid"), "buildings"));
        case "GetSystems":
            return map("systems", userList(q.get("userid"), "systems"));
        case "GetThermostat":
            return map("tStatInfo", zones(gateway));
        case "GetAlerts": {
            Map<String, Object> g = (Map<String, Object>) ((Map<String, Object>) data.get("gateways")).get(gateway);
            return map("Alerts", g == null ? new ArrayList<>() : g.get("alerts"));
        }
        case "GetThermostatSchedule":
            return map("tStatScheduleInfo", data.get("schedules"));
        case "GetThermostatApplicationParam":
            return map("appParamInfo", data.get("appParams"));
        case "GetThermostatLookupInfo":
            return map("thermostatLookupInfo", data.get("lookupInfo"));
        case "GetTemperatureRange":
            List<Object> ranges = new ArrayList<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("dynamicTemp")).entrySet()) {
                Map<String, Object> range = map("tempUnit", e.getKey());
                range.putAll((Map<String, Object>) e.getValue());
                ranges.add(range);
            }
            return ranges;
        case "GetThermostatDynamicTemp":
            return ((Map<String, Object>) data.get("dynamicTemp")).get(celsius(q.get("tempunit")) ? "1" : "0");
        case "GetThermostatProgramInfo":
            return programInfo(gateway, q.get("schedulenumber"), q.get("tempunit"));
        case "SetThermostatInfo": {
            Map<String, Object> t = (Map<String, Object>) new Json(body).read();
            return update((String) t.get("gatewaySN"), (String) t.get("zoneNumber"),
                    pick(t, "heatSetPoint", "coolSetPoint", "operationMode", "fanMode"));
        }
        case "SetThermostatProgramInfo": {
            Map<String, Object> p = (Map<String, Object>) new Json(body).read();
            return update((String) p.get("gatewaySno"), (String) p.get("zoneNumber"), pick(p, "programScheduleMode",
                    "programScheduleSelection", "heatSetPoint", "coolSetPoint", "fanMode", "operationMode"));
        }
        case "SetThermostatAwayMode": {
            Map<String, Object> changes = map("awayMode", q.get("awaymode"));
            changes.put("heatSetPoint", Double.valueOf(q.get("heatsetpoint")));
            changes.put("coolSetPoint", Double.valueOf(q.get("coolsetpoint")));
            if (q.get("fanmode") != null && !q.get("fanmode").equals("null")) {
                changes.put("fanMode", q.get("fanmode"));
            }
            Map<String, Object> zone = zone(gateway, q.get("zonenumber"));
            String key = gateway + "/" + q.get("zonenumber");
            if ("1".equals(q.get("awaymode")) && zone != null) {
                beforeAway.putIfAbsent(key, pick(zone, "heatSetPoint", "coolSetPoint"));
            } else if (beforeAway.containsKey(key)) {
                changes.putAll(beforeAway.remove(key));
            }
            return update(gateway, q.get("zonenumber"), changes);
        }
        default:
            return null;
        }
    }

    private Map<String, Object> validateUser(String username, String password) {
        Map<String, Object> user = user(username);
        if (user == null) {
            return map("msg_code", "USER_NOT_FOUND", "msg_desc", "No account was found for this user name.");
        }
        if (!user.get("password").equals(password)) {
            return map("msg_code", "INVALID_PASSWORD", "msg_desc", "The password you entered is incorrect.");
        }
        return map("msg_code", "SUCCESS", "msg_desc", "Login successful.");
    }

    private boolean isAuthorized(String header) {
        // Only a header starting with exactly "Basic " counts. HTTP treats the scheme name as
        // case-insensitive, so "basic" or "BASIC" is refused here with 401.
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        Map<String, Object> user = user(pair[0]);
        return user != null && pair.length == 2 && user.get("password").equals(pair[1]);
    }

    /** The schedule's set points (kept in Fahrenheit) in the units asked for. */
    private Map<String, Object> programInfo(String gateway, String schedule, String units) {
        Map<String, Object> stored = (Map<String, Object>) ((Map<String, Object>) data.get("programInfo")).get(schedule);
        if (stored == null || zones(gateway).isEmpty()) {
            return null;
        }
        Map<String, Object> info = new LinkedHashMap<>(stored);
        if (celsius(units)) {
            for (String key : new String[] {"heatSetPoint", "coolSetPoint"}) {
                info.put(key, Math.round((((Number) info.get(key)).doubleValue() - 32) * 10 / 9) / 2.0);
            }
        }
        info.put("gatewaySno", gateway);
        info.put("prefTempUnits", units);
        info.put("returnStatus", "SUCCESS");
        return info;
    }

    /** Applies the changes to the zone; the reply holds the status and the gateway's zones. */
    private Map<String, Object> update(String gateway, String zoneNumber, Map<String, Object> changes) {
        Map<String, Object> zone = zone(gateway, zoneNumber);
        if (zone != null) {
            zone.putAll(changes);
        }
        return map("returnStatus", zone != null ? "SUCCESS" : "ZONE_NOT_FOUND", "tStatInfo", zones(gateway));
    }

    private static boolean celsius(String units) {
        return "1".equals(units);
    }

    private Map<String, Object> user(String username) {
        for (Object u : (List<Object>) data.get("users")) {
            if (((Map<String, Object>) u).get("username").equals(username)) {
                return (Map<String, Object>) u;
            }
        }
        return null;
    }

    private Object userList(String username, String key) {
        Map<String, Object> user = user(username);
        return user == null ? new ArrayList<>() : user.get(key);
    }

    private List<Object> zones(String gateway) {
        Map<String, Object> g = (Map<String, Object>) ((Map<String, Object>) data.get("gateways")).get(gateway);
        return g == null ? new ArrayList<>() : (List<Object>) g.get("zones");
    }

    private Map<String, Object> zone(String gateway, String zoneNumber) {
        for (Object z : zones(gateway)) {
            if (((Map<String, Object>) z).get("zoneNumber").equals(zoneNumber)) {
                return (Map<String, Object>) z;
            }
        }
        return null;
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> picked = new LinkedHashMap<>();
        for (String key : keys) {
            if (from.get(key) != null) {
                picked.put(key, from.get(key));
            }
        }
        return picked;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                String[] kv = part.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** A tiny JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object read() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String key = (String) read();
                    skip();
                    // The character after a key is skipped without checking that it is a colon, so
                    // this reader accepts objects that a standard JSON parser rejects.
                    i++; // ':'
                    m.put(key, read());
                    // Commas are optional between members and elements, and a trailing comma
                    // before the closing bracket is accepted. For example, {"a":1 "b":2,} reads as
                    // two entries, where standard JSON rejects both forms.
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(read());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else {
                            // Any other escaped character is kept as itself. JSON allows only the
                            // escapes " \ / b f n r t u, so, for example, "\q" reads as "q" here
                            // where a standard parser would fail.
                            d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
                        }
                    }
                    b.append(d);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.equals("null")) {
                return null;
            }
            // Any bare word that is not true, false, null or an integer goes to Double.valueOf.
            // That call also takes forms JSON does not allow, such as NaN, Infinity, a leading
            // plus sign or a trailing d, and turns them into numbers.
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }

        static String write(Object v) {
            if (v instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    b.append(b.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (v instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : (List<Object>) v) {
                    b.append(b.length() > 1 ? "," : "").append(write(o));
                }
                return b.append(']').toString();
            }
            if (v instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) v).toCharArray()) {
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return b.append('"').toString();
            }
            // Numbers, booleans and null are written with String.valueOf. A NaN or infinite Double
            // therefore comes out as NaN or Infinity, which standard JSON has no literal for.
            return String.valueOf(v);
        }
    }
}
