package com.mivitra.taxi.server;

import static com.mivitra.taxi.server.DispatchServer.GSON;
import static com.mivitra.taxi.server.DispatchServer.bool;
import static com.mivitra.taxi.server.DispatchServer.geo;
import static com.mivitra.taxi.server.DispatchServer.list;
import static com.mivitra.taxi.server.DispatchServer.map;
import static com.mivitra.taxi.server.DispatchServer.num;
import static com.mivitra.taxi.server.DispatchServer.obj;
import static com.mivitra.taxi.server.DispatchServer.ok;
import static com.mivitra.taxi.server.DispatchServer.str;

import com.mivitra.taxi.server.DispatchServer.Account;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's HTTP side (part of the dispatch stand-in, not of the app): the REST calls
 * of FleetApi, RatingApi and ShareService under api/, the places and directions calls under
 * places/ (searched in the data file's places; routes are straight lines between the points, with
 * the length and a 30 km/h duration), and the images under images/ (avatars the app uploaded).
 */
class HttpApi {
    private final DispatchServer server;
    private final HttpServer http;
    private final int port;

    private static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    HttpApi(DispatchServer server, int port) throws IOException {
        this.server = server;
        this.port = port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
            Map<String, Object> body = "POST".equals(exchange.getRequestMethod())
                    ? obj(GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class)) : new HashMap<>();
            Reply reply;
            byte[] bytes;
            synchronized (server) {
                server.received.put(path, body);
                reply = route(path, query, body, server.accounts.get(exchange.getRequestHeaders().getFirst("userId")));
                bytes = reply.body instanceof byte[] ? (byte[]) reply.body : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.body instanceof byte[] ? "image/png" : "application/json");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(String path, Map<String, String> query, Map<String, Object> body, Account account) {
        String failure = server.httpFailures.get(path);
        if (failure != null) {
            return new Reply(500, failure.getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("images/")) {
            byte[] image = server.images.get(path.substring("images/".length()));
            return image != null ? new Reply(200, image) : new Reply(404, map("code", "NotFound"));
        }
        if (path.startsWith("places/")) {
            return new Reply(200, places(path.substring("places/".length()), query));
        }
        switch (path) {
            case "api/fleet/groupByApp": {
                List<Object> fleets = new ArrayList<>();
                for (Map<String, Object> fleet : server.fleets.values()) {
                    if (bool(fleet.get("active"))) {
                        fleets.add(map("fleetId", fleet.get("fleetId"), "name", fleet.get("name")));
                    }
                }
                return new Reply(200, fleets);
            }
            case "api/fleet/checkFleetCode": {
                Map<String, Object> fleet = server.fleets.get(str(body.get("fleetId")));
                return new Reply(200, fleet == null ? ok(404) : map("returnCode", 200, "active", bool(fleet.get("active"))));
            }
            case "api/fleet/linkTrack":
                return new Reply(200, map("returnCode", 200, "response", "http://127.0.0.1:" + port + "/track/"));
            case "api/share/content": {
                Map<String, Object> fleet = server.fleets.get(query.get("fleetId"));
                return fleet == null ? new Reply(404, map("code", "NotFound")) : new Reply(200, map("socialMedia", fleet.get("share")));
            }
            case "api/corporate/checkPhone":
                for (Object company : list(server.data.get("companies"))) {
                    String id = str(body.get("companyId"));
                    if (id.equals(obj(company).get("id")) || id.equals(obj(company).get("phone"))) {
                        return new Reply(200, map("id", obj(company).get("id")));
                    }
                }
                return new Reply(404, map("code", "NotFound"));
            default:
                break;
        }
        if (account == null) {
            return new Reply(401, map("code", "Unauthorized"));
        }
        switch (path) {
            case "api/booking/eta": {
                Map<String, Object> book = server.bookings.get(str(body.get("bookId")));
                if (book == null) {
                    return new Reply(404, map("code", "NotFound"));
                }
                Map<String, Object> request = obj(book.get("request"));
                Object to = body.containsKey("destination") ? body.get("destination") : list(body.get("extraDestination")).isEmpty()
                        ? request.get("destination") : list(body.get("extraDestination")).get(0);
                double km = meters(geo(obj(request.get("pickup"))), geo(obj(to))) / 1000;
                Map<String, Object> vehicle = server.vehicle(str(request.get("vehicleTypeRequest")));
                Map<String, Object> eta = server.etaFare(vehicle, DispatchServer.fare(vehicle, km, km * 2), false);
                eta.put("returnCode", 200);
                return new Reply(200, eta);
            }
            case "api/traveler/info":
                return new Reply(200, traveler(account));
            case "api/traveler/register": {
                String name = "";
                for (Object company : list(server.data.get("companies"))) {
                    if (str(body.get("corporateId")).equals(obj(company).get("id"))) {
                        name = str(obj(company).get("name"));
                    }
                }
                account.corporate = new HashMap<>(body);
                account.corporate.put("name", name);
                account.corporate.put("status", 1);
                return new Reply(200, traveler(account));
            }
            case "api/traveler/remove":
                if (account.corporate == null || !str(account.corporate.get("corporateId")).equals(str(body.get("corporateId")))) {
                    return new Reply(404, map("code", "NotFound"));
                }
                account.corporate = null;
                return new Reply(200, ok(200));
            case "api/corporate/switchBBL":
                return new Reply(200, ok(200));
            case "api/card/checkUnion":
                return new Reply(200, map("returnCode", 200, "response", str(body.get("cardNumber")).matches("(62|81).*")));
            case "api/referral/check":
                if (!bool(obj(obj(server.fleets.get(str(account.info.get("fleetId"))).get("settings")).get("referral")).get("active"))) {
                    return new Reply(400, map("code", "ReferralInactive"));
                }
                if (list(server.data.get("inactiveDriverCodes")).contains(str(body.get("code")).trim().toUpperCase(Locale.US))) {
                    return new Reply(400, map("code", "DriverInactive"));
                }
                if (account.referralUsed) {
                    return new Reply(400, map("code", "CodeAlreadyExists"));
                }
                if (!list(server.data.get("referralCodes")).contains(str(body.get("code")).trim().toUpperCase(Locale.US))) {
                    return new Reply(404, map("code", "CodeNotFound"));
                }
                account.referralUsed = true;
                return new Reply(200, map("code", body.get("code")));
            case "api/rating": {
                Map<String, Object> receipt = server.receipt(account, str(body.get("bookId")));
                if (receipt == null) {
                    return new Reply(404, map("code", "NotFound"));
                }
                receipt.put("rating", true);
                return new Reply(200, ok(200));
            }
            default:
                return new Reply(404, map("code", "NotFound"));
        }
    }

    private static Map<String, Object> traveler(Account account) {
        return account.corporate == null ? map() : map("corporateInfo", account.corporate,
                "passengerInfo", map("corporateId", account.corporate.get("corporateId")));
    }

    // ---- places and routes

    private Map<String, Object> places(String call, Map<String, String> query) {
        if ("direction".equals(call)) {
            return direction(query.get("origin"), str(query.get("waypoints")));
        }
        if ("autocomplete".equals(call)) {
            double[] near = null;
            String[] location = str(query.get("location")).split(",");
            if (location.length == 2) {
                near = new double[]{num(location[1]), num(location[0])};
            }
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> place : search(server, str(query.get("input")), near)) {
                items.add(map("placeId", place.get("placeId"), "description", place.get("name") + ", " + place.get("street") + ", " + place.get("city")));
            }
            return map("status", items.isEmpty() ? "ZERO_RESULTS" : "OK", "autocompleteList", items);
        }
        for (Object place : list(server.data.get("places"))) {
            if (str(obj(place).get("placeId")).equals(query.get("placeid"))) {
                return map("status", "OK", "searchDetail", location(server, obj(place), "geocode".equals(call)));
            }
        }
        return map("status", "NOT_FOUND");
    }

    /**
     * The places whose name, street and city hold every word of the text, nearest first when near
     * ([lng, lat]) is given.
     */
    static List<Map<String, Object>> search(DispatchServer server, String text, double[] near) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object item : list(server.data.get("places"))) {
            Map<String, Object> place = obj(item);
            String words = (place.get("name") + " " + place.get("street") + " " + place.get("city")).toLowerCase(Locale.US);
            boolean match = !text.trim().isEmpty();
            for (String word : text.toLowerCase(Locale.US).trim().split("\\s+")) {
                match &= words.contains(word);
            }
            if (match) {
                found.add(place);
            }
        }
        if (near != null) {
            found.sort(Comparator.comparingDouble(place -> meters(near, geo(place))));
        }
        return found;
    }

    /**
     * A place as the app's Location2: its name and street as the address (the geocoded form: street,
     * city and zip code), the street as vicinity.
     */
    static Map<String, Object> location(DispatchServer server, Map<String, Object> place, boolean geocoded) {
        String address = geocoded ? place.get("street") + ", " + place.get("city") + " " + place.get("zipCode")
                : place.get("name") + ", " + place.get("street") + ", " + place.get("city");
        return map("address", address, "vicinity", place.get("street"), "zipCode", place.get("zipCode"), "city", place.get("city"),
                "timezone", server.fleets.values().iterator().next().get("timezone"), "geo", place.get("geo"));
    }

    private static Map<String, Object> direction(String origin, String waypoints) {
        List<double[]> points = new ArrayList<>();
        for (String point : (origin + "|" + waypoints).split("\\|")) {
            String[] latLng = point.split(",");
            if (latLng.length != 2) {
                return map("status", "ZERO_RESULTS");
            }
            points.add(new double[]{num(latLng[1]), num(latLng[0])});
        }
        double meters = 0;
        double[] southwest = points.get(0).clone();
        double[] northeast = points.get(0).clone();
        for (int i = 0; i < points.size(); i++) {
            double[] point = points.get(i);
            meters += i > 0 ? meters(points.get(i - 1), point) : 0;
            southwest = new double[]{Math.min(southwest[0], point[0]), Math.min(southwest[1], point[1])};
            northeast = new double[]{Math.max(northeast[0], point[0]), Math.max(northeast[1], point[1])};
        }
        if (points.size() < 2 || meters > 500000) {
            return map("status", "ZERO_RESULTS");
        }
        return map("status", "OK", "distance", Math.round(meters), "duration", Math.round(meters / (30 / 3.6)),
                "overview_polyline", encode(points),
                "bounds", map("northeast", map("latitude", northeast[1], "longitude", northeast[0]),
                        "southwest", map("latitude", southwest[1], "longitude", southwest[0])));
    }

    /**
     * Google's encoded polyline of [lng, lat] points.
     */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[1] * 1e5);
            long lng = Math.round(point[0] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /**
     * Great-circle distance between two [lng, lat] points.
     */
    static double meters(double[] from, double[] to) {
        double dLat = Math.toRadians(to[1] - from[1]);
        double dLng = Math.toRadians(to[0] - from[0]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[1])) * Math.cos(Math.toRadians(to[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
