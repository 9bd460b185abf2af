// Replacement for the app's API servers (stations, nearest trains, a stop's schedule) and its info
// page, which can't be had here. It answers on 127.0.0.1, http on port 80 and https on 443, from
// the timetable file it is given, computing each answer for the moment of the request.
// Run: java ApiServer.java timetable.txt keystore.p12 password
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    static final String[] DIRECTIONS = {"eastbound", "westbound"};

    record Station(String name, double lat, double lon, String[] stopIds, int[] sequence) {}

    static final List<Station> stations = new ArrayList<>();
    static long headway;
    static long run;

    public static void main(String[] args) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            if (line.startsWith("headway=")) {
                headway = Long.parseLong(line.substring(8).trim());
            } else if (line.startsWith("run=")) {
                run = Long.parseLong(line.substring(4).trim());
            } else if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\\|"));
            }
        }
        int east = 0;
        int west = (int) rows.stream().filter(r -> !r[4].trim().equals("-")).count() + 1;
        for (String[] r : rows) {
            String[] ids = {r[3].trim(), r[4].trim()};
            int[] sequence = {ids[0].equals("-") ? 0 : ++east, ids[1].equals("-") ? 0 : --west};
            stations.add(new Station(r[0].trim(), Double.parseDouble(r[1]), Double.parseDouble(r[2]), ids, sequence));
        }

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(args[1]), args[2].toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", ApiServer::handle);
            server.start();
        }
        System.out.println("ApiServer: listening on 127.0.0.1:80 and :443");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        long now = Instant.now().getEpochSecond();
        int status = 200;
        String type = "application/json";
        String body;
        try {
            if (path.equals("/api/v1/stops.json")) {
                body = stops();
            } else if (path.equals("/api/v1/stops/nearest.json")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                body = nearest(Double.parseDouble(query.get("latitude")),
                        Double.parseDouble(query.get("longitude")), now);
            } else if (path.startsWith("/api/v1/stops/") && path.endsWith(".json")) {
                body = schedule(path.substring(14, path.length() - 5), now);
            } else if (path.equals("/general-info.html")) {
                type = "text/html";
                body = "<html><body><h1>General Info</h1><p>Trains run every " + headway / 60
                        + " minutes each way, all day, taking " + run / 60
                        + " minutes from one stop to the next.</p></body></html>";
            } else {
                body = null;
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\": " + quote(String.valueOf(e.getMessage())) + "}";
        }
        if (body == null) {
            status = 404;
            body = "{\"error\": \"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String stops() {
        List<String> out = new ArrayList<>();
        for (Station s : stations) {
            List<String> ids = new ArrayList<>();
            List<String> sequence = new ArrayList<>();
            for (int d = 0; d < 2; d++) {
                if (s.sequence[d] > 0) {
                    ids.add(quote(s.stopIds[d]));
                    sequence.add(quote(DIRECTIONS[d]) + ": " + s.sequence[d]);
                }
            }
            out.add("{\"stop_lat\": " + s.lat + ", \"stop_lon\": " + s.lon
                    + ", \"stop_name\": " + quote(s.name) + ", \"stop_ids\": " + ids
                    + ", \"sequence\": {" + String.join(", ", sequence) + "}}");
        }
        return out.toString();
    }

    /** Previous, your and next train at the stations nearest the point, eastbound first in each. */
    static String nearest(double lat, double lon, long now) {
        List<List<String>> slots = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (int d = 0; d < 2; d++) {
            Station nearest = null;
            double best = Double.MAX_VALUE;
            for (Station s : stations) {
                double dLat = s.lat - lat;
                double dLon = (s.lon - lon) * Math.cos(Math.toRadians(lat));
                double distance = dLat * dLat + dLon * dLon;
                if (s.sequence[d] > 0 && distance < best) {
                    best = distance;
                    nearest = s;
                }
            }
            long yours = firstAtOrAfter(nearest, d, now);
            for (int slot = 0; slot < 3; slot++) {
                slots.get(slot).add("{\"direction\": " + quote(DIRECTIONS[d]) + ", \"arrival_time\": "
                        + quote(Instant.ofEpochSecond(yours + (slot - 1) * headway).toString())
                        + ", \"stop_name\": " + quote(nearest.name) + ", \"stop_id\": " + quote(nearest.stopIds[d]) + "}");
            }
        }
        return slots.toString();
    }

    /** The day's times of each direction the station holding the stop id is served in, or null. */
    static String schedule(String stopId, long now) {
        for (Station s : stations) {
            if (!List.of(s.stopIds).contains(stopId)) {
                continue;
            }
            long midnight = Instant.ofEpochSecond(now).truncatedTo(ChronoUnit.DAYS).getEpochSecond();
            List<String> directions = new ArrayList<>();
            for (int d = 0; d < 2; d++) {
                if (s.sequence[d] == 0) {
                    continue;
                }
                long next = firstAtOrAfter(s, d, now);
                List<String> times = new ArrayList<>();
                for (long t = firstAtOrAfter(s, d, midnight); t < midnight + 86400; t += headway) {
                    times.add("{\"time\": " + quote(Instant.ofEpochSecond(t).toString()) + ", \"next\": " + (t == next) + "}");
                }
                directions.add(quote(DIRECTIONS[d]) + ": {\"stop\": {\"stop_name\": " + quote(s.name)
                        + "}, \"stop_times\": " + times + "}");
            }
            return "{" + String.join(", ", directions) + "}";
        }
        return null;
    }

    /** Trains pass the stop of the given sequence (sequence - 1) runs after each headway mark. */
    static long firstAtOrAfter(Station s, int direction, long time) {
        long offset = (s.sequence[direction] - 1) * run;
        return time + Math.floorMod(offset - time, headway);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new TreeMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return query;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
