/*
 * Each socket event passes through on, which stores a copy of the request under the event name and
 * runs the handler while holding the server's monitor. An IllegalStateException (no session,
 * unknown booking) is answered with returnCode and code 0, and a Gson copy of the reply is acked
 * when the client asks for one. The dispatcher steps and test hooks synchronize on the same
 * monitor, so the timer thread and the socket threads change the shared maps one at a time. A
 * booking moves from pending or pre through booked, arrived, engaged, droppedOff and completed;
 * notMe sets it back to pending, and cancel sets it to canceled.
 */
package com.mivitra.taxi.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the taxi dispatch server the passenger app talks to (not part of the app; a test
 * and demo tool). It answers the app's socket.io events (port system property dispatch.socketPort,
 * default 3700) and its REST, places and image calls over HTTP (dispatch.httpPort, default 3701; see
 * HttpApi), all on 127.0.0.1, from what it keeps in memory: the fleets, vehicles, drivers, promos
 * and places of its data file (dispatch.data, default stubs/server/dispatch-data.json), and the
 * passengers (known once they sign in with a phone), their cards, bookings, receipts, inbox and
 * chat. It plays the dispatcher: acceptBooking, driverArrived, startTrip and completeTrip push a
 * booking's updates and, at the end, its receipt; with auto dispatch (the start command) each new
 * booking goes through them on a timer. Sign-in codes are not sent anywhere: getSignInCode reads them.
 */
public class DispatchServer {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final String REVISION = "4.6.2801";

    private final int socketPort;
    private final int httpPort;
    private final Random random = new Random();
    final Map<String, Object> data;
    final Map<String, Map<String, Object>> fleets = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> bookings = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> chats = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<UUID, String> sessions = new HashMap<>();
    private final Map<String, Set<UUID>> subscribers = new HashMap<>();
    private final Map<String, double[]> driverPositions = new HashMap<>();
    final Map<String, Map<String, Object>> received = new HashMap<>();
    final Map<String, String> httpFailures = new HashMap<>();
    private SocketIOServer socket;
    private HttpApi http;
    private ScheduledExecutorService timer;
    private boolean autoDispatch;
    private int counter = 1000;
    private Map<String, Object> registerReply;

    /**
     * A passenger: its session data as the app reads it (info) and what the server keeps for it.
     */
    static class Account {
        final Map<String, Object> info;
        final List<Map<String, Object>> cards = new ArrayList<>();
        final List<Map<String, Object>> promos = new ArrayList<>();
        final List<Map<String, Object>> receipts = new ArrayList<>();
        final List<Map<String, Object>> inbox = new ArrayList<>();
        final Map<Integer, Map<String, Object>> addresses = new HashMap<>();
        Map<String, Object> corporate;
        boolean referralUsed;

        Account(Map<String, Object> info) {
            this.info = info;
        }
    }

    public DispatchServer(int socketPort, int httpPort) throws IOException {
        this.socketPort = socketPort;
        this.httpPort = httpPort;
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("dispatch.data", "stubs/server/dispatch-data.json")))) {
            data = obj(GSON.fromJson(reader, Map.class));
        }
        for (Object fleet : list(data.get("fleets"))) {
            fleets.put(str(obj(fleet).get("fleetId")), obj(fleet));
        }
    }

    public static void main(String[] args) throws Exception {
        DispatchServer server = new DispatchServer(Integer.getInteger("dispatch.socketPort", 3700), Integer.getInteger("dispatch.httpPort", 3701));
        server.setAutoDispatch(true);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Dispatch stand-in: socket.io on 127.0.0.1:" + server.socketPort + ", HTTP on 127.0.0.1:" + server.httpPort);
        Thread.currentThread().join();
    }

    public void setAutoDispatch(boolean autoDispatch) {
        this.autoDispatch = autoDispatch;
    }

    public void start() throws IOException {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        // A restart on the same port must not wait for the old connections' TIME_WAIT.
        config.getSocketConfig().setReuseAddress(true);
        socket = new SocketIOServer(config);
        socket.addDisconnectListener(client -> {
            synchronized (this) {
                sessions.remove(client.getSessionId());
                for (Set<UUID> clients : subscribers.values()) {
                    clients.remove(client.getSessionId());
                }
            }
        });
        on("register", (client, req) -> {
            Map<String, Object> reply = new LinkedHashMap<>(obj(register(client, req)));
            if (registerReply != null) {
                reply.putAll(registerReply);
                registerReply = null;
            }
            return reply;
        });
        on("logout", (client, req) -> {
            sessions.remove(client.getSessionId());
            return ok(1);
        });
        on("sendVerifyCode", (client, req) -> sendVerifyCode(req));
        on("verifyCode", (client, req) -> verifyCode(req));
        on("switchProvider", (client, req) -> {
            Map<String, Object> fleet = fleets.get(str(req.get("fleetId")));
            return ok(fleet != null && bool(fleet.get("active")) ? 1 : 0);
        });
        on("editProfile", this::editProfile);
        on("editProfileAddressPax", (client, req) -> {
            Account account = account(client);
            if (bool(req.get("isDelete"))) {
                account.addresses.remove((int) num(req.get("type")));
            } else {
                account.addresses.put((int) num(req.get("type")), req);
            }
            return ok(1);
        });
        on("updateDeviceToken", (client, req) -> {
            account(client).info.put("deviceToken", str(req.get("deviceToken")));
            return ok(1);
        });
        on("getTokenMapProvider", (client, req) -> map("returnCode", 1, "token", "map-" + Long.toHexString(random.nextLong())));
        on("search3rdLocation", (client, req) -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> place : HttpApi.search(this, str(req.get("str")), null)) {
                Map<String, Object> location = HttpApi.location(this, place, false);
                location.put("from", "3rd");
                found.add(map("location", location));
            }
            return map("returnCode", 1, "rdLocations", found);
        });
        on("getListCard", (client, req) -> map("returnCode", 1, "response", account(client).cards,
                "addCard", addCard(str(account(client).info.get("fleetId")))));
        on("setCardDefault", (client, req) -> {
            for (Map<String, Object> card : account(client).cards) {
                card.put("isDefault", str(card.get("id")).equals(str(req.get("cardId"))));
            }
            return ok(1);
        });
        on("createCreditToken", (client, req) -> saveCard(account(client), req, null));
        on("updateCreditToken", (client, req) -> {
            for (Map<String, Object> card : account(client).cards) {
                if (str(card.get("localToken")).equals(str(req.get("localToken")))) {
                    return saveCard(account(client), req, card);
                }
            }
            return ok(437);
        });
        on("deleteListCreditToken", (client, req) -> {
            for (Object item : list(req.get("listCard"))) {
                account(client).cards.removeIf(card -> str(card.get("localToken")).equals(str(obj(item).get("localToken"))));
            }
            return ok(200);
        });
        on("checkPromotion", this::checkPromotion);
        on("listPromos", (client, req) -> map("returnCode", 1, "list", account(client).promos));
        on("getVehicleTypes", this::getVehicleTypes);
        on("getCarPrice", (client, req) -> {
            Map<String, Object> vehicle = vehicle(str(req.get("vehicleTypeId")));
            return map("returnCode", 1, "fare", map("feesByCurrencies", List.of(vehicle.get("fee"))),
                    "maxPassengers", vehicle.get("maxPassengers"), "maxLuggages", vehicle.get("maxLuggages"));
        });
        on("getETA", (client, req) -> {
            Map<String, Object> vehicle = vehicle(str(req.get("vehicleTypeId")));
            double fare = fare(vehicle, num(req.get("distance")), num(req.get("duration")) / 60);
            for (Object item : list(vehicle.get("packages"))) {
                if (num(req.get("typeRate")) == 1 && str(obj(item).get("id")).equals(str(req.get("packageRateId")))) {
                    fare = num(obj(item).get("value"));
                }
            }
            fare = Math.round((fare - promo(fare, str(req.get("promoCode")))) * 100) / 100.0;
            return etaFare(vehicle, fare, num(req.get("typeRate")) == 1);
        });
        on("searchFlight", (client, req) -> {
            List<Object> flights = new ArrayList<>();
            for (Object flight : list(data.get("flights"))) {
                if (str(obj(flight).get("flightNumber")).toUpperCase(Locale.US).contains(str(req.get("flightNumber")).trim().toUpperCase(Locale.US))) {
                    flights.add(flight);
                }
            }
            return map("returnCode", 1, "response", flights);
        });
        on("createBooking", this::createBooking);
        on("gListBooking", (client, req) -> {
            String userId = sessions.get(client.getSessionId());
            List<Map<String, Object>> books = new ArrayList<>();
            for (Map<String, Object> book : bookings.values()) {
                if (str(book.get("userId")).equals(userId) && active(book) && bool(book.get("reservation")) == bool(req.get("reservation"))) {
                    books.add(0, book);
                }
            }
            int skip = Math.min((int) num(req.get("skip")), books.size());
            return map("returnCode", 1, "books", books.subList(skip, Math.min(skip + (int) num(req.get("limit")), books.size())));
        });
        on("getCancelAmount", (client, req) -> {
            Map<String, Object> book = book(req);
            boolean charge = charged(book);
            return map("returnCode", 1, "charge", charge, "currencyISO", str(book.get("currencyISO")), "value", charge ? cancelFee(book) : 0);
        });
        on("cancel", (client, req) -> {
            Map<String, Object> book = book(req);
            if (!active(book) || "engaged".equals(book.get("status")) || "droppedOff".equals(book.get("status"))) {
                return map("code", 0, "bookId", str(req.get("bookId")));
            }
            boolean charge = charged(book);
            book.put("status", "canceled");
            return map("code", 1, "bookId", book.get("bookId"), "charge", charge,
                    "total", String.format(Locale.US, "%.2f", charge ? cancelFee(book) : 0), "currencyISO", book.get("currencyISO"));
        });
        on("editNoteBooking", (client, req) -> {
            obj(book(req).get("request")).put("note", str(req.get("note")));
            return ok(1);
        });
        on("updateDestinationPsg", (client, req) -> {
            Map<String, Object> book = book(req);
            Map<String, Object> destination = new LinkedHashMap<>(req);
            destination.remove("bookId");
            destination.remove("fleetId");
            obj(book.get("request")).put("destination", destination);
            return ok(1);
        });
        on("updateExtraDestinationPsg", (client, req) -> {
            obj(book(req).get("request")).put("extraDestination", list(req.get("extraDestination")));
            return ok(1);
        });
        on("updateShareLocation", (client, req) -> {
            obj(book(req).get("psgInfo")).put("shareLocation", bool(req.get("shareLocation")));
            return map("returnCode", 1, "ok", true);
        });
        on("sos", (client, req) -> {
            System.out.println("SOS for booking " + req.get("bookId") + " at " + req.get("geo"));
            return ok(1);
        });
        on("notMe", (client, req) -> {
            Map<String, Object> book = book(req);
            book.remove("drvInfo");
            book.put("status", "pending");
            pushBook(book, "We are looking for another driver");
            dispatch(str(book.get("bookId")));
            return map("returnCode", 1, "bookId", book.get("bookId"));
        });
        on("getFleetInfo", (client, req) -> map("returnCode", 1, "ft", 1.0, "iconOnMap", str(vehicle(str(req.get("vehicleType"))).get("icon")),
                "maskedPhoneNumber", new ArrayList<>(), "editDestination", true));
        on("drvInfo", (client, req) -> {
            Map<String, Object> reply = new LinkedHashMap<>(driver(str(req.get("userId"))));
            reply.put("returnCode", 1);
            return reply;
        });
        on("getTrackingDrv", (client, req) -> {
            for (Map<String, Object> book : bookings.values()) {
                if (active(book) && str(obj(book.get("drvInfo")).get("userId")).equals(str(req.get("userId")))) {
                    Map<String, Object> reply = location(book);
                    reply.put("returnCode", 1);
                    return reply;
                }
            }
            return ok(2);
        });
        on("subscribe", (client, req) -> {
            subscribers.computeIfAbsent(str(req.get("userId")), key -> new HashSet<>()).add(client.getSessionId());
            return ok(1);
        });
        on("unSubscribe", (client, req) -> {
            subscribers.getOrDefault(str(req.get("userId")), new HashSet<>()).remove(client.getSessionId());
            return ok(1);
        });
        on("chat", (client, req) -> {
            chats.computeIfAbsent(str(req.get("bookId")), key -> new ArrayList<>()).add(req);
            return map("returnCode", 1, "id", str(req.get("id")));
        });
        on("listTicketsByUserAndStatus", (client, req) -> {
            List<Map<String, Object>> receipts = account(client).receipts;
            int start = Math.min((int) num(req.get("start")), receipts.size());
            return map("returnCode", 200, "response", receipts.subList(start, Math.min(start + (int) num(req.get("num")), receipts.size())));
        });
        on("sendMailApp", (client, req) -> ok(receipt(account(client), str(req.get("bookId"))) != null ? 200 : 404));
        on("getListInbox", (client, req) -> {
            List<Map<String, Object>> inbox = account(client).inbox;
            int start = Math.min((int) num(req.get("start")), inbox.size());
            return map("returnCode", 1, "response", inbox.subList(start, Math.max(start, Math.min((int) num(req.get("end")), inbox.size()))));
        });
        on("readInbox", (client, req) -> {
            for (Map<String, Object> message : account(client).inbox) {
                if (str(message.get("id")).equals(str(req.get("id")))) {
                    message.put("read", true);
                }
            }
            return ok(1);
        });
        on("deleteInbox", (client, req) -> {
            List<Object> ids = list(req.get("listInbox"));
            account(client).inbox.removeIf(message -> ids.contains(message.get("id")));
            return ok(1);
        });
        socket.start();
        http = new HttpApi(this, httpPort);
        timer = Executors.newSingleThreadScheduledExecutor();
    }

    public void stop() {
        if (timer != null) {
            timer.shutdownNow();
        }
        if (http != null) {
            http.stop();
        }
        if (socket != null) {
            socket.stop();
        }
    }

    /**
     * For tests: the next register is answered with its real answer, these keys replaced (e.g.
     * returnCode, msg, currentRev, info).
     */
    public synchronized void answerRegister(Map<String, Object> keys) {
        registerReply = keys;
    }

    /**
     * For tests: the dispatcher turns a fleet on or off.
     */
    public synchronized void setFleetActive(String fleetId, boolean active) {
        fleets.get(fleetId).put("active", active);
    }

    /**
     * The fleet's settings as register sends them (banners, about, referral, ...); tests change them.
     */
    public synchronized Map<String, Object> fleetSettings(String fleetId) {
        return obj(fleets.get(fleetId).get("settings"));
    }

    /**
     * The fleet as the server keeps it (active, settings, inactivePassengers: user ids register
     * answers 8 for, ...); tests change it.
     */
    public synchronized Map<String, Object> fleet(String fleetId) {
        return fleets.get(fleetId);
    }

    /**
     * Adds a fleet of the same app, a copy of xcar under another id and name (for tests).
     */
    public synchronized Map<String, Object> addFleet(String fleetId, String name) {
        Map<String, Object> fleet = obj(copy(fleets.get("xcar")));
        fleet.put("fleetId", fleetId);
        fleet.put("name", name);
        obj(fleet.get("settings")).put("fleetName", name);
        fleets.put(fleetId, fleet);
        return fleet;
    }

    /**
     * Serves an image under images/ (a banner or icon the fleet uploaded).
     */
    public synchronized void putImage(String path, byte[] image) {
        images.put(path, image);
    }

    /**
     * How cards are added in the fleet's zone (getListCard's addCard: gateway keys, zone, crossZone
     * for a second, cross-zone wallet); tests change it.
     */
    public synchronized Map<String, Object> addCard(String fleetId) {
        return obj(fleets.get(fleetId).get("addCard"));
    }

    /**
     * The passenger's saved cards (CreditCard's keys); tests add some.
     */
    public synchronized List<Map<String, Object>> cards(String userId) {
        return accounts.get(userId).cards;
    }

    /**
     * The sign-in code last "sent" to the phone, or null.
     */
    public synchronized String getSignInCode(String countryISO, String phone) {
        return codes.get(countryISO + ":" + phone);
    }

    /**
     * The last request the app sent with this socket event or REST path (e.g. "api/rating"), or null
     * (for tests).
     */
    public synchronized Map<String, Object> received(String event) {
        return received.get(event);
    }

    /**
     * REST calls to this path are answered 500 with this body (e.g. "" or not JSON), until it is
     * given null (for tests).
     */
    public synchronized void failHttp(String path, String body) {
        httpFailures.put(path, body);
    }

    /**
     * Changes a setting the fleet sends with register, from the next sign-in on (for tests).
     */
    public synchronized void setFleetSetting(String fleetId, String key, Object value) {
        obj(fleets.get(fleetId).get("settings")).put(key, value);
    }

    /**
     * Gives the passenger a card as the card form would add it (for tests); returns its id.
     */
    public synchronized String addCard(String userId, String cardHolder, String number) {
        return str(obj(obj(saveCard(accounts.get(userId), map("cardHolder", cardHolder, "cardNumber", number), null)).get("response")).get("id"));
    }

    // ---- the dispatcher (each step only applies in the state before it)

    public synchronized void acceptBooking(String bookId) {
        Map<String, Object> book = bookings.get(bookId);
        if (book == null || !"pending".equals(book.get("status")) && !"pre".equals(book.get("status"))) {
            return;
        }
        Map<String, Object> driver = driverFor(str(obj(book.get("request")).get("vehicleTypeRequest")));
        book.put("drvInfo", driver);
        book.put("status", "booked");
        double[] pickup = geo(obj(obj(book.get("request")).get("pickup")));
        driverPositions.put(str(driver.get("userId")), new double[]{pickup[0] + 0.01, pickup[1]});
        pushBook(book, driver.get("firstName") + " is on the way");
        pushLocation(book);
    }

    public synchronized void driverArrived(String bookId) {
        step(bookId, "booked", "arrived", "Your driver has arrived", obj(obj(bookings.get(bookId)).get("request")).get("pickup"));
    }

    public synchronized void startTrip(String bookId) {
        step(bookId, "arrived", "engaged", "Your trip has started", obj(obj(bookings.get(bookId)).get("request")).get("pickup"));
    }

    /**
     * Drops the passenger off, then sends the receipt of the trip.
     */
    public synchronized void completeTrip(String bookId) {
        Map<String, Object> request = obj(obj(bookings.get(bookId)).get("request"));
        Object end = request.containsKey("destination") ? request.get("destination") : request.get("pickup");
        if (!step(bookId, "engaged", "droppedOff", "You have arrived", end)) {
            return;
        }
        Map<String, Object> book = bookings.get(bookId);
        book.put("status", "completed");
        Map<String, Object> receipt = receipt(book);
        accounts.get(str(book.get("userId"))).receipts.add(0, receipt);
        push(str(book.get("userId")), "paymentCompleted", map("msg", "Thanks for riding with us", "receipt", receipt));
    }

    /**
     * Tells the passenger that no driver took the booking (the app offers to cancel it).
     */
    public synchronized void noDriver(String bookId) {
        Map<String, Object> book = bookings.get(bookId);
        if (book != null) {
            push(str(book.get("userId")), "noDriver", map("msg", "No driver is available. Cancel the booking?", "bookId", bookId));
        }
    }

    public synchronized void moveDriver(String bookId, double lat, double lon) {
        Map<String, Object> book = bookings.get(bookId);
        if (book != null && book.containsKey("drvInfo")) {
            driverPositions.put(str(obj(book.get("drvInfo")).get("userId")), new double[]{lon, lat});
            pushLocation(book);
        }
    }

    public synchronized void sendDriverMessage(String bookId, String text) {
        Map<String, Object> book = bookings.get(bookId);
        if (book == null) {
            return;
        }
        Map<String, Object> message = map("id", "chat-" + bookId + "-" + System.currentTimeMillis(), "sender", false, "message", text,
                "time", time("MMM dd, yyyy hh:mm a", fleet(book)), "status", 1, "bookId", bookId);
        chats.computeIfAbsent(bookId, key -> new ArrayList<>()).add(message);
        push(str(book.get("userId")), "chatMessage", message);
    }

    public synchronized void sendInbox(String userId, String subject, String content) {
        Account account = accounts.get(userId);
        if (account != null) {
            Map<String, Object> message = inboxMessage(subject, content);
            account.inbox.add(0, message);
            push(userId, "inbox", map("msg", subject, "inbox", message));
        }
    }

    private void dispatch(String bookId) {
        if (autoDispatch) {
            timer.schedule(() -> acceptBooking(bookId), 5, TimeUnit.SECONDS);
            timer.schedule(() -> driverArrived(bookId), 15, TimeUnit.SECONDS);
            timer.schedule(() -> startTrip(bookId), 25, TimeUnit.SECONDS);
            timer.schedule(() -> completeTrip(bookId), 40, TimeUnit.SECONDS);
        }
    }

    private boolean step(String bookId, String from, String to, String msg, Object place) {
        Map<String, Object> book = bookings.get(bookId);
        if (book == null || !from.equals(book.get("status"))) {
            return false;
        }
        book.put("status", to);
        driverPositions.put(str(obj(book.get("drvInfo")).get("userId")), geo(obj(place)));
        pushBook(book, msg);
        pushLocation(book);
        return true;
    }

    private void pushBook(Map<String, Object> book, String msg) {
        push(str(book.get("userId")), "bookingUpdate", map("msg", msg, "book", book));
    }

    /**
     * The driver's position to those who follow the driver.
     */
    private void pushLocation(Map<String, Object> book) {
        Map<String, Object> location = location(book);
        for (UUID id : subscribers.getOrDefault(str(location.get("userId")), new HashSet<>())) {
            SocketIOClient client = socket.getClient(id);
            if (client != null) {
                client.sendEvent("driverLocation", copy(location));
            }
        }
    }

    private Map<String, Object> location(Map<String, Object> book) {
        String driverId = str(obj(book.get("drvInfo")).get("userId"));
        double[] position = driverPositions.getOrDefault(driverId, geo(obj(obj(book.get("request")).get("pickup"))));
        List<Object> destinations = new ArrayList<>();
        Object destination = obj(book.get("request")).get("destination");
        if ("engaged".equals(book.get("status")) && destination != null) {
            destinations.add(map("status", "engaged", "destination", destination));
        }
        return map("userId", driverId, "lat", position[1], "lon", position[0], "focusDirection", false, "destination", destinations);
    }

    /**
     * Sends a push (one of the events the app listens for) to the passenger's app, if connected.
     */
    public synchronized void push(String userId, String event, Map<String, Object> payload) {
        for (Map.Entry<UUID, String> session : sessions.entrySet()) {
            SocketIOClient client = session.getValue().equals(userId) ? socket.getClient(session.getKey()) : null;
            if (client != null) {
                client.sendEvent(event, copy(payload));
            }
        }
    }

    // ---- socket events

    private interface Handler {
        Object handle(SocketIOClient client, Map<String, Object> request);
    }

    private void on(String event, Handler handler) {
        socket.addEventListener(event, Map.class, (client, request, ack) -> {
            Object reply;
            synchronized (this) {
                received.put(event, obj(copy(request)));
                try {
                    reply = handler.handle(client, obj(request));
                } catch (IllegalStateException e) {
                    reply = map("returnCode", 0, "code", 0, "msg", e.getMessage());
                }
            }
            if (ack.isAckRequested()) {
                ack.sendAckData(copy(reply));
            }
        });
    }

    /**
     * 1 signed in (with the passenger and the fleet's settings), 2 unknown phone, 12 fleet inactive,
 * 8 passenger inactive in that fleet.
     * A passenger signed in elsewhere is told so there.
     */
    private Object register(SocketIOClient client, Map<String, Object> req) {
        Map<String, Object> phone = obj(req.get("phone"));
        Account account = byPhone(str(phone.get("country")), str(phone.get("number")));
        if (account == null) {
            return map("returnCode", 2, "msg", "Please sign in with your phone number");
        }
        String fleetId = str(req.get("fleetId")).isEmpty() ? str(account.info.get("fleetId")) : str(req.get("fleetId"));
        Map<String, Object> fleet = fleets.get(fleetId);
        if (fleet == null) {
            return map("returnCode", 2, "msg", "Unknown fleet");
        }
        if (!bool(fleet.get("active"))) {
            return map("returnCode", 12, "msg", "The fleet is inactive");
        }
        if (list(fleet.get("inactivePassengers")).contains(account.info.get("userId"))) {
            return map("returnCode", 8, "msg", "Your account is inactive");
        }
        account.info.put("fleetId", fleetId);
        if (!str(req.get("deviceToken")).isEmpty()) {
            account.info.put("deviceToken", str(req.get("deviceToken")));
        }
        String userId = str(account.info.get("userId"));
        for (Map.Entry<UUID, String> session : new HashMap<>(sessions).entrySet()) {
            SocketIOClient other = socket.getClient(session.getKey());
            if (session.getValue().equals(userId) && !session.getKey().equals(client.getSessionId()) && other != null) {
                other.sendEvent("duplicatedAccount", map("msg", "Your account is in use on another device"));
                sessions.remove(session.getKey());
            }
        }
        sessions.put(client.getSessionId(), userId);
        return map("returnCode", 1, "msg", "", "currentRev", REVISION, "info", account.info, "settings", fleet.get("settings"));
    }

    private Object sendVerifyCode(Map<String, Object> req) {
        if (str(req.get("phone")).trim().isEmpty()) {
            return map("returnCode", 0, "msg", "Please enter your phone number");
        }
        Map<String, Object> fleet = fleets.get(str(req.get("fleetId")));
        if (fleet == null || !bool(fleet.get("active"))) {
            return map("returnCode", 12, "msg", "The fleet is inactive");
        }
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(str(req.get("countryISO")) + ":" + str(req.get("phone")).trim(), code);
        System.out.println("Sign-in code for " + req.get("countryISO") + " " + req.get("phone") + ": " + code);
        return ok(1);
    }

    /**
     * A right code signs the phone in, making it a new passenger the first time.
     */
    private Object verifyCode(Map<String, Object> req) {
        String country = str(req.get("countryISO"));
        String number = str(req.get("phone")).trim();
        String code = codes.get(country + ":" + number);
        if (code == null || !code.equals(str(req.get("code")))) {
            return map("returnCode", 2, "msg", "The code is not right");
        }
        codes.remove(country + ":" + number);
        Account account = byPhone(country, number);
        if (account == null) {
            String userId = "psg-" + (accounts.size() + 1);
            account = new Account(map("userId", userId, "firstName", "", "lastName", "", "email", "", "avatar", "",
                    "fleetId", str(req.get("fleetId")), "deviceToken", "", "tips", 0, "editedProfile", false, "bookingNumber", 0,
                    "phone", map("full", number, "country", country, "number", number),
                    "profile", map("gender", -1, "dob", "", "address", map("street", "", "city", "", "state", "", "zipcode", "", "country", ""))));
            Map<String, Object> welcome = obj(data.get("welcome"));
            account.inbox.add(inboxMessage(str(welcome.get("subject")), str(welcome.get("content"))));
            accounts.put(userId, account);
        }
        account.info.put("fleetId", str(req.get("fleetId")));
        return map("returnCode", 1, "msg", "", "info", account.info);
    }

    private Object editProfile(SocketIOClient client, Map<String, Object> req) {
        Account account = account(client);
        Map<String, Object> info = account.info;
        for (String key : new String[]{"email", "firstName", "lastName", "tips", "profile"}) {
            if (req.containsKey(key)) {
                info.put(key, req.get(key));
            }
        }
        String avatar = str(req.get("dataObjEncode"));
        if (!avatar.isEmpty()) {
            String path = "avatars/" + info.get("userId") + ".png";
            images.put(path, Base64.getMimeDecoder().decode(avatar));
            info.put("avatar", path);
        }
        info.put("editedProfile", true);
        return map("returnCode", 200, "response", info);
    }

    /**
     * Adds a card, or changes the given one, from the card form (or the gateway's token); 415 when
     * the fleet takes no cards.
     */
    private Object saveCard(Account account, Map<String, Object> req, Map<String, Object> card) {
        if (!obj(obj(fleets.get(str(account.info.get("fleetId"))).get("settings")).get("paymentMethods")).containsKey("credit")) {
            return ok(415);
        }
        String number = str(req.get("cardNumber")).replace(" ", "");
        String last4 = number.length() >= 4 ? number.substring(number.length() - 4) : str(obj(obj(req.get("token")).get("card")).get("last4"));
        if (!number.isEmpty() && !luhn(number) || last4.length() != 4) {
            return ok(421);
        }
        if (number.equals("4000000000003220") && str(req.get("data3ds")).isEmpty()) {
            // The gateway's 3-D Secure test card: the bank's page (not served here) ends on the
            // dispatch server's address, which the app sends back as data3ds.
            return map("returnCode", 200, "response", map("3ds_url", "http://127.0.0.1:" + httpPort + "/3ds?card=" + last4));
        }
        if (card == null) {
            card = map("id", "card-" + (++counter), "localToken", "tok_" + Long.toHexString(random.nextLong()), "crossToken", "",
                    "type", 0, "isDefault", account.cards.isEmpty(), "crossZone", bool(req.get("isCrossZone")), "isBBLCard", false);
            account.cards.add(card);
        }
        card.put("cardHolder", str(req.get("cardHolder")));
        card.put("cardMask", "XXXXXXXXXXXX" + last4);
        card.put("expiredDate", str(req.get("expiredDate")));
        card.put("postalCode", str(req.get("postalCode")));
        card.put("cardType", cardType(number));
        return map("returnCode", 200, "response", card);
    }

    private Object checkPromotion(SocketIOClient client, Map<String, Object> req) {
        String code = str(req.containsKey("promotionCode") ? req.get("promotionCode") : req.get("promoCode")).trim();
        for (Object item : list(data.get("promos"))) {
            Map<String, Object> promo = obj(item);
            if (str(promo.get("promotionCode")).equalsIgnoreCase(code)) {
                List<Map<String, Object>> promos = account(client).promos;
                if (!promos.contains(promo)) {
                    promos.add(promo);
                }
                return map("returnCode", 1, "response", promo);
            }
        }
        return map("returnCode", 2, "messageCode", "This promo code is not valid");
    }

    /**
     * The fleet's vehicle types, unless the pickup is outside its area.
     */
    private Object getVehicleTypes(SocketIOClient client, Map<String, Object> req) {
        Map<String, Object> fleet = fleets.get(str(req.get("fleetId")));
        List<Object> geo = list(req.get("geo"));
        if (fleet == null || geo.size() == 2 && HttpApi.meters(geo(fleet.get("center")), new double[]{num(geo.get(0)), num(geo.get(1))})
                > num(fleet.get("radiusKm")) * 1000) {
            return map("returnCode", 2, "response", new ArrayList<>());
        }
        List<Object> vehicles = new ArrayList<>();
        for (Object vehicle : list(data.get("vehicles"))) {
            vehicles.add(vehicleType(obj(vehicle)));
        }
        return map("returnCode", 1, "response", vehicles, "services", data.get("services"), "currencyISO", fleet.get("currencyISO"),
                "distanceUnit", "km");
    }

    /**
     * A vehicle type as the app lists it, with the types grouped under it (child).
     */
    private static Map<String, Object> vehicleType(Map<String, Object> type) {
        Map<String, Object> listed = map("vehicleType", type.get("vehicleType"), "displayName", type.get("displayName"), "icon", type.get("icon"),
                "is", type.get("is"));
        if (type.containsKey("child")) {
            List<Object> child = new ArrayList<>();
            for (Object each : list(type.get("child"))) {
                child.add(vehicleType(obj(each)));
            }
            listed.put("child", child);
        }
        return listed;
    }

    /**
     * A pending booking (pre for a later pickup) from the app's booking request; the answer carries
     * "code" 1, so the app reads its top-level pickup and pickUpTime.
     */
    private Object createBooking(SocketIOClient client, Map<String, Object> req) {
        Account account = account(client);
        Map<String, Object> request = obj(req.get("request"));
        if (!request.containsKey("pickup")) {
            return map("returnCode", 2, "code", 0, "error_message", "Please choose a pickup");
        }
        Map<String, Object> fleet = fleets.get(str(account.info.get("fleetId")));
        String pickUpTime = str(request.get("pickUpTime")).isEmpty() ? "Now" : str(request.get("pickUpTime"));
        boolean reservation = !"Now".equals(pickUpTime);
        String bookId = String.valueOf(++counter);
        Map<String, Object> book = map("bookId", bookId, "userId", account.info.get("userId"), "status", reservation ? "pre" : "pending",
                "reservation", reservation, "fleetId", fleet.get("fleetId"), "currencyISO", fleet.get("currencyISO"),
                "bookFrom", str(req.get("bookFrom")), "pricingType", (int) num(req.get("pricingType")), "token", Long.toHexString(random.nextLong()),
                "time", map("pickUpTime", pickUpTime), "request", request, "psgInfo", map("shareLocation", bool(obj(req.get("psgInfo")).get("shareLocation"))));
        bookings.put(bookId, book);
        account.info.put("bookingNumber", (int) num(account.info.get("bookingNumber")) + 1);
        if (!reservation) {
            dispatch(bookId);
        }
        Map<String, Object> reply = new LinkedHashMap<>(book);
        reply.putAll(map("returnCode", 1, "code", 1, "pickup", request.get("pickup"), "pickUpTime", pickUpTime));
        return reply;
    }

    // ---- fares and receipts

    Map<String, Object> vehicle(String type) {
        List<Object> vehicles = new ArrayList<>(list(data.get("vehicles")));
        for (Object group : list(data.get("vehicles"))) {
            vehicles.addAll(list(obj(group).get("child")));
        }
        for (Object vehicle : vehicles) {
            if (str(obj(vehicle).get("vehicleType")).equals(type)) {
                return obj(vehicle);
            }
        }
        return obj(vehicles.get(0));
    }

    static double fare(Map<String, Object> vehicle, double km, double minutes) {
        Map<String, Object> fee = obj(vehicle.get("fee"));
        double fare = num(fee.get("startingNow")) + num(fee.get("feeAfterSecondDistance")) * km + num(fee.get("feePerMinute")) * minutes;
        return Math.round(Math.max(fare, num(fee.get("minNow"))) * 100) / 100.0;
    }

    Map<String, Object> etaFare(Map<String, Object> vehicle, double fare, boolean hourly) {
        return map("returnCode", 1, "actualFare", false, "eta", map("etaModel", map("currencyISO", obj(vehicle.get("fee")).get("currencyISO"),
                "etaFare", fare, "packages", hourly ? vehicle.get("packages") : new ArrayList<>())));
    }

    /**
     * What a known promo code takes off the fare: its amount, or its percent of the fare.
     */
    private double promo(double fare, String promoCode) {
        for (Object item : list(data.get("promos"))) {
            Map<String, Object> code = obj(item);
            if (str(code.get("promotionCode")).equalsIgnoreCase(promoCode)) {
                double value = num(obj(list(code.get("valueByCurrencies")).get(0)).get("value"));
                return Math.min(fare, "Percent".equals(code.get("type")) ? Math.round(fare * value) / 100.0 : value);
            }
        }
        return 0;
    }

    private Map<String, Object> receipt(Map<String, Object> book) {
        Map<String, Object> request = obj(book.get("request"));
        Map<String, Object> pickup = obj(request.get("pickup"));
        Map<String, Object> destination = request.containsKey("destination") ? obj(request.get("destination")) : pickup;
        Map<String, Object> vehicle = vehicle(str(request.get("vehicleTypeRequest")));
        double km = HttpApi.meters(geo(pickup), geo(destination)) / 1000;
        double fare = fare(vehicle, km, km * 2);
        double tip = Math.round(fare * num(request.get("tip"))) / 100.0;
        double promo = promo(fare, str(request.get("promo")));
        List<Object> services = new ArrayList<>();
        double serviceFee = 0;
        for (Object item : list(data.get("services"))) {
            Map<String, Object> service = obj(item);
            if (list(request.get("services")).contains(service.get("serviceId"))) {
                double fee = num(obj(list(service.get("serviceFeeByCurrencies")).get(0)).get("value"));
                services.add(map("name", service.get("serviceName"), "fee", fee, "type", service.get("serviceType")));
                serviceFee += fee;
            }
        }
        double total = Math.round((fare + serviceFee + tip - promo) * 100) / 100.0;
        Map<String, Object> driver = obj(book.get("drvInfo"));
        String paidBy = Map.of(2.0, "Personal card", 4.0, "Corporate card", 5.0, "Direct invoicing", 6.0, "Fleet card", 7.0, "Prepaid")
                .getOrDefault(num(request.get("paymentType")), "Cash");
        return map("bookId", book.get("bookId"), "currencyISO", book.get("currencyISO"), "currencyISOCharged", book.get("currencyISO"),
                "bookFrom", book.get("bookFrom"), "pickup", str(pickup.get("address")), "destination", str(destination.get("address")),
                "nameAndPlatNumber", driver.get("firstName") + " - " + driver.get("plateNumber"), "paidBy", paidBy, "paiByString", paidBy,
                "completedTime", time("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", null), "timeZoneDestination", fleet(book).get("timezone"),
                "fare", fare, "subTotal", fare + serviceFee, "tip", tip, "promoAmount", promo, "total", total, "totalCharged", total,
                "isMinimum", fare == num(obj(vehicle.get("fee")).get("minNow")) ? 1 : 0, "rating", false, "rideSharing", false,
                "tipActive", true, "serviceActive", !services.isEmpty(), "serviceFee", serviceFee, "services", services);
    }

    // ---- lookups

    private Account account(SocketIOClient client) {
        Account account = accounts.get(sessions.get(client.getSessionId()));
        if (account == null) {
            throw new IllegalStateException("Please sign in again");
        }
        return account;
    }

    private Account byPhone(String country, String number) {
        for (Account account : accounts.values()) {
            Map<String, Object> phone = obj(account.info.get("phone"));
            if (str(phone.get("country")).equals(country) && str(phone.get("number")).equals(number.trim())) {
                return account;
            }
        }
        return null;
    }

    private Map<String, Object> book(Map<String, Object> req) {
        Map<String, Object> book = bookings.get(str(req.get("bookId")));
        if (book == null) {
            throw new IllegalStateException("Unknown booking");
        }
        return book;
    }

    Map<String, Object> receipt(Account account, String bookId) {
        for (Map<String, Object> receipt : account.receipts) {
            if (str(receipt.get("bookId")).equals(bookId)) {
                return receipt;
            }
        }
        return null;
    }

    private Map<String, Object> fleet(Map<String, Object> book) {
        return fleets.get(str(book.get("fleetId")));
    }

    private Map<String, Object> driver(String userId) {
        for (Object driver : list(data.get("drivers"))) {
            if (str(obj(driver).get("userId")).equals(userId)) {
                return obj(driver);
            }
        }
        return new LinkedHashMap<>();
    }

    private Map<String, Object> driverFor(String vehicleType) {
        List<Object> drivers = list(data.get("drivers"));
        for (Object driver : drivers) {
            if (str(obj(driver).get("vehicleType")).equals(vehicleType)) {
                return obj(driver);
            }
        }
        return obj(drivers.get(0));
    }

    private static boolean active(Map<String, Object> book) {
        return !"canceled".equals(book.get("status")) && !"completed".equals(book.get("status"));
    }

    /**
     * Cancelling costs the fee once a driver is on the way.
     */
    private static boolean charged(Map<String, Object> book) {
        return "booked".equals(book.get("status")) || "arrived".equals(book.get("status"));
    }

    private double cancelFee(Map<String, Object> book) {
        return num(fleet(book).get("cancelFee"));
    }

    private Map<String, Object> inboxMessage(String subject, String content) {
        return map("id", "inbox-" + (++counter), "subject", subject, "content", content, "read", false,
                "createdDate", time("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", null));
    }

    private static String time(String pattern, Map<String, Object> fleet) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(fleet != null ? str(fleet.get("timezone")) : "UTC"));
        return format.format(new Date());
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return number.length() >= 12 && number.length() <= 19 && sum % 10 == 0;
    }

    private static String cardType(String number) {
        String[][] prefixes = {{"34", "amex"}, {"37", "amex"}, {"4", "visa"}, {"5", "mastercard"}, {"35", "jcb"}, {"36", "diners club"},
                {"38", "diners club"}, {"6011", "discover"}, {"65", "discover"}, {"62", "unionpay"}, {"81", "unionpay"}};
        for (String[] prefix : prefixes) {
            if (number.startsWith(prefix[0])) {
                return prefix[1];
            }
        }
        return "visa";
    }

    // ---- JSON values (maps, lists, numbers as Gson and the socket server give them)

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * A snapshot to send: the socket server writes it out later, when the state may have changed.
     */
    static Object copy(Object value) {
        return GSON.fromJson(GSON.toJson(value), Object.class);
    }

    static Map<String, Object> ok(int returnCode) {
        return map("returnCode", returnCode);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    static double num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(str(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(Object value) {
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }

    /**
     * [lng, lat] of a place (its "geo"), or of a bare pair.
     */
    static double[] geo(Object value) {
        List<Object> geo = value instanceof Map ? list(obj(value).get("geo")) : list(value);
        return geo.size() < 2 ? new double[2] : new double[]{num(geo.get(0)), num(geo.get(1))};
    }
}
