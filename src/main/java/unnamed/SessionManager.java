/*
 * Stores the passenger, fleet settings, cached booking pages, chats per booking, receipts to rate,
 * saved cards per zone, saved places and a few flags in one private preferences file named
 * "session". Objects are stored as Gson JSON text under fixed keys, while settings are kept as raw
 * JSONObject text and parsed again on each lookup. Updates are read-modify-write cycles ending in
 * apply(), which returns at once and writes in the background. The single instance comes from
 * getInstance and is bound to the application context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in passenger's session and the fleet's settings from the server, kept in shared
 * preferences as JSON so that they survive a restart. Every read goes to the preferences.
 */
public class SessionManager {
    private static final String USER = "user";
    private static final String SETTINGS = "settings";
    private static final String BOOKS_NOW = "booksNow";
    private static final String BOOKS_PRE = "booksPre";
    private static final String CARDS = "cards";
    private static final String CARDS_CROSS = "cardsCross";
    private static final String RECEIPTS = "receipts";
    /**
     * A prefix, not a whole key: each booking's chat is stored under "messages_" followed by its
     * booking id.
     */
    private static final String MESSAGES = "messages_";
    private static final String HOME = "home";
    private static final String FREQUENT = "frequent";
    private static final String CORPORATE_ID = "corporateId";
    private static final String CORPORATE_STATUS = "corporateStatus";
    private static final String REFERRAL_INFO = "referralInfo";
    private static final String CONFIRM_SHARE_LOCATION = "confirmShareLocation";
    private static final String INBOX_UNREAD = "inboxUnread";
    /**
     * Type tokens keep the element types of the generic lists, which a plain List class literal
     * would lose, so Gson builds Booking, CreditCard and similar objects instead of maps.
     */
    private static final Type BOOKS = new TypeToken<List<Booking>>() {}.getType();
    private static final Type CARD_LIST = new TypeToken<List<CreditCard>>() {}.getType();
    private static final Type RECEIPT_LIST = new TypeToken<List<Receipt>>() {}.getType();
    /**
     * ArrayList rather than List, so getMessages can return the parsed value as an ArrayList
     * without copying.
     */
    private static final Type MESSAGE_LIST = new TypeToken<ArrayList<ChatMessage>>() {}.getType();

    private static SessionManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private SessionManager(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        this.prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot build two instances at once; the instance is rebuilt when
     * it was made for a different application context, and it never holds an activity context.
     */
    public static synchronized SessionManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new SessionManager(appContext);
        }
        return instance;
    }

    private <T> T read(String key, Type type) {
        String json = prefs.getString(key, null);
        // A missing key gives null without calling Gson.
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    private void write(String key, Object value) {
        // A null value puts null, which SharedPreferences treats as removing the key, so a later
        // read returns null.
        prefs.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    private <T> List<T> readList(String key, Type type) {
        List<T> list = read(key, type);
        // A fresh mutable list when nothing is stored, so callers can add to it and write it back.
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Clears the whole session, before signing in with another fleet.
     */
    public void reset(Activity activity) {
        // Removes every key of the file, not only the passenger: bookings, cards, receipts, chats,
        // saved places and flags go too.
        prefs.edit().clear().apply();
    }

    // ---- passenger

    /**
     * The signed-in passenger, or an empty one (no user id, no phone) before a sign-in: the launch
     * screen's Try again registers with it.
     */
    public SessionData getUser() {
        SessionData user = read(USER, SessionData.class);
        // A new SessionData has every field null or zero except phone, which is an empty
        // PhoneFormat, so getPhoneFormat never returns null here.
        return user != null ? user : new SessionData();
    }

    public void updatePassengerInfo(SessionData sessionData) {
        write(USER, sessionData);
    }

    public String getUserId() {
        // Each of these getters reads and parses the whole stored passenger again; call getUser
        // once when several fields are needed.
        return getUser().getUserId();
    }

    public String getFleetId() {
        return getUser().getFleetId();
    }

    public String getEmail() {
        return getUser().getEmail();
    }

    public String getAvatar() {
        return getUser().getAvatar();
    }

    public String getDeviceToken() {
        return getUser().getDeviceToken();
    }

    public int getTip() {
        return getUser().getTips();
    }

    public int getBookingNumber() {
        return getUser().getBookingNumber();
    }

    public HashMap<String, String> getUserIdAndFleetId() {
        // A new map on each call; a missing user or fleet id goes in as a null value.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("fleetId", getFleetId());
        return map;
    }

    // ---- fleet settings (the "settings" object of the register reply)

    public void updateSettings(JSONObject settings) {
        prefs.edit().putString(SETTINGS, settings.toString()).apply();
    }

    private JSONObject getSettings() {
        try {
            // A missing key falls back to "{}" and unparseable text to an empty object, so the
            // lookups below never see null settings.
            return new JSONObject(prefs.getString(SETTINGS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private String getSetting(String key) {
        JSONObject settings = getSettings();
        // isNull is true for a missing key and for JSON null, giving null; otherwise optString
        // turns numbers and booleans into text, e.g. 5 becomes "5".
        return settings.isNull(key) ? null : settings.optString(key);
    }

    private boolean isOn(String key) {
        // A missing or non-boolean value gives false; org.json also accepts the strings "true" and
        // "false".
        return getSettings().optBoolean(key);
    }

    private <T> T getSetting(String key, Type type) {
        JSONObject settings = getSettings();
        // Turns the stored value back into JSON text and lets Gson parse it into the requested
        // type; a value of the wrong shape makes Gson throw.
        return settings.isNull(key) ? null : gson.<T>fromJson(settings.opt(key).toString(), type);
    }

    public String getFleetName() {
        return getSetting("fleetName");
    }

    public String getFleetPhone() {
        return getSetting("fleetPhone");
    }

    public String getHomeHeading() {
        return getSetting("homeHeading");
    }

    public String getTextWaitingStatus() {
        return getSetting("textWaitingStatus");
    }

    public String getSOSDefault() {
        return getSetting("sosDefault");
    }

    public String getApplyTo() {
        return getSetting("applyTo");
    }

    public List<Banner> getBanners() {
        // Null when the settings have no banners.
        return getSetting("banners", new TypeToken<List<Banner>>() {}.getType());
    }

    /**
     * Always six entries; missing keys are empty.
     */
    public String[] getGoogleKey() {
        // For example, stored keys ["a","b"] give {"a","b","","","",""}, and entries past the
        // sixth are dropped.
        String[] keys = {"", "", "", "", "", ""};
        JSONArray array = getSettings().optJSONArray("googleKeys");
        for (int i = 0; array != null && i < Math.min(array.length(), keys.length); i++) {
            keys[i] = array.optString(i);
        }
        return keys;
    }

    public int getGoogleAddressFormat() {
        // optInt gives 0 when the key is missing or not a number; the same holds for driverRating.
        return getSettings().optInt("googleAddressFormat");
    }

    public int getDriverRating() {
        return getSettings().optInt("driverRating");
    }

    public boolean isTipActive() {
        return isOn("tipActive");
    }

    public boolean isOptionalEmail() {
        return isOn("optionalEmail");
    }

    public boolean isRequiredGender() {
        return isOn("requiredGender");
    }

    public boolean isShowPromo() {
        return isOn("showPromo");
    }

    public boolean isShowCompany() {
        return isOn("showCompany");
    }

    public boolean isShowButtonTrack() {
        return isOn("showButtonTrack");
    }

    /**
     * The track-link and wrong-passenger buttons of a trip in progress.
     */
    public boolean[] isShowTrackAndWrongPsg() {
        // Index 0 is the track link and index 1 the wrong-passenger button; each is false when its
        // key is missing.
        return new boolean[]{isOn("showTrackEngaged"), isOn("showWrongPassenger")};
    }

    public boolean isSOSTurnOn() {
        return isOn("sosTurnOn");
    }

    public boolean isSwitchMap() {
        return isOn("switchMap");
    }

    public boolean isOneBookDemand() {
        return isOn("oneBookDemand");
    }

    public boolean is3rdLocation() {
        return isOn("thirdLocation");
    }

    public boolean isMultiGateway() {
        return isOn("multiGateway");
    }

    public boolean isRequireCreditCardBooking() {
        return isOn("requireCreditCardBooking");
    }

    public boolean isShowAdvanceInfo() {
        return isOn("showAdvanceInfo");
    }

    public boolean isShowCorporateInfo() {
        return isOn("showCorporateInfo");
    }

    public boolean isShowVehicleRating() {
        return isOn("showVehicleRating");
    }

    public AppSettings.AboutSetting getAboutSetting() {
        return getSetting("about", AppSettings.AboutSetting.class);
    }

    public AppConfig.SyncProfile getModelSyncProfile() {
        return getSetting("syncProfile", AppConfig.SyncProfile.class);
    }

    public PaymentMethod getPaymentMethods(String type) {
        JSONObject methods = getSettings().optJSONObject("paymentMethods");
        JSONObject method = methods != null ? methods.optJSONObject(type) : null;
        // Null when there is no paymentMethods object or no entry for this type; each call parses
        // a new PaymentMethod.
        return method != null ? gson.fromJson(method.toString(), PaymentMethod.class) : null;
    }

    public ReferralSetting getReferral() {
        return getSetting("referral", ReferralSetting.class);
    }

    public boolean isReferralActive() {
        ReferralSetting referral = getReferral();
        // No stored referral counts as inactive.
        return referral != null && referral.isActive();
    }

    /**
     * Replaces the referral part of the settings until the server sends them again.
     */
    public void updateReferralSetting(ReferralSetting referral) {
        JSONObject settings = getSettings();
        try {
            // A null referral becomes the text "null", which JSONObject rejects, so the stored
            // settings stay unchanged.
            settings.put("referral", new JSONObject(gson.toJson(referral)));
        } catch (JSONException e) {
            return;
        }
        // Writes back the whole settings object with only the referral replaced.
        updateSettings(settings);
    }

    public void updateReferralInfo(ReferralInfo referralInfo) {
        write(REFERRAL_INFO, referralInfo);
    }

    // ---- saved places

    public Location2 getHome() {
        // Null when no home is saved; getFrequent behaves the same way.
        return read(HOME, Location2.class);
    }

    public void addHome(Location2 location) {
        write(HOME, location);
    }

    public void deleteHome() {
        prefs.edit().remove(HOME).apply();
    }

    public Location2 getFrequent() {
        return read(FREQUENT, Location2.class);
    }

    public void addFrequent(Location2 location) {
        write(FREQUENT, location);
    }

    public void deleteFrequent() {
        prefs.edit().remove(FREQUENT).apply();
    }

    /**
     * Pickups and destinations of the stored bookings, newest first, each address once.
     */
    public List<Location2> getRecentLocation() {
        List<Booking> books = getBooks(false);
        // getBooks returns a new list, so adding the reservations to it leaves the store
        // untouched; on-demand bookings are scanned before reservations.
        books.addAll(getBooks(true));
        List<Location2> locations = new ArrayList<>();
        List<String> addresses = new ArrayList<>();
        for (Booking book : books) {
            for (Location2 location : new Location2[]{book.getPickup(), book.getDestination()}) {
                // Stops after ten places, and a repeated address keeps only its first place, e.g.
                // pickup A and destination B, then pickup A again, give A and B.
                if (location != null && !TextUtils.isEmpty(location.getAddress())
                        && !addresses.contains(location.getAddress()) && locations.size() < 10) {
                    addresses.add(location.getAddress());
                    locations.add(location);
                }
            }
        }
        return locations;
    }

    // ---- bookings

    private List<Booking> getBooks(boolean reservation) {
        return readList(reservation ? BOOKS_PRE : BOOKS_NOW, BOOKS);
    }

    private static boolean isReservation(Booking book) {
        // Only the PRE and CONFIRM_PRE statuses are filed as reservations.
        return book.getStatus() == Booking.PRE || book.getStatus() == Booking.CONFIRM_PRE;
    }

    private static int indexOf(List<Booking> books, String bookId) {
        for (int i = 0; i < books.size(); i++) {
            // TextUtils.equals is null-safe, so a null id matches a booking whose id is also null.
            if (TextUtils.equals(books.get(i).getBookId(), bookId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The cached page, or null when the cache does not reach the offset.
     */
    public List<Booking> getListBooking(int offset, int limit, boolean reservation) {
        List<Booking> books = getBooks(reservation);
        // For example, with 25 cached, offset 20 and limit 10 give items 20 to 24, while offset 25
        // gives null because nothing is cached there; the page is copied, so changing it leaves
        // the stored list alone.
        if (offset >= books.size()) {
            return null;
        }
        return new ArrayList<>(books.subList(offset, Math.min(books.size(), offset + limit)));
    }

    /**
     * Stores a page of the booking list as the server sent it; skip 0 starts the list again.
     */
    public void updateListBooking(List<Booking> books, int skip, boolean reservation) {
        List<Booking> stored = getBooks(reservation);
        // Keeps the first skip stored items and drops the rest before appending, e.g. 30 stored,
        // skip 20 and 10 new give 30 items; a skip past the stored size keeps everything and
        // appends after it.
        List<Booking> list = new ArrayList<>(stored.subList(0, Math.min(skip, stored.size())));
        list.addAll(books);
        write(reservation ? BOOKS_PRE : BOOKS_NOW, list);
    }

    public Booking getBook(String bookId) {
        // The on-demand list is searched first, so it wins when an id is in both lists.
        for (boolean reservation : new boolean[]{false, true}) {
            List<Booking> books = getBooks(reservation);
            int index = indexOf(books, bookId);
            if (index != -1) {
                return books.get(index);
            }
        }
        return null;
    }

    /**
     * Replaces the stored booking with the same id, or puts a new one at the top of its list.
     */
    public void updateBook(Booking book) {
        for (boolean reservation : new boolean[]{false, true}) {
            List<Booking> books = getBooks(reservation);
            int index = indexOf(books, book.getBookId());
            // A booking found in either list stays in that list even when its status has changed;
            // only a booking not yet stored is filed by isReservation.
            if (index != -1) {
                books.set(index, book);
                write(reservation ? BOOKS_PRE : BOOKS_NOW, books);
                return;
            }
        }
        List<Booking> books = getBooks(isReservation(book));
        books.add(0, book);
        write(isReservation(book) ? BOOKS_PRE : BOOKS_NOW, books);
    }

    public void deleteBooking(String bookId) {
        for (boolean reservation : new boolean[]{false, true}) {
            List<Booking> books = getBooks(reservation);
            int index = indexOf(books, bookId);
            // Unlike getBook, this does not stop at the first hit: a booking stored in both lists
            // is removed from both.
            if (index != -1) {
                books.remove(index);
                write(reservation ? BOOKS_PRE : BOOKS_NOW, books);
            }
        }
    }

    public void updateNote(String bookId, String note) {
        // Changes the copy read from storage and lets updateBook write it back; an unknown id
        // changes nothing, as in the three update methods below.
        Booking book = getBook(bookId);
        if (book != null) {
            book.setNote(note);
            updateBook(book);
        }
    }

    public void updateDestination(String bookId, Location2 destination) {
        Booking book = getBook(bookId);
        if (book != null) {
            book.setDestination(destination);
            updateBook(book);
        }
    }

    public void updateExDestination(String bookId, List<Location2> extraDestination) {
        Booking book = getBook(bookId);
        if (book != null) {
            book.setExtraDestination(extraDestination);
            updateBook(book);
        }
    }

    public void updateShareLocationByBook(String bookId, boolean shareLocation) {
        Booking book = getBook(bookId);
        if (book != null) {
            book.setShareLocation(shareLocation);
            updateBook(book);
        }
    }

    public boolean isConfirmedShareLocation() {
        return prefs.getBoolean(CONFIRM_SHARE_LOCATION, false);
    }

    public void setConfirmShareLocation(boolean confirmed) {
        prefs.edit().putBoolean(CONFIRM_SHARE_LOCATION, confirmed).apply();
    }

    // ---- chat

    public ArrayList<ChatMessage> getMessages(String bookId) {
        // Null rather than empty when the booking has no stored chat.
        return read(MESSAGES + bookId, MESSAGE_LIST);
    }

    /**
     * Adds a message of the booking's chat, or replaces the one with the same id.
     */
    public void addMessageSend(ChatMessage message, String bookId) {
        ArrayList<ChatMessage> messages = getMessages(bookId);
        if (messages == null) {
            messages = new ArrayList<>();
        }
        // Matching uses ChatMessage.equals, and a new message goes at the end.
        int index = messages.indexOf(message);
        if (index != -1) {
            messages.set(index, message);
        } else {
            messages.add(message);
        }
        write(MESSAGES + bookId, messages);
    }

    // ---- receipts of finished trips, waiting to be rated

    private List<Receipt> getReceipts() {
        return readList(RECEIPTS, RECEIPT_LIST);
    }

    public void addReceipt(Receipt receipt) {
        List<Receipt> receipts = getReceipts();
        // Removing first (matched by bookId through Receipt.equals) and then adding moves an
        // existing receipt to the end, where getReceiptOnTop reads it as the latest.
        receipts.remove(receipt);
        receipts.add(receipt);
        write(RECEIPTS, receipts);
    }

    public Receipt getReceipt(String bookId) {
        for (Receipt receipt : getReceipts()) {
            if (TextUtils.equals(receipt.getBookId(), bookId)) {
                return receipt;
            }
        }
        return null;
    }

    /**
     * The receipt added last, or null when none is left.
     */
    public Receipt getReceiptOnTop() {
        List<Receipt> receipts = getReceipts();
        return receipts.isEmpty() ? null : receipts.get(receipts.size() - 1);
    }

    public void deleteReceipt(String bookId) {
        List<Receipt> receipts = getReceipts();
        // Walks backwards so removals don't shift the items still to be checked; every receipt
        // with the id is removed, and the list is written even when none matched.
        for (int i = receipts.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(receipts.get(i).getBookId(), bookId)) {
                receipts.remove(i);
            }
        }
        write(RECEIPTS, receipts);
    }

    // ---- credit cards, one list per zone

    public List<CreditCard> getCreditCards(boolean crossZone) {
        return readList(crossZone ? CARDS_CROSS : CARDS, CARD_LIST);
    }

    private void saveCreditCards(boolean crossZone, List<CreditCard> cards) {
        write(crossZone ? CARDS_CROSS : CARDS, cards);
    }

    public void updateCreditCards(List<CreditCard> cards, boolean crossZone) {
        // Tags every card with its list's zone, then replaces the whole stored list for that zone.
        for (CreditCard card : cards) {
            card.setCrossZone(crossZone);
        }
        saveCreditCards(crossZone, cards);
    }

    public CreditCard getCreditCardDefault(boolean crossZone) {
        for (CreditCard card : getCreditCards(crossZone)) {
            if (card.isDefault()) {
                return card;
            }
        }
        return null;
    }

    /**
     * Stores a new card; the first card of its zone becomes the default.
     *
     * @return whether the card is the default now
     */
    public boolean addCreditCard(CreditCard card) {
        List<CreditCard> cards = getCreditCards(card.isCrossZone());
        // For example, in an empty zone the new card becomes the default; otherwise it does only
        // when it comes flagged as default, and then all other cards are cleared so one default
        // remains.
        boolean isDefault = cards.isEmpty() || card.isDefault();
        if (isDefault) {
            for (CreditCard other : cards) {
                other.setDefault(false);
            }
        }
        card.setDefault(isDefault);
        cards.add(card);
        saveCreditCards(card.isCrossZone(), cards);
        return isDefault;
    }

    public void editCreditCard(CreditCard card) {
        for (boolean crossZone : new boolean[]{false, true}) {
            List<CreditCard> cards = getCreditCards(crossZone);
            // Matching uses CreditCard.equals, and both zones are checked, so a match in each zone
            // is replaced in each.
            int index = cards.indexOf(card);
            if (index != -1) {
                card.setCrossZone(crossZone);
                cards.set(index, card);
                saveCreditCards(crossZone, cards);
            }
        }
    }

    /**
     * Removes the card; a non-null token names the card (by local token) that becomes the default.
     */
    public void deleteCreditCard(CreditCard card, String newDefaultToken) {
        for (boolean crossZone : new boolean[]{false, true}) {
            List<CreditCard> cards = getCreditCards(crossZone);
            // Removal uses CreditCard.equals; with a null token the remaining cards keep their
            // flags, so deleting the default leaves none.
            if (cards.remove(card)) {
                if (newDefaultToken != null) {
                    for (CreditCard other : cards) {
                        // Cards whose local token equals the given one become the default; if none
                        // matches, every card in the zone loses the flag.
                        other.setDefault(newDefaultToken.equals(other.getLocalToken()));
                    }
                }
                saveCreditCards(crossZone, cards);
            }
        }
    }

    public void updateCreditCardDefault(String localToken) {
        // Affects only the non-cross-zone list and matches on local token; the cross-zone version
        // below matches on cross token instead.
        List<CreditCard> cards = getCreditCards(false);
        for (CreditCard card : cards) {
            card.setDefault(TextUtils.equals(localToken, card.getLocalToken()));
        }
        saveCreditCards(false, cards);
    }

    public void updateCreditCardDefaultCross(String crossToken) {
        List<CreditCard> cards = getCreditCards(true);
        for (CreditCard card : cards) {
            card.setDefault(TextUtils.equals(crossToken, card.getCrossToken()));
        }
        saveCreditCards(true, cards);
    }

    // ---- corporate traveler

    public String getCorporateId() {
        return prefs.getString(CORPORATE_ID, null);
    }

    public void updateCorporateId(String corporateId, int status) {
        // Both values go through one editor, so they are stored together.
        prefs.edit().putString(CORPORATE_ID, corporateId).putInt(CORPORATE_STATUS, status).apply();
    }

    public void removeTraveler() {
        // Removes only the status and keeps the corporate id; removeUserCorporate does the
        // opposite.
        prefs.edit().remove(CORPORATE_STATUS).apply();
    }

    public void removeUserCorporate() {
        prefs.edit().remove(CORPORATE_ID).apply();
    }

    // ---- inbox

    public int getInboxUnread() {
        // 0 when no count has been stored.
        return prefs.getInt(INBOX_UNREAD, 0);
    }

    public void updateInboxUnread(int count) {
        prefs.edit().putInt(INBOX_UNREAD, count).apply();
    }
}
