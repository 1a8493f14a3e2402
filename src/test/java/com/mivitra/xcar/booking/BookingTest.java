/*
 * Drives the booking screen the way a passenger would: each test signs in a fresh number against a
 * new local DispatchServer, picks places through the search screen, and changes vehicle, trip
 * options, card or promo. It then checks what the screen shows and the requests the server
 * received, mostly the latest getETA and createBooking bodies read back as JSON maps. The helpers
 * below act as a user would: they click, type, drag and pick, then settle or wait with host.until
 * so that asynchronous server calls and screen changes finish before the next assertion.
 */
package com.mivitra.xcar.booking;

import static com.mivitra.xcar.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.GatewayConfig;
import unnamed.SearchLocationAdapter;
import unnamed.SessionManager;

/**
 * The booking screen (NewBookFragment, the main screen's home) against the stand-in server, one
 * test per job of the booking issue, each from the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Expected addresses of the first results for "ferry" and "union"; they are compared both with
     * the screen's fields and with the addresses in createBooking.
     */
    private static final String FERRY = "Ferry Building, 1 Ferry Building, San Francisco";
    private static final String UNION = "Union Square, 333 Post St, San Francisco";
    /**
     * A new server and host come from start() before each test, so the requests recorded by one
     * test never reach another.
     */
    private DispatchServer server;
    private AppHost host;
    /**
     * Set by signIn in each test and set again with host.await when the main activity may have
     * been replaced, for example after the card form or the booking detail.
     */
    private QUpMainActivity main;

    @Before
    public void start() {
        server = AppHost.startServer();
        host = new AppHost(server);
    }

    @After
    public void stop() {
        // The host is closed before the server is stopped, so the app is no longer running when
        // its server goes away.
        host.close();
        server.stop();
    }

    @Test
    public void pickupDestinationAndExtraStopComeFromTheSearchScreen() {
        main = host.signIn("4155550101");
        // The first result's geo is the list sent to getVehicleTypes on the next line.
        search(R.id.tvAddFromPickUp, "ferry", false); // the fleet's own places search
        assertEquals(FERRY, text(main, R.id.tvAddFromPickUp));
        assertEquals(Arrays.asList(-122.3937, 37.7955), server.received("getVehicleTypes").get("geo"));
        search(R.id.tvAddToPickUp, "union square", true); // places autocomplete, then detail
        assertEquals(UNION, text(main, R.id.tvAddToPickUp));
        awaitEta(eta -> eta.containsKey("destination"));
        // One-stop route length, kept so the three-stop ETA below can be checked to be longer.
        double oneStop = number(server.received("getETA"), "distance");

        // The extra stop is the home place, saved from the search screen on the way.
        host.click(main, R.id.imAddDestination);
        Activity search = host.top();
        // A single fragment means the extra stop opens the search as one page.
        assertEquals(1, ((FragmentActivity) search).getSupportFragmentManager().getFragments().size()); // one search page
        shown(search, R.id.tvAddressHomeSaved).performClick();
        pickFirst(search, "palace", false);
        assertTrue(host.until(() -> text(search, R.id.tvAddressHomeSaved).startsWith("Palace of Fine Arts"), 5000));
        // Saving the home place sends editProfileAddressPax with type 0.
        assertEquals(0, (int) number(server.received("editProfileAddressPax"), "type"));
        shown(search, R.id.tvAddressHomeSaved).performClick();
        host.await(QUpMainActivity.class, 5000);
        assertEquals("Palace of Fine Arts, 3601 Lyon St, San Francisco", text(main, R.id.tvAddDestinationAdditional));
        // The added stop lengthens the route, so the new ETA's distance must exceed oneStop.
        awaitEta(eta -> number(eta, "distance") > oneStop);

        host.click(main, R.id.imClearDestination);
        assertEquals("", text(main, R.id.tvAddToPickUp));
        // With the destination cleared, getETA carries no destination key and a distance of 0.
        awaitEta(eta -> !eta.containsKey("destination") && number(eta, "distance") == 0);
        search(R.id.tvAddToPickUp, "coit", false);
        assertEquals("Coit Tower, 1 Telegraph Hill Blvd, San Francisco", text(main, R.id.tvAddToPickUp));
        awaitEta(eta -> Arrays.asList(-122.4058, 37.8024).equals(eta.get("destination")));
    }

    @Test
    public void vehicleTypesFromTheServerAndTheirFareSheet() {
        main = host.signIn("4155550102");
        // A pickup outside the area shows tvNoSupArea and hides the request controls until a
        // supported pickup is chosen.
        search(R.id.tvAddFromPickUp, "capitol", false); // Sacramento: outside the fleet's area
        assertTrue(host.until(() -> main.findViewById(R.id.tvNoSupArea).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, main.findViewById(R.id.requestView).getVisibility());

        search(R.id.tvAddFromPickUp, "ferry", false);
        assertTrue(host.until(() -> main.findViewById(R.id.requestView).getVisibility() == View.VISIBLE, 5000));
        awaitEta(eta -> "Sedan".equals(eta.get("vehicleTypeId")));
        SeekBar bar = main.findViewById(R.id.vehSeekBar);
        // Bar positions 0, 1/3, 2/3 and 1 give Sedan, SUV, Van and the grouped last type, as the
        // ETA requests in these tests show.
        drag(bar, 1 / 3f);
        awaitEta(eta -> "SUV".equals(eta.get("vehicleTypeId")));
        // The last type groups two others: the carousel shows them and the first is chosen.
        drag(bar, 1f);
        RadioGroup carousel = main.findViewById(R.id.vehicle);
        assertEquals(View.VISIBLE, main.findViewById(R.id.vehicleScroll).getVisibility());
        assertEquals("Luxury", ((TextView) carousel.getChildAt(0)).getText().toString());
        assertEquals("Limousine", ((TextView) carousel.getChildAt(1)).getText().toString());
        awaitEta(eta -> "Luxury".equals(eta.get("vehicleTypeId")));
        carousel.getChildAt(1).performClick();
        awaitEta(eta -> "Limousine".equals(eta.get("vehicleTypeId")));
        assertEquals(null, host.dialog());
        carousel.getChildAt(1).performClick(); // a tap on the chosen type opens its fare sheet
        assertTrue(host.until(() -> host.dialog() != null, 5000));
        // (?s) lets . also match line breaks, so the pattern can span the several lines of
        // host.describe().
        assertTrue(host.describe(), host.describe().matches("(?s).*dialog:\\s+Limousine.*x8.*Minimum fare\\s+\\$60\\.00.*"));
        host.dialog().findViewById(R.id.btnClose).performClick();

        drag(bar, 0f);
        awaitEta(eta -> "Sedan".equals(eta.get("vehicleTypeId")));
        // The carousel only appears for the grouped type and is hidden again once Sedan is back.
        assertEquals(View.GONE, main.findViewById(R.id.vehicleScroll).getVisibility());
        host.click(main, R.id.tvETAFare);
        assertTrue(host.until(() -> host.dialog() != null, 5000));
        assertTrue(host.describe(), host.describe().matches("(?s).*dialog:\\s+Sedan.*Base fare\\s+\\$3\\.50\\s+Per km\\s+\\$1\\.60.*"));
    }

    /**
     * Each trip option must show up in the next getETA and finally in createBooking.
     */
    @Test
    public void tripOptionsGoIntoTheFareAndTheBooking() {
        main = host.signIn("4155550103");
        search(R.id.tvAddFromPickUp, "ferry", false);
        search(R.id.tvAddToPickUp, "union", false);
        select(R.id.spnBookType, 3); // hourly: the vehicle's packages
        Spinner packages = main.findViewById(R.id.spnHourly);
        // The package spinner gets its adapter later, so the test waits for both the adapter and
        // its two Sedan packages.
        assertTrue(host.until(() -> packages.getAdapter() != null && packages.getCount() == 2, 5000));
        awaitEta(eta -> number(eta, "typeRate") == 1 && "sedan-2h".equals(eta.get("packageRateId")));
        select(R.id.spnHourly, 1); // Sedan's "4 hours" at its price, then the SUV: its own package
        assertTrue(host.until(() -> "$170.00".equals(text(main, R.id.tvETAFare)), 5000));
        drag(main.findViewById(R.id.vehSeekBar), 1 / 3f);
        awaitEta(eta -> "SUV".equals(eta.get("vehicleTypeId")) && "suv-2h".equals(eta.get("packageRateId")));
        // The SUV offers only one package, so the spinner shrinks to one item and the fare follows
        // that package.
        assertTrue(host.until(() -> packages.getCount() == 1 && "$130.00".equals(text(main, R.id.tvETAFare)), 5000));
        select(R.id.spnBookType, 0);
        host.click(main, R.id.cbRoundTrip);
        // Round trip changes the ETA to bookType 4 with typeRate 2; the second click turns it off
        // again.
        awaitEta(eta -> number(eta, "bookType") == 4 && number(eta, "typeRate") == 2);
        host.click(main, R.id.cbRoundTrip);

        select(R.id.spnBookType, 1); // from the airport: the flight and meet and greet
        host.type(main, R.id.edtFlight, "ua8");
        host.click(main, R.id.btnApplyAirline);
        assertTrue(host.until(() -> host.dialog() != null, 5000));
        // The flight lookup dialog lists the matching flight; the positive button writes its
        // number into edtFlight.
        assertTrue(host.describe(), host.describe().contains("UA837 (NRT - SFO)"));
        host.clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals("UA837", text(main, R.id.edtFlight));
        select(R.id.spnMeetGreet, 1);
        awaitEta(eta -> number(eta, "bookType") == 1 && number(eta, "meetDriver") == 1);

        host.click(main, R.id.tvAddServices); // both services are on; the pet one is turned off
        ListView services = host.dialog().findViewById(R.id.lvServices);
        services.getChildAt(1).findViewById(R.id.cbService).performClick();
        // Passing a null convertView builds a new row, so the unchecked box must come from the
        // adapter's data and not from the row that was clicked.
        View redrawn = services.getAdapter().getView(1, null, services); // as when scrolled back into view
        assertEquals(false, ((CompoundButton) redrawn.findViewById(R.id.cbService)).isChecked());
        host.clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals("Extra services: $5.00", text(main, R.id.tvAddServices));
        // Only the child seat remains once the pet service is off; the label shows its price.
        awaitEta(eta -> eta.get("services").equals(Arrays.asList("child-seat")));
        host.click(main, R.id.cbRideSharing);
        host.type(main, R.id.edtNote, "Gate 3");

        Calendar time = pickTime(R.id.tvTimePickup);
        assertTrue(text(main, R.id.tvTimePickup).contains("10:30"));
        // Compared only to the minute, in UTC, because pickTime leaves the current milliseconds in
        // the Calendar and the server may add seconds or a zone.
        String iso = iso(time); // to the minute
        awaitEta(eta -> String.valueOf(eta.get("pickupTime")).startsWith(iso));
        host.click(main, R.id.btnPreBook);
        host.await(MyBookDetailActivity.class, 10000);
        // createBooking's body holds the trip under "request"; flight data sits in
        // moreInfo.flightInfo.
        Map<String, Object> request = map(server.received("createBooking").get("request"));
        assertEquals(1, (int) number(request, "type"));
        assertTrue(String.valueOf(request.get("pickUpTime")).startsWith(iso));
        assertEquals("UA837", map(map(request.get("moreInfo")).get("flightInfo")).get("flightNumber"));
        assertEquals("SFO", map(map(request.get("moreInfo")).get("flightInfo")).get("iata"));
        assertEquals(Arrays.asList("child-seat"), request.get("services"));
        assertEquals(true, request.get("rideSharing"));
        assertEquals("Gate 3", request.get("note"));
    }

    @Test
    public void cardForTheTripIsChosenAddedAndMadeDefault() {
        // With requireCreditCardBooking set, a request without a card is refused by the app with a
        // toast, before any createBooking is sent.
        server.setFleetSetting("xcar", "requireCreditCardBooking", true);
        main = host.signIn("4155550104");
        search(R.id.tvAddFromPickUp, "ferry", false);
        search(R.id.tvAddToPickUp, "union", false);
        host.click(main, R.id.btnRequestCab);
        assertEquals("This fleet needs a card for booking. Please choose or add a card.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.received("createBooking"));

        host.click(main, R.id.tvCreditCard); // no card yet: the dialog leads to the card form
        host.dialog().findViewById(R.id.tvAddNewCard).performClick();
        Activity form = host.await(CardEditActivity.class, 5000);
        assertEquals("zone-1", ((GatewayConfig.ZoneGateway) form.getIntent().getSerializableExtra("addCard")).getZoneId());
        // Leaving the form without saving adds no card; the next cards are created directly on the
        // server.
        host.back();

        String userId = SessionManager.getInstance(host.app).getUserId();
        server.addCard(userId, "Ann Lee", "4242424242424242");
        String second = server.addCard(userId, "Ann Lee", "5555555555554444");
        // Going to the profile and back rebuilds the booking screen, which fetches the two new
        // cards; the first is shown until another is picked.
        drawer(1); // the profile, then the booking screen again: it reads the cards anew
        drawer(0);
        main = host.await(QUpMainActivity.class, 5000);
        assertTrue(host.until(() -> "XXXXXXXXXXXX4242".equals(text(main, R.id.tvCreditCard)), 5000));
        host.click(main, R.id.tvCreditCard);
        ListView cards = host.dialog().findViewById(R.id.lvCards);
        assertEquals(2, cards.getCount());
        // performItemClick takes the row view, its position and its id; position 1 is the 4444
        // card.
        cards.performItemClick(cards.getChildAt(1), 1, 1);
        host.clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals("XXXXXXXXXXXX4444", text(main, R.id.tvCreditCard));
        // Choosing a card also makes it the default on the server, asynchronously, hence the wait
        // for setCardDefault.
        assertTrue(host.until(() -> server.received("setCardDefault") != null, 5000));
        assertEquals(second, server.received("setCardDefault").get("cardId"));

        search(R.id.tvAddFromPickUp, "ferry", false);
        search(R.id.tvAddToPickUp, "union", false);
        // A card saved through the dialog's form becomes the trip's card at once and goes into
        // psgInfo.creditInfo of the booking.
        host.click(main, R.id.tvCreditCard); // a card added from the dialog's form is the trip's card
        host.dialog().findViewById(R.id.tvAddNewCard).performClick();
        form = host.await(CardEditActivity.class, 5000);
        host.fillCard(form, "4000056655665556", "1230", "123");
        host.fillAddress(form);
        shadowOf(form).clickMenuItem(R.id.actionDone);
        host.await(QUpMainActivity.class, 10000);
        assertEquals("XXXXXXXXXXXX5556", text(main, R.id.tvCreditCard));
        host.click(main, R.id.btnRequestCab);
        host.await(MyBookDetailActivity.class, 10000);
        Map<String, Object> booking = server.received("createBooking");
        assertEquals("XXXXXXXXXXXX5556", map(map(booking.get("psgInfo")).get("creditInfo")).get("cardMask"));
    }

    @Test
    public void promoIsTypedOrChosenAndChecked() {
        main = host.signIn("4155550105");
        search(R.id.tvAddFromPickUp, "ferry", false);
        openPromos();
        typePromo("NOPE"); // refused with the server's message
        assertEquals("This promo code is not valid", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.tvPromoCode));
        // The code is upper-cased and chosen in the list, which stays open until the negative
        // button closes it.
        typePromo("save5"); // applied, and chosen in the list still open
        assertEquals("SAVE5", text(main, R.id.tvPromoCode));
        assertTrue(host.describe(), host.describe().matches("(?s).*dialog:.*SAVE5\\s+\\$5\\.00.*"));
        host.clickDialog(Dialog.BUTTON_NEGATIVE);

        openPromos(); // the passenger's promos, from the server
        typePromo("welcome10");
        assertEquals("WELCOME10", text(main, R.id.tvPromoCode));
        // The minimum fare is $8.00 here, as the route test shows, so 10% off gives 8.00 × 0.9 =
        // $7.20.
        assertTrue(host.until(() -> "$7.20".equals(text(main, R.id.tvETAFare)), 5000)); // 10% off the minimum fare
        ListView list = host.dialog().findViewById(R.id.lvPromo);
        // Two entries after both promos were applied: SAVE5 first, then WELCOME10.
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.clickDialog(Dialog.BUTTON_POSITIVE);
        assertTrue(host.until(() -> "SAVE5".equals(text(main, R.id.tvPromoCode)), 5000));
        assertEquals("SAVE5", server.received("checkPromotion").get("promotionCode"));
        awaitEta(eta -> "SAVE5".equals(eta.get("promoCode")));
    }

    @Test
    public void fareAndEtaFollowTheRouteAndTheVehicle() {
        main = host.signIn("4155550106");
        search(R.id.tvAddFromPickUp, "ferry", false);
        // With a pickup only, the fare is the minimum and the ETA label is empty.
        assertTrue(host.until(() -> "$8.00".equals(text(main, R.id.tvETAFare)), 5000)); // no route: the minimum
        assertEquals("", text(main, R.id.pinView));
        search(R.id.tvAddToPickUp, "golden gate bridge", false);
        awaitEta(eta -> eta.containsKey("destination"));
        Map<String, Object> eta = server.received("getETA");
        double km = number(eta, "distance");
        double minutes = number(eta, "duration") / 60;
        assertEquals(7.27, km, 0.01); // the route's length from the directions, in km
        // Sedan fare is base 3.5 plus 1.6 per km and 0.3 per minute, formatted by fare(); for
        // example 15.126 gives "$15.13".
        assertTrue(host.until(() -> fare(3.5 + 1.6 * km + 0.3 * minutes).equals(text(main, R.id.tvETAFare)), 5000));
        // Minutes are rounded up, so 12.2 minutes shows "13 min".
        assertEquals((int) Math.ceil(minutes) + " min", text(main, R.id.pinView));
        drag(main.findViewById(R.id.vehSeekBar), 2 / 3f); // the van
        awaitEta(e -> "Van".equals(e.get("vehicleTypeId")));
        assertTrue(host.until(() -> fare(6 + 2.6 * km + 0.5 * minutes).equals(text(main, R.id.tvETAFare)), 5000));
    }

    @Test
    public void requestNowSendsTheBookingAndOpensIt() {
        main = host.signIn("4155550107");
        search(R.id.tvAddFromPickUp, "ferry", false);
        host.click(main, R.id.btnRequestCab);
        assertEquals("Please choose the destination.", ShadowToast.getTextOfLatestToast());
        search(R.id.tvAddToPickUp, "union", false);
        host.click(main, R.id.btnPreBook); // a reservation asks for its time first
        assertEquals("Please choose the pickup time of your reservation.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.dialog() instanceof DatePickerDialog);
        // Cancelling the date picker leaves no reservation, so createBooking was never sent.
        host.dialog().cancel();
        assertEquals(null, server.received("createBooking"));

        host.type(main, R.id.edtNote, "Blue door");
        host.click(main, R.id.btnRequestCab);
        MyBookDetailActivity detail = host.await(MyBookDetailActivity.class, 10000);
        Map<String, Object> request = map(server.received("createBooking").get("request"));
        assertEquals(FERRY, map(request.get("pickup")).get("address"));
        assertEquals(UNION, map(request.get("destination")).get("address"));
        assertEquals("Sedan", request.get("vehicleTypeRequest"));
        assertEquals("Blue door", request.get("note"));
        // The detail screen gets the booking id as the "book" extra and "from" 1; both are read
        // from its intent.
        assertTrue(detail.getIntent().getStringExtra("book").matches("\\d+")); // the server's booking id
        assertEquals(1, detail.getIntent().getIntExtra("from", 0));
        assertTrue(host.describe(), host.describe().contains(FERRY) && host.describe().contains("Blue door"));

        // Back leads to my bookings; the booking's places are now among the recent ones of the search screen.
        host.back();
        main = host.await(QUpMainActivity.class, 5000);
        host.settle(1500);
        // Back from the detail opens my bookings inside the main activity's content_frame, not a
        // separate activity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyBookActivity);
        drawer(0);
        host.click(main, R.id.tvAddFromPickUp);
        ListView recent = (ListView) shown(host.top(), R.id.lvLocation);
        // The two recent entries are the booking's pickup and destination; row 1 is Union Square.
        assertEquals(2, recent.getCount());
        recent.performItemClick(recent.getChildAt(1), 1, 1);
        host.await(QUpMainActivity.class, 5000);
        assertEquals(UNION, text(main, R.id.tvAddFromPickUp));
    }

    // ---- as a user does it

    /** Opens the search screen from a field and picks the first place found for the text. */
    private void search(int field, String text, boolean google) {
        // Waits for the main activity again after the pick, then settles so that the field and the
        // following getETA have updated.
        host.click(main, field);
        pickFirst(host.top(), text, google);
        host.await(QUpMainActivity.class, 5000);
        host.settle(500);
    }

    /**
     * The google flag switches the search to places autocomplete through the menu before typing;
     * the default search is the fleet's own.
     */
    private void pickFirst(Activity search, String text, boolean google) {
        if (google) {
            shadowOf(search).clickMenuItem(R.id.action_switch_location);
        }
        host.type(search, R.id.edtSearch, text);
        // A one-element array, because the lambda may only capture effectively final locals but
        // must hand the found list back.
        ListView[] list = new ListView[1];
        // Waits until the shown list has rows from an adapter other than SearchLocationAdapter, so
        // the first row is a search result.
        assertTrue(host.until(() -> (list[0] = (ListView) shown(search, R.id.lvLocation)) != null
                && !(list[0].getAdapter() instanceof SearchLocationAdapter) && list[0].getChildCount() > 0, 8000));
        list[0].performItemClick(list[0].getChildAt(0), 0, 0);
        host.settle(500);
    }

    private void openPromos() {
        host.click(main, R.id.containPromo);
        // The promo dialog loads asynchronously; only once lvPromo exists can the add button be
        // clicked.
        assertTrue(host.until(() -> host.dialog() != null && host.dialog().findViewById(R.id.lvPromo) != null, 5000));
    }

    /** Types a code in the promo list's add dialog and waits for the server's answer. */
    private void typePromo(String code) {
        // The previous request, compared by reference: the wait ends only when received returns a
        // different object, even if the code is the same.
        Object checked = server.received("checkPromotion");
        host.dialog().findViewById(R.id.tvAddPromo).performClick();
        host.settle(300);
        ((TextView) host.dialog().findViewById(R.id.edtPromo)).setText(code);
        host.clickDialog(Dialog.BUTTON_POSITIVE);
        // Also waits for the list dialog to return, so the caller can read it or click its
        // buttons.
        assertTrue(host.until(() -> server.received("checkPromotion") != checked && host.dialog().findViewById(R.id.lvPromo) != null, 5000));
        host.settle(300);
    }

    private void select(int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        // setSelection only posts the change, so settling lets the listener run and the next ETA
        // be sent.
        host.settle(300);
    }

    /** Tomorrow at 10:30, through the date and time pickers the field opens. */
    private Calendar pickTime(int field) {
        // Calendar uses the default time zone; seconds are zeroed but milliseconds are kept, so
        // callers compare to the minute.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 10);
        time.set(Calendar.MINUTE, 30);
        time.set(Calendar.SECOND, 0);
        host.click(main, field);
        DatePickerDialog date = (DatePickerDialog) host.dialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so it is passed on unchanged.
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        host.clickDialog(Dialog.BUTTON_POSITIVE);
        ((TimePickerDialog) host.dialog()).updateTime(10, 30);
        // Confirming the date opens the time picker, which host.dialog() returns next.
        host.clickDialog(Dialog.BUTTON_POSITIVE);
        return time;
    }

    /** Drags the seek bar's thumb to the fraction of its track, as a finger does. */
    private void drag(SeekBar bar, float to) {
        // Usable track width; for a width of 200 with paddings of 10 it is 180.
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Start at the current thumb; with progress 0 of max 3, from = 10.
        float from = bar.getPaddingLeft() + track * bar.getProgress() / bar.getMax();
        float x = bar.getPaddingLeft() + track * to;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at the thumb, a move halfway, a move to the target, then up there; for to = 1/3, xs
        // = {10, 40, 70, 70}.
        float[] xs = {from, (from + x) / 2, x, x};
        for (int i = 0; i < actions.length; i++) {
            // Events are stamped 50 ms apart from one downTime, so they are read as one gesture.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, actions[i], xs[i], y, 0));
        }
        host.settle(800);
    }

    /**
     * Positions in these tests: 0 is the booking screen and 1 the profile.
     */
    private void drawer(int position) {
        ListView drawer = host.top().findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        host.settle(1500);
    }

    private void awaitEta(Predicate<Map<String, Object>> condition) {
        // The until condition reads the latest getETA each time, so earlier requests that fail the
        // test do not end the wait.
        assertTrue("getETA: " + server.received("getETA"),
                host.until(() -> server.received("getETA") != null && condition.test(server.received("getETA")), 8000));
    }

    // ---- reading

    private static String text(Activity activity, int id) {
        View view = shown(activity, id);
        // Uses the shown view when there is one, otherwise any view with that id, for example a
        // field that is not visible.
        return ((TextView) (view != null ? view : activity.findViewById(id))).getText().toString();
    }

    private static double number(Map<String, Object> json, String key) {
        // The key must be present and numeric; JSON numbers come back as Number, so int and double
        // both work.
        return ((Number) json.get(key)).doubleValue();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object json) {
        return (Map<String, Object>) json;
    }

    /**
     * Rounds to cents before formatting, so the string matches the app's two decimals.
     */
    private static String fare(double value) {
        return String.format(Locale.US, "$%.2f", Math.round(value * 100) / 100.0);
    }

    private static String iso(Calendar time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        // UTC so the prefix matches the server's pickup time whatever the default zone of the test
        // machine.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time.getTime());
    }
}
