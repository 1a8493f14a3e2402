/*
 * Routes every socket answer and server push, by event name, to session storage, notifications and
 * the Otto bus. onResponse first splits failed answers from successful ones. A failed answer ends
 * in an error event, a synthetic register reply or a failed chat mark. A successful event is
 * either handled in the switch and returns, or breaks out to the REPLIES table, where its data is
 * parsed with the shared Gson into the mapped class and posted. register, getListCard and
 * gListBooking take both paths: the session is updated first, then the parsed reply is posted.
 */
package com.mivitra.taxi.client.core.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AddCardResponse;
import unnamed.BookListResponse;
import unnamed.Booking;
import unnamed.CancelAmountEvent;
import unnamed.CancelResponseEvent;
import unnamed.CarPrice;
import unnamed.CardListResponse;
import unnamed.ChatMessage;
import unnamed.CreditCard;
import unnamed.DeleteCardResponse;
import unnamed.DeviceDbHelper;
import unnamed.DriverInfoEvent;
import unnamed.EditNoteEvent;
import unnamed.EtaFare;
import unnamed.FleetInfoEvent;
import unnamed.FlightListResponse;
import unnamed.InboxListResponse;
import unnamed.InboxMessage;
import unnamed.LoginEvent;
import unnamed.NetworkErrorEvent;
import unnamed.NotMeEvent;
import unnamed.PlaceThirdPartyResponse;
import unnamed.ProfileAddressEvent;
import unnamed.ProfileResponseEvent;
import unnamed.PromoListResponse;
import unnamed.RateEvent;
import unnamed.Receipt;
import unnamed.ReceiptListResponse;
import unnamed.SendCodeResponse;
import unnamed.SendMailEvent;
import unnamed.ServerResponse;
import unnamed.SessionData;
import unnamed.SessionManager;
import unnamed.ShareLocationEvent;
import unnamed.SignOutResponse;
import unnamed.SocketResponse;
import unnamed.SwitchProviderResponse;
import unnamed.UpdateDestinationEvent;
import unnamed.UpdateExDestinationEvent;
import unnamed.UpdateLocationEvent;
import unnamed.VehicleListResponse;
import unnamed.VerifyCodeResponse;
import unnamed.ZipCodeEvent;

/**
 * The shared listener: turns each answer and push, by its event name, into what the screens wait
 * for (a bus event or a notification) and keeps in the session what the server sends. It runs on
 * the main thread, where the bus wants its posts.
 */
public class QUpImplement implements QUpListener {
    /**
     * The server's pushes the service listens for.
     */
    public static final String[] PUSHES = {"bookingUpdate", "noDriver", "driverLocation", "receipt", "paymentCompleted",
            "chatMessage", "inbox", "rate", "zipCode", "serverMsg", "doAnything", "duplicatedAccount"};
    /**
     * Answers that are posted as they are parsed, by event name.
     */
    private static final Map<String, Class<?>> REPLIES = new HashMap<>();

    static {
        // Each entry turns the whole data object into this class. An event missing here and not
        // handled in the switch of onResponse is dropped without any post. driverLocation, zipCode
        // and rate are pushes that reach this table only through the default branch.
        REPLIES.put("register", ServerResponse.class);
        REPLIES.put("switchProvider", SwitchProviderResponse.class);
        REPLIES.put("editProfile", ProfileResponseEvent.class);
        REPLIES.put("editProfileAddressPax", ProfileAddressEvent.class);
        REPLIES.put("search3rdLocation", PlaceThirdPartyResponse.class);
        REPLIES.put("getListCard", CardListResponse.class);
        REPLIES.put("deleteListCreditToken", DeleteCardResponse.class);
        REPLIES.put("createCreditToken", AddCardResponse.class);
        REPLIES.put("updateCreditToken", AddCardResponse.class);
        REPLIES.put("listPromos", PromoListResponse.class);
        REPLIES.put("gListBooking", BookListResponse.class);
        REPLIES.put("getCancelAmount", CancelAmountEvent.class);
        REPLIES.put("editNoteBooking", EditNoteEvent.class);
        REPLIES.put("updateDestinationPsg", UpdateDestinationEvent.class);
        REPLIES.put("updateExtraDestinationPsg", UpdateExDestinationEvent.class);
        REPLIES.put("sendMailApp", SendMailEvent.class);
        REPLIES.put("updateShareLocation", ShareLocationEvent.class);
        REPLIES.put("notMe", NotMeEvent.class);
        REPLIES.put("getFleetInfo", FleetInfoEvent.class);
        REPLIES.put("drvInfo", DriverInfoEvent.class);
        REPLIES.put("listTicketsByUserAndStatus", ReceiptListResponse.class);
        REPLIES.put("getTrackingDrv", UpdateLocationEvent.class);
        REPLIES.put("sendVerifyCode", SendCodeResponse.class);
        REPLIES.put("verifyCode", VerifyCodeResponse.class);
        REPLIES.put("getVehicleTypes", VehicleListResponse.class);
        REPLIES.put("getCarPrice", CarPrice.class);
        REPLIES.put("getETA", EtaFare.class);
        REPLIES.put("searchFlight", FlightListResponse.class);
        REPLIES.put("createBooking", Booking.class);
        REPLIES.put("getListInbox", InboxListResponse.class);
        REPLIES.put("driverLocation", UpdateLocationEvent.class);
        REPLIES.put("zipCode", ZipCodeEvent.class);
        REPLIES.put("rate", RateEvent.class);
    }

    private final Context context;
    private final Bus bus;
    private final QUpNotificationManager notifications;
    /**
     * Every parse in this class goes through this one instance, including createBooking replies
     * through REPLIES and bookingUpdate pushes, so any Booking parsed here is built by
     * Booking.BookingAdapter.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Booking.class, new Booking.BookingAdapter()).create();
    /**
     * Lifecycle stage of the last activity that reported one: 1 created, 2 started, 3 resumed, 4
     * stopped, 5 destroyed.
     */
    private int state;

    public QUpImplement(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
        this.notifications = new QUpNotificationManager(context, bus);
    }

    /**
     * Stored as given, with no range check. Until the first call the field stays 0, which the
     * paymentCompleted branch treats like a running activity.
     */
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void onResponse(String event, SocketResponse response) {
        // The original request, kept for events whose answer alone is not enough: chat reads
        // bookId, id and body from it, and gListBooking reads its skip and reservation flags.
        JSONObject request = response.getRequest();
        if (response.isFailed()) {
            switch (event) {
                case "register":
                    // Splash and sign-in take -1 as "no connection, try again".
                    bus.post(gson.fromJson("{\"returnCode\":-1}", ServerResponse.class));
                    break;
                case "chat":
                    updateChat(request, 3);
                    break;
                // A failed reconnect posts nothing, unlike other failures.
                case "reconnect":
                    break;
                default:
                    bus.post(new NetworkErrorEvent(event));
                    break;
            }
            // Failed responses never reach the data parsing or the REPLIES table below.
            return;
        }
        JSONObject data = response.getData();
        SessionManager session = SessionManager.getInstance(context);
        String msg = data.optString("msg");
        switch (event) {
            case "register":
                // No return here: the break leads to REPLIES, which posts the ServerResponse after
                // saveSession has run, so its subscribers find the passenger already stored when
                // returnCode is 1.
                saveSession(data);
                break;
            case "reconnect":
                saveSession(data);
                // Unlike register, reconnect answers with a LoginEvent carrying the return code,
                // and returns before REPLIES.
                bus.post(new LoginEvent("reconnect", data.optInt("returnCode"), msg));
                return;
            case "getListCard":
                List<CreditCard> cards = gson.fromJson(data.optString("response", "[]"), new TypeToken<List<CreditCard>>() {}.getType());
                List<CreditCard> cross = new ArrayList<>();
                for (CreditCard card : cards) {
                    if (card.isCrossZone()) {
                        cross.add(card);
                    }
                }
                // Cross-zone cards are taken out before storing, so cards A, B, C with only B
                // cross-zone store A and C as regular (false) and B under true. CardListResponse
                // is still posted afterwards through REPLIES.
                cards.removeAll(cross);
                session.updateCreditCards(cards, false);
                session.updateCreditCards(cross, true);
                break;
            case "gListBooking":
                // The page offset and list kind come from the request, not the answer. The same
                // data is then parsed again by REPLIES and posted as BookListResponse.
                session.updateListBooking(gson.fromJson(data.toString(), BookListResponse.class).getBooks(),
                        request.optInt("skip"), request.optBoolean("reservation"));
                break;
            case "getTokenMapProvider":
                // Stored in the device database only; nothing is posted.
                DeviceDbHelper.getInstance(context).updateTokenMap(data.optString("token"));
                return;
            case "checkPromotion":
                // Posts the raw SocketResponse, so subscribers read the JSON themselves.
                bus.post(response);
                return;
            case "cancel":
                // Only code 1 removes the booking from the session; CancelResponseEvent is posted
                // in both cases.
                if (data.optInt("code") == 1) {
                    session.deleteBooking(data.optString("bookId"));
                }
                bus.post(new CancelResponseEvent(data));
                return;
            case "chat":
                // returnCode 1 marks the message sent (1); any other code marks it failed (3),
                // just as a failed request does.
                updateChat(request, data.optInt("returnCode") == 1 ? 1 : 3);
                return;
            case "logout":
                if (data.optInt("returnCode") == 1) {
                    // The session is wiped only on returnCode 1. A refused logout is reported as a
                    // network error named logout, and the session is kept.
                    session.reset(null);
                    bus.post(new SignOutResponse());
                } else {
                    bus.post(new NetworkErrorEvent(event));
                }
                return;
            case "bookingUpdate":
                JSONObject json = data.optJSONObject("book");
                Booking book = gson.fromJson(json.toString(), Booking.class);
                // A canceled booking is removed from the session and handed to the home
                // notification. Any other status updates or adds the booking and notifies on it.
                if ("canceled".equals(json.optString("status"))) {
                    session.deleteBooking(book.getBookId());
                    notifications.pushNotificationToHome(book, msg);
                } else {
                    if (session.getBook(book.getBookId()) == null) {
                        // a booking new to the app goes on top of the list
                        book.setUpdateStatus(-2);
                    }
                    session.updateBook(book);
                    notifications.pushNotificationBook(book, msg);
                }
                return;
            case "noDriver":
                // Only the booking id is passed on; the stored booking is left unchanged.
                notifications.pushNotificationBook(data.optString("bookId"), msg);
                return;
            case "receipt":
                notifications.pushNotificationReceipt(gson.fromJson(data.optString("receipt"), Receipt.class), msg);
                return;
            case "paymentCompleted":
                // state >= 4 means the last reported stage was stopped (4) or destroyed (5).
                // Before any setState the field is 0, so the flag is false.
                notifications.pushNotificationReceiptComplete(msg, state >= 4, data.optJSONObject("receipt"));
                return;
            case "chatMessage":
                ChatMessage message = gson.fromJson(data.toString(), ChatMessage.class);
                // Stored under its booking, posted on the bus and handed to the notification
                // manager.
                session.addMessageSend(message, message.getBookId());
                bus.post(message);
                notifications.pushNotificationMessage(message.getBookId(), message.getMessage());
                return;
            case "inbox":
                // Each inbox push adds one to the stored unread count. InboxFragment.updateUnread
                // later replaces that count with one taken from the fetched list.
                session.updateInboxUnread(session.getInboxUnread() + 1);
                notifications.pushNotificationNewInbox(gson.fromJson(data.optString("inbox"), InboxMessage.class), msg);
                return;
            case "serverMsg":
            case "doAnything":
            case "duplicatedAccount":
                // These three pushes share LoginEvent with return code 0; subscribers tell them
                // apart by the event name.
                bus.post(new LoginEvent(event, 0, msg));
                return;
            default:
                break;
        }
        // Reached by register, getListCard, gListBooking and events outside the switch. For
        // example, getETA is parsed from the whole data object into EtaFare and posted.
        Class<?> type = REPLIES.get(event);
        if (type != null) {
            bus.post(gson.fromJson(data.toString(), type));
        }
    }

    /**
     * A signed-in register answer carries the passenger and the fleet's settings.
     */
    private void saveSession(JSONObject data) {
        // Only returnCode 1 stores anything. The settings object is optional, and an absent one
        // leaves the stored settings untouched.
        if (data.optInt("returnCode") == 1) {
            SessionManager session = SessionManager.getInstance(context);
            session.updatePassengerInfo(gson.fromJson(data.optString("info"), SessionData.class));
            JSONObject settings = data.optJSONObject("settings");
            if (settings != null) {
                session.updateSettings(settings);
            }
        }
    }

    /**
     * Marks a message the passenger sent as sent (1) or failed (3), keeping it as it was stored.
     */
    private void updateChat(JSONObject request, int status) {
        SessionManager session = SessionManager.getInstance(context);
        String bookId = request.optString("bookId");
        String id = request.optString("id");
        List<ChatMessage> messages = session.getMessages(bookId);
        // A null message list counts as not found. Otherwise a probe message with the same id is
        // looked up through ChatMessage.equals.
        int index = messages == null ? -1 : messages.indexOf(new ChatMessage(id, true, null, null, status));
        // When the message is not found, it is rebuilt from the request body, so the status change
        // is still stored and posted.
        ChatMessage message = index >= 0 ? messages.get(index) : new ChatMessage(id, true, request.optString("body"), "", status);
        // A message found in the session still has its old status until this line.
        message.setStatus(status);
        session.addMessageSend(message, bookId);
        // Posted after storing, so subscribers that read the session see the new status.
        bus.post(message);
    }
}
